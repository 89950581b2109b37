package raj.model;

/**
 * One progressive-discount tier: a value range, the discount applied within it, and whether that
 * discount is a percentage or an amount in reais. toString renders the tier as one line.
 */
public class ModelMotorPromoDescontoProgressivo {
    public int codigo_config_desconto_progressivo = 0;
    public int codigo_motor_promocao = 0;
    public double valor_inicial_intervalo = 0;
    public double valor_final_intervalo = 0;
    public double valor_desconto_intervalo = 0;
    public int tipo_faixa_desconto = 0;
    public int tipo_intervalo_desconto = 0; // 0-PERCENTUAL, 1-REAL

    @Override
    public String toString(){
        String valorExibir = "";

        try{
            String prefixo = "";
            String sufixo = "";

            // Any value other than 0 is shown as reais, not only 1. For example, a range of 100.0
            // to 200.0 with a discount of 10.0 and type 0 gives "De (100.0) até (200.0) -> 10.0
            // %".
            if(tipo_intervalo_desconto == 0){ // 0-PERCENTUAL, 1-REAL
                sufixo = " %";
            }else{
                prefixo = "R$ ";
            }

            String desconto = prefixo + valor_desconto_intervalo + sufixo;

            String deAte = "De (" + valor_inicial_intervalo + ") até (" + valor_final_intervalo + ")";
            valorExibir = deAte + " -> " + desconto;
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return valorExibir;
    }

}
