/*
 * Stand-in for the PagSeguro PlugPag SDK's PlugPag (br.com.uol.pagseguro.plugpagservice.wrapper).
 * Not the vendor's code; no terminal or PlugPag service is reached.
 * Members the tree calls: PlugPag(Context), isAuthenticated, initializeAndActivatePinpad, abort,
 * setEventListener, isServiceBusy, setPlugPagCustomPrinterLayout, doPayment (TransacaoPagSeguro,
 * PagseguroAutoatendimentoHelper, PagamentoAutoActivity, FuncoesGlobal). Members for the missing
 * raj.pagseguro.DemoInternoUseCase / impressao.PrinterUseCase (refund, deactivation, resend of the
 * last transaction, reprints, print from file): voidPayment, deactivate, getLastApprovedTransaction,
 * reprintCustomerReceipt, reprintStablishmentReceipt, printFromFile.
 *
 * Behaviour (the state is the terminal's, shared by every PlugPag object of the process):
 * - Activation stays in force: until initializeAndActivatePinpad gets the store's code (the system
 *   property standin.pagseguro.codigo_ativacao, set by whoever plays PagSeguro's back office; unset,
 *   any non-blank code) the terminal is not authenticated and payments/refunds are refused; another
 *   code is refused; deactivate with the code in force undoes it.
 * - doPayment blocks like the SDK: it reports events to the listener on the calling thread
 *   (0 waiting for the card, 17/16 password prompt and four digits for cards, 1 processing,
 *   2 approved / 3 declined), then approves the amount, type and installments asked, with a host
 *   NSU, authorisation code, transaction code and id from a clock-seeded sequence, and the current
 *   date/time. abort() from another thread, an invalid request or a busy terminal decline it.
 * - voidPayment reverses a transaction this terminal approved (by transaction code, and id when
 *   given), once; unknown or already refunded transactions are refused.
 * - The reprints print the chosen copy of the last approved transaction again.
 * - "Printing" writes text receipts or the image file to <java.io.tmpdir>/impressoes/pagseguro/.
 */
package br.com.uol.pagseguro.plugpagservice.wrapper;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps activation, approved transactions and the busy flag in static fields of this process only,
 * so a restarted app starts out unactivated with no transaction history to refund or reprint; with
 * the SDK, activation and the last transaction are kept by the PagSeguro service on the terminal
 * and survive the app.
 */
public class PlugPag {

    private static final String TAG = "PlugPag";

    private static final int RET_OK = 0;
    private static final int RET_ERRO = -1;

    private static final int EVENTO_AGUARDANDO_CARTAO = 0;
    private static final int EVENTO_PROCESSANDO = 1;
    private static final int EVENTO_APROVADA = 2;
    private static final int EVENTO_RECUSADA = 3;
    private static final int EVENTO_DIGITO_SENHA = 16;
    private static final int EVENTO_SEM_SENHA = 17;

    private static final int TIPO_CREDITO = 1;
    private static final int TIPO_DEBITO = 2;
    private static final int TIPO_VOUCHER = 3;
    private static final int TIPO_PIX = 5;
    private static final int PARCELADO = 2;

    /**
     * Each simulated stage takes a fixed 150 ms, and each of the four password digits takes 50 ms.
     * A card payment therefore returns after about 150 + 4 × 50 + 150 = 500 ms, and a PIX payment
     * after 300 ms, whatever the caller does. The SDK's call instead waits until the cardholder
     * presents the card and types the password.
     */
    private static final long PASSO_MS = 150L;

    private static final Object TRAVA = new Object();
    private static final Map<String, Transacao> TRANSACOES = new LinkedHashMap<>();
    private static final AtomicBoolean OCUPADO = new AtomicBoolean();
    private static final AtomicLong SEQUENCIA = new AtomicLong((System.currentTimeMillis() / 1000L) % 100_000_000L * 100L);
    private static volatile String codigoAtivacao;
    private static volatile String ultimaAprovada;
    private static volatile boolean abortar;

    private final Context context;
    private PlugPagEventListener eventListener;
    private PlugPagCustomPrinterLayout printerLayout;

    public PlugPag(Context context) {
        this.context = context;
    }

    public boolean isAuthenticated() {
        return codigoAtivacao != null;
    }

