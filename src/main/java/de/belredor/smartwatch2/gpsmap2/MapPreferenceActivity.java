/*
 * Builds the app's settings screen from an XML preference resource and wires each entry: a license
 * dialog, an uninstall shortcut, two checkbox and file-chooser pairs for an offline .mbtiles map
 * and a route vector file, live summaries for travel mode and address, and a checkbox that starts
 * or stops a mobility service. Each checkbox enables its file button both at creation and on
 * change, and unchecking also deletes the stored path. The chooser listeners write paths into the
 * default shared preferences under the literal keys "OfflineMapFile" and "RouteFile", and the last
 * chooser opened is kept in a field so onStop can dismiss it.
 */
package de.belredor.smartwatch2.gpsmap2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import java.io.File;

/**
 * All wiring happens in onCreate; the only other state is the chooser field and the managed
 * license dialog.
 */
public class MapPreferenceActivity extends PreferenceActivity {
    /**
     * Id passed to showDialog and matched in onCreateDialog; any other id there produces no
     * dialog.
     */
    private static final int DIALOG_READ_ME = 1;
    /**
     * Shared by both file buttons and overwritten on every click, so it always points at the
     * chooser opened most recently.
     */
    FileChooserDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState)  {

        // The base class must be initialized before preferences can be inflated into it.
        super.onCreate(savedInstanceState);

        // Set up the content
        addPreferencesFromResource(R.xml.preference);


		/*******************************
        Set up the license button
		*******************************/

        Preference preferenceLicense = findPreference(getText(R.string.preference_key_license));
        // showDialog builds the dialog through onCreateDialog on first use and reuses it after
        // that; returning true marks the click as handled.
        preferenceLicense.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialog(DIALOG_READ_ME);
                return true;
            }
        });




		/*******************************
		Set up the deinstall button
		*******************************/

        Preference preferenceDeinstall = findPreference(getText(R.string.preference_key_deinstall));
        preferenceDeinstall.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The package URI names this app, so ACTION_DELETE asks the system to show the
                // uninstall confirmation for it.
                String mURI = "package:de.belredor.smartwatch2.gpsmap2";
                Uri packageUri = Uri.parse(mURI);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                startActivity(uninstallIntent);
                return true;
            }
        });


		/*******************************
		Set up the Offline Map check box
		 *******************************/

        CheckBoxPreference preferenceUseOfflineMap = (CheckBoxPreference) findPreference(getText(R.string.preference_key_useofflinemap));

        // Syncs the file button with the checkbox state already stored; the change listener below
        // only covers later toggles.
        if (preferenceUseOfflineMap.isChecked()) {
            findPreference(getText(R.string.preference_key_offlinefile)).setEnabled(true);
        } else {
            findPreference(getText(R.string.preference_key_offlinefile)).setEnabled(false);
        }

        // Returning true from this listener lets the preference framework persist the new checkbox
        // value.
        preferenceUseOfflineMap.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,Object newValue) {
                // A CheckBoxPreference delivers its new value as a Boolean.
                Boolean isChecked = (Boolean) newValue;
                if (isChecked) {
                    findPreference(getText(R.string.preference_key_offlinefile)).setEnabled(true);
                } else {
                    // Delete the entry for the Offline Map File from the preferences
                    findPreference(getText(R.string.preference_key_offlinefile)).setEnabled(false);
                    // Clearing the summary and removing the stored key together mean that
                    // re-checking the box later shows an empty button and no stale path.
                    findPreference(getText(R.string.preference_key_offlinefile)).setSummary("");
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.remove("OfflineMapFile");
                    // commit writes synchronously, so the key is already gone when this listener
                    // returns.
                    editor.commit();

                }
                return true;
            }

        });


		/*******************************
		Set up the Offline Map File button
		*******************************/

        final Preference preferenceOfflineMap = findPreference(getText(R.string.preference_key_offlinefile));
        // Also reused further down to read the route file path.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // The "" default leaves the summary blank when no file has been chosen yet.
        String offlineMapFilePath = sharedPref.getString("OfflineMapFile","");
        preferenceOfflineMap.setSummary(offlineMapFilePath);

        preferenceOfflineMap.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Read again at click time rather than reusing the onCreate value, so a path
                // picked earlier in the same session is honoured.
                String offlineMapFilePath = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("OfflineMapFile", "");

                // In order to remember which setting is behind the button
                final Preference iPreference = preference;

                // Each click opens a new chooser, so its listener stores the path under this
                // button's key only; the field keeps it for onStop.
                dialog = new FileChooserDialog(MapPreferenceActivity.this);
                dialog.addListener(new FileChooserDialog.OnFileSelectedListener() {
                    public void onFileSelected(Dialog source, File file) {
                        // Store the file path
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        // The absolute path is stored, so later clicks can recover the containing
                        // folder from it.
                        String offlineMapFilePath = file.getAbsolutePath();
                        editor.putString("OfflineMapFile", offlineMapFilePath);
                        editor.commit();

                        // Indicate the file path on the button
                        iPreference.setSummary(offlineMapFilePath);
                        // Only hides the chooser; the field still references it until onStop or
                        // the next click.
                        source.hide();
                    }

                    // Callback for a folder plus a name; nothing is stored here, so only the
                    // single-file callback above saves a path.
                    public void onFileSelected(Dialog source, File folder, String name) {

                    }
                });

                // Opens the chooser in the folder of the last chosen file, e.g.
                // "/sdcard/maps/city.mbtiles" is cut at its last separator to "/sdcard/maps".
                if (!offlineMapFilePath.isEmpty()) {
                    offlineMapFilePath = offlineMapFilePath.substring(0, offlineMapFilePath.lastIndexOf(File.separator));
                    dialog.loadFolder(offlineMapFilePath);
                }

                // Filtering file extensions:
                dialog.setFilter(".*mbtiles|.*MBTILES");
                dialog.setShowOnlySelectable(true);
                dialog.setCancelable(true);
                dialog.setTitle("Select .mbtiles File");
                // Configuration must be complete before show, since the listener, folder and
                // filter are all set on the instance first.
                dialog.show();

                // Returning true consumes the click so no default preference handling follows.
                return true;
            }
        });


        
		/*******************************
		Set up the Route File checkbox
		 *******************************/

        CheckBoxPreference preferenceUseRouteFile = (CheckBoxPreference) findPreference(getText(R.string.preference_key_useroutefile));

        // Same initial sync as for the offline map, here for the route file button.
        if (preferenceUseRouteFile.isChecked()) {
            findPreference(getText(R.string.preference_key_routefile)).setEnabled(true);
        } else {
            findPreference(getText(R.string.preference_key_routefile)).setEnabled(false);
        }

        preferenceUseRouteFile.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,Object newValue) {
                // The unchecked branch below mirrors the offline map case but clears the
                // "RouteFile" key.
                Boolean isChecked = (Boolean) newValue;
                if (isChecked) {
                    findPreference(getText(R.string.preference_key_routefile)).setEnabled(true);
                } else {
                    // Delete the entry for the Route File from the preferences
                    findPreference(getText(R.string.preference_key_routefile)).setEnabled(false);
                    findPreference(getText(R.string.preference_key_routefile)).setSummary("");
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.remove("RouteFile");
                    editor.commit();

                }
                return true;
            }

        });

		/*******************************
        Set up the Route File button
		*******************************/

        final Preference preferenceRouteFile = findPreference(getText(R.string.preference_key_routefile));
        // Reuses the shared preferences fetched for the offline map; "" again leaves the summary
        // empty.
        String routeFilePath = sharedPref.getString("RouteFile","");
        preferenceRouteFile.setSummary(routeFilePath);

        preferenceRouteFile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Fresh read, so the chooser starts next to the most recently chosen route file.
                String routeFilePath = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("RouteFile", "");

                // In order to remember which setting is behind the button
                final Preference iPreference = preference;

                // Replacing the field drops the reference to any earlier chooser, so onStop
                // dismisses only this newest one.
                dialog = new FileChooserDialog(MapPreferenceActivity.this);
                dialog.addListener(new FileChooserDialog.OnFileSelectedListener() {
                    public void onFileSelected(Dialog source, File file) {
                        // Store the file path
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        // Stored under "RouteFile", the same literal key the checkbox listener
                        // removes.
                        String routeFilePath = file.getAbsolutePath();
                        editor.putString("RouteFile", routeFilePath);
                        editor.commit();

                        // Indicate the file path on the button
                        iPreference.setSummary(routeFilePath);
                        source.hide();
                    }

                    public void onFileSelected(Dialog source, File folder, String name) {

                    }
                });

                // Same folder trimming as above, e.g. "/sdcard/tracks/trip.gpx" opens
                // "/sdcard/tracks".
                if (!routeFilePath.isEmpty()) {
                    routeFilePath = routeFilePath.substring(0, routeFilePath.lastIndexOf(File.separator));
                    dialog.loadFolder(routeFilePath);
                }

                // Filtering vector file extensions

                dialog.setFilter(".*gpx|.*GPX" +      // GPS exchange format
                        "|.*kml|.*KML" +               // Google keyhole markup language
                        "|.*shp|.*SHP" +               // ESRI shapefile
                        "|.*tab|.*TAB" +               // MapInfo tab file
                        "|.*ntf|.*NTF" +               // UK NTF
                        "|.*ddf|.*DDF" +               // SDTS transfer format
                        "|.*tar.gz|.*TAR.GZ" +         // SDTS archive format
                        "|.*dgn|.*DGN" +               // Microstation DGN
                        "|.*vrt|.*VRT" +               // Virtual Datasource
                        "|.*rec|.*REC" +               // EPIInfo .REC
                        "|.*bna|.*BNA" +               // Atlas .BNA
                        "|.*csv|.*CSV" +               // Comma Separated Value
                        "|.*gml|.*GML" +               // OGC GML
                        "|.*json|.*JSON" +             // GeoJSON
                        "|.*geojson|.*GEOJSON" +       // GeoJSON
                        "|.*gmt|.*GMT" +               // GMT ASCII Vectors (.gmt)
                        "|.*pix|.*PIX" +               // PCIDSK database file
                        "|.*adf|.*ADF" +               // Arc/Info Binary Coverage
                        "|.*dxf|.*DXF" +               // AutoCAD DXF
                        "|.*gxt|.*GXT" +               // Geoconcept export
                        "|.*xml|.*XML" +               // GeoRSS
                        "|.*gtm|.*GTM" +               // GPSTrackMaker
                        "|.*vfk|.*VFK" +               // Czech Cadastral Exchange Data Transfer Method
                        "|.*vsizip|.*VSIZIP" +         // Zip Archive files
                        "|.*vsigzip|.*VSIGZIP" +       // GZip Archive Files
                        "|.*sua|.*SUA" +               // Virtual Terrain Project
                        "|.*pds|.*PDS" +               // USGS DOQs (Pseudo-SDTS)
                        "|.*htf|.*HTF" +               // TIGER/Line
                        "|.*thf|.*THF" +               // TIGER/Line
                        "|.*svg|.*SVG");               // SVG

                // Same dialog setup as the map chooser, differing only in filter and title.
                dialog.setShowOnlySelectable(true);
                dialog.setCancelable(true);
                dialog.setTitle("Select vector file");


                // The listener above fires only when a file is picked; cancelling leaves the
                // stored path unchanged.
                dialog.show();
                return true;
            }
        });



		/*******************************
		 Set up the Travel mode button
		 *******************************/

        final ListPreference travelMode = (ListPreference)findPreference(getText(R.string.preference_key_travelmode));
        // Shows the currently stored value at start; the listener keeps the summary current after
        // each change.
        travelMode.setSummary(travelMode.getValue());
        travelMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,Object newValue) {
                // Looks the preference up again instead of using the outer final variable; both
                // refer to the same preference.
                ListPreference travelMode = (ListPreference)findPreference(getText(R.string.preference_key_travelmode));
                // For a ListPreference the new value is the selected entry value string, and that
                // raw value is what the summary shows.
                travelMode.setSummary((String) newValue);
                return true;
            }

        });

		/*******************************
		 Set up the Address button
		 *******************************/

        final EditTextPreference preferenceAddress = (EditTextPreference) findPreference(getText(R.string.preference_key_address));
        // Displays the saved address text at start, mirroring the travel mode summary.
        preferenceAddress.setSummary(preferenceAddress.getText());
        preferenceAddress.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,Object newValue) {
                // Same lookup pattern as travel mode; newValue is the text typed into the edit
                // dialog.
                EditTextPreference preferenceAddress = (EditTextPreference)findPreference(getText(R.string.preference_key_address));
                preferenceAddress.setSummary((String) newValue);
                return true;
            }

        });


		/*******************************
         Set up the Anagog Checkbox
		*******************************/
        CheckBoxPreference preferenceAnagog = (CheckBoxPreference) findPreference(getText(R.string.preference_key_anagogactive));


        // No initial action is taken for this checkbox; the service is only started or stopped
        // when the value changes.
        preferenceAnagog.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,Object newValue) {
                Boolean isChecked = (Boolean) newValue;

                if (isChecked) {
                    // Explicit intent aimed at a class inside this app's own package; the action
                    // string marks it as a start request.
                    Intent serviceInt = new Intent();
                    serviceInt.setAction("anagog.pd.service.MobilityService");
                    serviceInt.setClassName(getPackageName(), "anagog.pd.service.MobilityService");
                    startService(serviceInt);

                    CharSequence text = getApplicationContext().getString(R.string.anagogservice_activated);
                    int duration = Toast.LENGTH_SHORT;

                    Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                    toast.show();

                    Log.d("Preference", "Anagog Service activated");

                } else {
                    Intent serviceInt = new Intent();
                    // The stop request also goes through startService to the same class, with only
                    // the action string differing.
                    serviceInt.setAction("anagog.pd.service.StopMobilityService");
                    serviceInt.setClassName(getPackageName(), "anagog.pd.service.MobilityService");
                    // Returning true after either branch persists the checkbox even though the
                    // service call's outcome is not checked.
                    startService(serviceInt);

                    CharSequence text = getApplicationContext().getString(R.string.anagogservice_deactivated);
                    int duration = Toast.LENGTH_SHORT;

                    Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                    toast.show();

                    Log.d("Preference", "Anagog Service deactivated");

                }
                return true;
            }

        });

    }


    /**
     * Closes a still-open chooser when the activity leaves the foreground, so its window is not
     * left behind.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Called by the managed-dialog mechanism when showDialog is used; any unknown id logs a
     * warning and returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // This local shadows the chooser field, so the chooser is never affected here.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_READ_ME:
                dialog = createReadMeDialog();
                break;
            default:
                Log.w("MapControlExtension", "Not a valid dialog id: " + id);
                break;
        }
        return dialog;
    }

    /**
     * Creates the dialog with the read me text in it.
     *
     * @return the dialog with the read me text in it
     */
    private Dialog createReadMeDialog() {

        // Builds a plain info alert from string resources holding the license title and text.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.preference_option_license_txt)
                .setTitle(R.string.preference_option_license)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Cancelling only closes the dialog; since it is managed by the activity,
                        // the same instance is shown again on the next click.
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

}
