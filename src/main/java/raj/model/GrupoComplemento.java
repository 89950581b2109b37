/*
 * A mutable holder for a complement group tied to a parent product: quantity bounds, a required
 * flag, limits on groups and option items, a percentage and a multiple-options flag. Each field is
 * exposed through its own getter and setter pair, and no method checks or relates the values.
 */
package raj.model;

public class GrupoComplemento {

    /**
     * Fields start at Java defaults, so the Strings read as null and the numbers as 0 until their
     * setters are called.
     */
    private int codigo_grupo;
    /**
     * The parent product is kept as a String, while codigo_grupo is an int.
     */
    private String produto_pai;
    private String descricao;
    /**
     * qtd_min and qtd_max are stored unchecked, so nothing here keeps the minimum at or below the
     * maximum.
     */
    private double qtd_min;
    private double qtd_max;
    /**
     * obrigatorio is an int flag rather than a boolean, and the setter accepts any int, not only 0
     * or 1.
     */
    private int obrigatorio;
    private int qtd_maxima_grupos;
    private int qtd_maxima_opcoes_itens;
    private double percentual_nfce;
    /**
     * multiplo_opcoes is another int flag whose setter also takes any value.
     */
    private int multiplo_opcoes;

    public int getCodigoGrupo() {
        return codigo_grupo;
    }

    public void setCodigoGrupo(int codigo_grupo) {
        this.codigo_grupo = codigo_grupo;
    }

    public String getProdutoPai() {
        return produto_pai;
    }

    public void setProdutoPai(String produto_pai) {
        this.produto_pai = produto_pai;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public double getQtdMin() {
        return qtd_min;
    }

    public void setQtdMin(double qtd_min) {
        this.qtd_min = qtd_min;
    }

    public double getQtdMax() {
        return qtd_max;
    }

    public void setQtdMax(double qtd_max) {
        this.qtd_max = qtd_max;
    }

    public int getObrigatorio() {
        return obrigatorio;
    }

    public void setObrigatorio(int obrigatorio) {
        this.obrigatorio = obrigatorio;
    }

    public int getQtdMaximaGrupos() {
        return qtd_maxima_grupos;
    }

    public void setQtdMaximaGrupos(int qtd_maxima_grupos) {
        this.qtd_maxima_grupos = qtd_maxima_grupos;
    }

    public int getQtdMaximaOpcoesItens() {
        return qtd_maxima_opcoes_itens;
    }

    public void setQtdMaximaOpcoesItens(int qtd_maxima_opcoes_itens) {
        this.qtd_maxima_opcoes_itens = qtd_maxima_opcoes_itens;
    }

    public double getPercentualNfce() {
        return percentual_nfce;
    }

    public void setPercentualNfce(double percentual_nfce) {
        this.percentual_nfce = percentual_nfce;
    }

    public int getMultiploOpcoes() {
        return multiplo_opcoes;
    }

    public void setMultiploOpcoes(int multiplo_opcoes) {
        this.multiplo_opcoes = multiplo_opcoes;
    }
}
