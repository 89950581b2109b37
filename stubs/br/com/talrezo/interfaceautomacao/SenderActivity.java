/*
 * Stand-in for the PayGo automation interface's SenderActivity (br.com.talrezo.interfaceautomacao),
 * missing beside the in-tree Transacao, Transacoes, SaidaTransacao and R. Not the vendor's code and
 * no PayGo client app is called: this activity plays the PayGo client and its host.
 * Members the in-tree Transacoes uses: the activity itself (started with the extras
 * "EntradaTransacao" + "DadosAutomacao", "Confirmacao", or "DadosPendentes" + "Confirmacao"),
 * saidaDisponivel() and obtemDadosTransacao() (the result, handed over once).
 * It must be declared in the manifest; it shows nothing and finishes in onCreate.
 *
 * What it answers (state kept per process, like the client's):
 * - VENDA: approves the total asked (a positive number, kept as the text given), credit, single
 *   payment, with a host NSU, local NSU, 6-digit authorisation code and confirmation id from a
 *   clock-seeded sequence, the current time, the fiscal document and currency given, and the
 *   receipts (complete, differentiated customer / merchant, reduced when the automation supports it).
 *   The sale then waits for confirmation.
 * - CANCELAMENTO: reverses the original sale given by NSU (and authorisation code / total when
 *   given, which must match), once, with its own NSU and confirmation; unknown, mismatched or
 *   already cancelled originals are refused.
 * - ADMINISTRATIVA: the administrative menu's report - approved and cancelled transactions so far
 *   with their totals - as the merchant copy; no confirmation needed.
 * - While an earlier transaction is still unconfirmed, any new request is answered with
 *   existeTransacaoPendente and its TransacaoPendenteDados, as the client does.
 * - "Confirmacao" settles the transaction it names: CONFIRMADO_* keeps it, DESFEITO_MANUAL undoes it
 *   (an undone sale is void, an undone cancellation gives the sale back); with "DadosPendentes" it
 *   settles that pending transaction. No result is published for these.
 * Result codes: 0 approved; -2 invalid request; -3 original not found / not matching; -4 already
 * cancelled; -5 pending transaction; -6 no automation data.
 */
package br.com.talrezo.interfaceautomacao;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * onCreate passes the intent extras to processar, which routes a confirmation to confirmar and a
 * request to venda, cancelamento or administrativa. Each result is built through aprovada or erro
 * and handed to publicar, which overwrites any result not yet taken by obtemDadosTransacao. All
 * state is static and shared by every instance: TRAVA guards both registries and the pending
 * result, and each Registro is stored by confirmation id and by NSU only through registrar, after
 * its result is built. A RuntimeException while processing, such as an extra of the wrong class,
 * is published as code -2 with an unknown operation, and the activity finishes in every case.
 */
public class SenderActivity extends Activity {

    private static final String TAG = "SenderActivity";
    private static final String PROVEDOR = "PAYGO";

    private static final int OK = 0;
    private static final int ERRO_DADOS = -2;
    private static final int ERRO_ORIGINAL = -3;
    private static final int ERRO_JA_CANCELADA = -4;
    private static final int ERRO_PENDENTE = -5;
    private static final int ERRO_AUTOMACAO = -6;

    private static final Object TRAVA = new Object();
    private static final AtomicLong SEQUENCIA = new AtomicLong((System.currentTimeMillis() / 1000L) % 100_000_000L * 100L);
    private static final Map<String, Registro> POR_CONFIRMACAO = new LinkedHashMap<>();
    private static final Map<String, Registro> POR_NSU = new LinkedHashMap<>();
    private static volatile SaidaTransacao saida;

    public static boolean saidaDisponivel() {
        return saida != null;
    }

    public static SaidaTransacao obtemDadosTransacao() {
        synchronized (TRAVA) {
            SaidaTransacao resultado = saida;
            saida = null;
            return resultado;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
            processar(extras);
        } catch (RuntimeException e) {
            Log.e(TAG, "pedido inválido", e);
            publicar(erro(null, ERRO_DADOS, "PEDIDO INVALIDO: " + e.getMessage()));
        }
        finish();
    }

