/*
 * Runs card charges, refunds and receipt printing against a Mercado Pago terminal that is kept in
 * one static field. initializeTerminalMercadoPagoHelper must run first: pagamentoCartao uses the
 * terminal with no null check, getDeviceSerialNumber skips a null terminal, and both print methods
 * catch the failure. pagamentoCartao stores the charge's type, flagPix and card text in static
 * fields that its callback reads later, so one charge must finish before the next begins. An
 * approval is saved on the TEF rápido screen or, on the sales screen, as a fiado payment, a
 * pending dynamic payment or a plain sale payment. Refunds post to the web service on a worker
 * thread.
 */
package raj.mercadopago;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Pair;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import maquinetamp.TerminalMercadoPago;
import raj.adapter.CustomProgressDialog;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.observable.ObservableCustomProgress;
import raj.view.CaixaActivity;
import raj.view.ModoTefRapidoActivity;

public class MercadoPagoTerminalHelper {

    /**
     * Card description from CaixaActivity.descricaoTipoCartao for the charge in progress; the
     * approval callback passes it in both description slots of every sales-screen save call.
     */
    private static String typeCartaoText = "";
    /**
     * Payment code of the charge in progress; the callback feeds it to tipoCartaoMaquineta and to
     * the TEF rápido save.
     */
    private static int type = 0;
    /**
     * Set to 1 when the charge code is 3, otherwise 0; it is passed as the flagPix argument of
     * every sales-screen save call.
     */
    private static int flagPix = 0;
    /**
     * Set only by initializeTerminalMercadoPagoHelper. It is null unless flagCartao is
     * "mercadopago", and it keeps its previous value when iniciar throws.
     */
    private static TerminalMercadoPago terminalMercadoPago;

