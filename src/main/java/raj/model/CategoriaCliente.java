package raj.model;

/**
 * A customer category (cluster) with a numeric code, a name and a situacao value, as sent in the
 * login reply arr_cluster. The ints default to 0 and the name to null until set.
 */
public class CategoriaCliente {

    public int getCodigoCategoriaCliente() {
        return codigo_categoria_cliente;
    }

    public void setCodigoCategoriaCliente(int codigo_categoria_cliente) {
        this.codigo_categoria_cliente = codigo_categoria_cliente;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public int getSituacao() {
        return situacao;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }

    /**
     * Returns only the name, so a spinner row built from this object shows it; the blank first
     * entry (code 0) shows an empty row.
     */
    @Override
    public String toString() {
        return nome;
    }

    private int codigo_categoria_cliente;
    private String nome;
    private int situacao;

}
