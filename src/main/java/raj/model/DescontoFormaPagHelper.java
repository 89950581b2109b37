package raj.model;

/**
 * Field names end in _pai or are plain values. Numbers start at 0.
 */
public class DescontoFormaPagHelper { //[HELPER PARA QUANDO FOR GERAR DESCONTO EM FORMA DE PAGAMENTO]

    public int codigo_venda_forma_pagamento_pai = 0;
    public double valorDesconto = 0;
    public double percDesconto = 0;
    public String observacao = "";
}
