/*
 * Stand-in for the PayGo automation interface's ViasImpressao (br.com.talrezo.interfaceautomacao), missing
 * beside the in-tree Transacao, Transacoes, SaidaTransacao and R. Not the vendor's code.
 * Which receipt copies the automation must print (none, customer, merchant, both).
 */
package br.com.talrezo.interfaceautomacao;

public enum ViasImpressao {
    VIA_NENHUMA,
    VIA_CLIENTE,
    VIA_ESTABELECIMENTO,
    VIA_CLIENTE_E_ESTABELECIMENTO
}
