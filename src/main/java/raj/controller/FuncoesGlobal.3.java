package raj.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPag;
import com.getnet.posdigital.PosDigital;
import com.getnet.posdigital.printer.IPrinterCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.json.JSONException;
import org.json.JSONObject;
import raj.impressora.ImpressoraEpson2;
import raj.mascaras.EditTextCPF_CNPJ;
import raj.mascaras.EditTextCep;
import raj.mascaras.EditTextMoeda;
import raj.mascaras.EditTextTelefone;
import raj.pagseguro.impressao.PrinterUseCase;

public class FuncoesGlobal{

    /**
     * Result of the last Epson job. impressaoGenerica reads it to decide whether to keep printing.
     */
    public static boolean imprimidoSucesso = false;
    /**
     * True from the moment an Epson job is requested until its worker thread ends. Callers poll it
     * to wait.
     */
    public static boolean imprimindo = false;

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * With tecladoVirtual equal to 0 the soft keyboard is kept from opening on focus, and any
     * other value allows it. Null arrays and null fields are skipped. An exception stops the
     * remaining fields.
     */
    public static void verificarTecladoVirtualEditText(EditText... mcampo) {
        if(mcampo != null) {
            try {
                for (EditText campo : mcampo) {
                    if (campo != null) {
                        if (Constantes.tecladoVirtual == 0) {
                            campo.setShowSoftInputOnFocus(false);
                            System.gc();
                        } else {
                            campo.setShowSoftInputOnFocus(true);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as verificarTecladoVirtualEditText for currency fields.
     */
    public static void verificarTecladoVirtualEditTextMoeda(EditTextMoeda... mcampo) {
        if(mcampo != null) {
            try {
                for (EditTextMoeda campo : mcampo) {
                    if (campo != null) {
                        if (Constantes.tecladoVirtual == 0) {
                            campo.setShowSoftInputOnFocus(false);
                            System.gc();
                        } else {
                            campo.setShowSoftInputOnFocus(true);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as verificarTecladoVirtualEditText for CPF/CNPJ fields.
     */
    public static void verificarTecladoVirtualEditTextCPFCNPJ(EditTextCPF_CNPJ... mcampo) {
        if(mcampo != null) {
            try {
                for (EditTextCPF_CNPJ campo : mcampo) {
                    if (campo != null) {
                        if (Constantes.tecladoVirtual == 0) {
                            campo.setShowSoftInputOnFocus(false);
                            System.gc();
                        } else {
                            campo.setShowSoftInputOnFocus(true);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as verificarTecladoVirtualEditText for postal code fields.
     */
    public static void verificarTecladoVirtualEditTextCEP(EditTextCep... mcampo) {
        if(mcampo != null) {
            try {
                for (EditTextCep campo : mcampo) {
                    if (campo != null) {
                        if (Constantes.tecladoVirtual == 0) {
                            campo.setShowSoftInputOnFocus(false);
                            System.gc();
                        } else {
                            campo.setShowSoftInputOnFocus(true);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as verificarTecladoVirtualEditText for phone fields.
     */
    public static void verificarTecladoVirtualEditTextTelefone(EditTextTelefone... mcampo) {
        if(mcampo != null) {
            try {
                for (EditTextTelefone campo : mcampo) {
                    if (campo != null) {
                        if (Constantes.tecladoVirtual == 0) {
                            campo.setShowSoftInputOnFocus(false);
                            System.gc();
                        } else {
                            campo.setShowSoftInputOnFocus(true);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as verificarTecladoVirtualEditText for autocomplete fields.
     */
    public static void verificarTecladoVirtualAutoCompleteTextView(AutoCompleteTextView... mcampo) {
        if(mcampo != null) {
            try {
                for (AutoCompleteTextView campo : mcampo) {
                    if (campo != null) {
                        if (Constantes.tecladoVirtual == 0) {
                            campo.setShowSoftInputOnFocus(false);
                            System.gc();
                        } else {
                            campo.setShowSoftInputOnFocus(true);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        System.gc();
    }

    ////////////////
    //IMPRESSÕES BOX
    ////////////////

    public static void impressaoAndroidBOX(Context ctx, String txt, boolean imprimir_logo_ficha, String qr_img, JSONObject objVenda){

        try {
            if(objVenda != null) {
                // The globals are cleared first so values from an earlier sale cannot carry over.
                // After this block they are never null, only empty. With a null objVenda they keep
                // their previous values.
                Constantes.txtFilaPedidoGlobal = null;
                Constantes.qrCodeFilaPedidoGlobal = null;
                if (objVenda.has("texto_fila_pedido")) {
                    try {
                        Constantes.txtFilaPedidoGlobal = objVenda.getString("texto_fila_pedido");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Read only when texto_fila_pedido exists. A missing qr_code_fila_pedido
                        // throws here, is caught, and ends up as "".
                        Constantes.qrCodeFilaPedidoGlobal = objVenda.getString("qr_code_fila_pedido");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (Constantes.txtFilaPedidoGlobal == null) {
                    Constantes.txtFilaPedidoGlobal = "";
                }
                if (Constantes.qrCodeFilaPedidoGlobal == null) {
                    Constantes.qrCodeFilaPedidoGlobal = "";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {

            boolean destaque_pedido = false;
            String texto_destaque_pedido = null;
            float tamanho_texto_destaque_pedido = 0;
            boolean destaque_delivery = false;
            String texto_destaque_delivery = null;
            float tamanho_texto_destaque_delivery = 0;

            if(objVenda != null) {
                // getInt throws when the value is not numeric; the outer catch then skips printing
                // entirely.
                destaque_pedido = (objVenda.has("destaque_pedido") && objVenda.getInt("destaque_pedido") == 1);
                if (destaque_pedido) {
                    // A highlight needs the flag equal to 1 and a non-empty text; otherwise it is
                    // switched off.
                    if (objVenda.has("texto_destaque_pedido") && objVenda.getString("texto_destaque_pedido") != null && !objVenda.getString("texto_destaque_pedido").equals("")) {
                        texto_destaque_pedido = objVenda.getString("texto_destaque_pedido");
                        // A size of zero or less is ignored and the size stays 0.
                        if(objVenda.has("tamanho_texto_destaque_pedido") && objVenda.getDouble("tamanho_texto_destaque_pedido") > 0){
                            tamanho_texto_destaque_pedido = (float) objVenda.getDouble("tamanho_texto_destaque_pedido");
                        }
                    } else {
                        destaque_pedido = false;
                    }
                }

                destaque_delivery = (objVenda.has("destaque_delivery") && objVenda.getInt("destaque_delivery") == 1);
                if (destaque_delivery) {
                    if (objVenda.has("texto_destaque_delivery") && objVenda.getString("texto_destaque_delivery") != null && !objVenda.getString("texto_destaque_delivery").equals("")) {
                        texto_destaque_delivery = objVenda.getString("texto_destaque_delivery");
                        if(objVenda.has("tamanho_texto_destaque_delivery") && objVenda.getDouble("tamanho_texto_destaque_delivery") > 0){
                            tamanho_texto_destaque_delivery = (float) objVenda.getDouble("tamanho_texto_destaque_delivery");
                        }
                    } else {
                        destaque_delivery = false;
                    }
                }
            }

            //IMPRIMIR
            if(Constantes.impressora_utilizada == 1){
                impressaoPrinoliaRede(Constantes.printerPrinoliaRede, ctx, txt, imprimir_logo_ficha, qr_img, objVenda, true);
            }else{//EPSON
                impressaoEpson(txt, imprimir_logo_ficha, qr_img, objVenda, destaque_pedido, texto_destaque_pedido, tamanho_texto_destaque_pedido, destaque_delivery, texto_destaque_delivery, tamanho_texto_destaque_delivery);
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        System.gc();

    }

    /**
     * Prints the main receipt, then any extra receipts from objVenda, one after another on the
     * calling thread.
     */
    private static void impressaoEpson(String txt, boolean imprimir_logo_ficha, String qr_img, JSONObject objVenda, boolean destaque_pedido, String texto_destaque_pedido, float tamanho_texto_destaque_pedido, boolean destaque_delivery, String texto_destaque_delivery, float tamanho_texto_destaque_delivery){

        try {

            //IMPRIMIR
            epsonImprimir(txt, imprimir_logo_ficha, qr_img, destaque_pedido, texto_destaque_pedido, tamanho_texto_destaque_pedido, destaque_delivery, texto_destaque_delivery, tamanho_texto_destaque_delivery);
            // Blocks the calling thread until the first receipt finishes, so imprimidoSucesso is
            // settled before impressaoGenerica reads it.
            while (FuncoesGlobal.imprimindo) { try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); } }

            //VERIFICAR PARA IMPRIMIR mais de uma imagem
            impressaoGenerica(objVenda);

        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();

    }

    /**
     * Starts one Epson job on a new thread and returns at once; imprimindo goes false and
     * imprimidoSucesso holds the outcome when it ends.
     */
    private static void epsonImprimir(String txt, boolean imprimir_logo_ficha, String qr_img, boolean destaque_pedido, String texto_destaque_pedido, float tamanho_texto_destaque_pedido, boolean destaque_delivery, String texto_destaque_delivery, float tamanho_texto_destaque_delivery){
        // Set on the calling thread, before the worker starts, so a caller that polls imprimindo
        // right after this returns cannot see false and move on before the job has begun.
        FuncoesGlobal.imprimindo = true;
        new Thread(() -> {
            // Cleared inside the worker, so it reflects only the job started here.
            FuncoesGlobal.imprimidoSucesso = false;
            ImpressoraEpson2.imprimirEpson2(txt, imprimir_logo_ficha, qr_img, destaque_pedido, texto_destaque_pedido, tamanho_texto_destaque_pedido, destaque_delivery, texto_destaque_delivery, tamanho_texto_destaque_delivery);
            // ImpressoraEpson2.imprimindo stays 0 while the job runs; 1 counts as success and any
            // other value as failure.
            while(ImpressoraEpson2.imprimindo == 0){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            FuncoesGlobal.imprimidoSucesso = (ImpressoraEpson2.imprimindo == 1);
            FuncoesGlobal.imprimindo = false;
            System.gc();
        }).start();
    }

    /**
     * Prints the extra receipts described by the suffixed keys of objVenda. A null objVenda prints
     * nothing.
     */
    private static void impressaoGenerica(JSONObject objVenda){
        if(objVenda == null){
            return;
        }
        // Indices 0 to 99 are scanned independently, so gaps are allowed: entries 0 and 5 print
        // even when 1 to 4 are absent.
        for(int i_print=0; i_print < 100; i_print++){//começa em 0 vai até no maximo 99
            try {

                if(objVenda.has("textoImprimir_"+i_print) && !objVenda.getString("textoImprimir_"+i_print).equals("")){

                    String qr_img_generico = "";
                    if(objVenda.has("QrCodeImprimir_"+i_print) && !objVenda.getString("QrCodeImprimir_"+i_print).equals("")){
                        qr_img_generico = objVenda.getString("QrCodeImprimir_"+i_print);
                    }

                    // Extra receipts print only while the last Epson job succeeded; after one
                    // failure the remaining indices are skipped, because nothing else sets the
                    // flag back to true.
                    if(imprimidoSucesso) {

                        // Waits 2200 ms between receipts, so each extra receipt adds at least 2.2
                        // s.
                        try { Thread.sleep(2200); } catch (InterruptedException e) { e.printStackTrace(); }

                        String str_fila_pedido_txt_generico = objVenda.getString("textoImprimir_"+i_print);

                        // The logo prints unless logoImprimir_N is present and equals 0.
                        boolean imprimir_logo_ficha_generico = !objVenda.has("logoImprimir_" + i_print) || objVenda.getInt("logoImprimir_" + i_print) != 0;

                        boolean destaque_pedido = (objVenda.has("destaque_pedido_"+i_print) && objVenda.getInt("destaque_pedido_"+i_print) == 1);
                        String texto_destaque_pedido = null;
                        float tamanho_texto_destaque_pedido = 0;
                        if(destaque_pedido){
                            if(objVenda.has("texto_destaque_pedido_"+i_print) && objVenda.getString("texto_destaque_pedido_"+i_print) != null && !objVenda.getString("texto_destaque_pedido_"+i_print).equals("")){
                                texto_destaque_pedido = objVenda.getString("texto_destaque_pedido_"+i_print);
                                if(objVenda.has("tamanho_texto_destaque_pedido_"+i_print) && objVenda.getDouble("tamanho_texto_destaque_pedido_"+i_print) > 0){
                                    tamanho_texto_destaque_pedido = (float) objVenda.getDouble("tamanho_texto_destaque_pedido_"+i_print);
                                }
                            }else{
                                destaque_pedido = false;
                            }
                        }
                        boolean destaque_delivery = (objVenda.has("destaque_delivery_"+i_print) && objVenda.getInt("destaque_delivery_"+i_print) == 1);
                        String texto_destaque_delivery = null;
                        float tamanho_texto_destaque_delivery = 0;
                        if(destaque_delivery){
                            if(objVenda.has("texto_destaque_delivery_"+i_print) && objVenda.getString("texto_destaque_delivery_"+i_print) != null && !objVenda.getString("texto_destaque_delivery_"+i_print).equals("")){
                                texto_destaque_delivery = objVenda.getString("texto_destaque_delivery_"+i_print);
                                if(objVenda.has("tamanho_texto_destaque_delivery_"+i_print) && objVenda.getDouble("tamanho_texto_destaque_delivery_"+i_print) > 0){
                                    tamanho_texto_destaque_delivery = (float) objVenda.getDouble("tamanho_texto_destaque_delivery_"+i_print);
                                }
                            }else{
                                destaque_delivery = false;
                            }
                        }

                        //IMPRIMIR
                        epsonImprimir(str_fila_pedido_txt_generico, imprimir_logo_ficha_generico, qr_img_generico, destaque_pedido, texto_destaque_pedido, tamanho_texto_destaque_pedido, destaque_delivery, texto_destaque_delivery, tamanho_texto_destaque_delivery);
                        // Waits for this receipt before moving on to the next index, so receipts
                        // never overlap.
                        while(FuncoesGlobal.imprimindo){try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}}

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException from any key stops the loop, so the later indices are not
                // printed even if they are well formed.
                break;
            }
        }
    }

    /////////////
    //IMPRESSÕES
    /////////////

    public static void impressaoPagseguro(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        // Each call builds its own PlugPag and returns at once. Failures are only printed, never
        // returned.
        new Thread(()->{
            try {
                PlugPag plugPag = new PlugPag(applicationContext);
                printFilePagseguro(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, new PrinterUseCase(plugPag), applicationContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    /**
     * Returns at once; printing happens on a new thread and errors are only printed.
     */
    public static void impressaoGetnet(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        new Thread(()->{
            try {
                printFileGetnet(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    public static void impressaoStone(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        new Thread(()->{
            try {
                printFileStone(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    public static void impressaoCaixa(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        new Thread(()->{
            try {
                printFileCaixa(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    public static void impressaoRede(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        new Thread(()->{
            try {
                printFileRede(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    public static void impressaoJusta(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        new Thread(()->{
            try {
                printFileJusta(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    public static void impressaoMercadoPago(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        new Thread(()->{
            try {
                printFileMercadoPago(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    //dialog bloquear tela por tempo na impressão
    public static void dialogBloquearTelaPorTempoImpressao(){
        // A value of 1 turns this dialog off entirely, both showing and closing.
        if(Constantes.esconderDialogBloquearTelaPorTempoImpressao == 1){
            return;
        }
        // A dialog already on screen is left alone, so repeated calls do not stack dialogs or
        // timers.
        if(Constantes.dialogProgressImpressaoMulti != null && Constantes.dialogProgressImpressaoMulti.isShowing()){
            return;
        }
        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
            try {
                Constantes.dialogProgressImpressaoMulti = ProgressDialog.show(Constantes.getCtxAtual(), "", "Validando impressão...", true);
            }catch (Exception e){
                e.printStackTrace();
            }
        });
        new Thread() {
            public void run() {
                // The screen stays blocked for a fixed 8000 ms no matter when printing actually
                // ends.
                try { Thread.sleep(8000); } catch(Exception e) {e.printStackTrace();}
                ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                    try {
                        // Dismisses whatever dialog the field holds at that moment. An exception,
                        // such as a null field, is only printed.
                        Constantes.dialogProgressImpressaoMulti.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                });
            }
        }.start();
    }

    /**
     * Closes the blocking dialog early, only when it is showing and the dialog is not turned off.
     */
    public static void fecharDialogBloquearTelaPorTempoImpressao(){
        try{
            if(Constantes.esconderDialogBloquearTelaPorTempoImpressao == 1){
                return;
            }
            if(Constantes.dialogProgressImpressaoMulti != null && Constantes.dialogProgressImpressaoMulti.isShowing()){
                ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                    try {
                        Constantes.dialogProgressImpressaoMulti.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void impressaoTerminalTecToy(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        new Thread(()->{
            try {
                // Value 2 selects the T2s printing routine, and any other value uses the default
                // TecToy routine.
                if(Constantes.flag_equipamento_tectoy == 2){
                    printFileTermTecToyT2s(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
                }else {
                    printFileTermTecToy(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    public static void impressaoCielo(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        new Thread(()->{
            try {
                printFileCielo(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    /**
     * Renders the receipt to an image file and prints that file. Context c must be an Activity,
     * because the work is posted to its UI thread.
     */
    private static void printFilePagseguro(String txt, int debug_on_off, String qrCodeGuri, boolean imprimir_logo_ficha, JSONObject objVenda, PrinterUseCase printer, Context c){
        ((Activity) c).runOnUiThread(()->{
            try {
                final String PATH_DOWNLOAD_IMG = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/Download/goku.jpg";
                // Nothing is sent to the printer when rendering returns false.
                if(textToImg(txt, debug_on_off, qrCodeGuri, objVenda, PATH_DOWNLOAD_IMG, imprimir_logo_ficha)) {
                    // The print runs on the io scheduler and results come back on the main thread.
                    // The loading indicator goes on at subscribe and off on either completion or
                    // error.
                    printer.printFile(PATH_DOWNLOAD_IMG)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .doOnSubscribe(disposable -> {
                                FuncoesGlobal.showLoadingPagseguro(c, true, "subscribe");
                                System.gc();
                            })
                            .doOnComplete(()-> {
                                FuncoesGlobal.showLoadingPagseguro(c, false, "complete");
                                System.gc();
                            })
                            .subscribe(result -> {
                                        //Procces result value
                                        System.gc();
                                    },
                                    throwable -> {
                                        //Process error event
                                        FuncoesGlobal.showErrorPrintPagseguro(throwable.getMessage());
                                        FuncoesGlobal.showLoadingPagseguro(c, false, "throwable");
                                        System.gc();
                                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });
        System.gc();
    }

    /**
     * Context c must be an Activity. The print result is only logged and never reported back to
     * the caller.
     */
    private static void printFileGetnet(String txt, int debug_on_off, String qrCodeGuri, boolean imprimir_logo_ficha, JSONObject objVenda, Context c){
        ((Activity) c).runOnUiThread(()->{
            try {
                Bitmap imagem_gerada_para_impresao = textToImgGetnet(txt, debug_on_off, qrCodeGuri, objVenda, imprimir_logo_ficha);
                    ///Se não for nulo
                if(imagem_gerada_para_impresao != null) {
                    // init comes before the settings and content, and print runs last, after all
                    // content has been added.
                    PosDigital.getInstance().getPrinter().init();
                    PosDigital.getInstance().getPrinter().setGray(5);
                    PosDigital.getInstance().getPrinter().defineFontFormat(1);
                    PosDigital.getInstance().getPrinter().addImageBitmap(1, imagem_gerada_para_impresao);
                    // Four blank lines are added after the image.
                    PosDigital.getInstance().getPrinter().addText(0," ");
                    PosDigital.getInstance().getPrinter().addText(0," ");
                    PosDigital.getInstance().getPrinter().addText(0," ");
                    PosDigital.getInstance().getPrinter().addText(0," ");
                    PosDigital.getInstance().getPrinter().print(new IPrinterCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            Log.v("testeimpressao", "successo");
                        }

                        @Override
                        public void onError(int i) throws RemoteException {
                            Log.v("testeimpressao", "erro imprimir");
                        }
                    });
                }
            }catch (Exception e){
                Log.v("erroimpressao", e.toString());
                e.printStackTrace();
            }
        });
        System.gc();
    }

}
