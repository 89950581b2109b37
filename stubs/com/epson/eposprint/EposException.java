/*
 * Stand-in for the Epson ePOS-Print SDK class com.epson.eposprint.EposException (SDK not served by
 * any registry). Checked exception with the error code and the printer/battery status at the time
 * of the error. The codes are the stand-in's own values.
 */
package com.epson.eposprint;

public class EposException extends Exception {

    public static final int ERR_PARAM = 1;
    public static final int ERR_OPEN = 2;
    public static final int ERR_ILLEGAL = 5;

    private final int errorStatus;
    private final int printerStatus;
    private final int batteryStatus;

    public EposException(int errorStatus, int printerStatus, int batteryStatus) {
        super("EposException status " + errorStatus);
        this.errorStatus = errorStatus;
        this.printerStatus = printerStatus;
        this.batteryStatus = batteryStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public int getPrinterStatus() {
        return printerStatus;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }
}
