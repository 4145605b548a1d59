/*
 * Relays every broadcast it receives to MapExtensionService by starting that service with the same
 * intent.
 */
package de.belredor.smartwatch2.gpsmap2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Forwards every received intent to the MapExtensionService.
 */
public class ExtensionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(MapExtensionService.LOG_TAG, "onReceive: " + intent.getAction());
        // Keeps the action and extras; only the target component changes.
        intent.setClass(context, MapExtensionService.class);
        context.startService(intent);
    }

}
