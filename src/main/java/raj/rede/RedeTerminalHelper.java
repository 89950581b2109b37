/*
 * Connects the point-of-sale screens to the Rede card terminal. Payments, refunds and reprints are
 * launched as intents to the Rede payment app. The returned Intents are handled by the
 * enviar*Retaguarda methods, which save them through TransacaoRede on background threads and then
 * refresh the screen. pagamentoCartao must run before enviarPagamentoSucessoRetaguarda, because it
 * stores the card type, Pix flag and card text in static fields that the result handler reads.
 * Printing and NFC reading use terminalFunctions, which initializeTerminalRedeHelper sets up.
 */
package raj.rede;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.LinearLayout;

import maquinetarede.AppPagamentoRede;
import maquinetarede.SdkRede;
import raj.adapter.CustomProgressDialog;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.observable.ObservableCustomProgress;
import raj.view.CaixaActivity;
import raj.view.ModoTefRapidoActivity;
import rajtecnologia.pdv.R;

public class RedeTerminalHelper {
    /**
     * redeSdk and terminalFunctions stay null until initializeTerminalRedeHelper succeeds;
     * imprimirBitmap and cadastrarComandaNFCRede catch the exception that a null here causes.
     */
    public static SdkRede redeSdk;
    public static SdkRede.FuncoesTerminal terminalFunctions;
    /**
     * type, flagPix and typeCartaoText hold the state of the last pagamentoCartao call until its
     * result is handled; starting a second payment before then overwrites them.
     */
    private static int type;
    private static int flagPix;
    private static String typeCartaoText = "";

    /**
     * A failure is only printed, so callers get no signal and the two fields keep their previous
     * values.
     */
    public static void initializeTerminalRedeHelper(){
        try {
            redeSdk = new SdkRede();
            terminalFunctions = redeSdk.getFuncoesTerminal();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Estorno no app da Rede do pagamento que o operador escolhe lá; a resposta (com o NSU) volta em REQ_ESTORNO_CARTAO_REDE. */
    public static void estornarCartao(Activity activity){
        try {
            // This request code differs from the one in estornarCartaoFormaPagamento, so each kind
            // of refund result reaches its own handler.
            activity.startActivityForResult(new Intent(AppPagamentoRede.ESTORNO), CaixaActivity.REQ_ESTORNO_CARTAO_REDE);
        } catch (Exception e) {
            e.printStackTrace();
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_operacao_nao_realizada, 0, 0);
        }
    }

    /**
     * Refunds the payment held in CaixaActivity.rfpTemp, so rfpTemp must be set first; a null
     * there throws inside the try and shows the warning dialog.
     */
    public static void estornarCartaoFormaPagamento(Activity activity){
        try {
            Intent intent = new Intent(AppPagamentoRede.ESTORNO);
            intent.putExtra("nsu", CaixaActivity.rfpTemp.NSU_SITEF);
            // The paid value goes out in cents, and rounding is needed: 19.99 * 100.0 is
            // 1998.9999…, which Math.round makes 1999, whereas a cast to long would give 1998.
            intent.putExtra("valor", Math.round(CaixaActivity.rfpTemp.valorPago * 100.0));
            activity.startActivityForResult(intent, CaixaActivity.REQ_ESTORNO_REDE);
        } catch (Exception e) {
            e.printStackTrace();
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_operacao_nao_realizada, 0, 0);
        }
    }

