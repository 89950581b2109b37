/*
 * Stand-in for the Epson ePOS2 SDK class com.epson.epos2.discovery.FilterOption (SDK not served by
 * any registry). Only keeps the search settings that Discovery.start reads.
 */
package com.epson.epos2.discovery;

public class FilterOption {

    private int portType = 0;
    private String broadcast = "255.255.255.255";
    private int deviceModel = 0;
    private int epsonFilter = 0;
    private int deviceType = 0;

    public FilterOption() {
    }

    public void setPortType(int portType) {
        this.portType = portType;
    }

    public void setBroadcast(String broadcast) {
        this.broadcast = broadcast;
    }

    public void setDeviceModel(int deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    int getPortType() {
        return portType;
    }

    String getBroadcast() {
        return broadcast;
    }
}
