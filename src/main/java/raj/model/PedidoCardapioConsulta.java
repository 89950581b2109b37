package raj.model;

/**
 * Sale code, customer name, phone and sale date, all strings that default to empty.
 */
public class PedidoCardapioConsulta {
    public String codigo_venda = "";
    public String nome = "";
    public String telefone = "";
    public String data_venda = "";
}
