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
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPag;
import com.getnet.posdigital.PosDigital;
import com.getnet.posdigital.printer.IPrinterCallback;
import com.google.zxing.WriterException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.io.FileOutputStream;
import java.util.ArrayList;
import raj.adapter.CustomProgressDialog;
import raj.observable.ObservableCustomProgress;
import raj.pagseguro.impressao.PrinterUseCase;
import raj.rede.RedeTerminalHelper;

import rajtecnologia.pdv.R;

/**
 * Static helpers that print one or more receipt copies made of a logo, a text image and a QR code,
 * one method per terminal family.
 */
public class FuncoesGlobal {

    private static Dialog dialog;


    /**
     * Builds the receipt as views, renders it to one bitmap, saves it to file_path, shrinks it and
     * prints it through RedeTerminalHelper. A null or empty QR string skips everything except the
     * gc hint.
     */
    public static void impressaoQrCodeMultiplosRede(String strQrCodeIImpressao, String textoImpQrCodeCliente, int qtdeImpQrCodeCliente){
        try{

            /*
             * quando é maior que 1, ele imprime mais de uma via no cupom
             * dos clientes
             */

            String file_path= Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout layoutPrincipal = new LinearLayout(Constantes.getCtxAtual());
            layoutPrincipal.setOrientation(LinearLayout.VERTICAL);
            layoutPrincipal.setBackgroundColor(Color.WHITE);

            if (strQrCodeIImpressao!=null && !strQrCodeIImpressao.isEmpty()) {

                // Each pass appends one complete copy (logo row, text image, QR code) to
                // layoutPrincipal. All copies therefore end up stacked in a single image that is
                // printed once. With a count of 0 or less, an empty layout is still rendered,
                // saved and printed.
                for (int j=0; j < qtdeImpQrCodeCliente; j++){

                    //criando o texto do pdv em imagem bitmap
                    Bitmap textoImgPDV = drawTextCielo(textoImpQrCodeCliente, 1155, -1, -1);

                    //adicionando imagem da marca
                    LinearLayout linearVazio = new LinearLayout(Constantes.getCtxAtual());
                    linearVazio.setOrientation(LinearLayout.HORIZONTAL);
                    // weightSum 2 is paired with the single child's weight 1 at 93; changing one
                    // without the other changes how much of the row the logo block takes.
                    linearVazio.setWeightSum(2);
                    linearVazio.setGravity(Gravity.CENTER);

                    LinearLayout linearLayoutImgMarca;

                    // Without a logo file the row is still added, just empty. The inner exists()
                    // check repeats this one, so its else branch runs only if the file vanishes in
                    // between.
                    if(Constantes.logoCliente.exists()) {

                        linearLayoutImgMarca = new LinearLayout(Constantes.getCtxAtual());

                        Drawable imgMarca = null;
                        // Drawable.createFromPath returns null rather than throwing when the file
                        // cannot be decoded. In that case the row gets no logo, and img_marca is
                        // used only when an exception is raised.
                        try {
                            //logo do cliente pdv
                            if (Constantes.logoCliente.exists()) {
                                imgMarca = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } else {
                                imgMarca = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            imgMarca = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                        if (imgMarca != null) {
                            ImageView ivLogoPrintQrCode = new ImageView(Constantes.getCtxAtual());
                            // This cast is outside the inner try. A logo that does not decode to a
                            // BitmapDrawable throws ClassCastException into the outer catch, which
                            // abandons the whole print.
                            ivLogoPrintQrCode.setImageBitmap(FuncoesGlobal.scaleBitmap(((BitmapDrawable) imgMarca).getBitmap(), 480, 360));

                            linearLayoutImgMarca.setGravity(Gravity.CENTER);
                            linearLayoutImgMarca.addView(ivLogoPrintQrCode);
                        }

                        linearVazio.addView(linearLayoutImgMarca, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

                    }
                    layoutPrincipal.addView(linearVazio, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                    //add imagem criada do texto
                    ImageView ivTextoCupPDV = new ImageView(Constantes.getCtxAtual());
                    ivTextoCupPDV.setImageBitmap(textoImgPDV);
                    layoutPrincipal.addView(ivTextoCupPDV);


                    //add imagem qrcode
                    LinearLayout qrCodeLayout = new LinearLayout(Constantes.getCtxAtual());
                    qrCodeLayout.setOrientation(LinearLayout.VERTICAL);
                    qrCodeLayout.setBackgroundColor(Color.WHITE);

                    // Every copy encodes the same string at 900 px. The 1400-high container at 122
                    // leaves vertical room around it.
                    QRGEncoder qrgEncoder = new QRGEncoder(strQrCodeIImpressao, null, "TEXT_TYPE", 900);
                    try {
                        // getting our qrcode in the form of bitmap.
                        Bitmap bitmap = qrgEncoder.encodeAsBitmap();

                        LinearLayout centerLayout = new LinearLayout(Constantes.getCtxAtual());
                        centerLayout.setGravity(Gravity.CENTER);

                        ImageView ivImpQrCode = new ImageView(Constantes.getCtxAtual());
                        ivImpQrCode.setImageBitmap(bitmap);
                        centerLayout.addView(ivImpQrCode);

                        qrCodeLayout.addView(centerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400));


                    } catch (WriterException e) {
                        e.printStackTrace();
                    }


                    // This width of 1155 matches the width given to drawTextCielo, so the text
                    // image spans the receipt. Setting it on every pass has the same effect as
                    // setting it once.
                    layoutPrincipal.setLayoutParams(new LinearLayout.LayoutParams(1155, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layoutPrincipal.addView(qrCodeLayout);
                }


                // The file holds PNG data despite its .jpg name. All three methods write the same
                // fixed path, so overlapping calls overwrite each other's image.
                FileOutputStream out = new FileOutputStream(file_path);

                Bitmap bitmap_c = layoutGenerateBitmap(layoutPrincipal);

                //salva imagem
                bitmap_c.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();


                //imprimindo:
                try {
                    Bitmap bitmap2 = bitmap_c;

                    // Shrinks the render by 3.05 on both axes. For example, a width of 1155 gives
                    // (int) 378.68 = 378, and a height of 2600 gives 852.
                    bitmap2 = Bitmap.createScaledBitmap(bitmap2, (int) ((double) bitmap2.getWidth() / 3.05), (int) ((double) bitmap2.getHeight() / 3.05), true);

                    RedeTerminalHelper.imprimirBitmapComLoading(bitmap2, "Imprimindo cupom presente...");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Blocks the calling thread for 5 s after handing off the print, so calls made
                    // in a row start at least 5 s apart. Calling this from the UI thread would
                    // freeze it for that time.
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            System.gc();

        }catch (Exception e){

            e.printStackTrace();
            // In this method the flag is cleared only on an exception, so a normal run leaves it
            // unchanged.
            Constantes.imprimindoComandasGeradas = false;

            System.gc();
        }

    }


    /**
     * Builds the same layout as the Rede method, but prints by file path through PlugPag. A
     * progress dialog is shown on the UI thread meanwhile.
     */
    public static void impressaoQrCodeMultiplosPagseguro(String strQrCodeIImpressao, String textoImpQrCodeCliente, int qtdeImpQrCodeCliente){
        try{

            /*
             * quando é maior que 1, ele imprime mais de uma via no cupom
             * dos clientes
             */

            String file_path= Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout layoutPrincipal = new LinearLayout(Constantes.getCtxAtual());
            layoutPrincipal.setOrientation(LinearLayout.VERTICAL);
            layoutPrincipal.setBackgroundColor(Color.WHITE);

            if (strQrCodeIImpressao!=null && !strQrCodeIImpressao.isEmpty()) {

                for (int j=0; j < qtdeImpQrCodeCliente; j++){

                    //criando o texto do pdv em imagem bitmap
                    Bitmap textoImgPDV = drawTextCielo(textoImpQrCodeCliente, 1155, -1, -1);

                    //adicionando imagem da marca
                    LinearLayout linearVazio = new LinearLayout(Constantes.getCtxAtual());
                    linearVazio.setOrientation(LinearLayout.HORIZONTAL);
                    linearVazio.setWeightSum(2);
                    linearVazio.setGravity(Gravity.CENTER);

                    LinearLayout linearLayoutImgMarca;

                    if(Constantes.logoCliente.exists()) {

                        linearLayoutImgMarca = new LinearLayout(Constantes.getCtxAtual());

                        Drawable imgMarca = null;
                        try {
                            //logo do cliente pdv
                            if (Constantes.logoCliente.exists()) {
                                imgMarca = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } else {
                                imgMarca = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            imgMarca = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                        if (imgMarca != null) {
                            ImageView ivLogoPrintQrCode = new ImageView(Constantes.getCtxAtual());
                            ivLogoPrintQrCode.setImageBitmap(FuncoesGlobal.scaleBitmap(((BitmapDrawable) imgMarca).getBitmap(), 480, 360));

                            linearLayoutImgMarca.setGravity(Gravity.CENTER);
                            linearLayoutImgMarca.addView(ivLogoPrintQrCode);
                        }

                        linearVazio.addView(linearLayoutImgMarca, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

                    }
                    layoutPrincipal.addView(linearVazio, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                    //add imagem criada do texto
                    ImageView ivTextoCupPDV = new ImageView(Constantes.getCtxAtual());
                    ivTextoCupPDV.setImageBitmap(textoImgPDV);
                    layoutPrincipal.addView(ivTextoCupPDV);


                    //add imagem qrcode
                    LinearLayout qrCodeLayout = new LinearLayout(Constantes.getCtxAtual());
                    qrCodeLayout.setOrientation(LinearLayout.VERTICAL);
                    qrCodeLayout.setBackgroundColor(Color.WHITE);

                    QRGEncoder qrgEncoder = new QRGEncoder(strQrCodeIImpressao, null, "TEXT_TYPE", 900);
                    try {
                        // getting our qrcode in the form of bitmap.
                        Bitmap bitmap = qrgEncoder.encodeAsBitmap();

                        LinearLayout centerLayout = new LinearLayout(Constantes.getCtxAtual());
                        centerLayout.setGravity(Gravity.CENTER);

                        ImageView ivImpQrCode = new ImageView(Constantes.getCtxAtual());
                        ivImpQrCode.setImageBitmap(bitmap);
                        centerLayout.addView(ivImpQrCode);

                        qrCodeLayout.addView(centerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400));


                    } catch (WriterException e) {
                        e.printStackTrace();
                    }


                    layoutPrincipal.setLayoutParams(new LinearLayout.LayoutParams(1155, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layoutPrincipal.addView(qrCodeLayout);
                }


                FileOutputStream out = new FileOutputStream(file_path);

                Bitmap bitmap_c = layoutGenerateBitmap(layoutPrincipal);

                //salva imagem
                bitmap_c.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();


                //imprimindo:
                try {
                    Bitmap bitmap2 = bitmap_c;

                    bitmap2 = Bitmap.createScaledBitmap(bitmap2, (int) ((double) bitmap2.getWidth() / 3.05), (int) ((double) bitmap2.getHeight() / 3.05), true);


                    // A new PlugPag and PrinterUseCase are created on each call.
                    PlugPag plugPag = new PlugPag(Constantes.getCtxAtual()); // Initializing the PlugPag class.
                    PrinterUseCase printerUseCase = new PrinterUseCase(plugPag);


                    // The current context must be an Activity. Otherwise the ClassCastException is
                    // caught just below and nothing is printed.
                    Activity activity = (Activity) Constantes.getCtxAtual();
                    activity.runOnUiThread(() -> {
                        try {

                            CustomProgressDialog progressDialog = new CustomProgressDialog(Constantes.getCtxAtual());
                            // The observable is replaced on each print, and the new dialog is
                            // registered as its only observer.
                            Constantes.observableCustomProgress = new ObservableCustomProgress();
                            Constantes.observableCustomProgress.addObserver(progressDialog.observerProgress);
                            CustomProgressDialog.startProgress(Constantes.getCtxAtual(), 0, "Imprimindo cupom presente...");

                            // fecha o progresso depois de 5 segundos
                            new Thread(
                                    () -> {
                                        try{
                                            Thread.sleep(5000);
                                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                                CustomProgressDialog.stopProgress();
                                            });

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }


                                    }).start();


                            // printFile reads the PNG saved at file_path, which is the full-size
                            // render and not the scaled bitmap2. Work runs on the io scheduler,
                            // and everything after observeOn runs on the main thread.
                            printerUseCase.printFile(file_path)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .doOnSubscribe(disposable -> {
                                        showLoadingPagseguro(Constantes.getCtxAtual(), true, "subscribe");
                                        System.gc();
                                    })
                                    .doOnComplete(() -> {
                                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                            CustomProgressDialog.stopProgress();
                                        });
                                        showLoadingPagseguro(Constantes.getCtxAtual(), false, "complete");
                                        System.gc();
                                    })
                                    .subscribe(
                                            plugPagPrintResult -> {
                                                System.gc();
                                            }, throwable -> {
                                                ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                                    CustomProgressDialog.stopProgress();
                                                });
                                                showErrorPrintPagseguro(throwable.getMessage());
                                                showLoadingPagseguro(Constantes.getCtxAtual(), false, "throwable");
                                                System.gc();
                                            }
                                    );

                        } catch (Exception e) {
                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                CustomProgressDialog.stopProgress();
                            });
                            e.printStackTrace();
                        }
                    });

                    try {
                        // The UI-thread block above runs on its own, so this sleep only delays the
                        // caller and does not wait for the print to finish.
                        Thread.sleep(5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            System.gc();

        }catch (Exception e){

            e.printStackTrace();
            // As in the Rede method, the flag is cleared only on an exception.
            Constantes.imprimindoComandasGeradas = false;

            System.gc();
        }

    }


    /**
     * Builds the same layout as the Rede method, then cuts the scaled image into strips of up to
     * 595 rows and queues them on the PosDigital printer.
     */
    public static void impressaoQrCodeMultiplosGetnet(String strQrCodeIImpressao, String textoImpQrCodeCliente, int qtdeImpQrCodeCliente){
        try{

            /*
             * quando é maior que 1, ele imprime mais de uma via no cupom
             * dos clientes
             */

            String file_path= Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout layoutPrincipal = new LinearLayout(Constantes.getCtxAtual());
            layoutPrincipal.setOrientation(LinearLayout.VERTICAL);
            layoutPrincipal.setBackgroundColor(Color.WHITE);

            if (strQrCodeIImpressao!=null && !strQrCodeIImpressao.isEmpty()) {

                for (int j=0; j < qtdeImpQrCodeCliente; j++){

                    //criando o texto do pdv em imagem bitmap
                    Bitmap textoImgPDV = drawTextCielo(textoImpQrCodeCliente, 1155, -1, -1);

                    //adicionando imagem da marca
                    LinearLayout linearVazio = new LinearLayout(Constantes.getCtxAtual());
                    linearVazio.setOrientation(LinearLayout.HORIZONTAL);
                    linearVazio.setWeightSum(2);
                    linearVazio.setGravity(Gravity.CENTER);

                    LinearLayout linearLayoutImgMarca;

                    if(Constantes.logoCliente.exists()) {

                        linearLayoutImgMarca = new LinearLayout(Constantes.getCtxAtual());

                        Drawable imgMarca = null;
                        try {
                            //logo do cliente pdv
                            if (Constantes.logoCliente.exists()) {
                                imgMarca = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } else {
                                imgMarca = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            imgMarca = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                        if (imgMarca != null) {
                            ImageView ivLogoPrintQrCode = new ImageView(Constantes.getCtxAtual());
                            ivLogoPrintQrCode.setImageBitmap(FuncoesGlobal.scaleBitmap(((BitmapDrawable) imgMarca).getBitmap(), 480, 360));

                            linearLayoutImgMarca.setGravity(Gravity.CENTER);
                            linearLayoutImgMarca.addView(ivLogoPrintQrCode);
                        }

                        linearVazio.addView(linearLayoutImgMarca, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

                    }
                    layoutPrincipal.addView(linearVazio, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                    //add imagem criada do texto
                    ImageView ivTextoCupPDV = new ImageView(Constantes.getCtxAtual());
                    ivTextoCupPDV.setImageBitmap(textoImgPDV);
                    layoutPrincipal.addView(ivTextoCupPDV);


                    //add imagem qrcode
                    LinearLayout qrCodeLayout = new LinearLayout(Constantes.getCtxAtual());
                    qrCodeLayout.setOrientation(LinearLayout.VERTICAL);
                    qrCodeLayout.setBackgroundColor(Color.WHITE);

                    QRGEncoder qrgEncoder = new QRGEncoder(strQrCodeIImpressao, null, "TEXT_TYPE", 900);
                    try {
                        // getting our qrcode in the form of bitmap.
                        Bitmap bitmap = qrgEncoder.encodeAsBitmap();

                        LinearLayout centerLayout = new LinearLayout(Constantes.getCtxAtual());
                        centerLayout.setGravity(Gravity.CENTER);

                        ImageView ivImpQrCode = new ImageView(Constantes.getCtxAtual());
                        ivImpQrCode.setImageBitmap(bitmap);
                        centerLayout.addView(ivImpQrCode);

                        qrCodeLayout.addView(centerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400));


                    } catch (WriterException e) {
                        e.printStackTrace();
                    }


                    layoutPrincipal.setLayoutParams(new LinearLayout.LayoutParams(1155, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layoutPrincipal.addView(qrCodeLayout);
                }


                FileOutputStream out = new FileOutputStream(file_path);

                Bitmap bitmap_c = layoutGenerateBitmap(layoutPrincipal);

                //salva imagem
                bitmap_c.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();


                //imprimindo:
                try {
                    Bitmap bitmap2 = bitmap_c;

                    bitmap2 = Bitmap.createScaledBitmap(bitmap2, (int) ((double) bitmap2.getWidth() / 3.05), (int) ((double) bitmap2.getHeight() / 3.05), true);

                    // PARTE DA IMPRESSÃO
                    ArrayList<Bitmap> arrayList = new ArrayList<>();


                    //cortando a imagem em pedaços de até 595 de altura
                    int quantidaimg = (int) Math.ceil((double) ((double) bitmap2.getHeight()) / (double)595);
                    int limit_inicio = 0;
                    int limit_final = 595;
                    // Capping limit_final at the image height lets an image of 595 rows or fewer
                    // go out as one whole slice instead of reading past the bottom.
                    limit_final = limit_final > bitmap2.getHeight() ? bitmap2.getHeight() : limit_final;

                    for (int g = 0; g < quantidaimg; g++){

                        // Worked example with a height of 1000: quantidaimg = ceil(1000/595) = 2.
                        // Pass 0 slices y 0 to 595 and moves limit_inicio to 595. Pass 1 computes
                        // 595+595 = 1190 > 1000, so the last slice starts at y=596 with height
                        // 1000-596 = 404. When the height is an exact multiple such as 1190, every
                        // slice is a full 595 rows and the break branch is never taken.
                        int final_imagem_corte = limit_inicio + limit_final;
                        if(final_imagem_corte > bitmap2.getHeight()){
                            // último pedaço: o restante da imagem
                            Bitmap imgCortada = Bitmap.createBitmap(bitmap2, 0, 1 + limit_inicio, (bitmap2.getWidth()), (int) (bitmap2.getHeight() - (limit_inicio + 1)));

                            arrayList.add(imgCortada);
                            break;
                        }
                        Bitmap imgCortada = Bitmap.createBitmap(bitmap2, 0, limit_inicio, (bitmap2.getWidth()), (int) (limit_final));

                        arrayList.add(imgCortada);


                        limit_inicio = limit_inicio + limit_final;

                    }

                    // The printer is set up before any strip is queued. print at 537 sends
                    // everything queued since then.
                    PosDigital.getInstance().getPrinter().init();
                    PosDigital.getInstance().getPrinter().setGray(5);
                    PosDigital.getInstance().getPrinter().defineFontFormat(1);

                    // Strips are queued top to bottom, so paper order follows slice order.
                    for(Bitmap bitmap1 : arrayList){

                        PosDigital.getInstance().getPrinter().addImageBitmap(1, bitmap1);

                    }

                    // The dialog is started on the UI thread while this thread goes on to call
                    // print.
                    Activity activity = (Activity) Constantes.getCtxAtual();
                    activity.runOnUiThread(() -> {
                        CustomProgressDialog progressDialog = new CustomProgressDialog(Constantes.getCtxAtual());
                        Constantes.observableCustomProgress = new ObservableCustomProgress();
                        Constantes.observableCustomProgress.addObserver(progressDialog.observerProgress);
                        CustomProgressDialog.startProgress(Constantes.getCtxAtual(), 0, "Imprimindo cupom presente...");
                    });

                    // print returns before the job ends. The outcome arrives through these Stub
                    // callbacks, which come in on a binder thread, so the dialog is closed through
                    // runOnUiThread. This is the only path that clears imprimindoComandasGeradas
                    // on both success and error.
                    PosDigital.getInstance().getPrinter().print(new IPrinterCallback.Stub() {

                        @Override
                        public void onSuccess() throws RemoteException {
                            //Em caso de sucesso.
                            Constantes.imprimindoComandasGeradas = false;
                            Log.v("testeimpressao", "successo");
                            Activity activity = (Activity) Constantes.getCtxAtual();
                            activity.runOnUiThread(() -> {
                                CustomProgressDialog.stopProgress();
                            });
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            //Em caso de erro é retornado o código do erro.
                            Constantes.imprimindoComandasGeradas = false;
                            Log.v("testeimpressao", "erro imprimir");

                            Activity activity = (Activity) Constantes.getCtxAtual();
                            activity.runOnUiThread(() -> {
                                CustomProgressDialog.stopProgress();
                            });
                        }
                    });


                } catch (Exception e) {
                    // stopProgress may be reached here before the dialog was ever started.
                    Activity activity = (Activity) Constantes.getCtxAtual();
                    activity.runOnUiThread(() -> {
                        CustomProgressDialog.stopProgress();
                    });
                    Log.v("erroimpressao", e.toString());
                    Constantes.imprimindoComandasGeradas = false;
                    e.printStackTrace();
                }

                try {
                    // Same 5 s hold as in the other methods. The print has usually not reported
                    // back yet.
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            System.gc();

        }catch (Exception e){

            e.printStackTrace();
            Constantes.imprimindoComandasGeradas = false;

            System.gc();
        }

    }

}
