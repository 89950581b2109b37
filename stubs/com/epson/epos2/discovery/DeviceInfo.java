/*
 * Stand-in for the Epson ePOS2 SDK class com.epson.epos2.discovery.DeviceInfo (SDK not served by
 * any registry). Holds the connection target ("TCP:<address>") of a printer found by Discovery.
 */
package com.epson.epos2.discovery;

public class DeviceInfo {

    private final String target;

    DeviceInfo(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }
}
