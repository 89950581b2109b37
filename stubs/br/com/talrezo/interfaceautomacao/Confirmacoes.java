/*
 * Stand-in for the PayGo automation interface's Confirmacoes (br.com.talrezo.interfaceautomacao),
 * missing beside the in-tree Transacao, Transacoes, SaidaTransacao and R. Not the vendor's code.
 * The Confirmacao raj.paygo.TransacaoPayGo builds: the confirmation id taken from the
 * SaidaTransacao and the status it settles the transaction with.
 */
package br.com.talrezo.interfaceautomacao;

public class Confirmacoes extends Confirmacao {

    private static final long serialVersionUID = 1L;

    public Confirmacoes() {
    }

    public Confirmacoes informaIdentificadorConfirmacaoTransacao(String identificador) {
        this.identificadorConfirmacaoTransacao = identificador;
        return this;
    }

    public Confirmacoes informaStatusTransacao(StatusTransacao status) {
        this.statusTransacao = status;
        return this;
    }
}
