/*
 * Sale summary for a list, holding the code, date, value, sale and invoice status texts with their
 * colours, client and address, and permission flags. Fields are private and start null or 0. Only
 * the two colour setters change their input: each stores "#000000" in place of an empty or missing
 * colour, and every other setter stores what it gets.
 */
package raj.model;

public class Venda {
    private int flag_nova_msg_cliente_delivery;
    private int flag_btn_chat_ecommerce;
    /**
     * The sale code is a String here, while other models keep codigo_venda as an int.
     */
    private String codigo_venda;
    private double valor;
    private String descricao_status;
    private String descricao_status_nf;
    private String nf;
    private String descricao_tipo_venda;
    private String cor_status;
    /**
     * Both colour fields stay null until their setter runs, because the fallback is applied only
     * in the setters.
     */
    private String cor_status_nf;
    private int status;

    private Cliente cliente;
    private Endereco endereco_cliente;
    private int permite_editar;
    private int flag_pagamento_online;
    private int bloqueia_gerar_nf;

    private String data;

    public int getFlagNovaMsgClienteDelivery() {
        return flag_nova_msg_cliente_delivery;
    }

    public void setFlagNovaMsgClienteDelivery(int flag_nova_msg_cliente_delivery) {
        this.flag_nova_msg_cliente_delivery = flag_nova_msg_cliente_delivery;
    }

    public int getFlagBtnChatEcommerce() {
        return flag_btn_chat_ecommerce;
    }

    public void setFlagBtnChatEcommerce(int flag_btn_chat_ecommerce) {
        this.flag_btn_chat_ecommerce = flag_btn_chat_ecommerce;
    }

    public String getCodigoVenda() {
        return codigo_venda;
    }

    public void setCodigoVenda(String codigo_venda) {
        this.codigo_venda = codigo_venda;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public String getDescricaoStatus() {
        return descricao_status;
    }

    public void setDescricaoStatus(String descricao_status) {
        this.descricao_status = descricao_status;
    }

    public String getDescricaoStatusNf() {
        return descricao_status_nf;
    }

    public void setDescricaoStatusNf(String descricao_status_nf) {
        this.descricao_status_nf = descricao_status_nf;
    }

    public String getNf() {
        return nf;
    }

    public void setNf(String nf) {
        this.nf = nf;
    }

    public String getDescricaoTipoVenda() {
        return descricao_tipo_venda;
    }

    public void setDescricaoTipoVenda(String descricao_tipo_venda) {
        this.descricao_tipo_venda = descricao_tipo_venda;
    }

    public String getCorStatus() {
        return cor_status;
    }

    public void setCorStatus(String cor_status) {

        // Null, blank text, or the literal text "null" after trimming becomes "#000000"; any other
        // value is stored untrimmed, so " #FF0000 " keeps its spaces.
        if (cor_status == null || cor_status.trim().equals("null") || cor_status.trim().equals("")) {
            cor_status = "#000000";
        }

        this.cor_status = cor_status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCorStatusNF() {
        return cor_status_nf;
    }

    public void setCorStatusNF(String cor_status_nf) {

        // Same fallback as setCorStatus: "  " or "null" becomes "#000000", and other values pass
        // through as given.
        if (cor_status_nf == null || cor_status_nf.trim().equals("null") || cor_status_nf.trim().equals("")) {
            cor_status_nf = "#000000";
        }

        this.cor_status_nf = cor_status_nf;
    }

    public int getPermiteEditar() {
        return permite_editar;
    }

    public void setPermiteEditar(int permite_editar) {
        this.permite_editar = permite_editar;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public Endereco getEnderecoCliente() {
        return endereco_cliente;
    }

    public void setEnderecoCliente(Endereco endereco_cliente) {
        this.endereco_cliente = endereco_cliente;
    }

    public int getFlagPagamentoOnline() {
        return flag_pagamento_online;
    }

    public void setFlagPagamentoOnline(int flag_pagamento_online) {
        this.flag_pagamento_online = flag_pagamento_online;
    }

    public int getBloqueiaGerarNF() {
        return bloqueia_gerar_nf;
    }

    public void setBloqueiaGerarNF(int bloqueia_gerar_nf) {
        this.bloqueia_gerar_nf = bloqueia_gerar_nf;
    }
}
