package raj.controller;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidmads.library.qrgenearator.QRGEncoder;
import com.google.zxing.WriterException;
import org.json.JSONException;
import org.json.JSONObject;

import rajtecnologia.pdv.R;

public class FuncoesGlobal {

    /**
     * Builds the print as a white vertical LinearLayout and passes it to layoutGenerateBitmap. The
     * blocks go in this order: an optional header with logo, text and QR code; up to 100
     * configured items; then an order-queue text and QR code. A null or empty jsonConfiguracoes
     * leaves only the header.
     */
    private static Bitmap generateImagePrintStone(String texto, int fonteTexto, String qrCode, boolean usarLogo, JSONObject jsonConfiguracoes){
        LinearLayout layoutMainPrint = new LinearLayout(Constantes.getCtxAtual());
        layoutMainPrint.setOrientation(LinearLayout.VERTICAL);
        layoutMainPrint.setBackgroundColor(Color.WHITE);

        // A negative fonteTexto means the caller gave no size, so "tamanhoFonte" from the config
        // is used instead. If that value is not an int, fonteTexto keeps the caller's negative
        // value.
        if(fonteTexto <= -1 && jsonConfiguracoes != null && jsonConfiguracoes.length() > 0 && jsonConfiguracoes.has("tamanhoFonte")) {
            try {
                fonteTexto = jsonConfiguracoes.getInt("tamanhoFonte");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }



        //informacoes cliente
        if(texto != null && !texto.trim().equals("")) {
            Bitmap bitmapTexto = drawText(texto, 1155, Color.WHITE, fonteTexto);
            LinearLayout layoutHeader = new LinearLayout(Constantes.getCtxAtual());
            layoutHeader.setOrientation(LinearLayout.HORIZONTAL);
            layoutHeader.setWeightSum(2);
            layoutHeader.setGravity(Gravity.CENTER);

            // The logo file's existence is checked before loading. If loading throws, the bundled
            // img_marca is used in its place.
            if (usarLogo && Constantes.logoCliente.exists()) {
                LinearLayout layoutLogoCliente = new LinearLayout(Constantes.getCtxAtual());
                Drawable drawLogo = null;
                try {
                    if(Constantes.logoCliente.exists()){
                        drawLogo = Drawable.createFromPath(Constantes.logoCliente.getPath());
                    }else{
                        drawLogo = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    drawLogo = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                }
                if (drawLogo != null) {
                    ImageView imgLogoCliente = new ImageView(Constantes.getCtxAtual());
                    // The decoded logo must be a BitmapDrawable. Any other Drawable type throws
                    // ClassCastException here, and no handler in this method catches it.
                    Bitmap bmpLogoCliente = ((BitmapDrawable) drawLogo).getBitmap();
                    Bitmap bmpLogo = scaleBitmap(bmpLogoCliente, 480, 360);
                    imgLogoCliente.setImageBitmap(bmpLogo);
                    layoutLogoCliente.setGravity(Gravity.CENTER);
                    layoutLogoCliente.addView(imgLogoCliente);
                }
                // The logo container gets weight 1 out of the header's weightSum of 2.
                layoutHeader.addView(layoutLogoCliente, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }

            layoutMainPrint.addView(layoutHeader, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView imgCabecalho = new ImageView(Constantes.getCtxAtual());
            imgCabecalho.setImageBitmap(bitmapTexto);
            layoutMainPrint.addView(imgCabecalho);

            if (qrCode != null && !qrCode.trim().equals("")) {
                LinearLayout layoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                // QR sizes used in this method are 900 for the header, 680 for items, and 800 or
                // 1155 for the queue. 1155 matches the full print width.
                QRGEncoder qrgEncoder = new QRGEncoder(qrCode, null, "TEXT_TYPE", 900);
                try {
                    Bitmap bmpQRCode = qrgEncoder.encodeAsBitmap();
                    ImageView img = new ImageView(Constantes.getCtxAtual());
                    img.setImageBitmap(bmpQRCode);
                    layoutQrCode.setGravity(Gravity.CENTER);
                    layoutQrCode.addView(img);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                layoutMainPrint.addView(layoutQrCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
        }

        //itens
        if (jsonConfiguracoes != null && jsonConfiguracoes.length() > 0) {
            // Items come from suffixed keys "_0" to "_99", and each key is checked with has(), so
            // gaps in the numbering are allowed. A JSONException on any item, such as a
            // non-integer "logoImprimir_i", ends the loop. Items already added are kept and later
            // indexes are dropped.
            for (int i = 0; i < 100; i++) {
                try {
                    String textoImprimir = "";
                    String qrCodeImprimir = "";
                    boolean usarLogoItem = true;
                    int fonteItem = -1;

                    if (jsonConfiguracoes.has("logoImprimir_" + i)) {
                        int resultLogoImprimir = jsonConfiguracoes.getInt("logoImprimir_" + i);
                        // Only the exact value 0 hides the item logo. Any other integer, or a
                        // missing key, keeps it.
                        if (resultLogoImprimir == 0) {
                            usarLogoItem = false;
                        }
                    }

                    if (jsonConfiguracoes.has("tamanhoFonte_" + i)) {
                        fonteItem = jsonConfiguracoes.getInt("tamanhoFonte_" + i);
                    }
                    if (jsonConfiguracoes.has("QrCodeImprimir_" + i) && !jsonConfiguracoes.getString("QrCodeImprimir_" + i).equals("")) {
                        qrCodeImprimir = jsonConfiguracoes.getString("QrCodeImprimir_" + i);
                    }

                    if (jsonConfiguracoes.has("textoImprimir_" + i) && !jsonConfiguracoes.getString("textoImprimir_" + i).equals("")) {
                        textoImprimir = jsonConfiguracoes.getString("textoImprimir_" + i);
                    }


                    // A text equal to "null" counts as absent, like a blank one. An item without
                    // text is skipped whole, so its logo and QR code are not printed either.
                    if (!textoImprimir.trim().equals("") && !textoImprimir.trim().equals("null")) {
                        Bitmap bitmapTexto = drawText(textoImprimir, 1155, Color.WHITE, fonteItem);
                        LinearLayout layoutLinha = new LinearLayout(Constantes.getCtxAtual());
                        layoutLinha.setOrientation(LinearLayout.VERTICAL);
                        layoutLinha.setBackgroundColor(Color.WHITE);

                        // Unlike the header, this branch does not check logoCliente.exists(). When
                        // createFromPath returns null, the item prints without a logo. The bundled
                        // img_marca is used only when createFromPath throws.
                        if (usarLogoItem) {

                            Drawable drawLogo = null;
                            try {
                                drawLogo = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                                drawLogo = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                            if (drawLogo != null) {
                                LinearLayout layoutLogo = new LinearLayout(Constantes.getCtxAtual());
                                layoutLogo.setGravity(Gravity.CENTER);
                                ImageView imgLogoCliente = new ImageView(Constantes.getCtxAtual());
                                Bitmap bmpLogoCliente = ((BitmapDrawable) drawLogo).getBitmap();
                                // Item logos use a 450 by 300 target, smaller than the 480 by 360
                                // header logo.
                                Bitmap bmpLogo = scaleBitmap(bmpLogoCliente, 450, 300);
                                imgLogoCliente.setImageBitmap(bmpLogo);
                                layoutLogo.addView(imgLogoCliente);
                                layoutLinha.addView(layoutLogo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        }

                        if (qrCodeImprimir != null && !qrCodeImprimir.trim().equals("")) {
                            QRGEncoder qrgEncoder = new QRGEncoder(qrCodeImprimir, null, "TEXT_TYPE", 680);
                            try {
                                Bitmap bmpQRCode = qrgEncoder.encodeAsBitmap();
                                LinearLayout layoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                                layoutQrCode.setGravity(Gravity.CENTER);

                                ImageView img = new ImageView(Constantes.getCtxAtual());
                                img.setImageBitmap(bmpQRCode);
                                layoutQrCode.addView(img);
                                layoutLinha.addView(layoutQrCode, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        }

                        // Inside an item, the order is logo, then QR code, then text, so the text
                        // prints below its own QR code. In the header, the text comes before the
                        // QR code.
                        ImageView imgLinhaComanda = new ImageView(Constantes.getCtxAtual());
                        imgLinhaComanda.setImageBitmap(bitmapTexto);
                        layoutLinha.addView(imgLinhaComanda);
                        // Each item row is fixed at 1155 px wide to match the main layout's width.
                        layoutLinha.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
                        layoutMainPrint.addView(layoutLinha);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        // This block runs only while fonteTexto is still <= -1 after the fallback above. A config
        // holding a usable "tamanhoFonte" therefore suppresses the order-queue section, even when
        // "texto_fila_pedido" is present.
        if(fonteTexto <= -1 && jsonConfiguracoes != null && jsonConfiguracoes.length() > 0 && jsonConfiguracoes.has("texto_fila_pedido")){
            String textoFilaPedido = null;
            String qrCodeFilaPedido = null;

            try{
                textoFilaPedido = jsonConfiguracoes.getString("texto_fila_pedido");
            }catch (JSONException e1){
                e1.printStackTrace();
            }

            try{
                qrCodeFilaPedido = jsonConfiguracoes.getString("qr_code_fila_pedido");
            }catch (JSONException e1){
                e1.printStackTrace();
            }
            try{
                // The queue section needs both text and QR code to be non-blank. If either is
                // missing, nothing from this section is added.
                if(textoFilaPedido != null && !textoFilaPedido.trim().equals("") && qrCodeFilaPedido != null && !qrCodeFilaPedido.trim().equals("")){
                    // The queue text always uses size 80, whatever font the caller or config asked
                    // for.
                    Bitmap bitmapTexto = drawText(textoFilaPedido, 1155, Color.WHITE, 80);
                    LinearLayout layoutFilaPedido = new LinearLayout(Constantes.getCtxAtual());
                    layoutFilaPedido.setOrientation(LinearLayout.HORIZONTAL);
                    layoutFilaPedido.setWeightSum(2);
                    layoutFilaPedido.setGravity(Gravity.CENTER);

                    layoutMainPrint.addView(layoutFilaPedido, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    ImageView imgFilaPedido = new ImageView(Constantes.getCtxAtual());
                    imgFilaPedido.setImageBitmap(bitmapTexto);
                    layoutMainPrint.addView(imgFilaPedido);

                    if (qrCodeFilaPedido != null && !qrCodeFilaPedido.trim().equals("")) {

                        LinearLayout layoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                        int tamanhoQrCode = 0;
                        QRGEncoder qrgEncoder = null;
                        // Any of the three flags gives a full-width 1155 px code. Only
                        // flagQrCodeMaior is cleared here, so it enlarges a single queue QR code,
                        // while the other two flags stay set and keep enlarging later prints.
                        if(Constantes.flagImpressaoMaior || Constantes.flagComandaTextoMaior || Constantes.flagQrCodeMaior){
                            tamanhoQrCode = 1155;
                            Constantes.flagQrCodeMaior = false;
                            qrgEncoder = new QRGEncoder(qrCodeFilaPedido, null, "TEXT_TYPE", tamanhoQrCode);
                        }else{
                            tamanhoQrCode = 800;
                            qrgEncoder = new QRGEncoder(qrCodeFilaPedido, null, "TEXT_TYPE", tamanhoQrCode);
                        }



                        try {
                            Bitmap bmpQRCode = qrgEncoder.encodeAsBitmap();
                            ImageView img = new ImageView(Constantes.getCtxAtual());
                            img.setImageBitmap(bmpQRCode);
                            layoutQrCode.setGravity(Gravity.CENTER);
                            layoutQrCode.addView(img);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        layoutMainPrint.addView(layoutQrCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    }
                }
            }catch (Exception e1){
                e1.printStackTrace();
            }

        }

        // The whole print is 1155 px wide and as tall as its content. Every block above relies on
        // this width.
        layoutMainPrint.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
        // This only requests a collection, and the runtime may ignore it. The bitmaps built above
        // stay referenced by their views until layoutGenerateBitmap has used them.
        System.gc();
        return layoutGenerateBitmap(layoutMainPrint);

    }

    /**
     * Mirrors generateImagePrintStone step for step, with the same keys, sizes and order. A change
     * to either layout has to be made in both to keep the prints alike.
     */
    private static Bitmap generateImagePrintMercadoPago(String texto, int fonteTexto, String qrCode, boolean usarLogo, JSONObject jsonConfiguracoes){
        LinearLayout layoutMainPrint = new LinearLayout(Constantes.getCtxAtual());
        layoutMainPrint.setOrientation(LinearLayout.VERTICAL);
        layoutMainPrint.setBackgroundColor(Color.WHITE);

        // A negative fonteTexto falls back to "tamanhoFonte". A value there that can be used also
        // disables the order-queue block further down.
        if(fonteTexto <= -1 && jsonConfiguracoes != null && jsonConfiguracoes.length() > 0 && jsonConfiguracoes.has("tamanhoFonte")) {
            try {
                fonteTexto = jsonConfiguracoes.getInt("tamanhoFonte");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }



        //informacoes cliente
        if(texto != null && !texto.trim().equals("")) {
            Bitmap bitmapTexto = drawText(texto, 1155, Color.WHITE, fonteTexto);
            LinearLayout layoutHeader = new LinearLayout(Constantes.getCtxAtual());
            layoutHeader.setOrientation(LinearLayout.HORIZONTAL);
            layoutHeader.setWeightSum(2);
            layoutHeader.setGravity(Gravity.CENTER);

            if (usarLogo && Constantes.logoCliente.exists()) {
                LinearLayout layoutLogoCliente = new LinearLayout(Constantes.getCtxAtual());
                Drawable drawLogo = null;
                try {
                    if(Constantes.logoCliente.exists()){
                        drawLogo = Drawable.createFromPath(Constantes.logoCliente.getPath());
                    }else{
                        drawLogo = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    drawLogo = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                }
                if (drawLogo != null) {
                    ImageView imgLogoCliente = new ImageView(Constantes.getCtxAtual());
                    Bitmap bmpLogoCliente = ((BitmapDrawable) drawLogo).getBitmap();
                    Bitmap bmpLogo = scaleBitmap(bmpLogoCliente, 480, 360);
                    imgLogoCliente.setImageBitmap(bmpLogo);
                    layoutLogoCliente.setGravity(Gravity.CENTER);
                    layoutLogoCliente.addView(imgLogoCliente);
                }
                layoutHeader.addView(layoutLogoCliente, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }

            layoutMainPrint.addView(layoutHeader, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView imgCabecalho = new ImageView(Constantes.getCtxAtual());
            imgCabecalho.setImageBitmap(bitmapTexto);
            layoutMainPrint.addView(imgCabecalho);

            if (qrCode != null && !qrCode.trim().equals("")) {
                LinearLayout layoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                QRGEncoder qrgEncoder = new QRGEncoder(qrCode, null, "TEXT_TYPE", 900);
                try {
                    Bitmap bmpQRCode = qrgEncoder.encodeAsBitmap();
                    ImageView img = new ImageView(Constantes.getCtxAtual());
                    img.setImageBitmap(bmpQRCode);
                    layoutQrCode.setGravity(Gravity.CENTER);
                    layoutQrCode.addView(img);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                layoutMainPrint.addView(layoutQrCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
        }

        //itens
        if (jsonConfiguracoes != null && jsonConfiguracoes.length() > 0) {
            // Keys "_0" to "_99" are read with gaps allowed. The first JSONException stops the
            // loop, and items already added are kept.
            for (int i = 0; i < 100; i++) {
                try {
                    String textoImprimir = "";
                    String qrCodeImprimir = "";
                    boolean usarLogoItem = true;
                    int fonteItem = -1;

                    if (jsonConfiguracoes.has("logoImprimir_" + i)) {
                        int resultLogoImprimir = jsonConfiguracoes.getInt("logoImprimir_" + i);
                        // Only the value 0 turns the item logo off.
                        if (resultLogoImprimir == 0) {
                            usarLogoItem = false;
                        }
                    }

                    if (jsonConfiguracoes.has("tamanhoFonte_" + i)) {
                        fonteItem = jsonConfiguracoes.getInt("tamanhoFonte_" + i);
                    }
                    if (jsonConfiguracoes.has("QrCodeImprimir_" + i) && !jsonConfiguracoes.getString("QrCodeImprimir_" + i).equals("")) {
                        qrCodeImprimir = jsonConfiguracoes.getString("QrCodeImprimir_" + i);
                    }

                    if (jsonConfiguracoes.has("textoImprimir_" + i) && !jsonConfiguracoes.getString("textoImprimir_" + i).equals("")) {
                        textoImprimir = jsonConfiguracoes.getString("textoImprimir_" + i);
                    }


                    // Blank text or the text "null" skips the whole item, including its logo and
                    // QR code.
                    if (!textoImprimir.trim().equals("") && !textoImprimir.trim().equals("null")) {
                        Bitmap bitmapTexto = drawText(textoImprimir, 1155, Color.WHITE, fonteItem);
                        LinearLayout layoutLinha = new LinearLayout(Constantes.getCtxAtual());
                        layoutLinha.setOrientation(LinearLayout.VERTICAL);
                        layoutLinha.setBackgroundColor(Color.WHITE);

                        // There is no exists() check here. A null from createFromPath prints the
                        // item without a logo.
                        if (usarLogoItem) {

                            Drawable drawLogo = null;
                            try {
                                drawLogo = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                                drawLogo = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                            if (drawLogo != null) {
                                LinearLayout layoutLogo = new LinearLayout(Constantes.getCtxAtual());
                                layoutLogo.setGravity(Gravity.CENTER);
                                ImageView imgLogoCliente = new ImageView(Constantes.getCtxAtual());
                                Bitmap bmpLogoCliente = ((BitmapDrawable) drawLogo).getBitmap();
                                Bitmap bmpLogo = scaleBitmap(bmpLogoCliente, 450, 300);
                                imgLogoCliente.setImageBitmap(bmpLogo);
                                layoutLogo.addView(imgLogoCliente);
                                layoutLinha.addView(layoutLogo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        }

                        if (qrCodeImprimir != null && !qrCodeImprimir.trim().equals("")) {
                            QRGEncoder qrgEncoder = new QRGEncoder(qrCodeImprimir, null, "TEXT_TYPE", 680);
                            try {
                                Bitmap bmpQRCode = qrgEncoder.encodeAsBitmap();
                                LinearLayout layoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                                layoutQrCode.setGravity(Gravity.CENTER);

                                ImageView img = new ImageView(Constantes.getCtxAtual());
                                img.setImageBitmap(bmpQRCode);
                                layoutQrCode.addView(img);
                                layoutLinha.addView(layoutQrCode, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        }

                        ImageView imgLinhaComanda = new ImageView(Constantes.getCtxAtual());
                        imgLinhaComanda.setImageBitmap(bitmapTexto);
                        layoutLinha.addView(imgLinhaComanda);
                        layoutLinha.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
                        layoutMainPrint.addView(layoutLinha);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        // Runs only when fonteTexto is still <= -1 after the "tamanhoFonte" fallback.
        if(fonteTexto <= -1 && jsonConfiguracoes != null && jsonConfiguracoes.length() > 0 && jsonConfiguracoes.has("texto_fila_pedido")){
            String textoFilaPedido = null;
            String qrCodeFilaPedido = null;

            try{
                textoFilaPedido = jsonConfiguracoes.getString("texto_fila_pedido");
            }catch (JSONException e1){
                e1.printStackTrace();
            }

            try{
                qrCodeFilaPedido = jsonConfiguracoes.getString("qr_code_fila_pedido");
            }catch (JSONException e1){
                e1.printStackTrace();
            }
            try{
                if(textoFilaPedido != null && !textoFilaPedido.trim().equals("") && qrCodeFilaPedido != null && !qrCodeFilaPedido.trim().equals("")){
                    Bitmap bitmapTexto = drawText(textoFilaPedido, 1155, Color.WHITE, 80);
                    LinearLayout layoutFilaPedido = new LinearLayout(Constantes.getCtxAtual());
                    layoutFilaPedido.setOrientation(LinearLayout.HORIZONTAL);
                    layoutFilaPedido.setWeightSum(2);
                    layoutFilaPedido.setGravity(Gravity.CENTER);

                    layoutMainPrint.addView(layoutFilaPedido, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    ImageView imgFilaPedido = new ImageView(Constantes.getCtxAtual());
                    imgFilaPedido.setImageBitmap(bitmapTexto);
                    layoutMainPrint.addView(imgFilaPedido);

                    if (qrCodeFilaPedido != null && !qrCodeFilaPedido.trim().equals("")) {

                        LinearLayout layoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                        int tamanhoQrCode = 0;
                        QRGEncoder qrgEncoder = null;
                        // Any of the flags gives a 1155 px code. Only flagQrCodeMaior is reset, so
                        // it affects one queue QR code.
                        if(Constantes.flagImpressaoMaior || Constantes.flagComandaTextoMaior || Constantes.flagQrCodeMaior){
                            tamanhoQrCode = 1155;
                            Constantes.flagQrCodeMaior = false;
                            qrgEncoder = new QRGEncoder(qrCodeFilaPedido, null, "TEXT_TYPE", tamanhoQrCode);
                        }else{
                            tamanhoQrCode = 800;
                            qrgEncoder = new QRGEncoder(qrCodeFilaPedido, null, "TEXT_TYPE", tamanhoQrCode);
                        }



                        try {
                            Bitmap bmpQRCode = qrgEncoder.encodeAsBitmap();
                            ImageView img = new ImageView(Constantes.getCtxAtual());
                            img.setImageBitmap(bmpQRCode);
                            layoutQrCode.setGravity(Gravity.CENTER);
                            layoutQrCode.addView(img);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        layoutMainPrint.addView(layoutQrCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    }
                }
            }catch (Exception e1){
                e1.printStackTrace();
            }

        }

        layoutMainPrint.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
        System.gc();
        return layoutGenerateBitmap(layoutMainPrint);

    }

}
