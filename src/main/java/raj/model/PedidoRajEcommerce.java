package raj.model;

/**
 * Online-store order with customer, address and status data. It also carries int flags for online
 * payment, local pickup, ready-for-pickup and a new customer message, plus a scheduled time and an
 * e-mail.
 */
public class PedidoRajEcommerce {
    public int    codigo_status_delivery = 0;
    public String codigo_pedido_raj_ecommerce;
    public String codigo_venda;
    public String nome_cliente;
    public String telefone;
    public String data_venda;
    public String cpf_cliente;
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
    /**
     * The int flags and codigo_status_delivery start at 0 explicitly, while every String starts
     * null.
     */
    public int flag_pagamento_online = 0;
    public int flag_retirada_local = 0;
    public int flag_pronto_aguardando_retirada_ecom = 0;
    public String hora_agendamento_delivery_retirada;
    public String email;
    public int flag_nova_msg_cliente_delivery = 0;
}
