package raj.model;

/**
 * An iFood order with sale data, customer identity, full address and status, all public with no
 * defaults, so unset Strings read as null and status and valor read as 0.
 */
public class PedidoIFood {
    public String codigo_pedido_ifood;
    public String codigo_venda;
    public String nome_cliente;
    public String telefone;
    public String numero_ifood;
    public String data_venda;
    public String codigo_cliente_ifood;
    public String desc_tipo_pedido;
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
