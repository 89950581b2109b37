/*
 * Holds the result of one payment transaction as a Serializable value object that Transacoes hands
 * back from realizaTransacao. Most informa* setters store one field and return this so calls can
 * be chained, while the obtem* getters read the fields back, many of them replacing null with a
 * neutral value. Text getters give "" for null, the amount getters give "0" for null or empty,
 * list getters give a new empty ArrayList and enum getters give the unknown or undefined constant.
 * Dates, ints, booleans, nomeProvedor and the pending-transaction data are returned as stored,
 * with no default.
 */
package br.com.talrezo.interfaceautomacao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaidaTransacao implements Serializable {
    /**
     * Fixed version number for Java serialization; changing it makes instances written under the
     * old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1;
    private String codigoAutorizacao;
    private String codigoAutorizacaoOriginal;
    private String codigoMoeda;
    private String respostaRede;
    private Date dataHoraTransacao;
    private Date dataHoraTransacaoOriginal;
    private Date dataPredatado;
    private boolean existeTransacaoPendente;
    private String identificadorConfirmacaoTransacao;
    private String identificadorEstabelecimento;
    private String identificadorPontoCaptura;
    private String identificadorTransacaoAutomacao;
    private String mensagemResultado;
    private String modoEntradaCartao;
    private String modoVerificacaoSenha;
    private String nomeCartao;
    private String nomeProvedor;
    private String nsuTerminal;
    private String nsuTerminalOriginal;
    private String nsuTransacao;
    private String nsuTransacaoOriginal;
    private String panMascarado;
    private int numeroParcelas;
    private Operacoes operacao;
    private Provedores provedor;
    private boolean requerConfirmacao;
    /**
     * Set to -999999 by the constructor and returned unchanged by obtemResultadoTransacao until
     * informaResultadoTransacao overwrites it.
     */
    private int resultadoTransacao;
    private String valorDesconto;
    private String valorOriginal;
    private String valorTotal;
    /**
     * These initializers run before the constructor body, so their defaults (null receipts and
     * strings, unknown card type, undefined financing, VIA_NENHUMA, no pending data) hold for
     * every new instance even though the constructor never mentions these fields.
     */
    private String documentoFiscal = null;
    private String valorTroco = null;
    private List<String> comprovanteCompleto = null;
    private List<String> comprovanteReduzidoPortador = null;
    private List<String> comprovanteDiferenciadoLoja = null;
    private List<String> comprovanteDiferenciadoPortador = null;
    private Cartoes tipoCartao = Cartoes.CARTAO_DESCONHECIDO;
    private Financiamentos tipoFinanciamento = Financiamentos.FINANCIAMENTO_NAO_DEFINIDO;
    private ViasImpressao viasImprimir = ViasImpressao.VIA_NENHUMA;
    private TransacaoPendenteDados dadosTransacaoPendente = null;

    /**
     * Only requerConfirmacao, resultadoTransacao, operacao and provedor get non-default values
     * here; the other assignments set null, false or 0, which the fields already hold. valorTotal
     * and valorDesconto are not assigned at all and stay null until set.
     */
    public SaidaTransacao() {
        this.requerConfirmacao = true;
        this.resultadoTransacao = -999999;
        this.identificadorEstabelecimento = null;
        this.mensagemResultado = null;
        this.nsuTransacao = null;
        this.codigoAutorizacao = null;
        this.nomeCartao = null;
        this.identificadorPontoCaptura = null;
        this.identificadorTransacaoAutomacao = null;
        this.identificadorConfirmacaoTransacao = null;
        this.operacao = Operacoes.OPERACAO_DESCONHECIDA;
        this.dataHoraTransacao = null;
        this.numeroParcelas = 0;
        this.dataPredatado = null;
        this.codigoMoeda = null;
        this.provedor = Provedores.PROVEDOR_DESCONHECIDO;
        this.nomeProvedor = null;
        this.valorOriginal = null;
        this.dataHoraTransacaoOriginal = null;
        this.nsuTransacaoOriginal = null;
        this.codigoAutorizacaoOriginal = null;
        this.nsuTerminal = null;
        this.nsuTerminalOriginal = null;
        this.modoEntradaCartao = null;
        this.panMascarado = null;
        this.modoVerificacaoSenha = null;
        this.respostaRede = null;
        this.existeTransacaoPendente = false;
    }

    public SaidaTransacao informaIdentificadorEstabelecimento(String identificadorEstabelecimento) {
        this.identificadorEstabelecimento = identificadorEstabelecimento;
        return this;
    }

    /**
     * Maps null to PROVEDOR_DESCONHECIDO before storing, so this setter never leaves the field
     * null; obtemProvedor repeats the same fallback.
     */
    @Deprecated
    public SaidaTransacao informaProvedor(Provedores provedor) {
        if (provedor == null) {
            provedor = Provedores.PROVEDOR_DESCONHECIDO;
        }
        this.provedor = provedor;
        return this;
    }

    public SaidaTransacao informaNomeProvedor(String nomeProvedor) {
        this.nomeProvedor = nomeProvedor;
        return this;
    }

    /**
     * Same null-to-default rule as informaProvedor, so tipoCartao stays non-null through this
     * path.
     */
    public SaidaTransacao informaTipoCartao(Cartoes tipoCartao) {
        if (tipoCartao == null) {
            tipoCartao = Cartoes.CARTAO_DESCONHECIDO;
        }
        this.tipoCartao = tipoCartao;
        return this;
    }

    /**
     * Null becomes FINANCIAMENTO_NAO_DEFINIDO, matching the field's initial value.
     */
    public SaidaTransacao informaTipoFinanciamento(Financiamentos tipoFinanciamento) {
        if (tipoFinanciamento == null) {
            tipoFinanciamento = Financiamentos.FINANCIAMENTO_NAO_DEFINIDO;
        }
        this.tipoFinanciamento = tipoFinanciamento;
        return this;
    }

    /**
     * No range check: zero, negative or very large counts are stored as given and come back
     * unchanged from obtemNumeroParcelas.
     */
    public SaidaTransacao informaNumeroParcelas(int numeroParcelas) {
        this.numeroParcelas = numeroParcelas;
        return this;
    }

    public SaidaTransacao informaDataPredatado(Date dataPredatado) {
        this.dataPredatado = dataPredatado;
        return this;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show up in what obtemComprovanteDiferenciadoLoja returns.
     */
    public SaidaTransacao informaComprovanteDiferenciadoLoja(List<String> comprovanteDiferenciadoLoja) {
        this.comprovanteDiferenciadoLoja = comprovanteDiferenciadoLoja;
        return this;
    }

    public SaidaTransacao informaComprovanteDiferenciadoPortador(List<String> comprovanteDiferenciadoPortador) {
        this.comprovanteDiferenciadoPortador = comprovanteDiferenciadoPortador;
        return this;
    }

    public SaidaTransacao informaCodigoMoeda(String codigoMoeda) {
        this.codigoMoeda = codigoMoeda;
        return this;
    }

    /**
     * Amounts are kept as text with no parsing or format check; only null or "" is treated
     * specially, by obtemValorTotal, which turns it into "0".
     */
    public SaidaTransacao informaValorTotal(String valorTotal) {
        this.valorTotal = valorTotal;
        return this;
    }

    public SaidaTransacao informaValorOriginal(String valorOriginal) {
        this.valorOriginal = valorOriginal;
        return this;
    }

    /**
     * Writes field nsuTransacao, which obtemNsuHost reads back; informaNsuLocal uses the separate
     * field nsuTerminal.
     */
    public SaidaTransacao informaNsuHost(String nsuTransacao) {
        this.nsuTransacao = nsuTransacao;
        return this;
    }

    public SaidaTransacao informaNsuHostOriginal(String nsuTransacaoOriginal) {
        this.nsuTransacaoOriginal = nsuTransacaoOriginal;
        return this;
    }

    public SaidaTransacao informaIdentificadorPontoCaptura(String identificadorPontoCaptura) {
        this.identificadorPontoCaptura = identificadorPontoCaptura;
        return this;
    }

    public SaidaTransacao informaCodigoAutorizacao(String codigoAutorizacao) {
        this.codigoAutorizacao = codigoAutorizacao;
        return this;
    }

    public SaidaTransacao informaCodigoAutorizacaoOriginal(String codigoAutorizacaoOriginal) {
        this.codigoAutorizacaoOriginal = codigoAutorizacaoOriginal;
        return this;
    }

    public SaidaTransacao informaComprovanteCompleto(List<String> comprovanteCompleto) {
        this.comprovanteCompleto = comprovanteCompleto;
        return this;
    }

    public SaidaTransacao informaDataHoraTransacaoOriginal(Date dataHoraTransacaoOriginal) {
        this.dataHoraTransacaoOriginal = dataHoraTransacaoOriginal;
        return this;
    }

    public SaidaTransacao informaDataHoraTransacao(Date dataHoraTransacao) {
        this.dataHoraTransacao = dataHoraTransacao;
        return this;
    }

    public SaidaTransacao informaComprovanteReduzidoPortador(List<String> comprovanteReduzidoPortador) {
        this.comprovanteReduzidoPortador = comprovanteReduzidoPortador;
        return this;
    }

    public SaidaTransacao informaDocumentoFiscal(String documentoFiscal) {
        this.documentoFiscal = documentoFiscal;
        return this;
    }

    public SaidaTransacao informaNomeCartao(String nomeCartao) {
        this.nomeCartao = nomeCartao;
        return this;
    }

    public SaidaTransacao informaValorTroco(String valorTroco) {
        this.valorTroco = valorTroco;
        return this;
    }

    public SaidaTransacao informaValorDesconto(String valorDesconto) {
        this.valorDesconto = valorDesconto;
        return this;
    }

    public SaidaTransacao informaMensagemResultado(String mensagemResultado) {
        this.mensagemResultado = mensagemResultado;
        return this;
    }

    /**
     * Overrides the constructor default of true; obtemInformacaoConfirmacao returns this value.
     */
    public SaidaTransacao informaRequerConfirmacao(boolean requerConfirmacao) {
        this.requerConfirmacao = requerConfirmacao;
        return this;
    }

    public SaidaTransacao informaResultadoTransacao(int resultadoTransacao) {
        this.resultadoTransacao = resultadoTransacao;
        return this;
    }

    /**
     * Unlike informaTipoCartao, null is stored as is here; obtemViasImprimir then returns
     * VIA_NENHUMA in its place.
     */
    public SaidaTransacao informaViasImprimir(ViasImpressao viasImprimir) {
        this.viasImprimir = viasImprimir;
        return this;
    }

    /**
     * Null is stored unchanged; obtemOperacao maps it back to OPERACAO_DESCONHECIDA when read.
     */
    public SaidaTransacao informaOperacao(Operacoes operacao) {
        this.operacao = operacao;
        return this;
    }

    public SaidaTransacao informaIdentificadorTransacaoAutomacao(String identificadorTransacaoAutomacao) {
        this.identificadorTransacaoAutomacao = identificadorTransacaoAutomacao;
        return this;
    }

    public SaidaTransacao informaNsuLocal(String nsuTerminal) {
        this.nsuTerminal = nsuTerminal;
        return this;
    }

    public SaidaTransacao informaModoEntradaCartao(String modoEntradaCartao) {
        this.modoEntradaCartao = modoEntradaCartao;
        return this;
    }

    public SaidaTransacao informaPanMascarado(String panMascarado) {
        this.panMascarado = panMascarado;
        return this;
    }

    public SaidaTransacao informaModoVerificacaoSenha(String modoVerificacaoSenha) {
        this.modoVerificacaoSenha = modoVerificacaoSenha;
        return this;
    }

    public SaidaTransacao informaNsuLocalOriginal(String nsuTerminalOriginal) {
        this.nsuTerminalOriginal = nsuTerminalOriginal;
        return this;
    }

    /**
     * Stored in field respostaRede and read back by obtemCodigoRespostaProvedor.
     */
    public SaidaTransacao informaCodigoRespostaProvedor(String respostaRede) {
        this.respostaRede = respostaRede;
        return this;
    }

    public SaidaTransacao informaIdentificadorConfirmacaoTransacao(String identificadorConfirmacaoTransacao) {
        this.identificadorConfirmacaoTransacao = identificadorConfirmacaoTransacao;
        return this;
    }

    /**
     * Returns the stored Date object itself, which may be null; Date is mutable, so changing the
     * returned object changes this result too.
     */
    public Date obtemDataHoraTransacao() {
        return this.dataHoraTransacao;
    }

    /**
     * When no receipt was set, a fresh empty ArrayList is built on each call, so adding lines to
     * it stores nothing here; when one was set, the stored list itself comes back.
     */
    public List<String> obtemComprovanteCompleto() {
        List<String> list = this.comprovanteCompleto;
        return list == null ? new ArrayList() : list;
    }

    public Date obtemDataHoraTransacaoOriginal() {
        return this.dataHoraTransacaoOriginal;
    }

    public String obtemNomeCartao() {
        String str = this.nomeCartao;
        return str == null ? "" : str;
    }

    public List<String> obtemComprovanteReduzidoPortador() {
        List<String> list = this.comprovanteReduzidoPortador;
        return list == null ? new ArrayList() : list;
    }

    public String obtemDocumentoFiscal() {
        String str = this.documentoFiscal;
        return str == null ? "" : str;
    }

    /**
     * Null and "" both become "0"; for example, after informaValorTroco("") this returns "0",
     * while a string of spaces is returned unchanged because isEmpty only checks for length zero.
     */
    public String obtemValorTroco() {
        String str = this.valorTroco;
        return (str == null || str.isEmpty()) ? "0" : this.valorTroco;
    }

    public String obtemValorDesconto() {
        String str = this.valorDesconto;
        return (str == null || str.isEmpty()) ? "0" : this.valorDesconto;
    }

    public String obtemIdentificadorEstabelecimento() {
        String str = this.identificadorEstabelecimento;
        return str == null ? "" : str;
    }

    @Deprecated
    public Provedores obtemProvedor() {
        Provedores provedores = this.provedor;
        return provedores == null ? Provedores.PROVEDOR_DESCONHECIDO : provedores;
    }

    /**
     * Unlike the other text getters, this one returns null when no name was set.
     */
    public String obtemNomeProvedor() {
        return this.nomeProvedor;
    }

    public Operacoes obtemOperacao() {
        Operacoes operacoes = this.operacao;
        return operacoes == null ? Operacoes.OPERACAO_DESCONHECIDA : operacoes;
    }

    /**
     * The null check holds even though the field initializer and informaTipoCartao already keep
     * the field non-null on those paths.
     */
    public Cartoes obtemTipoCartao() {
        Cartoes cartoes = this.tipoCartao;
        return cartoes == null ? Cartoes.CARTAO_DESCONHECIDO : cartoes;
    }

    public Financiamentos obtemTipoFinanciamento() {
        Financiamentos financiamentos = this.tipoFinanciamento;
        return financiamentos == null ? Financiamentos.FINANCIAMENTO_NAO_DEFINIDO : financiamentos;
    }

    public int obtemNumeroParcelas() {
        return this.numeroParcelas;
    }

    public Date obtemDataPredatado() {
        return this.dataPredatado;
    }

    public List<String> obtemComprovanteDiferenciadoLoja() {
        List<String> list = this.comprovanteDiferenciadoLoja;
        return list == null ? new ArrayList() : list;
    }

    public List<String> obtemComprovanteDiferenciadoPortador() {
        List<String> list = this.comprovanteDiferenciadoPortador;
        return list == null ? new ArrayList() : list;
    }

    public String obtemMensagemResultado() {
        String str = this.mensagemResultado;
        return str == null ? "" : str;
    }

    public String obtemCodigoMoeda() {
        String str = this.codigoMoeda;
        return str == null ? "" : str;
    }

    /**
     * valorTotal is never assigned by the constructor, so a new instance returns "0" here until
     * informaValorTotal stores a non-empty string.
     */
    public String obtemValorTotal() {
        String str = this.valorTotal;
        return (str == null || str.isEmpty()) ? "0" : this.valorTotal;
    }

    public String obtemValorOriginal() {
        String str = this.valorOriginal;
        return (str == null || str.isEmpty()) ? "0" : this.valorOriginal;
    }

    public String obtemNsuHost() {
        String str = this.nsuTransacao;
        return str == null ? "" : str;
    }

    public String obtemNsuHostOriginal() {
        String str = this.nsuTransacaoOriginal;
        return str == null ? "" : str;
    }

    public String obtemIdentificadorPontoCaptura() {
        String str = this.identificadorPontoCaptura;
        return str == null ? "" : str;
    }

    /**
     * Reads requerConfirmacao, which is true unless informaRequerConfirmacao(false) was called.
     */
    public boolean obtemInformacaoConfirmacao() {
        return this.requerConfirmacao;
    }

    public ViasImpressao obtemViasImprimir() {
        ViasImpressao viasImpressao = this.viasImprimir;
        return viasImpressao == null ? ViasImpressao.VIA_NENHUMA : viasImpressao;
    }

    /**
     * Returns -999999 for a result never reported through informaResultadoTransacao.
     */
    public int obtemResultadoTransacao() {
        return this.resultadoTransacao;
    }

    public String obtemCodigoAutorizacao() {
        String str = this.codigoAutorizacao;
        return str == null ? "" : str;
    }

    public String obtemCodigoAutorizacaoOriginal() {
        String str = this.codigoAutorizacaoOriginal;
        return str == null ? "" : str;
    }

    public String obtemIdentificadorTransacaoAutomacao() {
        String str = this.identificadorTransacaoAutomacao;
        return str == null ? "" : str;
    }

    public String obtemNsuLocal() {
        String str = this.nsuTerminal;
        return str == null ? "" : str;
    }

    public String obtemModoEntradaCartao() {
        String str = this.modoEntradaCartao;
        return str == null ? "" : str;
    }

    public String obtemPanMascarado() {
        String str = this.panMascarado;
        return str == null ? "" : str;
    }

    public String obtemModoVerificacaoSenha() {
        String str = this.modoVerificacaoSenha;
        return str == null ? "" : str;
    }

    public String obtemNsuLocalOriginal() {
        String str = this.nsuTerminalOriginal;
        return str == null ? "" : str;
    }

    public String obtemCodigoRespostaProvedor() {
        String str = this.respostaRede;
        return str == null ? "" : str;
    }

    public String obtemIdentificadorConfirmacaoTransacao() {
        String str = this.identificadorConfirmacaoTransacao;
        return str == null ? "" : str;
    }

    /**
     * False unless informaExisteTransacaoPendente(true) was called; it does not look at whether
     * dadosTransacaoPendente is set.
     */
    public boolean existeTransacaoPendente() {
        return this.existeTransacaoPendente;
    }

    /**
     * Returns void, so unlike most informa* setters it cannot be chained.
     */
    public void informaExisteTransacaoPendente(boolean existeTransacaoPendente) {
        this.existeTransacaoPendente = existeTransacaoPendente;
    }

    /**
     * May return null; no default is substituted, unlike the enum and list getters.
     */
    public TransacaoPendenteDados obtemDadosTransacaoPendente() {
        return this.dadosTransacaoPendente;
    }

    /**
     * Stores the reference as given, null included, without updating existeTransacaoPendente, so
     * callers set the flag and the data separately.
     */
    public void informaDadosTransacaoPendente(TransacaoPendenteDados dadosTransacaoPendente) {
        this.dadosTransacaoPendente = dadosTransacaoPendente;
    }
}