    public PlugPagInitializationResult initializeAndActivatePinpad(PlugPagActivationData data) {
        String codigo = data != null ? data.getActivationCode() : null;
        String daLoja = System.getProperty("standin.pagseguro.codigo_ativacao");
        if (codigo == null || codigo.trim().isEmpty() || codigo.trim().equals("null") || (daLoja != null && !daLoja.trim().equals(codigo.trim()))) {
            return new PlugPagInitializationResult(RET_ERRO, "1002", "Código de ativação inválido");
        }
        codigoAtivacao = codigo.trim();
        Log.i(TAG, "terminal ativado com o código " + codigoAtivacao);
        return new PlugPagInitializationResult(RET_OK, "0000", "");
    }

    public PlugPagInitializationResult deactivate(PlugPagActivationData data) {
        String codigo = data != null && data.getActivationCode() != null ? data.getActivationCode().trim() : null;
        if (codigoAtivacao == null) {
            return new PlugPagInitializationResult(RET_ERRO, "1001", "Terminal não está ativado");
        }
        if (!codigoAtivacao.equals(codigo)) {
            return new PlugPagInitializationResult(RET_ERRO, "1002", "Código de ativação não confere");
        }
        codigoAtivacao = null;
        return new PlugPagInitializationResult(RET_OK, "0000", "");
    }

    public void abort() {
        if (OCUPADO.get()) {
            abortar = true;
        }
    }

    public void setEventListener(PlugPagEventListener listener) {
        this.eventListener = listener;
    }

    public boolean isServiceBusy() {
        return OCUPADO.get();
    }

    public void setPlugPagCustomPrinterLayout(PlugPagCustomPrinterLayout layout) {
        this.printerLayout = layout;
    }

    public PlugPagTransactionResult doPayment(PlugPagPaymentData dados) {
        if (!isAuthenticated()) {
            return erro("1001", "TERMINAL NÃO ATIVADO");
        }
        if (dados == null || dados.getAmount() <= 0) {
            return erro("1002", "VALOR INVÁLIDO");
        }
        int tipo = dados.getType();
        if (tipo != TIPO_CREDITO && tipo != TIPO_DEBITO && tipo != TIPO_VOUCHER && tipo != TIPO_PIX) {
            return erro("1002", "TIPO DE PAGAMENTO INVÁLIDO");
        }
        int parcelas = 1;
        if (dados.getInstallmentType() == PARCELADO) {
            if (tipo != TIPO_CREDITO || dados.getInstallments() < 2) {
                return erro("1002", "PARCELAMENTO INVÁLIDO");
            }
            parcelas = dados.getInstallments();
        }
        if (!OCUPADO.compareAndSet(false, true)) {
            return erro("1003", "SERVIÇO OCUPADO");
        }
        abortar = false;
        try {
            evento(EVENTO_AGUARDANDO_CARTAO, tipo == TIPO_PIX ? "LEIA O QR CODE" : "INSIRA, APROXIME OU PASSE O CARTÃO");
            if (!aguardar(PASSO_MS)) {
                return recusada("OPERAÇÃO CANCELADA");
            }
            if (tipo != TIPO_PIX) {
                evento(EVENTO_SEM_SENHA, "DIGITE A SENHA");
                for (int i = 0; i < 4; i++) {
                    if (!aguardar(PASSO_MS / 3)) {
                        return recusada("OPERAÇÃO CANCELADA");
                    }
                    evento(EVENTO_DIGITO_SENHA, "SENHA");
                }
            }
            evento(EVENTO_PROCESSANDO, "PROCESSANDO");
            if (!aguardar(PASSO_MS)) {
                return recusada("OPERAÇÃO CANCELADA");
            }

            Transacao t = new Transacao();
            long seq = SEQUENCIA.incrementAndGet();
            t.valorCentavos = dados.getAmount();
            t.tipo = tipo;
            t.parcelas = parcelas;
            t.nsu = String.format(Locale.ROOT, "%012d", seq);
            t.autorizacao = String.format(Locale.ROOT, "%06d", (seq * 7919L) % 1_000_000L);
            t.codigo = String.format(Locale.ROOT, "%016X%016X", seq, (long) t.valorCentavos * 31L + System.nanoTime());
            t.id = String.format(Locale.ROOT, "%010X", seq);
            t.userReference = dados.getUserReference() != null ? dados.getUserReference() : "";
            t.momento = new Date();
            synchronized (TRAVA) {
                TRANSACOES.put(t.codigo, t);
            }
            ultimaAprovada = t.codigo;

            PlugPagTransactionResult r = resultado(t, "TRANSAÇÃO APROVADA");
            evento(EVENTO_APROVADA, "APROVADA");
            if (dados.isPrintReceipt()) {
                imprimirTexto("via-estabelecimento-" + t.nsu, comprovante(t, "VIA ESTABELECIMENTO", false));
                if (printerLayout == null || printerLayout.getTempoMaximoPopup() >= 0) {
                    imprimirTexto("via-cliente-" + t.nsu, comprovante(t, "VIA CLIENTE", false));
                }
            }
            Log.i(TAG, "pagamento aprovado: " + r);
            return r;
        } finally {
            abortar = false;
            OCUPADO.set(false);
        }
    }

