package raj.rede;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.LinearLayout;

import raj.adapter.CustomProgressDialog;
import raj.controller.Constantes;
import raj.observable.ObservableCustomProgress;
import raj.view.CaixaActivity;
import raj.view.ModoTefRapidoActivity;

public class RedeTerminalHelper {
    public static Object redeSdk;
    public static Object terminalFunctions;
    private static int type;
    private static int flagPix;
    private static String typeCartaoText = "";

    public static void initializeTerminalRedeHelper(){
    }

    public static void estornarCartao(Activity activity){
    }

    public static void estornarCartaoFormaPagamento(Activity activity){
    }

    public static void reimpressaoVias(Activity activity){
    }

    public static void pagamentoCartao(Activity activity, long valor, int flagTipoCarteira, int flagPix){
    }

    public static void enviarEstornoSucessoRetaguarda(CaixaActivity caixaActivity, Intent data){
    }

    public static void enviarEstornoFormaPagSucessoRetaguarda(CaixaActivity caixaActivity, Intent data){
    }

    public static void enviarPagamentoSucessoRetaguarda(CaixaActivity callback, Intent data){
    }

    public static void enviarPagamentoSucessoRetaguardaTefRapido(ModoTefRapidoActivity callback, Intent data){
    }

    private static void pararProgresso() {
        CustomProgressDialog.stopProgress();
    }

    public static void imprimirBitmap(Bitmap bitmap){

    }
    public static void cadastrarComandaNFCRede(EditText added, LinearLayout llContentNFC){
    }

    /**
     * Runs on the UI thread because the dialog is a view. The current context must be an Activity,
     * or the cast throws before anything is queued.
     */
    public static void imprimirBitmapComLoading(final Bitmap bitmap, final String title){
        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
            final CustomProgressDialog dialogo = new CustomProgressDialog(Constantes.getCtxAtual());
            // A fresh observable replaces the shared one, so observers of the previous job no
            // longer get updates. The dialog subscribes before startProgress so it is listening
            // when progress begins.
            Constantes.observableCustomProgress = new ObservableCustomProgress();
            Constantes.observableCustomProgress.addObserver(dialogo.observerProgress);
            CustomProgressDialog.startProgress(Constantes.getCtxAtual(), 0, "Imprimindo cupom presente...");
        });
    }
}
