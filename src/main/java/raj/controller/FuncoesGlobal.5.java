package raj.controller;

import android.app.Activity;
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

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;
import br.com.quaneren.posmp_api.SmartPosHelper;
import br.com.quaneren.posmp_api.printer.PrinterService;
import br.com.quaneren.posmp_api.store.AppStatus;
import br.com.quaneren.smartPOSService.printer.IOnPrintFinished;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPag;
import com.google.zxing.WriterException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.io.FileOutputStream;
import org.json.JSONException;
import org.json.JSONObject;
import raj.pagseguro.impressao.PrinterUseCase;

import rajtecnologia.pdv.R;

/**
 * Static helpers that lay out receipt text, the client logo and QR codes as views, render them to
 * bitmaps and send them to terminal printers. All views are created with Constantes.getCtxAtual().
 */
public class FuncoesGlobal {

    /**
     * Builds the print bitmap. On any exception it shows a toast and returns null, so callers must
     * handle a null result.
     */
    public static Bitmap textToImgStone(final String texto, int tamanhoFonte, String qr_Code, JSONObject jsonObject, boolean buscarConfig) {
        Bitmap bitmap = null;

        try {
            bitmap = generateImagePrintStone(texto, tamanhoFonte, qr_Code, buscarConfig, jsonObject);

        } catch (Exception err) {

            err.printStackTrace();
            showToast("Ops! Falha ao gerar impressão.");
        }

        System.gc();
        return bitmap;
    }

    /**
     * Same contract as textToImgStone: it returns null after a toast when rendering fails.
     */
    public static Bitmap textToImgCaixa(final String texto, int tamanhoFonte, String qr_Code, JSONObject jsonObject, boolean buscarConfig) {
        Bitmap bitmap = null;

        try {
            bitmap = generateImagePrintCaixa(texto, tamanhoFonte, qr_Code, buscarConfig, jsonObject);

        } catch (Exception err) {

            err.printStackTrace();
            showToast("Ops! Falha ao gerar impressão.");
        }

        System.gc();
        return bitmap;
    }

    /**
     * Same contract as textToImgStone: it returns null after a toast when rendering fails.
     */
    public static Bitmap textToImgMercadoPago(final String texto, int tamanhoFonte, String qr_Code, JSONObject jsonObject, boolean buscarConfig) {
        Bitmap bitmap = null;

        try {
            bitmap = generateImagePrintMercadoPago(texto, tamanhoFonte, qr_Code, buscarConfig, jsonObject);

        } catch (Exception err) {

            err.printStackTrace();
            showToast("Ops! Falha ao gerar impressão.");
        }

        System.gc();
        return bitmap;
    }

    /**
     * Same contract as textToImgStone: it returns null after a toast when rendering fails.
     */
    public static Bitmap textToImgStoneT2s(final String texto, int tamanhoFonte, String qr_Code, JSONObject jsonObject, boolean buscarConfig) {
        Bitmap bitmap = null;

        try {
            bitmap = generateImagePrintStoneT2s(texto, tamanhoFonte, qr_Code, buscarConfig, jsonObject);

        } catch (Exception err) {

            err.printStackTrace();
            showToast("Ops! Falha ao gerar impressão.");
        }

        System.gc();
        return bitmap;
    }

    /**
     * Same contract as textToImgStone: it returns null after a toast when rendering fails.
     */
    public static Bitmap textToImgCielo(final String texto, int tamanhoFonte, String qr_Code, JSONObject jsonObject, boolean buscarConfig) {
        Bitmap bitmap = null;

        try {
            bitmap = generateImagePrintCielo(texto, tamanhoFonte, qr_Code, buscarConfig, jsonObject);

        } catch (Exception err) {

            err.printStackTrace();
            showToast("Ops! Falha ao gerar impressão.");
        }

        System.gc();
        return bitmap;
    }

