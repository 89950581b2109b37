package raj.controller;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidmads.library.qrgenearator.QRGEncoder;
import br.com.quaneren.posmp_api.SmartPosHelper;
import br.com.quaneren.posmp_api.printer.PrinterService;
import br.com.quaneren.posmp_api.store.AppStatus;
import br.com.quaneren.smartPOSService.printer.IOnPrintFinished;
import br.com.stone.posandroid.providers.PosPrintProvider;

import cielo.sdk.order.PrinterListener;
import cielo.sdk.printer.PrinterManager;
import com.google.zxing.WriterException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import raj.adapter.CustomProgressDialog;
import raj.observable.ObservableCustomProgress;

import rajtecnologia.pdv.R;

import stone.application.interfaces.StoneCallbackInterface;

/**
 * Static helpers that render a receipt layout holding a logo header, the establishment text and a
 * QR code into one bitmap, then send it to a terminal printer through PosPrintProvider,
 * PrinterManager or SmartPosHelper's PrinterService. Each method needs Constantes.getCtxAtual() to
 * be an Activity, because progress dialogs are posted through runOnUiThread on it.
 */
public class FuncoesGlobal {

    private static Dialog dialog;

    /**
     * Builds qtd stacked copies of the receipt in a single layout and prints the result once
     * through PosPrintProvider, in strips. Nothing is built or printed when usaQr is null or
     * empty. Constantes.imprimindoComandasGeradas is cleared only by the provider callbacks or by
     * a caught exception.
     */
    public static void impressaoQrCodeMultiplosStone(final String usaQr, final String dadosEstabelecimento, int qtd) {
        try {
            String imgFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";
            // lPay is created once, outside the copy loop, so every iteration appends to the same
            // parent, and the copies end up in one tall bitmap.
            LinearLayout lPay = new LinearLayout(Constantes.getCtxAtual());
            lPay.setOrientation(LinearLayout.VERTICAL);
            lPay.setBackgroundColor(Color.WHITE);

            if (usaQr != null) {
                if (!usaQr.isEmpty()) {
                    for (int i = 0; i < qtd; i++) {
                        int width = 1155;
                        // pages is always 1 here, so the QR slot below is a fixed 1400 px high.
                        int pages = 1;

                        Bitmap drawText =  drawTextCielo(dadosEstabelecimento, width, Color.WHITE, Color.WHITE);
                        LinearLayout layCabecalho = new LinearLayout(Constantes.getCtxAtual());
                        layCabecalho.setOrientation(LinearLayout.HORIZONTAL);
                        layCabecalho.setWeightSum(2);
                        layCabecalho.setGravity(Gravity.CENTER);
                        // The header row gets a logo only when the client logo file exists.
                        // Otherwise the row stays empty but is still added.
                        if(Constantes.logoCliente.exists()) {
                            LinearLayout lMarca = new LinearLayout(Constantes.getCtxAtual());
                                Drawable drawable;
                                try {
                                    // The outer check already passed, so the else branch is
                                    // reached only if the file disappears between the two checks.
                                    // A failure in createFromPath falls back to the bundled
                                    // img_marca drawable.
                                    if(Constantes.logoCliente.exists()){
                                        drawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                                    } else {
                                        drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                                }
                                // createFromPath can return null for an unreadable file, and then
                                // the logo is skipped. The cast below expects a BitmapDrawable.
                                if (drawable != null) {

                                    ImageView imageMarca = new ImageView(Constantes.getCtxAtual());

                                    Bitmap imgMarca = ((BitmapDrawable) drawable).getBitmap();
                                    imgMarca = FuncoesGlobal.scaleBitmap(imgMarca, 480, 360);
                                    imageMarca.setImageBitmap(imgMarca);

                                    lMarca.setGravity(Gravity.CENTER);
                                    lMarca.addView(imageMarca);
                                }
                            layCabecalho.addView(lMarca, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT,1));
                        }
                        lPay.addView(layCabecalho, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

                        ImageView imageView = new ImageView(Constantes.getCtxAtual());
                        imageView.setImageBitmap(drawText);
                        lPay.addView(imageView);

                        LinearLayout lPix = new LinearLayout(Constantes.getCtxAtual());
                        lPix.setOrientation(LinearLayout.VERTICAL);
                        lPix.setBackgroundColor(Color.WHITE);

                        int sizeQr = 900;

                        // A 900 px QR is centred in a 1400 px tall slot. If encoding throws
                        // WriterException, this copy keeps its header and text but has no QR.
                        QRGEncoder qrgEncoder2 = new QRGEncoder(usaQr, null, "TEXT_TYPE", sizeQr);
                        try {
                            Bitmap qrBits2 = qrgEncoder2.encodeAsBitmap();
                            LinearLayout layImg2 = new LinearLayout(Constantes.getCtxAtual());
                            layImg2.setGravity(Gravity.CENTER);
                            ImageView imageQr = new ImageView(Constantes.getCtxAtual());
                            imageQr.setImageBitmap(qrBits2);
                            layImg2.addView(imageQr);
                            lPix.addView(layImg2, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (1400 * pages)));
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        // Reapplied on every iteration with the same 1155 px width, so repeating
                        // it is harmless.
                        lPay.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
                        lPay.addView(lPix);
                    }
                    // The whole layout is rendered and saved to this fixed path on each call,
                    // overwriting the previous image. The bytes are PNG, whatever the extension
                    // says. Printing uses the in-memory bitmap, not this file.
                    FileOutputStream fImg = new FileOutputStream(imgFileName);
                    Bitmap bitmap = layoutGenerateBitmap(lPay);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fImg);
                    fImg.close();

                    try {
                        // Shrinks by 3.05 in both directions. For example, a 1155 px wide render
                        // becomes (int)378.68 = 378 px. The same int casts are reused below, so
                        // slice widths match scaledBits exactly.
                        double scaledWidth = bitmap.getWidth() / 3.05;
                        double scaledHeight = bitmap.getHeight() / 3.05;
                        Bitmap scaledBits = Bitmap.createScaledBitmap(bitmap, (int) scaledWidth, (int) scaledHeight, true);

                        // Split the scaled image into strips of at most 595 px height
                        int parts = (int) Math.ceil(scaledBits.getHeight() / (double) 595);
                        // An image shorter than 595 px yields a single strip of its full height.
                        int partHeight = (595 > scaledBits.getHeight()) ? scaledBits.getHeight() : 595;

                        ArrayList<Bitmap> slices = new ArrayList<>(parts);

                        int y0 = 0;
                        // Example: a scaled height of 1300 gives parts = 3. The strips cover rows
                        // 0–594 and 595–1189. For the third, 1190 + 595 > 1300, so y0 becomes 1191
                        // and the strip is 109 px high. When the height is an exact multiple of
                        // 595, every strip is full and the else branch never runs.
                        for (int i = 0; i < parts; i++) {
                            if ((y0 + partHeight) <= scaledBits.getHeight()) {
                                slices.add(Bitmap.createBitmap(scaledBits, 0, y0, (int) scaledWidth, partHeight));
                                y0 += partHeight;
                            } else {
                                y0 += 1;
                                slices.add(Bitmap.createBitmap(scaledBits, 0, y0, (int) scaledWidth, (scaledBits.getHeight() - y0)));
                                break;
                            }

                        }

                        // Strips are queued in top-to-bottom order, and that order is the print
                        // order.
                        final PosPrintProvider printProvider = new PosPrintProvider(Constantes.getCtxAtual());

                        for (Bitmap slice : slices) {
                            printProvider.addBitmap(slice);
                        }

                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                () -> {
                                    // Each print replaces Constantes.observableCustomProgress with
                                    // a fresh observable bound to a new dialog. Any earlier
                                    // observer is therefore no longer notified.
                                    CustomProgressDialog progressDialog = new CustomProgressDialog(Constantes.getCtxAtual());
                                    Constantes.observableCustomProgress = new ObservableCustomProgress();
                                    Constantes.observableCustomProgress.addObserver(progressDialog.observerProgress);
                                    CustomProgressDialog.startProgress(Constantes.getCtxAtual(), 0, "Imprimindo cupom presente...");
                                }
                        );

                        // Both outcomes clear the printing flag and close the progress dialog, so
                        // a new print can start either way.
                        printProvider.setConnectionCallback(new StoneCallbackInterface() {
                                                                @Override
                                                                public void onSuccess() {
                                                                    Constantes.imprimindoComandasGeradas = false;
                                                                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                                                                () -> CustomProgressDialog.stopProgress()
                                                                        );
                                                                }

                                                                @Override
                                                                public void onError() {
                                                                    Constantes.imprimindoComandasGeradas = false;
                                                                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                                                                () -> CustomProgressDialog.stopProgress()
                                                                        );
                                                                }
                                                            }

                        );

                        // If anything in this block throws, the catch below closes the dialog and
                        // clears the flag, just as the callbacks do.
                        printProvider.execute();

                    } catch (Exception e) {
                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                    () -> CustomProgressDialog.stopProgress()
                            );
                        Log.v("erroimpressao", e.toString());
                        Constantes.imprimindoComandasGeradas = false;
                        e.printStackTrace();
                    }
                    try {
                        // Blocks the calling thread for about five seconds after the print is
                        // handed off. Callers should not be on the main thread.
                        Thread.sleep(5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A hint to reclaim the large layout and bitmaps built above. It runs whether or not
            // anything was printed.
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
            Constantes.imprimindoComandasGeradas = false;
            System.gc();
        }
    }

