/*
 * Person record with a client code, name, CPF or CNPJ and price table, read and written only
 * through accessors. The fields have no initializers, so every getter returns null until its
 * setter has been called.
 */
package raj.model;

public class Sorveteiro {

    private String codigo_cliente_sorveteiro;
    private String codigo_tabela_preco;

    /**
     * Accessors use camelCase names over snake_case fields, for example getCodigoClienteSorveteiro
     * reads codigo_cliente_sorveteiro.
     */
    public String getCodigoClienteSorveteiro() {
        return codigo_cliente_sorveteiro;
    }

    public void setCodigoClienteSorveteiro(String codigo_cliente_sorveteiro) {
        this.codigo_cliente_sorveteiro = codigo_cliente_sorveteiro;
    }

    /**
     * These fields sit between the accessors but behave like the ones above, private and starting
     * null.
     */
    private String nome;
    private String cpf_cnpj;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCpfCnpj() {
        return cpf_cnpj;
    }

    public void setCpfCnpj(String cpf_cnpj) {
        this.cpf_cnpj = cpf_cnpj;
    }

    public String getCodigoTabelaPreco() {
        return codigo_tabela_preco;
    }

    public void setCodigoTabelaPreco(String codigo_tabela_preco) {
        this.codigo_tabela_preco = codigo_tabela_preco;
    }


}
