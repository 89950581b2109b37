/*
 * Each public operation wraps a blocking PlugPag call in Observable.create, so the work runs on
 * the subscribing thread and reports its steps through the emitter. For a payment, the approved
 * result goes through montarRelacao into a RelacaoFormaPagamento. registrarPagamento or
 * registrarPagamentoMatricula then picks the web service metodo, sessao and adicionarPagamento
 * build the form fields, and postarAteAceitar posts them. A refund builds its fields from
 * CaixaActivity.rfpTemp in salvarEstornoPagamento and posts once. Statics here, in CaixaActivity
 * and in Constantes carry shared state, and the instance flags choose the recording mode, so set
 * them before subscribing.
 */
package raj.pagseguro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPag;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagActivationData;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagInitializationResult;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagPaymentData;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagPrintResult;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagVoidData;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.RelacaoFormaPagamento;
import raj.view.CaixaActivity;

/**
 * The operations of the attended PagSeguro terminal (PlugPag) used by TransacaoPagSeguro, each as
 * an Observable that does the blocking terminal call when subscribed (subscribe on a background
 * scheduler). A payment approved by the terminal is then recorded on the web service the way the
 * other acquirers' Transacao* classes do (sNomeProvedor "PAGSEGURO"), retrying until the server
 * accepts it; a refund approved by the terminal is recorded once. Terminal events (insert card,
 * password digits...) are emitted as ActionResults with their event code.
 */
public class DemoInternoUseCase {

    /** Pending payment request being paid (dynamic terminal / quick-TEF mode); 0 when none. */
    public static int codigo_venda_forma_pagamento_pendente = 0;
    /** The screen running the current operation. */
    public static TransacaoPagSeguro transacaoPagSeguro;
    /** True once the last payment was recorded (read by PagMatriculaActivity on return). */
    public static boolean salvarDadosTransacao = false;

    /**
     * A nonzero value sends approved payments to atualizarVendaFormaPagamentoModoTefRapido instead
     * of inserting them into a sale. The flag is read when the payment is recorded, not when the
     * Observable is built.
     */
    public int flag_modo_tef_rapido = 0;
    /**
     * A value of 1 sends approved payments to atualizarContasMatricula with
     * codigo_contas_pendente, ahead of every other mode.
     */
    public int flag_pag_matricula = 0;
    public int codigo_contas_pendente = 0;
    /**
     * A value above 0 makes doRefund post cancelarVendaFormaPagamentoModoTefRapido instead of
     * cancelarVendaFormaPagamento.
     */
    public int flag_estorno_modo_tef_rapido = 0;

    /** PlugPag payment types and installment types. */
    private static final int TIPO_CREDITO = 1;
    private static final int TIPO_DEBITO = 2;
    private static final int TIPO_VOUCHER = 3;
    private static final int TIPO_PIX = 5;
    /**
     * A_VISTA or PARCELADO is picked from the computed installment count; callers never pass it
     * directly.
     */
    private static final int A_VISTA = 1;
    private static final int PARCELADO = 2;

    /** Where the last payment request is kept for reenviarUltimaTransacaoCartaoSucessoParaRaj. */
    private static final String PREFS_ULTIMO_PAGAMENTO = "pref_pagseguro";

    /** Attempt counter shown in the failure toasts, as in the other Transacao* classes. */
    private static int countTentativas = 1;

    /**
     * Every operation shares this one terminal handle and its single event listener, which each
     * payment or refund replaces with one tied to its own emitter.
     */
    private final PlugPag mPlugPag;

    public DemoInternoUseCase(PlugPag plugPag) {
        mPlugPag = plugPag;
    }

    public Observable<Boolean> isAuthenticated() {
        // Emits the terminal's answer once; the call blocks the subscribing thread.
        return Observable.fromCallable(() -> mPlugPag.isAuthenticated());
    }

    /**
     * Activates the terminal with the activation code; emits one result when it succeeded, fails
     * with the terminal's message otherwise.
     */
    public Observable<ActionResult> initializeAndActivatePinpad(String activationCode) {
        return Observable.create(emitter -> {
            PlugPagInitializationResult resultado = mPlugPag.initializeAndActivatePinpad(new PlugPagActivationData(activationCode));
            // Result 0 is the only success. A null result counts as a failure and gets a generic
            // message.
            if (resultado != null && resultado.getResult() == 0) {
                emitir(emitter, mensagem("Terminal ativado com sucesso."));
                emitter.onComplete();
            } else {
                // tryOnError drops the error instead of throwing when the subscriber has already
                // disposed.
                emitter.tryOnError(new Exception(resultado == null ? "Falha na ativação do terminal." : resultado.getErrorMessage()));
            }
        });
    }

