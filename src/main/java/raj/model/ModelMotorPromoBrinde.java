package raj.model;

/**
 * Gift promotion settings: a target sale value, a cash-sale discount percentage and a cashback
 * flag.
 */
public class ModelMotorPromoBrinde {
    public int codigo_motor_promocao = 0;
    public double valor_alvo_venda_brinde = 0;
    public double percentual_desconto_venda_dinheiro = 0;
    public int flag_recebe_cashback = 0;
}
