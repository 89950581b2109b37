package raj.model;

/**
 * Reason that can be chosen for a cash withdrawal (login reply arr_motivo_sangria).
 * The code starts at 0 and the description at null until set. toString gives the description, so
 * spinners and ArrayAdapters built from this object show it.
 */
public class MotivoCancelamento {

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
