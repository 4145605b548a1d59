// Stand-in for the SmartWatch 2 SDK's registration information (the SDK is not served by any
// registry): what ExtensionService hands the host app when it asks the extension to register.
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;

public abstract class RegistrationInformation {

    public abstract int getRequiredControlApiVersion();

    public abstract ContentValues getExtensionRegistrationConfiguration();

    public abstract boolean isDisplaySizeSupported(int width, int height);
}
