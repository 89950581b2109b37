/*
 * Holds a customer discount group's code, name and percentage; toString shows e.g. code 3, "VIP",
 * 10.0 as "3 | VIP" then "DESCONTO: 10.0%".
 */
package raj.model;

public class GrupoClienteDesconto {
    public int codigo_grupo_cliente_desconto = 0;
    public String nome = "";
    public double percentual_desconto = 0;

    @Override
    public String toString(){
        return codigo_grupo_cliente_desconto + " | " + nome + "\nDESCONTO: " + percentual_desconto + "%";
    }
}
