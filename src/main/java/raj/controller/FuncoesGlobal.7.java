package raj.controller;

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
import raj.justa.JustaTerminalHelper;
import raj.mercadopago.MercadoPagoTerminalHelper;

import rajtecnologia.pdv.R;

/**
 * Printing helpers that build a receipt layout with a logo, a text block and a QR code,
 * then send it to a printer.
 */
public class FuncoesGlobal {

    public static void impressaoQrCodeSimplesTecToy(String qrCodeDataTecToy, String cupomFiscalTecToyForImpressao) {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.WHITE);

            // Null or empty QR data skips all rendering and printing.
            if (qrCodeDataTecToy != null && !qrCodeDataTecToy.isEmpty()) {
                // Pixel width of the text bitmap. The outer layout is fixed to this same width
                // further down, so text and layout line up.
                int widthCupom = 1155;
                Bitmap textoCupom = drawTextCielo(cupomFiscalTecToyForImpressao, widthCupom, Color.WHITE, Color.WHITE);

                LinearLayout imgLogoLinearLayout = new LinearLayout(Constantes.getCtxAtual());
                imgLogoLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                imgLogoLinearLayout.setWeightSum(2);
                imgLogoLinearLayout.setGravity(Gravity.CENTER);
                // Without a client logo file, the logo row is still added but holds no view.
                if (Constantes.logoCliente.exists()) {
                    final LinearLayout imgLogoLinearLayouts = new LinearLayout(Constantes.getCtxAtual());
                    //Cria o Drawable
                    Drawable drawable;
                    try {
                        if (Constantes.logoCliente.exists()) {
                            drawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                        } else {
                            drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                    } catch (Exception e) { // Verifica Exception se a imagem não existir, utiliza a padrão
                        e.printStackTrace();
                        drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                    // Drawable.createFromPath returns null when the file can't be decoded, and
                    // then the logo cell is added with no image. The cast to BitmapDrawable throws
                    // if the file yields another drawable type. The outer catch then drops the
                    // whole print.
                    if (drawable != null) {
                        //Cria um ImageView
                        ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                        //Seta o Drawable na Imageview
                        imgLogo.setImageBitmap(scaleBitmap(((BitmapDrawable) drawable).getBitmap(), 480, 360));
                        imgLogoLinearLayouts.setGravity(Gravity.CENTER);
                        imgLogoLinearLayouts.addView(imgLogo);
                    }

                    imgLogoLinearLayout.addView(imgLogoLinearLayouts, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }

                linearLayout.addView(imgLogoLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                ImageView textViewLeftAux = new ImageView(Constantes.getCtxAtual());
                textViewLeftAux.setImageBitmap(textoCupom);
                linearLayout.addView(textViewLeftAux);

                final LinearLayout imgLogoLinear = new LinearLayout(Constantes.getCtxAtual());
                imgLogoLinear.setOrientation(LinearLayout.VERTICAL);
                imgLogoLinear.setBackgroundColor(Color.WHITE);

                FileOutputStream fileOutputStream = null;
                // The QR bitmap is requested at 900 px and centred in a 1400 px high cell, which
                // leaves white margin above and below it. After the 3.05 reduction the code is
                // about 295 px wide.
                QRGEncoder qr = new QRGEncoder(qrCodeDataTecToy, null, QRGContents.Type.TEXT, 900);
                try {
                    Bitmap bitmap = qr.encodeAsBitmap();

                    final LinearLayout imgLogoLinearLayout1 = new LinearLayout(Constantes.getCtxAtual());
                    imgLogoLinearLayout1.setGravity(Gravity.CENTER);
                    ImageView view = new ImageView(Constantes.getCtxAtual());
                    view.setImageBitmap(bitmap);
                    imgLogoLinearLayout1.addView(view);

                    imgLogoLinear.addView(imgLogoLinearLayout1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400));
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                // Set after all rows are built. It fixes the outer layout width at 1155 px, the
                // same width used for the text bitmap.
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(widthCupom, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.addView(imgLogoLinear);

                // The full-size render is written here as PNG bytes whatever the file extension.
                // Each call overwrites the same file.
                FileOutputStream imagemOutputStream = new FileOutputStream(path);
                Bitmap bitmapImage = layoutGenerateBitmap(linearLayout);
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, imagemOutputStream);
                imagemOutputStream.close();
                try {
                    // The rendered layout is shrunk by 3.05 before printing. With the 1155 px
                    // width set below, 1155 / 3.05 = 378.7, which the int cast truncates to 378
                    // px. Each 1400 px QR cell ends up about 459 px high.
                    int reqWidth = (int) (bitmapImage.getWidth() / 3.05);
                    int reqHeight = (int) (bitmapImage.getHeight() / 3.05);

                    // Filtering is on, so the reduced image is smoothed instead of sampled pixel
                    // by pixel.
                    Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapImage, reqWidth, reqHeight, true);

                    // The name is the current time in milliseconds, so two receipts made in the
                    // same millisecond share one file.
                    String fileName = Long.toString(Calendar.getInstance().getTimeInMillis());
                    String caminhoCupom = Constantes.getPathImagemCliente() + "/cupom_imp_" + fileName + ".png";
                    File arquivoCupom = new File(caminhoCupom);
                    try {
                        // A failure here is ignored. Opening the stream below creates the file
                        // anyway when its folder exists.
                        arquivoCupom.createNewFile();
                    } catch (IOException e) {
                    }

                    try {
                        fileOutputStream = new FileOutputStream(arquivoCupom);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // write the compressed bitmap at the destination specified by file.
                    bitmapResized.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

                    try {
                        fileOutputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Prints from the timestamped file, not from the full-size image in the
                        // Download folder, so the printer gets the copy reduced by 3.05.
                        boolean statusImpressao = Constantes.imprimirImagemTecToy(caminhoCupom, true);
                        System.out.println("status_imp:"+statusImpressao);

                        // Three line feeds follow the image to advance the paper past it.
                        Constantes.imprimirTecToy("\n\n\n");
                        AtivaDialogHandler(5,"","",0,0);

                    } catch (Exception e1) {
                        e1.printStackTrace();

                    }
                } catch (Exception e) {
                    Log.v("erroimpressao", e.toString());
                    e.printStackTrace();
                }
            }

            // This path clears imprimindoComandasGeradas on success, after a printing failure, and
            // also when there is no QR data.
            Constantes.imprimindoComandasGeradas=false;
            // Only a request to the runtime. The layout bitmaps become unreachable once the method
            // returns.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            Constantes.imprimindoComandasGeradas=false;
            System.gc();
        }
    }

    public static void impressaoQrCodeSimplesJusta(String qrCodeDataJusta, String cupomFiscalJustaForImpressao) {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.WHITE);

            // Null or empty QR data skips rendering and printing entirely.
            if (qrCodeDataJusta != null && !qrCodeDataJusta.isEmpty()){
                int widthCupom = 1155;
                Bitmap textoCupom = drawTextCielo(cupomFiscalJustaForImpressao, widthCupom, Color.WHITE, Color.WHITE);

                LinearLayout imgLogoLinearLayout = new LinearLayout(Constantes.getCtxAtual());
                imgLogoLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                imgLogoLinearLayout.setWeightSum(2);
                imgLogoLinearLayout.setGravity(Gravity.CENTER);
                if (Constantes.logoCliente.exists()) {
                    final LinearLayout imgLogoLinearLayouts = new LinearLayout(Constantes.getCtxAtual());
                    //Cria o Drawable
                    Drawable drawable;
                    try {
                        if (Constantes.logoCliente.exists()) {
                            drawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                        } else {
                            drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                    } catch (Exception e) { // Verifica Exception se a imagem não existir, utiliza a padrão
                        e.printStackTrace();
                        drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                    // A null drawable leaves the logo cell empty. A non-bitmap drawable makes the
                    // cast throw, and the outer catch then drops the print.
                    if (drawable != null) {
                        //Cria um ImageView
                        ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                        //Seta o Drawable na Imageview
                        imgLogo.setImageBitmap(scaleBitmap(((BitmapDrawable) drawable).getBitmap(), 480, 360));
                        imgLogoLinearLayouts.setGravity(Gravity.CENTER);
                        imgLogoLinearLayouts.addView(imgLogo);
                    }

                    imgLogoLinearLayout.addView(imgLogoLinearLayouts, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }

                linearLayout.addView(imgLogoLinearLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                ImageView textViewLeftAux = new ImageView(Constantes.getCtxAtual());
                textViewLeftAux.setImageBitmap(textoCupom);
                linearLayout.addView(textViewLeftAux);

                final LinearLayout imgLogoLinear = new LinearLayout(Constantes.getCtxAtual());
                imgLogoLinear.setOrientation(LinearLayout.VERTICAL);
                imgLogoLinear.setBackgroundColor(Color.WHITE);

                QRGEncoder qr = new QRGEncoder(qrCodeDataJusta, null, QRGContents.Type.TEXT, 900);
                try {
                    Bitmap bitmap = qr.encodeAsBitmap();

                    final LinearLayout imgLogoLinearLayout1 = new LinearLayout(Constantes.getCtxAtual());
                    imgLogoLinearLayout1.setGravity(Gravity.CENTER);
                    ImageView view = new ImageView(Constantes.getCtxAtual());
                    view.setImageBitmap(bitmap);
                    imgLogoLinearLayout1.addView(view);

                    imgLogoLinear.addView(imgLogoLinearLayout1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400));
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(widthCupom, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.addView(imgLogoLinear);

                // The full-size render overwrites the same Download file on every call. It holds
                // PNG bytes whatever the extension.
                FileOutputStream fileOutputStream = new FileOutputStream(path);
                Bitmap bitmapImage = layoutGenerateBitmap(linearLayout);
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                try {
                    int reqWidth = (int) (bitmapImage.getWidth() / 3.05);
                    int reqHeight = (int) (bitmapImage.getHeight() / 3.05);

                    Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapImage, reqWidth, reqHeight, true);
                    // Prints straight from the in-memory bitmap. The Download file is written but
                    // not read back here.
                    JustaTerminalHelper.imprimirBitmap(bitmapResized);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Unlike the TecToy variant, the success path leaves imprimindoComandasGeradas as it
            // is. Only the catch below clears it.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            Constantes.imprimindoComandasGeradas=false;
            System.gc();
        }
    }

    public static void impressaoQrCodeMultiplosJusta(String qrCodeDataJusta, String cupomFiscalJustaForImpressao, int quantidadeProdutosCortesia) {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.WHITE);

            // Null or empty QR data skips every copy and the five-second wait.
            if (qrCodeDataJusta != null && !qrCodeDataJusta.isEmpty()){
                // Each pass appends one full copy of logo, text and QR code to the same vertical
                // layout, so all copies become one tall image sent by a single print call. With a
                // count of zero or less, the loop adds no views, yet the empty layout is still
                // rendered and sent.
                for(int c=0;c<quantidadeProdutosCortesia;c++) {
                    int widthCupom = 1155;
                    Bitmap textoCupom = drawTextCielo(cupomFiscalJustaForImpressao, widthCupom, Color.WHITE, Color.WHITE);

                    LinearLayout imgLogoLinearLayout = new LinearLayout(Constantes.getCtxAtual());
                    imgLogoLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    imgLogoLinearLayout.setWeightSum(2);
                    imgLogoLinearLayout.setGravity(Gravity.CENTER);
                    if (Constantes.logoCliente.exists()) {
                        final LinearLayout imgLogoLinearLayouts = new LinearLayout(Constantes.getCtxAtual());

                        //Cria o Drawable
                        Drawable drawable;
                        try {
                            if (Constantes.logoCliente.exists()) {
                                drawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } else {
                                drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                        } catch (Exception e) { // Verifica Exception se a imagem não existir, utiliza a padrão
                            e.printStackTrace();
                            drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }

                        // A null drawable leaves the logo cell empty. A non-bitmap drawable makes
                        // the cast throw and ends the whole batch in the outer catch.
                        if (drawable != null) {
                            //Cria um ImageView
                            ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                            //Seta o Drawable na Imageview
                            imgLogo.setImageBitmap(scaleBitmap(((BitmapDrawable) drawable).getBitmap(), 480, 360));
                            imgLogoLinearLayouts.setGravity(Gravity.CENTER);
                            imgLogoLinearLayouts.addView(imgLogo);
                        }

                        imgLogoLinearLayout.addView(imgLogoLinearLayouts, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    }

                    linearLayout.addView(imgLogoLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    ImageView textViewLeftAux = new ImageView(Constantes.getCtxAtual());
                    textViewLeftAux.setImageBitmap(textoCupom);
                    linearLayout.addView(textViewLeftAux);

                    final LinearLayout imgLogoLinear = new LinearLayout(Constantes.getCtxAtual());
                    imgLogoLinear.setOrientation(LinearLayout.VERTICAL);
                    imgLogoLinear.setBackgroundColor(Color.WHITE);

                    QRGEncoder qr = new QRGEncoder(qrCodeDataJusta, null, QRGContents.Type.TEXT, 900);
                    try {
                        Bitmap bitmap = qr.encodeAsBitmap();

                        final LinearLayout imgLogoLinearLayout1 = new LinearLayout(Constantes.getCtxAtual());
                        imgLogoLinearLayout1.setGravity(Gravity.CENTER);
                        ImageView view = new ImageView(Constantes.getCtxAtual());
                        view.setImageBitmap(bitmap);
                        imgLogoLinearLayout1.addView(view);

                        imgLogoLinear.addView(imgLogoLinearLayout1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400));
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                    // Re-applied on every pass with the same width, so the result matches setting
                    // it once.
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(widthCupom, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.addView(imgLogoLinear);
                }

                // Written once after the loop, so the file holds every copy stacked in one image.
                FileOutputStream fileOutputStream = new FileOutputStream(path);
                Bitmap bitmapImage = layoutGenerateBitmap(linearLayout);
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                try {
                    // The width shrinks to 1155 / 3.05 = 378 px. The height grows with the number
                    // of copies, since each copy adds its own logo, text and 1400 px QR cell.
                    int reqWidth = (int) (bitmapImage.getWidth() / 3.05);
                    int reqHeight = (int) (bitmapImage.getHeight() / 3.05);

                    Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapImage, reqWidth, reqHeight, true);
                    // A loading message is shown while the combined image of all copies is
                    // printed.
                    JustaTerminalHelper.imprimirBitmapComLoading(bitmapResized, "Imprimindo cupom presente...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //Tempo para imprimir o cupom de Cortesia Justa
                try {

                    // Blocks the calling thread for five seconds after the print call. It runs
                    // only when there was QR data, and it runs even if printing threw.
                    Thread.sleep(5000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The success path leaves imprimindoComandasGeradas untouched. Only the catch below
            // clears it.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            Constantes.imprimindoComandasGeradas=false;
            System.gc();
        }
    }

    public static void impressaoQrCodeSimplesMercadoPago(String qrCodeDataMercadoPago, String cupomFiscalMercadoPagoForImpressao) {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.WHITE);

            // Null or empty QR data skips rendering and printing entirely.
            if (qrCodeDataMercadoPago != null && !qrCodeDataMercadoPago.isEmpty()){
                int widthCupom = 1155;
                Bitmap textoCupom = drawTextCielo(cupomFiscalMercadoPagoForImpressao, widthCupom, Color.WHITE, Color.WHITE);

                LinearLayout imgLogoLinearLayout = new LinearLayout(Constantes.getCtxAtual());
                imgLogoLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                imgLogoLinearLayout.setWeightSum(2);
                imgLogoLinearLayout.setGravity(Gravity.CENTER);
                if (Constantes.logoCliente.exists()) {
                    final LinearLayout imgLogoLinearLayouts = new LinearLayout(Constantes.getCtxAtual());
                    //Cria o Drawable
                    Drawable drawable;
                    try {
                        if (Constantes.logoCliente.exists()) {
                            drawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                        } else {
                            drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                    } catch (Exception e) { // Verifica Exception se a imagem não existir, utiliza a padrão
                        e.printStackTrace();
                        drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                    // A null drawable leaves the logo cell empty. A non-bitmap drawable makes the
                    // cast throw, and the outer catch then drops the print.
                    if (drawable != null) {
                        //Cria um ImageView
                        ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                        //Seta o Drawable na Imageview
                        imgLogo.setImageBitmap(scaleBitmap(((BitmapDrawable) drawable).getBitmap(), 480, 360));
                        imgLogoLinearLayouts.setGravity(Gravity.CENTER);
                        imgLogoLinearLayouts.addView(imgLogo);
                    }

                    imgLogoLinearLayout.addView(imgLogoLinearLayouts, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }

                linearLayout.addView(imgLogoLinearLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                ImageView textViewLeftAux = new ImageView(Constantes.getCtxAtual());
                textViewLeftAux.setImageBitmap(textoCupom);
                linearLayout.addView(textViewLeftAux);

                final LinearLayout imgLogoLinear = new LinearLayout(Constantes.getCtxAtual());
                imgLogoLinear.setOrientation(LinearLayout.VERTICAL);
                imgLogoLinear.setBackgroundColor(Color.WHITE);

                QRGEncoder qr = new QRGEncoder(qrCodeDataMercadoPago, null, QRGContents.Type.TEXT, 900);
                try {
                    Bitmap bitmap = qr.encodeAsBitmap();

                    final LinearLayout imgLogoLinearLayout1 = new LinearLayout(Constantes.getCtxAtual());
                    imgLogoLinearLayout1.setGravity(Gravity.CENTER);
                    ImageView view = new ImageView(Constantes.getCtxAtual());
                    view.setImageBitmap(bitmap);
                    imgLogoLinearLayout1.addView(view);

                    imgLogoLinear.addView(imgLogoLinearLayout1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400));
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(widthCupom, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.addView(imgLogoLinear);

                FileOutputStream fileOutputStream = new FileOutputStream(path);
                Bitmap bitmapImage = layoutGenerateBitmap(linearLayout);
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                try {
                    int reqWidth = (int) (bitmapImage.getWidth() / 3.05);
                    int reqHeight = (int) (bitmapImage.getHeight() / 3.05);

                    Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapImage, reqWidth, reqHeight, true);
                    // Prints straight from the in-memory bitmap. The Download file is written but
                    // not read back here.
                    MercadoPagoTerminalHelper.imprimirBitmap(bitmapResized);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The success path leaves imprimindoComandasGeradas untouched. Only the catch below
            // clears it.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            Constantes.imprimindoComandasGeradas=false;
            System.gc();
        }
    }

    public static void impressaoQrCodeMultiplosMercadoPago(String qrCodeDataMercadoPago, String cupomFiscalMercadoPagoForImpressao, int quantidadeProdutosCortesia) {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.WHITE);

            // Null or empty QR data skips every copy and the five-second wait.
            if (qrCodeDataMercadoPago != null && !qrCodeDataMercadoPago.isEmpty()){
                // Each pass appends one full copy of logo, text and QR code to the same layout, so
                // all copies print as one image. A count of zero or less adds nothing, but the
                // empty layout is still rendered and sent.
                for(int c=0;c<quantidadeProdutosCortesia;c++) {
                    int widthCupom = 1155;
                    Bitmap textoCupom = drawTextCielo(cupomFiscalMercadoPagoForImpressao, widthCupom, Color.WHITE, Color.WHITE);

                    LinearLayout imgLogoLinearLayout = new LinearLayout(Constantes.getCtxAtual());
                    imgLogoLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    imgLogoLinearLayout.setWeightSum(2);
                    imgLogoLinearLayout.setGravity(Gravity.CENTER);
                    if (Constantes.logoCliente.exists()) {
                        final LinearLayout imgLogoLinearLayouts = new LinearLayout(Constantes.getCtxAtual());
                        //Cria o Drawable
                        Drawable drawable;
                        try {
                            if (Constantes.logoCliente.exists()) {
                                drawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } else {
                                drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                        } catch (Exception e) { // Verifica Exception se a imagem não existir, utiliza a padrão
                            e.printStackTrace();
                            drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }

                        // A null drawable leaves the logo cell empty. A non-bitmap drawable makes
                        // the cast throw and ends the whole batch in the outer catch.
                        if (drawable != null) {
                            //Cria um ImageView
                            ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                            //Seta o Drawable na Imageview
                            imgLogo.setImageBitmap(scaleBitmap(((BitmapDrawable) drawable).getBitmap(), 480, 360));
                            imgLogoLinearLayouts.setGravity(Gravity.CENTER);
                            imgLogoLinearLayouts.addView(imgLogo);
                        }

                        imgLogoLinearLayout.addView(imgLogoLinearLayouts, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    }

                    linearLayout.addView(imgLogoLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    ImageView textViewLeftAux = new ImageView(Constantes.getCtxAtual());
                    textViewLeftAux.setImageBitmap(textoCupom);
                    linearLayout.addView(textViewLeftAux);

                    final LinearLayout imgLogoLinear = new LinearLayout(Constantes.getCtxAtual());
                    imgLogoLinear.setOrientation(LinearLayout.VERTICAL);
                    imgLogoLinear.setBackgroundColor(Color.WHITE);

                    QRGEncoder qr = new QRGEncoder(qrCodeDataMercadoPago, null, QRGContents.Type.TEXT, 900);
                    try {
                        Bitmap bitmap = qr.encodeAsBitmap();

                        final LinearLayout imgLogoLinearLayout1 = new LinearLayout(Constantes.getCtxAtual());
                        imgLogoLinearLayout1.setGravity(Gravity.CENTER);
                        ImageView view = new ImageView(Constantes.getCtxAtual());
                        view.setImageBitmap(bitmap);
                        imgLogoLinearLayout1.addView(view);

                        imgLogoLinear.addView(imgLogoLinearLayout1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400));
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(widthCupom, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.addView(imgLogoLinear);
                }

                // Written once after the loop, so the file holds every copy stacked in one image.
                FileOutputStream fileOutputStream = new FileOutputStream(path);
                Bitmap bitmapImage = layoutGenerateBitmap(linearLayout);
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                try {
                    // The width shrinks to 1155 / 3.05 = 378 px. The height grows with each copy
                    // stacked in the loop.
                    int reqWidth = (int) (bitmapImage.getWidth() / 3.05);
                    int reqHeight = (int) (bitmapImage.getHeight() / 3.05);

                    Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapImage, reqWidth, reqHeight, true);
                    // A loading message is shown while the combined image of all copies is
                    // printed.
                    MercadoPagoTerminalHelper.imprimirBitmapComLoading(bitmapResized, "Imprimindo cupom presente...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //Tempo para imprimir o cupom de cortesia
                try {

                    // Blocks the calling thread for five seconds after the print call, only when
                    // there was QR data, and even if printing failed.
                    Thread.sleep(5000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The success path leaves imprimindoComandasGeradas untouched. Only the catch below
            // clears it.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            Constantes.imprimindoComandasGeradas=false;
            System.gc();
        }
    }
}
