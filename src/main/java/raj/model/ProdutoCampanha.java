/*
 * Record for one product in a points campaign, linking a product code to a campaign and its point
 * value.
 */
package raj.model;

public class ProdutoCampanha {
    public int codigo_produto_campanha = 0;
    public String descricao_produto = "";
    public int codigo_campanha_promocional = 0;
    public String codigo_produto = "";
    public double qtd_pontos_produto = 0;
    public int situacao = 0;

    @Override
    public String toString() {
        return codigo_produto + " | " + descricao_produto + "\npontos: " + String.valueOf(qtd_pontos_produto);
    }
}
