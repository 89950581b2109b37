/*
 * Runs a self-service card or PIX payment through the PlugPag terminal service and then records it
 * on a web service. The constructor stores the screen widgets and registers an event listener that
 * copies terminal messages into the status text. pagamentoCartao aborts any busy operation,
 * creates a fresh PlugPag, registers the listener again, maps the option and instalments to
 * PlugPag codes and runs doPayment on a worker thread. On an approved result,
 * salvarVendaFormaPagamento, on that same thread, builds a RelacaoFormaPagamento and posts it
 * until the server answers valido 1, then clears PagamentoAutoActivity.solicitacaoAtual and resets
 * the screen. pagamentoCartaoDebug follows the same path with fixed values, and abort cancels and
 * restores the idle screen.
 */
package raj.pagseguro_novo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPag;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagCustomPrinterLayout;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagEventListener;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagPaymentData;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.RelacaoFormaPagamento;
import raj.view.PagamentoAutoActivity;

/**
 * Shares state with PagamentoAutoActivity through its static solicitacaoAtual and
 * fluxoPagamentoFinalizado fields: starting a payment sets the flag to false, and only a confirmed
 * save sets it back to true and clears the request.
 */
public class PagseguroAutoatendimentoHelper {

    /**
     * Sent as the user reference of each payment. It is static, so once pagamentoCartao replaces
     * it with a sale code, that value stays for every later payment of any instance, including
     * debug payments, which never replace it.
     */
    public static String USER_REFERENCE = "EasyPDV";

    /**
     * These widgets belong to the hosting screen and are only changed inside runOnUiThread
     * runnables posted by this class.
     */
    private final TextView statusPagamento;
    private final LinearLayout areaPagamento;
    private final LinearLayout background;
    private final TextView textViewTotal;
    private final Button btCancelarOperacao;

    /**
     * Cast to Activity for every runOnUiThread call and passed to new PlugPag, so it must be an
     * Activity.
     */
    public Context ctx;
    /**
     * Replaced by a new instance on every pagamentoCartao call; abort and the listener
     * registration act on whichever instance is current at that moment.
     */
    public PlugPag plugpag;

    private final int TYPE_CREDITO = 1;
    private final int TYPE_DEBITO = 2;
    private final int TYPE_VOUCHER = 3;
    private final int TYPE_PIX = 5;

    /**
     * The total shown when the terminal reports event code 0; both payment methods set it at their
     * start.
     */
    private float valorPagamento = 0;
    /**
     * Last event code received from PlugPag. It is written on the listener's thread and read later
     * inside the posted UI runnable.
     */
    public int eventoAtual = 0;

    /**
     * Registers the event listener on plugpagObj right away, so events from that instance update
     * the status text before any payment starts.
     */
    public PagseguroAutoatendimentoHelper(Context ctx, PlugPag plugpagObj, final TextView statusPagamento,
                                          LinearLayout area_pagamento, TextView text_view_total, Button btCancelar, LinearLayout linearPrincipal) {
        super();
        plugpag = plugpagObj;
        this.statusPagamento = statusPagamento;
        this.areaPagamento = area_pagamento;
        this.background = linearPrincipal;
        this.textViewTotal = text_view_total;
        this.ctx = ctx;
        this.btCancelarOperacao = btCancelar;

        setListener();
    }

