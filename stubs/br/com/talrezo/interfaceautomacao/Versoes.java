/*
 * Stand-in for the PayGo automation interface's Versoes (br.com.talrezo.interfaceautomacao),
 * missing beside the in-tree Transacao, Transacoes, SaidaTransacao and R. Not the vendor's code.
 * The versions the in-tree Transacoes.obtemVersoes fills: the library's and those of the installed
 * PayGo client apps (label -> version).
 */
package br.com.talrezo.interfaceautomacao;

import java.util.HashMap;

public class Versoes {

    private String versaoBiblioteca;
    private HashMap<String, String> versoesApk = new HashMap<>();

    public Versoes() {
    }

    public void informaVersaoBiblioteca(String versaoBiblioteca) {
        this.versaoBiblioteca = versaoBiblioteca;
    }

    public void informaVersaoApk(HashMap<String, String> versoesApk) {
        this.versoesApk = versoesApk != null ? versoesApk : new HashMap<>();
    }

    @Override
    public String toString() {
        return "Versoes{biblioteca=" + versaoBiblioteca + ", apks=" + versoesApk + "}";
    }
}
