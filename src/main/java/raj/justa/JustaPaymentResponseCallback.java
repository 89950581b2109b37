/*
 * Receives the terminal SDK's payment result and, for an approved charge, turns its fields into
 * the values that the sale screens and TransacaoJusta store. The callback derives the amount, type
 * code, installment count, local date and card data. It writes the NSU to the "pref_justa"
 * preferences for the reprint methods in JustaTerminalHelper, then picks one of four save paths.
 * The path is chosen from shared static state: JustaTerminalHelper.modoTefRapidoGlobal,
 * CaixaActivity.flag_pagamento_fiado_maquinetas, and the pending-payment and dynamic sale codes on
 * JustaTerminalHelper.caixaActivityGlobal, all of which must be in place before the payment
 * request is sent. The work is posted to the screen returned by JustaTerminalHelper.tela(), and
 * two of the paths move their database save onto a worker thread.
 */
package raj.justa;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.brinetra.data.v2.enums.PaymentType;
import br.com.brinetra.data.v2.model.Charge;
import br.com.brinetra.data.v2.model.ErrorMessage;
import br.com.brinetra.data.v2.model.payment.PaymentResponse;
import br.com.brinetra.data.v2.model.payment.PaymentResponseCallback;

import java.text.SimpleDateFormat;
import java.util.List;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.view.CaixaActivity;

/**
 * Handles payment results. Any error in the list is shown as a toast, and then the charge is
 * ignored. Only an approved charge is saved. This relies on caixaActivityGlobal (or
 * modoTefRapidoGlobal, in the fast-TEF mode) being set by pagamentoCartao.
 */
