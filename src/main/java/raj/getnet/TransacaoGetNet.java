/*
 * Turns the result of a card-terminal payment into a payment record and registers it, cancels it,
 * or keeps it in memory for a deferred payment. The two save methods build a RelacaoFormaPagamento
 * from the terminal data, post it as form pairs to the web service, and retry until the reply
 * holds valido == 1. salvarEstornoPagamento makes a single cancel request using
 * CaixaActivity.rfpTemp. guardarDadosPagamentoFiado only stores the built record in
 * CaixaActivity.rfpFiadoMaquinetas. All four methods share two static fields: a success flag and
 * an attempt counter that the user-facing messages show.
 */
package raj.getnet;

import android.util.Pair;

import java.text.DateFormat;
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

/**
 * Holds only static methods and static state, so every caller shares the same
 * validoInserirCancelarVendaWeb flag and countTentativas counter, including callers on different
 * threads.
 */
public class TransacaoGetNet 
{

	
	
	/**
	 * Builds a payment record from the terminal result, posts it with the sale's products, and
	 * adds it to CaixaActivity.arrRelacaoFormaPagamento once the server accepts it. The method
	 * does not return until the server replies valido == 1, or until the product JSON comes back
	 * null. Until then it blocks the calling thread with sleeps of 2 s or 20 s between attempts.
	 * parcelas must parse as an int. The text fields may be null and become empty strings below,
	 * except nsu, valor, sNomeCartao and cvNumber, which are stored as given.
	 */
	public static void salvarVendaFormaPagamento(String clienteConexao,String parcelas, String descricaoFormaPagamento, float valorPago, 
			                       String data, String hora, String nsu, String valor, String sNomeCartao, String label, int tipo, String serial_number, String transaction_code, 
			                       String transaction_id, String holder_pagseguro, String bin_pagseguro, String card_application, String card_cryptogram, String holder_name, String extended_holder_name,
			                       String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message, int flag_pix, int codigoVendaAux,
			                       String cvNumber) {
		try 
		{
			// A missing installment count means a single payment, so it gives a quantity of 1 and
			// the A_VISTA text below.
			if(parcelas==null)
				parcelas = "1";
			
			// The record is built once, outside the retry loop, so every attempt resends exactly
			// the same values, including the date and time stamped below.
			RelacaoFormaPagamento rfpRetorno = new RelacaoFormaPagamento();
			
			/******VALIDA CAMPOS******/
			try 
			{
				// The flag starts true on each call and is cleared by every failure path that
				// follows. Its final value therefore tells whether the last attempt succeeded
				// without a reported error.
				validoInserirCancelarVendaWeb = true;

				//codigo forma pagamento
				int codigoFormaPagamento = 1;
				
				//descricao forma pagamento
				String descricao_forma_pagamento = descricaoFormaPagamento;

				// Maps the card type to a modality code; any type not named here keeps "04". For
				// example, tipo 12 gives "02", tipo 2 gives "01", tipo 3 gives "03" and tipo 7
				// stays "04". The checks do not overlap, so their order does not matter.
				String codigoModalidadePagamento = "04";
				if(tipo == 11 || tipo == 12 || tipo == 13)
					codigoModalidadePagamento = "02";
				if(tipo == 2)
					codigoModalidadePagamento = "01";
				if(tipo == 3)
					codigoModalidadePagamento = "03";
				
				
				// More than one installment switches the text to A_PRAZO. For example, parcelas
				// "3" gives A_PRAZO and "1" keeps A_VISTA. A non-numeric value throws here and
				// sends control to the catch below.
				String textoModalidadePagamento = "A_VISTA";
				if(Integer.parseInt(parcelas) > 1)
					textoModalidadePagamento = "A_PRAZO";
				
				
				// The fiscal date and time come from the device clock in its default time zone,
				// not from the data and hora parameters, which only feed DATA_HORA_TRANSACAO.
				DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				String data_fiscal = dateFormat.format(new Date());
				
				DateFormat dateFormatHora = new SimpleDateFormat("HHmmss");
				String horario = dateFormatHora.format(new Date());
				
				
				// Null optional fields become empty strings, so the record and the posted pairs
				// carry "" for them instead of null.
				if(label==null)label="";
				if(serial_number==null)serial_number="";
				if(transaction_code==null)transaction_code="";
				if(transaction_id==null)transaction_id="";
				if(holder_pagseguro==null)holder_pagseguro="";
				if(bin_pagseguro==null)bin_pagseguro="";
				if(card_application==null)card_application="";
				if(card_cryptogram==null)card_cryptogram="";
				if(holder_name==null)holder_name="";
				if(extended_holder_name==null)extended_holder_name="";
				if(user_reference_pagseguro==null)user_reference_pagseguro="";
				if(buyer_name_pagseguro==null)buyer_name_pagseguro="";
				if(available_balance==null)available_balance="";
				if(message==null)message="";
				
				// The payment form code is always 1 in this method, whatever
				// descricaoFormaPagamento says.
				rfpRetorno.codigoFormaPagamento = codigoFormaPagamento;
				rfpRetorno.descricaoFormaPagamento = descricao_forma_pagamento;
				rfpRetorno.qtdParcelas = Integer.parseInt(parcelas);
				rfpRetorno.valorPago = valorPago;
				// The received amount equals the paid amount and change is 0, because this record
				// only models an exact card payment.
				rfpRetorno.valorRecebido = valorPago;
				rfpRetorno.valorTroco = 0;
				rfpRetorno.flagCancelado = 0;
				rfpRetorno.CODIGO_MODALIDADE_PAGAMENTO = codigoModalidadePagamento;
				rfpRetorno.TEXTO_MODALIDADE_PAGAMENTO = textoModalidadePagamento;
				rfpRetorno.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
				// Joins the terminal date and time with one space. For example, data "D" and hora
				// "H" become "D H".
				rfpRetorno.DATA_HORA_TRANSACAO = data + " " + hora;
				rfpRetorno.COMPROVANTE_CLIENTE = "";
				rfpRetorno.COMPROVANTE_ESTAB = "";
				rfpRetorno.NOME_INSTITUICAO = "";
				rfpRetorno.INDICE_TIPO_CARTAO = "";
				// The single terminal nsu fills all four NSU fields (SITEF, host, original and
				// banking correspondent).
				rfpRetorno.NSU_SITEF = nsu;
				rfpRetorno.NSU_HOST_AUTORIZADOR = nsu;
				rfpRetorno.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
				rfpRetorno.DIGITOS_BIN_CARTAO = "";
				rfpRetorno.SALDO_A_PAGAR = "0";
				rfpRetorno.VALOR_TOTAL_RECEBIDO = valor;
				rfpRetorno.VALOR_ENTRADA = "0";
				rfpRetorno.DATA_PRIMEIRA_PARCELA_COMPRA = "";
				rfpRetorno.VALOR_GORJETA = "";
				rfpRetorno.VALOR_DEVOLUCAO = "";
				rfpRetorno.VALOR_PAGAMENTO = valor;
				rfpRetorno.CODIGO_ESTABELECIMENTO = "";
				rfpRetorno.CODIGO_REDE_AUTORIZADORA_SERVICO = "";
				rfpRetorno.TAXA_SERVICO = "";
				rfpRetorno.NUMERO_PARCELAS = parcelas;
				rfpRetorno.PRIMEIRA_PARCELA_A_VISTA = "";
				rfpRetorno.INTERVALO_DIAS_PARCELA = "";
				rfpRetorno.SE_MES_FECHADO = "";
				rfpRetorno.NSU_SITEF_ORIGINAL = nsu;
				rfpRetorno.NSU_CORRESPONDENTE_BANCARIO = nsu;
				rfpRetorno.cupom_fiscal = "";
				rfpRetorno.data_fiscal = data_fiscal;
				rfpRetorno.horario = horario;
				// The operator is read from the logged-in user when the record is built, not when
				// it is finally sent.
				rfpRetorno.operador = Constantes.getLoginUsuario();
				rfpRetorno.sNomeCartao = sNomeCartao;
				rfpRetorno.sNomeProvedor = "GETNET";
				// This flag is set to 1 for every record built in this class, and the terminal
				// type goes into tipo_cartao_pagseguro.
				rfpRetorno.moderninha_pagseguro = 1;
				rfpRetorno.tipo_cartao_pagseguro = tipo;
				rfpRetorno.label_pagseguro = label;
				rfpRetorno.terminal_serial_number = serial_number;
				rfpRetorno.transaction_code = transaction_code;
				rfpRetorno.transaction_id = transaction_id;
				rfpRetorno.holder_pagseguro = holder_pagseguro;
				rfpRetorno.bin_pagseguro = bin_pagseguro;
				rfpRetorno.card_application = card_application;
				rfpRetorno.card_cryptogram = card_cryptogram;
				rfpRetorno.holder_name = holder_name;
				rfpRetorno.extended_holder_name = extended_holder_name;
				rfpRetorno.user_reference_pagseguro = user_reference_pagseguro;
				rfpRetorno.buyer_name_pagseguro = buyer_name_pagseguro;
				rfpRetorno.available_balance = available_balance;
				rfpRetorno.message_pagseguro = message;
				rfpRetorno.flag_pix = flag_pix;
				rfpRetorno.cvNumber = cvNumber;
				
			}//fim tentar
			catch(Exception e) 
			{ 
			    // A failure while building the record re-enters this whole method with the same
			    // arguments, and the nested call runs its own send loop. When that call returns,
			    // this outer call goes on to its own loop with the partly filled record.
			    e.printStackTrace();
				// The toast shows the counter before the increment. For example, the first failure
				// reports 1 and leaves the counter at 2.
				FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);
	    		validoInserirCancelarVendaWeb = false;
	    		countTentativas++;
	    		try {
					salvarVendaFormaPagamento(clienteConexao,parcelas, descricaoFormaPagamento, valorPago, 
							data, hora, nsu, valor, sNomeCartao, label, tipo,
							serial_number, transaction_code, transaction_id, holder_pagseguro,
							bin_pagseguro, card_application, card_cryptogram, holder_name,extended_holder_name,
							user_reference_pagseguro, buyer_name_pagseguro, available_balance, message, flag_pix, codigoVendaAux,
							cvNumber);
				} 
				catch (Exception ex) {
					ex.printStackTrace();
				} 
			}
			
			
			//INSERI VENDA FORMA PAGAMENTO NO WEBSERVICE 
			boolean verificado = false;
			// The loop ends only when verificado becomes true on a valido == 1 reply. The return
			// on null product JSON also leaves it, and an exception escaping to the outermost
			// catch ends the method.
			while(verificado == false)//enquanto nao verificou
			{
				//verifica se possui conexao com a internet
				if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()))
        		{
					try
					{
						// Prefers the sale code held by CaixaActivity and falls back to
						// codigoVendaAux only when that code is not positive. For example,
						// codigoVenda 0 with aux 57 sends 57, codigoVenda 12 with aux 57 sends 12,
						// and both 0 sends 0. The code is read again on every attempt.
						int codigo_venda = CaixaActivity.codigoVenda;
						if(codigo_venda <= 0 && codigoVendaAux > 0)
						{
							codigo_venda = codigoVendaAux;
						}
						
						// Form pairs are posted in insertion order. The "metodo" pair names the
						// server operation, and the remaining pairs are its arguments.
						List<Pair<String, String>> valores = new ArrayList<Pair<String, String>>();
		         		valores.add(new Pair<String, String>("metodo", "inserirVendaFormaPagamento"));
		         		valores.add(new Pair<String, String>("cliente_conexao", clienteConexao)); 
		         		valores.add(new Pair<String, String>("imei_dispositivo", Constantes.imei)); 
		         		valores.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
		         		valores.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
		         		valores.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
		         		valores.add(new Pair<String, String>("codigo_venda", Integer.toString(codigo_venda)));
		         		valores.add(new Pair<String, String>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
		         		valores.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
		         		
				         	
				        try
				        {
							// Every payment field is copied from the record built above, so
							// retries send identical payment data with only the sale code and
							// product JSON fetched again.
							valores.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(rfpRetorno.codigoFormaPagamento)));
							valores.add(new Pair<String, String>("descricao_forma_pagamento", rfpRetorno.descricaoFormaPagamento)); 
							valores.add(new Pair<String, String>("qtd_parcelas", Integer.toString(rfpRetorno.qtdParcelas)));
							// Float.toString writes amounts with a dot as the decimal separator,
							// for example 12.5f becomes "12.5", whatever the device locale.
							valores.add(new Pair<String, String>("valor_pago", Float.toString(rfpRetorno.valorPago)));
							valores.add(new Pair<String, String>("valor_recebido", Float.toString(rfpRetorno.valorRecebido)));
							valores.add(new Pair<String, String>("valor_troco", Float.toString(rfpRetorno.valorTroco)));
							valores.add(new Pair<String, String>("flag_cancelado", Integer.toString(rfpRetorno.flagCancelado)));
			        		valores.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", rfpRetorno.CODIGO_MODALIDADE_PAGAMENTO));
			        		valores.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", rfpRetorno.TEXTO_MODALIDADE_PAGAMENTO));
			        		valores.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfpRetorno.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
			        		valores.add(new Pair<String, String>("DATA_HORA_TRANSACAO", rfpRetorno.DATA_HORA_TRANSACAO));
			        		valores.add(new Pair<String, String>("COMPROVANTE_CLIENTE", rfpRetorno.COMPROVANTE_CLIENTE)); 
			        		valores.add(new Pair<String, String>("COMPROVANTE_ESTAB", rfpRetorno.COMPROVANTE_ESTAB));
			        		valores.add(new Pair<String, String>("NOME_INSTITUICAO", rfpRetorno.NOME_INSTITUICAO));
			        		valores.add(new Pair<String, String>("INDICE_TIPO_CARTAO", rfpRetorno.INDICE_TIPO_CARTAO));
			        		valores.add(new Pair<String, String>("NSU_SITEF", rfpRetorno.NSU_SITEF));
			        		valores.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", rfpRetorno.NSU_HOST_AUTORIZADOR));
			        		valores.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfpRetorno.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
			        		valores.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", rfpRetorno.DIGITOS_BIN_CARTAO)); 
			        		valores.add(new Pair<String, String>("SALDO_A_PAGAR", rfpRetorno.SALDO_A_PAGAR));
			        		
			        		valores.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", rfpRetorno.VALOR_TOTAL_RECEBIDO)); 
			        		valores.add(new Pair<String, String>("VALOR_ENTRADA", rfpRetorno.VALOR_ENTRADA)); 
			        		valores.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", rfpRetorno.DATA_PRIMEIRA_PARCELA_COMPRA)); 
			        		valores.add(new Pair<String, String>("VALOR_GORJETA", rfpRetorno.VALOR_GORJETA)); 
			        		valores.add(new Pair<String, String>("VALOR_DEVOLUCAO", rfpRetorno.VALOR_DEVOLUCAO)); 
			         		valores.add(new Pair<String, String>("VALOR_PAGAMENTO", rfpRetorno.VALOR_PAGAMENTO));
			         		valores.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", rfpRetorno.CODIGO_ESTABELECIMENTO));
			         		valores.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfpRetorno.CODIGO_REDE_AUTORIZADORA_SERVICO));
			         		valores.add(new Pair<String, String>("TAXA_SERVICO", rfpRetorno.TAXA_SERVICO));
			         		valores.add(new Pair<String, String>("NUMERO_PARCELAS", rfpRetorno.NUMERO_PARCELAS)); 
			         		valores.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", rfpRetorno.PRIMEIRA_PARCELA_A_VISTA)); 
			         		valores.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", rfpRetorno.INTERVALO_DIAS_PARCELA)); 
			         		valores.add(new Pair<String, String>("SE_MES_FECHADO", rfpRetorno.SE_MES_FECHADO)); 
			         		valores.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", rfpRetorno.NSU_SITEF_ORIGINAL)); 
			         		valores.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", rfpRetorno.NSU_CORRESPONDENTE_BANCARIO));
			         		valores.add(new Pair<String, String>("cupom_fiscal", rfpRetorno.cupom_fiscal));
		            		valores.add(new Pair<String, String>("data_fiscal", rfpRetorno.data_fiscal));
		                 	valores.add(new Pair<String, String>("horario", rfpRetorno.horario));
                            valores.add(new Pair<String, String>("operador", rfpRetorno.operador)); 
		            		valores.add(new Pair<String, String>("sNomeCartao", rfpRetorno.sNomeCartao));
		            		valores.add(new Pair<String, String>("sNomeProvedor", rfpRetorno.sNomeProvedor));
		            		// The int fields are sent as decimal text through String.valueOf,
		            		// which is the same as Integer.toString for these values.
		            		valores.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(rfpRetorno.moderninha_pagseguro)));
		            		valores.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(rfpRetorno.tipo_cartao_pagseguro)));
			         		valores.add(new Pair<String, String>("label_pagseguro", rfpRetorno.label_pagseguro)); 
			         		valores.add(new Pair<String, String>("terminal_serial_number", rfpRetorno.terminal_serial_number)); 
			         		valores.add(new Pair<String, String>("transaction_code", rfpRetorno.transaction_code)); 
			         		valores.add(new Pair<String, String>("transaction_id", rfpRetorno.transaction_id)); 
			         		valores.add(new Pair<String, String>("holder_pagseguro", rfpRetorno.holder_pagseguro)); 
			         		valores.add(new Pair<String, String>("bin_pagseguro", rfpRetorno.bin_pagseguro)); 
			         		valores.add(new Pair<String, String>("card_application", rfpRetorno.card_application)); 
			         		valores.add(new Pair<String, String>("card_cryptogram", rfpRetorno.card_cryptogram)); 
			         		valores.add(new Pair<String, String>("holder_name", rfpRetorno.holder_name)); 
			         		valores.add(new Pair<String, String>("extended_holder_name", rfpRetorno.extended_holder_name)); 
			         		valores.add(new Pair<String, String>("user_reference_pagseguro", rfpRetorno.user_reference_pagseguro));
			         		valores.add(new Pair<String, String>("buyer_name_pagseguro", rfpRetorno.buyer_name_pagseguro)); 
			         		valores.add(new Pair<String, String>("available_balance", rfpRetorno.available_balance)); 
			         		valores.add(new Pair<String, String>("message_pagseguro", rfpRetorno.message_pagseguro));
			         		valores.add(new Pair<String, String>("flag_pix", Integer.toString(rfpRetorno.flag_pix)));
			         		valores.add(new Pair<String, String>("cvNumber", rfpRetorno.cvNumber));
			         		
			         		
			         		////////////////////////////////INICIO ENVIA PRODUTOS DA VENDA/////////////////////////////////
			         		try
			         		{
				         		// Fetches the sale's products as JSON for the chosen sale code. A
				         		// null result abandons the save entirely: the return skips the
				         		// list append and the System.gc call, and nothing is posted.
				         		String json_produtos = CaixaActivity.enviarProdutosOfflineVenda(codigo_venda);
				         		if(json_produtos == null)//cancela operacao
				         			return;
				         		
								valores.add(new Pair<String, String>("json_produtos", json_produtos));
			         		}//fim tentar
							catch(Exception e) 
							{ 
								// If fetching the products throws, the error is only printed and
								// the request goes out without a json_produtos pair at all.
								e.printStackTrace();
							}
			         		////////////////////////////////FIM ENVIA PRODUTOS DA VENDA/////////////////////////////////
							
			         		
			         		
			        		int timeOutConnection = 60000;
						    int timeOutSocket = 60000;
		
							// Posts the pairs to the configured web service URL. A null result is
							// treated below as a failed connection.
							String strRetorno = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), valores,timeOutConnection,timeOutSocket);
							
							// A null reply counts as a failed attempt. After 2 s, continue
							// restarts the loop with a fresh connectivity check and a rebuilt
							// request.
							if(strRetorno == null)
							{
								FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): " + countTentativas);
					    		validoInserirCancelarVendaWeb = false;
					    		countTentativas++;
					    		Thread.sleep(2000);
								continue;
							}
							else
							{
								 //Object not found!
								if(strRetorno.contains("<h1>Object not found!</h1>"))//caso seja url inexistente
								{
									FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente + " #051. Tentativa(s): " + countTentativas);
									validoInserirCancelarVendaWeb = false;
									countTentativas++;
									Thread.sleep(2000);
									continue;
								}
							}
							

							// The reply must be a JSON array whose first element is read as a
							// string and parsed as an object with "valido", "mensagem" and, on
							// success, "codigo_venda_forma_pagamento". Any other shape throws into
							// the catch below.
							JSONArray jArray = new JSONArray(strRetorno);
							String resultado = jArray.getString(0);
							JSONObject objJson = new JSONObject(resultado);
							
							// The save counts as done only when valido is exactly 1. Any other
							// value shows the server's message and retries with the same data.
							if(objJson.getInt("valido") == 1)
							{
								//atualiza produtos itens
								try
								{
				            		// Product statuses are updated from the reply first. A failure
				            		// there is only printed and does not stop the payment from
				            		// being recorded.
				            		CaixaActivity.atualizarStatusProdutosOffline(objJson);
								}//fim tentar
								catch(Exception e) 
								{ 
								   e.printStackTrace();
								}
								
								
								//atualiza valores venda forma pagamento
								rfpRetorno.codigoVendaFormaPagamento = objJson.getInt("codigo_venda_forma_pagamento");
								
								// Must run after the server id is stored on the record. A pending
								// discount is linked to this payment by that id, so it would
								// otherwise be linked to an unset id.
								if(CaixaActivity.valorDescontoPendenteSalvarBanco != null)//salva temp
									CaixaActivity.valorDescontoPendenteSalvarBanco.codigo_venda_forma_pagamento_pai = rfpRetorno.codigoVendaFormaPagamento;
								
				
								// The record joins the sale's payment list only after the server
								// confirms it. The list therefore holds only payments that have a
								// server id.
								CaixaActivity.arrRelacaoFormaPagamento.add(rfpRetorno);
								
								verificado = true;
							} 
							else
							{	
								// The server's own "mensagem" is shown. The same record is resent
								// after 2 s because verificado stays false.
								FuncoesGlobal.showToast(objJson.getString("mensagem") + " #061. Tentativa(s): " + countTentativas);
					    		validoInserirCancelarVendaWeb = false;
					    		countTentativas++;
					    		Thread.sleep(2000);
							}
							
	            		}//fim tentar
						catch(Exception e) 
						{ 
							 // Any exception while building, sending or parsing is reported with
							 // its text, and the next attempt waits 20 s instead of 2 s.
							 e.printStackTrace();
							FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas  + e);
	    		    		validoInserirCancelarVendaWeb = false;
	    		    		countTentativas++;
	    		    		Thread.sleep(20000);
	                		
						}
					}//fim tentar
					catch(Exception e) 
					{ 
						// Catches exceptions raised inside the inner catch itself, such as an
						// interrupted 20 s sleep, and applies the same 20 s wait.
						e.printStackTrace();
						FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas  + e);
		    			validoInserirCancelarVendaWeb = false;
		    			countTentativas++;
		    			Thread.sleep(20000);
					}
        		}//fim verifica internet
        		else
        		{
        			// With no connectivity, nothing is sent. The loop checks again every 2 s and
        			// counts each check as an attempt.
        			FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + countTentativas);
		    		validoInserirCancelarVendaWeb = false;
		    		Thread.sleep(2000);
		    		countTentativas++;
        		}
				
			}//fim enquanto nao verificou
		}//fim tentar
		catch(Exception e) 
		{ 
			// An exception reaching here, such as an interruption of the sleep in the
			// no-connection branch, ends the method without recording the payment.
			e.printStackTrace();
		}	
        
        // Asks the JVM for a garbage collection after the loop. The call is only a hint and does
        // not affect the saved data.
        System.gc();
        
	}//fim metodo
	
	
	
	/**
	 * Same record building and retry loop as salvarVendaFormaPagamento, with three differences. It
	 * always sends codigoVendaAux as the sale code, and it adds
	 * codigo_venda_forma_pagamento_pendente to the request. It also sends products only for a new
	 * payment, and on success it changes nothing locally, so the record is not added to
	 * arrRelacaoFormaPagamento and its server id is not read.
	 */
	public static void salvarVendaFormaPagamentoMaquinetaDinamica(String clienteConexao, String parcelas, String descricaoFormaPagamento, float valorPago, 
            String data, String hora, String nsu, String valor, String sNomeCartao, String label, int tipo, String serial_number, String transaction_code, 
            String transaction_id, String holder_pagseguro, String bin_pagseguro, String card_application, String card_cryptogram, String holder_name, String extended_holder_name,
            String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message, int flag_pix, int codigoVendaAux,
            String cvNumber, int codigoVendaFormaPagamentoPendente)
	{
		try 
		{
		// A null installment count becomes "1", as in salvarVendaFormaPagamento.
		if(parcelas==null)
		parcelas = "1";
		
		// The record is built once so that every retry posts identical payment data.
		RelacaoFormaPagamento rfpRetorno = new RelacaoFormaPagamento();
		
		/******VALIDA CAMPOS******/
		try 
		{
			// The shared flag starts true on each call, and any failure below clears it.
			validoInserirCancelarVendaWeb = true;
			
			//codigo forma pagamento
			int codigoFormaPagamento = 1;
	
			//descricao forma pagamento
			String descricao_forma_pagamento = descricaoFormaPagamento;
			
			// Same type-to-modality mapping as in salvarVendaFormaPagamento: 11, 12 and 13 give
			// "02", 2 gives "01", 3 gives "03", and anything else gives "04".
			String codigoModalidadePagamento = "04";
			if(tipo == 11 || tipo == 12 || tipo == 13)
			codigoModalidadePagamento = "02";
			if(tipo == 2)
			codigoModalidadePagamento = "01";
			if(tipo == 3)
			codigoModalidadePagamento = "03";
			
			// parcelas must be numeric. For example, "2" gives A_PRAZO, and "abc" throws into the
			// catch that calls the method again.
			String textoModalidadePagamento = "A_VISTA";
			if(Integer.parseInt(parcelas) > 1)
			textoModalidadePagamento = "A_PRAZO";
			

			// Fiscal date and time come from the device clock when the record is built, not from
			// the data and hora arguments.
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String data_fiscal = dateFormat.format(new Date());
	
			DateFormat dateFormatHora = new SimpleDateFormat("HHmmss");
			String horario = dateFormatHora.format(new Date());
	
			// Null optional fields become empty strings so the posted pairs carry "" instead of
			// null.
			if(label==null)label="";
			if(serial_number==null)serial_number="";
			if(transaction_code==null)transaction_code="";
			if(transaction_id==null)transaction_id="";
			if(holder_pagseguro==null)holder_pagseguro="";
			if(bin_pagseguro==null)bin_pagseguro="";
			if(card_application==null)card_application="";
			if(card_cryptogram==null)card_cryptogram="";
			if(holder_name==null)holder_name="";
			if(extended_holder_name==null)extended_holder_name="";
			if(user_reference_pagseguro==null)user_reference_pagseguro="";
			if(buyer_name_pagseguro==null)buyer_name_pagseguro="";
			if(available_balance==null)available_balance="";
			if(message==null)message="";
			
			rfpRetorno.codigoFormaPagamento = codigoFormaPagamento;
			rfpRetorno.descricaoFormaPagamento = descricao_forma_pagamento;
			rfpRetorno.qtdParcelas = Integer.parseInt(parcelas);
			rfpRetorno.valorPago = valorPago;
			rfpRetorno.valorRecebido = valorPago;
			rfpRetorno.valorTroco = 0;
			rfpRetorno.flagCancelado = 0;
			rfpRetorno.CODIGO_MODALIDADE_PAGAMENTO = codigoModalidadePagamento;
			rfpRetorno.TEXTO_MODALIDADE_PAGAMENTO = textoModalidadePagamento;
			rfpRetorno.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
			rfpRetorno.DATA_HORA_TRANSACAO = data + " " + hora;
			rfpRetorno.COMPROVANTE_CLIENTE = "";
			rfpRetorno.COMPROVANTE_ESTAB = "";
			rfpRetorno.NOME_INSTITUICAO = "";
			rfpRetorno.INDICE_TIPO_CARTAO = "";
			rfpRetorno.NSU_SITEF = nsu;
			rfpRetorno.NSU_HOST_AUTORIZADOR = nsu;
			rfpRetorno.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
			rfpRetorno.DIGITOS_BIN_CARTAO = "";
			rfpRetorno.SALDO_A_PAGAR = "0";
			rfpRetorno.VALOR_TOTAL_RECEBIDO = valor;
			rfpRetorno.VALOR_ENTRADA = "0";
			rfpRetorno.DATA_PRIMEIRA_PARCELA_COMPRA = "";
			rfpRetorno.VALOR_GORJETA = "";
			rfpRetorno.VALOR_DEVOLUCAO = "";
			rfpRetorno.VALOR_PAGAMENTO = valor;
			rfpRetorno.CODIGO_ESTABELECIMENTO = "";
			rfpRetorno.CODIGO_REDE_AUTORIZADORA_SERVICO = "";
			rfpRetorno.TAXA_SERVICO = "";
			rfpRetorno.NUMERO_PARCELAS = parcelas;
			rfpRetorno.PRIMEIRA_PARCELA_A_VISTA = "";
			rfpRetorno.INTERVALO_DIAS_PARCELA = "";
			rfpRetorno.SE_MES_FECHADO = "";
			rfpRetorno.NSU_SITEF_ORIGINAL = nsu;
			rfpRetorno.NSU_CORRESPONDENTE_BANCARIO = nsu;
			rfpRetorno.cupom_fiscal = "";
			rfpRetorno.data_fiscal = data_fiscal;
			rfpRetorno.horario = horario;
			rfpRetorno.operador = Constantes.getLoginUsuario();
			rfpRetorno.sNomeCartao = sNomeCartao;
			rfpRetorno.sNomeProvedor = "GETNET";
			rfpRetorno.moderninha_pagseguro = 1;
			rfpRetorno.tipo_cartao_pagseguro = tipo;
			rfpRetorno.label_pagseguro = label;
			rfpRetorno.terminal_serial_number = serial_number;
			rfpRetorno.transaction_code = transaction_code;
			rfpRetorno.transaction_id = transaction_id;
			rfpRetorno.holder_pagseguro = holder_pagseguro;
			rfpRetorno.bin_pagseguro = bin_pagseguro;
			rfpRetorno.card_application = card_application;
			rfpRetorno.card_cryptogram = card_cryptogram;
			rfpRetorno.holder_name = holder_name;
			rfpRetorno.extended_holder_name = extended_holder_name;
			rfpRetorno.user_reference_pagseguro = user_reference_pagseguro;
			rfpRetorno.buyer_name_pagseguro = buyer_name_pagseguro;
			rfpRetorno.available_balance = available_balance;
			rfpRetorno.message_pagseguro = message;
			rfpRetorno.flag_pix = flag_pix;
			rfpRetorno.cvNumber = cvNumber;
	
		}//fim tentar
		catch(Exception e)
		{
		e.printStackTrace();
		FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);
		validoInserirCancelarVendaWeb = false;
		countTentativas++;
		try {
		// Re-enters the whole method with identical arguments, including the pending payment code.
		// Afterwards this call continues into its own send loop.
		salvarVendaFormaPagamentoMaquinetaDinamica(clienteConexao, parcelas, descricaoFormaPagamento, valorPago,
		data, hora, nsu, valor, sNomeCartao, label, tipo,
		serial_number, transaction_code, transaction_id, holder_pagseguro,
		bin_pagseguro, card_application, card_cryptogram, holder_name,extended_holder_name,
		user_reference_pagseguro, buyer_name_pagseguro, available_balance, message, flag_pix, codigoVendaAux,
		cvNumber, codigoVendaFormaPagamentoPendente);
		} catch (Exception ex) {
		ex.printStackTrace();
		}
		}
	
		//INSERI VENDA FORMA PAGAMENTO NO WEBSERVICE
		boolean verificado = false;
		// Ends only on a valido == 1 reply or an exception escaping to the outermost catch. Failed
		// attempts repeat with 2 s or 20 s pauses.
		while(verificado == false)//enquanto nao verificou
		{
	

		//verifica se possui conexao com a internet
		if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()))
		{
		try
		{
		// The request is rebuilt on every attempt from the same record and arguments.
		List<Pair<String, String>> valores = new ArrayList<Pair<String, String>>();
		valores.add(new Pair<String, String>("metodo", "inserirVendaFormaPagamento"));
		valores.add(new Pair<String, String>("cliente_conexao", clienteConexao));
		valores.add(new Pair<String, String>("imei_dispositivo", Constantes.imei));
		valores.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
		valores.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
		valores.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
		// Unlike salvarVendaFormaPagamento, CaixaActivity.codigoVenda is not consulted here: both
		// sale code pairs carry codigoVendaAux. For example, aux 57 sends 57 twice.
		valores.add(new Pair<String, String>("codigo_venda", Integer.toString(codigoVendaAux)));
		valores.add(new Pair<String, String>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
		valores.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
	
	
		try
		{
		// Payment fields are copied from the record exactly as in salvarVendaFormaPagamento, so
		// the server receives the same keys plus the pending code.
		valores.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(rfpRetorno.codigoFormaPagamento)));
		valores.add(new Pair<String, String>("descricao_forma_pagamento", rfpRetorno.descricaoFormaPagamento));
		valores.add(new Pair<String, String>("qtd_parcelas", Integer.toString(rfpRetorno.qtdParcelas)));
		valores.add(new Pair<String, String>("valor_pago", Float.toString(rfpRetorno.valorPago)));
		valores.add(new Pair<String, String>("valor_recebido", Float.toString(rfpRetorno.valorRecebido)));
		valores.add(new Pair<String, String>("valor_troco", Float.toString(rfpRetorno.valorTroco)));
		valores.add(new Pair<String, String>("flag_cancelado", Integer.toString(rfpRetorno.flagCancelado)));
		valores.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", rfpRetorno.CODIGO_MODALIDADE_PAGAMENTO));
		valores.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", rfpRetorno.TEXTO_MODALIDADE_PAGAMENTO));
		valores.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfpRetorno.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
		valores.add(new Pair<String, String>("DATA_HORA_TRANSACAO", rfpRetorno.DATA_HORA_TRANSACAO));
		valores.add(new Pair<String, String>("COMPROVANTE_CLIENTE", rfpRetorno.COMPROVANTE_CLIENTE));
		valores.add(new Pair<String, String>("COMPROVANTE_ESTAB", rfpRetorno.COMPROVANTE_ESTAB));
		valores.add(new Pair<String, String>("NOME_INSTITUICAO", rfpRetorno.NOME_INSTITUICAO));
		valores.add(new Pair<String, String>("INDICE_TIPO_CARTAO", rfpRetorno.INDICE_TIPO_CARTAO));
		valores.add(new Pair<String, String>("NSU_SITEF", rfpRetorno.NSU_SITEF));
		valores.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", rfpRetorno.NSU_HOST_AUTORIZADOR));
		valores.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfpRetorno.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
		valores.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", rfpRetorno.DIGITOS_BIN_CARTAO));
		valores.add(new Pair<String, String>("SALDO_A_PAGAR", rfpRetorno.SALDO_A_PAGAR));
	
		valores.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", rfpRetorno.VALOR_TOTAL_RECEBIDO));
		valores.add(new Pair<String, String>("VALOR_ENTRADA", rfpRetorno.VALOR_ENTRADA));
		valores.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", rfpRetorno.DATA_PRIMEIRA_PARCELA_COMPRA));
		valores.add(new Pair<String, String>("VALOR_GORJETA", rfpRetorno.VALOR_GORJETA));
		valores.add(new Pair<String, String>("VALOR_DEVOLUCAO", rfpRetorno.VALOR_DEVOLUCAO));
		valores.add(new Pair<String, String>("VALOR_PAGAMENTO", rfpRetorno.VALOR_PAGAMENTO));
		valores.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", rfpRetorno.CODIGO_ESTABELECIMENTO));
		valores.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfpRetorno.CODIGO_REDE_AUTORIZADORA_SERVICO));
		valores.add(new Pair<String, String>("TAXA_SERVICO", rfpRetorno.TAXA_SERVICO));
		valores.add(new Pair<String, String>("NUMERO_PARCELAS", rfpRetorno.NUMERO_PARCELAS));
		valores.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", rfpRetorno.PRIMEIRA_PARCELA_A_VISTA));
		valores.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", rfpRetorno.INTERVALO_DIAS_PARCELA));
		valores.add(new Pair<String, String>("SE_MES_FECHADO", rfpRetorno.SE_MES_FECHADO));
		valores.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", rfpRetorno.NSU_SITEF_ORIGINAL));
		valores.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", rfpRetorno.NSU_CORRESPONDENTE_BANCARIO));
		valores.add(new Pair<String, String>("cupom_fiscal", rfpRetorno.cupom_fiscal));
		valores.add(new Pair<String, String>("data_fiscal", rfpRetorno.data_fiscal));
		valores.add(new Pair<String, String>("horario", rfpRetorno.horario));
		valores.add(new Pair<String, String>("operador", rfpRetorno.operador));
		valores.add(new Pair<String, String>("sNomeCartao", rfpRetorno.sNomeCartao));
		valores.add(new Pair<String, String>("sNomeProvedor", rfpRetorno.sNomeProvedor));
		valores.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(rfpRetorno.moderninha_pagseguro)));
		valores.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(rfpRetorno.tipo_cartao_pagseguro)));
		valores.add(new Pair<String, String>("label_pagseguro", rfpRetorno.label_pagseguro));
		valores.add(new Pair<String, String>("terminal_serial_number", rfpRetorno.terminal_serial_number));
		valores.add(new Pair<String, String>("transaction_code", rfpRetorno.transaction_code));
		valores.add(new Pair<String, String>("transaction_id", rfpRetorno.transaction_id));
		valores.add(new Pair<String, String>("holder_pagseguro", rfpRetorno.holder_pagseguro));
		valores.add(new Pair<String, String>("bin_pagseguro", rfpRetorno.bin_pagseguro));
		valores.add(new Pair<String, String>("card_application", rfpRetorno.card_application));
		valores.add(new Pair<String, String>("card_cryptogram", rfpRetorno.card_cryptogram));
		valores.add(new Pair<String, String>("holder_name", rfpRetorno.holder_name));
		valores.add(new Pair<String, String>("extended_holder_name", rfpRetorno.extended_holder_name));
		valores.add(new Pair<String, String>("user_reference_pagseguro", rfpRetorno.user_reference_pagseguro));
		valores.add(new Pair<String, String>("buyer_name_pagseguro", rfpRetorno.buyer_name_pagseguro));
		valores.add(new Pair<String, String>("available_balance", rfpRetorno.available_balance));
		valores.add(new Pair<String, String>("message_pagseguro", rfpRetorno.message_pagseguro));
		valores.add(new Pair<String, String>("flag_pix", Integer.toString(rfpRetorno.flag_pix)));
		valores.add(new Pair<String, String>("cvNumber", rfpRetorno.cvNumber));
		
		//MAQUIENTA DINAMICA
		valores.add(new Pair<String, String>("codigo_venda_forma_pagamento_pendente", Integer.toString(codigoVendaFormaPagamentoPendente)));
		
		
		////////////////////////////////INICIO ENVIA PRODUTOS DA VENDA/////////////////////////////////
		try
		{
			// Starts as an empty string, so a pending payment sends an empty product list.
			String json_produtos = "";
			
			// Products are fetched only when codigoVendaFormaPagamentoPendente is 0. For example,
			// a pending code of 0 sends the sale's products, and a pending code of 15 sends "".
			if(codigoVendaFormaPagamentoPendente == 0)
				json_produtos = CaixaActivity.enviarProdutosOfflineVenda(codigoVendaAux);
			
			// A null product JSON here does not cancel the save; the payment is sent with an empty
			// product list instead.
			if(json_produtos == null)//envia sem produtos
			json_produtos = "";
	
			// If fetching products throws, this line is skipped and the request carries no
			// json_produtos pair.
			valores.add(new Pair<String, String>("json_produtos", json_produtos));
		}//fim tentar
		catch(Exception e)
		{
			e.printStackTrace();
		}
		////////////////////////////////FIM ENVIA PRODUTOS DA VENDA/////////////////////////////////
		
		int timeOutConnection = 60000;
		// Both timeouts are 60 s, so an unanswered attempt can take about a minute.
		int timeOutSocket = 60000;
	
		// A null reply is handled just below as a connection failure.
		String strRetorno = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), valores,timeOutConnection,timeOutSocket);
	
		// A null reply waits 2 s and restarts the loop through the connectivity check.
		if(strRetorno == null)
		{
		FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): " + countTentativas);
		validoInserirCancelarVendaWeb = false;
		countTentativas++;
		Thread.sleep(2000);
		continue;
		}
		
		else
		{
		 //Object not found!
		if(strRetorno.contains("<h1>Object not found!</h1>"))//caso seja url inexistente
		{
		FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente + " #051. Tentativa(s): " + countTentativas);
		validoInserirCancelarVendaWeb = false;
		countTentativas++;
		Thread.sleep(2000);
		continue;
		}
		}
	
	
		// The reply is a JSON array whose first element is parsed as the result object. Any other
		// shape throws into the 20 s catch.
		JSONArray jArray = new JSONArray(strRetorno);
		String resultado = jArray.getString(0);
		JSONObject objJson = new JSONObject(resultado);
		
		// Success only ends the loop. No local list, discount or product status is touched, and
		// "codigo_venda_forma_pagamento" is not read.
		if(objJson.getInt("valido") == 1)
		{
			verificado = true;
		}
		else
		{
			// The server's message is shown and the same data is resent after 2 s.
			FuncoesGlobal.showToast(objJson.getString("mensagem") + " #061. Tentativa(s): " + countTentativas);
			validoInserirCancelarVendaWeb = false;
			countTentativas++;
			Thread.sleep(2000);
		}
		}//fim tentar
		catch(Exception e)
		{
		// Any exception during the attempt is reported with its text, and the next try waits 20 s.
		e.printStackTrace();
		FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas  + e);
		validoInserirCancelarVendaWeb = false;
		countTentativas++;
		Thread.sleep(20000);
	
		}
		}//fim tentar
		catch(Exception e)
		{
		// Handles exceptions thrown from the inner catch itself, such as an interrupted sleep,
		// with the same 20 s wait.
		e.printStackTrace();
		FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas  + e);
		validoInserirCancelarVendaWeb = false;
		countTentativas++;
		Thread.sleep(20000);
		}
		}//fim verifica internet
		else
		{
		// Without connectivity nothing is sent, and the loop rechecks every 2 s.
		FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + countTentativas);
		validoInserirCancelarVendaWeb = false;
		Thread.sleep(2000);
		countTentativas++;
		}
	
		}//fim enquanto nao verificou
	
		}//fim tentar
		catch(Exception e)
		{
		// An exception reaching here, such as an interrupted sleep outside the inner try blocks,
		// ends the method without a confirmed save.
		e.printStackTrace();
		}
	
		// Garbage-collection hint after the loop; it has no effect on the data sent.
		System.gc();
		
	}//fim metodo
	
	
	
	/**
	 * Sends one cancel request for a payment, with no retry loop, using the payment's server id
	 * plus every detail from CaixaActivity.rfpTemp. CaixaActivity.rfpTemp must be non-null and
	 * refer to the payment being cancelled. On acceptance, and when flagVendaPrincipal is 0, that
	 * payment and its child payments are marked cancelled in arrRelacaoFormaPagamento. Failures
	 * are shown in a dialog and clear the shared flag.
	 */
	public static void salvarEstornoPagamento(int codigoVendaFormaPagamento, int flagVendaPrincipal)
	{
		
		try 
		{
			// The flag starts true and is cleared by each failure below. Callers read it after
			// this method returns.
			validoInserirCancelarVendaWeb = true;
		
			//envia os dados para o webservice
			String clienteConexao = Constantes.getClienteConexao();
			// A blank connection name only clears the flag. The request below is still built and
			// sent either way.
			if (clienteConexao==null || clienteConexao.trim().equals(""))
				validoInserirCancelarVendaWeb = false;
			
	    	// The cancel is attempted only with connectivity; otherwise a single dialog is shown
	    	// and nothing is retried.
	    	if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()))
	    	{
	    		try 
				{
					List<Pair<String, String>> valores = new ArrayList<Pair<String, String>>();
		        	
	         		// "cancelarVendaFormaPagamento" selects the cancel operation on the server.
	         		// codigo_venda_forma_pagamento identifies which saved payment to cancel.
	         		valores.add(new Pair<String, String>("metodo", "cancelarVendaFormaPagamento"));
	         		valores.add(new Pair<String, String>("cliente_conexao", clienteConexao));
	         		valores.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
	         		valores.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
	         		valores.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
	         		valores.add(new Pair<String, String>("codigo_venda_forma_pagamento", Integer.toString(codigoVendaFormaPagamento)));
	         		// The sale code comes only from CaixaActivity.codigoVenda, with no fallback
	         		// code as in the save methods.
	         		valores.add(new Pair<String, String>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
	         		valores.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
	         		
	         		// All remaining fields are taken from the in-memory copy of the payment, so
	         		// rfpTemp must hold the same payment as codigoVendaFormaPagamento.
	         		valores.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(CaixaActivity.rfpTemp.codigoFormaPagamento)));
	         		valores.add(new Pair<String, String>("valor_recebido", Float.toString(CaixaActivity.rfpTemp.valorRecebido)));
	         		valores.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.CODIGO_MODALIDADE_PAGAMENTO));
	         		valores.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.TEXTO_MODALIDADE_PAGAMENTO));
	         		valores.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", CaixaActivity.rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
	         		valores.add(new Pair<String, String>("DATA_HORA_TRANSACAO", CaixaActivity.rfpTemp.DATA_HORA_TRANSACAO));
	         		valores.add(new Pair<String, String>("COMPROVANTE_CLIENTE", CaixaActivity.rfpTemp.COMPROVANTE_CLIENTE));
	         		valores.add(new Pair<String, String>("COMPROVANTE_ESTAB", CaixaActivity.rfpTemp.COMPROVANTE_ESTAB));
	         		valores.add(new Pair<String, String>("NOME_INSTITUICAO", CaixaActivity.rfpTemp.NOME_INSTITUICAO));
	         		valores.add(new Pair<String, String>("INDICE_TIPO_CARTAO", CaixaActivity.rfpTemp.INDICE_TIPO_CARTAO));
	         		valores.add(new Pair<String, String>("NSU_SITEF", CaixaActivity.rfpTemp.NSU_SITEF));
	         		valores.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", CaixaActivity.rfpTemp.NSU_HOST_AUTORIZADOR));
	         		valores.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", CaixaActivity.rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
	         		valores.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", CaixaActivity.rfpTemp.DIGITOS_BIN_CARTAO));
	         		valores.add(new Pair<String, String>("SALDO_A_PAGAR", CaixaActivity.rfpTemp.SALDO_A_PAGAR));
	         		
	         		valores.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", CaixaActivity.rfpTemp.VALOR_TOTAL_RECEBIDO));
	         		valores.add(new Pair<String, String>("VALOR_ENTRADA", CaixaActivity.rfpTemp.VALOR_ENTRADA));
	         		valores.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", CaixaActivity.rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA));
	         		valores.add(new Pair<String, String>("VALOR_GORJETA", CaixaActivity.rfpTemp.VALOR_GORJETA));
	         		valores.add(new Pair<String, String>("VALOR_DEVOLUCAO", CaixaActivity.rfpTemp.VALOR_DEVOLUCAO));
	         		valores.add(new Pair<String, String>("VALOR_PAGAMENTO", CaixaActivity.rfpTemp.VALOR_PAGAMENTO));
	         		valores.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", CaixaActivity.rfpTemp.CODIGO_ESTABELECIMENTO));
	         		valores.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", CaixaActivity.rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO));
	         		valores.add(new Pair<String, String>("TAXA_SERVICO", CaixaActivity.rfpTemp.TAXA_SERVICO));
	         		valores.add(new Pair<String, String>("NUMERO_PARCELAS", CaixaActivity.rfpTemp.NUMERO_PARCELAS));
	         		valores.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", CaixaActivity.rfpTemp.PRIMEIRA_PARCELA_A_VISTA));
	         		valores.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", CaixaActivity.rfpTemp.INTERVALO_DIAS_PARCELA));
	         		valores.add(new Pair<String, String>("SE_MES_FECHADO", CaixaActivity.rfpTemp.SE_MES_FECHADO));
	         		valores.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", CaixaActivity.rfpTemp.NSU_SITEF_ORIGINAL));
	         		valores.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", CaixaActivity.rfpTemp.NSU_CORRESPONDENTE_BANCARIO));
	         		valores.add(new Pair<String, String>("cupom_fiscal", CaixaActivity.rfpTemp.cupom_fiscal));
            		valores.add(new Pair<String, String>("data_fiscal", CaixaActivity.rfpTemp.data_fiscal));
                 	valores.add(new Pair<String, String>("horario", CaixaActivity.rfpTemp.horario));
                 	valores.add(new Pair<String, String>("operador", CaixaActivity.rfpTemp.operador));
            		valores.add(new Pair<String, String>("sNomeCartao", CaixaActivity.rfpTemp.sNomeCartao));
            		valores.add(new Pair<String, String>("sNomeProvedor", CaixaActivity.rfpTemp.sNomeProvedor));
            		valores.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(CaixaActivity.rfpTemp.moderninha_pagseguro)));
            		valores.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(CaixaActivity.rfpTemp.tipo_cartao_pagseguro)));
	         		valores.add(new Pair<String, String>("transaction_code", CaixaActivity.rfpTemp.transaction_code));
	         		valores.add(new Pair<String, String>("transaction_id", CaixaActivity.rfpTemp.transaction_id));
	         		// Adds the note that CaixaActivity holds for cancellations after the fiscal
	         		// deadline, sent as it stands.
	         		valores.add(new Pair<String, String>("observacaoCanceladoAposPrazoSefaz", CaixaActivity.observacaoCanceladoAposPrazoSefaz));
		        	
					// A shorter 20 s timeout is used because this is a single interactive attempt,
					// not a background retry loop.
					int timeOutConnection = 20000;
				    int timeOutSocket = 20000;
	
					String strRetorno = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), valores,timeOutConnection,timeOutSocket);
					
					// A null reply shows a dialog and becomes "", so the contains check below does
					// not fail on null.
					if(strRetorno == null)
					{
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha na conexão com o servidor. Verifique sua internet!", 0, 0);
						validoInserirCancelarVendaWeb = false;
						// The empty reply then fails JSON parsing, and the catch below shows a
						// second, generic dialog.
						strRetorno = "";
					}
				     
				     //Object not found!
					if(strRetorno.contains("<h1>Object not found!</h1>"))//caso seja url inexistente
					{
						FuncoesGlobal.AtivaDialogHandler(1,TextosIdiomas.str_aviso,TextosIdiomas.msg_url_inexistente,0,0);
						validoInserirCancelarVendaWeb = false;
					}
					
					
					// Same reply format as the save requests: an array whose first element is
					// parsed as the result object.
					JSONArray jArray = new JSONArray(strRetorno);
					String resultado = jArray.getString(0);
					JSONObject objJson = new JSONObject(resultado);
					
					// Only valido == 1 counts as a completed cancel; any other value shows the
					// server's message.
					if(objJson.getInt("valido") == 1)
					{
						// With flagVendaPrincipal 0, the local payment list is updated too; any
						// other value leaves the list untouched.
						if(flagVendaPrincipal == 0)
						{
							// indexOf finds rfpTemp by equals. It must be in
							// arrRelacaoFormaPagamento, or this lookup and the next line fail and
							// the generic dialog is shown.
							int current = CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp);
							CaixaActivity.arrRelacaoFormaPagamento.get(current).flagCancelado = 1;
							try {
				                //pega ID do pagamento principal
				                RelacaoFormaPagamento rfpTempAux = CaixaActivity.arrRelacaoFormaPagamento.get(current);
		                        // The cancelled payment's server id is what child payments store
		                        // as their parent reference.
		                        int id_pagamento = rfpTempAux.codigoVendaFormaPagamento;
		                        
		                        //cancela os pagamentos filhos
	                            for(RelacaoFormaPagamento rfp : CaixaActivity.arrRelacaoFormaPagamento)
	                            {
	                                // Marks every child whose parent id matches. For example, with
	                                // id 40, every entry whose codigoVendaFormaPagPai is 40 gets
	                                // flagCancelado 1. An entry whose parent id happens to be the
	                                // same number would also match.
	                                if(id_pagamento == rfp.codigoVendaFormaPagPai)
                                    {
                                        rfp.flagCancelado = 1;
                                    }
	                            }
							} catch (Exception e) {
								e.printStackTrace();
							}
					    }
						
						
						// Success calls the dialog handler with code 5 and empty texts, then shows
						// an "Ok" toast.
						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
						FuncoesGlobal.showToast("Ok");
			
					} 
					else
					{
						// The server's "mensagem" is appended to the error dialog, and the flag is
						// cleared.
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Erro ao estornar pagamento! \n" + objJson.getString("mensagem"), 0, 0);
						validoInserirCancelarVendaWeb = false;
					}
				
        		}//fim tentar
				catch(Exception e) 
				{ 
					e.printStackTrace();
					// Any exception, including a parse failure of an empty or HTML reply, ends up
					// as this generic dialog.
					FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,"Ops! Erro no webservice.",0,0);
					validoInserirCancelarVendaWeb = false;
				}
	    	}//fim verifica internet
        	else
        	{
        		// In this branch the flag keeps the value set at the top of the method; only the
        		// dialog reports the problem.
        		FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida,0,0);
        	}

		}//fim tentar
		catch(Exception e) 
		{ 
			// Catches anything thrown outside the inner try, such as a failure while showing the
			// no-connection dialog, and only prints it.
			e.printStackTrace();
		}
		
	}//fim metodo
	
	
	/**
	 * Builds the same payment record as salvarVendaFormaPagamento, but without cvNumber, and
	 * stores it in CaixaActivity.rfpFiadoMaquinetas instead of sending it. The loop below only
	 * waits for connectivity and for the current context to be a CaixaActivity. It blocks the
	 * calling thread until both hold.
	 */
	public static void guardarDadosPagamentoFiado(String clienteConexao,String parcelas, String descricaoFormaPagamento, float valorPago, 
            String data, String hora, String nsu, String valor, String sNomeCartao, String label, int tipo, String serial_number, String transaction_code, 
            String transaction_id, String holder_pagseguro, String bin_pagseguro, String card_application, String card_cryptogram, String holder_name, String extended_holder_name,
            String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message, int flag_pix, int codigoVendaAux) 
    {
		try 
		{
			// A null installment count becomes "1", giving quantity 1 and the A_VISTA text.
			if(parcelas==null)
				parcelas = "1";
		
			// Built once; every pass of the loop below stores this same instance.
			RelacaoFormaPagamento rfpRetorno = new RelacaoFormaPagamento();
			
			/******VALIDA CAMPOS******/
			try 
			{
				// The flag starts true and is cleared by each failure below.
				validoInserirCancelarVendaWeb = true;
		
				//codigo forma pagamento
				int codigoFormaPagamento = 1;
		
				//descricao forma pagamento
				String descricao_forma_pagamento = descricaoFormaPagamento;
		
				// Same modality mapping: 11, 12 and 13 give "02", 2 gives "01", 3 gives "03", and
				// anything else gives "04".
				String codigoModalidadePagamento = "04";
				if(tipo == 11 || tipo == 12 || tipo == 13)
					codigoModalidadePagamento = "02";
				if(tipo == 2)
					codigoModalidadePagamento = "01";
				if(tipo == 3)
					codigoModalidadePagamento = "03";
		
		
				// For example, parcelas "4" gives A_PRAZO; a non-numeric value throws into the
				// catch below.
				String textoModalidadePagamento = "A_VISTA";
				if(Integer.parseInt(parcelas) > 1)
					textoModalidadePagamento = "A_PRAZO";
		
		
				// Fiscal date and time come from the device clock, independent of the data and
				// hora arguments.
				DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		        String data_fiscal = dateFormat.format(new Date());
				
				DateFormat dateFormatHora = new SimpleDateFormat("HHmmss");
				String horario = dateFormatHora.format(new Date());
				
				
				// Null optional fields become empty strings so the stored record holds "" instead
				// of null.
				if(label==null)label="";
				if(serial_number==null)serial_number="";
				if(transaction_code==null)transaction_code="";
				if(transaction_id==null)transaction_id="";
				if(holder_pagseguro==null)holder_pagseguro="";
				if(bin_pagseguro==null)bin_pagseguro="";
				if(card_application==null)card_application="";
				if(card_cryptogram==null)card_cryptogram="";
				if(holder_name==null)holder_name="";
				if(extended_holder_name==null)extended_holder_name="";
				if(user_reference_pagseguro==null)user_reference_pagseguro="";
				if(buyer_name_pagseguro==null)buyer_name_pagseguro="";
				if(available_balance==null)available_balance="";
				if(message==null)message="";
				 
				rfpRetorno.codigoFormaPagamento = codigoFormaPagamento;
				rfpRetorno.descricaoFormaPagamento = descricao_forma_pagamento;
				rfpRetorno.qtdParcelas = Integer.parseInt(parcelas);
				rfpRetorno.valorPago = valorPago;
				rfpRetorno.valorRecebido = valorPago;
				rfpRetorno.valorTroco = 0;
				rfpRetorno.flagCancelado = 0;
				rfpRetorno.CODIGO_MODALIDADE_PAGAMENTO = codigoModalidadePagamento;
				rfpRetorno.TEXTO_MODALIDADE_PAGAMENTO = textoModalidadePagamento;
				rfpRetorno.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
				rfpRetorno.DATA_HORA_TRANSACAO = data + " " + hora;
				rfpRetorno.COMPROVANTE_CLIENTE = "";
				rfpRetorno.COMPROVANTE_ESTAB = "";
				rfpRetorno.NOME_INSTITUICAO = "";
				rfpRetorno.INDICE_TIPO_CARTAO = "";
				rfpRetorno.NSU_SITEF = nsu;
				rfpRetorno.NSU_HOST_AUTORIZADOR = nsu;
				rfpRetorno.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
				rfpRetorno.DIGITOS_BIN_CARTAO = "";
				rfpRetorno.SALDO_A_PAGAR = "0";
				rfpRetorno.VALOR_TOTAL_RECEBIDO = valor;
				rfpRetorno.VALOR_ENTRADA = "0";
				rfpRetorno.DATA_PRIMEIRA_PARCELA_COMPRA = "";
				rfpRetorno.VALOR_GORJETA = "";
				rfpRetorno.VALOR_DEVOLUCAO = "";
				rfpRetorno.VALOR_PAGAMENTO = valor;
				rfpRetorno.CODIGO_ESTABELECIMENTO = "";
				rfpRetorno.CODIGO_REDE_AUTORIZADORA_SERVICO = "";
				rfpRetorno.TAXA_SERVICO = "";
				rfpRetorno.NUMERO_PARCELAS = parcelas;
				rfpRetorno.PRIMEIRA_PARCELA_A_VISTA = "";
				rfpRetorno.INTERVALO_DIAS_PARCELA = "";
				rfpRetorno.SE_MES_FECHADO = "";
				rfpRetorno.NSU_SITEF_ORIGINAL = nsu;
				rfpRetorno.NSU_CORRESPONDENTE_BANCARIO = nsu;
				rfpRetorno.cupom_fiscal = "";
				rfpRetorno.data_fiscal = data_fiscal;
				rfpRetorno.horario = horario;
				rfpRetorno.operador = Constantes.getLoginUsuario();
				rfpRetorno.sNomeCartao = sNomeCartao;
				rfpRetorno.sNomeProvedor = "GETNET";
				rfpRetorno.moderninha_pagseguro = 1;
				rfpRetorno.tipo_cartao_pagseguro = tipo;
				rfpRetorno.label_pagseguro = label;
				rfpRetorno.terminal_serial_number = serial_number;
				rfpRetorno.transaction_code = transaction_code;
				rfpRetorno.transaction_id = transaction_id;
				rfpRetorno.holder_pagseguro = holder_pagseguro;
				rfpRetorno.bin_pagseguro = bin_pagseguro;
				rfpRetorno.card_application = card_application;
				rfpRetorno.card_cryptogram = card_cryptogram;
				rfpRetorno.holder_name = holder_name;
				rfpRetorno.extended_holder_name = extended_holder_name;
				rfpRetorno.user_reference_pagseguro = user_reference_pagseguro;
				rfpRetorno.buyer_name_pagseguro = buyer_name_pagseguro;
				rfpRetorno.available_balance = available_balance;
				rfpRetorno.message_pagseguro = message;
				// cvNumber is not set on this record, since this method has no such parameter.
				rfpRetorno.flag_pix = flag_pix;
				 
		
			}//fim tentar
			catch(Exception e) 
			{ 
				e.printStackTrace();
				FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);
			    validoInserirCancelarVendaWeb = false;
			    countTentativas++;
			    try {
			    	// Re-enters the method with the same arguments. The nested call stores its own
			    	// record, and then this call goes on and stores its own record afterwards.
			    	guardarDadosPagamentoFiado(clienteConexao,parcelas, descricaoFormaPagamento, valorPago, 
			    		data, hora, nsu, valor, sNomeCartao, label, tipo,
			    		serial_number, transaction_code, transaction_id, holder_pagseguro,
			    		bin_pagseguro, card_application, card_cryptogram, holder_name,extended_holder_name,
			            user_reference_pagseguro, buyer_name_pagseguro, available_balance, message, flag_pix, codigoVendaAux);
				} 
				catch (Exception ex) 
				{
					ex.printStackTrace();
				} 
			}
				
			/////////////////////////INICIO INSERIR EVENDA FORMA PAGAMENTO NA SESSAO//////////////////////////////
			boolean verificado = false;
			// Exits only once the record has been stored, or when an exception reaches the
			// outermost catch.
			while(verificado == false)//enquanto nao verificou
			{
				//verifica se possui conexao com a internet
				if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()))
				{
					try
					{
						//o contexto atual precisa ser o caixa
						CaixaActivity caixaActivity = (CaixaActivity) Constantes.getCtxAtual();
		
						//armazena os dados de pagamento fiado
						CaixaActivity.rfpFiadoMaquinetas = rfpRetorno;
						verificado = true;
			/////////////////////////FIM INSERIR EVENDA FORMA PAGAMENTO NA SESSAO//////////////////////////////
					}//fim tentar
					catch(Exception e) 
					{ 
						e.printStackTrace();
						// A failed cast or any other exception waits 20 s before the next check.
						FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas  + e);
					    validoInserirCancelarVendaWeb = false;
					    countTentativas++;
					    Thread.sleep(20000);
					}
				}//fim verifica internet
				else
				{
					// Without connectivity the loop rechecks every 2 s, counting each check as an
					// attempt.
					FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + countTentativas);
					validoInserirCancelarVendaWeb = false;
					Thread.sleep(2000);
					countTentativas++;
				}
			
			}//fim enquanto nao verificou
		
		}//fim tentar
		catch(Exception e) 
		{ 
			// An interruption of the 2 s sleep, or of the sleep inside the catch, ends the method
			// here; in that case the record may not be stored.
			e.printStackTrace();
		}
		
		// Garbage-collection hint after the loop; it has no effect on the stored record.
		System.gc();
		
    }//fim metodo
	
	/**
	 * Shared success flag: each public method sets it true at entry and the failure paths set it
	 * false. It is package-private, so other classes in this package can read it after a call.
	 */
	static boolean validoInserirCancelarVendaWeb = true;
	/**
	 * Attempt counter shown in retry messages. It starts at 1 and is incremented on each failure.
	 * Nothing in this class resets it, so the count carries over from one call to the next.
	 */
	static int countTentativas = 1;
}
