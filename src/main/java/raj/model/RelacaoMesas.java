/*
 * Row for one table listed for service, with its code, description, virtual password, region and a
 * summary of its open sale.
 */
package raj.model;

public class RelacaoMesas {

    public String codigo_mesa = "";
    public String descricao = "";
    public String senha_virtual = "";
    public String codigo_regional = "";

    public boolean isMesaAtendente = false;
    public int codigo_venda = 0;
    public int qtd_itens = 0;
    /**
     * The sale total is double and the item count an int; neither is derived here.
     */
    public double valor_venda= 0;


}
