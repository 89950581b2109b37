/*
 * Flat record for one child row of a daily inventory count, with quantities, a fill marker,
 * storage location, observation and who counted. Every field has a default, so an unfilled row
 * reads as zero quantities and empty text.
 */
package raj.model;

public class ProdutoFilhoInventarioDiario {
    public String protocolo_contagem = "";
    public String codigo_produto = "";
    public String descricao = "";
    public String unidade_medida = "";
    public double qtd_inventario_loja = 0;
    public double qtd_estoque_loja = 0;
    /**
     * Stored as given; this class does not derive it from the inventory and stock quantities.
     */
    public double qtd_divergente = 0;
    public int preenchido = 0;
    public int permite_remover_inventario = 0;
    public double qtd_inventario_aberto_loja = 0;
    public int codigo_armazem = 0;
    public int codigo_grupo_ordenacao = 0;
    public String observacao = "";
    /**
     * Kept as plain text; no date format is enforced here.
     */
    public String data_hora_contagem = "";
    public int codigo_usuario = 0;
    public int codigo_caixa_venda = 0;
}
