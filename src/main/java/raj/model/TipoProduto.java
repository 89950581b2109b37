/*
 * Pairs a product-type code with its description, defaulting to 0 and "".
 */
package raj.model;

public class TipoProduto {
    public int codTipoProduto = 0;
    public String descTipoProduto = "";
}
