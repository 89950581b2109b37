/*
 * Stand-in for the Epson ePOS2 SDK interface com.epson.epos2.discovery.DiscoveryListener (SDK not
 * served by any registry). Called once per printer found by Discovery.start.
 */
package com.epson.epos2.discovery;

public interface DiscoveryListener {
    void onDiscovery(DeviceInfo deviceInfo);
}
