package raj.model;

/**
 * Delivery-app order record with a channel customer code, an address that includes the country,
 * status and value; nothing is initialised, so the Strings start null.
 */
public class PedidoRappi {
    public String codigo_pedido_rappi;
    public String codigo_venda;
    public String nome_cliente;
    public String telefone;
    public String data_venda;
    public String codigo_cliente_rappi;
    public String logradouro;
    public String bairro;
    public String pais;
    public String estado;
    public String cidade;
    public String complemento;
    public String cep;
    public String numero_endereco;
    public int    status;
    public String status_descricao;
    public double valor;
}
