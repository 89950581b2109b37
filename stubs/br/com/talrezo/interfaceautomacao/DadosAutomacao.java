/*
 * Stand-in for the PayGo automation interface's DadosAutomacao (br.com.talrezo.interfaceautomacao),
 * missing beside the in-tree Transacao, Transacoes, SaidaTransacao and R. Not the vendor's code.
 * Who the automation is and what it supports, as raj.paygo.TransacaoPayGo builds it: company,
 * application name and version, change and discount support, differentiated and reduced receipt
 * copies, and an optional customisation (the app passes null). Serializable: it travels in the
 * SenderActivity intent.
 */
package br.com.talrezo.interfaceautomacao;

import java.io.Serializable;

public class DadosAutomacao implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String empresa;
    private final String nomeAplicacao;
    private final String versaoAplicacao;
    private final boolean suportaTroco;
    private final boolean suportaDesconto;
    private final boolean suportaViaDiferenciada;
    private final boolean suportaViaReduzida;
    private final Serializable personalizacao;

    public DadosAutomacao(String empresa, String nomeAplicacao, String versaoAplicacao, boolean suportaTroco,
                          boolean suportaDesconto, boolean suportaViaDiferenciada, boolean suportaViaReduzida,
                          Serializable personalizacao) {
        this.empresa = empresa;
        this.nomeAplicacao = nomeAplicacao;
        this.versaoAplicacao = versaoAplicacao;
        this.suportaTroco = suportaTroco;
        this.suportaDesconto = suportaDesconto;
        this.suportaViaDiferenciada = suportaViaDiferenciada;
        this.suportaViaReduzida = suportaViaReduzida;
        this.personalizacao = personalizacao;
    }

    boolean suportaViaDiferenciada() {
        return suportaViaDiferenciada;
    }

    boolean suportaViaReduzida() {
        return suportaViaReduzida;
    }
}
