/*
 * Describes one coupon applied to a sale, including its usage count, the product it targets and
 * its discount.
 */
package raj.model;

public class RelacaoCupom {
    public int codigoVendaCupom = 0;
    public String codigo_cupom = "";
    public String codigo_promocional = "";
    public int qtd_utilizacao = 0;
    public int cupom_acumulativo = 0;
    public String descricao = "";
    public int tipo_cupom = 0;
    public String codigo_produto = "";
    public float valor_produto_cupom = 0;
    public int tipo_desconto = 0;
    /**
     * Paired with tipo_desconto, whose codes are not interpreted in this class; both default to 0.
     */
    public float valor_desconto = 0;
    public int qtdJaUtilizadosCupom = 0;

}
