package raj.model;

/**
 * Order record with sale and customer data, an address that includes the country, and status;
 * nothing is initialised, so the Strings start null.
 */
public class PedidoJames {
    public String codigo_pedido_james;
    public String codigo_venda;
    public String nome_cliente;
    public String telefone;
    public String data_venda;
    public String codigo_cliente_james;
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