    public PlugPagTransactionResult voidPayment(PlugPagVoidData dados) {
        if (!isAuthenticated()) {
            return erro("1001", "TERMINAL NÃO ATIVADO");
        }
        Transacao t;
        synchronized (TRAVA) {
            t = dados != null && dados.getTransactionCode() != null ? TRANSACOES.get(dados.getTransactionCode()) : null;
        }
        if (t == null || (dados.getTransactionId() != null && !dados.getTransactionId().isEmpty() && !dados.getTransactionId().equals(t.id))) {
            return erro("1005", "TRANSAÇÃO NÃO ENCONTRADA");
        }
        if (!OCUPADO.compareAndSet(false, true)) {
            return erro("1003", "SERVIÇO OCUPADO");
        }
        abortar = false;
        try {
            synchronized (TRAVA) {
                if (t.estornada) {
                    return erro("1006", "TRANSAÇÃO JÁ ESTORNADA");
                }
            }
            evento(EVENTO_PROCESSANDO, "PROCESSANDO ESTORNO");
            if (!aguardar(PASSO_MS)) {
                return recusada("OPERAÇÃO CANCELADA");
            }
            synchronized (TRAVA) {
                t.estornada = true;
            }
            long seq = SEQUENCIA.incrementAndGet();
            Transacao estorno = new Transacao();
            estorno.valorCentavos = t.valorCentavos;
            estorno.tipo = t.tipo;
            estorno.parcelas = t.parcelas;
            estorno.nsu = String.format(Locale.ROOT, "%012d", seq);
            estorno.autorizacao = t.autorizacao;
            estorno.codigo = t.codigo;
            estorno.id = t.id;
            estorno.userReference = t.userReference;
            estorno.momento = new Date();
            PlugPagTransactionResult r = resultado(estorno, "ESTORNO APROVADO");
            evento(EVENTO_APROVADA, "ESTORNO APROVADO");
            if (dados.isPrintReceipt()) {
                imprimirTexto("estorno-" + estorno.nsu, comprovante(estorno, "ESTORNO - VIA ESTABELECIMENTO", true));
            }
            Log.i(TAG, "estorno aprovado: " + r);
            return r;
        } finally {
            abortar = false;
            OCUPADO.set(false);
        }
    }

    public PlugPagTransactionResult getLastApprovedTransaction() {
        Transacao t = ultima();
        if (t == null) {
            return erro("1005", "NENHUMA TRANSAÇÃO APROVADA");
        }
        return resultado(t, t.estornada ? "TRANSAÇÃO ESTORNADA" : "TRANSAÇÃO APROVADA");
    }

    public PlugPagPrintResult reprintCustomerReceipt() {
        return reimprimir("VIA CLIENTE");
    }

    public PlugPagPrintResult reprintStablishmentReceipt() {
        return reimprimir("VIA ESTABELECIMENTO");
    }

