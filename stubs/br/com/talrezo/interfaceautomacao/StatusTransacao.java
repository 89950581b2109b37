/*
 * Stand-in for the PayGo automation interface's StatusTransacao (br.com.talrezo.interfaceautomacao), missing
 * beside the in-tree Transacao, Transacoes, SaidaTransacao and R. Not the vendor's code.
 * How the app settles a transaction that needs confirmation: confirmed automatically or by the operator, or undone.
 */
package br.com.talrezo.interfaceautomacao;

public enum StatusTransacao {
    CONFIRMADO_AUTOMATICO,
    CONFIRMADO_MANUAL,
    DESFEITO_MANUAL
}
