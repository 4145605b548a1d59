/*
 * Hosts the map extension for the SmartWatch host. The base service is keyed by EXTENSION_KEY,
 * gets its registration data from MapRegistrationInformation and asks this class for one control
 * per host package. On creation it reads the default shared preferences. When the anagog option is
 * off, it sends a stop action to the anagog mobility service inside this app's package.
 */
package de.belredor.smartwatch2.gpsmap2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfoHelper;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/*
 * Service responsible for spawning {@link MapControlSmartWatch2}.
 */
public class MapExtensionService extends ExtensionService {

    public static final String EXTENSION_KEY = "de.belredor.smartwatch2.gpsmap2.key";
    public static final String LOG_TAG = "MapControlExtension";

    /*
     * Creates an instance of the MapExtensionService.
     */
    public MapExtensionService() {
        super(EXTENSION_KEY);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "MapControlService: onCreate");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        //Anagog active?
        boolean anagogActive = prefs.getBoolean(this.getApplicationContext().getString(R.string.preference_key_anagogactive),true);
        // The option defaults to true, so the stop request goes out only after the user has
        // switched it off.
        if (!anagogActive) {
            //service is owned by the anagog module - so just ask it to stop
            Intent serviceInt = new Intent();
            serviceInt.setAction("anagog.pd.service.StopMobilityService");
            serviceInt.setClassName(this.getPackageName(), "anagog.pd.service.MobilityService");
            startService(serviceInt);
        }

    }

    @Override
    protected RegistrationInformation getRegistrationInformation() {
        return new MapRegistrationInformation(this);
    }

    @Override
    protected boolean keepRunningWhenConnected() {
        return false;
    }

    @Override
    public ControlExtension createControlExtension(final String hostAppPackageName) {
        // Only hosts with the SmartWatch 2 API and screen get a control; any other host makes this
        // method throw.
        if (!DeviceInfoHelper.isSmartWatch2ApiAndScreenDetected(this, hostAppPackageName)) {
            throw new IllegalArgumentException("No control for: " + hostAppPackageName);
        }
        // The new Handler binds to the calling thread's looper.
        return new MapControlSmartWatch2(hostAppPackageName, this, new Handler());
    }

}
