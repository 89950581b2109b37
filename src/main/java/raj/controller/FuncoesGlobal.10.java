package raj.controller;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;
import com.google.zxing.WriterException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import org.json.JSONException;
import org.json.JSONObject;
import raj.adapter.CustomProgressDialog;
import raj.observable.ObservableCustomProgress;

import rajtecnologia.pdv.R;

public class FuncoesGlobal {

    private static Dialog dialog;

    /**
     * Renders the layout to the PNG at caminhoStorage, writes a reduced copy to a timestamped
     * file, prints that copy and then blocks for 5 s. A null or empty codigo renders and prints
     * nothing; only System.gc runs. Any exception escaping the inner blocks stops the progress
     * dialog and clears Constantes.imprimindoComandasGeradas.
     */
    public static void impressaoQrCodeMultiplosTectoy(String codigo, final String textoImprimir, int vezes) {
        try {
            // Localizar arquivo de imagem no diretório do usuário
            String caminhoStorage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            final LinearLayout layoutImpressao = new LinearLayout(Constantes.getCtxAtual());
            layoutImpressao.setOrientation(LinearLayout.VERTICAL);
            layoutImpressao.setBackgroundColor(Color.WHITE);

            if (codigo != null && !codigo.isEmpty()) {
                for (int i = 0; i < vezes; i++) {
                    // Each copy gets its own bitmap of the same text.
                    Bitmap bmpTextoCkh = FuncoesGlobal.drawTextCielo(textoImprimir, 1155, -1, -1);


                    LinearLayout layouttotaltexto = new LinearLayout(Constantes.getCtxAtual());

                    layouttotaltexto.setOrientation(LinearLayout.HORIZONTAL);

                    layouttotaltexto.setWeightSum(2.0f);

                    layouttotaltexto.setGravity(Gravity.CENTER);

                    if (Constantes.logoCliente.exists()) {
                        LinearLayout container = new LinearLayout(Constantes.getCtxAtual());

                        Drawable logoMercado = null;
                        try {
                            if (Constantes.logoCliente.exists()) {
                                logoMercado = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } else {
                                logoMercado = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            logoMercado = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                        if (logoMercado != null) {

                            ImageView imagemLogo = new ImageView(Constantes.getCtxAtual());
                            // The cast assumes the logo decodes to a BitmapDrawable. Any other
                            // drawable type throws and lands in the outer catch, which aborts the
                            // whole print.
                            Bitmap logo = scaleBitmap(((BitmapDrawable) logoMercado).getBitmap(), 480, 360);

                            imagemLogo.setImageBitmap(logo);
                            container.setGravity(Gravity.CENTER);
                            container.addView(imagemLogo);

                        }

                        layouttotaltexto.addView(container, new LinearLayout.LayoutParams(-1, -1, 1));
                    }
                    layoutImpressao.addView(layouttotaltexto, new ViewGroup.LayoutParams(-1, -2));

                    ImageView layoutImpressaoCkh = new ImageView(Constantes.getCtxAtual());

                    layoutImpressaoCkh.setImageBitmap(bmpTextoCkh);

                    layoutImpressao.addView(layoutImpressaoCkh);

                    LinearLayout novoLayouyQr = new LinearLayout(Constantes.getCtxAtual());
                    novoLayouyQr.setOrientation(LinearLayout.VERTICAL);
                    novoLayouyQr.setBackgroundColor(Color.WHITE);

                    QRGEncoder qrGenEncoder = new QRGEncoder(
                            codigo, null, QRGContents.Type.TEXT,
                            900);

                    // A QR encoding failure drops only this copy's QR; its logo and text are still
                    // printed.
                    try {
                        Bitmap bitmap = qrGenEncoder.encodeAsBitmap();

                        Bitmap logo = bitmap;

                        LinearLayout linearOpcaoQr = new LinearLayout(Constantes.getCtxAtual());
                        linearOpcaoQr.setGravity(Gravity.CENTER);

                        ImageView imagemQr = new ImageView(Constantes.getCtxAtual());

                        imagemQr.setImageBitmap(logo);

                        linearOpcaoQr.addView(imagemQr);

                        // The 900 px QR bitmap sits in a slot 1400 px high that fills the parent's
                        // width.
                        ViewGroup.LayoutParams layoutParamsQr = new ViewGroup.LayoutParams(-1, 1400);

                        novoLayouyQr.addView(linearOpcaoQr, layoutParamsQr);

                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                    // Width is fixed at 1155 and height wraps all repeated copies. Setting it each
                    // iteration gives the same result.
                    layoutImpressao.setLayoutParams(new LinearLayout.LayoutParams(1155, -2));
                    layoutImpressao.addView(novoLayouyQr);
                }

                // This full-size PNG goes to a fixed path and is overwritten on every call. Only
                // the scaled copy below is sent to the printer.
                FileOutputStream outputStream = new FileOutputStream(caminhoStorage);
                Bitmap layoutBmp = FuncoesGlobal.layoutGenerateBitmap(layoutImpressao);
                layoutBmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();

                try {
                    // Integer division of the scaled size truncates, e.g. a 1155 px width / 3.05 =
                    // 378.68 becomes 378.
                    int newWidth = new Double(layoutBmp.getWidth() / 3.05).intValue(); // TIRAR O DIVISOR PARA IR GRANDE
                    int newHeight = new Double(layoutBmp.getHeight() / 3.05).intValue(); // TIRAR O DIVISOR PARA IR GRANDE

                    Bitmap bitmapOriginal = layoutBmp;
                    Bitmap bitmapCompactado = Bitmap.createScaledBitmap(bitmapOriginal, newWidth, newHeight, true);

                    // The file name is only distinct to the millisecond.
                    String time = Long.toString(Calendar.getInstance().getTimeInMillis());

                    String caminho = Constantes.getPathImagemCliente() + "/cupom_imp_" + time + ".png";

                    File file = new File(caminho);
                    FileOutputStream fileOutputSavePedido = null;
                    try {
                        file.createNewFile();
                    } catch (IOException e) {

                    }
                    try {
                        fileOutputSavePedido = new FileOutputStream(file);
                    } catch (FileNotFoundException exception) {
                        exception.printStackTrace();
                    }

                    bitmapCompactado.compress(Bitmap.CompressFormat.PNG, 100, fileOutputSavePedido);

                    try {
                        fileOutputSavePedido.flush();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                    try {
                        fileOutputSavePedido.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                    try {
                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                            CustomProgressDialog dialogProgress = new CustomProgressDialog(Constantes.getCtxAtual());

                            // A new observable replaces any earlier one, so observers attached by
                            // a previous print stop receiving progress.
                            Constantes.observableCustomProgress = new ObservableCustomProgress();
                            Constantes.observableCustomProgress.addObserver(dialogProgress.observerProgress);


                            CustomProgressDialog.startProgress(Constantes.getCtxAtual(), 0, "Imprimindo cupom presente...");

                        });

                        // Printing continues on the calling thread right after the dialog is
                        // posted, so it can start before the dialog is shown.
                        boolean imprimiu = Constantes.imprimirImagemTecToy(caminho, true);

                        System.out.println("status_imp:" + imprimiu);
                        // Blank lines feed paper past the printed image.
                        Constantes.imprimirTecToy("\n\n\n");
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(CustomProgressDialog::stopProgress);


                    } catch (Exception e) {
                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(CustomProgressDialog::stopProgress);
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Log.v("erroimpressao", e.toString());
                    e.printStackTrace();
                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(CustomProgressDialog::stopProgress);
                }

                // Just quiet thread
                try {
                    // This pause happens only after a print attempt and blocks the calling thread
                    // for 5 s.
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            System.gc();

        } catch (Exception e) {
            ((Activity) Constantes.getCtxAtual()).runOnUiThread(CustomProgressDialog::stopProgress);
            e.printStackTrace();
            Constantes.imprimindoComandasGeradas = false;
            System.gc();
        }

    }

    /**
     * Returns one bitmap, 1155 wide, stacked in this order: main text section, indexed blocks from
     * configuracoes, then the queue text and QR.
     */
    private static Bitmap generateImagePrintCaixa(String textoImprimirMaior, int tamanhoTextoComanda, String qrCode, boolean imprimirLogo, JSONObject configuracoes) {

        final LinearLayout layoutImpressao = new LinearLayout(Constantes.getCtxAtual());
        layoutImpressao.setOrientation(LinearLayout.VERTICAL);
        layoutImpressao.setBackgroundColor(Color.WHITE);

        // The configured size replaces the argument only when the caller passes -1 or less. The
        // updated value also decides whether the queue block at the end is drawn.
        if (tamanhoTextoComanda <= -1 && configuracoes != null && configuracoes.length() > 0) {
            if (configuracoes.has("tamanhoFonte")) {
                try {
                    tamanhoTextoComanda = configuracoes.getInt("tamanhoFonte");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Blank main text skips its logo and QR as well, because both are nested under this check.
        if (textoImprimirMaior != null && !textoImprimirMaior.trim().equals("")) {

            Bitmap textocomandaMaior = FuncoesGlobal.drawText(textoImprimirMaior, 1155, -1, tamanhoTextoComanda);

            LinearLayout layouttotaltexto = new LinearLayout(Constantes.getCtxAtual());

            layouttotaltexto.setOrientation(LinearLayout.HORIZONTAL);

            layouttotaltexto.setWeightSum(2.0f);

            layouttotaltexto.setGravity(Gravity.CENTER);

            // The logo is drawn only when the caller asks for it and the file exists.
            if (imprimirLogo && Constantes.logoCliente.exists()) {
                LinearLayout container = new LinearLayout(Constantes.getCtxAtual());

                Drawable logoMercado;
                try {
                    if (Constantes.logoCliente.exists()) {
                        logoMercado = Drawable.createFromPath(Constantes.logoCliente.getPath());
                    } else {
                        logoMercado = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    logoMercado = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                }
                if (logoMercado != null) {

                    ImageView imagemLogo = new ImageView(Constantes.getCtxAtual());
                    Bitmap logo = scaleBitmap(((BitmapDrawable) logoMercado).getBitmap(), 480, 360);

                    imagemLogo.setImageBitmap(logo);
                    container.setGravity(Gravity.CENTER);
                    container.addView(imagemLogo);

                }

                layouttotaltexto.addView(container, new LinearLayout.LayoutParams(-1, -1, 1));
            }
            layoutImpressao.addView(layouttotaltexto, new ViewGroup.LayoutParams(-1, -2));

            ImageView layoutImpressaoCkh = new ImageView(Constantes.getCtxAtual());

            layoutImpressaoCkh.setImageBitmap(textocomandaMaior);

            layoutImpressao.addView(layoutImpressaoCkh);

            if (qrCode != null && !qrCode.trim().equals("")) {

                LinearLayout layoutQrPadrao = new LinearLayout(Constantes.getCtxAtual());
                QRGEncoder qrGenEncoder = new QRGEncoder(
                        qrCode, null, QRGContents.Type.TEXT,
                        900);

                try {
                    Bitmap bitmap = qrGenEncoder.encodeAsBitmap();

                    ImageView imagemQr = new ImageView(Constantes.getCtxAtual());

                    imagemQr.setImageBitmap(bitmap);


                    layoutQrPadrao.setGravity(Gravity.CENTER);

                    layoutQrPadrao.addView(imagemQr);

                } catch (WriterException e) {
                    e.printStackTrace();
                }

                // The main QR uses 900 px. Indexed blocks use 680, and the queue QR uses 800 or
                // 1155.
                layoutImpressao.addView(layoutQrPadrao, new LinearLayout.LayoutParams(-1, -1, 1));
            }


        }

        // Blocos adicionais (logo, QR code e texto) indexados nas configurações
        if (configuracoes != null && configuracoes.length() > 0) {
            // Indexes 0 to 99 are scanned even when keys are missing. A JSONException, such as a
            // non-integer "logoImprimir_" value, breaks the loop and drops that index and every
            // later one.
            for (int i = 0; i < 100; i++) {
                try {
                    boolean imprimirLogoTop;
                    // A logo is printed by default; only an explicit 0 turns it off for this
                    // index.
                    if (!configuracoes.has("logoImprimir_" + i) || configuracoes.getInt("logoImprimir_" + i) != 0) {
                        imprimirLogoTop = true;
                    } else {
                        imprimirLogoTop = false;
                    }

                    int tamTextoItem;
                    if (configuracoes.has("tamanhoFonte_" + i)) {
                        tamTextoItem = configuracoes.getInt("tamanhoFonte_" + i);
                    } else {
                        tamTextoItem = -1;
                    }

                    String qrCodeItem = "";
                    if (!configuracoes.has("QrCodeImprimir_" + i) || configuracoes.getString("QrCodeImprimir_" + i).equals("")) {

                    } else {
                        qrCodeItem = configuracoes.getString("QrCodeImprimir_" + i);
                    }
                    String textoItem = "";
                    if (!configuracoes.has("textoImprimir_" + i) || configuracoes.getString("textoImprimir_" + i).equals("")) {

                    } else {
                        textoItem = configuracoes.getString("textoImprimir_" + i);
                    }

                    // A block is drawn only when its text is non-blank and not the literal string
                    // "null". A QR or logo key without text prints nothing.
                    if (!textoItem.trim().equals("") && !textoItem.trim().equals("null")) {
                        Bitmap textocomandaMaiorItem = FuncoesGlobal.drawText(textoItem, 1155, -1, tamTextoItem);

                        LinearLayout layoutMasterCupomItem = new LinearLayout(Constantes.getCtxAtual());

                        layoutMasterCupomItem.setOrientation(LinearLayout.VERTICAL);
                        layoutMasterCupomItem.setBackgroundColor(Color.WHITE);

                        // Inside a block the order is logo, QR, then text, unlike the main
                        // section, which places text before its QR.
                        if (imprimirLogoTop) {
                            Drawable logoMercado;
                            try {
                                // No exists() check here. A null result from createFromPath skips
                                // the logo without using the fallback.
                                logoMercado = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                                logoMercado = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }

                            if (logoMercado != null) {
                                LinearLayout containerLogo = new LinearLayout(Constantes.getCtxAtual());
                                containerLogo.setGravity(Gravity.CENTER);

                                // Indexed-block logos are scaled to 450x300, smaller than the
                                // 480x360 used in the main section.
                                Bitmap logo = scaleBitmap(((BitmapDrawable) logoMercado).getBitmap(), 450, 300);

                                ImageView imagemLogo = new ImageView(Constantes.getCtxAtual());
                                imagemLogo.setImageBitmap(logo);
                                containerLogo.addView(imagemLogo);

                                layoutMasterCupomItem.addView(containerLogo, new ViewGroup.LayoutParams(-1, -1));

                            }
                        }

                        if (qrCodeItem != null && !qrCodeItem.trim().equals("")) {

                            QRGEncoder qrGenEncoder = new QRGEncoder(
                                    qrCodeItem, null, QRGContents.Type.TEXT,
                                    680);

                            try {
                                Bitmap bitmap = qrGenEncoder.encodeAsBitmap();

                                LinearLayout layoutQrPadrao = new LinearLayout(Constantes.getCtxAtual());
                                layoutQrPadrao.setGravity(Gravity.CENTER);

                                ImageView imagemQr = new ImageView(Constantes.getCtxAtual());

                                imagemQr.setImageBitmap(bitmap);

                                layoutQrPadrao.addView(imagemQr);

                                layoutMasterCupomItem.addView(layoutQrPadrao, new ViewGroup.LayoutParams(-1, -1));

                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        }

                        ImageView textoImprimirItem = new ImageView(Constantes.getCtxAtual());

                        textoImprimirItem.setImageBitmap(textocomandaMaiorItem);

                        layoutMasterCupomItem.addView(textoImprimirItem);

                        layoutMasterCupomItem.setLayoutParams(new LinearLayout.LayoutParams(1155, -2));

                        layoutImpressao.addView(layoutMasterCupomItem);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        //fim loop para imprimir o resto dos pedidos nas comandas ampliadas
        if (tamanhoTextoComanda <= -1 && configuracoes != null && configuracoes.length() > 0) {
            // Both keys are needed. A missing "qr_code_fila_pedido" throws, leaves the value null
            // and skips the whole section.
            if (configuracoes.has("texto_fila_pedido")) {
                String textoPedidoAmpliado = null;
                String qrCodePedidoAmpliado = null;
                try {
                    textoPedidoAmpliado = configuracoes.getString("texto_fila_pedido");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    qrCodePedidoAmpliado = configuracoes.getString("qr_code_fila_pedido");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (textoPedidoAmpliado != null && !textoPedidoAmpliado.trim().equals("") && qrCodePedidoAmpliado != null && !qrCodePedidoAmpliado.trim().equals("")) {
                        // Queue text is always drawn at size 80, whatever the configured font
                        // size.
                        Bitmap textocomandaMaior = FuncoesGlobal.drawText(textoPedidoAmpliado, 1155, -1, 80);

                        LinearLayout layouttotaltexto = new LinearLayout(Constantes.getCtxAtual());

                        layouttotaltexto.setOrientation(LinearLayout.HORIZONTAL);

                        layouttotaltexto.setWeightSum(2.0f);

                        layouttotaltexto.setGravity(Gravity.CENTER);

                        layoutImpressao.addView(layouttotaltexto, new ViewGroup.LayoutParams(-1, -2));


                        ImageView textocomandaMaiorImage = new ImageView(Constantes.getCtxAtual());

                        textocomandaMaiorImage.setImageBitmap(textocomandaMaior);

                        layoutImpressao.addView(textocomandaMaiorImage);

                        if (qrCodePedidoAmpliado != null && !qrCodePedidoAmpliado.trim().equals("")) {
                            LinearLayout containerComanda = new LinearLayout(Constantes.getCtxAtual());
                            QRGEncoder qrGenEncoder;

                            // Any of the three flags selects the 1155 size. Only flagQrCodeMaior
                            // is cleared here, so that flag affects a single render; the other two
                            // stay set.
                            if (Constantes.flagImpressaoMaior || Constantes.flagComandaTextoMaior || Constantes.flagQrCodeMaior) {
                                Constantes.flagQrCodeMaior = false;
                                qrGenEncoder = new QRGEncoder(
                                        qrCodePedidoAmpliado, null, QRGContents.Type.TEXT,
                                        1155);

                            } else {
                                qrGenEncoder = new QRGEncoder(
                                        qrCodePedidoAmpliado, null, QRGContents.Type.TEXT,
                                        800);

                            }

                            try {
                                Bitmap bitmap = qrGenEncoder.encodeAsBitmap();

                                ImageView qrCodeImagem = new ImageView(Constantes.getCtxAtual());
                                qrCodeImagem.setImageBitmap(bitmap);

                                containerComanda.setGravity(Gravity.CENTER);
                                containerComanda.addView(qrCodeImagem);

                            } catch (WriterException e) {
                                e.printStackTrace();
                            }

                            layoutImpressao.addView(containerComanda, new LinearLayout.LayoutParams(-1, -1, 1));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Fixed 1155 width and wrapped height, matching the width used for every text bitmap
        // above.
        layoutImpressao.setLayoutParams(new LinearLayout.LayoutParams(1155, -2));


        System.gc();
        return layoutGenerateBitmap(layoutImpressao);
    }

}
