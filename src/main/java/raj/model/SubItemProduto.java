/*
 * Sub-item chosen under a parent product. It ties a complement item to the parent's code, an int
 * quantity and two independent markers for bonus and discount items. The bonus quantity is a
 * float, separate from the int quantity.
 */
package raj.model;

public class SubItemProduto {
    /**
     * Holds the parent's code as a string, not a Produto object; getProdutoPai and setProdutoPai
     * read and write this string.
     */
    private String codigo_produto_pai;
    /**
     * Starts null until setItemGrupoComplemento is called.
     */
    private ItemGrupoComplemento itemGrupoComplemento;
    private int quantidade;
    /**
     * The bonus and discount flags are set independently, and nothing here prevents both from
     * being true.
     */
    private boolean flagIsItemBonificacao = false;
    /**
     * Starts at 0 and is not tied to the bonus flag, so code must set both.
     */
    private float quantidadeItemBonificacao = 0;
    private boolean flagIsItemDesconto = false;

    public float getQuantidadeItemBonificacao() {
        return quantidadeItemBonificacao;
    }

    public void setQuantidadeItemBonificacao(float quantidadeItemBonificacao) {
        this.quantidadeItemBonificacao = quantidadeItemBonificacao;
    }



    public boolean getFlagIsItemBonificacao() {
        return flagIsItemBonificacao;
    }

    public void setFlagIsItemBonificacao(boolean flagIsItemBonificacao) {
        this.flagIsItemBonificacao = flagIsItemBonificacao;
    }

    public boolean getFlagIsItemDesconto() {
        return flagIsItemDesconto;
    }

    public void setFlagIsItemDesconto(boolean flagIsItemDesconto) {
        this.flagIsItemDesconto = flagIsItemDesconto;
    }

    public String getProdutoPai() {
        return codigo_produto_pai;
    }

    public void setProdutoPai(String codigo_produto_pai) {
        this.codigo_produto_pai = codigo_produto_pai;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public ItemGrupoComplemento getItemGrupoComplemento() {
        return itemGrupoComplemento;
    }

    public void setItemGrupoComplemento(ItemGrupoComplemento itemGrupoComplemento) {
        this.itemGrupoComplemento = itemGrupoComplemento;
    }
}