    private void processar(Bundle extras) {
        if (extras == null) {
            return;
        }
        EntradaTransacao entrada = (EntradaTransacao) extras.getSerializable("EntradaTransacao");
        Confirmacao confirmacao = (Confirmacao) extras.getSerializable("Confirmacao");
        TransacaoPendenteDados pendente = (TransacaoPendenteDados) extras.getSerializable("DadosPendentes");
        if (entrada == null) {
            if (confirmacao != null) {
                String id = pendente != null ? pendente.obtemIdentificadorConfirmacaoTransacao()
                        : confirmacao.obtemIdentificadorConfirmacaoTransacao();
                confirmar(id, confirmacao.obtemStatusTransacao());
            }
            return;
        }
        DadosAutomacao automacao = (DadosAutomacao) extras.getSerializable("DadosAutomacao");
        if (automacao == null) {
            publicar(erro(entrada, ERRO_AUTOMACAO, "AUTOMACAO NAO INFORMADA"));
            return;
        }
        synchronized (TRAVA) {
            for (Registro r : POR_CONFIRMACAO.values()) {
                if (r.aguardandoConfirmacao) {
                    SaidaTransacao s = erro(entrada, ERRO_PENDENTE, "EXISTE TRANSACAO PENDENTE");
                    s.informaExisteTransacaoPendente(true);
                    s.informaDadosTransacaoPendente(new TransacaoPendenteDados(r.confirmacao, r.nsu, r.operacao, r.valor));
                    publicar(s);
                    return;
                }
            }
        }
        Operacoes operacao = entrada.obtemOperacao();
        if (operacao == Operacoes.VENDA) {
            publicar(venda(entrada, automacao));
        } else if (operacao == Operacoes.CANCELAMENTO) {
            publicar(cancelamento(entrada, automacao));
        } else if (operacao == Operacoes.ADMINISTRATIVA) {
            publicar(administrativa(entrada));
        } else {
            publicar(erro(entrada, ERRO_DADOS, "OPERACAO NAO SUPORTADA"));
        }
    }

    private SaidaTransacao venda(EntradaTransacao entrada, DadosAutomacao automacao) {
        BigDecimal valor = valor(entrada.obtemValorTotal());
        if (valor == null || valor.signum() <= 0) {
            return erro(entrada, ERRO_DADOS, "VALOR INVALIDO");
        }
        Registro r = novoRegistro(Operacoes.VENDA, entrada.obtemValorTotal());
        r.tipoCartao = Cartoes.CARTAO_CREDITO;
        SaidaTransacao s = aprovada(entrada, r, "TRANSACAO APROVADA");
        s.informaDocumentoFiscal(entrada.obtemDocumentoFiscal());
        comprovantes(s, r, automacao, "VENDA CREDITO A VISTA", entrada.obtemDocumentoFiscal());
        registrar(r);
        return s;
    }

    private SaidaTransacao cancelamento(EntradaTransacao entrada, DadosAutomacao automacao) {
        Registro original;
        synchronized (TRAVA) {
            original = entrada.obtemNsuTransacaoOriginal() != null ? POR_NSU.get(entrada.obtemNsuTransacaoOriginal()) : null;
            if (original == null || original.operacao != Operacoes.VENDA || original.desfeita) {
                return erro(entrada, ERRO_ORIGINAL, "TRANSACAO ORIGINAL NAO ENCONTRADA");
            }
            String autorizacao = entrada.obtemCodigoAutorizacaoOriginal();
            if (autorizacao != null && !autorizacao.isEmpty() && !autorizacao.equals(original.autorizacao)) {
                return erro(entrada, ERRO_ORIGINAL, "CODIGO DE AUTORIZACAO NAO CONFERE");
            }
            BigDecimal pedido = valor(entrada.obtemValorTotal());
            if (pedido != null && pedido.compareTo(valor(original.valor)) != 0) {
                return erro(entrada, ERRO_ORIGINAL, "VALOR NAO CONFERE COM A TRANSACAO ORIGINAL");
            }
            if (original.cancelada) {
                return erro(entrada, ERRO_JA_CANCELADA, "TRANSACAO JA CANCELADA");
            }
            original.cancelada = true;
        }
        Registro r = novoRegistro(Operacoes.CANCELAMENTO, original.valor);
        r.tipoCartao = original.tipoCartao;
        r.original = original;
        SaidaTransacao s = aprovada(entrada, r, "CANCELAMENTO APROVADO");
        s.informaValorOriginal(original.valor)
                .informaNsuHostOriginal(original.nsu)
                .informaNsuLocalOriginal(original.nsuLocal)
                .informaCodigoAutorizacaoOriginal(original.autorizacao)
                .informaDataHoraTransacaoOriginal(original.dataHora);
        comprovantes(s, r, automacao, "CANCELAMENTO DE VENDA NSU " + original.nsu, null);
        registrar(r);
        return s;
    }

