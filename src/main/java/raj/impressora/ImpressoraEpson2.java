/*
 * Prints a receipt on an Epson printer found on the network through the Epos2 SDK, doing all the
 * work off the calling thread. imprimirEpson2 copies the receipt content into static fields and
 * starts discovery. A watcher thread waits up to about five seconds for the discovery listener to
 * record a target, then builds the command buffer, connects, checks the status and sends. The
 * outcome is published in the volatile imprimindo field, which callers poll. The printer object,
 * the target and the job content are static state shared by the discovery, watcher,
 * receive-callback and UI threads, so a call made while a job runs replaces that job's content.
 */
package raj.impressora;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidmads.library.qrgenearator.QRGEncoder;

import com.epson.epos2.Epos2CallbackCode;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.google.zxing.WriterException;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;

import rajtecnologia.pdv.R;

public class ImpressoraEpson2 {
    /**
     * Created for each job by initializeObject and set back to null by finalizeObject. Every
     * helper checks it for null first, so a job with no printer object ends with status 2 and does
     * not throw.
     */
    private static Printer mPrinter = null;
    /**
     * Target string of the last device the discovery listener reported; connectPrinter passes it
     * to connect.
     */
    private static volatile String targetImpressora = "";
    /**
     * True while discovery runs. The watcher loop polls it, and the listener clears it on a
     * report, which ends the wait early.
     */
    private static volatile boolean descobrindoImpressora = false;
    /**
     * Set to true by the discovery listener and read by the watcher thread to choose between
     * printing and reporting failure.
     */
    private static volatile boolean existeImpressora = false;
    // 0: em andamento, 1: concluída, 2: falha
    public static volatile int imprimindo = 0;
    /**
     * Job content copied in by imprimirEpson2 and read later by createReceiptData on the watcher
     * thread.
     */
    private static String textoImprimir = "";
    private static boolean imprimirLogo = false;
    private static String imprimirQrCode = "";
    /**
     * A highlight block is rendered only when its flag is set, its text is not blank and its size
     * is above zero.
     */
    private static boolean destaquePedido = false;
    private static String textoDestaquePedido = "";
    private static float tamanhoTextoDestaquePedido = 35;
    private static boolean destaqueDelivery = false;
    private static String textoDestaqueDelivery = "";
    private static float tamanhoTextoDestaqueDelivery = 35;