    /** act: a tela de venda ou a do modo TEF rápido, que recebe o pagamento aprovado. */
    public static void pagamentoCartao(Activity act,double valorPagar, int isCreditoOrDebito, int codigoFormaPagamento) {
        // Null for any act that is not a CaixaActivity. The callback returns early for
        // ModoTefRapidoActivity and uses instance on every other path, so act must be one of those
        // two types.
        final CaixaActivity instance = act instanceof CaixaActivity ? (CaixaActivity) act : null;
        // These three statics are written before the charge starts because the callback below
        // reads them when the terminal answers, not when pagar is called.
        type = isCreditoOrDebito;
        flagPix = isCreditoOrDebito == 3 ? 1 : 0;
        typeCartaoText = CaixaActivity.descricaoTipoCartao(isCreditoOrDebito);
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.str_passe_cartao, 0, 0);
        // Converts reais to whole centavos by rounding rather than truncating: 0.29 * 100.0
        // evaluates to 28.999999999999996, which Math.round turns into 29, while a cast would give
        // 28.
        terminalMercadoPago.pagar(Math.round(valorPagar * 100.0), isCreditoOrDebito, new TerminalMercadoPago.RespostaPagamento() {
            @Override
            public void aprovado(TerminalMercadoPago.Pagamento p) {
                // a resposta chega na thread do terminal: grava nela
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                // Converts back to reais as a float for the save calls, so 1235 centavos becomes
                // 12.35. The same value is also sent as text through Float.toString.
                float valor = p.valorCentavos / 100f;
                // The terminal timestamp is split into a yyyy/MM/dd date string and an HH:mm:ss
                // time string, both in the device's default time zone.
                String data = new SimpleDateFormat("yyyy/MM/dd").format(p.dataHora);
                String hora = new SimpleDateFormat("HH:mm:ss").format(p.dataHora);
                // Card type code for the sales-screen saves, derived from the payment code and the
                // installment count; the TEF rápido branch does not use it.
                int tipoCartao = CaixaActivity.tipoCartaoMaquineta(type, p.parcelas);
                // TEF rápido saves through its own screen on the UI thread and skips every
                // sales-screen step below, including the table refresh and the pending discount.
                if (act instanceof ModoTefRapidoActivity) { // modo TEF rápido: no pagamento pendente da tela
                    act.runOnUiThread(() -> ((ModoTefRapidoActivity) act).salvarPagamentoMaquineta("MERCADOPAGO", type, valor, Integer.toString(p.parcelas), data, hora,
                            p.nsu, "", p.autorizacao, p.id, "", ""));
                    return;
                }
                // fiado pago no cartão: o pagamento segue para pagarFiado, como no da Justa
                if (instance.pagamentoFiadoMaquineta(() -> TransacaoMercadoPago.guardarDadosPagamentoFiado(CaixaActivity.mClienteConexao, Integer.toString(p.parcelas), typeCartaoText, valor,
                        data, hora, p.nsu, Float.toString(valor), "", typeCartaoText, tipoCartao, p.numeroSerie, p.autorizacao, p.id,
                        "", "", "", "", "", "", "", "", "", "", flagPix, CaixaActivity.codigoVenda))) return;
                // Reached only when pagamentoFiadoMaquineta returned false.
                FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_inserindo_forma_pagamento, 0, 0);
                // A positive code means a pending payment row exists. It is read and reset to 0
                // before saving, so a later approval takes the plain path instead of reusing it.
                if (instance.codigo_venda_forma_pagamento_pendente_global > 0) {
                    int pendente = instance.codigo_venda_forma_pagamento_pendente_global;
                    instance.codigo_venda_forma_pagamento_pendente_global = 0;
                    // The sale code comes from parseIntSeguro on codigoVendaDinamicoGlobal, with
                    // CaixaActivity.codigoVenda as its second argument; the pending code is passed
                    // last.
                    TransacaoMercadoPago.salvarVendaFormaPagamentoMaquinetaDinamica(CaixaActivity.mClienteConexao, Integer.toString(p.parcelas), typeCartaoText, valor,
                            data, hora, p.nsu, Float.toString(valor), "", typeCartaoText, tipoCartao, p.numeroSerie, p.autorizacao, p.id,
                            "", "", "", "", "", "", "", "", "", "", flagPix, CaixaActivity.parseIntSeguro(instance.codigoVendaDinamicoGlobal, CaixaActivity.codigoVenda), "", pendente);
                    // Cleared after the dynamic save so the next dynamic payment starts from an
                    // empty string.
                    instance.codigoVendaDinamicoGlobal = "";
                } else {
                    // With no pending row, the payment is saved against CaixaActivity.codigoVenda.
                    TransacaoMercadoPago.salvarVendaFormaPagamento(CaixaActivity.mClienteConexao, Integer.toString(p.parcelas), typeCartaoText, valor,
                            data, hora, p.nsu, Float.toString(valor), "", typeCartaoText, tipoCartao, p.numeroSerie, p.autorizacao, p.id,
                            "", "", "", "", "", "", "", "", "", "", flagPix, CaixaActivity.codigoVenda, "");
                }
                // These steps run only on the sales-screen path that is not fiado, after one of
                // the two saves above.
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                instance.atualizarDadosTabelaRelacaoFormaPagamento();
                instance.inserirDescontoPendenteFormaPagamento();
            }

            @Override
            public void recusado(String mensagem) {
                // A refusal clears CaixaActivity.valorDescontoPendenteSalvarBanco, closes the wait
                // dialog and shows the terminal's message; nothing is saved.
                CaixaActivity.valorDescontoPendenteSalvarBanco = null;
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, mensagem, 0, 0);
            }
        });
    }

    /**
     * Leaves the TextView untouched when the terminal was never initialised.
     */
    public static void getDeviceSerialNumber(TextView textView) {
        if (terminalMercadoPago != null) {
            textView.setText(terminalMercadoPago.getNumeroSerie());
        }
    }

    /**
     * Refunds paymentId for valor through the web service, then records the refund locally. Sale
     * and payment codes come from CaixaActivity.rfpTemp, which must be set first; posicao is
     * passed on to the local save.
     */
    public static void estornarCartao(Activity instanceActivity, String paymentId, float valor, final int posicao) {

        FuncoesGlobal.AtivaDialogHandler(2,TextosIdiomas.str_aguarde,"Realizando estorno...",0,0);

        final String paymentIdFinal = paymentId;
        final float valorFinal = valor;

        // Network work and saving happen on this worker thread; the method returns at once and
        // reports results only through dialogs.
        new Thread(() -> {
            // Without connectivity nothing is sent and no refund is recorded.
            if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {

                try {
                    // Form fields for the estornoMercadoPagoMaquineta method; imei is sent under
                    // two keys.
                    final List nameValuePairsEstorno = new ArrayList();

                    nameValuePairsEstorno.add(new Pair("metodo", "estornoMercadoPagoMaquineta"));
                    nameValuePairsEstorno.add(new Pair("cartao_tipo_pdv", Constantes.flagCartao));
                    nameValuePairsEstorno.add(new Pair("cliente_conexao", CaixaActivity.mClienteConexao));
                    nameValuePairsEstorno.add(new Pair("idioma_cliente", Constantes.IdiomaCliente));
                    nameValuePairsEstorno.add(new Pair("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    nameValuePairsEstorno.add(new Pair("codigo_caixa_venda", Integer.toString(Constantes.codigo_caixa_venda)));
                    nameValuePairsEstorno.add(new Pair("codigo_venda", Integer.toString(CaixaActivity.rfpTemp.codigoVenda)));
                    nameValuePairsEstorno.add(new Pair("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    nameValuePairsEstorno.add(new Pair("imei", Constantes.imei));
                    nameValuePairsEstorno.add(new Pair("imei_dispositivo", Constantes.imei));
                    nameValuePairsEstorno.add(new Pair("paymentId", paymentIdFinal));
                    nameValuePairsEstorno.add(new Pair("valor_estorno", Float.toString(valorFinal)));
                    // Blocks this worker thread, with 20000 passed for both timeouts; a null
                    // result is handled next as no response.
                    String responseStringEstorno = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nameValuePairsEstorno, 20000,20000);

                    if (responseStringEstorno == null) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha na conexão com o servidor. Verifique sua internet!",0,0);
                    } else if (responseStringEstorno.contains("<h1>Object not found!</h1>")) {
                        // A body containing the HTML not-found heading is reported as
                        // msg_url_inexistente instead of being parsed.
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente,0,0);
                    } else {
                        // The body must be a JSON array whose first element is a JSON object
                        // string holding valido and, on failure, mensagem. Any parse error falls
                        // to the catch below.
                        JSONArray jsonArray3 = new JSONArray(responseStringEstorno);
                        JSONObject jsonObjectRetorno2 = new JSONObject(jsonArray3.getString(0));
                        FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                        // Only valido == 1 counts as success; any other value shows the server's
                        // mensagem and records nothing.
                        if (jsonObjectRetorno2.getInt("valido") == 1) {

                            FuncoesGlobal.AtivaDialogHandler(2,TextosIdiomas.str_aguarde,"Sucesso! Salvando na retaguarda...",0,0);
                            // The local record is written on this worker thread. An activity that
                            // is neither TEF rápido nor CaixaActivity fails the cast after the
                            // save, and the catch reports it.
                            if (instanceActivity instanceof ModoTefRapidoActivity) { // modo TEF rápido
                                TransacaoMercadoPago.salvarEstornoPagamentoModoTefRapido(CaixaActivity.rfpTemp.codigoVendaFormaPagamento, posicao);
                                ((ModoTefRapidoActivity) instanceActivity).estornoGravado(CaixaActivity.rfpTemp);
                            } else {
                                TransacaoMercadoPago.salvarEstornoPagamento(CaixaActivity.rfpTemp.codigoVendaFormaPagamento,posicao);
                                ((CaixaActivity) instanceActivity).atualizarDadosTabelaRelacaoFormaPagamento();
                            }
                            FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);

                        } else {
                            String msgErro2 = jsonObjectRetorno2.getString("mensagem");
                            FuncoesGlobal.AtivaDialogHandler(1,TextosIdiomas.str_aviso,msgErro2,0,0);
                        }
                    }
                } catch (Exception e33) {
                    // Any exception, including JSON errors, closes the dialog and shows the
                    // exception's message.
                    e33.printStackTrace();
                    FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                    FuncoesGlobal.AtivaDialogHandler(1,TextosIdiomas.str_aviso,"Erro: " + e33.getMessage(),0,0);
                }
            } else {
                FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                FuncoesGlobal.AtivaDialogHandler(1,TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida,0,0);
            }
        }).start();
    }


    /** Só a maquineta Mercado Pago (flag_cartao "mercadopago") tem o terminal. */
    public static void initializeTerminalMercadoPagoHelper() {
        // equalsIgnoreCase lets flagCartao match in any capitalisation. On an exception the stack
        // trace is printed and the field keeps its previous value.
        try {
            terminalMercadoPago = "mercadopago".equalsIgnoreCase(Constantes.flagCartao) ? TerminalMercadoPago.iniciar(Constantes.getCtxAtual()) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads the bitmap with a white band 220 px high, then opens a progress dialog while a worker
     * thread prints the padded bitmap on the terminal and then closes the dialog. The current
     * context must be an Activity. The cast sits outside the try, so a ClassCastException
     * propagates to the caller.
     */
    public static void imprimirBitmapComLoading(Bitmap bmpTemp, String msg) {
        // Stays null if padding fails, for example with a null bmpTemp, and that null is then
        // handed to imprimir.
        Bitmap bitmapUnido = null;
        try{
            Bitmap emptyBitmap = Bitmap.createBitmap(bmpTemp.getWidth(), 220, Bitmap.Config.ARGB_8888);
            emptyBitmap.eraseColor(Color.WHITE);

            bitmapUnido = joinBitmapsWithEmptyAtBottom(bmpTemp, emptyBitmap);
        }catch (Exception e1){
            e1.printStackTrace();
        }
        final Bitmap bitmapImpressao = bitmapUnido;

        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {

            CustomProgressDialog dialogTemp = new CustomProgressDialog(Constantes.getCtxAtual());

            // Each call puts a new observable in Constantes, replacing the previous one, and
            // attaches this dialog's observer to it.
            Constantes.observableCustomProgress = new ObservableCustomProgress();
            Constantes.observableCustomProgress.addObserver(dialogTemp.observerProgress);

            CustomProgressDialog.startProgress(Constantes.getCtxAtual(), 0, "Imprimindo cupom presente...");
        });
        // Printing is not ordered after the UI post, so it may start before the dialog shows.
        // stopProgress is posted even when imprimir throws.
        new Thread(() -> {
            try {
                terminalMercadoPago.imprimir(bitmapImpressao);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((Activity) Constantes.getCtxAtual()).runOnUiThread(CustomProgressDialog::stopProgress);
        }).start();
    }

    /**
     * Same 220 px padding as above, but printed on the caller's thread with no dialog; any
     * exception, including one from a null terminal, is only logged.
     */
    public static void imprimirBitmap(Bitmap bmpTemp) {
        try{
            Bitmap emptyBitmap = Bitmap.createBitmap(bmpTemp.getWidth(), 220, Bitmap.Config.ARGB_8888);
            emptyBitmap.eraseColor(Color.WHITE);

            terminalMercadoPago.imprimir(joinBitmapsWithEmptyAtBottom(bmpTemp, emptyBitmap));
        }catch (Exception e1){
            e1.printStackTrace();
        }
    }

    /**
     * Returns a new bitmap with mainBitmap on top and emptyBitmap directly below: a 384x600 main
     * bitmap over a 384x220 band gives 384x820. Pixels covered by neither bitmap stay transparent.
     */
    private static Bitmap joinBitmapsWithEmptyAtBottom(Bitmap mainBitmap, Bitmap emptyBitmap) {
        // Cria um novo Bitmap para receber a junção
        Bitmap resultBitmap = Bitmap.createBitmap(
                Math.max(mainBitmap.getWidth(), emptyBitmap.getWidth()), // Largura máxima
                mainBitmap.getHeight() + emptyBitmap.getHeight(),        // Altura total
                Bitmap.Config.ARGB_8888                                  // Configuração de cor
        );

        // Cria um Canvas para desenhar sobre o resultBitmap
        Canvas canvas = new Canvas(resultBitmap);

        // Preenche o fundo com transparência
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);

        // Configura um Paint para desenhar os bitmaps
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Desenha o bitmap principal no topo
        canvas.drawBitmap(mainBitmap, 0f, 0f, paint);

        // Desenha o bitmap vazio imediatamente abaixo
        canvas.drawBitmap(emptyBitmap, 0f, mainBitmap.getHeight(), paint);

        return resultBitmap;
    }

}
