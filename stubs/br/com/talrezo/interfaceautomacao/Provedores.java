/*
 * Stand-in for the PayGo automation interface's Provedores (br.com.talrezo.interfaceautomacao), missing
 * beside the in-tree Transacao, Transacoes, SaidaTransacao and R. Not the vendor's code.
 * Provider of a transaction; only SaidaTransacao's default, PROVEDOR_DESCONHECIDO, is used (the provider's name travels as text).
 */
package br.com.talrezo.interfaceautomacao;

public enum Provedores {
    PROVEDOR_DESCONHECIDO
}
