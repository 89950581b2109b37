package raj.model;

/**
 * A seller (user of the store) that a sale can be credited to: codigo_usuario, name and CPF/CNPJ,
 * as returned by metodo consultarVendedorPDV. The code starts at 0 and the texts at null.
 */
public class Vendedor {

    private int codigo;
    private String nome;
    private String cpf;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    @Override
    public String toString() {
        return nome;
    }
}