    /**
     * Deactivates the terminal; emits the terminal's result code (0) when it succeeded.
     */
    public Observable<Integer> deactivate(String activationCode) {
        return Observable.create(emitter -> {
            PlugPagInitializationResult resultado = mPlugPag.deactivate(new PlugPagActivationData(activationCode));
            if (resultado != null && resultado.getResult() == 0) {
                // Emits the result code, which on this branch is always 0.
                emitter.onNext(resultado.getResult());
                emitter.onComplete();
            } else {
                emitter.tryOnError(new Exception(resultado == null ? "Falha na desativação do terminal." : resultado.getErrorMessage()));
            }
        });
    }

    /**
     * Asks the terminal to abort the operation in progress.
     */
    public Observable<Boolean> abort() {
        return Observable.fromCallable(() -> {
            // Emits true once abort returns, whatever the terminal then does with the running
            // operation.
            mPlugPag.abort();
            return true;
        });
    }

    /**
     * Charges valorCentavos on the terminal. tipoCartao: 0 credit, 1 debit, 2 voucher, 3 Pix;
     * parcelas above 1 make a credit payment an installment one. When approved, the payment is
     * recorded according to the mode of this use case: enrolment bill (flag_pag_matricula),
     * kept for a deferred sale (flagFiado 1), quick-TEF (flag_modo_tef_rapido), pending request
     * (codigo_venda_forma_pagamento_pendente) or the current sale of CaixaActivity.
     */
    public Observable<ActionResult> doCreditPayment(float valor, int valorCentavos, int tipoCartao, int parcelas, int codigoVendaAux, int flagFiado) {
        return Observable.create(emitter -> {
            // Reset at the start so a flag left true by an earlier payment cannot mark this one as
            // saved; only the recording methods set it true again.
            salvarDadosTransacao = false;

            // Installments apply only to credit. Credit with parcelas 3 gives 3 and PARCELADO,
            // debit with parcelas 3 gives 1 and A_VISTA, and parcelas 0 or 1 gives 1.
            int qtdParcelas = (tipoCartao == 0 && parcelas > 1) ? parcelas : 1;
            String userReference = TransacaoPagSeguro.NOME_APP;
            // With Constantes.flag_user_reference_new at 1 and a sale code above 0, the reference
            // becomes that code (57 gives "57"); otherwise it stays TransacaoPagSeguro.NOME_APP.
            if (Constantes.flag_user_reference_new == 1 && codigoVendaAux > 0) {
                userReference = Integer.toString(codigoVendaAux);
            }
            // Saved before charging, so reenviarUltimaTransacaoCartaoSucessoParaRaj can rebuild
            // the entry after the terminal approves even if recording never completes.
            guardarUltimaSolicitacao(tipoCartao, qtdParcelas, codigoVendaAux);

            // Terminal prompts arrive on this listener while doPayment blocks, and each one
            // becomes an ActionResult carrying the event code.
            mPlugPag.setEventListener(evento -> {
                ActionResult passo = mensagem(evento.getCustomMessage());
                passo.setEventCode(evento.getEventCode());
                emitir(emitter, passo);
            });

            PlugPagTransactionResult resultado = mPlugPag.doPayment(new PlugPagPaymentData(tipoPlugPag(tipoCartao), valorCentavos,
                    qtdParcelas > 1 ? PARCELADO : A_VISTA, qtdParcelas, userReference, true));

            // Any nonzero result, including a declined card, ends the stream with "<code> -
            // <message>", and nothing is recorded.
            if (resultado == null || resultado.getResult() != 0) {
                emitter.tryOnError(new Exception(resultado == null ? "Sem resposta do terminal."
                        : resultado.getErrorCode() + " - " + resultado.getMessage()));
                return;
            }

            // The transaction code and id are emitted before recording, so the screen has them for
            // a refund even though postarAteAceitar may keep retrying.
            ActionResult aprovado = mensagem("Pagamento aprovado. Salvando forma de pagamento...");
            aprovado.setTransactionCode(resultado.getTransactionCode());
            aprovado.setTransactionId(resultado.getTransactionId());
            emitir(emitter, aprovado);

            // The amount goes in twice as the caller gave it: as a float in reais for valor_pago
            // and as cent digits for the TEF fields, for example 12.5 and "1250".
            RelacaoFormaPagamento rfp = montarRelacao(resultado, valor, Integer.toString(valorCentavos), tipoCartao, qtdParcelas);
            // Enrolment mode takes precedence over flagFiado and over the quick-TEF and pending
            // modes.
            if (flag_pag_matricula == 1) {
                registrarPagamentoMatricula(rfp, codigoVendaAux);
            } else {
                registrarPagamento(rfp, codigoVendaAux, flagFiado, flag_modo_tef_rapido, codigo_venda_forma_pagamento_pendente);
            }

            // By this point salvarDadosTransacao is false only when the current-sale branch found
            // no product list to send.
            emitir(emitter, mensagem(salvarDadosTransacao ? "Pagamento realizado com sucesso." : "Pagamento aprovado, mas não foi salvo na venda."));
            emitter.onComplete();
        });
    }

