/*
 * Stand-in for the PagSeguro PlugPag SDK's PlugPagCustomPrinterLayout (br.com.uol.pagseguro.plugpagservice.wrapper).
 * Not the vendor's code. Look of the terminal's 'print the customer copy?' pop-up: eight texts/colours and the pop-up time in seconds; the self-service kiosk passes all null and -1 to skip the pop-up, so the stand-in then never prints the customer copy on its own.
 */
package br.com.uol.pagseguro.plugpagservice.wrapper;

public class PlugPagCustomPrinterLayout {

    private final String titulo;
    private final String corTitulo;
    private final String corTextoConfirmar;
    private final String corTextoCancelar;
    private final String corFundoJanela;
    private final String corFundoBotao;
    private final String corFundoBotaoDesabilitado;
    private final String corTextoSms;
    private final int tempoMaximoPopup;

    public PlugPagCustomPrinterLayout(String titulo, String corTitulo, String corTextoConfirmar, String corTextoCancelar,
                                      String corFundoJanela, String corFundoBotao, String corFundoBotaoDesabilitado,
                                      String corTextoSms, int tempoMaximoPopup) {
        this.titulo = titulo;
        this.corTitulo = corTitulo;
        this.corTextoConfirmar = corTextoConfirmar;
        this.corTextoCancelar = corTextoCancelar;
        this.corFundoJanela = corFundoJanela;
        this.corFundoBotao = corFundoBotao;
        this.corFundoBotaoDesabilitado = corFundoBotaoDesabilitado;
        this.corTextoSms = corTextoSms;
        this.tempoMaximoPopup = tempoMaximoPopup;
    }

    int getTempoMaximoPopup() {
        return tempoMaximoPopup;
    }
}
