package raj.controller;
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
import br.com.stone.posandroid.providers.PosPrintProvider;

import cielo.sdk.order.PrinterListener;
import cielo.sdk.printer.PrinterManager;
import com.getnet.posdigital.PosDigital;
import com.getnet.posdigital.printer.IPrinterCallback;
import com.google.zxing.WriterException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import raj.rede.RedeTerminalHelper;

import rajtecnologia.pdv.R;

import stone.application.interfaces.StoneCallbackInterface;

/**
 * Static helpers that lay out a receipt image (optional logo, orientation text, then a QR code for
 * conteudo) at 1155 px wide and send it to one terminal printer API per method. Each method clears
 * Constantes.imprimindoComandasGeradas on its exception paths.
 */
public class FuncoesGlobal {

    /**
     * Rede variant. With null or empty conteudo nothing is built, saved or printed, and the flag
     * is left untouched. In this method only the outer catch clears
     * Constantes.imprimindoComandasGeradas. A normal return from RedeTerminalHelper.imprimirBitmap
     * leaves the flag as it was, and so does an exception swallowed by the inner catch.
     */
    public static void impressaoQrCodeSimplesRede(String conteudo, String orientacao){

        try {
            String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout linearBaseGlobal = new LinearLayout(Constantes.getCtxAtual());
            linearBaseGlobal.setOrientation(LinearLayout.VERTICAL);
            linearBaseGlobal.setBackgroundColor(Color.WHITE);

            if(conteudo!=null && !conteudo.isEmpty()) {

                // The orientation text is drawn at 1155 px, the same width the base layout is
                // fixed to further down, so the two line up.
                Bitmap bitmapOrientacao = drawTextCielo(orientacao, 1155, -1, -1);

                //angulo de montagem LOGO
                LinearLayout linearCabecalho = new LinearLayout(Constantes.getCtxAtual());
                linearCabecalho.setOrientation(LinearLayout.HORIZONTAL);
                linearCabecalho.setWeightSum(2);
                linearCabecalho.setGravity(Gravity.CENTER);
                //LOGO image
                Drawable dra = null;
                // The header row is still added when there is no logo file, empty in that case, so
                // the orientation text keeps its place under it.
                if (Constantes.logoCliente.exists()) {
                    LinearLayout linearLogo = new LinearLayout(Constantes.getCtxAtual());

                    try {
                        // This repeated check gives a different answer from the outer one only if
                        // the file disappears in between. In that case, or on any exception while
                        // loading, the bundled img_marca is used.
                        if (Constantes.logoCliente.exists())
                            dra = Drawable.createFromPath(Constantes.logoCliente.getPath());
                        else
                            dra = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dra = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                    // createFromPath can return null for a file it cannot decode. The logo is then
                    // skipped, but its empty container is still added to the header.
                    if (dra != null) {
                        ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                        // The cast expects a bitmap-backed drawable. Any other drawable type
                        // throws ClassCastException, which reaches the outer catch and stops the
                        // whole print.
                        Bitmap btSrc = (Bitmap) ((BitmapDrawable) dra).getBitmap();//bitmap logo

                        Bitmap btLogo = FuncoesGlobal.scaleBitmap(btSrc, 480, 360);
                        imgLogo.setImageBitmap(btLogo);


                        linearLogo.setGravity(Gravity.CENTER);
                        linearLogo.addView(imgLogo);
                    }

                    LinearLayout.LayoutParams layoutParamsLnLogo = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    linearCabecalho.addView(linearLogo, layoutParamsLnLogo);
                }

                ViewGroup.LayoutParams layoutParamsLnCabecalho = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearBaseGlobal.addView(linearCabecalho, layoutParamsLnCabecalho);

                ImageView imgOrientacao = new ImageView(Constantes.getCtxAtual());
                imgOrientacao.setImageBitmap(bitmapOrientacao);
                linearBaseGlobal.addView(imgOrientacao);

                //QR Code layout
                LinearLayout linearQrcode = new LinearLayout(Constantes.getCtxAtual());
                linearQrcode.setOrientation(LinearLayout.VERTICAL);
                linearQrcode.setBackgroundColor(Color.WHITE);

                int QRcodeWidth = 900;
                // The QR bitmap is requested 900 px wide and is centred in a 1400 px tall
                // container inside the 1155 px base.
                QRGEncoder qrgEncoder = new QRGEncoder(conteudo, null, "TEXT_TYPE", QRcodeWidth);
                try {
                    // Getting QR-Code as Bitmap
                    Bitmap bt = qrgEncoder.encodeAsBitmap();

                    LinearLayout linearImgQrCode = new LinearLayout(Constantes.getCtxAtual());
                    linearImgQrCode.setGravity(Gravity.CENTER);

                    ImageView imgQrCode = new ImageView(Constantes.getCtxAtual());
                    imgQrCode.setImageBitmap(bt);

                    linearImgQrCode.addView(imgQrCode);

                    ViewGroup.LayoutParams layoutParamsQr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400);
                    linearQrcode.addView(linearImgQrCode, layoutParamsQr);


                } catch (WriterException e) {
                    // If encoding fails the QR block stays empty, but the header and orientation
                    // text are still saved and printed.
                    e.printStackTrace();
                }

                // Fixes the render width at 1155 px. The height follows the content.
                linearBaseGlobal.setLayoutParams(new LinearLayout.LayoutParams(1155, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearBaseGlobal.addView(linearQrcode);

                // All four methods write to this same path, so each call overwrites the previous
                // image. The file receives PNG data despite its .jpg name.
                FileOutputStream out = new FileOutputStream(imagePath);

                Bitmap bitmap = layoutGenerateBitmap(linearBaseGlobal);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // The stream is closed before printing, so the saved file is complete even if the
                // printer call fails.
                out.close();

                try {

                    // Dividing by 3.05 and truncating turns the 1155 px wide render into a 378 px
                    // wide print image (1155 / 3.05 = 378.7).
                    RedeTerminalHelper.imprimirBitmap(Bitmap.createScaledBitmap(bitmap,
                            (int) (bitmap.getWidth() / 3.05),
                            (int) (bitmap.getHeight() / 3.05), true));


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // This runs after a print attempt and also after empty input. The outer catch repeats
            // it on failure.
            System.gc();
        }catch(Exception ex){
            ex.printStackTrace();
            Constantes.imprimindoComandasGeradas = false;
            System.gc();
        }

    }

    /**
     * Cielo variant. It builds the same layout as impressaoQrCodeSimplesRede, but hands the
     * full-size render to PrinterManager without the 3.05 reduction.
     */
    public static void impressaoQrCodeSimplesCielo(String conteudo, String orientacao){

            try {
                String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

                LinearLayout linearBaseGlobal = new LinearLayout(Constantes.getCtxAtual());
                linearBaseGlobal.setOrientation(LinearLayout.VERTICAL);
                linearBaseGlobal.setBackgroundColor(Color.WHITE);

                if(conteudo!=null && !conteudo.isEmpty()) {

                    Bitmap bitmapOrientacao = drawTextCielo(orientacao, 1155, -1, -1);

                    //angulo de montagem LOGO
                    LinearLayout linearCabecalho = new LinearLayout(Constantes.getCtxAtual());
                    linearCabecalho.setOrientation(LinearLayout.HORIZONTAL);
                    linearCabecalho.setWeightSum(2);
                    linearCabecalho.setGravity(Gravity.CENTER);
                    //LOGO image
                    Drawable dra = null;
                    if (Constantes.logoCliente.exists()) {
                        LinearLayout linearLogo = new LinearLayout(Constantes.getCtxAtual());

                        try {
                            if (Constantes.logoCliente.exists())
                                dra = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            else
                                dra = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        } catch (Exception e) {
                            e.printStackTrace();
                            dra = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }

                        if (dra != null) {
                            ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                            Bitmap btSrc = (Bitmap) ((BitmapDrawable) dra).getBitmap();//bitmap logo

                            Bitmap btLogo = FuncoesGlobal.scaleBitmap(btSrc, 480, 360);
                            imgLogo.setImageBitmap(btLogo);


                            linearLogo.setGravity(Gravity.CENTER);
                            linearLogo.addView(imgLogo);
                        }

                        LinearLayout.LayoutParams layoutParamsLnLogo = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                        linearCabecalho.addView(linearLogo, layoutParamsLnLogo);
                    }

                    ViewGroup.LayoutParams layoutParamsLnCabecalho = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearBaseGlobal.addView(linearCabecalho, layoutParamsLnCabecalho);

                    ImageView imgOrientacao = new ImageView(Constantes.getCtxAtual());
                    imgOrientacao.setImageBitmap(bitmapOrientacao);
                    linearBaseGlobal.addView(imgOrientacao);

                    //QR Code layout
                    LinearLayout linearQrcode = new LinearLayout(Constantes.getCtxAtual());
                    linearQrcode.setOrientation(LinearLayout.VERTICAL);
                    linearQrcode.setBackgroundColor(Color.WHITE);

                    int QRcodeWidth = 900;
                    QRGEncoder qrgEncoder = new QRGEncoder(conteudo, null, "TEXT_TYPE", QRcodeWidth);
                    try {
                        // Getting QR-Code as Bitmap
                        Bitmap bt = qrgEncoder.encodeAsBitmap();

                        LinearLayout linearImgQrCode = new LinearLayout(Constantes.getCtxAtual());
                        linearImgQrCode.setGravity(Gravity.CENTER);

                        ImageView imgQrCode = new ImageView(Constantes.getCtxAtual());
                        imgQrCode.setImageBitmap(bt);

                        linearImgQrCode.addView(imgQrCode);

                        ViewGroup.LayoutParams layoutParamsQr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400);
                        linearQrcode.addView(linearImgQrCode, layoutParamsQr);


                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                    linearBaseGlobal.setLayoutParams(new LinearLayout.LayoutParams(1155, ViewGroup.LayoutParams.WRAP_CONTENT));
                    linearBaseGlobal.addView(linearQrcode);

                    FileOutputStream out = new FileOutputStream(imagePath);

                    Bitmap bitmap = layoutGenerateBitmap(linearBaseGlobal);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    try {
                        PrinterManager printerManager = new PrinterManager(Constantes.getCtxAtual());
                        HashMap<String, Integer> attr = new HashMap<>();
                        // These attribute values are passed to printImage as they are.
                        attr.put("key_attributes_align", 0);
                        attr.put("key_attributes_typeface", 1);
                        attr.put("key_attributes_textsize", 20);

                        // Every listener outcome (success, error, no paper) clears the flag. So
                        // does an exception thrown while setting up the print.
                        printerManager.printImage(bitmap, attr, new PrinterListener() {
                            @Override
                            public void onPrintSuccess() {
                                Log.d("cieloPrint","OK!");
                                Constantes.imprimindoComandasGeradas = false;
                            }
                            @Override
                            public void onError(Throwable throwable) {
                                Log.d("cieloPrint","onError");

                                Constantes.imprimindoComandasGeradas = false;
                            }
                            @Override
                            public void onWithoutPaper() {
                                Log.d("cieloPrint","onWithoutPaper");

                                Constantes.imprimindoComandasGeradas = false;
                            }
                        });
                    }catch (Exception ex){
                        Log.v("erroimpressao", ex.toString());
                        Constantes.imprimindoComandasGeradas = false;
                        ex.printStackTrace();
                    }
                }
                System.gc();
            }catch(Exception ex){
                ex.printStackTrace();
                Constantes.imprimindoComandasGeradas = false;
                System.gc();
            }

    }

    /**
     * Stone variant. It scales the render as the Rede variant does, then cuts it into horizontal
     * slices of at most 595 px. The slices are queued on PosPrintProvider from top to bottom.
     */
    public static void impressaoQrCodeSimplesStone(String conteudo, String orientacao){

        try {
            String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout linearBaseGlobal = new LinearLayout(Constantes.getCtxAtual());
            linearBaseGlobal.setOrientation(LinearLayout.VERTICAL);
            linearBaseGlobal.setBackgroundColor(Color.WHITE);

            if(conteudo!=null && !conteudo.isEmpty()) {

                Bitmap bitmapOrientacao = drawTextCielo(orientacao, 1155, -1, -1);

                //angulo de montagem LOGO
                LinearLayout linearCabecalho = new LinearLayout(Constantes.getCtxAtual());
                linearCabecalho.setOrientation(LinearLayout.HORIZONTAL);
                linearCabecalho.setWeightSum(2);
                linearCabecalho.setGravity(Gravity.CENTER);
                //LOGO image
                Drawable dra = null;
                if (Constantes.logoCliente.exists()) {
                    LinearLayout linearLogo = new LinearLayout(Constantes.getCtxAtual());

                    try {
                        if (Constantes.logoCliente.exists())
                            dra = Drawable.createFromPath(Constantes.logoCliente.getPath());
                        else
                            dra = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dra = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                    if (dra != null) {
                        ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                        Bitmap btSrc = (Bitmap) ((BitmapDrawable) dra).getBitmap();//bitmap logo

                        Bitmap btLogo = FuncoesGlobal.scaleBitmap(btSrc, 480, 360);
                        imgLogo.setImageBitmap(btLogo);


                        linearLogo.setGravity(Gravity.CENTER);
                        linearLogo.addView(imgLogo);
                    }

                    LinearLayout.LayoutParams layoutParamsLnLogo = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    linearCabecalho.addView(linearLogo, layoutParamsLnLogo);
                }

                ViewGroup.LayoutParams layoutParamsLnCabecalho = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearBaseGlobal.addView(linearCabecalho, layoutParamsLnCabecalho);

                ImageView imgOrientacao = new ImageView(Constantes.getCtxAtual());
                imgOrientacao.setImageBitmap(bitmapOrientacao);
                linearBaseGlobal.addView(imgOrientacao);

                //QR Code layout
                LinearLayout linearQrcode = new LinearLayout(Constantes.getCtxAtual());
                linearQrcode.setOrientation(LinearLayout.VERTICAL);
                linearQrcode.setBackgroundColor(Color.WHITE);

                int QRcodeWidth = 900;
                QRGEncoder qrgEncoder = new QRGEncoder(conteudo, null, "TEXT_TYPE", QRcodeWidth);
                try {
                    // Getting QR-Code as Bitmap
                    Bitmap bt = qrgEncoder.encodeAsBitmap();

                    LinearLayout linearImgQrCode = new LinearLayout(Constantes.getCtxAtual());
                    linearImgQrCode.setGravity(Gravity.CENTER);

                    ImageView imgQrCode = new ImageView(Constantes.getCtxAtual());
                    imgQrCode.setImageBitmap(bt);

                    linearImgQrCode.addView(imgQrCode);

                    ViewGroup.LayoutParams layoutParamsQr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400);
                    linearQrcode.addView(linearImgQrCode, layoutParamsQr);


                } catch (WriterException e) {
                    e.printStackTrace();
                }

                linearBaseGlobal.setLayoutParams(new LinearLayout.LayoutParams(1155, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearBaseGlobal.addView(linearQrcode);

                FileOutputStream out = new FileOutputStream(imagePath);

                Bitmap bitmap = layoutGenerateBitmap(linearBaseGlobal);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();

                try {

                    int printerProviderWidth;
                    // Example: a 1155 x 2000 render scales to 378 x 655 (2000 / 3.05 = 655.7,
                    // truncated).
                    printerProviderWidth = (int) (bitmap.getWidth() / 3.05);
                    int printerProviderHeight;
                    printerProviderHeight = (int) (bitmap.getHeight() / 3.05);

                    Bitmap img = Bitmap.createScaledBitmap(bitmap, printerProviderWidth, printerProviderHeight, true);

                    // the scaled image is split into slices of at most 595 px height
                    int checkHeight = 595;
                    int height = img.getHeight();
                    // parts is computed before checkHeight is clamped. A 655 px image gives
                    // ceil(655 / 595) = 2 slices; an exact multiple such as 1190 px gives 2 full
                    // slices.
                    int parts = (int) Math.ceil((double) height / checkHeight) ;
                    // An image shorter than 595 px becomes a single slice of its own height. For
                    // example, 300 px gives parts = 1 and one slice covering rows 0 to 299.
                    if (checkHeight > img.getHeight())
                        checkHeight = img.getHeight();
                    ArrayList<Bitmap> bitmaps = new ArrayList<>(parts);

                    for(int i = 0, y = 0; i < parts; i++) {
                        // The last, partial slice starts at y + 1 and runs to the bottom. With 655
                        // px, the first slice covers rows 0 to 594 and the second starts at row
                        // 596 with height 59. When the height is an exact multiple of 595, this
                        // branch is never taken.
                        if(y + checkHeight > img.getHeight()) {
                            bitmaps.add(Bitmap.createBitmap(img, 0, y+1, printerProviderWidth, img.getHeight()-(y+1)));
                            break;
                        }

                        bitmaps.add(Bitmap.createBitmap(img, 0, y, printerProviderWidth, checkHeight));
                        y += checkHeight;
                    }

                    // Slices are added in list order, top of the receipt first.
                    PosPrintProvider printerProvider = new PosPrintProvider(Constantes.getCtxAtual());
                    for(Bitmap bitmP : bitmaps) {
                        printerProvider.addBitmap(bitmP);
                    }

                    // Both callback outcomes clear the flag. The callback is registered before
                    // execute() so it is in place when the job runs.
                    printerProvider.setConnectionCallback(new StoneCallbackInterface() {
                        @Override
                        public void onSuccess() {
                            Constantes.imprimindoComandasGeradas = false;
                        }

                        @Override
                        public void onError() {
                            Constantes.imprimindoComandasGeradas = false;
                        }
                    });

                    printerProvider.execute();

                }catch (Exception ex){
                    // An exception anywhere in slicing or printing clears the flag here, and the
                    // outer catch is not reached.
                    Log.v("erroimpressao", ex.toString());
                    Constantes.imprimindoComandasGeradas = false;
                    ex.printStackTrace();
                }
            }
            System.gc();
        }catch(Exception ex){
            ex.printStackTrace();
            Constantes.imprimindoComandasGeradas = false;
            System.gc();
        }

    }

    /**
     * Getnet variant. It uses the same 3.05 scaling and 595 px slicing as
     * impressaoQrCodeSimplesStone, and sends the slices to the PosDigital printer.
     */
    public static void impressaoQrCodeSimplesGetnet(String conteudo, String orientacao){

        try {
            String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout linearBaseGlobal = new LinearLayout(Constantes.getCtxAtual());
            linearBaseGlobal.setOrientation(LinearLayout.VERTICAL);
            linearBaseGlobal.setBackgroundColor(Color.WHITE);

            if(conteudo!=null && !conteudo.isEmpty()) {

                Bitmap bitmapOrientacao = drawTextCielo(orientacao, 1155, -1, -1);

                //angulo de montagem LOGO
                LinearLayout linearCabecalho = new LinearLayout(Constantes.getCtxAtual());
                linearCabecalho.setOrientation(LinearLayout.HORIZONTAL);
                linearCabecalho.setWeightSum(2);
                linearCabecalho.setGravity(Gravity.CENTER);
                //LOGO image
                Drawable dra = null;
                if (Constantes.logoCliente.exists()) {
                    LinearLayout linearLogo = new LinearLayout(Constantes.getCtxAtual());

                    try {
                        if (Constantes.logoCliente.exists())
                            dra = Drawable.createFromPath(Constantes.logoCliente.getPath());
                        else
                            dra = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dra = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                    if (dra != null) {
                        ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                        Bitmap btSrc = (Bitmap) ((BitmapDrawable) dra).getBitmap();//bitmap logo

                        Bitmap btLogo = FuncoesGlobal.scaleBitmap(btSrc, 480, 360);
                        imgLogo.setImageBitmap(btLogo);


                        linearLogo.setGravity(Gravity.CENTER);
                        linearLogo.addView(imgLogo);
                    }

                    LinearLayout.LayoutParams layoutParamsLnLogo = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    linearCabecalho.addView(linearLogo, layoutParamsLnLogo);
                }

                ViewGroup.LayoutParams layoutParamsLnCabecalho = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearBaseGlobal.addView(linearCabecalho, layoutParamsLnCabecalho);

                ImageView imgOrientacao = new ImageView(Constantes.getCtxAtual());
                imgOrientacao.setImageBitmap(bitmapOrientacao);
                linearBaseGlobal.addView(imgOrientacao);

                //QR Code layout
                LinearLayout linearQrcode = new LinearLayout(Constantes.getCtxAtual());
                linearQrcode.setOrientation(LinearLayout.VERTICAL);
                linearQrcode.setBackgroundColor(Color.WHITE);

                int QRcodeWidth = 900;
                QRGEncoder qrgEncoder = new QRGEncoder(conteudo, null, "TEXT_TYPE", QRcodeWidth);
                try {
                    // Getting QR-Code as Bitmap
                    Bitmap bt = qrgEncoder.encodeAsBitmap();

                    LinearLayout linearImgQrCode = new LinearLayout(Constantes.getCtxAtual());
                    linearImgQrCode.setGravity(Gravity.CENTER);

                    ImageView imgQrCode = new ImageView(Constantes.getCtxAtual());
                    imgQrCode.setImageBitmap(bt);

                    linearImgQrCode.addView(imgQrCode);

                    ViewGroup.LayoutParams layoutParamsQr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400);
                    linearQrcode.addView(linearImgQrCode, layoutParamsQr);


                } catch (WriterException e) {
                    e.printStackTrace();
                }

                linearBaseGlobal.setLayoutParams(new LinearLayout.LayoutParams(1155, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearBaseGlobal.addView(linearQrcode);

                FileOutputStream out = new FileOutputStream(imagePath);

                Bitmap bitmap = layoutGenerateBitmap(linearBaseGlobal);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();

                try {

                    int printerProviderWidth;
                    printerProviderWidth = (int) (bitmap.getWidth() / 3.05);
                    int printerProviderHeight;
                    printerProviderHeight = (int) (bitmap.getHeight() / 3.05);

                    Bitmap img = Bitmap.createScaledBitmap(bitmap, printerProviderWidth, printerProviderHeight, true);

                    // the scaled image is split into slices of at most 595 px height
                    int checkHeight = 595;
                    int height = img.getHeight();
                    int parts = (int) Math.ceil((double) height / checkHeight) ;
                    if (checkHeight > img.getHeight())
                        checkHeight = img.getHeight();
                    ArrayList<Bitmap> bitmaps = new ArrayList<>(parts);

                    for(int i = 0, y = 0; i < parts; i++) {
                        if(y + checkHeight > img.getHeight()) {
                            bitmaps.add(Bitmap.createBitmap(img, 0, y+1, printerProviderWidth, img.getHeight()-(y+1)));
                            break;
                        }

                        bitmaps.add(Bitmap.createBitmap(img, 0, y, printerProviderWidth, checkHeight));
                        y += checkHeight;
                    }

                    //GETNET
                    PosDigital.getInstance().getPrinter().init();
                    PosDigital.getInstance().getPrinter().setGray(5);
                    PosDigital.getInstance().getPrinter().defineFontFormat(1);


                    for(Bitmap bitmP : bitmaps) {
                        PosDigital.getInstance().getPrinter().addImageBitmap(1,bitmP);
                    }

                    // Both onSuccess and onError clear the flag. The errorCode value is not logged
                    // or kept.
                    PosDigital.getInstance().getPrinter().print(new IPrinterCallback.Stub() {

                        @Override
                        public void onSuccess() throws RemoteException {
                            Constantes.imprimindoComandasGeradas = false;
                            Log.v("testeimpressao", "successo");
                        }

                        @Override
                        public void onError(int errorCode) throws RemoteException {
                            Constantes.imprimindoComandasGeradas = false;
                            Log.v("testeimpressao", "erro imprimir");


                        }
                    });

                }catch (Exception ex){
                    // Any exception in this block, including one from PosDigital.getInstance(),
                    // clears the flag here, and the outer catch is skipped.
                    Log.v("erroimpressao", ex.toString());
                    Constantes.imprimindoComandasGeradas = false;
                    ex.printStackTrace();

                }
            }
            System.gc();
        }catch(Exception ex){
            ex.printStackTrace();
            Constantes.imprimindoComandasGeradas = false;
            System.gc();
        }

    }
}