    /**
     * Starts an asynchronous print job and returns at once; the result arrives later in
     * imprimindo. All fields are written before the thread starts, so that thread sees this call's
     * values.
     */
    public static void imprimirEpson2(String textFinal, boolean imprimeLogoNoCupom, String qrCodeString, boolean carregouDestaquePedido, String msgDestaquePedido, float tamanhoDestaquePedido, boolean carregouDestaqueDelivery, String msgDestaqueDelivery, float tamanhoDestaqueDelivery) {
        textoImprimir = textFinal;
        imprimirLogo = imprimeLogoNoCupom;
        imprimirQrCode = qrCodeString;
        destaquePedido = carregouDestaquePedido;
        textoDestaquePedido = msgDestaquePedido;
        tamanhoTextoDestaquePedido = tamanhoDestaquePedido;
        destaqueDelivery = carregouDestaqueDelivery;
        textoDestaqueDelivery = msgDestaqueDelivery;
        tamanhoTextoDestaqueDelivery = tamanhoDestaqueDelivery;
        imprimindo = 0;
        new Thread(() -> {
            try {
                startDiscovery();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Sets up a discovery filter and starts SDK discovery with mDiscoveryListener. It then
     * launches a watcher thread that waits for a result and runs the print steps in order:
     * initializeObject, createReceiptData, printData.
     */
    private static void startDiscovery() {
        FilterOption filterOption = new FilterOption();
        filterOption.setPortType(0);
        filterOption.setBroadcast("255.255.255.255");
        filterOption.setDeviceModel(0);
        filterOption.setEpsonFilter(0);
        filterOption.setDeviceType(0);
        try {
            // Raised before Discovery.start because the listener may clear it as soon as a device
            // is reported. If start throws, the flag is cleared, so the watcher leaves its loop at
            // once and decides from existeImpressora.
            descobrindoImpressora = true;
            Discovery.start(Constantes.getCtxAtual(), filterOption, mDiscoveryListener);
        } catch (Exception e) {
            e.printStackTrace();
            descobrindoImpressora = false;
        }
        new Thread(() -> {
            int tentativas = 0;
            // Sleeps one second per pass and stops after five counted sleeps. An interrupted sleep
            // is not counted, so the wait can run longer. The loop ends early once the listener
            // clears descobrindoImpressora.
            while (descobrindoImpressora && tentativas != 5) {
                try {
                    Thread.sleep(1000);
                    tentativas += 1;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Discovery is stopped whether or not a device was found, and before any
                // connection is tried.
                Discovery.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (existeImpressora) {
                // When Printer construction fails, mPrinter is not assigned. If it is null,
                // createReceiptData returns false next and the job ends with status 2.
                if (!initializeObject()) {
                    System.gc();
                }
                // Failure while building or sending releases the printer object and reports 2.
                // After a successful send, the receive listener disconnects and sets 1 or 2 from
                // the result code once the printer answers.
                if (!createReceiptData()) {
                    finalizeObject();
                    imprimindo = 2;
                    return;
                }
                if (!printData()) {
                    finalizeObject();
                    imprimindo = 2;
                    return;
                }
                // Set as soon as sendData succeeds. The receive listener later overwrites it with
                // the printer's answer, so a reader can briefly see 1 before a final 2.
                imprimindo = 1;
            } else {
                // Reached when no device was reported within the wait, or when discovery could not
                // start.
                imprimindo = 2;
            }
        }).start();
    }

    /**
     * Records a reported device. The flags are written on the UI thread, so the watcher notices
     * them on its next one-second poll. Later reports before Discovery.stop overwrite
     * targetImpressora. The current context must be an Activity because of the cast.
     */
    private static DiscoveryListener mDiscoveryListener = new DiscoveryListener() {
        @Override
        public void onDiscovery(DeviceInfo deviceInfo) {
            Activity att = (Activity) Constantes.getCtxAtual();
            att.runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    existeImpressora = true;
                    descobrindoImpressora = false;
                    targetImpressora = deviceInfo.getTarget();
                }
            });
        }
    };

    /**
     * Creates a new Printer for the current context and registers the listener that finishes each
     * job. On failure it shows the exception and returns false, leaving mPrinter unassigned.
     */
    private static boolean initializeObject() {
        try {
            mPrinter = new Printer(6, 0, Constantes.getCtxAtual());
        } catch (Exception e) {
            ShowMsgEPSON2.showException(e, "Printer", Constantes.getCtxAtual());
            return false;
        }

        // onPtrReceive fires when the printer answers a sent job. The result and status text are
        // shown on the UI thread. Disconnecting then runs on a new thread, off the UI thread, and
        // the final imprimindo is written there: 1 for CODE_SUCCESS, otherwise 2.
        mPrinter.setReceiveEventListener(new ReceiveListener() {
            @Override
            public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
                Activity att = (Activity) Constantes.getCtxAtual();
                att.runOnUiThread(new Runnable() {
                    @Override
                    public synchronized void run() {
                        ShowMsgEPSON2.showResult(code, makeErrorMessage(status), Constantes.getCtxAtual());
                        new Thread(() -> {
                            disconnectPrinter();
                            imprimindo = code == Epos2CallbackCode.CODE_SUCCESS ? 1 : 2;
                        }).start();
                    }
                });

            }
        });
        return true;
    }

    /**
     * Turns an SDK result code into its constant name for display. For example, 0 gives an empty
     * string, 4 gives ERR_COVER_OPEN, and an unlisted code such as 11 falls to default and comes
     * back as the text "11".
     */
    public static String getCodeText(int code) {
        String codeText = "";

        switch (code) {
            case 0:
                break;
            case 1:
                codeText = "ERR_TIMEOUT";
                break;
            case 2:
                codeText = "ERR_NOT_FOUND";
                break;
            case 3:
                codeText = "ERR_AUTORECOVER";
                break;
            case 4:
                codeText = "ERR_COVER_OPEN";
                break;
            case 5:
                codeText = "ERR_CUTTER";
                break;
            case 6:
                codeText = "ERR_MECHANICAL";
                break;
            case 7:
                codeText = "ERR_EMPTY";
                break;
            case 8:
                codeText = "ERR_UNRECOVERABLE";
                break;
            case 9:
                codeText = "ERR_SYSTEM";
                break;
            case 10:
                codeText = "ERR_PORT";
                break;
            case 12:
                codeText = "ERR_JOB_NOT_FOUND";
                break;
            case 13:
                codeText = "PRINTING";
                break;
            case 14:
                codeText = "ERR_SPOOLER";
                break;
            case 15:
                codeText = "ERR_BATTERY_LOW";
                break;
            case 16:
                codeText = "ERR_TOO_MANY_REQUESTS";
                break;
            case 17:
                codeText = "ERR_REQUEST_ENTITY_TOO_LARGE";
                break;
            case 255:
                codeText = "ERR_FAILURE";
                break;
            default:
                codeText = String.format("%d", code);
                break;
        }
        return codeText;
    }

    /**
     * Builds one message by appending a localized string for each problem flagged in the status.
     * Several problems give several texts in a row, and a healthy status gives an empty string.
     * Strings are read through the current context cast to Activity, so that context must be an
     * Activity.
     */
    private static String makeErrorMessage(PrinterStatusInfo status) {
        String msg = "";

        if (status.getOnline() == Printer.FALSE) {
            msg += ((Activity) Constantes.getCtxAtual()).getString(R.string.handlingmsg_err_offline);
        }
        if (status.getConnection() == Printer.FALSE) {
            msg += ((Activity) Constantes.getCtxAtual()).getString(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == Printer.TRUE) {
            msg += ((Activity) Constantes.getCtxAtual()).getString(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == Printer.PAPER_EMPTY) {
            msg += ((Activity) Constantes.getCtxAtual()).getString(R.string.handlingmsg_err_receipt_end);
        }
        // A paper feed in progress and a pressed panel feed switch both map to the same message.
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
            msg += ((Activity) Constantes.getCtxAtual()).getString(R.string.handlingmsg_err_paper_feed);
        }
        // Mechanical and autocutter errors share one text, followed by a recovery hint.
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += ((Activity) Constantes.getCtxAtual()).getString(R.string.handlingmsg_err_autocutter);
            msg += ((Activity) Constantes.getCtxAtual()).getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += ((Activity) Constantes.getCtxAtual()).getString(R.string.handlingmsg_err_unrecover);
        }
        // For auto-recoverable errors the sub-cause picks the text. Each of the three overheat
        // causes adds the overheat text and then the part that overheated.
        if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
                msg += ((Activity) Constantes.getCtxAtual()).getString(R.string.handlingmsg_err_overheat);
                msg += ((Activity) Constantes.getCtxAtual()).getString(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
                msg += ((Activity) Constantes.getCtxAtual()).getString(R.string.handlingmsg_err_overheat);
                msg += ((Activity) Constantes.getCtxAtual()).getString(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
                msg += ((Activity) Constantes.getCtxAtual()).getString(R.string.handlingmsg_err_overheat);
                msg += ((Activity) Constantes.getCtxAtual()).getString(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
                msg += ((Activity) Constantes.getCtxAtual()).getString(R.string.handlingmsg_err_wrong_paper);
            }
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += ((Activity) Constantes.getCtxAtual()).getString(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

    /**
     * Ends the transaction opened by connectPrinter, then disconnects. A failure in either step is
     * shown on the UI thread without skipping the next step. finalizeObject runs after both
     * attempts, so the object is released even when the printer did not answer cleanly.
     */
    private static void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        try {
            mPrinter.endTransaction();
        } catch (final Exception e) {
            Activity att = (Activity) Constantes.getCtxAtual();
            att.runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsgEPSON2.showException(e, "endTransaction", Constantes.getCtxAtual());
                }
            });
        }

        try {
            mPrinter.disconnect();
        } catch (final Exception e) {
            Activity att = (Activity) Constantes.getCtxAtual();
            att.runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsgEPSON2.showException(e, "disconnect", Constantes.getCtxAtual());
                }
            });
        }

