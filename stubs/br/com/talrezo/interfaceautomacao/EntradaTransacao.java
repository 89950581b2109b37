/*
 * Stand-in for the PayGo automation interface's EntradaTransacao (br.com.talrezo.interfaceautomacao),
 * missing beside the in-tree Transacao, Transacoes, SaidaTransacao and R. Not the vendor's code.
 * The request raj.paygo.TransacaoPayGo builds: operation and the automation's transaction id, then
 * the informa* values it sets (fiscal document, total, currency, and for a cancellation the original
 * date, NSU and authorisation code). Serializable: Transacoes puts it in the SenderActivity intent.
 */
package br.com.talrezo.interfaceautomacao;

import java.io.Serializable;
import java.util.Date;

public class EntradaTransacao implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Operacoes operacao;
    private final String identificadorTransacaoAutomacao;
    private String documentoFiscal;
    private String valorTotal;
    private String codigoMoeda;
    private Date dataHoraTransacaoOriginal;
    private String nsuTransacaoOriginal;
    private String codigoAutorizacaoOriginal;

    public EntradaTransacao(Operacoes operacao, String identificadorTransacaoAutomacao) {
        this.operacao = operacao;
        this.identificadorTransacaoAutomacao = identificadorTransacaoAutomacao;
    }

    public EntradaTransacao informaDocumentoFiscal(String documentoFiscal) {
        this.documentoFiscal = documentoFiscal;
        return this;
    }

    public EntradaTransacao informaValorTotal(String valorTotal) {
        this.valorTotal = valorTotal;
        return this;
    }

    public EntradaTransacao informaCodigoMoeda(String codigoMoeda) {
        this.codigoMoeda = codigoMoeda;
        return this;
    }

    public EntradaTransacao informaDataHoraTransacaoOriginal(Date dataHoraTransacaoOriginal) {
        this.dataHoraTransacaoOriginal = dataHoraTransacaoOriginal;
        return this;
    }

    public EntradaTransacao informaNsuTransacaoOriginal(String nsuTransacaoOriginal) {
        this.nsuTransacaoOriginal = nsuTransacaoOriginal;
        return this;
    }

    public EntradaTransacao informaCodigoAutorizacaoOriginal(String codigoAutorizacaoOriginal) {
        this.codigoAutorizacaoOriginal = codigoAutorizacaoOriginal;
        return this;
    }

    Operacoes obtemOperacao() {
        return operacao;
    }

    String obtemIdentificadorTransacaoAutomacao() {
        return identificadorTransacaoAutomacao;
    }

    String obtemDocumentoFiscal() {
        return documentoFiscal;
    }

    String obtemValorTotal() {
        return valorTotal;
    }

    String obtemCodigoMoeda() {
        return codigoMoeda;
    }

    Date obtemDataHoraTransacaoOriginal() {
        return dataHoraTransacaoOriginal;
    }

    String obtemNsuTransacaoOriginal() {
        return nsuTransacaoOriginal;
    }

    String obtemCodigoAutorizacaoOriginal() {
        return codigoAutorizacaoOriginal;
    }
}
