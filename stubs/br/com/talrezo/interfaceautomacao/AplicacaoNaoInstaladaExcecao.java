/*
 * Stand-in for the PayGo automation interface's AplicacaoNaoInstaladaExcecao (br.com.talrezo.interfaceautomacao), missing
 * beside the in-tree Transacao, Transacoes, SaidaTransacao and R. Not the vendor's code.
 * Checked exception declared by Transacao.realizaTransacao: the PayGo client app is not installed.
 */
package br.com.talrezo.interfaceautomacao;

public class AplicacaoNaoInstaladaExcecao extends Exception {

    public AplicacaoNaoInstaladaExcecao() {
        super();
    }

    public AplicacaoNaoInstaladaExcecao(String mensagem) {
        super(mensagem);
    }
}
