/*
 * Stand-in for the Justa (brinetra) SDK's MerchantData (br.com.brinetra.data.v2.model), missing
 * from the in-tree models. Not the vendor's code: raj.justa.JustaTerminalHelper only keeps the
 * object the service returns after init. The stand-in service fills it with what the terminal was
 * initialised with: a merchant id derived from the activation code, and the application's name and
 * version.
 */
package br.com.brinetra.data.v2.model;

public class MerchantData {

    private final String identificadorLojista;
    private final String nomeAplicacao;
    private final String versaoAplicacao;

    public MerchantData(String identificadorLojista, String nomeAplicacao, String versaoAplicacao) {
        this.identificadorLojista = identificadorLojista;
        this.nomeAplicacao = nomeAplicacao;
        this.versaoAplicacao = versaoAplicacao;
    }

    @Override
    public String toString() {
        return "MerchantData(lojista=" + identificadorLojista + ", aplicacao=" + nomeAplicacao + " " + versaoAplicacao + ")";
    }
}
