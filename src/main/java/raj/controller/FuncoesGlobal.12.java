package raj.controller;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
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
     * Renders text as a bitmap exactly maxWidth wide and as tall as the wrapped text, with the
     * background filled first. text must not be null and maxWidth must be above 0.
     */
    public static Bitmap drawText(String text, int maxWidth, int backgroundColor, int fontSize) {
        // A negative size picks the size from the one-shot print flags, which are cleared on use
        if (fontSize < 0) {
            // flagImpressaoMaior wins when both flags are set, and only the flag that is used gets
            // cleared. The other stays set for the next call with a negative size. With both set,
            // the first text gets 60, the next 75, and any later one 53.
            if (Constantes.flagImpressaoMaior) {
                Constantes.flagImpressaoMaior = false;
                fontSize = 60;
            } else if (Constantes.flagComandaTextoMaior) {
                Constantes.flagComandaTextoMaior = false;
                fontSize = 75;
            } else {
                fontSize = 53;
            }
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Color.parseColor throws IllegalArgumentException if corTextoBitmap is not a color string
        // it accepts.
        paint.setColor(Color.parseColor(Constantes.corTextoBitmap));
        paint.setTextSize(fontSize);
        if (Constantes.flag_cupom_fiscal_bold == 1)
            paint.setTypeface(Typeface.DEFAULT_BOLD);

        // Keep line breaks, spaces and tabs when rendering through HTML
        String modText = text.replace("\n", "<br>").replace(" ", "&nbsp;").replace("\t", "&emsp;");

        Spanned texto = Html.fromHtml(modText);
        StaticLayout mTextLayout = new StaticLayout(texto, paint, maxWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // ARGB_8888 costs 4 bytes per pixel, so 1155 wide by 2000 tall is about 9.2 MB.
        Bitmap bitmap = Bitmap.createBitmap(maxWidth, mTextLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);
        // A new bitmap is transparent, so the background is painted before the text goes on top.
        canvas.drawPaint(backgroundPaint);
        canvas.save();
        canvas.translate(0, 0);
        mTextLayout.draw(canvas);
        canvas.restore();
        System.gc();
        return bitmap;
    }

    /**
     * Builds one vertical white layout and renders it to a single bitmap. It holds the main text
     * with an optional logo row and QR, then the indexed extra blocks from privateInfo, then the
     * order-queue block. privateInfo may be null or empty.
     */
    private static Bitmap generateImagePrintStoneT2s(String comandaStr, int tamanhoFonteComanda, String qrComanda, boolean inserirImagem, JSONObject privateInfo) {
        LinearLayout linearLayoutMaster = new LinearLayout(Constantes.getCtxAtual());
        linearLayoutMaster.setOrientation(LinearLayout.VERTICAL);
        linearLayoutMaster.setBackgroundColor(Color.WHITE);
        // A size of -1 or less means the caller left it open, so privateInfo's tamanhoFonte is
        // tried. If that is absent or not an int, the size stays negative and drawText picks it
        // from the print flags.
        if (tamanhoFonteComanda <= -1)
            if (privateInfo != null && privateInfo.length() > 0 && privateInfo.has("tamanhoFonte")) {
                try {
                    tamanhoFonteComanda = privateInfo.getInt("tamanhoFonte");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        // A blank comandaStr skips the logo, the text and qrComanda alike.
        if (comandaStr != null && !comandaStr.trim().equals("")) {
            Bitmap bitmapText = drawText(comandaStr, 1155, Color.WHITE, tamanhoFonteComanda);
            LinearLayout llImagemQrText = new LinearLayout(Constantes.getCtxAtual());
            llImagemQrText.setOrientation(LinearLayout.HORIZONTAL);
            // With a weight sum of 2 and the logo at weight 1, the logo gets half of the row's
            // width. Without a logo the row stays empty.
            llImagemQrText.setWeightSum(2);
            llImagemQrText.setGravity(Gravity.CENTER);
            if (inserirImagem && Constantes.logoCliente.exists()) {
                LinearLayout linearLayoutLogo = new LinearLayout(Constantes.getCtxAtual());
                Drawable tempDrawable;
                try {
                    if (Constantes.logoCliente.exists())
                        tempDrawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                    else
                        tempDrawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                } catch (Exception e) {
                    e.printStackTrace();
                    tempDrawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                }
                // A null drawable still leaves the empty logo container in the row, where it keeps
                // its weight.
                if (tempDrawable != null) {
                    ImageView imageView = new ImageView(Constantes.getCtxAtual());

                    // The drawable must be a BitmapDrawable, or this cast throws
                    // ClassCastException out of the method.
                    imageView.setImageBitmap(scaleBitmap(((BitmapDrawable) tempDrawable).getBitmap(), 480, 360));

                    linearLayoutLogo.setGravity(Gravity.CENTER);
                    linearLayoutLogo.addView(imageView);
                }
                llImagemQrText.addView(linearLayoutLogo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            }
            linearLayoutMaster.addView(llImagemQrText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView ivComandaText = new ImageView(Constantes.getCtxAtual());
            ivComandaText.setImageBitmap(bitmapText);

            linearLayoutMaster.addView(ivComandaText);

            if (qrComanda != null && !qrComanda.trim().equals("")) {
                LinearLayout linearLayoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                // The main QR is a 700 px square; the extra blocks use 500.
                int tamanhoImage = 700;
                QRGEncoder toGenerate = new QRGEncoder(qrComanda, null, "TEXT_TYPE", tamanhoImage);

                try {
                    Bitmap mBitmap = toGenerate.encodeAsBitmap();
                    ImageView ivQrcode = new ImageView(Constantes.getCtxAtual());
                    ivQrcode.setImageBitmap(mBitmap);
                    linearLayoutQrCode.setGravity(Gravity.CENTER);
                    linearLayoutQrCode.addView(ivQrcode);
                } catch (final WriterException e) {
                    e.printStackTrace();
                }
                linearLayoutMaster.addView(linearLayoutQrCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            }
        }
        // Extra print blocks, indexed by the key suffix
        if (privateInfo != null && privateInfo.length() > 0) {
            int i = 0;
            // The break below is what ends a failing index. i++ sits inside the try, so a
            // JSONException, such as a tamanhoFonte_N that is not a number, would otherwise retry
            // the same index forever. The break also drops every later index. Absent indices are
            // just skipped, so the numbering may have gaps.
            while (i < 100) {
                try {
                    boolean inserirImagemAux = true;
                    // The logo is on by default; only an explicit logoImprimir_N of 0 turns it
                    // off.
                    if (privateInfo.has("logoImprimir_" + i) && privateInfo.getInt("logoImprimir_" + i) == 0) {
                        inserirImagemAux = false;
                    }
                    // -1 hands the size to drawText's flags, so each block without tamanhoFonte_N
                    // can consume one of them.
                    int tamanhoFonte = -1;
                    if (privateInfo.has("tamanhoFonte_" + i)) {
                        tamanhoFonte = privateInfo.getInt("tamanhoFonte_" + i);
                    }
                    String auxQrComanda = "";
                    // A key that is present with an empty value is treated like an absent one.
                    if (privateInfo.has("QrCodeImprimir_" + i) && !privateInfo.getString("QrCodeImprimir_" + i).equals("")) {
                        auxQrComanda = privateInfo.getString("QrCodeImprimir_" + i);
                    }
                    String auxComanda = "";
                    if (privateInfo.has("textoImprimir_" + i) && !privateInfo.getString("textoImprimir_" + i).equals("")) {
                        auxComanda = privateInfo.getString("textoImprimir_" + i);
                    }
                    // org.json's getString turns a JSON null into the text "null", so that value
                    // is filtered out like an empty one. An index with a QR code but no text adds
                    // nothing at all.
                    if (!auxComanda.trim().equals("") && !auxComanda.trim().equals("null")) {
                        Bitmap bitmapText = drawText(auxComanda, 1155, Color.WHITE, tamanhoFonte);
                        LinearLayout linearLayoutimagemQr = new LinearLayout(Constantes.getCtxAtual());
                        linearLayoutimagemQr.setOrientation(LinearLayout.VERTICAL);
                        linearLayoutimagemQr.setBackgroundColor(Color.WHITE);
                        if (inserirImagemAux) {
                            // There is no exists() check here. A missing file makes createFromPath
                            // return null rather than throw, so the block prints without a logo.
                            // The bundled img_marca is only used when decoding throws.
                            Drawable tempDrawable = null;
                            try {
                                tempDrawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                                tempDrawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                            if (tempDrawable != null) {
                                LinearLayout linearLayoutLogo = new LinearLayout(Constantes.getCtxAtual());
                                linearLayoutLogo.setGravity(Gravity.CENTER);
                                ImageView imageView = new ImageView(Constantes.getCtxAtual());
                                imageView.setImageBitmap(scaleBitmap(((BitmapDrawable) tempDrawable).getBitmap(), 450, 300));
                                linearLayoutLogo.addView(imageView);
                                linearLayoutimagemQr.addView(linearLayoutLogo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        }

                        if (auxQrComanda != null && !auxQrComanda.trim().equals("")) {
                            int tamanhoImage = 500;
                            QRGEncoder toGenerate = new QRGEncoder(auxQrComanda, null, "TEXT_TYPE", tamanhoImage);
                            try {
                                Bitmap mBitmap = toGenerate.encodeAsBitmap();
                                LinearLayout linearLayoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                                linearLayoutQrCode.setGravity(Gravity.CENTER);
                                ImageView ivQrcode = new ImageView(Constantes.getCtxAtual());
                                ivQrcode.setImageBitmap(mBitmap);
                                linearLayoutQrCode.addView(ivQrcode);
                                linearLayoutimagemQr.addView(linearLayoutQrCode, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            } catch (final WriterException e) {
                                e.printStackTrace();
                            }
                        }
                        // Inside an extra block the order is logo, QR, then text, so the code sits
                        // above its text. In the main block the text comes before the QR.
                        ImageView ivComandaText = new ImageView(Constantes.getCtxAtual());
                        ivComandaText.setImageBitmap(bitmapText);
                        linearLayoutimagemQr.addView(ivComandaText);
                        // Each extra block is fixed at 1155 px wide, the same width the text
                        // bitmaps are drawn at.
                        linearLayoutimagemQr.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
                        linearLayoutMaster.addView(linearLayoutimagemQr);
                    }
                    i++;
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        String textoFila = null;
        String qrFila = null;
        // This tests the size after the fallback above. A tamanhoFonte in privateInfo, or any size
        // of 0 or more from the caller, therefore suppresses the queue block. Both
        // texto_fila_pedido and qr_code_fila_pedido must be non-blank for it to print.
        if (tamanhoFonteComanda <= -1)
            if (privateInfo != null && privateInfo.length() > 0 && privateInfo.has("texto_fila_pedido")) {
                try {
                    textoFila = privateInfo.getString("texto_fila_pedido");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // A missing qr_code_fila_pedido leaves qrFila null, which skips the whole
                    // queue block below.
                    qrFila = privateInfo.getString("qr_code_fila_pedido");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (textoFila != null && !textoFila.trim().equals("") && qrFila != null && !qrFila.trim().equals("")) {
                        // Queue text always uses size 80, so it never consumes the print flags.
                        Bitmap bitmapText = drawText(textoFila, 1155, Color.WHITE, 80);
                        LinearLayout llImagemQrText = new LinearLayout(Constantes.getCtxAtual());
                        llImagemQrText.setOrientation(LinearLayout.HORIZONTAL);
                        llImagemQrText.setWeightSum(2);
                        llImagemQrText.setGravity(Gravity.CENTER);
                        linearLayoutMaster.addView(llImagemQrText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        ImageView ivComandaText = new ImageView(Constantes.getCtxAtual());

                        ivComandaText.setImageBitmap(bitmapText);

                        linearLayoutMaster.addView(ivComandaText);

                        if (qrFila != null && !qrFila.trim().equals("")) {
                            LinearLayout linearLayoutQrCode = new LinearLayout(Constantes.getCtxAtual());

                            QRGEncoder countryQr = null;
                            // Only flagQrCodeMaior is cleared here; the other two flags are read
                            // and left as they are. By this point any earlier drawText call with a
                            // negative size may already have cleared one of them. So the main text
                            // and the extra blocks decide whether this QR is drawn 1155 px wide or
                            // 700.
                            if ((Constantes.flagImpressaoMaior) || (Constantes.flagComandaTextoMaior) || (Constantes.flagQrCodeMaior)) {
                                Constantes.flagQrCodeMaior = false;
                                countryQr = new QRGEncoder(qrFila, null, "TEXT_TYPE", 1155);
                            } else {
                                countryQr = new QRGEncoder(qrFila, null, "TEXT_TYPE", 700);
                            }

                            try {
                                Bitmap mBitmap = countryQr.encodeAsBitmap();
                                ImageView ivQrcode = new ImageView(Constantes.getCtxAtual());
                                ivQrcode.setImageBitmap(mBitmap);
                                linearLayoutQrCode.setGravity(Gravity.CENTER);
                                linearLayoutQrCode.addView(ivQrcode);
                            } catch (final WriterException e) {
                                e.printStackTrace();
                            }
                            linearLayoutMaster.addView(linearLayoutQrCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        linearLayoutMaster.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
        System.gc();
        Bitmap bitmapRetorno = layoutGenerateBitmap(linearLayoutMaster);
        return bitmapRetorno;
    }

    /**
     * Same structure and rules as the builder above, but with drawTextCielo for the main and extra
     * texts, QR sizes of 800 and 680, and its own render helper. The queue text still goes through
     * drawText.
     */
    private static Bitmap generateImagePrintCielo(String comandaStr, int tamanhoFonteComanda, String qrComanda, boolean inserirImagem, JSONObject privateInfo) {
        LinearLayout linearLayoutMaster = new LinearLayout(Constantes.getCtxAtual());
        linearLayoutMaster.setOrientation(LinearLayout.VERTICAL);
        linearLayoutMaster.setBackgroundColor(Color.WHITE);
        if (tamanhoFonteComanda <= -1)
            if (privateInfo != null && privateInfo.length() > 0 && privateInfo.has("tamanhoFonte")) {
                try {
                    tamanhoFonteComanda = privateInfo.getInt("tamanhoFonte");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        if (comandaStr != null && !comandaStr.trim().equals("")) {
            Bitmap bitmapText = drawTextCielo(comandaStr, 1155, Color.WHITE, tamanhoFonteComanda);
            LinearLayout llImagemQrText = new LinearLayout(Constantes.getCtxAtual());
            llImagemQrText.setOrientation(LinearLayout.HORIZONTAL);

            llImagemQrText.setWeightSum(2);
            llImagemQrText.setGravity(Gravity.CENTER);
            if (inserirImagem && Constantes.logoCliente.exists()) {
                LinearLayout linearLayoutLogo = new LinearLayout(Constantes.getCtxAtual());
                Drawable tempDrawable = null;
                try {
                    if (Constantes.logoCliente.exists())
                        tempDrawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                    else
                        tempDrawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                } catch (Exception e) {
                    e.printStackTrace();
                    tempDrawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                }
                if (tempDrawable != null) {
                    ImageView imageView = new ImageView(Constantes.getCtxAtual());
                    imageView.setImageBitmap(scaleBitmap(((BitmapDrawable) tempDrawable).getBitmap(), 480, 360));
                    linearLayoutLogo.setGravity(Gravity.CENTER);
                    linearLayoutLogo.addView(imageView);
                }
                llImagemQrText.addView(linearLayoutLogo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            }
            linearLayoutMaster.addView(llImagemQrText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView ivComandaText = new ImageView(Constantes.getCtxAtual());
            ivComandaText.setImageBitmap(bitmapText);
            linearLayoutMaster.addView(ivComandaText);

            if (qrComanda != null && !qrComanda.trim().equals("")) {
                LinearLayout linearLayoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                int tamanhoImage = 800;
                QRGEncoder imageQr = new QRGEncoder(qrComanda, null, "TEXT_TYPE", tamanhoImage);
                try {
                    Bitmap mBitmap = imageQr.encodeAsBitmap();
                    ImageView ivQrcode = new ImageView(Constantes.getCtxAtual());
                    ivQrcode.setImageBitmap(mBitmap);
                    linearLayoutQrCode.setGravity(Gravity.CENTER);
                    linearLayoutQrCode.addView(ivQrcode);
                } catch (final WriterException e) {
                    e.printStackTrace();
                }
                linearLayoutMaster.addView(linearLayoutQrCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            }
        }
        // Extra print blocks, indexed by the key suffix
        if (privateInfo != null && privateInfo.length() > 0) {
            int i = 0;
            while (i < 100) {
                try {
                    boolean inserirImagemAux = true;
                    if (privateInfo.has("logoImprimir_" + i) && privateInfo.getInt("logoImprimir_" + i) == 0) {
                        inserirImagemAux = false;
                    }
                    int tamanhoFonte = -1;
                    if (privateInfo.has("tamanhoFonte_" + i)) {
                        tamanhoFonte = privateInfo.getInt("tamanhoFonte_" + i);
                    }
                    String auxQrComanda = "";
                    if (privateInfo.has("QrCodeImprimir_" + i) && !privateInfo.getString("QrCodeImprimir_" + i).equals("")) {
                        auxQrComanda = privateInfo.getString("QrCodeImprimir_" + i);
                    }
                    String auxComanda = "";
                    if (privateInfo.has("textoImprimir_" + i) && !privateInfo.getString("textoImprimir_" + i).equals("")) {
                        auxComanda = privateInfo.getString("textoImprimir_" + i);
                    }
                    if (!auxComanda.trim().equals("") && !auxComanda.trim().equals("null")) {
                        Bitmap bitmapText = drawTextCielo(auxComanda, 1155, Color.WHITE, tamanhoFonte);
                        LinearLayout linearLayoutimagemQr = new LinearLayout(Constantes.getCtxAtual());
                        linearLayoutimagemQr.setOrientation(LinearLayout.VERTICAL);
                        linearLayoutimagemQr.setBackgroundColor(Color.WHITE);

                        if (inserirImagemAux) {
                            Drawable tempDrawable = null;
                            try {
                                tempDrawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                                tempDrawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                            if (tempDrawable != null) {
                                LinearLayout linearLayoutLogo = new LinearLayout(Constantes.getCtxAtual());
                                linearLayoutLogo.setGravity(Gravity.CENTER);
                                ImageView imageView = new ImageView(Constantes.getCtxAtual());
                                imageView.setImageBitmap(scaleBitmap(((BitmapDrawable) tempDrawable).getBitmap(), 450, 300));
                                linearLayoutLogo.addView(imageView);
                                linearLayoutimagemQr.addView(linearLayoutLogo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        }

                        if (auxQrComanda != null && !auxQrComanda.trim().equals("")) {
                            int tamanhoImage = 680;
                            QRGEncoder imageQr = new QRGEncoder(auxQrComanda, null, "TEXT_TYPE", tamanhoImage);
                            try {
                                Bitmap mBitmap = imageQr.encodeAsBitmap();
                                LinearLayout linearLayoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                                linearLayoutQrCode.setGravity(Gravity.CENTER);
                                ImageView ivQrcode = new ImageView(Constantes.getCtxAtual());
                                ivQrcode.setImageBitmap(mBitmap);
                                linearLayoutQrCode.addView(ivQrcode);
                                linearLayoutimagemQr.addView(linearLayoutQrCode, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            } catch (final WriterException e) {
                                e.printStackTrace();
                            }
                        }
                        ImageView ivComandaText = new ImageView(Constantes.getCtxAtual());
                        ivComandaText.setImageBitmap(bitmapText);

                        linearLayoutimagemQr.addView(ivComandaText);
                        linearLayoutimagemQr.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));

                        linearLayoutMaster.addView(linearLayoutimagemQr);
                    }
                    i++;
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        String textoFila = null;
        String qrFila = null;
        if (tamanhoFonteComanda <= -1)
            if (privateInfo != null && privateInfo.length() > 0 && privateInfo.has("texto_fila_pedido")) {
                try {
                    textoFila = privateInfo.getString("texto_fila_pedido");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    qrFila = privateInfo.getString("qr_code_fila_pedido");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (textoFila != null && !textoFila.trim().equals("") && qrFila != null && !qrFila.trim().equals("")) {
                        Bitmap bitmapText = drawText(textoFila, 1155, Color.WHITE, 80);
                        LinearLayout llImagemQrText = new LinearLayout(Constantes.getCtxAtual());
                        llImagemQrText.setOrientation(LinearLayout.HORIZONTAL);

                        llImagemQrText.setWeightSum(2);
                        llImagemQrText.setGravity(Gravity.CENTER);

                        linearLayoutMaster.addView(llImagemQrText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        ImageView ivComandaText = new ImageView(Constantes.getCtxAtual());

                        ivComandaText.setImageBitmap(bitmapText);

                        linearLayoutMaster.addView(ivComandaText);

                        if (qrFila != null && !qrFila.trim().equals("")) {
                            LinearLayout linearLayoutQrCode = new LinearLayout(Constantes.getCtxAtual());

                            QRGEncoder countryQr = null;
                            if ((Constantes.flagImpressaoMaior) || (Constantes.flagComandaTextoMaior) || (Constantes.flagQrCodeMaior)) {
                                Constantes.flagQrCodeMaior = false;
                                countryQr = new QRGEncoder(qrFila, null, "TEXT_TYPE", 1155);
                            } else {
                                // With no flag set, the queue QR here is 800 px, against 700 in
                                // the builder above.
                                countryQr = new QRGEncoder(qrFila, null, "TEXT_TYPE", 800);
                            }

                            try {
                                Bitmap mBitmap = countryQr.encodeAsBitmap();
                                ImageView ivQrcode = new ImageView(Constantes.getCtxAtual());
                                ivQrcode.setImageBitmap(mBitmap);
                                linearLayoutQrCode.setGravity(Gravity.CENTER);
                                linearLayoutQrCode.addView(ivQrcode);
                            } catch (final WriterException e) {
                                e.printStackTrace();
                            }
                            linearLayoutMaster.addView(linearLayoutQrCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        linearLayoutMaster.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
        System.gc();
        Bitmap bitmapRetorno = layoutGenerateBitmapCielo(linearLayoutMaster);
        return bitmapRetorno;
    }

    /**
     * Same steps as layoutGenerateBitmap, including the null return when the layout measures to
     * zero.
     */
    private static Bitmap layoutGenerateBitmapCielo(LinearLayout linearLayout) {
        Bitmap mBitmapFull = null;
        try {
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            linearLayout.layout(0, 0, linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight());
            mBitmapFull = Bitmap.createBitmap(linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(mBitmapFull);
            linearLayout.draw(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        return mBitmapFull;
    }

    /**
     * Measures with UNSPECIFIED in both axes, so the layout takes its natural size: the widest
     * child sets the width and the stacked children the height. An empty layout measures 0 by 0,
     * and Bitmap.createBitmap then throws IllegalArgumentException. The catch turns that into a
     * null return, so callers must accept a null bitmap.
     */
    private static Bitmap layoutGenerateBitmap(LinearLayout linearLayout) {
        Bitmap mBitmapFull = null;
        try {
            // These params replace the fixed 1155 width the caller set, so the bitmap width comes
            // only from measuring the children.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // layout() has to follow measure() and come before draw(); without it every child
            // keeps zero bounds and nothing is painted.
            linearLayout.layout(0, 0, linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight());
            mBitmapFull = Bitmap.createBitmap(linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(mBitmapFull);
            linearLayout.draw(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        return mBitmapFull;
    }

}