    //Método move a imagem do logo para um lado, o texto para outro e o qrcode para um lado exclusivo, se o qr_code estiver vazio é emitido impressão somente dos dois primeiros
    private static Bitmap generateImagePrintPagseguro(String textoImprimir, int tamanhoFonte, String qr_Code, boolean buscarConfig, JSONObject jsonObject) {

        LinearLayout layoutBitmap = new LinearLayout(Constantes.getCtxAtual());
        layoutBitmap.setOrientation(LinearLayout.VERTICAL);
        layoutBitmap.setBackgroundColor(Color.WHITE);

        // A value of -1 or less means "take the size from the JSON". Because this runs before the
        // queue-ticket check further down, a tamanhoFonte key of 0 or more also turns off the
        // queue-ticket section.
        if (tamanhoFonte <= -1 && jsonObject != null && jsonObject.length() > 0 && jsonObject.has("tamanhoFonte")) {
            try {
                tamanhoFonte = jsonObject.getInt("tamanhoFonte");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A blank textoImprimir skips the logo header, the main text and qr_Code together. Only
        // the JSON sections below can still print.
        if (textoImprimir != null && !textoImprimir.trim().equals("")) {

            Bitmap bitmapTexto = drawText(textoImprimir, 1155, -1, tamanhoFonte);
            LinearLayout layoutImageLogoAndQr = new LinearLayout(Constantes.getCtxAtual());
            layoutImageLogoAndQr.setOrientation(LinearLayout.HORIZONTAL);
            // The weight sum of 2 with a logo weight of 1 gives the logo half of the row's width.
            layoutImageLogoAndQr.setWeightSum(2f);
            layoutImageLogoAndQr.setGravity(Gravity.CENTER);

            if (buscarConfig && Constantes.logoCliente.exists()) {
                LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
                Drawable d1 = null;

                try {
                    if (Constantes.logoCliente.exists()) {
                        d1 = Drawable.createFromPath(Constantes.logoCliente.getPath());
                    } else {
                        d1 = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                    d1 = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                }

                if (d1 != null) {
                    ImageView img = new ImageView(Constantes.getCtxAtual());
                    Bitmap bitmap = ((BitmapDrawable) d1).getBitmap();
                    bitmap = scaleBitmap(bitmap, 480, 360);
                    img.setImageBitmap(bitmap);
                    linearLayout.setGravity(Gravity.CENTER);
                    linearLayout.addView(img);
                }

                // Weight 1 of the row's sum of 2 gives the logo half of the row's width.
                layoutImageLogoAndQr.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }

            layoutBitmap.addView(layoutImageLogoAndQr, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView imageText = new ImageView(Constantes.getCtxAtual());
            imageText.setImageBitmap(bitmapTexto);
            layoutBitmap.addView(imageText);

            if (qr_Code != null && !qr_Code.trim().equals("")) {
                LinearLayout linearQrCode = new LinearLayout(Constantes.getCtxAtual());
                QRGEncoder qrgEncoder = null;
                // flagQrCodeMaior is cleared here, so it enlarges only the next QR code. The other
                // two flags stay set and keep every later QR code at 1155 px.
                if (Constantes.flagImpressaoMaior || Constantes.flagComandaTextoMaior || Constantes.flagQrCodeMaior) {
                    Constantes.flagQrCodeMaior = false;
                    qrgEncoder = new QRGEncoder(qr_Code, null, QRGContents.Type.TEXT, 1155);
                } else {
                    qrgEncoder = new QRGEncoder(qr_Code, null, QRGContents.Type.TEXT, 800);
                }

                try {
                    Bitmap qrCode = qrgEncoder.encodeAsBitmap();
                    ImageView img = new ImageView(Constantes.getCtxAtual());
                    img.setImageBitmap(qrCode);
                    linearQrCode.setGravity(Gravity.CENTER);
                    linearQrCode.addView(img);

                } catch (
                        WriterException e) {
                    e.printStackTrace();

                }
                layoutBitmap.addView(linearQrCode, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
        }

        if (jsonObject != null && jsonObject.length() > 0) {
            // Reads blocks indexed 0 to 99 from keys suffixed with _N. An index with no keys is
            // skipped and the loop goes on, but the first JSONException, such as a key of the
            // wrong type, stops all later indexes.
            for (int iTimes = 0; iTimes < 100; iTimes++) {
                try {
                    boolean imprimirLogo = true;

                    // The logo is printed unless logoImprimir_N is present and exactly 0.
                    if (jsonObject.has("logoImprimir_" + iTimes) && jsonObject.getInt("logoImprimir_" + iTimes) == 0) {
                        imprimirLogo = false;
                    }

                    int tamanhoFonte2 = -1;

                    if (jsonObject.has("tamanhoFonte_" + iTimes)) {
                        tamanhoFonte2 = jsonObject.getInt("tamanhoFonte_" + iTimes);
                    }

                    String codigo = "";

                    if (jsonObject.has("QrCodeImprimir_" + iTimes) && !jsonObject.getString("QrCodeImprimir_" + iTimes).equals("")) {
                        codigo = jsonObject.getString("QrCodeImprimir_" + iTimes);
                    }

                    String textoTmpImprimir = "";

                    if (jsonObject.has("textoImprimir_" + iTimes) && !jsonObject.getString("textoImprimir_" + iTimes).equals("")) {
                        textoTmpImprimir = jsonObject.getString("textoImprimir_" + iTimes);
                    }

                    // A blank text, or the literal "null" that a JSON null gives when read as a
                    // string, skips the whole block. A block's logo or QR code is never printed
                    // without its text.
                    if (!textoTmpImprimir.trim().equals("") && !textoTmpImprimir.trim().equals("null")) {

                        Bitmap bitmapTexto = drawText(textoTmpImprimir, 1155, -1, tamanhoFonte2);
                        LinearLayout ensembleLinear = new LinearLayout(Constantes.getCtxAtual());
                        ensembleLinear.setOrientation(LinearLayout.VERTICAL);
                        ensembleLinear.setBackgroundColor(Color.WHITE);

                        if (imprimirLogo) {
                            Drawable d1 = null;
                            try {
                                d1 = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } catch (Exception err) {
                                err.printStackTrace();
                                d1 = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }

                            if (d1 != null) {
                                LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
                                linearLayout.setGravity(Gravity.CENTER);
                                ImageView img = new ImageView(Constantes.getCtxAtual());
                                Bitmap bitmap = ((BitmapDrawable) d1).getBitmap();
                                // Block logos are scaled to 450x300, smaller than the 480x360
                                // header logo.
                                bitmap = scaleBitmap(bitmap, 450, 300);
                                img.setImageBitmap(bitmap);

                                linearLayout.addView(img);
                                ensembleLinear.addView(linearLayout, new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        }

                        // Inside a block the order is logo, then QR code, then text. In the header
                        // above, the text comes before the QR code.
                        if (codigo != null && !codigo.trim().equals("")) { //Imprimir QrCode Comanda

                            // Block QR codes are always 680 px. The enlargement flags do not apply
                            // to them.
                            QRGEncoder rGrEncoder = new QRGEncoder(codigo, null, QRGContents.Type.TEXT, 680);

                            try {

                                Bitmap qrCode = rGrEncoder.encodeAsBitmap();
                                LinearLayout linearQrCode = new LinearLayout(Constantes.getCtxAtual());
                                linearQrCode.setGravity(Gravity.CENTER);
                                ImageView img = new ImageView(Constantes.getCtxAtual());

                                img.setImageBitmap(qrCode);
                                linearQrCode.addView(img);

                                ensembleLinear.addView(linearQrCode, new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                            } catch (WriterException e) {
                                e.printStackTrace();

                            }
                        }

                        ImageView imageTexto = new ImageView(Constantes.getCtxAtual());
                        imageTexto.setImageBitmap(bitmapTexto);
                        ensembleLinear.addView(imageTexto);

                        // Fixes each block at 1155 px wide, the same width the text bitmap is
                        // drawn at.
                        ensembleLinear.setLayoutParams(new LinearLayout.LayoutParams(1155,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

                        layoutBitmap.addView(ensembleLinear);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        // The queue ticket prints only when both its text and its QR code are non-blank. If
        // qr_code_fila_pedido is missing, getString throws, the value stays null and nothing of
        // this section prints.
        if (tamanhoFonte <= -1 && jsonObject != null && jsonObject.length() > 0 && jsonObject.has("texto_fila_pedido")) {

            String textoFilaPedido = null;
            String qr_CodeFilaPedido = null;

            try {
                textoFilaPedido = jsonObject.getString("texto_fila_pedido");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                qr_CodeFilaPedido = jsonObject.getString("qr_code_fila_pedido");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (textoFilaPedido != null && !textoFilaPedido.trim().equals("") && qr_CodeFilaPedido != null && !qr_CodeFilaPedido.trim().equals("")) {
                    // Queue-ticket text always uses font size 80, whatever size is configured.
                    Bitmap bitmapTexto = drawText(textoFilaPedido, 1155, -1, 80);
                    LinearLayout layoutQrCodeFilaPedido = new LinearLayout(Constantes.getCtxAtual());
                    layoutQrCodeFilaPedido.setOrientation(LinearLayout.HORIZONTAL);
                    layoutQrCodeFilaPedido.setWeightSum(2f);
                    layoutQrCodeFilaPedido.setGravity(Gravity.CENTER);

                    layoutBitmap.addView(layoutQrCodeFilaPedido,
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));

                    ImageView imageTexto = new ImageView(Constantes.getCtxAtual());
                    imageTexto.setImageBitmap(bitmapTexto);
                    layoutBitmap.addView(imageTexto);

                    if (qr_CodeFilaPedido != null && !qr_CodeFilaPedido.trim().equals("")) {
                        LinearLayout linearQrCode = new LinearLayout(Constantes.getCtxAtual());
                        QRGEncoder qrgEncoder = null;
                        if (Constantes.flagImpressaoMaior || Constantes.flagComandaTextoMaior || Constantes.flagQrCodeMaior) {
                            Constantes.flagQrCodeMaior = false;
                            qrgEncoder = new QRGEncoder(qr_CodeFilaPedido, null, QRGContents.Type.TEXT, 1155);
                        } else {
                            qrgEncoder = new QRGEncoder(qr_CodeFilaPedido, null, QRGContents.Type.TEXT, 800);
                        }

                        try {
                            Bitmap qrCode = qrgEncoder.encodeAsBitmap();
                            ImageView img = new ImageView(Constantes.getCtxAtual());
                            img.setImageBitmap(qrCode);
                            linearQrCode.setGravity(Gravity.CENTER);
                            linearQrCode.addView(img);

                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        layoutBitmap.addView(linearQrCode, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        // Sets the whole render to 1155 px wide, matching the width every drawText call uses, with
        // the height following the content.
        layoutBitmap.setLayoutParams(new LinearLayout.LayoutParams(1155,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        System.gc();
        return layoutGenerateBitmap(layoutBitmap);
    }


    //Separa a impressão do QrCode das demais informações no layout final
    public static void impressaoQrCodeSimples(String qr_Code, String texto) {

        try {

            PlugPag plugPag = new PlugPag(Constantes.getCtxAtual());
            PrinterUseCase printerUseCase = new PrinterUseCase(plugPag);
            // This is the same path used by impressaoQrCodeSimplesCaixa. A second print started
            // before the first has read the file replaces its content.
            String localPathFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout layoutBitmap = new LinearLayout(Constantes.getCtxAtual());
            layoutBitmap.setOrientation(LinearLayout.VERTICAL);
            layoutBitmap.setBackgroundColor(Color.WHITE);

            // Nothing is built or printed when qr_Code is null or empty, even if texto is given.
            if(qr_Code != null && !qr_Code.isEmpty()) {

                Bitmap bitmapTexto = drawText(texto, 1155, -1, -1);
                LinearLayout layoutImageLogoAndQr = new LinearLayout(Constantes.getCtxAtual());
                layoutImageLogoAndQr.setOrientation(LinearLayout.HORIZONTAL);
                layoutImageLogoAndQr.setWeightSum(2f);
                layoutImageLogoAndQr.setGravity(Gravity.CENTER);

                if (Constantes.logoCliente.exists()) {
                    LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
                    Drawable d1 = null;

                    try {
                        if (Constantes.logoCliente.exists()) {
                            d1 = Drawable.createFromPath(Constantes.logoCliente.getPath());
                        } else {
                            d1 = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                        d1 = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                    if (d1 != null) {
                        ImageView img = new ImageView(Constantes.getCtxAtual());
                        Bitmap bitmap = ((BitmapDrawable) d1).getBitmap();
                        bitmap = scaleBitmap(bitmap, 480, 360);
                        img.setImageBitmap(bitmap);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.addView(img);
                    }

                    layoutImageLogoAndQr.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                }

                layoutBitmap.addView(layoutImageLogoAndQr, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                ImageView imageText = new ImageView(Constantes.getCtxAtual());
                imageText.setImageBitmap(bitmapTexto);
                layoutBitmap.addView(imageText);

                LinearLayout layoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                layoutQrCode.setOrientation(LinearLayout.VERTICAL);
                layoutQrCode.setBackgroundColor(Color.WHITE);

                QRGEncoder qrgEncoder = new QRGEncoder(qr_Code, null, QRGContents.Type.TEXT, 1155);

                try {
                    Bitmap qrCode = qrgEncoder.encodeAsBitmap();
                    LinearLayout linearQrCode = new LinearLayout(Constantes.getCtxAtual());
                    linearQrCode.setGravity(Gravity.CENTER);
                    ImageView img = new ImageView(Constantes.getCtxAtual());

                    img.setImageBitmap(qrCode);
                    linearQrCode.addView(img);

                    layoutQrCode.addView(linearQrCode, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                } catch (WriterException e) {
                    e.printStackTrace();

                }

                layoutBitmap.setLayoutParams(new LinearLayout.LayoutParams(1155,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                layoutBitmap.addView(layoutQrCode);

                FileOutputStream fOutImg = new FileOutputStream(localPathFile);
                Bitmap bitmap = layoutGenerateBitmap(layoutBitmap);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutImg);
                // The bitmap can be recycled at once because printing reads the saved file, not
                // this bitmap.
                bitmap.recycle();
                fOutImg.close();

                ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {

                    try {
                        // The file is read and printed on the io scheduler while callbacks run on
                        // the main thread. The loading indicator shows on subscribe and hides on
                        // either completion or error.
                        printerUseCase.printFile(localPathFile)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .doOnSubscribe(disposable -> {

                                    showLoadingPagseguro(Constantes.getCtxAtual(), true, "subscribe");

                                    System.gc();

                                })
                                .doOnComplete(() -> {
                                    showLoadingPagseguro(Constantes.getCtxAtual(), false, "complete");

                                    System.gc();

                                })
                                .subscribe(success -> {

                                    System.gc();

                                }, throwable -> {

                                    showErrorPrintPagseguro(throwable.getMessage());
                                    showLoadingPagseguro(Constantes.getCtxAtual(), false, "throwable");

                                    System.gc();
                                });

                    } catch (Exception e) {
                        // The flag is reset only when building the print chain throws. A normal
                        // finish or an error callback leaves it as it was.
                        Constantes.imprimindoComandasGeradas = false;
                        e.printStackTrace();
                    }
                });
            }

            System.gc();

        } catch (Exception err) {
            err.printStackTrace();

            System.gc();
        }
    }

    /**
     * Renders the same layout as impressaoQrCodeSimples, then scales it and prints it through the
     * SmartPosHelper printer service. The 1 s sleeps block the calling thread.
     */
    public static void impressaoQrCodeSimplesCaixa(String qr_Code, String texto) {

        try {
            // Initialises the helper again when it is missing or disconnected, then waits 1 s for
            // it. Errors are only logged here. If init failed, getInstance in the next block fails
            // and that failure is caught there.
            if (SmartPosHelper.getInstance() == null ||
                    SmartPosHelper.getInstance() != null && !SmartPosHelper.getInstance().getConnectivity().isConnected()) {

                SmartPosHelper.init(Constantes.getCtxAtual().getApplicationContext(), AppStatus.ACTIVE);
                Thread.sleep(1000);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        try {

            PrinterService printerApi = SmartPosHelper.getInstance().getPrinter();

            // Closes an open session and opens a new one, with 1 s pauses, so each print starts on
            // a freshly opened printer.
            if (printerApi.isConnected()) {
                printerApi.close();
                Thread.sleep(1000);
            }

            printerApi.open();
            Thread.sleep(1000);

            String localPathFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout layoutBitmap = new LinearLayout(Constantes.getCtxAtual());
            layoutBitmap.setOrientation(LinearLayout.VERTICAL);
            layoutBitmap.setBackgroundColor(Color.WHITE);

            // Nothing is built or printed when qr_Code is null or empty, even if texto is given.
            if(qr_Code != null && !qr_Code.isEmpty()) {

                Bitmap bitmapTexto = drawTextCielo(texto, 1155, -1, -1);
                LinearLayout layoutImageLogoAndQr = new LinearLayout(Constantes.getCtxAtual());
                layoutImageLogoAndQr.setOrientation(LinearLayout.HORIZONTAL);
                layoutImageLogoAndQr.setWeightSum(2f);
                layoutImageLogoAndQr.setGravity(Gravity.CENTER);

                if (Constantes.logoCliente.exists()) {
                    LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
                    Drawable d1 = null;

                    try {
                        if (Constantes.logoCliente.exists()) {
                            d1 = Drawable.createFromPath(Constantes.logoCliente.getPath());
                        } else {
                            d1 = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                        d1 = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                    if (d1 != null) {
                        ImageView img = new ImageView(Constantes.getCtxAtual());
                        Bitmap bitmap = ((BitmapDrawable) d1).getBitmap();
                        bitmap = scaleBitmap(bitmap, 480, 360);
                        img.setImageBitmap(bitmap);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.addView(img);
                    }

                    layoutImageLogoAndQr.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                }

                layoutBitmap.addView(layoutImageLogoAndQr, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                ImageView imageText = new ImageView(Constantes.getCtxAtual());
                imageText.setImageBitmap(bitmapTexto);
                layoutBitmap.addView(imageText);

                LinearLayout layoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                layoutQrCode.setOrientation(LinearLayout.VERTICAL);
                layoutQrCode.setBackgroundColor(Color.WHITE);

                // The QR code is drawn at 900 px inside a row that is fixed at 1400 px high.
                QRGEncoder qrgEncoder = new QRGEncoder(qr_Code, null, QRGContents.Type.TEXT, 900);

                try {
                    Bitmap qrCode = qrgEncoder.encodeAsBitmap();
                    LinearLayout linearQrCode = new LinearLayout(Constantes.getCtxAtual());
                    linearQrCode.setGravity(Gravity.CENTER);
                    ImageView img = new ImageView(Constantes.getCtxAtual());

                    img.setImageBitmap(qrCode);
                    linearQrCode.addView(img);

                    layoutQrCode.addView(linearQrCode, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1400));

                } catch (WriterException err) {
                    err.printStackTrace();

                }

                layoutBitmap.setLayoutParams(new LinearLayout.LayoutParams(1155,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                layoutBitmap.addView(layoutQrCode);

                FileOutputStream fOutImg = new FileOutputStream(localPathFile);
                Bitmap bitmap = layoutGenerateBitmap(layoutBitmap);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutImg);
                // The bitmap is not recycled here because it is scaled below.
                fOutImg.close();

                try {

                    // Shrinks the 1155 px wide render for this printer. For example, 1155 / 3.05
                    // gives 378 px wide after the int cast truncates. Height shrinks by the same
                    // factor, so the aspect ratio is kept.
                    double divisionValue = 3.05;
                    int newWidth = (int) (bitmap.getWidth() / divisionValue);
                    int newHeight = (int) (bitmap.getHeight() / divisionValue);
                    Bitmap bNew = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

                    // Shows the warning but still tries to print.
                    if (!printerApi.isConnected()) {
                        AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Não foi possível realizar impressão. Se problema persistir reiniciar o terminal.", 0, 0);
                    }

                    // The printer is closed only from these two callbacks, once the print succeeds
                    // or fails.
                    printerApi.printImage(bNew, new IOnPrintFinished.Stub() {

                        @Override
                        public void onSuccess() throws RemoteException {

                            Log.i("MotionPaths", "printImage onSuccess");
                            printerApi.close();
                        }

                        @Override
                        public void onFailed(int error, final String msg) throws RemoteException {
                            Log.i("MotionPaths", "printImage onFailed error:" + error + ", msg:" + msg);
                            printerApi.close();
                        }
                    });

                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
            
            System.gc();

        } catch (Exception err) {
            err.printStackTrace();

            // The flag is reset only when this outer block fails.
            Constantes.imprimindoComandasGeradas = false;
            System.gc();
        }
    }

}
