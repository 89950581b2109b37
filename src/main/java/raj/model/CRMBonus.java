/*
 * Mutable record of a bonus campaign's code, name, description, value and date range, with empty
 * defaults.
 */
package raj.model;

public class CRMBonus {
    public int codigo_campanha = 0;
    public String nome = "";
    public String descricao = "";
    public String valor = "";
    public String dataInicial = "";
    public String dataFinal = "";
}
