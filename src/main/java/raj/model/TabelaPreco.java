/*
 * Price table entry with a code, discount, surcharge and channel, with no logic.
 */
package raj.model;

public class TabelaPreco {
 

    /**
     * Has no initializer, so it is null by default, while the numeric fields start at 0.
     */
    public String codigo_tabela_preco;

    public double valor_desconto;
    public double valor_acrescimo ;
    public int codigo_canal ;
}
