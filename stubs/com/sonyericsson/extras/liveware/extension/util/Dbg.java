// Stand-in for the SmartWatch 2 SDK's debug log (the SDK is not served by any registry).
package com.sonyericsson.extras.liveware.extension.util;

import android.util.Log;

public final class Dbg {

    public static void d(String message) {
        Log.d("ExtensionSdk", message);
    }
}