class JustaPaymentResponseCallback extends PaymentResponseCallback.Stub {
    /**
     * A null response is ignored without any message.
     */
    @Override
    public void onResponse(PaymentResponse paymentResponse) {
        if (paymentResponse != null) {

            try {

                List<ErrorMessage> listError = paymentResponse.getErrors();
                if (listError != null && !listError.isEmpty()) {
                    for (ErrorMessage msg : listError) {
                        FuncoesGlobal.showToast(msg.getMessage());
                    }
                } else {
                    Charge charge = paymentResponse.getCharge();

                    // A null charge and a charge that is present but not approved both end in the
                    // same "Pagamento não aprovado" toast.
                    if (charge != null && charge.isApproved()) {



                        //Mostro no dialog que a ação esta sendo processada
                        JustaTerminalHelper.tela().runOnUiThread(() -> {
                            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Inserindo forma de pagamento...", 0, 0);
                        });

                        //Inicio uma thread para não congelar o App
                        new Thread(() -> {
                            // This background thread only queues the block below on the screen's
                            // UI thread, so the conversion, the preference write and the choice of
                            // save path all run on the UI thread. The inner handler catches
                            // failures of the posting itself, such as tela() returning null.
                            try {
                                try {

                                    JustaTerminalHelper.tela().runOnUiThread(() -> {
                                        try {
                                            // Informações sobre a transação
                                            String quantidadeLongFull = Long.toString(charge.getAmount());
                                            // The amount is an integer number of cents, and
                                            // padding a one-digit value lets the next line always
                                            // insert the point two places from the end. For
                                            // example, 1234 becomes "12.34" and 12.34f, 5 becomes
                                            // "05", then ".05", parsed as 0.05, and 0 gives ".00"
                                            // and 0.0.
                                            StringBuilder quantidadeStringBuilder = new StringBuilder(quantidadeLongFull.length() < 2 ? "0" + quantidadeLongFull : quantidadeLongFull);
                                            quantidadeStringBuilder.insert(quantidadeStringBuilder.length() - 2, ".");
                                            float vlParcela = Float.parseFloat(quantidadeStringBuilder.toString());

                                            String identificadorFiscal_Modalidade;
                                            String Modalidade;
                                            int isPix;
                                            // Each SDK type gets a mode name, a numeric identifier
                                            // string and a Pix flag. The identifier minus one
                                            // gives back the numbering that pagamentoCartao takes
                                            // as tipoPagamento: Credit 0, Debit 1, Voucher 2, Pix
                                            // 3. Any other type gets empty strings and a Pix flag
                                            // of 0.
                                            if (charge.getPaymentType() == PaymentType.Debit) {
                                                Modalidade = "DEBITO";
                                                identificadorFiscal_Modalidade = "2";
                                                isPix = 0;
                                            } else if (charge.getPaymentType() == PaymentType.Credit) {
                                                Modalidade = "CREDITO";
                                                identificadorFiscal_Modalidade = "1";
                                                isPix = 0;
                                            } else if (charge.getPaymentType() == PaymentType.Voucher) {
                                                Modalidade = "VOUCHER";
                                                identificadorFiscal_Modalidade = "3";
                                                isPix = 0;
                                            } else if (charge.getPaymentType() == PaymentType.Pix) {
                                                Modalidade = "PIX";
                                                identificadorFiscal_Modalidade = "4";
                                                isPix = 1;
                                            } else {
                                                Modalidade = "";
                                                identificadorFiscal_Modalidade = "";
                                                isPix = 0;
                                            }

                                            // A zero installment count is stored as "1", and any
                                            // other value passes through unchanged.
                                            String qtdParcelas = Integer.toString(charge.getInstallmentNumber() != 0 ? charge.getInstallmentNumber() : 1);
                                            // Removes only the first fractional-seconds group (a
                                            // dot and one to nine digits) and turns every "T" into
                                            // a space, so an ISO-style value with an offset fits
                                            // the "yyyy-MM-dd HH:mm:ssXXX" pattern below. XXX
                                            // accepts an offset such as "-03:00" or "Z".
                                            String CaptureTransactionTimestamp = charge.getCreationDateTime().replaceFirst("\\.\\d{1,9}", "").replace("T", " ");

                                            // Defina o formato da data de entrada (incluindo o fuso horário)
                                            SimpleDateFormat entrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssXXX");
                                            // Defina o formato desejado
                                            SimpleDateFormat saida = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");


                                            String dataConvertida;
                                            // The parsed instant is re-formatted in the device's
                                            // default time zone, so the stored text is local time
                                            // with no offset. If parsing fails, the trace is
                                            // printed and every save path gets an empty date
                                            // instead of the payment being dropped.
                                            try {
                                                dataConvertida = saida.format(entrada.parse(CaptureTransactionTimestamp));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                dataConvertida = "";
                                            }
                                            String data = dataConvertida;

                                            String nsu = charge.getNsu();

                                            // The NSU is written before any save path runs, so it
                                            // is kept even if a later save fails.
                                            // reimpressaoViaCliente and
                                            // reimpressaoViaEstabelecimento read this key to find
                                            // the charge to reprint, and only the latest approved
                                            // charge is remembered; apply() writes in the
                                            // background.
                                            SharedPreferences sharedPreferences = Constantes.getCtxAtual().getSharedPreferences("pref_justa", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putString("nsu_ultima_transacao_terminal_justa", nsu);
                                            editor.apply();

                                            // toString() on the brand runs on the UI thread, so a
                                            // null brand is caught by the handler below before any
                                            // save path is chosen.
                                            String bandeira = charge.getBrand().toString();
                                            // codigoAutorizacao holds the transaction id and
                                            // autorizacao the authorization code, and every save
                                            // call below passes them in those roles.
                                            String codigoAutorizacao = charge.getTransactionId();
                                            String autorizacao = charge.getAuthorizationCode();
                                            String dadosCliente = charge.getCardholderName();
                                            String ultimos4DigitosCartao = charge.getCardNumber();

                                            //Salvo no banco de dados
                                            if (JustaTerminalHelper.modoTefRapidoGlobal != null) { // modo TEF rápido: no pagamento pendente da tela
                                                // The branch order matters. The fast-TEF screen wins
                                                // over the fiado flag and the pending sale codes, so
                                                // those CaixaActivity values are left untouched when
                                                // a fast-TEF payment arrives. This path runs on the
                                                // UI thread and passes the identifier minus one, so
                                                // Debit "2" becomes 1.
                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0); // salvarPagamentoMaquineta abre e fecha o seu
                                                JustaTerminalHelper.modoTefRapidoGlobal.salvarPagamentoMaquineta("JUSTA", Integer.parseInt(identificadorFiscal_Modalidade) - 1, vlParcela, qtdParcelas,
                                                        data, "", nsu, bandeira, autorizacao, codigoAutorizacao, dadosCliente, ultimos4DigitosCartao);
                                            } else if (CaixaActivity.flag_pagamento_fiado_maquinetas) {
                                                // The fiado flag is cleared inside the worker before
                                                // the save, so the next approved charge takes one of
                                                // the other paths. The remaining balance goes as
                                                // text, and both date arguments get the same
                                                // converted date.
                                                new Thread(() -> {
                                                    // Salvando no banco de dados
                                                    CaixaActivity.flag_pagamento_fiado_maquinetas = false;
                                                    TransacaoJusta.guardarDadosPagamentoFiado(CaixaActivity.mClienteConexao, qtdParcelas, Modalidade, vlParcela, data, data, nsu, String.valueOf(JustaTerminalHelper.caixaActivityGlobal.vlSaldoAPagar), bandeira, Modalidade, Integer.parseInt(identificadorFiscal_Modalidade), nsu, autorizacao, codigoAutorizacao, "", "", "", "", dadosCliente, dadosCliente, "", "", "", "", isPix, CaixaActivity.codigoVenda);
                                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                    // pagarFiado runs only when rfpFiadoMaquinetas was
                                                    // prepared, and it reuses the PASS_ values held on
                                                    // CaixaActivity.
                                                    if (CaixaActivity.rfpFiadoMaquinetas != null) {
                                                        CaixaActivity.pagarFiado(CaixaActivity.PASS_codsContas, CaixaActivity.PASS_fCodFormaPagamento, CaixaActivity.PASS_dialog1, CaixaActivity.PASS_alertDialogConsultaFiado, "", "", 0, 0, 0, CaixaActivity.rfpFiadoMaquinetas);
                                                    }
                                                }).start();
                                            } else if (JustaTerminalHelper.caixaActivityGlobal.codigo_venda_forma_pagamento_pendente_global > 0 && JustaTerminalHelper.caixaActivityGlobal.codigoVendaDinamicoGlobal != "") { //Pagamento novo usando codigo de venda dinamico

                                                // Both dynamic-sale globals are copied and reset so
                                                // a later callback does not reuse them. The pending
                                                // code is reset before the dynamic code is parsed,
                                                // so a non-numeric dynamic code leaves the pending
                                                // code at 0 and the dynamic code unchanged.
                                                int codigo_venda_forma_pagamento_pendente_global = JustaTerminalHelper.caixaActivityGlobal.codigo_venda_forma_pagamento_pendente_global;
                                                JustaTerminalHelper.caixaActivityGlobal.codigo_venda_forma_pagamento_pendente_global = 0;

                                                int codigoVendaDinamicoGlobal = Integer.parseInt(JustaTerminalHelper.caixaActivityGlobal.codigoVendaDinamicoGlobal);
                                                JustaTerminalHelper.caixaActivityGlobal.codigoVendaDinamicoGlobal = "";

                                                // Unlike the normal and fiado paths, this save runs
                                                // synchronously on the UI thread. It passes the card
                                                // digits and the saved pending payment code after
                                                // the fields it shares with
                                                // salvarVendaFormaPagamento.
                                                TransacaoJusta.salvarVendaFormaPagamentoMaquinetaDinamica(
                                                        CaixaActivity.mClienteConexao,
                                                        qtdParcelas,
                                                        Modalidade,
                                                        vlParcela,
                                                        data,
                                                        data,
                                                        nsu,
                                                        String.valueOf(JustaTerminalHelper.caixaActivityGlobal.vlSaldoAPagar),
                                                        bandeira,
                                                        Modalidade,
                                                        Integer.parseInt(identificadorFiscal_Modalidade), //Identificador modalidade
                                                        nsu,
                                                        autorizacao,                       //authorizationCode
                                                        codigoAutorizacao,                 //transactionId
                                                        "",
                                                        "",
                                                        "",
                                                        "",
                                                        dadosCliente,
                                                        dadosCliente,
                                                        "",
                                                        "",
                                                        "",
                                                        "",
                                                        isPix,
                                                        codigoVendaDinamicoGlobal,
                                                        ultimos4DigitosCartao,
                                                        codigo_venda_forma_pagamento_pendente_global);

                                                // The payments table refresh and the pending
                                                // discount insert start only after the save returns,
                                                // because all three run on the same thread in this
                                                // order.
                                                JustaTerminalHelper.caixaActivityGlobal.atualizarDadosTabelaRelacaoFormaPagamento();
                                                JustaTerminalHelper.caixaActivityGlobal.inserirDescontoPendenteFormaPagamento();



                                            } else { //Pagamento novo usando codigo de venda normal
                                                new Thread(() -> {

                                                    // The save, the dialog call and the screen refresh
                                                    // run in order on one worker thread, so the refresh
                                                    // starts only after the save returns.
                                                    TransacaoJusta.salvarVendaFormaPagamento(CaixaActivity.mClienteConexao, qtdParcelas, Modalidade, vlParcela, data, data, nsu, String.valueOf(JustaTerminalHelper.caixaActivityGlobal.vlSaldoAPagar), bandeira, Modalidade, Integer.parseInt(identificadorFiscal_Modalidade), nsu, autorizacao, codigoAutorizacao, "", "", "", "", dadosCliente, dadosCliente, "", "", "", "", isPix, CaixaActivity.codigoVenda, ultimos4DigitosCartao);

                                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                    JustaTerminalHelper.caixaActivityGlobal.atualizarDadosTabelaRelacaoFormaPagamento();
                                                    JustaTerminalHelper.caixaActivityGlobal.inserirDescontoPendenteFormaPagamento();

                                                }).start();
                                            }


                                        } catch (Exception ex) {
                                            // Catches failures of everything that runs directly on
                                            // the UI thread: the conversion, the preference write,
                                            // and the fast-TEF and dynamic saves.
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            ex.printStackTrace();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                }
                                // Runs as soon as the block is queued, not after it has run on the
                                // UI thread.
                                System.gc();
                            } catch (Exception e) {
                                e.printStackTrace();
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, "Aviso", "ERRO GERAL #0234 - " + e, 0, 0);
                            }
                        }).start();

                    } else {
                        FuncoesGlobal.showToast("Pagamento não aprovado");
                    }
                }
            } catch (Exception ex) {
                // Reached for exceptions while reading the error list or the charge, or while
                // queueing the first dialog when tela() is null. The toast shows the exception
                // message, which may be null.
                ex.printStackTrace();
                FuncoesGlobal.showToast(ex.getMessage());
            }
        }
    }
}
