package raj.model;

/**
 * Store discount promotion with a percentage and a description; toString renders 5.0 and "Balcao"
 * as "5.0% - Balcao".
 */
public class ModelMotorPromoDescontoLojista {
    public int codigo_motor_promocao = 0;
    public double percentual_desconto_lojista = 0;
    public String descricao = "";

    @Override
    public String toString(){
        return percentual_desconto_lojista + "% - " + descricao;
    }
}
