/*
 * Payable account record: code, balance, description and due date, with empty defaults.
 */
package raj.model;

public class ContasPagar {
    public int codigo_contas = 0;
    public double saldo_contas = 0;
    public String descricao = "";
    public String vencimento = "";
}
