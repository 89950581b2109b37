/*
 * Stand-in for the Epson ePOS-Print SDK class com.epson.eposprint.Print (SDK not served by any
 * registry). No device is driven: openPrinter opens the named device found by
 * com.epson.epsonio.Finder; sendData records the Builder's content as a SentJob (read with
 * getSentJobs()) and hands back status ST_PRINT_SUCCESS with battery 0 (mains powered). Sending
 * while closed, opening twice or closing when not open throw EposException.
 */
package com.epson.eposprint;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Print {

    /** Printer status bit handed back by sendData when the job was printed. */
    public static final int ST_PRINT_SUCCESS = 2;

    /** One job as the stand-in printer received it. */
    public static final class SentJob {
        public final String deviceName;
        public final String model;
        public final String text;
        public final List<Bitmap> images;
        public final int cuts;

        SentJob(String deviceName, Builder b) {
            this.deviceName = deviceName;
            this.model = b.model;
            this.text = b.text.toString();
            this.images = Collections.unmodifiableList(new ArrayList<>(b.images));
            this.cuts = b.cuts;
        }
    }

    private static final List<SentJob> sentJobs = new ArrayList<>();

    /** Stand-in only: every job sent so far, oldest first. */
    public static synchronized List<SentJob> getSentJobs() {
        return new ArrayList<>(sentJobs);
    }

    private String deviceName = null;

    public Print(Context context) {
    }

    public void openPrinter(int deviceType, String deviceName, int enabled, int interval) throws EposException {
        if (deviceType < 0 || deviceName == null || deviceName.trim().isEmpty() || interval < 0) {
            throw new EposException(EposException.ERR_PARAM, 0, 0);
        }
        if (this.deviceName != null) {
            throw new EposException(EposException.ERR_ILLEGAL, 0, 0);
        }
        this.deviceName = deviceName;
    }

    public void closePrinter() throws EposException {
        if (deviceName == null) {
            throw new EposException(EposException.ERR_ILLEGAL, 0, 0);
        }
        deviceName = null;
    }

    public void sendData(Builder builder, int timeout, int[] status, int[] battery) throws EposException {
        if (builder == null || timeout <= 0) {
            throw new EposException(EposException.ERR_PARAM, 0, 0);
        }
        if (deviceName == null) {
            throw new EposException(EposException.ERR_ILLEGAL, 0, 0);
        }
        synchronized (Print.class) {
            sentJobs.add(new SentJob(deviceName, builder));
        }
        if (status != null && status.length > 0) {
            status[0] = ST_PRINT_SUCCESS;
        }
        if (battery != null && battery.length > 0) {
            battery[0] = 0;
        }
    }
}