    /**
     * Calls plugpag.abort on a new thread so the UI thread does not wait on the service. It then
     * hides the payment area and cancel button, blanks the total and status, and sets the same
     * background the success path restores. An exception from abort is only printed, and the UI
     * reset still runs.
     */
    public void abort(){

        new Thread(() -> {
            try {
                plugpag.abort();
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception r) {
                    r.printStackTrace();
                    return;
                }
            }

            try {
                ((Activity) ctx).runOnUiThread(() -> {
                    try {
                        areaPagamento.setVisibility(View.GONE);
                        btCancelarOperacao.setVisibility(View.GONE);
                        textViewTotal.setText("");
                        statusPagamento.setText("");
                        background.setBackgroundColor(Color.parseColor("#021421"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    System.gc();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void setListener() {
        // Each event stores its code and then starts a thread that only posts the UI update, so
        // the listener itself returns at once.
        PlugPagEventListener eventListener = data -> {

            eventoAtual = data.getEventCode();
            System.out.println("EVENT==>"+eventoAtual);

            new Thread(() -> ((Activity)ctx).runOnUiThread(() -> { try {
                // The terminal's custom message is always shown first; the debug checks below may
                // overwrite it.
                statusPagamento.setText(data.getCustomMessage());

                // Compares the shared field, which holds the latest event code at the moment this
                // runnable runs, not necessarily the code of this event. Code 0 reveals the cancel
                // button and the payment area and fills the total from valorPagamento.
                if(eventoAtual==0){
                    btCancelarOperacao.setVisibility(View.VISIBLE);
                    areaPagamento.setVisibility(View.VISIBLE);
                    textViewTotal.setText(FuncoesGlobal.doubleToReal(valorPagamento));

                    //teste
                    try {
                        // When the current request has flag_pagamento_debug 1, a fixed test prompt
                        // replaces the terminal message. A null request skips the override.
                        if (PagamentoAutoActivity.solicitacaoAtual != null && PagamentoAutoActivity.solicitacaoAtual.flag_pagamento_debug == 1) {
                            statusPagamento.setText("TESTE ACME: INSIRA OU APRÓXIMO O CARTÃO");
                        }
                    }catch (Exception re){
                        re.printStackTrace();
                    }

                }else{

                    //teste
                    try {
                        // For debug requests, every non-zero event message is replaced by a fixed
                        // acknowledgement.
                        if(PagamentoAutoActivity.solicitacaoAtual!=null && PagamentoAutoActivity.solicitacaoAtual.flag_pagamento_debug==1){
                            statusPagamento.setText("OK!");
                        }
                    }catch (Exception re){
                        re.printStackTrace();
                    }
                }}
                catch (Exception e){
                    e.printStackTrace();
                }

                System.gc();
            })).start();
        };
        // The listener is bound to this PlugPag instance only. That is why pagamentoCartao calls
        // setListener again after replacing plugpag.
        plugpag.setEventListener(eventListener);
    }

    /**
     * valor_pagamento is the amount shown and saved, and o_valor_enviar is the integer amount
     * handed to PlugPag. opcao 0 is credit, 1 debit, 2 voucher and 3 PIX. codigo_venda_aux is also
     * sent to the server. The method returns at once; the payment and the save run on a worker
     * thread.
     */
    public void pagamentoCartao(final float valor_pagamento, final int o_valor_enviar, final int opcao, final int parcelas, int codigo_venda_aux){

        // A busy service is aborted before the instance is replaced; abort failures are only
        // printed.
        if (plugpag.isServiceBusy()) {
            try {
                plugpag.abort();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        try {
            // A fresh PlugPag is created for each payment. If construction throws, the previous
            // instance is kept and used for this payment.
            plugpag = new PlugPag(ctx);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Registers the listener on the new instance; without this call, terminal messages for
        // this payment would not reach the status text.
        setListener();

        // With flag_user_reference_new 1, the static reference becomes the sale code:
        // codigo_venda_aux 1234 gives "1234".
        if(Constantes.flag_user_reference_new==1) {
            try {
                USER_REFERENCE = Integer.toString(codigo_venda_aux);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        valorPagamento = valor_pagamento;
        // Marks the flow as unfinished; only a confirmed save in salvarVendaFormaPagamento sets it
        // back to true.
        PagamentoAutoActivity.fluxoPagamentoFinalizado = false;

        // Everything below runs on this worker thread, because doPayment and the save loop block
        // until they finish.
        new Thread(() -> {

            ((Activity)ctx).runOnUiThread(() -> { try {
                // Posted to the UI thread to show the payment area and the formatted total; the
                // worker continues without waiting for it.
                background.setBackgroundColor(Color.parseColor("#105a8f"));
                areaPagamento.setVisibility(View.VISIBLE);
                textViewTotal.setText(FuncoesGlobal.doubleToReal(valor_pagamento));

            }catch (Exception e){
                e.printStackTrace();
            }

            System.gc();
        });

        String sTipoModalidade = "";
        int iTipoPagseguro = -1;
        int iTipoParcelamento = -1;
        // Maps opcao and parcelas to PlugPag type and instalment type. opcao 0 with 1 instalment
        // gives 1/1, opcao 0 with 3 instalments gives 1/2, opcao 1 gives 2/1, opcao 2 gives 3/1
        // and opcao 3 gives 5/1. Any other combination, including opcao 0 with parcelas 0, leaves
        // both codes at -1 and an empty modality name.
        if (opcao == 0 && parcelas == 1) {
            sTipoModalidade = "CARTAO CREDITO";
            iTipoPagseguro = 1;
            iTipoParcelamento = 1;
        } else if (opcao == 0 && parcelas > 1) {
            sTipoModalidade = "CARTAO CREDITO";
            iTipoPagseguro = 1;
            iTipoParcelamento = 2;
        } else if (opcao == 1) {
            sTipoModalidade = "CARTAO DEBITO";
            iTipoPagseguro = 2;
            iTipoParcelamento = 1;
        } else if (opcao == 2) {
            sTipoModalidade = "VOUCHER";
            iTipoPagseguro = 3;
            iTipoParcelamento = 1;
        } else if (opcao == 3) {
            sTipoModalidade = "PIX";
            iTipoPagseguro = 5;
            iTipoParcelamento = 1;

        }


            // The arguments are type, amount, instalment type, instalment count, the static user
            // reference and a false boolean flag.
            PlugPagPaymentData paymentData = new PlugPagPaymentData(
                    iTipoPagseguro,
                    o_valor_enviar,
                    iTipoParcelamento,
                    parcelas,
                    USER_REFERENCE,
                    false
            );

            PlugPagCustomPrinterLayout notImprimir = new PlugPagCustomPrinterLayout(
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    -1
            );

            // The layout of nulls and -1 is set on the current instance before doPayment, so it
            // applies to this transaction.
            plugpag.setPlugPagCustomPrinterLayout(notImprimir);

            // Blocks this worker until PlugPag returns the outcome; events raised during the wait
            // still reach the listener.
            PlugPagTransactionResult result = plugpag.doPayment(paymentData);

            // Result 0 is the approved path. Any other result shows the error code and message
            // instead of saving.
            if (result.getResult() == 0) {

                String erroCallback = result.getErrorCode();

                // The sale is recorded only when there is no error code, or when
                // FuncoesGlobal.checkErrorCodePagseguro returns 0 for it. Otherwise this branch
                // does nothing more.
                if (erroCallback == null || FuncoesGlobal.checkErrorCodePagseguro(erroCallback) == 0) {

                    String amount = result.getAmount();
                    String availableBalance = result.getAvailableBalance();
                    String bin = result.getBin();
                    String cardApplication = result.getCardApplication();
                    String cardBrand = result.getCardBrand();
                    String date = result.getDate();
                    String extendedHolderName = result.getExtendedHolderName();
                    String holderResult = result.getHolder();
                    String extendedHolderNameResult = result.getExtendedHolderName();
                    String hostNsu = result.getHostNsu();
                    String label = result.getLabel();
                    String message = result.getMessage();
                    String terminalSerialNumber = result.getTerminalSerialNumber();
                    String time = result.getTime();
                    String transactionCode = result.getTransactionCode();
                    String transactionId = result.getTransactionId();
                    String userReference = result.getUserReference();
                    String autoCode = result.getAutoCode();
                    String buyerName = "";
                    int bFlagNomeComprador = 0;
                    // Only PIX (opcao 3) sets the buyer-name flag and reads the buyer name; other
                    // options send an empty name and flag 0.
                    if (opcao == 3) {
                        bFlagNomeComprador = 1;
                        buyerName = result.getBuyerName(); //NOME DO COMPRADOR PARA PAGAMENTO EM PIX
                    }
                    String sParcelas = String.valueOf(parcelas);

                    ((Activity)ctx).runOnUiThread(() -> {
                        // Two dialog-handler calls are posted to the UI thread before the blocking
                        // save loop starts; the second carries the wait title and a sending-data
                        // message.
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Enviando dados...", 0, 0);
                        System.gc();
                    });

                    // Runs on this worker thread, so the retry loop and its sleeps never block the
                    // UI. By argument position, the modality name goes to sNomeCartao, the card
                    // brand to sNomeCartaoPdv, opcao to flag_pagseguro and the buyer flag to
                    // flag_pix.
                    salvarVendaFormaPagamento(sParcelas, sTipoModalidade, valor_pagamento, date, time, hostNsu, amount, cardBrand, label, opcao, terminalSerialNumber, transactionCode,
                            transactionId, holderResult, bin, cardApplication, "", extendedHolderNameResult, extendedHolderName, userReference, buyerName,
                            availableBalance, message, bFlagNomeComprador, codigo_venda_aux, autoCode);


                }
            } else {

                // On a non-zero result the status reads "errorCode - message" (for example, an
                // error code and message joined by " - ") and the cancel button becomes visible;
                // nothing is saved.
                String erroCallback = result.getErrorCode();
                String messageCallback = result.getMessage();

                ((Activity)ctx).runOnUiThread(() -> { try {
                    statusPagamento.setText(erroCallback + " - " + messageCallback);
                    btCancelarOperacao.setVisibility(View.VISIBLE);

                }catch (Exception e){
                    e.printStackTrace();
                }

                System.gc();
                });

            }
        }).start();

    }

    /**
     * Repeats the screen setup and option mapping of pagamentoCartao. It does not abort or
     * recreate PlugPag, register the listener again or change USER_REFERENCE, and it saves the
     * fixed values below whatever the terminal reports.
     */
    public void pagamentoCartaoDebug(final float valor_pagamento, final int o_valor_enviar, final int opcao, final int parcelas, int codigo_venda_aux){

        valorPagamento = valor_pagamento;
        PagamentoAutoActivity.fluxoPagamentoFinalizado = false;

        new Thread(() -> {

            ((Activity)ctx).runOnUiThread(() -> { try {
                background.setBackgroundColor(Color.parseColor("#105a8f"));
                areaPagamento.setVisibility(View.VISIBLE);
                textViewTotal.setText(FuncoesGlobal.doubleToReal(valor_pagamento));

            }catch (Exception e){
                e.printStackTrace();
            }

            System.gc();
        });

        String sTipoModalidade = "";
        int iTipoPagseguro = -1;
        int iTipoParcelamento = -1;
        // Same mapping as in pagamentoCartao; a change there has to be repeated here for both
        // paths to send the same codes.
        if (opcao == 0 && parcelas == 1) {
            sTipoModalidade = "CARTAO CREDITO";
            iTipoPagseguro = 1;
            iTipoParcelamento = 1;
        } else if (opcao == 0 && parcelas > 1) {
            sTipoModalidade = "CARTAO CREDITO";
            iTipoPagseguro = 1;
            iTipoParcelamento = 2;
        } else if (opcao == 1) {
            sTipoModalidade = "CARTAO DEBITO";
            iTipoPagseguro = 2;
            iTipoParcelamento = 1;
        } else if (opcao == 2) {
            sTipoModalidade = "VOUCHER";
            iTipoPagseguro = 3;
            iTipoParcelamento = 1;
        } else if (opcao == 3) {
            sTipoModalidade = "PIX";
            iTipoPagseguro = 5;
            iTipoParcelamento = 1;

        }


        PlugPagPaymentData paymentData = new PlugPagPaymentData(
                iTipoPagseguro,
                o_valor_enviar,
                iTipoParcelamento,
                parcelas,
                USER_REFERENCE,
                false
        );

        PlugPagCustomPrinterLayout notImprimir = new PlugPagCustomPrinterLayout(
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                -1
        );

        plugpag.setPlugPagCustomPrinterLayout(notImprimir);

        // Debug mode: the payment result is ignored and fixed test data is saved
        plugpag.doPayment(paymentData);

        // The saved amount string is the integer sent to PlugPag: o_valor_enviar 1500 gives
        // "1500". The empty date leaves the date part of DATA_HORA_TRANSACAO blank when the record
        // is built.
        String amount = Integer.toString(o_valor_enviar);
        String availableBalance = "";
        String bin = "";
        String cardApplication = "";
        String cardBrand = "";
        String date = "";
        String extendedHolderName = "teste";
        String holderResult = "9213";
        String extendedHolderNameResult = "";
        String hostNsu = "123456789101";
        String label = "Credito Banco Teste";
        String message = "";
        // The serial field carries the device identifier from Constantes rather than a value from
        // the terminal.
        String terminalSerialNumber = Constantes.imei;
        String time = "2023/01/12 08:59:09";
        String transactionCode = "E639F19417E64DC089FC491DBC779832";
        String transactionId = "9B23DF8CBD";
        String userReference = "";
        String autoCode = "579473";
        String buyerName = "";
        int bFlagNomeComprador = 0;
        // For PIX the buyer flag is 1 while the buyer name stays empty.
        if (opcao == 3) {
            bFlagNomeComprador = 1;
        }
        String sParcelas = String.valueOf(parcelas);

        ((Activity)ctx).runOnUiThread(() -> {
            // Same dialog sequence as the real payment path, posted before the blocking save.
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Enviando dados...", 0, 0);
            System.gc();
        });

        // Runs the same blocking save loop on this worker thread.
        salvarVendaFormaPagamento(sParcelas, sTipoModalidade, valor_pagamento, date, time, hostNsu, amount, cardBrand, label, opcao, terminalSerialNumber, transactionCode,
                transactionId, holderResult, bin, cardApplication, "", extendedHolderNameResult, extendedHolderName, userReference, buyerName,
                availableBalance, message, bFlagNomeComprador, codigo_venda_aux, autoCode);

        }).start();

    }

    /**
     * Builds the payment record from the terminal data, then posts it to the web service in a loop
     * that ends only when the server answers valido 1. Each failed attempt shows a toast with the
     * attempt count and waits before retrying. The method blocks its caller, so it has to run off
     * the UI thread.
     */
    public void salvarVendaFormaPagamento(String sParcelas, String sNomeCartao, float valor_compra, String data_transacao,
                                          String horario_transacao, String nsu, String valor_compra_string,
                                          String sNomeCartaoPdv, String label_pagseguro, int flag_pagseguro, String terminal_serial_number,
                                          String transaction_code, String transaction_id, String holder_pagseguro, String bin_pagseguro, String card_application,
                                          String card_cryptogram, String holder_name, String extended_holder_name,
                                          String user_reference_pagseguro, String buyer_name_pagseguro,
                                          String available_balance,String message_pagseguro,
                                          int flag_pix, int codigo_venda_aux, String auto_pagseguro_novo){

        try {

            RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
            String tipo_pagamento = "A_VISTA";

            try {

                // More than one instalment marks the record A_PRAZO: "3" gives A_PRAZO and "1"
                // stays A_VISTA. A non-numeric string throws into the catch below.
                if (Integer.parseInt(sParcelas) > 1) {
                    tipo_pagamento = "A_PRAZO";
                }

                String tipo_adquirente_pagseguro = "01"; //debito
                // flag_pagseguro receives the caller's opcao. 0 gives "02", 1 gives "01" and 2
                // gives "03"; 3 (PIX) and any other value keep the default "01".
                if (flag_pagseguro == 0) {
                    tipo_adquirente_pagseguro = "02";
                } else if (flag_pagseguro == 1) {
                    tipo_adquirente_pagseguro = "01";
                } else if (flag_pagseguro == 2) {
                    tipo_adquirente_pagseguro = "03";
                }

                // Fiscal date and time come from the device clock when the record is saved, not
                // from the terminal result.
                String sDataFiscal = new SimpleDateFormat("yyyyMMdd").format(new Date());
                String sHorarioFiscal = new SimpleDateFormat("HHmmss").format(new Date());
                String sDataTransacao = "";
                // A dash-separated date is reordered into slash form, so parts A-B-C become C/B/A.
                // Fewer than three parts, or an empty string, leave it empty. A null
                // data_transacao throws here, before the null checks below.
                if (!data_transacao.trim().equals("")) {
                    String aDataTransacao[] = data_transacao.split("-");
                    if (aDataTransacao.length >= 3) {
                        sDataTransacao = aDataTransacao[2] + "/" + aDataTransacao[1] + "/" + aDataTransacao[0];
                    }
                }

                // Nulls returned by PlugPag getters become empty strings, so every request
                // parameter carries a value.
                if (label_pagseguro == null) {
                    label_pagseguro = "";
                }
                if (terminal_serial_number == null) {
                    terminal_serial_number = "";
                }

                if (holder_pagseguro == null) {
                    holder_pagseguro = "";
                }

                if (bin_pagseguro == null) {
                    bin_pagseguro = "";
                }

                if (card_application == null) {
                    card_application = "";
                }

                if (card_cryptogram == null) {
                    card_cryptogram = "";
                }

                if (holder_name == null) {
                    holder_name = "";
                }

                if (extended_holder_name == null) {
                    extended_holder_name = "";
                }

                if (user_reference_pagseguro == null) {
                    user_reference_pagseguro = "";
                }

                if (buyer_name_pagseguro == null) {
                    buyer_name_pagseguro = "";
                }

                if (available_balance == null) {
                    available_balance = "";
                }

                if (message_pagseguro == null) {
                    message_pagseguro = "";
                }

                if (transaction_id == null) {
                    transaction_id = "";
                }
                if (transaction_code == null) {
                    transaction_code = "";
                }

                rfp.codigoFormaPagamento = 1;
                rfp.descricaoFormaPagamento = sNomeCartao;
                rfp.qtdParcelas = Integer.parseInt(sParcelas);
                rfp.valorPago = valor_compra;
                rfp.valorRecebido = valor_compra;
                rfp.valorTroco = 0;
                rfp.flagCancelado = 0;
                rfp.CODIGO_MODALIDADE_PAGAMENTO = tipo_adquirente_pagseguro; //01-DEBITO, 02-CREDITO, 03-VOUCHER;
                rfp.TEXTO_MODALIDADE_PAGAMENTO = tipo_pagamento;
                rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
                // Joined with a space, so an empty date yields a value that begins with a space
                // followed by the time.
                rfp.DATA_HORA_TRANSACAO = sDataTransacao + " " + horario_transacao;
                rfp.COMPROVANTE_CLIENTE = "";
                rfp.COMPROVANTE_ESTAB = "";
                rfp.NOME_INSTITUICAO = "";
                rfp.INDICE_TIPO_CARTAO = "";
                // The same NSU fills all four NSU fields of the record.
                rfp.NSU_SITEF = nsu;
                rfp.NSU_HOST_AUTORIZADOR = nsu;
                rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
                rfp.DIGITOS_BIN_CARTAO = "";
                rfp.SALDO_A_PAGAR = "0";
                rfp.VALOR_TOTAL_RECEBIDO = valor_compra_string;
                rfp.VALOR_ENTRADA = "0";
                rfp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
                rfp.VALOR_GORJETA = "";
                rfp.VALOR_DEVOLUCAO = "";
                rfp.VALOR_PAGAMENTO = valor_compra_string;
                rfp.CODIGO_ESTABELECIMENTO = "";
                rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";
                rfp.TAXA_SERVICO = "";
                rfp.NUMERO_PARCELAS = sParcelas;
                rfp.PRIMEIRA_PARCELA_A_VISTA = "";
                rfp.INTERVALO_DIAS_PARCELA = "";
                rfp.SE_MES_FECHADO = "";
                rfp.NSU_SITEF_ORIGINAL = nsu;
                rfp.NSU_CORRESPONDENTE_BANCARIO = nsu;
                rfp.cupom_fiscal = "";
                rfp.data_fiscal = sDataFiscal;
                rfp.horario = sHorarioFiscal;
                rfp.operador = Constantes.getLoginUsuario();
                rfp.sNomeCartao = sNomeCartaoPdv;
                rfp.sNomeProvedor = "PAGSEGURO";
                rfp.moderninha_pagseguro = 1;
                rfp.tipo_cartao_pagseguro = flag_pagseguro;
                rfp.label_pagseguro = label_pagseguro;
                rfp.terminal_serial_number = terminal_serial_number;
                rfp.transaction_code = transaction_code;
                rfp.transaction_id = transaction_id;
                rfp.holder_pagseguro = holder_pagseguro;
                rfp.bin_pagseguro = bin_pagseguro;
                rfp.card_application = card_application;
                rfp.card_cryptogram = card_cryptogram;
                rfp.holder_name = holder_name;
                rfp.extended_holder_name = extended_holder_name;
                rfp.user_reference_pagseguro = user_reference_pagseguro;
                rfp.buyer_name_pagseguro = buyer_name_pagseguro;
                rfp.available_balance = available_balance;
                rfp.message_pagseguro = message_pagseguro;
                rfp.flag_pix = flag_pix;
                rfp.auto_pagseguro_novo = auto_pagseguro_novo;

            } catch (Exception e) {
                // If filling the record fails, a toast is shown and the upload loop still runs
                // with the fields set so far.
                e.printStackTrace();

                ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> FuncoesGlobal.showToast("Ops! Falha ao verificar dados #422"));
            }

            final RelacaoFormaPagamento rfpLocal = rfp;


            boolean bSucesso = false;
            int tentativas = 1;
            // There is no attempt limit. Each failure increments tentativas and waits before the
            // next try.
            while (!bSucesso) {

                // Without connectivity, a toast shows the attempt number and the loop waits 2
                // seconds before checking again.
                if (!FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {

                    final int iContadorTentativa = tentativas;

                    ((Activity) ctx).runOnUiThread(() -> {
                        FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + iContadorTentativa);
                        System.gc();
                    });

                    tentativas++;
                    // This sleep is outside the inner try, so an interruption here goes to the
                    // outer catch and ends the method without saving.
                    Thread.sleep(2000);
                    continue;

                }

                try {

                    // Requires PagamentoAutoActivity.solicitacaoAtual to be set. If it is null,
                    // the exception goes to the catch below, which retries every 20 seconds.
                    int codigo_venda = PagamentoAutoActivity.solicitacaoAtual.codigo_venda;

                    // The form parameters are the method name, device, store and user identifiers,
                    // then every record field as text. Floats use Float.toString: 25.5f gives
                    // "25.5".
                    List<Pair<String, String>> parametros = new ArrayList<>();
                    parametros.add(new Pair<>("metodo", "inserirVendaFormaPagamentoAutoatendimento"));
                    parametros.add(new Pair<>("cliente_conexao", Constantes.clienteConexao));
                    parametros.add(new Pair<>("imei_dispositivo", Constantes.imei));
                    parametros.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                    parametros.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                    parametros.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    parametros.add(new Pair<>("codigo_venda", Integer.toString(codigo_venda)));
                    parametros.add(new Pair<>("codigo_venda_aux", Integer.toString(codigo_venda_aux)));
                    parametros.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    parametros.add(new Pair<>("codigo_forma_pagamento", Integer.toString(rfpLocal.codigoFormaPagamento)));
                    parametros.add(new Pair<>("descricao_forma_pagamento", rfpLocal.descricaoFormaPagamento));
                    parametros.add(new Pair<>("qtd_parcelas", Integer.toString(rfpLocal.qtdParcelas)));
                    parametros.add(new Pair<>("valor_pago", Float.toString(rfpLocal.valorPago)));
                    parametros.add(new Pair<>("valor_recebido", Float.toString(rfpLocal.valorRecebido)));
                    parametros.add(new Pair<>("valor_troco", Float.toString(rfpLocal.valorTroco)));
                    parametros.add(new Pair<>("flag_cancelado", Integer.toString(rfpLocal.flagCancelado)));
                    parametros.add(new Pair<>("CODIGO_MODALIDADE_PAGAMENTO", rfpLocal.CODIGO_MODALIDADE_PAGAMENTO));
                    parametros.add(new Pair<>("TEXTO_MODALIDADE_PAGAMENTO", rfpLocal.TEXTO_MODALIDADE_PAGAMENTO));
                    parametros.add(new Pair<>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfpLocal.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
                    parametros.add(new Pair<>("DATA_HORA_TRANSACAO", rfpLocal.DATA_HORA_TRANSACAO));
                    parametros.add(new Pair<>("COMPROVANTE_CLIENTE", rfpLocal.COMPROVANTE_CLIENTE));
                    parametros.add(new Pair<>("COMPROVANTE_ESTAB", rfpLocal.COMPROVANTE_ESTAB));
                    parametros.add(new Pair<>("NOME_INSTITUICAO", rfpLocal.NOME_INSTITUICAO));
                    parametros.add(new Pair<>("INDICE_TIPO_CARTAO", rfpLocal.INDICE_TIPO_CARTAO));
                    parametros.add(new Pair<>("NSU_SITEF", rfpLocal.NSU_SITEF));
                    parametros.add(new Pair<>("NSU_HOST_AUTORIZADOR", rfpLocal.NSU_HOST_AUTORIZADOR));
                    parametros.add(new Pair<>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfpLocal.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
                    parametros.add(new Pair<>("DIGITOS_BIN_CARTAO", rfpLocal.DIGITOS_BIN_CARTAO));
                    parametros.add(new Pair<>("SALDO_A_PAGAR", rfpLocal.SALDO_A_PAGAR));
                    parametros.add(new Pair<>("VALOR_TOTAL_RECEBIDO", rfpLocal.VALOR_TOTAL_RECEBIDO));
                    parametros.add(new Pair<>("VALOR_ENTRADA", rfpLocal.VALOR_ENTRADA));
                    parametros.add(new Pair<>("DATA_PRIMEIRA_PARCELA_COMPRA", rfpLocal.DATA_PRIMEIRA_PARCELA_COMPRA));
                    parametros.add(new Pair<>("VALOR_GORJETA", rfpLocal.VALOR_GORJETA));
                    parametros.add(new Pair<>("VALOR_DEVOLUCAO", rfpLocal.VALOR_DEVOLUCAO));
                    parametros.add(new Pair<>("VALOR_PAGAMENTO", rfpLocal.VALOR_PAGAMENTO));
                    parametros.add(new Pair<>("CODIGO_ESTABELECIMENTO", rfpLocal.CODIGO_ESTABELECIMENTO));
                    parametros.add(new Pair<>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfpLocal.CODIGO_REDE_AUTORIZADORA_SERVICO));
                    parametros.add(new Pair<>("TAXA_SERVICO", rfpLocal.TAXA_SERVICO));
                    parametros.add(new Pair<>("NUMERO_PARCELAS", rfpLocal.NUMERO_PARCELAS));
                    parametros.add(new Pair<>("PRIMEIRA_PARCELA_A_VISTA", rfpLocal.PRIMEIRA_PARCELA_A_VISTA));
                    parametros.add(new Pair<>("INTERVALO_DIAS_PARCELA", rfpLocal.INTERVALO_DIAS_PARCELA));
                    parametros.add(new Pair<>("SE_MES_FECHADO", rfpLocal.SE_MES_FECHADO));
                    parametros.add(new Pair<>("NSU_SITEF_ORIGINAL", rfpLocal.NSU_SITEF_ORIGINAL));
                    parametros.add(new Pair<>("NSU_CORRESPONDENTE_BANCARIO", rfpLocal.NSU_CORRESPONDENTE_BANCARIO));
                    parametros.add(new Pair<>("cupom_fiscal", rfpLocal.cupom_fiscal));
                    parametros.add(new Pair<>("data_fiscal", rfpLocal.data_fiscal));
                    parametros.add(new Pair<>("horario", rfpLocal.horario));
                    parametros.add(new Pair<>("operador", rfpLocal.operador));
                    parametros.add(new Pair<>("sNomeCartao", rfpLocal.sNomeCartao));
                    parametros.add(new Pair<>("sNomeProvedor", rfpLocal.sNomeProvedor));
                    parametros.add(new Pair<>("moderninha_pagseguro", String.valueOf(rfpLocal.moderninha_pagseguro)));
                    parametros.add(new Pair<>("tipo_cartao_pagseguro", String.valueOf(rfpLocal.tipo_cartao_pagseguro)));
                    parametros.add(new Pair<>("label_pagseguro", rfpLocal.label_pagseguro));
                    parametros.add(new Pair<>("terminal_serial_number", rfpLocal.terminal_serial_number));
                    parametros.add(new Pair<>("transaction_code", rfpLocal.transaction_code));
                    parametros.add(new Pair<>("transaction_id", rfpLocal.transaction_id));
                    parametros.add(new Pair<>("holder_pagseguro", rfpLocal.holder_pagseguro));
                    parametros.add(new Pair<>("bin_pagseguro", rfpLocal.bin_pagseguro));
                    parametros.add(new Pair<>("card_application", rfpLocal.card_application));
                    parametros.add(new Pair<>("card_cryptogram", rfpLocal.card_cryptogram));
                    parametros.add(new Pair<>("holder_name", rfpLocal.holder_name));
                    parametros.add(new Pair<>("extended_holder_name", rfpLocal.extended_holder_name));
                    parametros.add(new Pair<>("user_reference_pagseguro", rfpLocal.user_reference_pagseguro));
                    parametros.add(new Pair<>("buyer_name_pagseguro", rfpLocal.buyer_name_pagseguro));
                    parametros.add(new Pair<>("available_balance", rfpLocal.available_balance));
                    parametros.add(new Pair<>("message_pagseguro", rfpLocal.message_pagseguro));
                    parametros.add(new Pair<>("flag_pix", Integer.toString(rfpLocal.flag_pix)));
                    // The pending self-service payment code is also read from the current request.
                    parametros.add(new Pair<>("codigo_pag_pend_autoatendimento", Integer.toString(PagamentoAutoActivity.solicitacaoAtual.codigo_pag_pend_autoatendimento)));
                    parametros.add(new Pair<>("auto_pagseguro_novo", rfpLocal.auto_pagseguro_novo));

                    // Both timeouts are 60000 ms; a null reply counts as a failed attempt.
                    String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 60000, 60000);

                    if (resposta == null) {

                        FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): " + tentativas);
                        tentativas++;

                        Thread.sleep(2000);
                        continue;

                    } else if (resposta.contains("<h1>Object not found!</h1>")) {

                        // A reply holding that HTML heading means the service URL was not found;
                        // it is retried after 2 seconds like a connection failure.
                        FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente + " #051. Tentativa(s): " + tentativas);
                        tentativas++;
                        Thread.sleep(2000);
                        continue;
                    }

                    // Expects a JSON array whose first element is a JSON object string with an
                    // integer "valido" and, on rejection, a "mensagem". A reply that does not
                    // parse goes to the catch and waits 20 seconds.
                    JSONArray jArray = new JSONArray(resposta);
                    final String sObjeto = jArray.getString(0);

                    final JSONObject c = new JSONObject(sObjeto);
                    int iValido = c.getInt("valido");
                    // Any valido other than 1 shows the server's message with the attempt count
                    // and retries after 2 seconds.
                    if (iValido != 1) {
                        final int iContadorTentativa = tentativas;

                        ((Activity) ctx).runOnUiThread(() -> {
                            try {
                                FuncoesGlobal.showToast(c.getString("mensagem") + " #061. Tentativa(s): " + iContadorTentativa);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            System.gc();
                        });

                        tentativas++;
                        Thread.sleep(2000);
                        continue;
                    }

                    // Concluído com sucesso
                    bSucesso = true;

                    // Clearing the request and setting the finished flag tell
                    // PagamentoAutoActivity that this payment is done. The success UI is posted
                    // through Constantes.getCtxAtual rather than ctx.
                    PagamentoAutoActivity.solicitacaoAtual = null;

                    PagamentoAutoActivity.fluxoPagamentoFinalizado = true;

                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                        try {
                            background.setBackgroundColor(Color.parseColor("#021421"));

                            textViewTotal.setText("");
                            statusPagamento.setText("");
                            btCancelarOperacao.setVisibility(View.GONE);

                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.showToast("Sucesso!");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        System.gc();
                    });

                } catch (Exception e) {
                    // Exceptions from building the request, the post, JSON parsing or the inner
                    // sleeps land here. The toast appends the exception text, and the next attempt
                    // waits 20 seconds instead of 2.
                    e.printStackTrace();

                    final int iContadorTentativa = tentativas;
                    final Exception excxx = e;

                    ((Activity) ctx).runOnUiThread(() -> {
                        FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + iContadorTentativa + excxx);

                        System.gc();
                    });

                    tentativas++;
                    Thread.sleep(20000);
                }
            }

        } catch (Exception e) {
            // Only errors outside the inner try end the method here, such as an interrupted sleep
            // in the offline branch.
            e.printStackTrace();
        }
        System.gc();
    }

}
