/*
 * Starts MapPreferenceActivity through its full lifecycle and drives its preferences by calling
 * their click and change listeners directly. It then checks the stored preferences, summaries,
 * dialogs, started activities, started services and toasts. Each test writes the shared
 * preferences it needs before start, since the screen reads them when it is built. The
 * TemporaryFolder rule gives the file choosers a folder of real files and deletes it after each
 * test.
 */
package de.belredor.smartwatch2.gpsmap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 14: the settings screen, started as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private MapPreferenceActivity activity;

    @Test
    public void licenceAndUninstall() {
        start();
        click(R.string.preference_key_license);
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(licence.isShowing());
        // The licence text must appear as the dialog's message.
        assertEquals(app.getString(R.string.preference_option_license_txt),
                shadowOf(licence).getMessage().toString());

        // Uninstall starts the system delete activity for this package.
        click(R.string.preference_key_deinstall);
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:de.belredor.smartwatch2.gpsmap2", uninstall.getDataString());
    }

    @Test
    public void eachFileButtonStoresOnlyItsOwnFile() throws Exception {
        File folder = temp.newFolder("maps");
        // Three files with different extensions let each chooser show that it hides the other
        // chooser's type.
        for (String name : new String[] {"city.mbtiles", "notes.txt", "track.gpx"}) {
            assertTrue(new File(folder, name).createNewFile());
        }
        start();
        // The map chooser must list city.mbtiles and hide notes.txt.
        String map = choose(R.string.preference_key_offlinefile, folder, "city.mbtiles", "notes.txt");
        assertEquals(map, prefs.getString("OfflineMapFile", null));

        // Choosing a route file must store RouteFile only, leaving OfflineMapFile and its summary
        // as the map chooser set them.
        String route = choose(R.string.preference_key_routefile, folder, "track.gpx", "city.mbtiles");
        assertEquals(route, prefs.getString("RouteFile", null));
        assertEquals(map, prefs.getString("OfflineMapFile", null));
        assertEquals(map, summary(R.string.preference_key_offlinefile));
    }

    @Test
    public void offlineMapCheckboxControlsFileButton() {
        // With a file stored but no offline-map flag, the file button starts disabled.
        prefs.edit().putString("OfflineMapFile", "/sdcard/maps/city.mbtiles").commit();
        start();
        Preference file = pref(R.string.preference_key_offlinefile);
        assertFalse(file.isEnabled());

        change(R.string.preference_key_useofflinemap, Boolean.TRUE);
        assertTrue(file.isEnabled());

        // Unchecking also forgets the file: the summary is emptied and the key removed from the
        // preferences.
        change(R.string.preference_key_useofflinemap, Boolean.FALSE);
        assertFalse(file.isEnabled());
        assertEquals("", summary(R.string.preference_key_offlinefile));
        assertFalse(prefs.contains("OfflineMapFile"));
    }

    @Test
    public void travelModeAndAddressShowTheirValue() {
        // Stored values must show as summaries when the screen opens, and new values as soon as
        // they are accepted.
        prefs.edit().putString("travelmode", "bicycle").putString("address", "Alexanderplatz, Berlin").commit();
        start();
        assertEquals("bicycle", summary(R.string.preference_key_travelmode));
        assertEquals("Alexanderplatz, Berlin", summary(R.string.preference_key_address));

        change(R.string.preference_key_travelmode, "fastest");
        change(R.string.preference_key_address, "Potsdamer Platz");
        assertEquals("fastest", summary(R.string.preference_key_travelmode));
        assertEquals("Potsdamer Platz", summary(R.string.preference_key_address));
    }

    @Test
    public void findCarStopsAndStartsService() {
        start();
        // Unchecking sends the stop action and checking sends the start action, both to the same
        // service component, each with its own toast.
        checkService(Boolean.FALSE, "anagog.pd.service.StopMobilityService", R.string.anagogservice_deactivated);
        checkService(Boolean.TRUE, "anagog.pd.service.MobilityService", R.string.anagogservice_activated);
    }

    private void start() {
        // setup runs create, start and resume and makes the activity visible, as a launcher start
        // would.
        activity = Robolectric.buildActivity(MapPreferenceActivity.class).setup().get();
    }

    private Preference pref(int key) {
        return activity.findPreference(activity.getText(key));
    }

    private String summary(int key) {
        // String.valueOf turns a null summary into the text "null", so a missing summary fails
        // equality checks instead of throwing.
        return String.valueOf(pref(key).getSummary());
    }

    private void click(int key) {
        Preference preference = pref(key);
        // The listener must return true, meaning it handled the click.
        assertTrue(preference.getOnPreferenceClickListener().onPreferenceClick(preference));
    }

    private void change(int key, Object value) {
        Preference preference = pref(key);
        // Returning true means the new value is accepted and stored.
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
    }

    /** Clicks the file button and picks name in its chooser; returns the file's path. */
    private String choose(int key, File folder, String name, String hidden) {
        click(key);
        // The chooser is read from the activity's dialog field.
        FileChooserDialog dialog = activity.dialog;
        assertTrue(dialog.isShowing());
        // Loads the test folder directly instead of navigating there from the chooser's start
        // folder.
        dialog.loadFolder(folder.getPath());
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(String.valueOf(list.getItemAtPosition(i)));
        }
        // The hidden name must be filtered out of the list; the listed names serve as the
        // assertion message.
        assertFalse(names.toString(), names.contains(hidden));
        int position = names.indexOf(name);
        assertTrue(names.toString(), position >= 0);
        // After clicking the item, the chosen absolute path must become the summary and the dialog
        // must close.
        list.performItemClick(null, position, position);

        String path = new File(folder, name).getAbsolutePath();
        assertEquals(path, summary(key));
        assertFalse(dialog.isShowing());
        return path;
    }

    private void checkService(Boolean checked, String action, int toast) {
        change(R.string.preference_key_anagogactive, checked);
        // getNextStartedService takes the oldest queued start, so each check sees the start that
        // its own change caused.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(action, service.getAction());
        assertEquals("anagog.pd.service.MobilityService", service.getComponent().getClassName());
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
    }
}
