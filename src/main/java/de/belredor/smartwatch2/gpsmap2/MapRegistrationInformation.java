/*
 * Supplies the host app with the extension's registration values and tells it which display the
 * control can draw on; the context passed in is kept to resolve strings, resources and the package
 * name.
 */
package de.belredor.smartwatch2.gpsmap2;

import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * What the extension registers with the watch's host app: name, icon, settings screen and the
 * control API of the SmartWatch 2.
 */
public class MapRegistrationInformation extends RegistrationInformation {

    /**
     * The SmartWatch 2 needs control API version 2.
     */
    private static final int CONTROL_API_VERSION = 2;

    private final Context mContext;

    public MapRegistrationInformation(Context context) {
        mContext = context;
    }

    @Override
    public int getRequiredControlApiVersion() {
        return CONTROL_API_VERSION;
    }

    @Override
    public ContentValues getExtensionRegistrationConfiguration() {
        ContentValues values = new ContentValues();
        values.put("name", mContext.getString(R.string.app_name));
        // The icon URI names the drawable by its numeric resource id under this package, in the
        // android.resource scheme.
        values.put("iconLargeUri", "android.resource://" + mContext.getPackageName() + "/" + R.drawable.icon);
        values.put("configurationActivity", MapPreferenceActivity.class.getName());
        return values;
    }

    @Override
    public boolean isDisplaySizeSupported(int width, int height) {
        // Only an exact match with MapControlSmartWatch2's width and height is accepted, so every
        // other display size is declined.
        return width == MapControlSmartWatch2.getSupportedControlWidth(mContext)
                && height == MapControlSmartWatch2.getSupportedControlHeight(mContext);
    }
}
