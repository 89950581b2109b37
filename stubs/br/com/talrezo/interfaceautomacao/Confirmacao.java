/*
 * Stand-in for the PayGo automation interface's Confirmacao (br.com.talrezo.interfaceautomacao),
 * missing beside the in-tree Transacao, Transacoes, SaidaTransacao and R. Not the vendor's code.
 * The confirmation the in-tree Transacoes hands to SenderActivity (confirmaTransacao /
 * resolvePendencia): which transaction and its final status. raj.paygo.TransacaoPayGo fills it
 * through the subclass Confirmacoes (one concept under two names in the code). Serializable: it
 * travels in the SenderActivity intent.
 */
package br.com.talrezo.interfaceautomacao;

import java.io.Serializable;

public class Confirmacao implements Serializable {

    private static final long serialVersionUID = 1L;

    String identificadorConfirmacaoTransacao;
    StatusTransacao statusTransacao;

    String obtemIdentificadorConfirmacaoTransacao() {
        return identificadorConfirmacaoTransacao;
    }

    StatusTransacao obtemStatusTransacao() {
        return statusTransacao;
    }
}
