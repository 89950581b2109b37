/*
 * Stand-in for the PayGo automation interface's TransacaoPendenteDados
 * (br.com.talrezo.interfaceautomacao), missing beside the in-tree Transacao, Transacoes,
 * SaidaTransacao and R. Not the vendor's code. Identifies a transaction left without confirmation;
 * SaidaTransacao carries it and raj.paygo.TransacaoPayGo hands it back through
 * Transacoes.resolvePendencia. Serializable: it travels in the SenderActivity intent.
 */
package br.com.talrezo.interfaceautomacao;

import java.io.Serializable;

public class TransacaoPendenteDados implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String identificadorConfirmacaoTransacao;
    private final String nsuHost;
    private final Operacoes operacao;
    private final String valorTotal;

    TransacaoPendenteDados(String identificadorConfirmacaoTransacao, String nsuHost, Operacoes operacao, String valorTotal) {
        this.identificadorConfirmacaoTransacao = identificadorConfirmacaoTransacao;
        this.nsuHost = nsuHost;
        this.operacao = operacao;
        this.valorTotal = valorTotal;
    }

    String obtemIdentificadorConfirmacaoTransacao() {
        return identificadorConfirmacaoTransacao;
    }

    @Override
    public String toString() {
        return "TransacaoPendenteDados{" + operacao + " NSU " + nsuHost + " valor " + valorTotal + "}";
    }
}
