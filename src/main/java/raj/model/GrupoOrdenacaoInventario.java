package raj.model;

/**
 * Group that orders the products of an inventory count; its code comes from the web service as text such as "GO_7" and is kept here as the number.
 * The code starts at 0 and the description at null until set. toString gives the description, so
 * spinners and ArrayAdapters built from this object show it.
 */
public class GrupoOrdenacaoInventario {

    private int codigo;
    private String descricao;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
