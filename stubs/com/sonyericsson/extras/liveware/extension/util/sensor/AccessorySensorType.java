// Stand-in for the SmartWatch 2 SDK's sensor type (a device): the app only declares fields of it.
package com.sonyericsson.extras.liveware.extension.util.sensor;

public class AccessorySensorType {
}
