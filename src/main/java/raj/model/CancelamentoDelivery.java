/*
 * Cancellation reason record. codigo_motivo_delivery and descricao start null, while the int
 * fields start at 0.
 */
package raj.model;

public class CancelamentoDelivery {
    public int codigo_motivo = 0;
    public String codigo_motivo_delivery;
    public int tipo_delivery = 0;
    public String descricao;
    public int exibir_observacao = 0;
}
