package raj.model;

/**
 * Promotion code, a cashback flag and a birthday percentage, all public with zero defaults.
 */
public class ModelMotorPromoAniverMes {
    public int codigo_motor_promocao = 0;
    public int flag_recebe_cashback = 0;
    public double percentual_aniversariante = 0;
}