    /**
     * Voids on the terminal the transaction identified by transacao's code and id, then records the
     * refund of codigoVendaFormaPagamento (the entry in CaixaActivity.rfpTemp) on the web service.
     * flagEstornoManual is passed on as in the other Transacao* classes: 0 also marks the entry
     * and its child entries cancelled in CaixaActivity.arrRelacaoFormaPagamento.
     */
    public Observable<ActionResult> doRefund(ActionResult transacao, int codigoVendaFormaPagamento, int flagEstornoManual) {
        return Observable.create(emitter -> {
            mPlugPag.setEventListener(evento -> {
                ActionResult passo = mensagem(evento.getCustomMessage());
                passo.setEventCode(evento.getEventCode());
                emitir(emitter, passo);
            });

            // The code and id come from the ActionResult emitted when the payment was approved.
            PlugPagTransactionResult resultado = mPlugPag.voidPayment(new PlugPagVoidData(transacao.getTransactionCode(), transacao.getTransactionId(), true));
            if (resultado == null || resultado.getResult() != 0) {
                emitter.tryOnError(new Exception(resultado == null ? "Sem resposta do terminal."
                        : resultado.getErrorCode() + " - " + resultado.getMessage()));
                return;
            }
            emitir(emitter, mensagem("Estorno aprovado. Salvando estorno..."));

            // Unlike a payment, the refund is posted once. A failure leaves the void approved on
            // the terminal but unrecorded, and it is reported through onError.
            String erro = salvarEstornoPagamento(codigoVendaFormaPagamento, flagEstornoManual,
                    flag_estorno_modo_tef_rapido > 0 ? "cancelarVendaFormaPagamentoModoTefRapido" : "cancelarVendaFormaPagamento");
            if (erro == null) {
                emitir(emitter, mensagem("Estorno realizado com sucesso."));
                emitter.onComplete();
            } else {
                emitter.tryOnError(new Exception("Estorno aprovado no terminal, mas não foi salvo: " + erro));
            }
        });
    }

    /**
     * Records again the last payment the terminal approved (e.g. when the app lost it while
     * saving), for the sale or pending request of the last request made on this device. The server
     * ignores a payment it already has.
     */
    public Observable<ActionResult> reenviarUltimaTransacaoCartaoSucessoParaRaj() {
        return Observable.create(emitter -> {
            // Only the terminal's last approved transaction can be resent, and one with a blank
            // transaction code counts as none.
            PlugPagTransactionResult resultado = mPlugPag.getLastApprovedTransaction();
            if (resultado == null || resultado.getResult() != 0 || vazio(resultado.getTransactionCode())) {
                emitter.tryOnError(new Exception("Nenhuma transação aprovada encontrada no terminal."));
                return;
            }

            // These are the values guardarUltimaSolicitacao stored for the last charge. The
            // defaults 0, 1 and 0 mean credit, one installment and no sale code.
            SharedPreferences prefs = Constantes.getCtxAtual().getSharedPreferences(PREFS_ULTIMO_PAGAMENTO, Context.MODE_PRIVATE);
            int tipoCartao = prefs.getInt("tipo_cartao", 0);
            int parcelas = prefs.getInt("parcelas", 1);
            int codigoVendaAux = prefs.getInt("aux_codigo_venda", 0);

            // Keeps only the digits of the terminal's amount, so "12,50" becomes "1250". A null
            // amount or one with no digits gives "0".
            String centavos = resultado.getAmount() == null ? "0" : resultado.getAmount().replaceAll("[^0-9]", "");
            if (centavos.isEmpty()) {
                centavos = "0";
            }
            // Turns cents into reais, so "1250" gives 12.5f.
            float valor = Long.parseLong(centavos) / 100f;

            ActionResult encontrada = mensagem("Transação " + resultado.getTransactionCode() + " encontrada. Reenviando...");
            encontrada.setTransactionCode(resultado.getTransactionCode());
            encontrada.setTransactionId(resultado.getTransactionId());
            emitir(emitter, encontrada);

            RelacaoFormaPagamento rfp = montarRelacao(resultado, valor, centavos, tipoCartao, parcelas);
            // flagFiado is 0, so the deferred-sale mode never applies here. The mode comes from
            // Constantes' copies of the last transaction's quick-TEF flag and pending code.
            registrarPagamento(rfp, codigoVendaAux, 0, Constantes.flag_modo_tef_rapido_ultima_transacao,
                    Constantes.codigo_venda_forma_pagamento_pendente_ultima_transacao);

            emitir(emitter, mensagem(salvarDadosTransacao ? "Última transação reenviada com sucesso." : "Não foi possível reenviar a última transação."));
            emitter.onComplete();
        });
    }

