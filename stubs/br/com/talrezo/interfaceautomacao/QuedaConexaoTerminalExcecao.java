/*
 * Stand-in for the PayGo automation interface's QuedaConexaoTerminalExcecao (br.com.talrezo.interfaceautomacao), missing
 * beside the in-tree Transacao, Transacoes, SaidaTransacao and R. Not the vendor's code.
 * Checked exception declared by Transacao.realizaTransacao: the connection to the terminal dropped.
 */
package br.com.talrezo.interfaceautomacao;

public class QuedaConexaoTerminalExcecao extends Exception {

    public QuedaConexaoTerminalExcecao() {
        super();
    }

    public QuedaConexaoTerminalExcecao(String mensagem) {
        super(mensagem);
    }
}
