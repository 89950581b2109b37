/*
 * Stand-in for the PayGo automation interface's TerminalNaoConfiguradoExcecao (br.com.talrezo.interfaceautomacao), missing
 * beside the in-tree Transacao, Transacoes, SaidaTransacao and R. Not the vendor's code.
 * Checked exception declared by Transacao.realizaTransacao: the PayGo client is not configured.
 */
package br.com.talrezo.interfaceautomacao;

public class TerminalNaoConfiguradoExcecao extends Exception {

    public TerminalNaoConfiguradoExcecao() {
        super();
    }

    public TerminalNaoConfiguradoExcecao(String mensagem) {
        super(mensagem);
    }
}
