/*
 * Contract for running a payment transaction, confirming it and resolving a pending one;
 * realizaTransacao returns the result.
 */
package br.com.talrezo.interfaceautomacao;

public interface Transacao {
    void confirmaTransacao(Confirmacao confirmacao);

    SaidaTransacao realizaTransacao(EntradaTransacao entradaTransacao) throws TerminalNaoConfiguradoExcecao, QuedaConexaoTerminalExcecao, AplicacaoNaoInstaladaExcecao;

    void resolvePendencia(TransacaoPendenteDados transacaoPendenteDados, Confirmacao confirmacao);
}
