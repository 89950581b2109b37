/*
 * One entry in a customer's campaign wallet, tying customer, campaign and sale codes to dates,
 * amount paid, points and value per point; the entry's own code is kept as a string.
 */
package raj.model;

public class ClienteCarteiraCampanhaModel { //[PONTOS DE CLIENTE ]
    public String codigo_cliente_carteira_campanha = "";
    public int codigo_cliente = 0;
    public int codigo_campanha = 0;
    public int codigo_venda = 0;
    public String data_inserido = "";
    public String data_valido = "";
    public String data_valido_iso = "";
    public int tipo = 0;
    public double valor_pago = 0;
    public int flag_resgate = 0;
    public String descricao = "";
    public int flag_acumulativo = 0;
    public double pontos = 0;
    public double valor_por_ponto = 0;
}
