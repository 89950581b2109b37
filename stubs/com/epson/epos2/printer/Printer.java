/*
 * Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.Printer (SDK not served by any
 * registry). No device is driven: the builder calls fill a command buffer (text, images, feeds,
 * cuts); sendData, while connected, records the buffer as a SentJob that a run or a test reads
 * with getSentJobs(), then reports the outcome to the ReceiveListener from a background thread
 * with code 0 (success), the current status and a job id. The status follows the connection:
 * online and connected while connected, paper and cover fine, no error. Calls out of order
 * (sendData before connect, a second connect, disconnect when not connected...) and bad arguments
 * throw Epos2Exception as the SDK reports them. The constants are the stand-in's own values.
 */
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2CallbackCode;
import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Printer {

    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;
    public static final int UNKNOWN = -3;

    public static final int PAPER_OK = 10;
    public static final int PAPER_EMPTY = 12;
    public static final int SWITCH_OFF = 20;
    public static final int SWITCH_ON = 21;

    public static final int NO_ERR = 30;
    public static final int MECHANICAL_ERR = 31;
    public static final int AUTOCUTTER_ERR = 32;
    public static final int UNRECOVER_ERR = 33;
    public static final int AUTORECOVER_ERR = 34;

    public static final int HEAD_OVERHEAT = 41;
    public static final int MOTOR_OVERHEAT = 42;
    public static final int BATTERY_OVERHEAT = 43;
    public static final int WRONG_PAPER = 44;

    public static final int BATTERY_LEVEL_0 = 50;

    public static final int ALIGN_LEFT = 60;
    public static final int ALIGN_CENTER = 61;
    public static final int ALIGN_RIGHT = 62;
    public static final int FONT_A = 70;
    public static final int COLOR_1 = 80;
    public static final int MODE_MONO = 90;
    public static final int HALFTONE_DITHER = 100;
    public static final int COMPRESS_AUTO = 110;

    /** One job as the stand-in printer received it. */
    public static final class SentJob {
        public final String target;
        public final String text;
        public final List<Bitmap> images;
        public final int cuts;
        public final String printJobId;

        SentJob(String target, String text, List<Bitmap> images, int cuts, String printJobId) {
            this.target = target;
            this.text = text;
            this.images = Collections.unmodifiableList(new ArrayList<>(images));
            this.cuts = cuts;
            this.printJobId = printJobId;
        }
    }

    private static final List<SentJob> sentJobs = new ArrayList<>();

    /** Stand-in only: every job sent so far, oldest first. */
    public static synchronized List<SentJob> getSentJobs() {
        return new ArrayList<>(sentJobs);
    }

    private final int series;
    private final int lang;
    private ReceiveListener receiveListener;
    private String target = null;
    private boolean inTransaction = false;

    private final StringBuilder text = new StringBuilder();
    private final List<Bitmap> images = new ArrayList<>();
    private int cuts = 0;

    public Printer(int series, int lang, Context context) throws Epos2Exception {
        if (series < 0 || lang < 0 || context == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        this.series = series;
        this.lang = lang;
    }

    public synchronized void setReceiveEventListener(ReceiveListener listener) {
        this.receiveListener = listener;
    }

    public synchronized void clearCommandBuffer() {
        text.setLength(0);
        images.clear();
        cuts = 0;
    }

    public synchronized PrinterStatusInfo getStatus() {
        int ligada = target != null ? TRUE : FALSE;
        return new PrinterStatusInfo(ligada, ligada, FALSE, PAPER_OK, FALSE, SWITCH_OFF, NO_ERR, NO_ERR, UNKNOWN);
    }

    public synchronized void connect(String target, int timeout) throws Epos2Exception {
        checkTimeout(timeout);
        if (target == null || !(target.startsWith("TCP:") || target.startsWith("BT:") || target.startsWith("USB:"))
                || target.indexOf(':') == target.length() - 1) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        if (this.target != null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        this.target = target;
    }

    public synchronized void beginTransaction() throws Epos2Exception {
        if (target == null || inTransaction) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        inTransaction = true;
    }

    public synchronized void endTransaction() throws Epos2Exception {
        if (target == null || !inTransaction) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        inTransaction = false;
    }

    public synchronized void disconnect() throws Epos2Exception {
        if (target == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        target = null;
        inTransaction = false;
    }

    public void sendData(int timeout) throws Epos2Exception {
        final SentJob job;
        final ReceiveListener listener;
        synchronized (this) {
            checkTimeout(timeout);
            if (target == null) {
                throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
            }
            if (text.length() == 0 && images.isEmpty() && cuts == 0) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            synchronized (Printer.class) {
                job = new SentJob(target, text.toString(), images, cuts, Integer.toString(sentJobs.size() + 1));
                sentJobs.add(job);
            }
            listener = receiveListener;
        }
        if (listener != null) {
            final PrinterStatusInfo status = getStatus();
            Thread t = new Thread(() -> listener.onPtrReceive(this, Epos2CallbackCode.CODE_SUCCESS, status, job.printJobId), "epos2-receive");
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * The value is checked but nothing is recorded, whereas the SDK adds an alignment command.
     */
    public synchronized void addTextAlign(int align) throws Epos2Exception {
        if (align != ALIGN_LEFT && align != ALIGN_CENTER && align != ALIGN_RIGHT && align != PARAM_DEFAULT) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
    }

    /**
     * Only the cropped bitmap is kept; color, mode, halftone, brightness and compress are ignored
     * here, while the SDK turns the image into printer raster commands with them.
     */
    public synchronized void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode,
                                      int halftone, double brightness, int compress) throws Epos2Exception {
        if (data == null || x < 0 || y < 0 || width <= 0 || height <= 0
                || x + width > data.getWidth() || y + height > data.getHeight()) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        if (x == 0 && y == 0 && width == data.getWidth() && height == data.getHeight()) {
            images.add(data);
        } else {
            images.add(Bitmap.createBitmap(data, x, y, width, height));
        }
    }

    /**
     * Any font but FONT_A and PARAM_DEFAULT throws here, while the SDK also takes its other fonts
     * and adds a font command where this records nothing.
     */
    public synchronized void addTextFont(int font) throws Epos2Exception {
        if (font != FONT_A && font != PARAM_DEFAULT) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
    }

    public synchronized void addTextLang(int lang) throws Epos2Exception {
        if (lang < 0 && lang != PARAM_DEFAULT) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
    }

    public synchronized void addTextSize(int width, int height) throws Epos2Exception {
        if (width < 1 || width > 8 || height < 1 || height > 8) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
    }

    /**
     * Arguments are ignored in this stub, while the SDK adds a text style command to the buffer.
     */
    public synchronized void addTextStyle(int reverse, int ul, int em, int color) throws Epos2Exception {
    }

    public synchronized void addText(String data) throws Epos2Exception {
        if (data == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        text.append(data);
    }

    /**
     * Only the range is checked and no feed is recorded, unlike the SDK, which adds a feed
     * command.
     */
    public synchronized void addFeedUnit(int unit) throws Epos2Exception {
        if (unit < 0 || unit > 255) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
    }

    /**
     * The cut type is ignored and only the count is kept, where the SDK adds a cut command of that
     * type.
     */
    public synchronized void addCut(int type) throws Epos2Exception {
        cuts++;
    }

    private static void checkTimeout(int timeout) throws Epos2Exception {
        if (timeout != PARAM_DEFAULT && timeout <= 0) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
    }
}