    private SaidaTransacao administrativa(EntradaTransacao entrada) {
        List<String> relatorio = new ArrayList<>();
        relatorio.add("RELATORIO DE TRANSACOES");
        relatorio.add(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ROOT).format(new Date()));
        int vendas = 0;
        int canceladas = 0;
        BigDecimal total = BigDecimal.ZERO;
        synchronized (TRAVA) {
            for (Registro r : POR_CONFIRMACAO.values()) {
                if (r.operacao != Operacoes.VENDA || r.desfeita || r.aguardandoConfirmacao) {
                    continue;
                }
                if (r.cancelada) {
                    canceladas++;
                } else {
                    vendas++;
                    total = total.add(valor(r.valor));
                }
                relatorio.add("NSU " + r.nsu + " " + r.valor + (r.cancelada ? " CANCELADA" : ""));
            }
        }
        relatorio.add("VENDAS: " + vendas + "  CANCELADAS: " + canceladas);
        relatorio.add("TOTAL: " + total.toPlainString());
        SaidaTransacao s = new SaidaTransacao()
                .informaOperacao(Operacoes.ADMINISTRATIVA)
                .informaIdentificadorTransacaoAutomacao(entrada.obtemIdentificadorTransacaoAutomacao())
                .informaResultadoTransacao(OK)
                .informaMensagemResultado("OPERACAO ADMINISTRATIVA CONCLUIDA")
                .informaRequerConfirmacao(false)
                .informaNomeProvedor(PROVEDOR)
                .informaDataHoraTransacao(new Date())
                .informaViasImprimir(ViasImpressao.VIA_ESTABELECIMENTO)
                .informaComprovanteCompleto(relatorio)
                .informaComprovanteDiferenciadoLoja(relatorio);
        return s;
    }

    private void confirmar(String identificador, StatusTransacao status) {
        if (identificador == null || status == null) {
            Log.w(TAG, "confirmação sem identificador ou status");
            return;
        }
        synchronized (TRAVA) {
            Registro r = POR_CONFIRMACAO.get(identificador);
            if (r == null || !r.aguardandoConfirmacao) {
                Log.w(TAG, "confirmação de transação desconhecida ou já resolvida: " + identificador);
                return;
            }
            r.aguardandoConfirmacao = false;
            if (status == StatusTransacao.DESFEITO_MANUAL) {
                r.desfeita = true;
                if (r.original != null) {
                    r.original.cancelada = false;
                }
            }
            Log.i(TAG, r.operacao + " NSU " + r.nsu + " " + status);
        }
    }

    private SaidaTransacao aprovada(EntradaTransacao entrada, Registro r, String mensagem) {
        return new SaidaTransacao()
                .informaOperacao(r.operacao)
                .informaIdentificadorTransacaoAutomacao(entrada.obtemIdentificadorTransacaoAutomacao())
                .informaResultadoTransacao(OK)
                .informaMensagemResultado(mensagem)
                .informaRequerConfirmacao(true)
                .informaIdentificadorConfirmacaoTransacao(r.confirmacao)
                .informaValorTotal(r.valor)
                .informaCodigoMoeda(entrada.obtemCodigoMoeda())
                .informaNsuHost(r.nsu)
                .informaNsuLocal(r.nsuLocal)
                .informaCodigoAutorizacao(r.autorizacao)
                .informaDataHoraTransacao(r.dataHora)
                .informaNumeroParcelas(1)
                .informaTipoCartao(r.tipoCartao)
                .informaTipoFinanciamento(Financiamentos.A_VISTA)
                .informaNomeCartao(r.tipoCartao == Cartoes.CARTAO_CREDITO ? "CREDITO" : String.valueOf(r.tipoCartao))
                .informaNomeProvedor(PROVEDOR)
                .informaIdentificadorEstabelecimento(identificador("EST"))
                .informaIdentificadorPontoCaptura(identificador("PDC"))
                .informaViasImprimir(ViasImpressao.VIA_CLIENTE_E_ESTABELECIMENTO);
    }

    private void comprovantes(SaidaTransacao s, Registro r, DadosAutomacao automacao, String titulo, String documento) {
        List<String> corpo = new ArrayList<>();
        corpo.add(titulo);
        corpo.add("VALOR: " + r.valor);
        corpo.add("NSU: " + r.nsu + "  AUT: " + r.autorizacao);
        corpo.add("DATA: " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ROOT).format(r.dataHora));
        if (documento != null) {
            corpo.add("DOC: " + documento);
        }
        List<String> completo = new ArrayList<>();
        completo.add(PROVEDOR + " - " + identificador("EST"));
        completo.addAll(corpo);
        s.informaComprovanteCompleto(completo);
        if (automacao.suportaViaDiferenciada()) {
            List<String> cliente = new ArrayList<>();
            cliente.add("VIA CLIENTE");
            cliente.addAll(corpo);
            List<String> loja = new ArrayList<>();
            loja.add("VIA ESTABELECIMENTO");
            loja.addAll(corpo);
            s.informaComprovanteDiferenciadoPortador(cliente);
            s.informaComprovanteDiferenciadoLoja(loja);
        }
        if (automacao.suportaViaReduzida()) {
            List<String> reduzido = new ArrayList<>();
            reduzido.add(titulo);
            reduzido.add("VALOR: " + r.valor + "  NSU: " + r.nsu);
            s.informaComprovanteReduzidoPortador(reduzido);
        }
    }

    private SaidaTransacao erro(EntradaTransacao entrada, int codigo, String mensagem) {
        Log.i(TAG, "recusada: " + codigo + " " + mensagem);
        return new SaidaTransacao()
                .informaOperacao(entrada != null ? entrada.obtemOperacao() : Operacoes.OPERACAO_DESCONHECIDA)
                .informaIdentificadorTransacaoAutomacao(entrada != null ? entrada.obtemIdentificadorTransacaoAutomacao() : null)
                .informaResultadoTransacao(codigo)
                .informaMensagemResultado(mensagem)
                .informaRequerConfirmacao(false)
                .informaNomeProvedor(PROVEDOR);
    }

    private Registro novoRegistro(Operacoes operacao, String valor) {
        long seq = SEQUENCIA.incrementAndGet();
        Registro r = new Registro();
        r.operacao = operacao;
        r.valor = valor;
        r.nsu = String.format(Locale.ROOT, "%012d", seq);
        r.nsuLocal = String.format(Locale.ROOT, "%06d", seq % 1_000_000L);
        r.autorizacao = String.format(Locale.ROOT, "%06d", (seq * 7919L) % 1_000_000L);
        r.confirmacao = String.format(Locale.ROOT, "%s.%d", r.nsu, System.nanoTime() % 100_000L);
        r.dataHora = new Date();
        r.aguardandoConfirmacao = true;
        return r;
    }

    private static void registrar(Registro r) {
        synchronized (TRAVA) {
            POR_CONFIRMACAO.put(r.confirmacao, r);
            POR_NSU.put(r.nsu, r);
        }
    }

    private static void publicar(SaidaTransacao s) {
        synchronized (TRAVA) {
            saida = s;
        }
    }

    private String identificador(String prefixo) {
        return String.format(Locale.ROOT, "%s%08X", prefixo, getPackageName() != null ? getPackageName().hashCode() : 0);
    }

    private static BigDecimal valor(String texto) {
        if (texto == null || texto.trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(texto.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static final class Registro {
        Operacoes operacao;
        String valor;
        String nsu;
        String nsuLocal;
        String autorizacao;
        String confirmacao;
        Date dataHora;
        Cartoes tipoCartao;
        Registro original;
        boolean aguardandoConfirmacao;
        boolean desfeita;
        boolean cancelada;
    }
}
