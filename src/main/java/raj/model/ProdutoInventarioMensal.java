/*
 * Wraps one product for a monthly inventory, adding a store quantity and a product-type
 * description.
 */
package raj.model;

public class ProdutoInventarioMensal {

    /**
     * Starts null and the description starts null, while qtdLoja starts at 0.0. The setter keeps
     * the given reference.
     */
    private Produto produto;
    private double qtdLoja;
    private String descricaoTipoProduto;

    public Produto getProduto() {
        return produto;
    }

    public void setProduto(Produto produto) {
        this.produto = produto;
    }

    public double getQtdLoja() {
        return qtdLoja;
    }

    public void setQtdLoja(double qtdLoja) {
        this.qtdLoja = qtdLoja;
    }

    public String getDescricaoTipoProduto() {
        return descricaoTipoProduto;
    }

    public void setDescricaoTipoProduto(String descricaoTipoProduto) {
        this.descricaoTipoProduto = descricaoTipoProduto;
    }
}
