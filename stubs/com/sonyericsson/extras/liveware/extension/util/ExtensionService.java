// Stand-in for the SmartWatch 2 SDK's extension service (the SDK is not served by any registry):
// takes the host app's intents, which the extension's receiver forwards, registers the extension
// with the host and runs one ControlExtension per host package.
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.HashMap;
import java.util.Map;

public abstract class ExtensionService extends Service {

    public static final String REGISTRATION_PREFIX = "com.sonyericsson.extras.liveware.aef.registration.";
    public static final String EXTRA_HOST_APP = "aha_package_name";

    protected final String mExtensionKey;
    private final Map<String, ControlExtension> mControls = new HashMap<String, ControlExtension>();

    public ExtensionService(String extensionKey) {
        mExtensionKey = extensionKey;
    }

    protected abstract RegistrationInformation getRegistrationInformation();

    protected abstract boolean keepRunningWhenConnected();

    public abstract ControlExtension createControlExtension(String hostAppPackageName);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? "" : intent.getAction();
        String host = intent == null ? null : intent.getStringExtra(EXTRA_HOST_APP);
        ControlExtension control = mControls.get(host);
        if ((REGISTRATION_PREFIX + "EXTENSION_REGISTER_REQUEST").equals(action)) {
            register(host, intent);
        } else if ((ControlExtension.ACTION_PREFIX + "START").equals(action)) {
            control = createControlExtension(host);
            mControls.put(host, control);
            control.onStart();
        } else if (control != null) {
            dispatch(control, action.substring(ControlExtension.ACTION_PREFIX.length()), host, intent);
        }
        if (mControls.isEmpty() && !keepRunningWhenConnected()) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void dispatch(ControlExtension control, String event, String host, Intent intent) {
        // This stub handles only control events, while the SDK's service also handles widget and
        // notification intents.
        switch (event) {
            case "RESUME":
                control.onResume();
                break;
            case "PAUSE":
                control.onPause();
                break;
            case "KEY_EVENT":
                control.onKey(intent.getIntExtra("key_action", 0), intent.getIntExtra("key_code", 0),
                        intent.getLongExtra("timestamp", 0));
                break;
            case "TOUCH_EVENT":
                control.onTouch(new ControlTouchEvent(intent.getIntExtra("touch_action", 0),
                        intent.getLongExtra("timestamp", 0), intent.getIntExtra("x", 0), intent.getIntExtra("y", 0)));
                break;
            case "SWIPE_EVENT":
                control.onSwipe(intent.getIntExtra("swipe_direction", 0));
                break;
            case "OBJECT_CLICK_EVENT":
                control.onObjectClick(new ControlObjectClickEvent(intent.getIntExtra("layout_reference", -1)));
                break;
            case "MENU_ITEM_SELECTED":
                control.onMenuItemSelected(intent.getIntExtra("menu_item_id", -1));
                break;
            case "STOP":
                mControls.remove(host);
                control.onStop();
                control.onDestroy();
                break;
            default:
                Dbg.d("Unknown control event: " + event);
        }
    }

    /** Hands the registration to a host whose display the extension supports. */
    private void register(String host, Intent request) {
        RegistrationInformation info = getRegistrationInformation();
        if (!info.isDisplaySizeSupported(request.getIntExtra("display_width", 0),
                request.getIntExtra("display_height", 0))) {
            Dbg.d("Display not supported, not registered with " + host);
            return;
        }
        // This stub broadcasts the registration to the host app, whereas the SDK writes it to the
        // host app's registration content provider.
        Intent intent = new Intent(REGISTRATION_PREFIX + "EXTENSION_REGISTER");
        ContentValues values = info.getExtensionRegistrationConfiguration();
        for (String key : values.keySet()) {
            intent.putExtra(key, values.getAsString(key));
        }
        intent.putExtra("extension_key", mExtensionKey);
        intent.putExtra("required_control_api_version", info.getRequiredControlApiVersion());
        intent.putExtra("aea_package_name", getPackageName());
        intent.setPackage(host);
        sendBroadcast(intent, ControlExtension.HOSTAPP_PERMISSION);
    }
}
