package raj.model;

/**
 * One delivery address of a customer. codigo_endereco is the web service's id of the address and
 * is what tells two addresses apart; estado holds the state's two-letter sigla (UF), as
 * Constantes.getPositionMapEstados expects. The code starts at 0 and every text at null.
 */
public class Endereco {

    private int codigo_endereco;
    private String codigo_cliente;
    private String logradouro;
    private String numero;
    private String complemento;
    private String bairro;
    private String cidade;
    private String estado;
    private String cep;

    public int getCodigoEndereco() {
        return codigo_endereco;
    }

    public void setCodigoEndereco(int codigo_endereco) {
        this.codigo_endereco = codigo_endereco;
    }

    public String getCodigoCliente() {
        return codigo_cliente;
    }

    public void setCodigoCliente(String codigo_cliente) {
        this.codigo_cliente = codigo_cliente;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getCEP() {
        return cep;
    }

    public void setCEP(String cep) {
        this.cep = cep;
    }
}
