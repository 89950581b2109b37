package raj.model;

/**
 * Order record with a customer CPF field, an address without a country, status and value; unlike
 * PedidoIFood it has no phone field.
 */
public class PedidoUber {
    public String codigo_pedido_uber;
    public String codigo_venda;
    public String nome_cliente;
    public String data_venda;
    public String cpf_cliente_uber;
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
