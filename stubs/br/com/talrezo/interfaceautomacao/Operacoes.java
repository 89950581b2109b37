/*
 * Stand-in for the PayGo automation interface's Operacoes (br.com.talrezo.interfaceautomacao), missing
 * beside the in-tree Transacao, Transacoes, SaidaTransacao and R. Not the vendor's code.
 * The operations raj.paygo.TransacaoPayGo asks for (sale, administrative menu, cancellation) and the unknown one SaidaTransacao defaults to; toString() is stored as the operation's text.
 */
package br.com.talrezo.interfaceautomacao;

public enum Operacoes {
    VENDA,
    ADMINISTRATIVA,
    CANCELAMENTO,
    OPERACAO_DESCONHECIDA
}