    /** O app da Rede reimprime o último comprovante na impressora da maquineta. */
    public static void reimpressaoVias(Activity activity){
        try {
            // This uses startActivity rather than startActivityForResult, so no result handler
            // runs after the reprint.
            activity.startActivity(new Intent(AppPagamentoRede.REIMPRESSAO));
        } catch (Exception e) {
            e.printStackTrace();
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_operacao_nao_realizada, 0, 0);
        }
    }

    /**
     * valor is forwarded unchanged; the result handlers read the returned valor as cents. Unlike
     * the other launchers, this one has no try, so an ActivityNotFoundException reaches the
     * caller.
     */
    public static void pagamentoCartao(Activity activity, long valor, int flagTipoCarteira, int flagPix){
        type = flagTipoCarteira;
        RedeTerminalHelper.flagPix = flagPix;
        typeCartaoText = CaixaActivity.descricaoTipoCartao(flagTipoCarteira);
        Intent intent = new Intent(AppPagamentoRede.PAGAMENTO);
        intent.putExtra("valor", valor);
        intent.putExtra("tipo", flagTipoCarteira);
        intent.putExtra("pix", flagPix);
        activity.startActivityForResult(intent, CaixaActivity.REQ_PAGAMENTO_REDE);
    }

    /** Retorno do estornarCartao: grava o estorno pelo NSU (salvarEstornoPagamento2) e recarrega a venda aberta da tela. */
    public static void enviarEstornoSucessoRetaguarda(CaixaActivity caixaActivity, Intent data){
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_deletando_forma_pagamento, 0, 0);
        new Thread(() -> {
            // The save runs off the UI thread; a missing "nsu" extra passes null. The sale is
            // reloaded only when TransacaoRede's flag is set and a sale is open (codigoVenda > 0).
            TransacaoRede.salvarEstornoPagamento2(data.getStringExtra("nsu"), 0);
            if (TransacaoRede.validoInserirCancelarVendaWeb && CaixaActivity.codigoVenda > 0) {
                caixaActivity.carregarVendaPDV(CaixaActivity.codigoVenda, 0, 0);
            }
        }).start();
    }

    /** Retorno do estorno no app da Rede, na tela de venda ou na do modo TEF rápido. */
    public static void enviarEstornoFormaPagSucessoRetaguarda(Activity activity, Intent data){
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_deletando_forma_pagamento, 0, 0);
        new Thread(() -> {
            // The TEF screen is tested first, and the return keeps it from reaching the
            // CaixaActivity cast below.
            if (activity instanceof ModoTefRapidoActivity) {
                TransacaoRede.salvarEstornoPagamentoModoTefRapido(CaixaActivity.rfpTemp.codigoVendaFormaPagamento, 0);
                ((ModoTefRapidoActivity) activity).estornoGravado(CaixaActivity.rfpTemp);
                return;
            }
            TransacaoRede.salvarEstornoPagamento(CaixaActivity.rfpTemp.codigoVendaFormaPagamento, 0);
            ((CaixaActivity) activity).atualizarDadosTabelaRelacaoFormaPagamento();
        }).start();
    }

    public static void enviarPagamentoSucessoRetaguarda(CaixaActivity callback, Intent data){
        // The cents are converted to a float amount, e.g. 2550 gives 25.5; a missing extra gives
        // 0, and missing parcelas defaults to 1.
        final float valor = data.getLongExtra("valor", 0) / 100f;
        final int parcelas = data.getIntExtra("parcelas", 1);
        final String nsu = data.getStringExtra("nsu");
        final String autorizacao = data.getStringExtra("autorizacao");
        // Combines the type stored by pagamentoCartao with the installment count.
        final int tipoCartao = CaixaActivity.tipoCartaoMaquineta(type, parcelas);
        // fiado pago no cartão: o pagamento segue para pagarFiado, como no da Justa
        if (callback.pagamentoFiadoMaquineta(() -> TransacaoRede.guardarDadosPagamentoFiado(CaixaActivity.mClienteConexao, Integer.toString(parcelas), typeCartaoText, valor,
                data.getStringExtra("data"), data.getStringExtra("hora"), nsu, Float.toString(valor), "", typeCartaoText, tipoCartao,
                data.getStringExtra("numeroSerie"), nsu, autorizacao, "", "", "", "", "", "", "", "", "", "", flagPix, CaixaActivity.codigoVenda))) return;
        // This is reached only when pagamentoFiadoMaquineta returned false, meaning the payment
        // was not diverted to the fiado flow.
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_inserindo_forma_pagamento, 0, 0);
        new Thread(() -> {
            // A pending payment code above zero selects the dynamic save. The code is copied and
            // reset to 0 before saving so that a later payment does not reuse it.
            if (callback.codigo_venda_forma_pagamento_pendente_global > 0) {
                int pendente = callback.codigo_venda_forma_pagamento_pendente_global;
                callback.codigo_venda_forma_pagamento_pendente_global = 0;
                TransacaoRede.salvarVendaFormaPagamentoMaquinetaDinamica(CaixaActivity.mClienteConexao, Integer.toString(parcelas), typeCartaoText, valor,
                        data.getStringExtra("data"), data.getStringExtra("hora"), nsu, Float.toString(valor), "", typeCartaoText, tipoCartao,
                        data.getStringExtra("numeroSerie"), nsu, autorizacao, "", "", "", "", "", "", "", "", "", "", flagPix,
                        CaixaActivity.parseIntSeguro(callback.codigoVendaDinamicoGlobal, CaixaActivity.codigoVenda), "", pendente);
                callback.codigoVendaDinamicoGlobal = "";
            } else {
                TransacaoRede.salvarVendaFormaPagamento(CaixaActivity.mClienteConexao, Integer.toString(parcelas), typeCartaoText, valor,
                        data.getStringExtra("data"), data.getStringExtra("hora"), nsu, Float.toString(valor), "", typeCartaoText, tipoCartao,
                        data.getStringExtra("numeroSerie"), nsu, autorizacao, "", "", "", "", "", "", "", "", "", "", flagPix, CaixaActivity.codigoVenda, "");
            }
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            // The payment table is refreshed before a pending discount is applied to it.
            callback.atualizarDadosTabelaRelacaoFormaPagamento();
            callback.inserirDescontoPendenteFormaPagamento();
        }).start();
    }

    /**
     * A tela grava, pela TransacaoRede.salvarVendaFormaPagamentoModoTefRapido, no pagamento pendente
     * em cobrança e põe o pagamento na sua lista.
     */
    public static void enviarPagamentoSucessoRetaguardaTefRapido(ModoTefRapidoActivity callback, Intent data){
        // Nothing is saved here: the values are handed to the TEF screen with the type from
        // pagamentoCartao, and the NSU fills two arguments. Like the card-screen handler, it reads
        // valor as cents.
        callback.salvarPagamentoMaquineta("REDE", type, data.getLongExtra("valor", 0) / 100f, Integer.toString(data.getIntExtra("parcelas", 1)), data.getStringExtra("data"),
                data.getStringExtra("hora"), data.getStringExtra("nsu"), "", data.getStringExtra("nsu"), data.getStringExtra("autorizacao"), "", "");
    }

    /**
     * Used as a method reference so that closing the dialog can be posted to the UI thread.
     */
    private static void pararProgresso() {
        CustomProgressDialog.stopProgress();
    }

    /**
     * Any failure, including a null terminalFunctions, becomes a toast and nothing is returned, so
     * imprimirBitmapComLoading closes its dialog either way.
     */
    public static void imprimirBitmap(Bitmap bitmap){
        try {
            terminalFunctions.imprimir(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            FuncoesGlobal.showToast("Erro ao imprimir. Por favor tente novamente.");
        }
    }
    public static void cadastrarComandaNFCRede(EditText added, LinearLayout llContentNFC){
        // The open-dialog flag is checked here so that no read starts for a closed dialog, and it
        // is checked again in the callback because the dialog may close while waiting.
        if (!CaixaActivity.dialogNovaComandaAberto) return;
        try {
            terminalFunctions.lerCartaoNfc(uid -> {
                final String numeroCard = CaixaActivity.formatSerialNumberNFCFromByte(uid);
                // só o primeiro cartão lido com o diálogo aberto preenche e salva a comanda
                if (!CaixaActivity.dialogNovaComandaAberto || numeroCard.isEmpty()) return;
                try {
                    // A sound failure is only printed, so the card is still registered.
                    FuncoesGlobal.playSound(R.raw.bipagem_nfc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The flag is cleared before posting to the UI, so a second card read in the same
                // dialog fails the check above.
                CaixaActivity.dialogNovaComandaAberto = false;
                ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                    added.setText(numeroCard);
                    // The click hands the filled field to llContentNFC's click listener on the UI
                    // thread.
                    llContentNFC.performClick();
                });
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread because the dialog is a view. The current context must be an Activity,
     * or the cast throws before anything is queued. The bitmap goes to the terminal's printer on a
     * worker thread, which then closes the dialog.
     */
    public static void imprimirBitmapComLoading(final Bitmap bitmap, final String title){
        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
            final CustomProgressDialog dialogo = new CustomProgressDialog(Constantes.getCtxAtual());
            Constantes.observableCustomProgress = new ObservableCustomProgress();
            Constantes.observableCustomProgress.addObserver(dialogo.observerProgress);
            CustomProgressDialog.startProgress(Constantes.getCtxAtual(), 0, title);
        });
        // Printing starts at once on its own thread, independently of the queued runnable that
        // shows the dialog.
        new Thread(() -> {
            imprimirBitmap(bitmap);
            ((Activity) Constantes.getCtxAtual()).runOnUiThread(RedeTerminalHelper::pararProgresso);
        }).start();
    }
}
