// Stand-in for the SmartWatch 2 SDK's device check: the watch is a device, so the SmartWatch 2 is
// recognised by its host app's package alone.
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.Context;

public final class DeviceInfoHelper {

    public static final String SMARTWATCH_2_HOST = "com.sonymobile.smartconnect.smartwatch2";

    public static boolean isSmartWatch2ApiAndScreenDetected(Context context, String hostAppPackageName) {
        return SMARTWATCH_2_HOST.equals(hostAppPackageName);
    }
}
