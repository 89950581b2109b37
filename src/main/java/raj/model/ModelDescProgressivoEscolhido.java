package raj.model;

/**
 * Bundles the discount chosen from a progressive tier: its amount, interval type, promotion engine
 * code and a simulated discount value, all set together by the constructor.
 */
public class ModelDescProgressivoEscolhido {

    public double desconto;
    public int tipo_intervalo_desconto;
    public int codigo_motor_promocao;
    public double descontoCalculadoSimu;

    public ModelDescProgressivoEscolhido(double desconto, int tipo_intervalo_desconto, int codigo_motor_promocao, double descontoCalculadoSimu){
        this.desconto = desconto;
        this.tipo_intervalo_desconto = tipo_intervalo_desconto;
        this.codigo_motor_promocao = codigo_motor_promocao;
        this.descontoCalculadoSimu = descontoCalculadoSimu;
    }
}
