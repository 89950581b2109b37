package raj.controller;
import raj.model.Produto;

public class FuncoesGlobal {

	/**
	 *
	 * clonar Produto
	 * 
	 */
	
	public static Produto clonarProduto(Produto pProduto){
		
		Produto NewProduto = new Produto();
		try{
		
			//clonando os valores
			NewProduto.codsProdutosRecomendados = pProduto.codsProdutosRecomendados; 
			NewProduto.codProduto = pProduto.codProduto; 
			NewProduto.nomeProduto = pProduto.nomeProduto; 
			NewProduto.valorVenda = pProduto.valorVenda; 
			NewProduto.flagValorVendaFixo = pProduto.flagValorVendaFixo; 
			NewProduto.situacao = pProduto.situacao; 
			NewProduto.descricao_produto_associado = pProduto.descricao_produto_associado; 
			NewProduto.descricao_produto = pProduto.descricao_produto; 
			NewProduto.codigo_tipo_produto = pProduto.codigo_tipo_produto; 
			NewProduto.permite_cupom = pProduto.permite_cupom; 
			NewProduto.codigo_barra = pProduto.codigo_barra; 
			NewProduto.codigo_barra_dun = pProduto.codigo_barra_dun; 
			NewProduto.qtd_estoque = pProduto.qtd_estoque; 
			NewProduto.utiliza_estoque = pProduto.utiliza_estoque; 
			NewProduto.flag_cpf_obrigatorio = pProduto.flag_cpf_obrigatorio; 
			NewProduto.unidade_medida = pProduto.unidade_medida; 
			NewProduto.codigo_tabela_preco = pProduto.codigo_tabela_preco; 
			NewProduto.codigo_tabela_preco_produto = pProduto.codigo_tabela_preco_produto; 
			NewProduto.qtd_inventario_loja = pProduto.qtd_inventario_loja; 
			NewProduto.qtd_estoque_loja = pProduto.qtd_estoque_loja; 
			NewProduto.qtd_catalogo = pProduto.qtd_catalogo; 
			NewProduto.input_decimal = pProduto.input_decimal; 
			NewProduto.flag_balanca = pProduto.flag_balanca; 
			NewProduto.valorAdicionais = pProduto.valorAdicionais; 
			NewProduto.produtos_indicados = pProduto.produtos_indicados; 
			NewProduto.flag_qtd_peso_digitado_manualmente = pProduto.flag_qtd_peso_digitado_manualmente; 
			NewProduto.preenchido = pProduto.preenchido; 
			NewProduto.qtd_divergente = pProduto.qtd_divergente; 
			NewProduto.codigo_armazem = pProduto.codigo_armazem; 
			NewProduto.flag_aberto = pProduto.flag_aberto;
			NewProduto.ai_contagem_pai = pProduto.ai_contagem_pai;
			NewProduto.qtd_inventario_aberto_loja = pProduto.qtd_inventario_aberto_loja;
			NewProduto.codigo_promocao = pProduto.codigo_promocao;
			NewProduto.perc_promocao = pProduto.perc_promocao;
			NewProduto.flag_limite_vendas = pProduto.flag_limite_vendas;
			NewProduto.qtd_limite_vendas = pProduto.qtd_limite_vendas;
			NewProduto.flag_bloqueado = pProduto.flag_bloqueado;
			NewProduto.quantidade_atacado = pProduto.quantidade_atacado;
			NewProduto.valor_venda_atacado = pProduto.valor_venda_atacado;
			NewProduto.quantidade_itens_carrinho_preco_atacado = pProduto.quantidade_itens_carrinho_preco_atacado;
			NewProduto.Quantidade_itens_bonificar = pProduto.Quantidade_itens_bonificar;
			NewProduto.Quantidade_bonificada = pProduto.Quantidade_bonificada;
			NewProduto.quantidade_desconto_proximo = pProduto.quantidade_desconto_proximo;
			NewProduto.quantidade_proximo_para_desconto = pProduto.quantidade_proximo_para_desconto;
			NewProduto.percentual_desconto_proximo = pProduto.percentual_desconto_proximo;
			NewProduto.qtd_atacado_tipo_produto = pProduto.qtd_atacado_tipo_produto;
			NewProduto.pr_unitario_atacado_tipo_produto = pProduto.pr_unitario_atacado_tipo_produto;
			NewProduto.valor_produto_pontos = pProduto.valor_produto_pontos;
			NewProduto.Cd_grupo = pProduto.Cd_grupo;
			NewProduto.Cd_sub_grupo = pProduto.Cd_sub_grupo;
			NewProduto.arrGrupoComplemento = pProduto.arrGrupoComplemento;
			NewProduto.mapSubItensGrupo = pProduto.mapSubItensGrupo;
			NewProduto.arrSubProdutos = pProduto.arrSubProdutos;
			
			NewProduto.produtosFilhosContagem = pProduto.produtosFilhosContagem;
		
		}catch(Exception e){
			// Fallback after a failure in the copy above. It assigns only a subset of the fields
			// again, so the others keep whatever value the new instance had when it was built.
			e.printStackTrace();
			NewProduto.codProduto = pProduto.codProduto; 
			NewProduto.nomeProduto = pProduto.nomeProduto; 
			NewProduto.valorVenda = pProduto.valorVenda; 
			NewProduto.flagValorVendaFixo = pProduto.flagValorVendaFixo; 
			NewProduto.situacao = pProduto.situacao; 
			NewProduto.descricao_produto_associado = pProduto.descricao_produto_associado; 
			NewProduto.descricao_produto = pProduto.descricao_produto; 
			NewProduto.codigo_tipo_produto = pProduto.codigo_tipo_produto; 
			NewProduto.permite_cupom = pProduto.permite_cupom; 
			NewProduto.codigo_barra = pProduto.codigo_barra; 
			NewProduto.codigo_barra_dun = pProduto.codigo_barra_dun; 
			NewProduto.qtd_estoque = pProduto.qtd_estoque; 
			NewProduto.utiliza_estoque = pProduto.utiliza_estoque; 
			NewProduto.flag_cpf_obrigatorio = pProduto.flag_cpf_obrigatorio; 
			NewProduto.unidade_medida = pProduto.unidade_medida; 
			NewProduto.codigo_tabela_preco = pProduto.codigo_tabela_preco; 
			NewProduto.codigo_tabela_preco_produto = pProduto.codigo_tabela_preco_produto; 
			NewProduto.qtd_inventario_loja = pProduto.qtd_inventario_loja; 
			NewProduto.qtd_estoque_loja = pProduto.qtd_estoque_loja; 
			NewProduto.qtd_catalogo = pProduto.qtd_catalogo; 
			NewProduto.input_decimal = pProduto.input_decimal; 
			NewProduto.flag_balanca = pProduto.flag_balanca; 
			NewProduto.arrGrupoComplemento = pProduto.arrGrupoComplemento;
			NewProduto.mapSubItensGrupo = pProduto.mapSubItensGrupo;
			NewProduto.valorAdicionais = pProduto.valorAdicionais; 
			NewProduto.arrSubProdutos = pProduto.arrSubProdutos; 
			NewProduto.produtos_indicados = pProduto.produtos_indicados; 
			NewProduto.flag_qtd_peso_digitado_manualmente = pProduto.flag_qtd_peso_digitado_manualmente; 
			NewProduto.preenchido = pProduto.preenchido; 
			NewProduto.qtd_divergente = pProduto.qtd_divergente; 
			NewProduto.codigo_armazem = pProduto.codigo_armazem; 
			NewProduto.flag_aberto = pProduto.flag_aberto;
			NewProduto.produtosFilhosContagem = pProduto.produtosFilhosContagem;
		
			NewProduto.produtosFilhosContagem = pProduto.produtosFilhosContagem;
			NewProduto.ai_contagem_pai = pProduto.ai_contagem_pai;
			NewProduto.qtd_inventario_aberto_loja = pProduto.qtd_inventario_aberto_loja;
			NewProduto.codigo_promocao = pProduto.codigo_promocao;
			NewProduto.perc_promocao = pProduto.perc_promocao;
			NewProduto.flag_limite_vendas = pProduto.flag_limite_vendas;
			NewProduto.qtd_limite_vendas = pProduto.qtd_limite_vendas;
			NewProduto.flag_bloqueado = pProduto.flag_bloqueado;
			NewProduto.quantidade_atacado = pProduto.quantidade_atacado;
			NewProduto.valor_venda_atacado = pProduto.valor_venda_atacado;
			NewProduto.quantidade_itens_carrinho_preco_atacado = pProduto.quantidade_itens_carrinho_preco_atacado;
			NewProduto.Quantidade_itens_bonificar = pProduto.Quantidade_itens_bonificar;
			NewProduto.Quantidade_bonificada = pProduto.Quantidade_bonificada;
		} 
		
		return NewProduto;
		
	}
	