    /**
     * Same layout and qtd handling as the PosPrintProvider variant, but the full unscaled bitmap
     * is sent in one PrinterManager.printImage call, with no slicing.
     */
    public static void impressaoQrCodeMultiplosCielo(String usaQr, String dadosEstabelecimento, int qtd) {
        try {

            String imgFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";
            LinearLayout lPay = new LinearLayout(Constantes.getCtxAtual());
            lPay.setOrientation(LinearLayout.VERTICAL);
            lPay.setBackgroundColor(Color.WHITE);

            if (usaQr != null) {
                if (!usaQr.isEmpty()) {
                    for (int i = 0; i < qtd; i++) {
                        int width = 1155;
                        int pages = 1;

                        Bitmap drawText =  drawTextCielo(dadosEstabelecimento, width, Color.WHITE, Color.WHITE);
                        LinearLayout layCabecalho = new LinearLayout(Constantes.getCtxAtual());
                        layCabecalho.setOrientation(LinearLayout.HORIZONTAL);
                        layCabecalho.setWeightSum(2);
                        layCabecalho.setGravity(Gravity.CENTER);
                        if(Constantes.logoCliente.exists()) {
                            LinearLayout lMarca = new LinearLayout(Constantes.getCtxAtual());
                                Drawable drawable;
                                try {
                                    if(Constantes.logoCliente.exists()){
                                        drawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                                    } else {
                                        drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                                }
                                if (drawable != null) {

                                    ImageView imageMarca = new ImageView(Constantes.getCtxAtual());

                                    Bitmap imgMarca = ((BitmapDrawable) drawable).getBitmap();
                                    imgMarca = FuncoesGlobal.scaleBitmap(imgMarca, 480, 360);
                                    imageMarca.setImageBitmap(imgMarca);

                                    lMarca.setGravity(Gravity.CENTER);
                                    lMarca.addView(imageMarca);
                                }
                            layCabecalho.addView(lMarca, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT,1));
                        }
                        lPay.addView(layCabecalho, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

                        ImageView imageView = new ImageView(Constantes.getCtxAtual());
                        imageView.setImageBitmap(drawText);
                        lPay.addView(imageView);

                        LinearLayout lPix = new LinearLayout(Constantes.getCtxAtual());
                        lPix.setOrientation(LinearLayout.VERTICAL);
                        lPix.setBackgroundColor(Color.WHITE);

                        int sizeQr = 900;

                        QRGEncoder qrgEncoder2 = new QRGEncoder(usaQr, null, "TEXT_TYPE", sizeQr);
                        try {
                            Bitmap qrBits2 = qrgEncoder2.encodeAsBitmap();
                            LinearLayout layImg2 = new LinearLayout(Constantes.getCtxAtual());
                            layImg2.setGravity(Gravity.CENTER);
                            ImageView imageQr = new ImageView(Constantes.getCtxAtual());
                            imageQr.setImageBitmap(qrBits2);
                            layImg2.addView(imageQr);
                            lPix.addView(layImg2, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (1400 * pages)));
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        lPay.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
                        lPay.addView(lPix);
                    }
                    // The saved file is overwritten each call and holds PNG data. printImage
                    // receives the in-memory bitmap.
                    FileOutputStream fImg = new FileOutputStream(imgFileName);
                    Bitmap bitmap = layoutGenerateBitmap(lPay);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fImg);
                    fImg.close();

                    try {
                        PrinterManager printerManager = new PrinterManager(Constantes.getCtxAtual());
                        Map<String, Integer> attributes = new HashMap<String, Integer>();
                        // These attribute keys and values are passed to PrinterManager unchanged.
                        // The bitmap itself is not resized before printing.
                        attributes.put("key_attributes_align", 0);
                        attributes.put("key_attributes_typeface", 1);
                        attributes.put("key_attributes_textsize", 20);
                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                () -> {
                                    CustomProgressDialog progressDialog = new CustomProgressDialog(Constantes.getCtxAtual());
                                    Constantes.observableCustomProgress = new ObservableCustomProgress();
                                    Constantes.observableCustomProgress.addObserver(progressDialog.observerProgress);
                                    CustomProgressDialog.startProgress(Constantes.getCtxAtual(), 0, "Imprimindo cupom presente...");
                                }
                        );
                        // All three listener outcomes (success, error, out of paper) clear the
                        // printing flag and close the dialog. Out of paper is handled like any
                        // other end of printing.
                        printerManager.printImage(bitmap, attributes, new PrinterListener() {
                            @Override
                            public void onPrintSuccess() {
                                Log.d("cieloPrint", "OK!");
                                Constantes.imprimindoComandasGeradas = false;
                                ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                        () -> CustomProgressDialog.stopProgress()
                                );
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                Log.d("cieloPrint", "onError");
                                Constantes.imprimindoComandasGeradas = false;
                                ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                        () -> CustomProgressDialog.stopProgress()
                                );
                            }

                            @Override
                            public void onWithoutPaper() {
                                Log.d("cieloPrint", "onWithoutPaper");
                                Constantes.imprimindoComandasGeradas = false;
                                ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                        () -> CustomProgressDialog.stopProgress()
                                );
                            }
                        });
                    } catch (Exception e) {
                        Log.v("erroimpressao", e.toString());
                        Constantes.imprimindoComandasGeradas = false;
                        e.printStackTrace();
                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                () -> CustomProgressDialog.stopProgress()
                        );
                    }
                    try {
                        // Blocks the calling thread for about five seconds regardless of the print
                        // result.
                        Thread.sleep(5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
            Constantes.imprimindoComandasGeradas = false;
            System.gc();
        }
    }

    /**
     * Prints the same qtd-copy layout through SmartPosHelper's PrinterService as one scaled image,
     * without slicing. Unlike the other variants, neither print callback clears
     * Constantes.imprimindoComandasGeradas. Here it is cleared only when an exception reaches the
     * outer handlers.
     */
    public static void impressaoQrCodeMultiplosCaixa(String usaQr, String dadosEstabelecimento, int qtd) {
        try {
            try {
                // Reinitialises the helper when it has no instance or is disconnected, then waits
                // a second. A failure here is only logged. If getInstance() is still null,
                // getPrinter() throws below and the flag is cleared by the catch.
                if (SmartPosHelper.getInstance() == null || (SmartPosHelper.getInstance() != null && !SmartPosHelper.getInstance().getConnectivity().isConnected())) {
                    SmartPosHelper.init(Constantes.getCtxAtual().getApplicationContext(), AppStatus.ACTIVE);
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                final PrinterService printerService = SmartPosHelper
                        .getInstance().getPrinter();

                // An already connected printer is closed and reopened, with one-second pauses, so
                // each call starts a new printer session. This happens before usaQr is checked, so
                // an empty usaQr still leaves the printer open.
                if (printerService.isConnected()) {
                    printerService.close();
                    Thread.sleep(1000);
                }
                printerService.open();
                Thread.sleep(1000);

                String imgFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";
                LinearLayout lPay = new LinearLayout(Constantes.getCtxAtual());
                lPay.setOrientation(LinearLayout.VERTICAL);
                lPay.setBackgroundColor(Color.WHITE);

                if (usaQr != null) {
                    if (!usaQr.isEmpty()) {
                        for (int i = 0; i < qtd; i++) {
                            int width = 1155;
                            int pages = 1;

                            Bitmap drawText =  drawTextCielo(dadosEstabelecimento, width, Color.WHITE, Color.WHITE);
                            LinearLayout layCabecalho = new LinearLayout(Constantes.getCtxAtual());
                            layCabecalho.setOrientation(LinearLayout.HORIZONTAL);
                            layCabecalho.setWeightSum(2);
                            layCabecalho.setGravity(Gravity.CENTER);
                            // Logo handling matches the other variants: the image is loaded only
                            // when the file exists, and img_marca is used if loading throws.
                            if(Constantes.logoCliente.exists()) {
                                LinearLayout lMarca = new LinearLayout(Constantes.getCtxAtual());
                                    Drawable drawable;
                                    try {
                                        if(Constantes.logoCliente.exists()){
                                            drawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                                        } else {
                                            drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                                    }
                                    if (drawable != null) {

                                        ImageView imageMarca = new ImageView(Constantes.getCtxAtual());

                                        Bitmap imgMarca = ((BitmapDrawable) drawable).getBitmap();
                                        imgMarca = FuncoesGlobal.scaleBitmap(imgMarca, 480, 360);
                                        imageMarca.setImageBitmap(imgMarca);

                                        lMarca.setGravity(Gravity.CENTER);
                                        lMarca.addView(imageMarca);
                                    }
                                layCabecalho.addView(lMarca, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT,1));
                            }
                            lPay.addView(layCabecalho, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));

                            ImageView imageView = new ImageView(Constantes.getCtxAtual());
                            imageView.setImageBitmap(drawText);
                            lPay.addView(imageView);

                            LinearLayout lPix = new LinearLayout(Constantes.getCtxAtual());
                            lPix.setOrientation(LinearLayout.VERTICAL);
                            lPix.setBackgroundColor(Color.WHITE);

                            int sizeQr = 900;

                            // A WriterException drops only the QR of this copy. The header and
                            // text still print.
                            QRGEncoder qrgEncoder2 = new QRGEncoder(usaQr, null, "TEXT_TYPE", sizeQr);
                            try {
                                Bitmap qrBits2 = qrgEncoder2.encodeAsBitmap();
                                LinearLayout layImg2 = new LinearLayout(Constantes.getCtxAtual());
                                layImg2.setGravity(Gravity.CENTER);
                                ImageView imageQr = new ImageView(Constantes.getCtxAtual());
                                imageQr.setImageBitmap(qrBits2);
                                layImg2.addView(imageQr);
                                lPix.addView(layImg2, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (1400 * pages)));
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                            lPay.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
                            lPay.addView(lPix);
                        }
                        // The saved file is overwritten each call and holds PNG data. The scaled
                        // in-memory bitmap is what gets printed.
                        FileOutputStream fImg = new FileOutputStream(imgFileName);
                        Bitmap bitmap = layoutGenerateBitmap(lPay);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fImg);
                        fImg.close();

                        try {
                            // Divided by 3.05, as in the PosPrintProvider variant. For example, a
                            // 1155 px width becomes 378 px.
                            double scaledWidth = bitmap.getWidth() / 3.05;
                            double scaledHeight = bitmap.getHeight() / 3.05;
                            Bitmap scaledBits = Bitmap.createScaledBitmap(bitmap, (int) scaledWidth, (int) scaledHeight, true);
                            // A disconnected printer only raises the warning dialog. The progress
                            // dialog and printImage still run afterwards.
                            if (!printerService.isConnected()) {
                                AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Não foi possível realizar impressão. Se problema persistir reiniciar o terminal.", 0, 0);
                            }
                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                    () -> {
                                        CustomProgressDialog progressDialog = new CustomProgressDialog(Constantes.getCtxAtual());
                                        Constantes.observableCustomProgress = new ObservableCustomProgress();
                                        Constantes.observableCustomProgress.addObserver(progressDialog.observerProgress);
                                        CustomProgressDialog.startProgress(Constantes.getCtxAtual(), 0, "Imprimindo cupom presente...");
                                    }
                            );
                            // The whole scaled bitmap goes in one call. The printer is closed
                            // after success and after failure, so the next call opens it again.
                            printerService.printImage(scaledBits, new IOnPrintFinished.Stub() {
                                        @Override
                                        public void onSuccess() throws RemoteException {
                                            Log.i("MotionPaths", "printImage onSuccess");
                                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                                    () -> CustomProgressDialog.stopProgress()
                                            );
                                            // Runs on the callback's thread, while the failure
                                            // path below closes the printer inside the UI-thread
                                            // runnable.
                                            printerService.close();
                                        }

                                        @Override
                                        public void onFailed(int error, String msg) throws RemoteException {
                                            Log.i("MotionPaths", "printImage onFailed error:" + error + ", msg:" + msg);
                                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                                    () -> {
                                                        CustomProgressDialog.stopProgress();
                                                        printerService.close();
                                                    }
                                            );
                                        }
                                    }
                            );
                        } catch (Exception e) {
                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                    () -> CustomProgressDialog.stopProgress()
                            );
                            e.printStackTrace();
                        }
                        try {
                            // Blocks the calling thread for about five seconds after the print
                            // request, so the method must not run on the main thread.
                            Thread.sleep(5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                System.gc();
            } catch (Exception erroImpressao) {
                erroImpressao.printStackTrace();
                Constantes.imprimindoComandasGeradas = false;
                System.gc();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Constantes.imprimindoComandasGeradas = false;
            System.gc();
        }
    }
}
