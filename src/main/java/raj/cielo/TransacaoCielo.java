/*
 * Records a card payment for the current sale on the web service, or reverses one, and keeps the
 * device's payment list in CaixaActivity.arrRelacaoFormaPagamento in step with the server.
 * salvarVendaFormaPagamento fills a RelacaoFormaPagamento from the terminal's transaction data. It
 * then posts that payment with method inserirVendaFormaPagamento in a loop that has no attempt
 * limit, and adds it to the list only after the server answers valido 1 and returns its id.
 * salvarEstornoPagamento posts cancelarVendaFormaPagamento once, taking the payment's fields from
 * CaixaActivity.rfpTemp, and on success can mark the matching list entry cancelled. Both methods
 * report their outcome through the static validoInserirCancelarVendaWeb flag, and both block the
 * calling thread during the HTTP call; the insertion path also blocks during its pauses between
 * attempts.
 */
package raj.cielo;

import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.RelacaoFormaPagamento;
import raj.view.CaixaActivity;

public class TransacaoCielo {
	/**
	 * Attempt number shown in every failure toast of salvarVendaFormaPagamento, which adds one
	 * after each failed step. Neither method resets it, so the count carries over from one payment
	 * to the next. salvarEstornoPagamento neither reads nor changes it.
	 */
	static int countTentativas = 1;
	/**
	 * Set to true at the start of each call and false on any failed step. In the saving loop it
	 * is set back to true when a later retry succeeds.
	 */
	static boolean validoInserirCancelarVendaWeb = true;
	/**
	 * Builds the payment record, then keeps posting it until the server accepts it. The record is
	 * added to CaixaActivity.arrRelacaoFormaPagamento only on acceptance. A null result from
	 * enviarProdutosOfflineVenda, a failure while building the record, or an exception that
	 * escapes the loop ends the call without adding anything to the list.
	 */
	public static void salvarVendaFormaPagamento( String clienteConexao, String qtdParcelas, String descricaoFormaPagamento,
			float valorPago, String dataTransacao, String horaTransacao, String nsu, String valorTotal, String sNomeCartao,
			String label, int tipo_cartao_pagseguro, String serialTerminal, String codigoTransacao, String idTransacao,
			String titularPagseguro, String binCartao, String aplicacaoCartao, String criptogramaCartao, String nomeTitular,
			String nomeTitularEstendido, String referenciaUsuario, String nomeComprador, String saldoDisponivel,
			String mensagemPagseguro,
			int flag_pix, int codigoVendaAux, String cvNumber, String orderIdCielo, String authCodeCielo) {
		try{
			
			// A null installment count is treated as one. A non-numeric count makes
			// Integer.parseInt throw on the next step, so control goes to the catch below, which
			// returns before anything is sent.
			if(qtdParcelas==null) qtdParcelas = "1";
			RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
			try{
				validoInserirCancelarVendaWeb = true;
				
				// Any count above one is sent as A_PRAZO. For example, "3" gives A_PRAZO, while
				// "1" (or a null count defaulted to "1") stays A_VISTA.
				String flagPrazo = "A_VISTA"; if(Integer.parseInt(qtdParcelas)>1) flagPrazo = "A_PRAZO";
				
				//Codigo da modalidade de pagamento conforme o tipo de cartao
				String tipoOperacaoCartaoSitef = "04";
				// Maps the card type code to the modality code: 0 gives "02", 1 gives "01", 2
				// gives "03", and any other value keeps the default "04".
				if(tipo_cartao_pagseguro == 0) tipoOperacaoCartaoSitef = "02";
				else if(tipo_cartao_pagseguro == 1) tipoOperacaoCartaoSitef = "01";
				else if(tipo_cartao_pagseguro == 2) tipoOperacaoCartaoSitef = "03";
				
				// The fiscal date and time come from the device clock when this runs, not from
				// dataTransacao and horaTransacao, which go only into DATA_HORA_TRANSACAO.
				String dataFiscal = new SimpleDateFormat("yyyyMMdd").format(new Date());
				String horario = new SimpleDateFormat("HHmmss").format(new Date());
				
				// These optional transaction fields are turned into empty strings, so the request
				// below sends "" for them rather than null. The other string parameters, such as
				// nsu and descricaoFormaPagamento, are passed on as they come.
				if(label == null) label = "";
				if(serialTerminal == null) serialTerminal = "";
				if(codigoTransacao == null) codigoTransacao = "";
				if(idTransacao == null) idTransacao = "";
				if(titularPagseguro == null) titularPagseguro = "";
				if(binCartao == null) binCartao = "";
				if(aplicacaoCartao == null) aplicacaoCartao = "";
				if(criptogramaCartao == null) criptogramaCartao = "";
				if(nomeTitular == null) nomeTitular = "";
				if(nomeTitularEstendido == null) nomeTitularEstendido = "";
				if(referenciaUsuario == null) referenciaUsuario = "";
				if(nomeComprador == null) nomeComprador = "";
				if(saldoDisponivel == null) saldoDisponivel = "";
				if(mensagemPagseguro == null) mensagemPagseguro = "";
				
				// A card payment is recorded with form code 1, with the amount received equal to
				// the amount paid and zero change.
				rfp.codigoFormaPagamento = 1;//Cartão
				rfp.descricaoFormaPagamento = descricaoFormaPagamento;
				rfp.qtdParcelas = Integer.parseInt(qtdParcelas);
				rfp.valorPago = valorPago;
				rfp.valorRecebido = valorPago;
				rfp.valorTroco = 0;
				rfp.flagCancelado = 0;
				rfp.CODIGO_MODALIDADE_PAGAMENTO = tipoOperacaoCartaoSitef;
				rfp.TEXTO_MODALIDADE_PAGAMENTO = flagPrazo;
				rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
				rfp.DATA_HORA_TRANSACAO = dataTransacao + " " + horaTransacao;
				rfp.COMPROVANTE_CLIENTE = "";
				rfp.COMPROVANTE_ESTAB = "";
				rfp.NOME_INSTITUICAO = "";
				rfp.INDICE_TIPO_CARTAO = "";
				// The single nsu value fills all four NSU fields: NSU_SITEF, NSU_HOST_AUTORIZADOR,
				// NSU_SITEF_ORIGINAL and NSU_CORRESPONDENTE_BANCARIO.
				rfp.NSU_SITEF = nsu;
				rfp.NSU_HOST_AUTORIZADOR = nsu;
				rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
				rfp.DIGITOS_BIN_CARTAO = "";
				rfp.SALDO_A_PAGAR = "0";
				rfp.VALOR_TOTAL_RECEBIDO = valorTotal;
				rfp.VALOR_ENTRADA = "0";
				rfp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
				rfp.VALOR_GORJETA = "";
				rfp.VALOR_DEVOLUCAO = "";
				rfp.VALOR_PAGAMENTO = valorTotal;
				rfp.CODIGO_ESTABELECIMENTO = "";
				rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";
				rfp.TAXA_SERVICO = "";
				rfp.NUMERO_PARCELAS = qtdParcelas;
				rfp.PRIMEIRA_PARCELA_A_VISTA = "";
				rfp.INTERVALO_DIAS_PARCELA = "";
				rfp.SE_MES_FECHADO = "";
				rfp.NSU_SITEF_ORIGINAL = nsu;
				rfp.NSU_CORRESPONDENTE_BANCARIO = nsu;
				rfp.cupom_fiscal = "";
				rfp.data_fiscal = dataFiscal;
				rfp.horario = horario;
				// The operator is read from the current login at build time and is not refreshed
				// on later retries.
				rfp.operador = Constantes.getLoginUsuario();
				rfp.sNomeCartao = sNomeCartao;
				rfp.sNomeProvedor = "CIELO";
				
				// The provider name is fixed to "CIELO" just above, and moderninha_pagseguro is
				// set to 1 here, whatever the input.
				rfp.moderninha_pagseguro = 1;
				rfp.tipo_cartao_pagseguro = tipo_cartao_pagseguro;
				rfp.label_pagseguro = label;
				rfp.terminal_serial_number = serialTerminal;
				rfp.transaction_code = codigoTransacao;
				rfp.transaction_id = idTransacao;
				rfp.holder_pagseguro = titularPagseguro;
				rfp.bin_pagseguro = binCartao;
				rfp.card_application = aplicacaoCartao;
				rfp.card_cryptogram = criptogramaCartao;
				rfp.holder_name = nomeTitular;
				rfp.extended_holder_name = nomeTitularEstendido;
				rfp.user_reference_pagseguro = referenciaUsuario;
				rfp.buyer_name_pagseguro = nomeComprador;
				rfp.available_balance = saldoDisponivel;
				rfp.message_pagseguro = mensagemPagseguro;

				// The Cielo identifiers are stored on the record. They are sent below under the
				// keys cvNumber, orderID and authCode.
				rfp.flag_pix = flag_pix;
				rfp.cvNumber = cvNumber;
				rfp.orderIdCielo = orderIdCielo;
				rfp.authCodeCielo = authCodeCielo;
				
			} catch(Exception e) {e.printStackTrace();
			FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): "+countTentativas);
			validoInserirCancelarVendaWeb = false;
			countTentativas++;
			return;}
			
			try{
			// This flag alone ends the retry loop, and only the valido 1 branch sets it.
			boolean sucessoNoServidor = false;//Atualiza no servidor
			
				//Repete ate o servidor confirmar o registro da forma de pagamento
				while(sucessoNoServidor==false){
					
					// Reset on every pass, so a failed pass leaves no stale server text behind.
					String respostaServer = "";
					//Salva a forma de pagamento
					if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){
						
			                // Any exception in this request, whether from the network, the JSON
			                // parsing or a missing key, is caught below. That catch shows the #092
			                // toast, waits 20 s and lets the loop try again.
			                try{
			                	// The sale code is read again on every pass. The auxiliary code is
			                	// used only when the activity has no positive code; for example,
			                	// codigoVenda 0 with codigoVendaAux 57 sends 57 as codigo_venda.
			                	int codigoVenda = CaixaActivity.codigoVenda;
			                	if(codigoVenda <= 0 && codigoVendaAux > 0)
			                		codigoVenda = codigoVendaAux;

			            		// The request is rebuilt from scratch on every pass, so each
			            		// attempt sends the current sale code and connection values.
			            		List<Pair<String,String>> nameValuePairs = new ArrayList<Pair<String,String>>();
			            		nameValuePairs.add(new Pair<String, String>("metodo", "inserirVendaFormaPagamento"));
			       					nameValuePairs.add(new Pair<String, String>("cliente_conexao", clienteConexao));
			       					nameValuePairs.add(new Pair<String, String>("imei_dispositivo", Constantes.imei));
			       					nameValuePairs.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
			       					nameValuePairs.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
			       					nameValuePairs.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
			       					nameValuePairs.add(new Pair<String, String>("codigo_venda", Integer.toString(codigoVenda)));
			       					// The auxiliary code is always sent as well, even when
			       					// codigo_venda already came from CaixaActivity.
			       					nameValuePairs.add(new Pair<String, String>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
			       					nameValuePairs.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
			       					nameValuePairs.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(rfp.codigoFormaPagamento)));
			       					nameValuePairs.add(new Pair<String, String>("descricao_forma_pagamento", rfp.descricaoFormaPagamento));
			       					nameValuePairs.add(new Pair<String, String>("qtd_parcelas", Integer.toString(rfp.qtdParcelas)));
			       					nameValuePairs.add(new Pair<String, String>("valor_pago", Float.toString(rfp.valorPago)));
			       					nameValuePairs.add(new Pair<String, String>("valor_recebido", Float.toString(rfp.valorRecebido)));
			       					nameValuePairs.add(new Pair<String, String>("valor_troco", Float.toString(rfp.valorTroco)));
			       					nameValuePairs.add(new Pair<String, String>("flag_cancelado", Integer.toString(rfp.flagCancelado)));
			       					nameValuePairs.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", rfp.CODIGO_MODALIDADE_PAGAMENTO));
			       					nameValuePairs.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", rfp.TEXTO_MODALIDADE_PAGAMENTO));
			       					nameValuePairs.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
			       					nameValuePairs.add(new Pair<String, String>("DATA_HORA_TRANSACAO", rfp.DATA_HORA_TRANSACAO));
			       					nameValuePairs.add(new Pair<String, String>("COMPROVANTE_CLIENTE", rfp.COMPROVANTE_CLIENTE));
			       					nameValuePairs.add(new Pair<String, String>("COMPROVANTE_ESTAB", rfp.COMPROVANTE_ESTAB));
			       					nameValuePairs.add(new Pair<String, String>("NOME_INSTITUICAO", rfp.NOME_INSTITUICAO));
			       					nameValuePairs.add(new Pair<String, String>("INDICE_TIPO_CARTAO", rfp.INDICE_TIPO_CARTAO));
			       					nameValuePairs.add(new Pair<String, String>("NSU_SITEF", rfp.NSU_SITEF));
			       					nameValuePairs.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", rfp.NSU_HOST_AUTORIZADOR));
			       					nameValuePairs.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
			       					nameValuePairs.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", rfp.DIGITOS_BIN_CARTAO));
			       					nameValuePairs.add(new Pair<String, String>("SALDO_A_PAGAR", rfp.SALDO_A_PAGAR));
			       					nameValuePairs.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", rfp.VALOR_TOTAL_RECEBIDO));
			       					nameValuePairs.add(new Pair<String, String>("VALOR_ENTRADA", rfp.VALOR_ENTRADA));
			       					nameValuePairs.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", rfp.DATA_PRIMEIRA_PARCELA_COMPRA));
			       					nameValuePairs.add(new Pair<String, String>("VALOR_GORJETA", rfp.VALOR_GORJETA));
			       					nameValuePairs.add(new Pair<String, String>("VALOR_DEVOLUCAO", rfp.VALOR_DEVOLUCAO));
			       					nameValuePairs.add(new Pair<String, String>("VALOR_PAGAMENTO", rfp.VALOR_PAGAMENTO));
			       					nameValuePairs.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", rfp.CODIGO_ESTABELECIMENTO));
			       					nameValuePairs.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfp.CODIGO_REDE_AUTORIZADORA_SERVICO));
			       					nameValuePairs.add(new Pair<String, String>("TAXA_SERVICO", rfp.TAXA_SERVICO));
			       					nameValuePairs.add(new Pair<String, String>("NUMERO_PARCELAS", rfp.NUMERO_PARCELAS));
			       					nameValuePairs.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", rfp.PRIMEIRA_PARCELA_A_VISTA));
			       					nameValuePairs.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", rfp.INTERVALO_DIAS_PARCELA));
			       					nameValuePairs.add(new Pair<String, String>("SE_MES_FECHADO", rfp.SE_MES_FECHADO));
			       					nameValuePairs.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", rfp.NSU_SITEF_ORIGINAL));
			       					nameValuePairs.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", rfp.NSU_CORRESPONDENTE_BANCARIO));
			       					nameValuePairs.add(new Pair<String, String>("cupom_fiscal", rfp.cupom_fiscal));
			       					nameValuePairs.add(new Pair<String, String>("data_fiscal", rfp.data_fiscal));
			       					nameValuePairs.add(new Pair<String, String>("horario", rfp.horario));
			       					nameValuePairs.add(new Pair<String, String>("operador", rfp.operador));
			       					nameValuePairs.add(new Pair<String, String>("sNomeCartao", rfp.sNomeCartao));
			       					nameValuePairs.add(new Pair<String, String>("sNomeProvedor", rfp.sNomeProvedor));

			       					nameValuePairs.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(rfp.moderninha_pagseguro)));
			       					nameValuePairs.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(rfp.tipo_cartao_pagseguro)));
			       					nameValuePairs.add(new Pair<String, String>("label_pagseguro", rfp.label_pagseguro));
			       					nameValuePairs.add(new Pair<String, String>("terminal_serial_number", rfp.terminal_serial_number));
			       					nameValuePairs.add(new Pair<String, String>("transaction_code", rfp.transaction_code));
			       					nameValuePairs.add(new Pair<String, String>("transaction_id", rfp.transaction_id));
			       					nameValuePairs.add(new Pair<String, String>("holder_pagseguro", rfp.holder_pagseguro));
			       					nameValuePairs.add(new Pair<String, String>("bin_pagseguro", rfp.bin_pagseguro));
			       					nameValuePairs.add(new Pair<String, String>("card_application", rfp.card_application));
			       					nameValuePairs.add(new Pair<String, String>("card_cryptogram", rfp.card_cryptogram));
			       					nameValuePairs.add(new Pair<String, String>("holder_name", rfp.holder_name));
			       					nameValuePairs.add(new Pair<String, String>("extended_holder_name", rfp.extended_holder_name));
			       					nameValuePairs.add(new Pair<String, String>("user_reference_pagseguro", rfp.user_reference_pagseguro));
			       					nameValuePairs.add(new Pair<String, String>("buyer_name_pagseguro", rfp.buyer_name_pagseguro));
			       					nameValuePairs.add(new Pair<String, String>("available_balance", rfp.available_balance));
			       					nameValuePairs.add(new Pair<String, String>("message_pagseguro", rfp.message_pagseguro));

			       					nameValuePairs.add(new Pair<String, String>("flag_pix", Integer.toString(rfp.flag_pix)));

			       					nameValuePairs.add(new Pair<String,String>("cvNumber", rfp.cvNumber));
			       					// The server keys here differ from the record's field names:
			       					// orderIdCielo goes out as orderID and authCodeCielo as
			       					// authCode.
			       					nameValuePairs.add(new Pair<String,String>("orderID", rfp.orderIdCielo));
			       					nameValuePairs.add(new Pair<String,String>("authCode", rfp.authCodeCielo));

				       				try {
										//Vamos pegar os itens caso nao tenham sido enviados na conexao anterior
										String jsonVenda = CaixaActivity.enviarProdutosOfflineVenda(codigoVenda);
										// A null item JSON ends the whole method at this point.
										// There is no toast and no retry, and
										// validoInserirCancelarVendaWeb keeps whatever value the
										// previous pass set.
										if(jsonVenda == null) return;
										// An exception from enviarProdutosOfflineVenda is
										// swallowed by the catch below, and the request then goes
										// out without json_produtos.
										nameValuePairs.add(new Pair<String, String>("json_produtos", jsonVenda));				
									} catch (Exception e) {e.printStackTrace();}

									// Both timeout arguments are 6*10000 = 60000 ms, so one
									// attempt can block for about a minute before it fails.
									String respostaWebservice = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nameValuePairs, 6*10000,6*10000);

			                    	// A null response ends this attempt after 2 s, and the loop
			                    	// tries again.
			                    	if(respostaWebservice == null){
			                    		FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): "+countTentativas);
			                    		validoInserirCancelarVendaWeb = false;
			                    		countTentativas++;
			            				Thread.sleep(2000);
			            				continue;
			                    	}else if(respostaWebservice.contains("<h1>Object not found!</h1>")){
			    						FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente + " #051. Tentativa(s): "+countTentativas);
			    						validoInserirCancelarVendaWeb = false;
			    						countTentativas++;
			            				Thread.sleep(2000);
			                    	}

									// The response must be a JSON array whose first element is a
									// string that itself holds a JSON object with an integer
									// "valido". Any other shape throws, which sends control to the
									// #092 catch.
									JSONArray jsonArray = new JSONArray(respostaWebservice);
				        			respostaServer = jsonArray.getString(0);

				        			JSONObject jsonObjRetorno = new JSONObject(respostaServer);
				        			if(jsonObjRetorno.getInt("valido") == 1){
									// A failure while updating the offline product status is only
									// logged, so it never stops the payment from being recorded.
									try{CaixaActivity.atualizarStatusProdutosOffline(jsonObjRetorno);}catch(Exception e) {e.printStackTrace();}
				        				// The server's id is stored before the record joins the
				        				// list. salvarEstornoPagamento later sends this id as
				        				// codigo_venda_forma_pagamento.
				        				rfp.codigoVendaFormaPagamento = jsonObjRetorno.getInt("codigo_venda_forma_pagamento");
				        				// This is the only place where this method adds a payment
				        				// to the shared list, and it happens once per successful
				        				// call.
				        				CaixaActivity.arrRelacaoFormaPagamento.add(rfp);
				        				validoInserirCancelarVendaWeb = true;
				        				// The flag is set back to true because earlier passes of
				        				// this same call may have cleared it.
				        				sucessoNoServidor = true;
					    			}else{
					    				// A server rejection is not final: the toast shows the
					    				// server's "mensagem", and after 2 s the same payment is
					    				// rebuilt and sent again.
					    				FuncoesGlobal.showToast(jsonObjRetorno.getString("mensagem") + " #061. Tentativa(s): "+countTentativas);
					    				validoInserirCancelarVendaWeb = false;
					    				countTentativas++;
				    					Thread.sleep(2000);
					    			}

		                } catch (Exception e) {
		                	e.printStackTrace();
		                	// The exception's text is appended straight after the attempt number
		                	// in the toast.
		                	FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): "+countTentativas+e);
		                	validoInserirCancelarVendaWeb = false;
		                	countTentativas++;
		                	// 10*2000 = 20000 ms, so an exception causes a 20 s pause, ten times
		                	// longer than the other retry waits.
		                	Thread.sleep(10*2000);
		                }
					}else{
		            	// With no connection nothing is sent on this pass. The loop waits 2 s and
		            	// checks connectivity again.
		            	FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): "+countTentativas);
	                	validoInserirCancelarVendaWeb = false;
		            	Thread.sleep(2000);
	                	countTentativas++;
					}
				}
				System.gc();
			}catch(Exception e) {
				e.printStackTrace();
				System.gc();
			}
				
		}catch(Exception e) {
			// Catches anything thrown outside the two inner blocks. It only logs and frees memory,
			// so the flag keeps its last value.
			e.printStackTrace();
			System.gc();
		}
	}
	
	//Cancela (estorna) a forma de pagamento no servidor
	public static void salvarEstornoPagamento(int codigoVendaFormaPagamento, int flagCancelado){
		// Sends one cancellation request for the payment held in CaixaActivity.rfpTemp and does
		// not retry. The caller must set rfpTemp to that payment first, because its fields fill
		// the request and it is also the object searched for in the list on success.
		// codigoVendaFormaPagamento is the server id stored when the payment was inserted.
		try{
			// Each call starts out as a success; every failure branch below then clears the flag.
			validoInserirCancelarVendaWeb = true;
			
			String clienteConexao = Constantes.getClienteConexao();
			if(clienteConexao == null || clienteConexao.trim().equals("")){
				validoInserirCancelarVendaWeb = false;
			}
			
			// Connectivity is checked once. Unlike the insertion loop, a missing connection ends
			// the call.
			if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){
		                try {
		   					List<Pair<String,String>> nameValuePairs = new ArrayList<Pair<String,String>>();
		   					nameValuePairs.add(new Pair<String, String>("metodo", "cancelarVendaFormaPagamento"));
		   					nameValuePairs.add(new Pair<String, String>("cliente_conexao", clienteConexao));
		   					nameValuePairs.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
		   					nameValuePairs.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
		   					nameValuePairs.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));

		   					nameValuePairs.add(new Pair<String, String>("codigo_venda_forma_pagamento", Integer.toString(codigoVendaFormaPagamento)));
		   					
		   					// The sale code comes directly from CaixaActivity.codigoVenda, with no
		   					// fallback to an auxiliary code as in the insertion method.
		   					nameValuePairs.add(new Pair<String, String>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
		   					nameValuePairs.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
		   					nameValuePairs.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(CaixaActivity.rfpTemp.codigoFormaPagamento)));
		   					nameValuePairs.add(new Pair<String, String>("valor_recebido", Float.toString(CaixaActivity.rfpTemp.valorRecebido)));
		   					nameValuePairs.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.CODIGO_MODALIDADE_PAGAMENTO));
		   					nameValuePairs.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.TEXTO_MODALIDADE_PAGAMENTO));
		   					nameValuePairs.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", CaixaActivity.rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
		   					nameValuePairs.add(new Pair<String, String>("DATA_HORA_TRANSACAO", CaixaActivity.rfpTemp.DATA_HORA_TRANSACAO));
		   					nameValuePairs.add(new Pair<String, String>("COMPROVANTE_CLIENTE", CaixaActivity.rfpTemp.COMPROVANTE_CLIENTE));
		   					nameValuePairs.add(new Pair<String, String>("COMPROVANTE_ESTAB", CaixaActivity.rfpTemp.COMPROVANTE_ESTAB));
		   					nameValuePairs.add(new Pair<String, String>("NOME_INSTITUICAO", CaixaActivity.rfpTemp.NOME_INSTITUICAO));
		   					nameValuePairs.add(new Pair<String, String>("INDICE_TIPO_CARTAO", CaixaActivity.rfpTemp.INDICE_TIPO_CARTAO));
		   					nameValuePairs.add(new Pair<String, String>("NSU_SITEF", CaixaActivity.rfpTemp.NSU_SITEF));
		   					nameValuePairs.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", CaixaActivity.rfpTemp.NSU_HOST_AUTORIZADOR));
		   					nameValuePairs.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", CaixaActivity.rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
		   					nameValuePairs.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", CaixaActivity.rfpTemp.DIGITOS_BIN_CARTAO));
		   					nameValuePairs.add(new Pair<String, String>("SALDO_A_PAGAR", CaixaActivity.rfpTemp.SALDO_A_PAGAR));
		   					nameValuePairs.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", CaixaActivity.rfpTemp.VALOR_TOTAL_RECEBIDO));
		   					nameValuePairs.add(new Pair<String, String>("VALOR_ENTRADA", CaixaActivity.rfpTemp.VALOR_ENTRADA));
		   					nameValuePairs.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", CaixaActivity.rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA));
		   					nameValuePairs.add(new Pair<String, String>("VALOR_GORJETA", CaixaActivity.rfpTemp.VALOR_GORJETA));
		   					nameValuePairs.add(new Pair<String, String>("VALOR_DEVOLUCAO", CaixaActivity.rfpTemp.VALOR_DEVOLUCAO));
		   					nameValuePairs.add(new Pair<String, String>("VALOR_PAGAMENTO", CaixaActivity.rfpTemp.VALOR_PAGAMENTO));
		   					nameValuePairs.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", CaixaActivity.rfpTemp.CODIGO_ESTABELECIMENTO));
		   					nameValuePairs.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", CaixaActivity.rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO));
		   					nameValuePairs.add(new Pair<String, String>("TAXA_SERVICO", CaixaActivity.rfpTemp.TAXA_SERVICO));
		   					nameValuePairs.add(new Pair<String, String>("NUMERO_PARCELAS", CaixaActivity.rfpTemp.NUMERO_PARCELAS));
		   					nameValuePairs.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", CaixaActivity.rfpTemp.PRIMEIRA_PARCELA_A_VISTA));
		   					nameValuePairs.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", CaixaActivity.rfpTemp.INTERVALO_DIAS_PARCELA));
		   					nameValuePairs.add(new Pair<String, String>("SE_MES_FECHADO", CaixaActivity.rfpTemp.SE_MES_FECHADO));
		   					nameValuePairs.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", CaixaActivity.rfpTemp.NSU_SITEF_ORIGINAL));
		   					nameValuePairs.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", CaixaActivity.rfpTemp.NSU_CORRESPONDENTE_BANCARIO));
		   					
		   					nameValuePairs.add(new Pair<String, String>("cupom_fiscal", CaixaActivity.rfpTemp.cupom_fiscal));
		   					nameValuePairs.add(new Pair<String, String>("data_fiscal", CaixaActivity.rfpTemp.data_fiscal));
		   					nameValuePairs.add(new Pair<String, String>("horario", CaixaActivity.rfpTemp.horario));
		   					nameValuePairs.add(new Pair<String, String>("operador", CaixaActivity.rfpTemp.operador));
		   					nameValuePairs.add(new Pair<String, String>("sNomeCartao", CaixaActivity.rfpTemp.sNomeCartao));
		   					nameValuePairs.add(new Pair<String, String>("sNomeProvedor", CaixaActivity.rfpTemp.sNomeProvedor));
		   					
		   					// Compared with the insertion request, fewer card fields are sent
		   					// here: none of the holder, label, BIN or Cielo identifiers are
		   					// included.
		   					nameValuePairs.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(CaixaActivity.rfpTemp.moderninha_pagseguro)));
		   					nameValuePairs.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(CaixaActivity.rfpTemp.tipo_cartao_pagseguro)));
		   					nameValuePairs.add(new Pair<String, String>("transaction_code", CaixaActivity.rfpTemp.transaction_code));
		   					nameValuePairs.add(new Pair<String, String>("transaction_id", CaixaActivity.rfpTemp.transaction_id));
		   					// The cancellation note is read from the activity when the request is
		   					// built.
		   					nameValuePairs.add(new Pair<String, String>("observacaoCanceladoAposPrazoSefaz", CaixaActivity.observacaoCanceladoAposPrazoSefaz));
		   					
		   					// 20*1000 = 20000 ms for each timeout argument, for this single
		   					// attempt.
		   					String respostaWebservice = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nameValuePairs, 20*1000,20*1000);
		                	if(respostaWebservice == null){
		                		FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha na conexão com o servidor. Verifique sua internet!", 0, 0);
		                		validoInserirCancelarVendaWeb = false;
		                		// Replacing null with an empty string keeps the contains check on
		                		// the next step from throwing a NullPointerException.
		                		respostaWebservice="";
		                	}
		                	
		                	if(respostaWebservice.contains("<h1>Object not found!</h1>")){
		                		FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
		                		validoInserirCancelarVendaWeb = false;
		                	}
		                	
						// The response has the same shape as for insertion: an array whose first
						// element is a string holding a JSON object.
						JSONArray jsonArray = new JSONArray(respostaWebservice);
	        			String respostaServer = jsonArray.getString(0);
	        			
	        			JSONObject jsonObjRetorno = new JSONObject(respostaServer);
	        			if(jsonObjRetorno.getInt("valido") == 1){
	        					//Salva no aparelho
	        					if(flagCancelado==0){ 
	        						// Only when flagCancelado is 0 is the list entry that indexOf
	        						// matches to rfpTemp marked cancelled on the device. For other
	        						// values the server is updated, but the local list is left as
	        						// it is.
	        						CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp)).flagCancelado = 1;
	    				    	}
	    				    	
	        					// Dialog type 5, with empty texts, is raised on every accepted
	        					// cancellation, whatever the value of flagCancelado.
	        					FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

						}else{
	        					// A rejection shows the server's "mensagem" in the warning dialog
	        					// and ends the call, with no retry.
	        					FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Erro ao estornar pagamento! \n" + jsonObjRetorno.getString("mensagem"), 0, 0);
	        					validoInserirCancelarVendaWeb = false;
			    		}
	                    
		                } catch (Exception e) {
		                	e.printStackTrace();
		                	// Any exception while building, sending or parsing the request leads
		                	// to this generic warning and marks the call as failed.
		                	FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Erro no webservice.", 0, 0);
		                	validoInserirCancelarVendaWeb = false;
		                }
			}else{
				// With no connection, nothing is sent and the call is marked as failed.
				FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
				validoInserirCancelarVendaWeb = false;
			}
		}catch(Exception e) {
			// Only logs the exception, so the flag keeps whatever value it had when the exception
			// was thrown.
			e.printStackTrace();
		}
	}
	
	
	
}
