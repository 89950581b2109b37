/*
 * Stand-in for the Epson epsonio class com.epson.epsonio.DeviceInfo (SDK not served by any
 * registry). The name of a device found by Finder, passed to Print.openPrinter.
 */
package com.epson.epsonio;

public class DeviceInfo {

    private final String deviceName;

    DeviceInfo(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
