/*
 * Display text, an expired flag and a display colour for one history entry, defaulting to empty or
 * 0.
 */
package raj.model;

public class HistCashPontos {

    public String textoExibir = "";
    public int flag_expirou = 0;
    public String cor_exibir = "";
}
