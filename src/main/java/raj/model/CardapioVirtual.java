/*
 * Record of a virtual menu sale; every string starts null and valor starts at 0.
 */
package raj.model;

public class CardapioVirtual {
    public String codigo_venda_cardapio;
    public String nome_cliente;
    public String cpf_cliente;
    public String data_venda;
    public double valor;
    public String status_descricao;
}
