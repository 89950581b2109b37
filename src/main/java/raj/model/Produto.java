/*
 * Holds one product's catalogue, pricing, stock, inventory-count and promotion data as public
 * mutable fields, with no behaviour of its own. Every field has an initializer, so a new instance
 * has no null strings or null collections until code assigns one. The lists and the map link the
 * product to complement groups and their items (GrupoComplemento, ItemGrupoComplemento), to chosen
 * sub-items (SubItemProduto) and to child count rows (ProdutoFilhoInventarioDiario). No method
 * keeps these collections consistent with one another, so any code that fills one must update the
 * related ones itself.
 */
package raj.model;

import java.util.ArrayList;
import java.util.HashMap;

public class Produto {
    public String codsProdutosRecomendados = "";
    /**
     * Some on/off values are booleans, like this one, but most are ints such as flagValorVendaFixo
     * or flag_balanca, so each flag must be read with its own type.
     */
    public boolean flag_dialog_produto_recomendado = false;
    public String Cd_grupo = "";
    public String Cd_sub_grupo = "";
    /**
     * Defaults to "0" rather than "", as qtd_estoque does, so an unset code or stock level reads
     * as zero text instead of empty text.
     */
    public String codProduto = "0";
    public String nomeProduto = "";
    /**
     * Prices and wholesale amounts in this class are float, while store and inventory quantities
     * are double, so mixing them widens to double.
     */
    public float valorVenda = 0;
    public int flagValorVendaFixo = 0;
    public int situacao = 0;
    public String descricao_produto_associado = "";
    public String descricao_produto = "";
    public int codigo_tipo_produto = 0;
    public int permite_cupom = 0;
    public String codigo_barra = "";
    public String codigo_barra_dun = "";
    public String qtd_estoque = "0";
    public int utiliza_estoque = 0;
    public int flag_cpf_obrigatorio = 0;
    public String unidade_medida = "";
    public String codigo_tabela_preco = "";
    public String codigo_tabela_preco_produto = "";
    public double qtd_inventario_loja = 0;
    public double qtd_estoque_loja = 0;
    public double qtd_catalogo = 0;
    public int input_decimal = 0;
    public int flag_balanca = 0;
    /**
     * Each instance builds its own lists and map, so two products share a collection only if code
     * assigns the same object to both.
     */
    public ArrayList<GrupoComplemento> arrGrupoComplemento = new ArrayList<>();
    /**
     * Keyed by an Integer, with each key owning its own list of items; nothing here checks that a
     * key matches an entry in arrGrupoComplemento.
     */
    public HashMap<Integer, ArrayList<ItemGrupoComplemento>> mapSubItensGrupo = new HashMap<>();
    public double valorAdicionais = 0;
    public ArrayList<SubItemProduto> arrSubProdutos = new ArrayList<>();
    public String produtos_indicados = "";
    public boolean flag_qtd_peso_digitado_manualmente = false;
    public int preenchido = 0;
    public double qtd_divergente = 0;
    public int codigo_armazem = 0;
    public int flag_aberto = 0;
    public ArrayList<ProdutoFilhoInventarioDiario> produtosFilhosContagem = new ArrayList<>();
    public int ai_contagem_pai = 0;
    public double qtd_inventario_aberto_loja = 0;
    public int codigo_promocao = 0;
    public double perc_promocao = 0;
    public int flag_limite_vendas = 0;
    public int qtd_limite_vendas = 0;
    public int flag_bloqueado = 0;
    public float quantidade_atacado = 0;
    public float valor_venda_atacado = 0;
    public float quantidade_itens_carrinho_preco_atacado = 0;
    public float Quantidade_itens_bonificar = 0;
    public float Quantidade_bonificada = 0;
    public float nova_qtd_itens_bonificar = 0;
    public float nova_qtd_bonificada = 0;
    public float quantidade_desconto_proximo = 0;
    public float quantidade_proximo_para_desconto = 0;
    public float percentual_desconto_proximo = 0;
    public int flag_aplicou_desconto_produto_proximo = 0;
    public float qtd_atacado_tipo_produto=0;
    public float pr_unitario_atacado_tipo_produto = 0;
    public float valor_produto_pontos = 0;
    public String codigos_cashback_estorno = "";
    public String foto_produto_alta_res_web = "";
    public String foto_produto_web = "";

}
