/*
 * Holds one option item inside a complement group: its own code, the owning group's code, a
 * product code, a description, a loose-product text, a price, a loose flag and a paused flag.
 * Every field is read and written through unchecked accessors.
 */
package raj.model;

public class ItemGrupoComplemento {

    private int codigo_grupo_item;
    private int codigo_grupo;
    private String codigo_produto;
    private String descricao;
    private String produto_avulso;
    private double valor;
    /**
     * avulso is set to false, which is also the boolean default; nothing here keeps it consistent
     * with produto_avulso.
     */
    private boolean avulso = false;

    /**
     * An int flag rather than a boolean, starting at 0; its setter accepts any int.
     */
    private int pausadoEcommerce;

    public int getCodigoGrupoItem() {
        return codigo_grupo_item;
    }

    public void setCodigoGrupoItem(int codigo_grupo_item) {
        this.codigo_grupo_item = codigo_grupo_item;
    }

    public int getCodigoGrupo() {
        return codigo_grupo;
    }

    public void setCodigoGrupo(int codigo_grupo) {
        this.codigo_grupo = codigo_grupo;
    }

    public String getCodigoProduto() {
        return codigo_produto;
    }

    public void setCodigoProduto(String codigo_produto) {
        this.codigo_produto = codigo_produto;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getProdutoAvulso() {
        return produto_avulso;
    }

    public void setProdutoAvulso(String produto_avulso) {
        this.produto_avulso = produto_avulso;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public boolean isAvulso() {
        return avulso;
    }

    public void setAvulso(boolean avulso) {
        this.avulso = avulso;
    }

    public int getPausadoEcommerce() {
        return pausadoEcommerce;
    }

    public void setPausadoEcommerce(int pausadoEcommerce) {
        this.pausadoEcommerce = pausadoEcommerce;
    }
}
