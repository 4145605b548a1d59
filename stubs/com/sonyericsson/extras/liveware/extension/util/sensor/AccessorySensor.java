// Stand-in for the SmartWatch 2 SDK's accessory sensor (a device): the app only declares fields of it.
package com.sonyericsson.extras.liveware.extension.util.sensor;

public class AccessorySensor {
}
