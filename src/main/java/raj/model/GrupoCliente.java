/*
 * Plain bean with an int code, a String description and an int situacao, read and written through
 * getters and setters with no checks. toString returns the description, so any code that renders
 * the object through toString shows that text.
 */
package raj.model;

public class GrupoCliente {

    /**
     * @return codigo_grupo_cliente.
     */
    public int getCodigoGrupoCliente() {
        return codigo_grupo_cliente;
    }
    
    /**
     * @param codigo_grupo_cliente.
     */
    public void setCodigoGrupoCliente(int codigo_grupo_cliente) {
        this.codigo_grupo_cliente = codigo_grupo_cliente;
    }
    
    /**
     * @return descricao_grupo_cliente.
     */
    public String getDescricaoGrupoCliente() {
        return descricao_grupo_cliente;
    }
    
    /**
     * @param descricao_grupo_cliente.
     */
    public void setDescricaoGrupoCliente(String descricao_grupo_cliente) {
        this.descricao_grupo_cliente = descricao_grupo_cliente;
    }
    
    /**
     * @return situacao.
     */
    public int getSituacao() {
        return situacao;
    }
    
    /**
     * @param situacao.
     */
    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }
    
    /**
     * Returns the description itself, which is null until setDescricaoGrupoCliente runs; string
     * concatenation then shows "null" while direct callers get a null reference.
     */
    @Override
    public String toString() {
        return descricao_grupo_cliente;
    }

    /**
     * Declared after the methods; the two ints start at 0 and the description at null.
     */
    private int codigo_grupo_cliente;
    private String descricao_grupo_cliente;
    private int situacao;

}
