/*
 * Stand-in for the PayGo automation interface's Financiamentos (br.com.talrezo.interfaceautomacao), missing
 * beside the in-tree Transacao, Transacoes, SaidaTransacao and R. Not the vendor's code.
 * Financing of a transaction; toString() is stored as the payment's modality text. FINANCIAMENTO_NAO_DEFINIDO is SaidaTransacao's default.
 */
package br.com.talrezo.interfaceautomacao;

public enum Financiamentos {
    FINANCIAMENTO_NAO_DEFINIDO,
    A_VISTA,
    PARCELADO_EMISSOR,
    PARCELADO_ESTABELECIMENTO
}
