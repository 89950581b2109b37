/*
 * Stand-in for the PayGo automation interface's Cartoes (br.com.talrezo.interfaceautomacao), missing
 * beside the in-tree Transacao, Transacoes, SaidaTransacao and R. Not the vendor's code.
 * Card kind of a transaction; toString() is stored as the payment's description. CARTAO_DESCONHECIDO is SaidaTransacao's default.
 */
package br.com.talrezo.interfaceautomacao;

public enum Cartoes {
    CARTAO_DESCONHECIDO,
    CARTAO_CREDITO,
    CARTAO_DEBITO,
    CARTAO_VOUCHER
}
