/*
 * Stand-in for the phone's Nokia UI DeviceControl, which no package registry serves.
 * There is no backlight here, so setLights does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int light, int level) {
    }
}
