package raj.model;

import raj.controller.FuncoesGlobal;

/**
 * A customer coupon with its promo code, description, discount type and amount, which toString
 * turns into three display lines.
 */
public class ModelCupomCliente {
    public int codigo_cupom = 0;
    public String codigo_promocional = "";
    public String descricao = "";
    public int tipo_desconto = 0;
    public int cupom_acumulativo = 1;
    public double valor_desconto = 0;

    @Override
    public String toString(){
        try{
            String textoDesconto = "Desconto: ";
            // Type 0 formats the amount as money and type 1 adds a percent sign; any other type
            // leaves only "Desconto: " as the third line.
            if(tipo_desconto == 0){
                textoDesconto = "Desconto: " + FuncoesGlobal.doubleToReal(valor_desconto);
            } else if(tipo_desconto == 1){
                textoDesconto = "Desconto: " + String.valueOf(valor_desconto) + "%";
            }
            String exibirCupom = codigo_promocional + "\n" + descricao + "\n" + textoDesconto;
            return exibirCupom;
        }catch(Exception ex){
            ex.printStackTrace();
            String exibirCupom = codigo_promocional + "\n" + descricao + "\n" + String.valueOf(valor_desconto);
            return exibirCupom;
        }
    }
}
