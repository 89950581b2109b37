package raj.model;

/**
 * Delivery order summary with no initial values, so its Strings start null and its numbers start
 * at 0.
 */
public class PedidoDelivery {
    public String cod_venda_delivery;
    public String codigo_venda;
    public String data_venda;
    public String status_descricao;
    public String numero_delivery;
    public int    tipo_delivery;
    public String desc_tipo_pedido;
    public double valor;
}
