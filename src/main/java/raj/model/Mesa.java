/*
 * Holds a table's code, status text, linked sale code, description, status description and comanda
 * count, each with a getter and a setter.
 */
package raj.model;

public class Mesa {

    private int codigo_mesa;
    private String status_mesa;
    private int codigo_venda;
    /**
     * The field is named descricao but is exposed only as getDescricaoMesa and setDescricaoMesa.
     */
    private String descricao;
    private String status_descricao;
    /**
     * Only this field has an explicit initial value; the Strings start null and the other ints
     * start 0, so an unset codigo_venda reads as 0.
     */
    private int qtd_comandas_mesa = 0;

    public int getQtdComandasMesa() {
        return qtd_comandas_mesa;
    }

    public void setQtdComandasMesa(int qtd_comandas_mesa) {
        this.qtd_comandas_mesa = qtd_comandas_mesa;
    }

    public int getCodigoMesa() {
        return codigo_mesa;
    }

    public String getStatusMesa() {
        return status_mesa;
    }

    public void setCodigoMesa(int codigo_mesa) {
        this.codigo_mesa = codigo_mesa;
    }

    public void setStatusMesa(String status_mesa) {
        this.status_mesa = status_mesa;
    }

    public int getCodigoVenda() {
        return codigo_venda;
    }

    public void setCodigoVenda(int codigo_venda) {
        this.codigo_venda = codigo_venda;
    }

    public String getDescricaoMesa() {
        return descricao;
    }

    public void setDescricaoMesa(String descricao) {
        this.descricao = descricao;
    }

    public String getStatusDescricao() {
        return status_descricao;
    }

    public void setStatusDescricao(String status_descricao) {
        this.status_descricao = status_descricao;
    }
}
