/*
 * Record for one cash withdrawal from the register, with who made it, a note, a timestamp, an
 * image reference and two amounts.
 */
package raj.model;

public class Sangria {

    public int codigo_caixa_sangria = 0;
    public String nome_usuario="";
    public String observacao= "";
    public String data_hora= "";
    public String imagem= "";
    public double valor_sangria= 0;
    /**
     * Stored separately from valor_sangria; this class does not relate the two.
     */
    public double valor_sangria_novo= 0;
}
