/*
 * Record tying a Cliente to its account and sale codes, amount, due date and status; every field
 * starts unset.
 */
package raj.model;

public class Fiado {
    public int status;
    public String data;
    public String codigo_contas;
    public String codigo_venda;
    public double valor;
    public String vencimento;
    public Cliente cliente;
}