	/**
	*
	* Validar campo de Data dd/mm/yyyy
	*
	*/
	public static boolean validarCampoData(String sCampoData){
		
		if(sCampoData == null || sCampoData.equals("")){
			return false;
		}else{
			// Spaces, '#', '.' and '-' are removed before the length check. So "01-02-2023"
			// becomes "01022023", which has 8 characters and is rejected.
			sCampoData = FuncoesGlobal.tratarApostrofe(sCampoData).trim().replace(" ", "").replace("#", "").replace(".", "").replace("-","");
			
			// The fixed length means single-digit parts need padding: "1/2/2023" has 8 characters
			// and fails. "1/1/123456" has 10 characters and passes.
			if(sCampoData.length() != 10){
				return false;
			}else{
				String arrSCampoData[] = sCampoData.split("/");
				
				if(arrSCampoData.length == 3){
				
					try{
						
						// An empty part becomes "0", which the range checks below then reject. For
						// example, "/02/202345" splits into "", "02" and "202345", and the day is
						// read as 0.
						if( arrSCampoData[0].equals("") ) arrSCampoData[0] = "0";
						if( arrSCampoData[1].equals("") ) arrSCampoData[1] = "0";
						if( arrSCampoData[2].equals("") ) arrSCampoData[2] = "0";
						
						// Non-numeric parts make parseInt throw, which the catch below turns into
						// false.
						int iDia = Integer.parseInt( arrSCampoData[0].trim() );
						int iMes = Integer.parseInt( arrSCampoData[1].trim() );
						int iAno = Integer.parseInt( arrSCampoData[2].trim() );
						
						if( iDia <= 0 || iDia >= 32 ){
							return false;
						}else if( iMes <= 0 || iMes >= 13 ){
							return false;
						}else if( iAno <=0 ){
							return false;
						}else{
							
							System.gc(); 
							return true;
							
						}
						
					}catch(Exception e){
						e.printStackTrace();
						return false;
					}
					
				}else{
					return false;
				}
			}
		}
		
	}

    public static void impressaoPagseguroSimplesQrCode(){
    }

}