    public PlugPagPrintResult printFromFile(PlugPagPrinterData dados) {
        File origem = dados != null && dados.getFilePath() != null ? new File(dados.getFilePath()) : null;
        if (origem == null || !origem.isFile()) {
            return new PlugPagPrintResult(RET_ERRO, "1005", "ARQUIVO NÃO ENCONTRADO", 0);
        }
        try {
            File destino = new File(pastaImpressao(), "arquivo-" + SEQUENCIA.incrementAndGet() + "-" + origem.getName());
            Files.copy(origem.toPath(), destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Log.i(TAG, "impresso " + origem + " -> " + destino);
            return new PlugPagPrintResult(RET_OK, "0000", "IMPRESSÃO REALIZADA", Math.max(dados.getSteps(), 0));
        } catch (Exception e) {
            return new PlugPagPrintResult(RET_ERRO, "1007", "FALHA NA IMPRESSÃO: " + e.getMessage(), 0);
        }
    }

    private PlugPagPrintResult reimprimir(String via) {
        Transacao t = ultima();
        if (t == null) {
            return new PlugPagPrintResult(RET_ERRO, "1005", "NENHUMA TRANSAÇÃO PARA REIMPRIMIR", 0);
        }
        List<String> linhas = comprovante(t, via + " - REIMPRESSÃO", false);
        if (!imprimirTexto("reimpressao-" + via.toLowerCase(Locale.ROOT).replace(' ', '-') + "-" + t.nsu, linhas)) {
            return new PlugPagPrintResult(RET_ERRO, "1007", "FALHA NA IMPRESSÃO", 0);
        }
        return new PlugPagPrintResult(RET_OK, "0000", "IMPRESSÃO REALIZADA", linhas.size());
    }

    private static Transacao ultima() {
        synchronized (TRAVA) {
            return ultimaAprovada != null ? TRANSACOES.get(ultimaAprovada) : null;
        }
    }

    private PlugPagTransactionResult resultado(Transacao t, String mensagem) {
        PlugPagTransactionResult r = new PlugPagTransactionResult();
        r.result = RET_OK;
        r.errorCode = "0000";
        r.message = mensagem;
        r.amount = Integer.toString(t.valorCentavos);
        r.date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(t.momento);
        r.time = new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(t.momento);
        r.hostNsu = t.nsu;
        r.autoCode = t.autorizacao;
        r.transactionCode = t.codigo;
        r.transactionId = t.id;
        r.userReference = t.userReference;
        r.label = descricaoTipo(t.tipo, t.parcelas);
        r.terminalSerialNumber = serialTerminal();
        return r;
    }

    private PlugPagTransactionResult erro(String codigo, String mensagem) {
        PlugPagTransactionResult r = new PlugPagTransactionResult();
        r.result = RET_ERRO;
        r.errorCode = codigo;
        r.message = mensagem;
        r.terminalSerialNumber = serialTerminal();
        Log.i(TAG, "operação recusada: " + codigo + " " + mensagem);
        return r;
    }

    private PlugPagTransactionResult recusada(String mensagem) {
        evento(EVENTO_RECUSADA, mensagem);
        return erro("1004", mensagem);
    }

    private void evento(int codigo, String mensagem) {
        PlugPagEventListener listener = eventListener;
        if (listener != null) {
            listener.onEvent(new PlugPagEventData(codigo, mensagem));
        }
    }

    /** Waits one step of the simulated terminal; false when the operation was aborted meanwhile. */
    private static boolean aguardar(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return !abortar;
    }

    /**
     * Builds the serial from the hash of the app's package name, so every device running the same
     * app reports the same value. The SDK's result carries the terminal's own serial number.
     */
    private String serialTerminal() {
        String base = context != null && context.getPackageName() != null ? context.getPackageName() : "plugpag";
        return String.format(Locale.ROOT, "PAG%08X", base.hashCode());
    }

    private static String descricaoTipo(int tipo, int parcelas) {
        switch (tipo) {
            case TIPO_DEBITO:
                return "DEBITO";
            case TIPO_VOUCHER:
                return "VOUCHER";
            case TIPO_PIX:
                return "PIX";
            default:
                return parcelas > 1 ? "CREDITO PARCELADO " + parcelas + "X" : "CREDITO A VISTA";
        }
    }

    private List<String> comprovante(Transacao t, String via, boolean estorno) {
        List<String> linhas = new ArrayList<>();
        linhas.add(via);
        linhas.add(estorno ? "ESTORNO DE " + descricaoTipo(t.tipo, t.parcelas) : descricaoTipo(t.tipo, t.parcelas));
        linhas.add(String.format(Locale.ROOT, "VALOR: R$ %d,%02d", t.valorCentavos / 100, t.valorCentavos % 100));
        linhas.add("NSU: " + t.nsu + "  AUT: " + t.autorizacao);
        linhas.add("DATA: " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ROOT).format(t.momento));
        linhas.add("TERMINAL: " + serialTerminal());
        return linhas;
    }

    private static File pastaImpressao() {
        File pasta = new File(new File(System.getProperty("java.io.tmpdir"), "impressoes"), "pagseguro");
        pasta.mkdirs();
        return pasta;
    }

    private static boolean imprimirTexto(String nome, List<String> linhas) {
        try (OutputStream out = new FileOutputStream(new File(pastaImpressao(), nome + ".txt"))) {
            out.write(String.join("\n", linhas).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Log.w(TAG, "falha ao imprimir " + nome, e);
            return false;
        }
    }

    private static final class Transacao {
        String codigo;
        String id;
        int valorCentavos;
        int tipo;
        int parcelas;
        String nsu;
        String autorizacao;
        String userReference;
        Date momento;
        boolean estornada;
    }
}