    public Observable<ActionResult> printCustomerReceipt() {
        // Reprints a receipt of the terminal's last transaction; the call runs inside create on
        // the subscribing thread.
        return Observable.create(emitter -> imprimir(emitter, mPlugPag.reprintCustomerReceipt(), "Via do cliente impressa."));
    }

    public Observable<ActionResult> printStablishmentReceipt() {
        return Observable.create(emitter -> imprimir(emitter, mPlugPag.reprintStablishmentReceipt(), "Via do estabelecimento impressa."));
    }

    /**
     * Success is result 0. A failure message combines the printer's error code and message.
     */
    private static void imprimir(ObservableEmitter<ActionResult> emitter, PlugPagPrintResult resultado, String sucesso) {
        if (resultado != null && resultado.getResult() == 0) {
            emitir(emitter, mensagem(sucesso));
            emitter.onComplete();
        } else {
            emitter.tryOnError(new Exception(resultado == null ? "Sem resposta da impressora."
                    : "Falha na impressão: " + resultado.getErrorCode() + " - " + resultado.getMessage()));
        }
    }

    /**
     * A plain message step, so eventCode stays -1.
     */
    private static ActionResult mensagem(String texto) {
        ActionResult resultado = new ActionResult();
        resultado.setMessage(texto);
        return resultado;
    }

    /**
     * A closed screen disposes the stream; the operation itself goes on, only its messages stop.
     */
    private static void emitir(ObservableEmitter<ActionResult> emitter, ActionResult resultado) {
        if (!emitter.isDisposed()) {
            emitter.onNext(resultado);
        }
    }

    /**
     * 1, 2 and 3 map to debit, voucher and Pix; 0 and any other value map to credit.
     */
    private static int tipoPlugPag(int tipoCartao) {
        switch (tipoCartao) {
            case 1:
                return TIPO_DEBITO;
            case 2:
                return TIPO_VOUCHER;
            case 3:
                return TIPO_PIX;
            default:
                return TIPO_CREDITO;
        }
    }

    /**
     * Uses the same mapping as tipoPlugPag, and the text is sent as descricao_forma_pagamento.
     */
    private static String descricaoTipo(int tipoCartao) {
        switch (tipoCartao) {
            case 1:
                return "CARTAO DEBITO";
            case 2:
                return "VOUCHER";
            case 3:
                return "PIX";
            default:
                return "CARTAO CREDITO";
        }
    }