        finalizeObject();
    }

    /**
     * Clears the buffered commands and detaches the listener before dropping the reference. A
     * second call returns at once because of the null check.
     */
    private static void finalizeObject() {
        if (mPrinter == null) {
            return;
        }

        mPrinter.clearCommandBuffer();
        mPrinter.setReceiveEventListener(null);
        mPrinter = null;
    }


    /**
     * Queues every receipt command into mPrinter's buffer without talking to the device; printData
     * sends the buffer later. method holds the command in progress so the exception dialog can
     * name the failing step. Returns false if mPrinter is null or if any command outside the local
     * catches throws.
     */
    private static boolean createReceiptData() {
        String method = "";
        Bitmap logoData = null;

        if (mPrinter == null) {
            return false;
        }
        try {
            method = "addTextAlign";
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            // Logo and QR code both requested and the logo file present: generateImageHeaderPrint
            // combines them into one header bitmap.
            if (imprimirLogo && imprimirQrCode != null && !imprimirQrCode.equals("") && Constantes.logoCliente.exists()) {//imprimir qrcode com logo
                logoData = FuncoesGlobal.generateImageHeaderPrint(imprimirQrCode, imprimirLogo, Constantes.widthImpressaoLogo, Constantes.heightImpressaoLogo);
                mPrinter.addImage(logoData, 0, 0,
                        logoData.getWidth(),
                        logoData.getHeight(),
                        Printer.COLOR_1,
                        Printer.MODE_MONO,
                        Printer.HALFTONE_DITHER,
                        Printer.PARAM_DEFAULT,
                        Printer.COMPRESS_AUTO);
            } else if (imprimirLogo && Constantes.logoCliente.exists() || imprimirQrCode != null && !imprimirQrCode.equals("")){
                // Reached for a logo alone, for a QR code alone, or for a QR code whose requested
                // logo file is missing. Each part is then added as its own image, logo first.
                if (imprimirLogo && Constantes.logoCliente.exists()) {//imprimir logo
                    method = "addImage";
                    Drawable logo = null;
                    // If loading the file throws, the bundled img_marca drawable is used instead.
                    try {
                        if(Constantes.logoCliente != null && Constantes.logoCliente.exists()) {
                            logo = Drawable.createFromPath(Constantes.logoCliente.getPath());
                        }else{
                            logo = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        logo = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                    // A negative width or height is replaced by 300 by 200 and written back to
                    // Constantes, so later jobs also use those values.
                    if(Constantes.widthImpressaoLogo < 0 || Constantes.heightImpressaoLogo < 0){
                        Constantes.widthImpressaoLogo = 300;
                        Constantes.heightImpressaoLogo = 200;
                    }
                    logoData = FuncoesGlobal.scaleBitmap(((BitmapDrawable) logo).getBitmap(), Constantes.widthImpressaoLogo,Constantes.heightImpressaoLogo);
                    mPrinter.addImage(logoData, 0, 0,
                            logoData.getWidth(),
                            logoData.getHeight(),
                            Printer.COLOR_1,
                            Printer.MODE_MONO,
                            Printer.HALFTONE_DITHER,
                            Printer.PARAM_DEFAULT,
                            Printer.COMPRESS_AUTO);
                }

                if (imprimirQrCode != null && !imprimirQrCode.equals("")) {//Imprimir qrcode
                    method = "addImage";
                    // Encodes the QR text at dimension 300. If encoding fails, the error is logged
                    // and the receipt continues without the code.
                    QRGEncoder qrgEncoder = new QRGEncoder(imprimirQrCode, null, "TEXT_TYPE", 300);
                    Bitmap qrImage = null;
                    try {
                        qrImage = qrgEncoder.encodeAsBitmap();
                    } catch (WriterException e) {
                        Log.v("QRCode", e.toString());
                    }
                    if (qrImage != null) {
                        mPrinter.addImage(qrImage, 0, 0,
                                qrImage.getWidth(),
                                qrImage.getHeight(),
                                Printer.COLOR_1,
                                Printer.MODE_MONO,
                                Printer.HALFTONE_DITHER,
                                Printer.PARAM_DEFAULT,
                                Printer.COMPRESS_AUTO);
                    }
                }
            }

            // Resets the text settings to left-aligned font A, normal size and plain style, so the
            // body does not inherit the centred header alignment.
            method = "addTextFont";
            mPrinter.addTextFont(Printer.FONT_A);
            method = "addTextAlign";
            mPrinter.addTextAlign(Printer.ALIGN_LEFT);

            method = "addTextLang";
            mPrinter.addTextLang(0);
            method = "addTextSize";
            mPrinter.addTextSize(1, 1);
            method = "addTextStyle";
            mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 1);
            // The order highlight goes above the body. Rendering errors are caught here, so a
            // failed highlight only drops its image and the rest of the receipt still prints.
            if (destaquePedido && textoDestaquePedido != null && !textoDestaquePedido.trim().equals("") && tamanhoTextoDestaquePedido > 0) {
                try {
                    Bitmap destaquePedidoConv = FuncoesGlobal.generateDestaqueImpressao(Constantes.getCtxAtual(), textoDestaquePedido, tamanhoTextoDestaquePedido);
                    if (destaquePedidoConv != null) {
                        method = "addImage";
                        mPrinter.addImage(destaquePedidoConv, 0, 0,
                                destaquePedidoConv.getWidth(),
                                destaquePedidoConv.getHeight(),
                                Printer.COLOR_1,
                                Printer.MODE_MONO,
                                Printer.HALFTONE_DITHER,
                                Printer.PARAM_DEFAULT,
                                Printer.COMPRESS_AUTO);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            method = "addText";
            mPrinter.addText(textoImprimir);
            method = "addFeedUnit";
            mPrinter.addFeedUnit(30);
            // The delivery highlight goes below the body and the 30-unit feed, with the same
            // conditions and local error handling as the order highlight.
            if (destaqueDelivery && textoDestaqueDelivery != null && !textoDestaqueDelivery.trim().equals("") && tamanhoTextoDestaqueDelivery > 0) {
                try {
                    Bitmap destaqueDeliveryConv = FuncoesGlobal.generateDestaqueImpressao(Constantes.getCtxAtual(), textoDestaqueDelivery, tamanhoTextoDestaqueDelivery);
                    if (destaqueDeliveryConv != null) {
                        method = "addImage";
                        mPrinter.addImage(destaqueDeliveryConv, 0, 0,
                                destaqueDeliveryConv.getWidth(),
                                destaqueDeliveryConv.getHeight(),
                                Printer.COLOR_1,
                                Printer.MODE_MONO,
                                Printer.HALFTONE_DITHER,
                                Printer.PARAM_DEFAULT,
                                Printer.COMPRESS_AUTO);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Queue section. The global text and QR string are read and then set to null, so they
            // print on this receipt only. <br> becomes a line break and <b> is removed before the
            // text is added. The QR bitmap is then built without a logo, with 60-unit feeds around
            // the block.
            if (Constantes.txtFilaPedidoGlobal != null && !Constantes.txtFilaPedidoGlobal.isEmpty()) {
                method = "addFeedUnit";
                mPrinter.addFeedUnit(60);
                String textoFila = Constantes.txtFilaPedidoGlobal;
                Constantes.txtFilaPedidoGlobal = null;
                if (textoFila.contains("<br>")) {
                    textoFila = textoFila.replace("<br>", "\n").trim();
                }
                if (textoFila.contains("<b>")) {
                    textoFila = textoFila.replace("<b>", "");
                }
                method = "addText";
                mPrinter.addText(textoFila);
                method = "addFeedUnit";
                mPrinter.addFeedUnit(60);
                Bitmap bitmapFila = FuncoesGlobal.generateImageHeaderPrint(Constantes.qrCodeFilaPedidoGlobal, false, Constantes.widthImpressaoLogo, Constantes.heightImpressaoLogo);
                mPrinter.addImage(bitmapFila, 0, 0,
                        bitmapFila.getWidth(),
                        bitmapFila.getHeight(),
                        Printer.COLOR_1,
                        Printer.MODE_MONO,
                        Printer.HALFTONE_DITHER,
                        Printer.PARAM_DEFAULT,
                        Printer.COMPRESS_AUTO);
                Constantes.qrCodeFilaPedidoGlobal = null;
                mPrinter.addFeedUnit(60);
            }
            // The cut is queued last, so the paper is cut after all content.
            method = "addCut";
            mPrinter.addCut(1);
        } catch (Exception e) {
            e.printStackTrace();
            ShowMsgEPSON2.showException(e, method, Constantes.getCtxAtual());
            return false;
        }
        return true;
    }

    /**
     * Connects, reads the status and sends the buffer. Each failure shows a message, tries to
     * disconnect and returns false; the watcher then releases the object and reports 2. On success
     * the connection stays open until the receive listener disconnects.
     */
    private static boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter()) {
            return false;
        }

        // The status is checked before sending, so an offline or unreachable printer is reported
        // with the specific reasons from makeErrorMessage rather than as a send error.
        PrinterStatusInfo status = mPrinter.getStatus();

        if (!isPrintable(status)) {
            ShowMsgEPSON2.showMsg(makeErrorMessage(status), Constantes.getCtxAtual());
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {

            }
            return false;
        }

        try {
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            ShowMsgEPSON2.showException(e, "sendData", Constantes.getCtxAtual());
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        return true;
    }

    /**
     * Connects to the discovered target and opens a transaction. If the transaction cannot begin,
     * the connection is closed and false is returned whether or not disconnect succeeds, so a true
     * result means both steps are done.
     */
    private static boolean connectPrinter() {
        boolean isBeginTransaction = false;

        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.connect(targetImpressora, Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            ShowMsgEPSON2.showException(e, "connect", Constantes.getCtxAtual());
            return false;
        }

        try {
            mPrinter.beginTransaction();
            isBeginTransaction = true;
        } catch (Exception e) {
            e.printStackTrace();
            ShowMsgEPSON2.showException(e, "beginTransaction", Constantes.getCtxAtual());
        }

        if (!isBeginTransaction) {
            try {
                mPrinter.disconnect();
            } catch (Epos2Exception ex) {
                return false;
            }
            return false;
        }

        return true;
    }

    /**
     * A null status, a lost connection or an offline printer counts as not printable. Paper, cover
     * and error flags are not checked here, so those conditions still reach sendData.
     */
    private static boolean isPrintable(PrinterStatusInfo status) {

        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        } else if (status.getOnline() == Printer.FALSE) {
            return false;
        }
        System.gc();
        return true;
    }
}
