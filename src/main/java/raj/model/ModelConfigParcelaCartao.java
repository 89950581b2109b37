package raj.model;

import raj.controller.FuncoesGlobal;

/**
 * A card instalment rule: a value range and its instalment count, shown as both bounds formatted
 * by FuncoesGlobal.doubleToReal, then the count.
 */
public class ModelConfigParcelaCartao {
    public int codigo_config_parcela_cartao_pdv = 0;
    public double valor_inicial_intervalo = 0;
    public double valor_final_intervalo = 0;
    public int qtd_parcelas = 0;

    @Override
    public String toString() {
         return FuncoesGlobal.doubleToReal(valor_inicial_intervalo) + " - " + FuncoesGlobal.doubleToReal(valor_final_intervalo) + " | " + qtd_parcelas + " parcela(s)";
    }
}
