package raj.model;

/**
 * Order record that identifies the customer by a CPF instead of a customer code, with an address
 * that has no country field, plus status and value; the Strings start null.
 */
public class PedidoNeemo {
    public String codigo_pedido_neemo;
    public String codigo_venda;
    public String nome_cliente;
    public String telefone;
    public String data_venda;
    public String cpf_cliente_neemo;
    public String desc_tipo_pedido;
    public String logradouro;
    public String bairro;
    public String estado;
    public String cidade;
    public String complemento;
    public String cep;
    public String numero_endereco;
    public int    status;
    public String status_descricao;
    public double valor;
}