    /**
     * apply writes in the background. Any exception here is only logged, so the charge still goes
     * ahead.
     */
    private static void guardarUltimaSolicitacao(int tipoCartao, int parcelas, int codigoVendaAux) {
        try {
            Constantes.getCtxAtual().getSharedPreferences(PREFS_ULTIMO_PAGAMENTO, Context.MODE_PRIVATE).edit()
                    .putInt("tipo_cartao", tipoCartao)
                    .putInt("parcelas", parcelas)
                    .putInt("aux_codigo_venda", codigoVendaAux)
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null and whitespace-only strings both count as empty.
     */
    private static boolean vazio(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Turns null into "", so concatenations never read "null" and each field carries "" instead of
     * null.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /**
     * The payment entry as the other Transacao* classes build it, from the terminal's result.
     * centavos is the amount in cents as digits (VALOR_PAGAMENTO, parsed back on a refund).
     */
    private static RelacaoFormaPagamento montarRelacao(PlugPagTransactionResult r, float valor, String centavos, int tipoCartao, int parcelas) {
        RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();

        // "yyyy-MM-dd" from the terminal becomes "dd/MM/yyyy".
        String dataTransacao = "";
        // A date without two dashes leaves dataTransacao empty, and DATA_HORA_TRANSACAO then
        // becomes a space followed by the time.
        String[] partes = nz(r.getDate()).trim().split("-");
        if (partes.length >= 3) {
            dataTransacao = partes[2] + "/" + partes[1] + "/" + partes[0];
        }
        String nsu = nz(r.getHostNsu());

        // Code 1 is used for every card type; the types are told apart by the description and the
        // modality code.
        rfp.codigoFormaPagamento = 1;
        rfp.descricaoFormaPagamento = descricaoTipo(tipoCartao);
        rfp.qtdParcelas = parcelas;
        rfp.valorPago = valor;
        rfp.valorRecebido = valor;
        rfp.valorTroco = 0;
        rfp.flagCancelado = 0;
        // Credit gives "02", voucher gives "03", and debit and Pix both give "01".
        rfp.CODIGO_MODALIDADE_PAGAMENTO = tipoCartao == 0 ? "02" : tipoCartao == 2 ? "03" : "01"; // 01 débito, 02 crédito, 03 voucher
        // A_PRAZO is set only for more than one installment, which doCreditPayment allows only for
        // credit.
        rfp.TEXTO_MODALIDADE_PAGAMENTO = parcelas > 1 ? "A_PRAZO" : "A_VISTA";
        rfp.DATA_HORA_TRANSACAO = dataTransacao + " " + nz(r.getTime());
        rfp.NSU_SITEF = nsu;
        // The terminal's single host NSU fills all four NSU fields.
        rfp.NSU_HOST_AUTORIZADOR = nsu;
        rfp.NSU_SITEF_ORIGINAL = nsu;
        rfp.NSU_CORRESPONDENTE_BANCARIO = nsu;
        rfp.SALDO_A_PAGAR = "0";
        rfp.VALOR_ENTRADA = "0";
        // Holds cent digits such as "1250", not a decimal value.
        rfp.VALOR_TOTAL_RECEBIDO = centavos;
        rfp.VALOR_PAGAMENTO = centavos;
        rfp.NUMERO_PARCELAS = Integer.toString(parcelas);
        // The fiscal date and time come from the device clock when the entry is built, not from
        // the terminal's transaction time.
        rfp.data_fiscal = new SimpleDateFormat("yyyyMMdd").format(new Date());
        rfp.horario = new SimpleDateFormat("HHmmss").format(new Date());
        rfp.operador = Constantes.getLoginUsuario();
        rfp.sNomeCartao = nz(r.getCardBrand());
        rfp.sNomeProvedor = "PAGSEGURO";
        rfp.moderninha_pagseguro = 1;
        rfp.tipo_cartao_pagseguro = tipoCartao;
        rfp.label_pagseguro = nz(r.getLabel());
        rfp.terminal_serial_number = nz(r.getTerminalSerialNumber());
        rfp.transaction_code = nz(r.getTransactionCode());
        rfp.transaction_id = nz(r.getTransactionId());
        rfp.holder_pagseguro = nz(r.getHolder());
        rfp.bin_pagseguro = nz(r.getBin());
        rfp.card_application = nz(r.getCardApplication());
        rfp.holder_name = nz(r.getHolderName());
        rfp.extended_holder_name = nz(r.getExtendedHolderName());
        rfp.user_reference_pagseguro = nz(r.getUserReference());
        // The buyer name and flag_pix are filled only for Pix (tipoCartao 3).
        rfp.buyer_name_pagseguro = tipoCartao == 3 ? nz(r.getBuyerName()) : "";
        rfp.available_balance = nz(r.getAvailableBalance());
        rfp.message_pagseguro = nz(r.getMessage());
        rfp.flag_pix = tipoCartao == 3 ? 1 : 0;
        rfp.auto_pagseguro_novo = nz(r.getAutoCode());
        return rfp;
    }

    /**
     * Records a sale payment according to the mode and sets salvarDadosTransacao when done. Blocks until the
     * server accepts (or, for the current sale, until CaixaActivity has no product list to send).
     */
    private static void registrarPagamento(RelacaoFormaPagamento rfp, int codigoVendaAux, int flagFiado,
                                           int flagModoTefRapido, int codigoPendente) {
        // Checked first, so a deferred sale ignores the quick-TEF flag and the pending code.
        if (flagFiado == 1) {
            // Deferred sale: the entry is kept for CaixaActivity to send with the sale.
            CaixaActivity.rfpFiadoMaquinetas = rfp;
            salvarDadosTransacao = true;
            return;
        }

        List<Pair<String, String>> params;
        if (flagModoTefRapido > 0) {
            // Quick-TEF sends no IMEI and uses the auxiliary code for both codigo_venda and
            // codigo_venda_aux.
            params = sessao("atualizarVendaFormaPagamentoModoTefRapido", false, codigoVendaAux, codigoVendaAux);
            adicionarPagamento(params, rfp);
            params.add(new Pair<>("codigo_venda_forma_pagamento_pendente", Integer.toString(codigoPendente)));
            postarAteAceitar(params);
        } else if (codigoPendente > 0) {
            // A pending request sends the IMEI and an empty json_produtos, with the auxiliary code
            // in both sale fields.
            params = sessao("inserirVendaFormaPagamento", true, codigoVendaAux, codigoVendaAux);
            adicionarPagamento(params, rfp);
            params.add(new Pair<>("codigo_venda_forma_pagamento_pendente", Integer.toString(codigoPendente)));
            params.add(new Pair<>("json_produtos", ""));
            postarAteAceitar(params);
        } else {
            // The auxiliary code is used only when CaixaActivity has no sale. codigoVenda 0 with
            // aux 57 posts 57, while codigoVenda 0 with aux 0 posts 0.
            int codigoVenda = CaixaActivity.codigoVenda;
            if (codigoVenda <= 0 && codigoVendaAux > 0) {
                codigoVenda = codigoVendaAux;
            }
            params = sessao("inserirVendaFormaPagamento", true, codigoVenda, codigoVendaAux);
            adicionarPagamento(params, rfp);
            // A null product list means the sale can't be sent: nothing is posted, as in the
            // other Transacao* classes. If building it fails, the payment goes without it.
            try {
                String jsonProdutos = CaixaActivity.enviarProdutosOfflineVenda(codigoVenda);
                if (jsonProdutos == null) {
                    // Returning here skips the final salvarDadosTransacao = true, so
                    // doCreditPayment reports the payment as not saved.
                    return;
                }
                params.add(new Pair<>("json_produtos", jsonProdutos));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // row is never null, since postarAteAceitar returns only an accepted answer.
            JSONObject row = postarAteAceitar(params);
            try {
                // Updates the sale's offline products from the server's answer; a failure is only
                // logged.
                CaixaActivity.atualizarStatusProdutosOffline(row);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The server's id for the new entry, later used as a refund's
                // codigo_venda_forma_pagamento and as a pending discount's parent. If the key is
                // missing, the entry keeps its previous value.
                rfp.codigoVendaFormaPagamento = row.getInt("codigo_venda_forma_pagamento");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Ties a discount still waiting to be saved to this payment as its parent.
            if (CaixaActivity.valorDescontoPendenteSalvarBanco != null) {
                CaixaActivity.valorDescontoPendenteSalvarBanco.codigo_venda_forma_pagamento_pai = rfp.codigoVendaFormaPagamento;
            }
            // The entry joins the sale's list only after the server has accepted it.
            CaixaActivity.arrRelacaoFormaPagamento.add(rfp);
        }
        // Every non-deferred branch reaches this once postarAteAceitar returns, except the early
        // return for a missing product list.
        salvarDadosTransacao = true;
    }

    /**
     * Enrolment bill payment: metodo atualizarContasMatricula with codigo_contas_pendente.
     */
    private void registrarPagamentoMatricula(RelacaoFormaPagamento rfp, int codigoVendaAux) {
        // Enrolment posts no IMEI and no product list. This method is an instance method because
        // it reads codigo_contas_pendente.
        List<Pair<String, String>> params = sessao("atualizarContasMatricula", false, codigoVendaAux, codigoVendaAux);
        adicionarPagamento(params, rfp);
        params.add(new Pair<>("codigo_contas_pendente", Integer.toString(codigo_contas_pendente)));
        postarAteAceitar(params);
        salvarDadosTransacao = true;
    }

    /**
     * The common head of every payment request; comImei inserts imei_dispositivo between
     * cliente_conexao and cartao_tipo_pdv.
     */
    private static List<Pair<String, String>> sessao(String metodo, boolean comImei, int codigoVenda, int codigoVendaAux) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("metodo", metodo));
        params.add(new Pair<>("cliente_conexao", Constantes.getClienteConexao()));
        if (comImei) {
            params.add(new Pair<>("imei_dispositivo", Constantes.imei));
        }
        params.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
        params.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
        params.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
        params.add(new Pair<>("codigo_venda", Integer.toString(codigoVenda)));
        params.add(new Pair<>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
        params.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
        return params;
    }

    /**
     * Sends the payment fields, then the TEF block, then the PagSeguro details. montarRelacao
     * never sets card_cryptogram or cvNumber, so they go out as the entry already holds them.
     */
    private static void adicionarPagamento(List<Pair<String, String>> p, RelacaoFormaPagamento rfp) {
        p.add(new Pair<>("codigo_forma_pagamento", Integer.toString(rfp.codigoFormaPagamento)));
        p.add(new Pair<>("descricao_forma_pagamento", rfp.descricaoFormaPagamento));
        p.add(new Pair<>("qtd_parcelas", Integer.toString(rfp.qtdParcelas)));
        p.add(new Pair<>("valor_pago", Float.toString(rfp.valorPago)));
        p.add(new Pair<>("valor_recebido", Float.toString(rfp.valorRecebido)));
        p.add(new Pair<>("valor_troco", Float.toString(rfp.valorTroco)));
        p.add(new Pair<>("flag_cancelado", Integer.toString(rfp.flagCancelado)));
        adicionarDadosTef(p, rfp);
        p.add(new Pair<>("label_pagseguro", rfp.label_pagseguro));
        p.add(new Pair<>("terminal_serial_number", rfp.terminal_serial_number));
        p.add(new Pair<>("holder_pagseguro", rfp.holder_pagseguro));
        p.add(new Pair<>("bin_pagseguro", rfp.bin_pagseguro));
        p.add(new Pair<>("card_application", rfp.card_application));
        p.add(new Pair<>("card_cryptogram", rfp.card_cryptogram));
        p.add(new Pair<>("holder_name", rfp.holder_name));
        p.add(new Pair<>("extended_holder_name", rfp.extended_holder_name));
        p.add(new Pair<>("user_reference_pagseguro", rfp.user_reference_pagseguro));
        p.add(new Pair<>("buyer_name_pagseguro", rfp.buyer_name_pagseguro));
        p.add(new Pair<>("available_balance", rfp.available_balance));
        p.add(new Pair<>("message_pagseguro", rfp.message_pagseguro));
        p.add(new Pair<>("flag_pix", Integer.toString(rfp.flag_pix)));
        p.add(new Pair<>("cvNumber", rfp.cvNumber));
        p.add(new Pair<>("auto_pagseguro_novo", rfp.auto_pagseguro_novo));
    }

    /**
     * The SiTef-style fields shared by the payment and the refund requests.
     */
    private static void adicionarDadosTef(List<Pair<String, String>> p, RelacaoFormaPagamento rfp) {
        // The same block goes into refunds built from CaixaActivity.rfpTemp. Fields montarRelacao
        // leaves unset are sent as the entry holds them.
        p.add(new Pair<>("CODIGO_MODALIDADE_PAGAMENTO", rfp.CODIGO_MODALIDADE_PAGAMENTO));
        p.add(new Pair<>("TEXTO_MODALIDADE_PAGAMENTO", rfp.TEXTO_MODALIDADE_PAGAMENTO));
        p.add(new Pair<>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
        p.add(new Pair<>("DATA_HORA_TRANSACAO", rfp.DATA_HORA_TRANSACAO));
        p.add(new Pair<>("COMPROVANTE_CLIENTE", rfp.COMPROVANTE_CLIENTE));
        p.add(new Pair<>("COMPROVANTE_ESTAB", rfp.COMPROVANTE_ESTAB));
        p.add(new Pair<>("NOME_INSTITUICAO", rfp.NOME_INSTITUICAO));
        p.add(new Pair<>("INDICE_TIPO_CARTAO", rfp.INDICE_TIPO_CARTAO));
        p.add(new Pair<>("NSU_SITEF", rfp.NSU_SITEF));
        p.add(new Pair<>("NSU_HOST_AUTORIZADOR", rfp.NSU_HOST_AUTORIZADOR));
        p.add(new Pair<>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
        p.add(new Pair<>("DIGITOS_BIN_CARTAO", rfp.DIGITOS_BIN_CARTAO));
        p.add(new Pair<>("SALDO_A_PAGAR", rfp.SALDO_A_PAGAR));
        p.add(new Pair<>("VALOR_TOTAL_RECEBIDO", rfp.VALOR_TOTAL_RECEBIDO));
        p.add(new Pair<>("VALOR_ENTRADA", rfp.VALOR_ENTRADA));
        p.add(new Pair<>("DATA_PRIMEIRA_PARCELA_COMPRA", rfp.DATA_PRIMEIRA_PARCELA_COMPRA));
        p.add(new Pair<>("VALOR_GORJETA", rfp.VALOR_GORJETA));
        p.add(new Pair<>("VALOR_DEVOLUCAO", rfp.VALOR_DEVOLUCAO));
        p.add(new Pair<>("VALOR_PAGAMENTO", rfp.VALOR_PAGAMENTO));
        p.add(new Pair<>("CODIGO_ESTABELECIMENTO", rfp.CODIGO_ESTABELECIMENTO));
        p.add(new Pair<>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfp.CODIGO_REDE_AUTORIZADORA_SERVICO));
        p.add(new Pair<>("TAXA_SERVICO", rfp.TAXA_SERVICO));
        p.add(new Pair<>("NUMERO_PARCELAS", rfp.NUMERO_PARCELAS));
        p.add(new Pair<>("PRIMEIRA_PARCELA_A_VISTA", rfp.PRIMEIRA_PARCELA_A_VISTA));
        p.add(new Pair<>("INTERVALO_DIAS_PARCELA", rfp.INTERVALO_DIAS_PARCELA));
        p.add(new Pair<>("SE_MES_FECHADO", rfp.SE_MES_FECHADO));
        p.add(new Pair<>("NSU_SITEF_ORIGINAL", rfp.NSU_SITEF_ORIGINAL));
        p.add(new Pair<>("NSU_CORRESPONDENTE_BANCARIO", rfp.NSU_CORRESPONDENTE_BANCARIO));
        p.add(new Pair<>("cupom_fiscal", rfp.cupom_fiscal));
        p.add(new Pair<>("data_fiscal", rfp.data_fiscal));
        p.add(new Pair<>("horario", rfp.horario));
        p.add(new Pair<>("operador", rfp.operador));
        p.add(new Pair<>("sNomeCartao", rfp.sNomeCartao));
        p.add(new Pair<>("sNomeProvedor", rfp.sNomeProvedor));
        p.add(new Pair<>("moderninha_pagseguro", String.valueOf(rfp.moderninha_pagseguro)));
        p.add(new Pair<>("tipo_cartao_pagseguro", String.valueOf(rfp.tipo_cartao_pagseguro)));
        p.add(new Pair<>("transaction_code", rfp.transaction_code));
        p.add(new Pair<>("transaction_id", rfp.transaction_id));
    }

    /**
     * Posts params until the server answers valido = 1 and returns that answer. Waits 2 s after a
     * refusal or without connection and 20 s after any other failure, like the other Transacao*
     * classes. The approved payment must not be lost, so an interrupt (the screen closing) does not
     * stop it.
     */
    private static JSONObject postarAteAceitar(List<Pair<String, String>> params) {
        // There is no attempt limit, so the calling thread stays here for as long as the server
        // refuses or cannot be reached.
        while (true) {
            // With no connection, waits 2 s and checks again without posting.
            if (!FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + countTentativas++);
                dormir(2000);
                continue;
            }
            try {
                // Posts with two 60 000 ms timeouts and the same params on every attempt.
                String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), params, 60000, 60000);
                if (resposta == null) {
                    FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): " + countTentativas++);
                    dormir(2000);
                    continue;
                }
                // An HTML not-found page is retried the same way as a refusal.
                if (resposta.contains("<h1>Object not found!</h1>")) {
                    FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente + " #051. Tentativa(s): " + countTentativas++);
                    dormir(2000);
                    continue;
                }
                // The first element of the answer array is read as text and parsed as the result
                // object.
                JSONObject row = new JSONObject(new JSONArray(resposta).getString(0));
                if (row.getInt("valido") == 1) {
                    return row;
                }
                // A refusal shows the server's mensagem, waits 2 s and sends the same params
                // again.
                FuncoesGlobal.showToast(row.getString("mensagem") + " #061. Tentativa(s): " + countTentativas++);
                dormir(2000);
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions from the post or from parsing wait 20 s, ten times the other delays.
                // The counter is static and nothing here resets it, so it keeps counting across
                // operations.
                FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas++ + e);
                dormir(20000);
            }
        }
    }

    private static void dormir(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keep going: see postarAteAceitar.
        }
    }

    /**
     * Records the refund of the entry in CaixaActivity.rfpTemp with one attempt. Returns null when
     * the server accepted it, otherwise the reason.
     */
    private static String salvarEstornoPagamento(int codigoVendaFormaPagamento, int flagCancelarFilhos, String metodo) {
        // With no connection, returns the reason at once and makes no retry.
        if (!FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
            return TextosIdiomas.msg_sem_conexao_internet;
        }
        try {
            // The refund's amount and TEF fields come from rfpTemp, not from the void result. A
            // null rfpTemp ends in the catch below.
            RelacaoFormaPagamento rfp = CaixaActivity.rfpTemp;
            List<Pair<String, String>> p = new ArrayList<>();
            p.add(new Pair<>("metodo", metodo));
            p.add(new Pair<>("cliente_conexao", Constantes.getClienteConexao()));
            p.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
            p.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
            p.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
            p.add(new Pair<>("codigo_venda_forma_pagamento", Integer.toString(codigoVendaFormaPagamento)));
            // codigo_venda is always CaixaActivity's current sale, with no fallback to an
            // auxiliary code.
            p.add(new Pair<>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
            p.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
            p.add(new Pair<>("codigo_forma_pagamento", Integer.toString(rfp.codigoFormaPagamento)));
            p.add(new Pair<>("valor_recebido", Float.toString(rfp.valorRecebido)));
            adicionarDadosTef(p, rfp);
            // Only the regular cancel sends the after-deadline note; the quick-TEF cancel does
            // not.
            if (metodo.equals("cancelarVendaFormaPagamento")) {
                p.add(new Pair<>("observacaoCanceladoAposPrazoSefaz", CaixaActivity.observacaoCanceladoAposPrazoSefaz));
            }

            String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), p, 60000, 60000);
            if (resposta == null) {
                return "Falha na conexão com o servidor. Verifique sua internet!";
            }
            if (resposta.contains("<h1>Object not found!</h1>")) {
                return TextosIdiomas.msg_url_inexistente;
            }
            JSONObject row = new JSONObject(new JSONArray(resposta).getString(0));
            if (row.getInt("valido") != 1) {
                return row.getString("mensagem");
            }

            // Runs only after the server accepted the refund. Any nonzero flag leaves the local
            // entries unchanged.
            if (flagCancelarFilhos == 0) {
                rfp.flagCancelado = 1;
                for (RelacaoFormaPagamento filho : CaixaActivity.arrRelacaoFormaPagamento) {
                    if (filho.codigoVendaFormaPagPai == rfp.codigoVendaFormaPagamento) {
                        filho.flagCancelado = 1;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from building the fields to parsing the answer, becomes this generic
            // reason in doRefund's error.
            return "Ops! Erro no webservice.";
        }
    }
}
