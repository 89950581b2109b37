/*
 * Bean for an order tab. Private fields are read and written through get/set pairs, while the
 * public fields can also be set directly. codigo_venda_pagamento and situacao are public and also
 * have accessors, so both routes reach the same value. The final* fields hold print data (text,
 * logo flag, QR code and a JSONObject position) and default to empty, true, empty and null.
 */
package raj.model;

import org.json.JSONObject;

public class Comanda {

    /**
     * None of the private fields has an initializer, so getters return 0 or null until the
     * matching setter runs.
     */
    private int codigo_comanda;
    private int codigo_venda;
    public int codigo_venda_pagamento;
    private String nome_responsavel;
    private int status;
    private String status_descricao;
    private String numero_comanda;
    private double valor;
    private int qtd_produtos;
    private String status_pagamento;
    public String finalTextoImprimir = "";
    public boolean finalGerarLogo = true;
    public String finalQrCodeImprimir = "";
    /**
     * Null until assigned, so check it before reading its keys.
     */
    public JSONObject finalPosicaoJSON = null;
    public String situacao = "";

    public int getCodigoVendaPagamento() {
        return codigo_venda_pagamento;
    }

    public void setCodigoVendaPagamento(int codigo_venda_pagamento) {
        this.codigo_venda_pagamento = codigo_venda_pagamento;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public int getCodigoComanda() {
        return codigo_comanda;
    }

    public void setCodigoComanda(int codigo_comanda) {
        this.codigo_comanda = codigo_comanda;
    }

    public int getCodigoVenda() {
        return codigo_venda;
    }

    public void setCodigoVenda(int codigo_venda) {
        this.codigo_venda = codigo_venda;
    }

    public String getNomeResponsavel() {
        return nome_responsavel;
    }

    public void setNomeResponsavel(String nome_responsavel) {
        this.nome_responsavel = nome_responsavel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusDescricao() {
        return status_descricao;
    }

    public void setStatusDescricao(String status_descricao) {
        this.status_descricao = status_descricao;
    }

    public String getNumeroComanda() {
        return numero_comanda;
    }

    public void setNumeroComanda(String numero_comanda) {
        this.numero_comanda = numero_comanda;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public int getQtdProdutos() {
        return qtd_produtos;
    }

    public void setQtdProdutos(int qtd_produtos) {
        this.qtd_produtos = qtd_produtos;
    }

    public String getStatusPagamento() {
        return status_pagamento;
    }

    public void setStatusPagamento(String status_pagamento) {
        this.status_pagamento = status_pagamento;
    }
}
