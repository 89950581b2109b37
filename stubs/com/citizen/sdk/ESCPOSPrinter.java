/*
 * Stand-in for the Citizen SDK class com.citizen.sdk.ESCPOSPrinter (SDK not served by any
 * registry). No USB device is driven. connect over USB (port type 3) opens the UsbDevice given, or
 * the default USB printer when null; between transactionPrint(11) (open) and transactionPrint(12)
 * (close), printText and cutPaper are kept; the close records the transaction as a SentJob (read
 * with getSentJobs()), its text as the printer receives it in the encoding set by setEncoding
 * (characters the encoding lacks become '?'). Every int result is 0 on success, or one of the
 * stand-in's error codes below when a call comes out of order or with bad arguments.
 */
package com.citizen.sdk;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ESCPOSPrinter {

    private static final int CMP_SUCCESS = 0;
    private static final int CMP_E_CONNECTED = 1001;
    private static final int CMP_E_DISCONNECT = 1002;
    private static final int CMP_E_ILLEGAL = 1003;
    private static final int CMP_E_NO_CONTEXT = 1004;
    private static final int CMP_E_UNSUPPORTED_PORT = 1005;

    private static final int PORT_USB = 3;
    private static final int TRANSACTION_OPEN = 11;
    private static final int TRANSACTION_CLOSE = 12;

    /** One transaction as the stand-in printer received it. */
    public static final class SentJob {
        public final String target;
        public final String text;
        public final int cuts;

        SentJob(String target, String text, int cuts) {
            this.target = target;
            this.text = text;
            this.cuts = cuts;
        }
    }

    private static final List<SentJob> sentJobs = new ArrayList<>();

    /** Stand-in only: every transaction printed so far, oldest first. */
    public static synchronized List<SentJob> getSentJobs() {
        return new ArrayList<>(sentJobs);
    }

    private Context context;
    private String target = null;
    private Charset encoding = Charset.defaultCharset();
    private boolean inTransaction = false;
    private final StringBuilder text = new StringBuilder();
    private int cuts = 0;

    public ESCPOSPrinter() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int connect(int portType, UsbDevice device) {
        if (context == null) {
            return CMP_E_NO_CONTEXT;
        }
        if (portType != PORT_USB) {
            return CMP_E_UNSUPPORTED_PORT;
        }
        if (target != null) {
            return CMP_E_CONNECTED;
        }
        target = "USB:" + (device != null ? device.getDeviceName() : "default");
        return CMP_SUCCESS;
    }

    public void setEncoding(String charsetName) {
        if (charsetName != null && Charset.isSupported(charsetName)) {
            encoding = Charset.forName(charsetName);
        }
    }

    public int transactionPrint(int control) {
        if (target == null) {
            return CMP_E_DISCONNECT;
        }
        if (control == TRANSACTION_OPEN && !inTransaction) {
            inTransaction = true;
            text.setLength(0);
            cuts = 0;
            return CMP_SUCCESS;
        }
        if (control == TRANSACTION_CLOSE && inTransaction) {
            inTransaction = false;
            synchronized (ESCPOSPrinter.class) {
                sentJobs.add(new SentJob(target, text.toString(), cuts));
            }
            return CMP_SUCCESS;
        }
        return CMP_E_ILLEGAL;
    }

    public int printText(String data, int alignment, int attribute, int textSize) {
        if (target == null) {
            return CMP_E_DISCONNECT;
        }
        if (data == null || alignment < 0) {
            return CMP_E_ILLEGAL;
        }
        text.append(new String(data.getBytes(encoding), encoding));
        return CMP_SUCCESS;
    }

    public int cutPaper(int type) {
        if (target == null) {
            return CMP_E_DISCONNECT;
        }
        cuts++;
        return CMP_SUCCESS;
    }

    public int disconnect() {
        if (target == null) {
            return CMP_E_DISCONNECT;
        }
        target = null;
        inTransaction = false;
        return CMP_SUCCESS;
    }
}
