/*
 * Turns the outcome of a card or Pix payment into a RelacaoFormaPagamento and reports it to the
 * web service. Each save method builds the record once, then repeats a blocking form POST to
 * Constantes.getURLWebService(). The "metodo" parameter picks the server operation, and the first
 * JSON row of the reply holds valido and mensagem. Only salvarVendaFormaPagamento adds the
 * accepted record to CaixaActivity.arrRelacaoFormaPagamento. The estorno methods later search that
 * list for CaixaActivity.rfpTemp to mark it and its child payments cancelled. All methods write
 * the static outcome flag, and the save methods also share the static attempt counter.
 */
package raj.stone;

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

/**
 * Static helpers that turn the result of a card or Pix payment into a RelacaoFormaPagamento and
 * record it on the web service. The salvar* methods keep retrying until the server accepts, unless
 * the installment count is not a number. The
 * estorno methods try once. guardarDadosPagamentoFiado only keeps the record in memory. Every
 * method blocks the calling thread, including during the waits between attempts.
 */
public class TransacaoStone {
	/**
	 * Attempt number shown in the retry toasts of the save methods. It starts at 1, each failure
	 * path adds one, and nothing in this class resets it, so the numbering carries over between
	 * calls. After three failures and a success, the first failure of the next payment reports 4.
	 */
	static int countTentativas = 1;
	/**
	 * Outcome flag written by every method here. It is set true at the start of each record build
	 * and at the start of each estorno call, and set false by each failure path. A successful
	 * reply does not touch it, so it ends false whenever a failure was reported after the last
	 * point that set it true.
	 */
	static boolean validoInserirCancelarVendaWeb = true;
	
	/**
	 * Builds the payment record from the terminal data and posts it with metodo
	 * "inserirVendaFormaPagamento", sending the sale's products along with it. On success it
	 * stores the server's codigo_venda_forma_pagamento in the record and adds the record to
	 * CaixaActivity.arrRelacaoFormaPagamento. It does not return until the server answers valido =
	 * 1, until the product list comes back null, or at once when the installment count is not a
	 * number.
	 */
	public static void salvarVendaFormaPagamento(String cliente_conexao, String qtd_parcelas, String descricao, float valor_pago, String dataTransacao, String horaTransacao, String nsu, String valorTotalRecebido, 
			String nome_cartao, String label_pagseguro, int tipo_cartao_pagseguro, String terminal_serial_number, String transaction_code, String transaction_id, String holder_pagseguro, String bin_pagseguro, String card_application,
            String card_cryptogram, String holder_name, String extended_holder_name, String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message_pagseguro, int flag_pix, int codigoVendaAux, String cvNumber){
		
		RelacaoFormaPagamento rfp = null;
		try{
			// A missing count is treated as one installment, so the payment comes out as
			// "A_VISTA". Any other text that parseInt rejects, such as "" or "2x", ends the call
			// in the catch below without a request.
			if(qtd_parcelas == null)
				qtd_parcelas = "1";
			
			// One record instance serves the whole call. Each attempt below rebuilds the parameter
			// list from it, and on acceptance this same object goes into the shared list.
			rfp = new RelacaoFormaPagamento();
			
			boolean concluido = false;
			
			// In practice this body runs once. The inner loop below is left only by the break that
			// sets concluido, by the return when the product list is null, or by an exception
			// thrown outside its try, which the method's outer catch takes.
			while(concluido == false){
				try{	
					// Each build starts with the flag true, and every failure branch below sets it
					// back to false.
					validoInserirCancelarVendaWeb = true;
					
					// Defaults for any card type not listed below: code "04" and text "A_VISTA".
					String CODIGO_MODALIDADE_PAGAMENTO = "04";
					String TEXTO_MODALIDADE_PAGAMENTO = "A_VISTA";
					// Installments alone decide the text. "3" gives 3 > 1 and "A_PRAZO", while
					// "1", "0" or "-2" keep "A_VISTA". A leading zero is accepted, so "02" also
					// gives "A_PRAZO".
					if(Integer.parseInt(qtd_parcelas) > 1)
						TEXTO_MODALIDADE_PAGAMENTO = "A_PRAZO";
					// The card type decides the code independently of installments: 11, 12 or 13
					// give "02", 3 gives "03", 2 gives "01", and anything else keeps "04". So type
					// 2 paid in "3" installments yields "01" with "A_PRAZO".
					if(tipo_cartao_pagseguro == 11 || tipo_cartao_pagseguro == 12 || tipo_cartao_pagseguro == 13){
						CODIGO_MODALIDADE_PAGAMENTO = "02";
					}else if(tipo_cartao_pagseguro == 3){
						CODIGO_MODALIDADE_PAGAMENTO = "03";
					}else if(tipo_cartao_pagseguro == 2){
						CODIGO_MODALIDADE_PAGAMENTO = "01";
					}
					// Fiscal date and time come from the device clock when the record is built, as
					// eight digits year-month-day and six digits hour-minute-second. They are
					// independent of the terminal's dataTransacao and horaTransacao, and the two
					// Date objects are read separately.
					String data_fiscal = new SimpleDateFormat("yyyyMMdd").format(new Date());
					String horario =  new SimpleDateFormat("HHmmss").format(new Date());
					
					// Fourteen optional terminal fields are replaced by "" so that the record and
					// the parameters built from them hold no null. descricao, nsu,
					// valorTotalRecebido, nome_cartao and cvNumber are not defaulted and go out
					// exactly as passed. Because these lines reassign the parameters, the
					// recursive call below receives the defaulted values.
					if(label_pagseguro == null)
						label_pagseguro = "";
					if(terminal_serial_number == null)
						terminal_serial_number = "";
					if(transaction_code == null)
						transaction_code = "";
					if(transaction_id == null)
						transaction_id = "";
					if(holder_pagseguro == null)
						holder_pagseguro = "";
					if(bin_pagseguro == null)
						bin_pagseguro = "";
					if(card_application == null)
						card_application = "";
					if(card_cryptogram == null)
						card_cryptogram = "";
					if(holder_name == null)
						holder_name = "";
					if(extended_holder_name == null)
						extended_holder_name = "";
					if(user_reference_pagseguro == null)
						user_reference_pagseguro = "";
					if(buyer_name_pagseguro == null)
						buyer_name_pagseguro = "";
					if(available_balance == null)
						available_balance = "";
					if(message_pagseguro == null)
						message_pagseguro = "";
								
					// codigoFormaPagamento is fixed at 1, valor_pago fills both the paid and
					// received amounts with zero change, and the nsu is copied into both NSU
					// fields here and into two more on the next lines. DATA_HORA_TRANSACAO joins
					// the terminal date and time with one space, so "D" and "T" become "D T".
					// qtd_parcelas is parsed a second time here, with the same outcome as above.
					rfp.codigoFormaPagamento = 1; 		rfp.descricaoFormaPagamento = descricao; rfp.qtdParcelas = Integer.parseInt(qtd_parcelas); rfp.valorPago = valor_pago; rfp.valorRecebido = valor_pago; rfp.valorTroco = 0; rfp.flagCancelado = 0; rfp.CODIGO_MODALIDADE_PAGAMENTO = CODIGO_MODALIDADE_PAGAMENTO; rfp.TEXTO_MODALIDADE_PAGAMENTO = TEXTO_MODALIDADE_PAGAMENTO; rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = ""; rfp.DATA_HORA_TRANSACAO = dataTransacao+" "+horaTransacao;			rfp.COMPROVANTE_CLIENTE = ""; rfp.COMPROVANTE_ESTAB = ""; rfp.NOME_INSTITUICAO = ""; rfp.INDICE_TIPO_CARTAO = ""; rfp.NSU_SITEF = nsu; rfp.NSU_HOST_AUTORIZADOR = nsu; rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = ""; rfp.DIGITOS_BIN_CARTAO = "";
					// The float valor_pago and the text valorTotalRecebido are kept apart.
					// VALOR_TOTAL_RECEBIDO and VALOR_PAGAMENTO both take the text unchanged, while
					// the balance due and the down payment are fixed at "0".
					rfp.SALDO_A_PAGAR = "0"; rfp.VALOR_TOTAL_RECEBIDO = valorTotalRecebido; rfp.VALOR_ENTRADA = "0"; rfp.DATA_PRIMEIRA_PARCELA_COMPRA = ""; rfp.VALOR_GORJETA = ""; rfp.VALOR_DEVOLUCAO = ""; rfp.VALOR_PAGAMENTO = valorTotalRecebido; rfp.CODIGO_ESTABELECIMENTO = ""; rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = ""; rfp.TAXA_SERVICO = "";
					// NUMERO_PARCELAS keeps the installment text as given while qtdParcelas holds
					// the parsed number, so "02" is stored here as "02" but later sent as
					// qtd_parcelas "2". The operator login is read at build time, the provider
					// name is a fixed text, and moderninha_pagseguro is fixed at 1.
					rfp.NUMERO_PARCELAS = qtd_parcelas; rfp.PRIMEIRA_PARCELA_A_VISTA = ""; rfp.INTERVALO_DIAS_PARCELA = ""; rfp.SE_MES_FECHADO = ""; rfp.NSU_SITEF_ORIGINAL = nsu; rfp.NSU_CORRESPONDENTE_BANCARIO = nsu; rfp.cupom_fiscal = ""; rfp.data_fiscal = data_fiscal; rfp.horario = horario; rfp.operador = Constantes.getLoginUsuario(); rfp.sNomeCartao = nome_cartao; rfp.sNomeProvedor = "STONE"; rfp.moderninha_pagseguro = 1; rfp.tipo_cartao_pagseguro = tipo_cartao_pagseguro; 
					rfp.label_pagseguro = label_pagseguro; rfp.terminal_serial_number = terminal_serial_number; rfp.transaction_code = transaction_code; rfp.transaction_id = transaction_id; rfp.holder_pagseguro = holder_pagseguro; rfp.bin_pagseguro = bin_pagseguro; rfp.card_application = card_application;
					rfp.card_cryptogram = card_cryptogram; rfp.holder_name = holder_name; rfp.extended_holder_name = extended_holder_name; rfp.user_reference_pagseguro = user_reference_pagseguro; rfp.buyer_name_pagseguro = buyer_name_pagseguro; rfp.available_balance = available_balance; rfp.message_pagseguro = message_pagseguro;
					rfp.flag_pix  = flag_pix;
					// cvNumber is copied as given, null included.
					rfp.cvNumber = cvNumber;
					
				}catch(Exception e){
					// This catch covers only the build step above. Network and reply errors are
					// handled inside the loop below.
					e.printStackTrace();
					// The toast shows the counter before it is incremented, so the first failure
					// in a fresh process reads 1.
					FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): "+countTentativas);
					validoInserirCancelarVendaWeb = false;
					countTentativas++;	
					
					// A non-numeric installment count cannot succeed on a retry. The call ends
					// here with no request, no record in the list and no System.gc call.
					if(e instanceof NumberFormatException)
						return;
					//CHAMADA RECURSIVA
					try{
						// Any other build failure re-enters the whole method with the same,
						// already defaulted, arguments. The shared counter keeps climbing inside
						// the nested call, and each repeated failure adds a stack frame.
						salvarVendaFormaPagamento(cliente_conexao, qtd_parcelas, descricao, valor_pago, dataTransacao, horaTransacao, nsu, valorTotalRecebido, 
								nome_cartao, label_pagseguro, tipo_cartao_pagseguro, terminal_serial_number, transaction_code, transaction_id, holder_pagseguro, bin_pagseguro, card_application,
					            card_cryptogram, holder_name, extended_holder_name, user_reference_pagseguro, buyer_name_pagseguro, available_balance, message_pagseguro, flag_pix, codigoVendaAux, cvNumber);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				// One pass is one attempt. Connectivity, sale number, URL and product list are all
				// read again on each pass, so a value changed elsewhere between attempts is picked
				// up by the next one.
				while(concluido == false){
					// Without a connection no request is built. The else branch waits and checks
					// again, with no limit.
					if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){
						
						try{
							String metodo = "inserirVendaFormaPagamento";
							
							// The sale number comes from CaixaActivity unless it is not positive
							// and the auxiliary one is. codigoVenda 0 with codigoVendaAux 57 sends
							// 57, codigoVenda 12 with 57 sends 12, and both 0 sends 0. The
							// auxiliary number is also sent on its own below.
							int codigoVenda = CaixaActivity.codigoVenda;
							if(codigoVenda <= 0 && codigoVendaAux > 0)
								codigoVenda = codigoVendaAux;
							
							String link = Constantes.getURLWebService();
							List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
							
							// The server reads the operation from "metodo". The other keys are the
							// form field names sent as they stand, so renaming one changes the
							// request.
							params.add(new Pair<String, String>("metodo", metodo));
							  
							params.add(new Pair<String, String>("cliente_conexao", cliente_conexao));
							// The device identifier is sent by this method and by the
							// MaquinetaDinamica variant, but not by the TefRapido, matricula or
							// estorno requests.
							params.add(new Pair<String, String>("imei_dispositivo", Constantes.imei));
							params.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
							params.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
							params.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
							params.add(new Pair<String, String>("codigo_venda", Integer.toString(codigoVenda)));
							params.add(new Pair<String, String>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
							params.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
							
							// Numeric fields are turned into text here. Float.toString gives
							// "10.5" for 10.5f and "0.0" for the zero change, and qtd_parcelas is
							// the parsed number rather than the original text.
							params.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(rfp.codigoFormaPagamento))); params.add(new Pair<String, String>("descricao_forma_pagamento", rfp.descricaoFormaPagamento)); params.add(new Pair<String, String>("qtd_parcelas", Integer.toString(rfp.qtdParcelas))); params.add(new Pair<String, String>("valor_pago", Float.toString(rfp.valorPago))); params.add(new Pair<String, String>("valor_recebido", Float.toString(rfp.valorRecebido))); params.add(new Pair<String, String>("valor_troco", Float.toString(rfp.valorTroco))); params.add(new Pair<String, String>("flag_cancelado", Integer.toString(rfp.flagCancelado))); params.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", rfp.CODIGO_MODALIDADE_PAGAMENTO)); params.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", rfp.TEXTO_MODALIDADE_PAGAMENTO)); params.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM)); params.add(new Pair<String, String>("DATA_HORA_TRANSACAO", rfp.DATA_HORA_TRANSACAO)); params.add(new Pair<String, String>("COMPROVANTE_CLIENTE", rfp.COMPROVANTE_CLIENTE)); params.add(new Pair<String, String>("COMPROVANTE_ESTAB", rfp.COMPROVANTE_ESTAB)); params.add(new Pair<String, String>("NOME_INSTITUICAO", rfp.NOME_INSTITUICAO)); params.add(new Pair<String, String>("INDICE_TIPO_CARTAO", rfp.INDICE_TIPO_CARTAO)); params.add(new Pair<String, String>("NSU_SITEF", rfp.NSU_SITEF)); params.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", rfp.NSU_HOST_AUTORIZADOR)); params.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO)); params.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", rfp.DIGITOS_BIN_CARTAO));
							params.add(new Pair<String, String>("SALDO_A_PAGAR", rfp.SALDO_A_PAGAR)); params.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", rfp.VALOR_TOTAL_RECEBIDO)); params.add(new Pair<String, String>("VALOR_ENTRADA", rfp.VALOR_ENTRADA)); params.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", rfp.DATA_PRIMEIRA_PARCELA_COMPRA)); params.add(new Pair<String, String>("VALOR_GORJETA", rfp.VALOR_GORJETA)); params.add(new Pair<String, String>("VALOR_DEVOLUCAO", rfp.VALOR_DEVOLUCAO)); params.add(new Pair<String, String>("VALOR_PAGAMENTO", rfp.VALOR_PAGAMENTO)); params.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", rfp.CODIGO_ESTABELECIMENTO)); params.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfp.CODIGO_REDE_AUTORIZADORA_SERVICO)); params.add(new Pair<String, String>("TAXA_SERVICO", rfp.TAXA_SERVICO));
							params.add(new Pair<String, String>("NUMERO_PARCELAS", rfp.NUMERO_PARCELAS)); params.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", rfp.PRIMEIRA_PARCELA_A_VISTA)); params.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", rfp.INTERVALO_DIAS_PARCELA)); params.add(new Pair<String, String>("SE_MES_FECHADO", rfp.SE_MES_FECHADO)); params.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", rfp.NSU_SITEF_ORIGINAL)); params.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", rfp.NSU_CORRESPONDENTE_BANCARIO)); params.add(new Pair<String, String>("cupom_fiscal", rfp.cupom_fiscal)); params.add(new Pair<String, String>("data_fiscal", rfp.data_fiscal)); params.add(new Pair<String, String>("horario", rfp.horario)); params.add(new Pair<String, String>("operador", rfp.operador)); params.add(new Pair<String, String>("sNomeCartao", rfp.sNomeCartao)); params.add(new Pair<String, String>("sNomeProvedor", rfp.sNomeProvedor)); params.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(rfp.moderninha_pagseguro))); params.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(rfp.tipo_cartao_pagseguro)));
							params.add(new Pair<String, String>("label_pagseguro", rfp.label_pagseguro)); params.add(new Pair<String, String>("terminal_serial_number", rfp.terminal_serial_number)); params.add(new Pair<String, String>("transaction_code", rfp.transaction_code)); params.add(new Pair<String, String>("transaction_id", rfp.transaction_id)); params.add(new Pair<String, String>("holder_pagseguro", rfp.holder_pagseguro)); params.add(new Pair<String, String>("bin_pagseguro", rfp.bin_pagseguro)); params.add(new Pair<String, String>("card_application", rfp.card_application));
							params.add(new Pair<String, String>("card_cryptogram", rfp.card_cryptogram)); params.add(new Pair<String, String>("holder_name", rfp.holder_name)); params.add(new Pair<String, String>("extended_holder_name", rfp.extended_holder_name)); params.add(new Pair<String, String>("user_reference_pagseguro", rfp.user_reference_pagseguro)); params.add(new Pair<String, String>("buyer_name_pagseguro", rfp.buyer_name_pagseguro)); params.add(new Pair<String, String>("available_balance", rfp.available_balance)); params.add(new Pair<String, String>("message_pagseguro", rfp.message_pagseguro)); params.add(new Pair<String, String>("flag_pix", Integer.toString(rfp.flag_pix))); params.add(new Pair<String, String>("cvNumber", rfp.cvNumber));
							
							try{
								// Products are fetched for the same resolved sale number. A null
								// result ends the call at once and silently: no toast, no record
								// added and no System.gc. An exception is only logged, and the
								// request then goes out without json_produtos.
								String json_produtos = CaixaActivity.enviarProdutosOfflineVenda(codigoVenda);
								if(json_produtos == null)
									return;
								params.add(new Pair<String, String>("json_produtos", json_produtos));
							}catch(Exception e){
								e.printStackTrace();
							}
							
							// One POST per attempt, made on the calling thread, which stays
							// blocked for the whole exchange.
							String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(link, params, 60000, 60000);
							// A null reply counts as a failed attempt: after the 2-second wait the
							// loop goes straight to the next attempt, so the reply is not parsed
							// and the catch below does not count it a second time.
							if(resposta == null){
								FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): "+countTentativas);
								validoInserirCancelarVendaWeb = false;
								countTentativas++;
								Thread.sleep(2000);
								continue;
							}else{
								// A "not found" HTML page is reported with #051 and, after 2
								// seconds, the loop goes straight to the next attempt.
								if(resposta.contains("<h1>Object not found!</h1>")){
									FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente+" #051. Tentativa(s): "+countTentativas);
									validoInserirCancelarVendaWeb = false;
									countTentativas++;
									Thread.sleep(2000);
									continue;
								}
							}
							
							// The reply must be a JSON array, and its first element is read as
							// text and parsed a second time as the result row. An empty array or a
							// non-JSON body throws here and lands in the catch below, with its
							// 20-second wait.
							JSONArray resultadoWeb = new JSONArray(resposta);
							JSONObject row = new JSONObject(resultadoWeb.getString(0));

							boolean valido = false;
							// Only the value 1 counts as acceptance; any other value is a
							// rejection. A missing valido key throws and is handled as a #092
							// failure.
							if(row.getInt("valido")==1)
								valido = true;
							
							if(valido){
								try{
									// Product status is updated from the accepted row. Errors from
									// that update are swallowed, so they cannot turn an accepted
									// payment into a retry.
									CaixaActivity.atualizarStatusProdutosOffline(row);
								}catch(Exception e){e.printStackTrace();}
								// The server-assigned id is the key the estorno methods use to
								// find child payments of this record. A row without this key
								// throws here, after the product status update has already run,
								// and the attempt is handled as #092.
								rfp.codigoVendaFormaPagamento = row.getInt("codigo_venda_forma_pagamento");														
								
								//PREENCHE O CODIGO DA FORMA DE PAGAMENTO PAI DO DESCONTO PENDENTE
								if(CaixaActivity.valorDescontoPendenteSalvarBanco != null)
									CaixaActivity.valorDescontoPendenteSalvarBanco.codigo_venda_forma_pagamento_pai = rfp.codigoVendaFormaPagamento;
								
								// Among the save methods, only this one adds its record to the
								// shared list, and only after the server accepted it and the
								// pending discount, if any, was linked to its id. The estorno
								// methods look up CaixaActivity.rfpTemp in this list.
								CaixaActivity.arrRelacaoFormaPagamento.add(rfp);
								concluido = true;
								break;
							}else{
								// A rejection shows the server's own mensagem with #061, waits 2
								// seconds and resends the same record. There is no attempt limit,
								// so a payment the server keeps refusing holds the thread here.
								FuncoesGlobal.showToast(row.getString("mensagem")+" #061. Tentativa(s): "+countTentativas);
								validoInserirCancelarVendaWeb = false;
								countTentativas++;
								Thread.sleep(2000);
							}
							
							
						}catch(Exception e){
							// Any other error in the attempt, such as bad JSON or a missing key,
							// leads to a 20-second wait before the next try, ten times the other
							// waits. The exception text is appended to the toast.
							e.printStackTrace();
							FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): "+countTentativas+e);
							validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(20000);
						}
						
					}else{
						// With no connection nothing is sent. The loop waits 2 seconds per check
						// until the connection returns.
						FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet+" #091. Tentativa(s): "+countTentativas);
						validoInserirCancelarVendaWeb = false;
						// This sleep and the 20-second one sit outside the attempt's try. An
						// interrupt during either escapes to the method's outer catch and ends the
						// call without saving.
						Thread.sleep(2000);
						countTentativas++;
					}
				}
			}
		}catch(Exception ex){
			// Anything that escapes the loops is only logged. The caller gets no signal apart from
			// the outcome flag and the list contents.
			ex.printStackTrace();
		}
		// Reached after the loops finish or after the outer catch, but not after the early returns
		// above.
		System.gc();
	}
	
	/**
	 * Runs the same build and retry loop as salvarVendaFormaPagamento, with three differences. The
	 * sale is always identified by codigoVendaAux, sent as both codigo_venda and codigo_venda_aux.
	 * codigoVendaFormaPagamentoPendente goes with the request, and products are attached only when
	 * that pending id is 0. On acceptance nothing is kept locally: no server id, product status
	 * update, discount link or list entry, so the record is dropped when the method returns. A
	 * non-numeric installment count ends the call at once.
	 */
	public static void salvarVendaFormaPagamentoMaquinetaDinamica(String cliente_conexao, String qtd_parcelas, String descricao, float valor_pago, String dataTransacao, String horaTransacao, String nsu, String valorTotalRecebido, 
			String nome_cartao, String label_pagseguro, int tipo_cartao_pagseguro, String terminal_serial_number, String transaction_code, String transaction_id, String holder_pagseguro, String bin_pagseguro, String card_application,
            String card_cryptogram, String holder_name, String extended_holder_name, String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message_pagseguro, int flag_pix, int codigoVendaAux, String cvNumber, int codigoVendaFormaPagamentoPendente){
		
		RelacaoFormaPagamento rfp = null;
		try{
			if(qtd_parcelas == null)
				qtd_parcelas = "1";
			
			// The record here only feeds the parameters, and nothing outside the method keeps a
			// reference to it.
			rfp = new RelacaoFormaPagamento();
			
			boolean concluido = false;
			
			while(concluido == false){
				try{	
					validoInserirCancelarVendaWeb = true;
					
					String CODIGO_MODALIDADE_PAGAMENTO = "04";
					String TEXTO_MODALIDADE_PAGAMENTO = "A_VISTA";
					if(Integer.parseInt(qtd_parcelas) > 1)
						TEXTO_MODALIDADE_PAGAMENTO = "A_PRAZO";
					if(tipo_cartao_pagseguro == 11 || tipo_cartao_pagseguro == 12 || tipo_cartao_pagseguro == 13){
						CODIGO_MODALIDADE_PAGAMENTO = "02";
					}else if(tipo_cartao_pagseguro == 3){
						CODIGO_MODALIDADE_PAGAMENTO = "03";
					}else if(tipo_cartao_pagseguro == 2){
						CODIGO_MODALIDADE_PAGAMENTO = "01";
					}
					String data_fiscal = new SimpleDateFormat("yyyyMMdd").format(new Date());
					String horario =  new SimpleDateFormat("HHmmss").format(new Date());
					
					// The defaults and field values below repeat those of
					// salvarVendaFormaPagamento line for line. The five builders in this class are
					// separate copies.
					if(label_pagseguro == null)
						label_pagseguro = "";
					if(terminal_serial_number == null)
						terminal_serial_number = "";
					if(transaction_code == null)
						transaction_code = "";
					if(transaction_id == null)
						transaction_id = "";
					if(holder_pagseguro == null)
						holder_pagseguro = "";
					if(bin_pagseguro == null)
						bin_pagseguro = "";
					if(card_application == null)
						card_application = "";
					if(card_cryptogram == null)
						card_cryptogram = "";
					if(holder_name == null)
						holder_name = "";
					if(extended_holder_name == null)
						extended_holder_name = "";
					if(user_reference_pagseguro == null)
						user_reference_pagseguro = "";
					if(buyer_name_pagseguro == null)
						buyer_name_pagseguro = "";
					if(available_balance == null)
						available_balance = "";
					if(message_pagseguro == null)
						message_pagseguro = "";
								
					rfp.codigoFormaPagamento = 1; 		rfp.descricaoFormaPagamento = descricao; rfp.qtdParcelas = Integer.parseInt(qtd_parcelas); rfp.valorPago = valor_pago; rfp.valorRecebido = valor_pago; rfp.valorTroco = 0; rfp.flagCancelado = 0; rfp.CODIGO_MODALIDADE_PAGAMENTO = CODIGO_MODALIDADE_PAGAMENTO; rfp.TEXTO_MODALIDADE_PAGAMENTO = TEXTO_MODALIDADE_PAGAMENTO; rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = ""; rfp.DATA_HORA_TRANSACAO = dataTransacao+" "+horaTransacao;			rfp.COMPROVANTE_CLIENTE = ""; rfp.COMPROVANTE_ESTAB = ""; rfp.NOME_INSTITUICAO = ""; rfp.INDICE_TIPO_CARTAO = ""; rfp.NSU_SITEF = nsu; rfp.NSU_HOST_AUTORIZADOR = nsu; rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = ""; rfp.DIGITOS_BIN_CARTAO = "";
					rfp.SALDO_A_PAGAR = "0"; rfp.VALOR_TOTAL_RECEBIDO = valorTotalRecebido; rfp.VALOR_ENTRADA = "0"; rfp.DATA_PRIMEIRA_PARCELA_COMPRA = ""; rfp.VALOR_GORJETA = ""; rfp.VALOR_DEVOLUCAO = ""; rfp.VALOR_PAGAMENTO = valorTotalRecebido; rfp.CODIGO_ESTABELECIMENTO = ""; rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = ""; rfp.TAXA_SERVICO = "";
					rfp.NUMERO_PARCELAS = qtd_parcelas; rfp.PRIMEIRA_PARCELA_A_VISTA = ""; rfp.INTERVALO_DIAS_PARCELA = ""; rfp.SE_MES_FECHADO = ""; rfp.NSU_SITEF_ORIGINAL = nsu; rfp.NSU_CORRESPONDENTE_BANCARIO = nsu; rfp.cupom_fiscal = ""; rfp.data_fiscal = data_fiscal; rfp.horario = horario; rfp.operador = Constantes.getLoginUsuario(); rfp.sNomeCartao = nome_cartao; rfp.sNomeProvedor = "STONE"; rfp.moderninha_pagseguro = 1; rfp.tipo_cartao_pagseguro = tipo_cartao_pagseguro; 
					rfp.label_pagseguro = label_pagseguro; rfp.terminal_serial_number = terminal_serial_number; rfp.transaction_code = transaction_code; rfp.transaction_id = transaction_id; rfp.holder_pagseguro = holder_pagseguro; rfp.bin_pagseguro = bin_pagseguro; rfp.card_application = card_application;
					rfp.card_cryptogram = card_cryptogram; rfp.holder_name = holder_name; rfp.extended_holder_name = extended_holder_name; rfp.user_reference_pagseguro = user_reference_pagseguro; rfp.buyer_name_pagseguro = buyer_name_pagseguro; rfp.available_balance = available_balance; rfp.message_pagseguro = message_pagseguro;
					rfp.flag_pix  = flag_pix;
					rfp.cvNumber = cvNumber;
					
				}catch(Exception e){
					e.printStackTrace();
					FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): "+countTentativas);
					validoInserirCancelarVendaWeb = false;
					countTentativas++;	
					
					// As in the other builders, a non-numeric count returns with nothing sent.
					// Other build errors re-enter this method with the pending id passed along.
					if(e instanceof NumberFormatException)
						return;
					//CHAMADA RECURSIVA
					try{
						salvarVendaFormaPagamentoMaquinetaDinamica(cliente_conexao, qtd_parcelas, descricao, valor_pago, dataTransacao, horaTransacao, nsu, valorTotalRecebido, 
								nome_cartao, label_pagseguro, tipo_cartao_pagseguro, terminal_serial_number, transaction_code, transaction_id, holder_pagseguro, bin_pagseguro, card_application,
					            card_cryptogram, holder_name, extended_holder_name, user_reference_pagseguro, buyer_name_pagseguro, available_balance, message_pagseguro, flag_pix, codigoVendaAux, 
					            cvNumber, codigoVendaFormaPagamentoPendente);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				// Unlike in salvarVendaFormaPagamento, no sale number is resolved from
				// CaixaActivity; every attempt uses codigoVendaAux as passed.
				while(concluido == false){
					if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){
						
						try{
							String metodo = "inserirVendaFormaPagamento";
							
							String link = Constantes.getURLWebService();
							List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
							
							params.add(new Pair<String, String>("metodo", metodo));
							  
							params.add(new Pair<String, String>("cliente_conexao", cliente_conexao));
							params.add(new Pair<String, String>("imei_dispositivo", Constantes.imei));
							params.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
							params.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
							params.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
							// codigoVendaAux is sent as the sale number even when it is 0, with no
							// fallback to CaixaActivity.codigoVenda.
							params.add(new Pair<String, String>("codigo_venda", Integer.toString(codigoVendaAux)));
							params.add(new Pair<String, String>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
							params.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
							
							params.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(rfp.codigoFormaPagamento))); params.add(new Pair<String, String>("descricao_forma_pagamento", rfp.descricaoFormaPagamento)); params.add(new Pair<String, String>("qtd_parcelas", Integer.toString(rfp.qtdParcelas))); params.add(new Pair<String, String>("valor_pago", Float.toString(rfp.valorPago))); params.add(new Pair<String, String>("valor_recebido", Float.toString(rfp.valorRecebido))); params.add(new Pair<String, String>("valor_troco", Float.toString(rfp.valorTroco))); params.add(new Pair<String, String>("flag_cancelado", Integer.toString(rfp.flagCancelado))); params.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", rfp.CODIGO_MODALIDADE_PAGAMENTO)); params.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", rfp.TEXTO_MODALIDADE_PAGAMENTO)); params.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM)); params.add(new Pair<String, String>("DATA_HORA_TRANSACAO", rfp.DATA_HORA_TRANSACAO)); params.add(new Pair<String, String>("COMPROVANTE_CLIENTE", rfp.COMPROVANTE_CLIENTE)); params.add(new Pair<String, String>("COMPROVANTE_ESTAB", rfp.COMPROVANTE_ESTAB)); params.add(new Pair<String, String>("NOME_INSTITUICAO", rfp.NOME_INSTITUICAO)); params.add(new Pair<String, String>("INDICE_TIPO_CARTAO", rfp.INDICE_TIPO_CARTAO)); params.add(new Pair<String, String>("NSU_SITEF", rfp.NSU_SITEF)); params.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", rfp.NSU_HOST_AUTORIZADOR)); params.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO)); params.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", rfp.DIGITOS_BIN_CARTAO));
							params.add(new Pair<String, String>("SALDO_A_PAGAR", rfp.SALDO_A_PAGAR)); params.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", rfp.VALOR_TOTAL_RECEBIDO)); params.add(new Pair<String, String>("VALOR_ENTRADA", rfp.VALOR_ENTRADA)); params.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", rfp.DATA_PRIMEIRA_PARCELA_COMPRA)); params.add(new Pair<String, String>("VALOR_GORJETA", rfp.VALOR_GORJETA)); params.add(new Pair<String, String>("VALOR_DEVOLUCAO", rfp.VALOR_DEVOLUCAO)); params.add(new Pair<String, String>("VALOR_PAGAMENTO", rfp.VALOR_PAGAMENTO)); params.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", rfp.CODIGO_ESTABELECIMENTO)); params.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfp.CODIGO_REDE_AUTORIZADORA_SERVICO)); params.add(new Pair<String, String>("TAXA_SERVICO", rfp.TAXA_SERVICO));
							params.add(new Pair<String, String>("NUMERO_PARCELAS", rfp.NUMERO_PARCELAS)); params.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", rfp.PRIMEIRA_PARCELA_A_VISTA)); params.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", rfp.INTERVALO_DIAS_PARCELA)); params.add(new Pair<String, String>("SE_MES_FECHADO", rfp.SE_MES_FECHADO)); params.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", rfp.NSU_SITEF_ORIGINAL)); params.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", rfp.NSU_CORRESPONDENTE_BANCARIO)); params.add(new Pair<String, String>("cupom_fiscal", rfp.cupom_fiscal)); params.add(new Pair<String, String>("data_fiscal", rfp.data_fiscal)); params.add(new Pair<String, String>("horario", rfp.horario)); params.add(new Pair<String, String>("operador", rfp.operador)); params.add(new Pair<String, String>("sNomeCartao", rfp.sNomeCartao)); params.add(new Pair<String, String>("sNomeProvedor", rfp.sNomeProvedor)); params.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(rfp.moderninha_pagseguro))); params.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(rfp.tipo_cartao_pagseguro)));
							params.add(new Pair<String, String>("label_pagseguro", rfp.label_pagseguro)); params.add(new Pair<String, String>("terminal_serial_number", rfp.terminal_serial_number)); params.add(new Pair<String, String>("transaction_code", rfp.transaction_code)); params.add(new Pair<String, String>("transaction_id", rfp.transaction_id)); params.add(new Pair<String, String>("holder_pagseguro", rfp.holder_pagseguro)); params.add(new Pair<String, String>("bin_pagseguro", rfp.bin_pagseguro)); params.add(new Pair<String, String>("card_application", rfp.card_application));
							params.add(new Pair<String, String>("card_cryptogram", rfp.card_cryptogram)); params.add(new Pair<String, String>("holder_name", rfp.holder_name)); params.add(new Pair<String, String>("extended_holder_name", rfp.extended_holder_name)); params.add(new Pair<String, String>("user_reference_pagseguro", rfp.user_reference_pagseguro)); params.add(new Pair<String, String>("buyer_name_pagseguro", rfp.buyer_name_pagseguro)); params.add(new Pair<String, String>("available_balance", rfp.available_balance)); params.add(new Pair<String, String>("message_pagseguro", rfp.message_pagseguro)); params.add(new Pair<String, String>("flag_pix", Integer.toString(rfp.flag_pix))); params.add(new Pair<String, String>("cvNumber", rfp.cvNumber));
							// The pending payment id is sent on every attempt, 0 included. Below,
							// it also decides whether products go with the request.
							params.add(new Pair<String, String>("codigo_venda_forma_pagamento_pendente", Integer.toString(codigoVendaFormaPagamentoPendente)));
							
							//SO ENVIA OS PRODUTOS QUANDO NAO HA FORMA DE PAGAMENTO PENDENTE
							try{
								String json_produtos = "";
								// Products are attached only when no pending payment id is given.
								// With a pending id, or when the product lookup returns null,
								// json_produtos is still sent, as "". Unlike in
								// salvarVendaFormaPagamento, a null here does not end the call.
								if(codigoVendaFormaPagamentoPendente == 0){
									json_produtos = CaixaActivity.enviarProdutosOfflineVenda(codigoVendaAux);
									if(json_produtos == null)
										json_produtos = "";
								}
				        		params.add(new Pair<String, String>("json_produtos", json_produtos));	
							}catch(Exception e){
								e.printStackTrace();
							}
							
							// Same reply handling as salvarVendaFormaPagamento: a null reply or a
							// not-found page waits 2 seconds and goes to the next attempt.
							String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(link, params, 60000, 60000);
							if(resposta == null){
								FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): "+countTentativas);
								validoInserirCancelarVendaWeb = false;
								countTentativas++;
								Thread.sleep(2000);
								continue;
							}else{
								if(resposta.contains("<h1>Object not found!</h1>")){
									FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente+" #051. Tentativa(s): "+countTentativas);
									validoInserirCancelarVendaWeb = false;
									countTentativas++;
									Thread.sleep(2000);
									continue;
								}
							}
							
							JSONArray resultadoWeb = new JSONArray(resposta);
							JSONObject row = new JSONObject(resultadoWeb.getString(0));

							boolean valido = false;
							if(row.getInt("valido")==1)
								valido = true;
							
							// Acceptance only ends the loops. The row's other keys, the product
							// status and the pending discount are left untouched here.
							if(valido){
								concluido = true;
								break;
							}else{
								// On a server rejection, its mensagem is shown with #061, and the
								// same request is rebuilt and resent after 2 seconds.
								FuncoesGlobal.showToast(row.getString("mensagem")+" #061. Tentativa(s): "+countTentativas);
								validoInserirCancelarVendaWeb = false;
								countTentativas++;
								Thread.sleep(2000);
							}
							
							
						}catch(Exception e){
							// Errors in an attempt wait 20 seconds and retry with no limit, as in
							// the other save methods.
							e.printStackTrace();
							FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): "+countTentativas+e);
							validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(20000);
						}
						
					}else{
						// While offline, the loop keeps checking every 2 seconds and sends
						// nothing.
						FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet+" #091. Tentativa(s): "+countTentativas);
						validoInserirCancelarVendaWeb = false;
						Thread.sleep(2000);
						countTentativas++;
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		System.gc();
	}
	
	/**
	 * Runs the same build and retry loop, posting metodo
	 * "atualizarVendaFormaPagamentoModoTefRapido" for the sale codigoVendaAux together with
	 * codigoVendaFormaPagamentoPendente. The request carries no device identifier and no product
	 * list. An accepted reply leaves no local trace: the record is not stored and nothing in
	 * CaixaActivity changes. When the installment count is not a number, the method returns at
	 * once without a request.
	 */
	public static void salvarVendaFormaPagamentoModoTefRapido(String cliente_conexao, String qtd_parcelas, String descricao, float valor_pago, String dataTransacao, String horaTransacao, String nsu, String valorTotalRecebido, 
			String nome_cartao, String label_pagseguro, int tipo_cartao_pagseguro, String terminal_serial_number, String transaction_code, String transaction_id, String holder_pagseguro, String bin_pagseguro, String card_application,
            String card_cryptogram, String holder_name, String extended_holder_name, String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message_pagseguro, int flag_pix, int codigoVendaAux, String cvNumber, int codigoVendaFormaPagamentoPendente){
		
		RelacaoFormaPagamento rfp = null;
		try{
			if(qtd_parcelas == null)
				qtd_parcelas = "1";
			
			// Built once from the terminal values and resent by each attempt. The Constantes
			// values in the request are read again on every pass.
			rfp = new RelacaoFormaPagamento();
			
			boolean concluido = false;
			
			while(concluido == false){
				try{	
					validoInserirCancelarVendaWeb = true;
					
					String CODIGO_MODALIDADE_PAGAMENTO = "04";
					String TEXTO_MODALIDADE_PAGAMENTO = "A_VISTA";
					if(Integer.parseInt(qtd_parcelas) > 1)
						TEXTO_MODALIDADE_PAGAMENTO = "A_PRAZO";
					if(tipo_cartao_pagseguro == 11 || tipo_cartao_pagseguro == 12 || tipo_cartao_pagseguro == 13){
						CODIGO_MODALIDADE_PAGAMENTO = "02";
					}else if(tipo_cartao_pagseguro == 3){
						CODIGO_MODALIDADE_PAGAMENTO = "03";
					}else if(tipo_cartao_pagseguro == 2){
						CODIGO_MODALIDADE_PAGAMENTO = "01";
					}
					String data_fiscal = new SimpleDateFormat("yyyyMMdd").format(new Date());
					String horario =  new SimpleDateFormat("HHmmss").format(new Date());
					
					if(label_pagseguro == null)
						label_pagseguro = "";
					if(terminal_serial_number == null)
						terminal_serial_number = "";
					if(transaction_code == null)
						transaction_code = "";
					if(transaction_id == null)
						transaction_id = "";
					if(holder_pagseguro == null)
						holder_pagseguro = "";
					if(bin_pagseguro == null)
						bin_pagseguro = "";
					if(card_application == null)
						card_application = "";
					if(card_cryptogram == null)
						card_cryptogram = "";
					if(holder_name == null)
						holder_name = "";
					if(extended_holder_name == null)
						extended_holder_name = "";
					if(user_reference_pagseguro == null)
						user_reference_pagseguro = "";
					if(buyer_name_pagseguro == null)
						buyer_name_pagseguro = "";
					if(available_balance == null)
						available_balance = "";
					if(message_pagseguro == null)
						message_pagseguro = "";
								
					rfp.codigoFormaPagamento = 1; 		rfp.descricaoFormaPagamento = descricao; rfp.qtdParcelas = Integer.parseInt(qtd_parcelas); rfp.valorPago = valor_pago; rfp.valorRecebido = valor_pago; rfp.valorTroco = 0; rfp.flagCancelado = 0; rfp.CODIGO_MODALIDADE_PAGAMENTO = CODIGO_MODALIDADE_PAGAMENTO; rfp.TEXTO_MODALIDADE_PAGAMENTO = TEXTO_MODALIDADE_PAGAMENTO; rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = ""; rfp.DATA_HORA_TRANSACAO = dataTransacao+" "+horaTransacao;			rfp.COMPROVANTE_CLIENTE = ""; rfp.COMPROVANTE_ESTAB = ""; rfp.NOME_INSTITUICAO = ""; rfp.INDICE_TIPO_CARTAO = ""; rfp.NSU_SITEF = nsu; rfp.NSU_HOST_AUTORIZADOR = nsu; rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = ""; rfp.DIGITOS_BIN_CARTAO = "";
					rfp.SALDO_A_PAGAR = "0"; rfp.VALOR_TOTAL_RECEBIDO = valorTotalRecebido; rfp.VALOR_ENTRADA = "0"; rfp.DATA_PRIMEIRA_PARCELA_COMPRA = ""; rfp.VALOR_GORJETA = ""; rfp.VALOR_DEVOLUCAO = ""; rfp.VALOR_PAGAMENTO = valorTotalRecebido; rfp.CODIGO_ESTABELECIMENTO = ""; rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = ""; rfp.TAXA_SERVICO = "";
					rfp.NUMERO_PARCELAS = qtd_parcelas; rfp.PRIMEIRA_PARCELA_A_VISTA = ""; rfp.INTERVALO_DIAS_PARCELA = ""; rfp.SE_MES_FECHADO = ""; rfp.NSU_SITEF_ORIGINAL = nsu; rfp.NSU_CORRESPONDENTE_BANCARIO = nsu; rfp.cupom_fiscal = ""; rfp.data_fiscal = data_fiscal; rfp.horario = horario; rfp.operador = Constantes.getLoginUsuario(); rfp.sNomeCartao = nome_cartao; rfp.sNomeProvedor = "STONE"; rfp.moderninha_pagseguro = 1; rfp.tipo_cartao_pagseguro = tipo_cartao_pagseguro; 
					rfp.label_pagseguro = label_pagseguro; rfp.terminal_serial_number = terminal_serial_number; rfp.transaction_code = transaction_code; rfp.transaction_id = transaction_id; rfp.holder_pagseguro = holder_pagseguro; rfp.bin_pagseguro = bin_pagseguro; rfp.card_application = card_application;
					rfp.card_cryptogram = card_cryptogram; rfp.holder_name = holder_name; rfp.extended_holder_name = extended_holder_name; rfp.user_reference_pagseguro = user_reference_pagseguro; rfp.buyer_name_pagseguro = buyer_name_pagseguro; rfp.available_balance = available_balance; rfp.message_pagseguro = message_pagseguro;
					rfp.flag_pix  = flag_pix;
					rfp.cvNumber = cvNumber;
					
				}catch(Exception e){
					e.printStackTrace();
					FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): "+countTentativas);
					validoInserirCancelarVendaWeb = false;
					countTentativas++;	
					
					// Only a NumberFormatException from the two parseInt calls stops the call.
					// Other build errors recurse with the same pending id.
					if(e instanceof NumberFormatException)
						return;
					//CHAMADA RECURSIVA
					try{
						salvarVendaFormaPagamentoModoTefRapido(cliente_conexao, qtd_parcelas, descricao, valor_pago, dataTransacao, horaTransacao, nsu, valorTotalRecebido, 
								nome_cartao, label_pagseguro, tipo_cartao_pagseguro, terminal_serial_number, transaction_code, transaction_id, holder_pagseguro, bin_pagseguro, card_application,
					            card_cryptogram, holder_name, extended_holder_name, user_reference_pagseguro, buyer_name_pagseguro, available_balance, message_pagseguro, flag_pix, codigoVendaAux, 
					            cvNumber, codigoVendaFormaPagamentoPendente);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				while(concluido == false){
					if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){
						
						try{
							// Names the server operation. Apart from this name and the absence of
							// the device identifier and products, the request matches the
							// MaquinetaDinamica one.
							String metodo = "atualizarVendaFormaPagamentoModoTefRapido";
							
							String link = Constantes.getURLWebService();
							List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
							
							params.add(new Pair<String, String>("metodo", metodo));
							  
							params.add(new Pair<String, String>("cliente_conexao", cliente_conexao));
							params.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
							params.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
							params.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
							// Both sale fields carry codigoVendaAux, and a 0 here is sent as "0".
							params.add(new Pair<String, String>("codigo_venda", Integer.toString(codigoVendaAux)));
							params.add(new Pair<String, String>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
							params.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
							
							params.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(rfp.codigoFormaPagamento))); params.add(new Pair<String, String>("descricao_forma_pagamento", rfp.descricaoFormaPagamento)); params.add(new Pair<String, String>("qtd_parcelas", Integer.toString(rfp.qtdParcelas))); params.add(new Pair<String, String>("valor_pago", Float.toString(rfp.valorPago))); params.add(new Pair<String, String>("valor_recebido", Float.toString(rfp.valorRecebido))); params.add(new Pair<String, String>("valor_troco", Float.toString(rfp.valorTroco))); params.add(new Pair<String, String>("flag_cancelado", Integer.toString(rfp.flagCancelado))); params.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", rfp.CODIGO_MODALIDADE_PAGAMENTO)); params.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", rfp.TEXTO_MODALIDADE_PAGAMENTO)); params.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM)); params.add(new Pair<String, String>("DATA_HORA_TRANSACAO", rfp.DATA_HORA_TRANSACAO)); params.add(new Pair<String, String>("COMPROVANTE_CLIENTE", rfp.COMPROVANTE_CLIENTE)); params.add(new Pair<String, String>("COMPROVANTE_ESTAB", rfp.COMPROVANTE_ESTAB)); params.add(new Pair<String, String>("NOME_INSTITUICAO", rfp.NOME_INSTITUICAO)); params.add(new Pair<String, String>("INDICE_TIPO_CARTAO", rfp.INDICE_TIPO_CARTAO)); params.add(new Pair<String, String>("NSU_SITEF", rfp.NSU_SITEF)); params.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", rfp.NSU_HOST_AUTORIZADOR)); params.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO)); params.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", rfp.DIGITOS_BIN_CARTAO));
							params.add(new Pair<String, String>("SALDO_A_PAGAR", rfp.SALDO_A_PAGAR)); params.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", rfp.VALOR_TOTAL_RECEBIDO)); params.add(new Pair<String, String>("VALOR_ENTRADA", rfp.VALOR_ENTRADA)); params.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", rfp.DATA_PRIMEIRA_PARCELA_COMPRA)); params.add(new Pair<String, String>("VALOR_GORJETA", rfp.VALOR_GORJETA)); params.add(new Pair<String, String>("VALOR_DEVOLUCAO", rfp.VALOR_DEVOLUCAO)); params.add(new Pair<String, String>("VALOR_PAGAMENTO", rfp.VALOR_PAGAMENTO)); params.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", rfp.CODIGO_ESTABELECIMENTO)); params.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfp.CODIGO_REDE_AUTORIZADORA_SERVICO)); params.add(new Pair<String, String>("TAXA_SERVICO", rfp.TAXA_SERVICO));
							params.add(new Pair<String, String>("NUMERO_PARCELAS", rfp.NUMERO_PARCELAS)); params.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", rfp.PRIMEIRA_PARCELA_A_VISTA)); params.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", rfp.INTERVALO_DIAS_PARCELA)); params.add(new Pair<String, String>("SE_MES_FECHADO", rfp.SE_MES_FECHADO)); params.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", rfp.NSU_SITEF_ORIGINAL)); params.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", rfp.NSU_CORRESPONDENTE_BANCARIO)); params.add(new Pair<String, String>("cupom_fiscal", rfp.cupom_fiscal)); params.add(new Pair<String, String>("data_fiscal", rfp.data_fiscal)); params.add(new Pair<String, String>("horario", rfp.horario)); params.add(new Pair<String, String>("operador", rfp.operador)); params.add(new Pair<String, String>("sNomeCartao", rfp.sNomeCartao)); params.add(new Pair<String, String>("sNomeProvedor", rfp.sNomeProvedor)); params.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(rfp.moderninha_pagseguro))); params.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(rfp.tipo_cartao_pagseguro)));
							params.add(new Pair<String, String>("label_pagseguro", rfp.label_pagseguro)); params.add(new Pair<String, String>("terminal_serial_number", rfp.terminal_serial_number)); params.add(new Pair<String, String>("transaction_code", rfp.transaction_code)); params.add(new Pair<String, String>("transaction_id", rfp.transaction_id)); params.add(new Pair<String, String>("holder_pagseguro", rfp.holder_pagseguro)); params.add(new Pair<String, String>("bin_pagseguro", rfp.bin_pagseguro)); params.add(new Pair<String, String>("card_application", rfp.card_application));
							params.add(new Pair<String, String>("card_cryptogram", rfp.card_cryptogram)); params.add(new Pair<String, String>("holder_name", rfp.holder_name)); params.add(new Pair<String, String>("extended_holder_name", rfp.extended_holder_name)); params.add(new Pair<String, String>("user_reference_pagseguro", rfp.user_reference_pagseguro)); params.add(new Pair<String, String>("buyer_name_pagseguro", rfp.buyer_name_pagseguro)); params.add(new Pair<String, String>("available_balance", rfp.available_balance)); params.add(new Pair<String, String>("message_pagseguro", rfp.message_pagseguro)); params.add(new Pair<String, String>("flag_pix", Integer.toString(rfp.flag_pix))); params.add(new Pair<String, String>("cvNumber", rfp.cvNumber));
							// The pending id is sent on every attempt, 0 included.
							params.add(new Pair<String, String>("codigo_venda_forma_pagamento_pendente", Integer.toString(codigoVendaFormaPagamentoPendente)));
							
							// Blocking POST. A null reply or a not-found page waits 2 seconds and
							// retries without parsing.
							String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(link, params, 60000, 60000);
							if(resposta == null){
								FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): "+countTentativas);
								validoInserirCancelarVendaWeb = false;
								countTentativas++;
								Thread.sleep(2000);
								continue;
							}else{
								if(resposta.contains("<h1>Object not found!</h1>")){
									FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente+" #051. Tentativa(s): "+countTentativas);
									validoInserirCancelarVendaWeb = false;
									countTentativas++;
									Thread.sleep(2000);
									continue;
								}
							}
							
							JSONArray resultadoWeb = new JSONArray(resposta);
							JSONObject row = new JSONObject(resultadoWeb.getString(0));

							boolean valido = false;
							if(row.getInt("valido")==1)
								valido = true;
							
							// Acceptance only ends the loops; the server's row is not read beyond
							// valido.
							if(valido){
								concluido = true;
								break;
							}else{
								FuncoesGlobal.showToast(row.getString("mensagem")+" #061. Tentativa(s): "+countTentativas);
								validoInserirCancelarVendaWeb = false;
								countTentativas++;
								Thread.sleep(2000);
							}
							
							
						}catch(Exception e){
							// Bad JSON or a missing key lands here: a 20-second wait, then a fresh
							// attempt.
							e.printStackTrace();
							FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): "+countTentativas+e);
							validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(20000);
						}
						
					}else{
						// While offline there is no request, only a 2-second wait before checking
						// again.
						FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet+" #091. Tentativa(s): "+countTentativas);
						validoInserirCancelarVendaWeb = false;
						Thread.sleep(2000);
						countTentativas++;
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		System.gc();
	}
	
	/**
	 * Runs the same build and retry loop, posting metodo "atualizarContasMatricula".
	 * codigoVendaAux goes in both sale fields and codigoContasPendente goes as
	 * codigo_contas_pendente. No device identifier and no product list are sent. Acceptance leaves
	 * no local trace: the record is dropped and CaixaActivity is not touched. When the installment
	 * count is not a number, the method returns at once without a request.
	 */
	public static void salvarPagamentoMatricula(String cliente_conexao, String qtd_parcelas, String descricao, float valor_pago, String dataTransacao, String horaTransacao, String nsu, String valorTotalRecebido, 
			String nome_cartao, String label_pagseguro, int tipo_cartao_pagseguro, String terminal_serial_number, String transaction_code, String transaction_id, String holder_pagseguro, String bin_pagseguro, String card_application,
            String card_cryptogram, String holder_name, String extended_holder_name, String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message_pagseguro, int flag_pix, int codigoVendaAux, String cvNumber, int codigoContasPendente){
		
		RelacaoFormaPagamento rfp = null;
		try{
			if(qtd_parcelas == null)
				qtd_parcelas = "1";
			
			// Record fields are filled exactly as in the card-sale builders, with
			// codigoFormaPagamento 1 and the terminal NSU, even though the request below goes to a
			// different operation.
			rfp = new RelacaoFormaPagamento();
			
			boolean concluido = false;
			
			while(concluido == false){
				try{	
					validoInserirCancelarVendaWeb = true;
					
					String CODIGO_MODALIDADE_PAGAMENTO = "04";
					String TEXTO_MODALIDADE_PAGAMENTO = "A_VISTA";
					if(Integer.parseInt(qtd_parcelas) > 1)
						TEXTO_MODALIDADE_PAGAMENTO = "A_PRAZO";
					if(tipo_cartao_pagseguro == 11 || tipo_cartao_pagseguro == 12 || tipo_cartao_pagseguro == 13){
						CODIGO_MODALIDADE_PAGAMENTO = "02";
					}else if(tipo_cartao_pagseguro == 3){
						CODIGO_MODALIDADE_PAGAMENTO = "03";
					}else if(tipo_cartao_pagseguro == 2){
						CODIGO_MODALIDADE_PAGAMENTO = "01";
					}
					String data_fiscal = new SimpleDateFormat("yyyyMMdd").format(new Date());
					String horario =  new SimpleDateFormat("HHmmss").format(new Date());
					
					if(label_pagseguro == null)
						label_pagseguro = "";
					if(terminal_serial_number == null)
						terminal_serial_number = "";
					if(transaction_code == null)
						transaction_code = "";
					if(transaction_id == null)
						transaction_id = "";
					if(holder_pagseguro == null)
						holder_pagseguro = "";
					if(bin_pagseguro == null)
						bin_pagseguro = "";
					if(card_application == null)
						card_application = "";
					if(card_cryptogram == null)
						card_cryptogram = "";
					if(holder_name == null)
						holder_name = "";
					if(extended_holder_name == null)
						extended_holder_name = "";
					if(user_reference_pagseguro == null)
						user_reference_pagseguro = "";
					if(buyer_name_pagseguro == null)
						buyer_name_pagseguro = "";
					if(available_balance == null)
						available_balance = "";
					if(message_pagseguro == null)
						message_pagseguro = "";
								
					rfp.codigoFormaPagamento = 1; 		rfp.descricaoFormaPagamento = descricao; rfp.qtdParcelas = Integer.parseInt(qtd_parcelas); rfp.valorPago = valor_pago; rfp.valorRecebido = valor_pago; rfp.valorTroco = 0; rfp.flagCancelado = 0; rfp.CODIGO_MODALIDADE_PAGAMENTO = CODIGO_MODALIDADE_PAGAMENTO; rfp.TEXTO_MODALIDADE_PAGAMENTO = TEXTO_MODALIDADE_PAGAMENTO; rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = ""; rfp.DATA_HORA_TRANSACAO = dataTransacao+" "+horaTransacao;			rfp.COMPROVANTE_CLIENTE = ""; rfp.COMPROVANTE_ESTAB = ""; rfp.NOME_INSTITUICAO = ""; rfp.INDICE_TIPO_CARTAO = ""; rfp.NSU_SITEF = nsu; rfp.NSU_HOST_AUTORIZADOR = nsu; rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = ""; rfp.DIGITOS_BIN_CARTAO = "";
					rfp.SALDO_A_PAGAR = "0"; rfp.VALOR_TOTAL_RECEBIDO = valorTotalRecebido; rfp.VALOR_ENTRADA = "0"; rfp.DATA_PRIMEIRA_PARCELA_COMPRA = ""; rfp.VALOR_GORJETA = ""; rfp.VALOR_DEVOLUCAO = ""; rfp.VALOR_PAGAMENTO = valorTotalRecebido; rfp.CODIGO_ESTABELECIMENTO = ""; rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = ""; rfp.TAXA_SERVICO = "";
					rfp.NUMERO_PARCELAS = qtd_parcelas; rfp.PRIMEIRA_PARCELA_A_VISTA = ""; rfp.INTERVALO_DIAS_PARCELA = ""; rfp.SE_MES_FECHADO = ""; rfp.NSU_SITEF_ORIGINAL = nsu; rfp.NSU_CORRESPONDENTE_BANCARIO = nsu; rfp.cupom_fiscal = ""; rfp.data_fiscal = data_fiscal; rfp.horario = horario; rfp.operador = Constantes.getLoginUsuario(); rfp.sNomeCartao = nome_cartao; rfp.sNomeProvedor = "STONE"; rfp.moderninha_pagseguro = 1; rfp.tipo_cartao_pagseguro = tipo_cartao_pagseguro; 
					rfp.label_pagseguro = label_pagseguro; rfp.terminal_serial_number = terminal_serial_number; rfp.transaction_code = transaction_code; rfp.transaction_id = transaction_id; rfp.holder_pagseguro = holder_pagseguro; rfp.bin_pagseguro = bin_pagseguro; rfp.card_application = card_application;
					rfp.card_cryptogram = card_cryptogram; rfp.holder_name = holder_name; rfp.extended_holder_name = extended_holder_name; rfp.user_reference_pagseguro = user_reference_pagseguro; rfp.buyer_name_pagseguro = buyer_name_pagseguro; rfp.available_balance = available_balance; rfp.message_pagseguro = message_pagseguro;
					rfp.flag_pix  = flag_pix;
					rfp.cvNumber = cvNumber;
					
				}catch(Exception e){
					e.printStackTrace();
					FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): "+countTentativas);
					validoInserirCancelarVendaWeb = false;
					countTentativas++;	
					
					// A non-numeric count returns without a request. Other build errors re-enter
					// with codigoContasPendente passed along.
					if(e instanceof NumberFormatException)
						return;
					//CHAMADA RECURSIVA
					try{
						salvarPagamentoMatricula(cliente_conexao, qtd_parcelas, descricao, valor_pago, dataTransacao, horaTransacao, nsu, valorTotalRecebido, 
								nome_cartao, label_pagseguro, tipo_cartao_pagseguro, terminal_serial_number, transaction_code, transaction_id, holder_pagseguro, bin_pagseguro, card_application,
					            card_cryptogram, holder_name, extended_holder_name, user_reference_pagseguro, buyer_name_pagseguro, available_balance, message_pagseguro, flag_pix, codigoVendaAux,
					            cvNumber, codigoContasPendente);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				while(concluido == false){
					if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){
						
						try{
							// Operation name for this request. The reply is read the same way as
							// in the sale methods, with the first array element as the result row.
							String metodo = "atualizarContasMatricula";
							
							String link = Constantes.getURLWebService();
							List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
							
							params.add(new Pair<String, String>("metodo", metodo));
							  
							params.add(new Pair<String, String>("cliente_conexao", cliente_conexao));
							params.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
							params.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
							params.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
							// Both sale fields carry codigoVendaAux, with no fallback to
							// CaixaActivity.codigoVenda.
							params.add(new Pair<String, String>("codigo_venda", Integer.toString(codigoVendaAux)));
							params.add(new Pair<String, String>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
							params.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
							
							params.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(rfp.codigoFormaPagamento))); params.add(new Pair<String, String>("descricao_forma_pagamento", rfp.descricaoFormaPagamento)); params.add(new Pair<String, String>("qtd_parcelas", Integer.toString(rfp.qtdParcelas))); params.add(new Pair<String, String>("valor_pago", Float.toString(rfp.valorPago))); params.add(new Pair<String, String>("valor_recebido", Float.toString(rfp.valorRecebido))); params.add(new Pair<String, String>("valor_troco", Float.toString(rfp.valorTroco))); params.add(new Pair<String, String>("flag_cancelado", Integer.toString(rfp.flagCancelado))); params.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", rfp.CODIGO_MODALIDADE_PAGAMENTO)); params.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", rfp.TEXTO_MODALIDADE_PAGAMENTO)); params.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM)); params.add(new Pair<String, String>("DATA_HORA_TRANSACAO", rfp.DATA_HORA_TRANSACAO)); params.add(new Pair<String, String>("COMPROVANTE_CLIENTE", rfp.COMPROVANTE_CLIENTE)); params.add(new Pair<String, String>("COMPROVANTE_ESTAB", rfp.COMPROVANTE_ESTAB)); params.add(new Pair<String, String>("NOME_INSTITUICAO", rfp.NOME_INSTITUICAO)); params.add(new Pair<String, String>("INDICE_TIPO_CARTAO", rfp.INDICE_TIPO_CARTAO)); params.add(new Pair<String, String>("NSU_SITEF", rfp.NSU_SITEF)); params.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", rfp.NSU_HOST_AUTORIZADOR)); params.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO)); params.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", rfp.DIGITOS_BIN_CARTAO));
							params.add(new Pair<String, String>("SALDO_A_PAGAR", rfp.SALDO_A_PAGAR)); params.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", rfp.VALOR_TOTAL_RECEBIDO)); params.add(new Pair<String, String>("VALOR_ENTRADA", rfp.VALOR_ENTRADA)); params.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", rfp.DATA_PRIMEIRA_PARCELA_COMPRA)); params.add(new Pair<String, String>("VALOR_GORJETA", rfp.VALOR_GORJETA)); params.add(new Pair<String, String>("VALOR_DEVOLUCAO", rfp.VALOR_DEVOLUCAO)); params.add(new Pair<String, String>("VALOR_PAGAMENTO", rfp.VALOR_PAGAMENTO)); params.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", rfp.CODIGO_ESTABELECIMENTO)); params.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfp.CODIGO_REDE_AUTORIZADORA_SERVICO)); params.add(new Pair<String, String>("TAXA_SERVICO", rfp.TAXA_SERVICO));
							params.add(new Pair<String, String>("NUMERO_PARCELAS", rfp.NUMERO_PARCELAS)); params.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", rfp.PRIMEIRA_PARCELA_A_VISTA)); params.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", rfp.INTERVALO_DIAS_PARCELA)); params.add(new Pair<String, String>("SE_MES_FECHADO", rfp.SE_MES_FECHADO)); params.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", rfp.NSU_SITEF_ORIGINAL)); params.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", rfp.NSU_CORRESPONDENTE_BANCARIO)); params.add(new Pair<String, String>("cupom_fiscal", rfp.cupom_fiscal)); params.add(new Pair<String, String>("data_fiscal", rfp.data_fiscal)); params.add(new Pair<String, String>("horario", rfp.horario)); params.add(new Pair<String, String>("operador", rfp.operador)); params.add(new Pair<String, String>("sNomeCartao", rfp.sNomeCartao)); params.add(new Pair<String, String>("sNomeProvedor", rfp.sNomeProvedor)); params.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(rfp.moderninha_pagseguro))); params.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(rfp.tipo_cartao_pagseguro)));
							params.add(new Pair<String, String>("label_pagseguro", rfp.label_pagseguro)); params.add(new Pair<String, String>("terminal_serial_number", rfp.terminal_serial_number)); params.add(new Pair<String, String>("transaction_code", rfp.transaction_code)); params.add(new Pair<String, String>("transaction_id", rfp.transaction_id)); params.add(new Pair<String, String>("holder_pagseguro", rfp.holder_pagseguro)); params.add(new Pair<String, String>("bin_pagseguro", rfp.bin_pagseguro)); params.add(new Pair<String, String>("card_application", rfp.card_application));
							params.add(new Pair<String, String>("card_cryptogram", rfp.card_cryptogram)); params.add(new Pair<String, String>("holder_name", rfp.holder_name)); params.add(new Pair<String, String>("extended_holder_name", rfp.extended_holder_name)); params.add(new Pair<String, String>("user_reference_pagseguro", rfp.user_reference_pagseguro)); params.add(new Pair<String, String>("buyer_name_pagseguro", rfp.buyer_name_pagseguro)); params.add(new Pair<String, String>("available_balance", rfp.available_balance)); params.add(new Pair<String, String>("message_pagseguro", rfp.message_pagseguro)); params.add(new Pair<String, String>("flag_pix", Integer.toString(rfp.flag_pix))); params.add(new Pair<String, String>("cvNumber", rfp.cvNumber));
							// The pending account id goes out on every attempt, 0 included.
							params.add(new Pair<String, String>("codigo_contas_pendente", Integer.toString(codigoContasPendente)));
							
							// Same null and not-found handling as the other save methods: both
							// wait 2 seconds and go to the next attempt without a parse.
							String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(link, params, 60000, 60000);
							if(resposta == null){
								FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): "+countTentativas);
								validoInserirCancelarVendaWeb = false;
								countTentativas++;
								Thread.sleep(2000);
								continue;
							}else{
								if(resposta.contains("<h1>Object not found!</h1>")){
									FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente+" #051. Tentativa(s): "+countTentativas);
									validoInserirCancelarVendaWeb = false;
									countTentativas++;
									Thread.sleep(2000);
									continue;
								}
							}
							
							JSONArray resultadoWeb = new JSONArray(resposta);
							JSONObject row = new JSONObject(resultadoWeb.getString(0));

							boolean valido = false;
							if(row.getInt("valido")==1)
								valido = true;
							
							// Acceptance only ends the loops. The reply's mensagem is read only on
							// rejection, for the #061 toast.
							if(valido){
								concluido = true;
								break;
							}else{
								FuncoesGlobal.showToast(row.getString("mensagem")+" #061. Tentativa(s): "+countTentativas);
								validoInserirCancelarVendaWeb = false;
								countTentativas++;
								Thread.sleep(2000);
							}
							
							
						}catch(Exception e){
							// Parse errors and missing keys wait 20 seconds before the next
							// attempt, and there is no attempt limit.
							e.printStackTrace();
							FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): "+countTentativas+e);
							validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(20000);
						}
						
					}else{
						// While offline, the method waits in 2-second steps until a connection
						// appears.
						FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet+" #091. Tentativa(s): "+countTentativas);
						validoInserirCancelarVendaWeb = false;
						Thread.sleep(2000);
						countTentativas++;
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		System.gc();
	}
	
	/**
	 * Asks the server once, with metodo "cancelarVendaFormaPagamentoModoTefRapido", to reverse
	 * payment codigoVendaFormaPagamento of sale CaixaActivity.codigoVenda, sending the data of
	 * CaixaActivity.rfpTemp. Results are shown through FuncoesGlobal.AtivaDialogHandler rather
	 * than toasts, and there is no retry. When the server accepts and flagCancelarFilhos is 0, the
	 * rfpTemp entry in CaixaActivity.arrRelacaoFormaPagamento and its child payments are marked
	 * cancelled. Any other flag value leaves the list as it was. rfpTemp must be non-null and
	 * present in that list.
	 */
	public static void salvarEstornoPagamentoModoTefRapido(final int codigoVendaFormaPagamento, final int flagCancelarFilhos){
		
		try{
			// Reset at the start of the call; each failure branch below sets it back to false.
			validoInserirCancelarVendaWeb = true;
			
			String clienteConexao = Constantes.getClienteConexao();
			// A blank or missing client connection only clears the flag. The request is still
			// built and sent with that value.
			if(clienteConexao == null || clienteConexao.trim().equals(""))
				validoInserirCancelarVendaWeb = false;
			
			// While offline the call ends at once with a warning dialog, and there is no retry.
			if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){
				String metodo = "cancelarVendaFormaPagamentoModoTefRapido";
				
				try{
		    		String link = Constantes.getURLWebService();
					List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					
					params.add(new Pair<String, String>("metodo", metodo));
					  
					params.add(new Pair<String, String>("cliente_conexao", clienteConexao));
					params.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
					params.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
					params.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
					// The payment id comes from the argument, while the sale number is read from
					// CaixaActivity.codigoVenda rather than from an auxiliary code.
					params.add(new Pair<String, String>("codigo_venda_forma_pagamento", Integer.toString(codigoVendaFormaPagamento)));
					params.add(new Pair<String, String>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
					params.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
					
					// Only part of the record is sent. Description, valor_pago, qtd_parcelas,
					// change and the cancel flag are left out, and of the terminal card details
					// only transaction_code and transaction_id go out. A null rfpTemp throws here
					// and ends in the generic web-service dialog.
					params.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(CaixaActivity.rfpTemp.codigoFormaPagamento))); params.add(new Pair<String, String>("valor_recebido", Float.toString(CaixaActivity.rfpTemp.valorRecebido))); params.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.CODIGO_MODALIDADE_PAGAMENTO)); params.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.TEXTO_MODALIDADE_PAGAMENTO)); params.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", CaixaActivity.rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM)); params.add(new Pair<String, String>("DATA_HORA_TRANSACAO", CaixaActivity.rfpTemp.DATA_HORA_TRANSACAO)); params.add(new Pair<String, String>("COMPROVANTE_CLIENTE", CaixaActivity.rfpTemp.COMPROVANTE_CLIENTE)); params.add(new Pair<String, String>("COMPROVANTE_ESTAB", CaixaActivity.rfpTemp.COMPROVANTE_ESTAB)); params.add(new Pair<String, String>("NOME_INSTITUICAO", CaixaActivity.rfpTemp.NOME_INSTITUICAO)); params.add(new Pair<String, String>("INDICE_TIPO_CARTAO", CaixaActivity.rfpTemp.INDICE_TIPO_CARTAO)); params.add(new Pair<String, String>("NSU_SITEF", CaixaActivity.rfpTemp.NSU_SITEF)); params.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", CaixaActivity.rfpTemp.NSU_HOST_AUTORIZADOR)); params.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", CaixaActivity.rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO)); params.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", CaixaActivity.rfpTemp.DIGITOS_BIN_CARTAO));
					params.add(new Pair<String, String>("SALDO_A_PAGAR", CaixaActivity.rfpTemp.SALDO_A_PAGAR)); params.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", CaixaActivity.rfpTemp.VALOR_TOTAL_RECEBIDO)); params.add(new Pair<String, String>("VALOR_ENTRADA", CaixaActivity.rfpTemp.VALOR_ENTRADA)); params.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", CaixaActivity.rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA)); params.add(new Pair<String, String>("VALOR_GORJETA", CaixaActivity.rfpTemp.VALOR_GORJETA)); params.add(new Pair<String, String>("VALOR_DEVOLUCAO", CaixaActivity.rfpTemp.VALOR_DEVOLUCAO)); params.add(new Pair<String, String>("VALOR_PAGAMENTO", CaixaActivity.rfpTemp.VALOR_PAGAMENTO)); params.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", CaixaActivity.rfpTemp.CODIGO_ESTABELECIMENTO)); params.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", CaixaActivity.rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO)); params.add(new Pair<String, String>("TAXA_SERVICO", CaixaActivity.rfpTemp.TAXA_SERVICO));
					params.add(new Pair<String, String>("NUMERO_PARCELAS", CaixaActivity.rfpTemp.NUMERO_PARCELAS)); params.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", CaixaActivity.rfpTemp.PRIMEIRA_PARCELA_A_VISTA)); params.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", CaixaActivity.rfpTemp.INTERVALO_DIAS_PARCELA)); params.add(new Pair<String, String>("SE_MES_FECHADO", CaixaActivity.rfpTemp.SE_MES_FECHADO)); params.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", CaixaActivity.rfpTemp.NSU_SITEF_ORIGINAL)); params.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", CaixaActivity.rfpTemp.NSU_CORRESPONDENTE_BANCARIO)); params.add(new Pair<String, String>("cupom_fiscal", CaixaActivity.rfpTemp.cupom_fiscal)); params.add(new Pair<String, String>("data_fiscal", CaixaActivity.rfpTemp.data_fiscal)); params.add(new Pair<String, String>("horario", CaixaActivity.rfpTemp.horario)); params.add(new Pair<String, String>("operador", CaixaActivity.rfpTemp.operador)); params.add(new Pair<String, String>("sNomeCartao", CaixaActivity.rfpTemp.sNomeCartao)); params.add(new Pair<String, String>("sNomeProvedor", CaixaActivity.rfpTemp.sNomeProvedor)); params.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(CaixaActivity.rfpTemp.moderninha_pagseguro))); params.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(CaixaActivity.rfpTemp.tipo_cartao_pagseguro))); params.add(new Pair<String, String>("transaction_code", CaixaActivity.rfpTemp.transaction_code)); params.add(new Pair<String, String>("transaction_id", CaixaActivity.rfpTemp.transaction_id));

					// A single blocking POST, with no retry whatever the result.
					String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(link, params, 60000, 60000);
					
	        		// Dialog code 5 with empty texts is issued as soon as the reply arrives,
	        		// before the reply is checked, and again on success.
	        		FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
	        		        		
	        		// On a null reply the connection dialog is shown, the flag is cleared, and the
	        		// reply becomes "" so that the string checks below do not meet a null.
	        		if(resposta == null){
	        			FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha na conexão com o servidor. Verifique sua internet!", 0, 0);
	        			validoInserirCancelarVendaWeb = false;
	        			resposta = "";
	        		}
	        		
	        		// A not-found page shows the URL dialog and clears the flag; parsing still
	        		// follows.
	        		if(resposta.contains("<h1>Object not found!</h1>")){
	        			FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
	        			validoInserirCancelarVendaWeb = false;
	        		}
	        		
	        		// Uses the same reply format as the save methods: a JSON array whose first
	        		// element, parsed again, holds valido and, on rejection, mensagem. Anything
	        		// that cannot be parsed ends in the catch with the generic web-service dialog.
	        		JSONArray resultadoWeb = new JSONArray(resposta);
	        		JSONObject row = new JSONObject(resultadoWeb.getString(0));
	        		
	        		boolean valido = false;
					if(row.getInt("valido")==1)
						valido = true;
					
					if(valido){
						// A flag of 0 is the only case that changes local state. With any other
						// value the accepted reversal is shown, but no record is marked.
						if(flagCancelarFilhos == 0){
							// rfpTemp must be an element of the list. If indexOf finds no match it
							// returns -1 and get(-1) throws, which the outer catch reports with
							// the generic web-service dialog.
							CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp)).flagCancelado = 1;
							
							//CANCELA OS PAGAMENTOS FILHOS DO PAGAMENTO ESTORNADO
							try{
								// The same lookup is repeated to get the parent, whose server id
								// is the key the children carry.
								RelacaoFormaPagamento rfpPai = CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp));
								
								// Every record in the list whose codigoVendaFormaPagPai equals the
								// parent's codigoVendaFormaPagamento is marked cancelled. A parent
								// id of 40 marks records with parent field 40 and leaves those
								// with 41 or 0. A parent id of 0 would match every record whose
								// parent field is 0.
								for(RelacaoFormaPagamento rfp: CaixaActivity.arrRelacaoFormaPagamento){
									if(rfpPai.codigoVendaFormaPagamento == rfp.codigoVendaFormaPagPai){
										rfp.flagCancelado = 1;
									}
								}										
								
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
					}else{
						// A rejection shows the server's mensagem after a fixed prefix and clears
						// the flag; nothing in the list changes.
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Erro ao estornar pagamento! \n"+row.getString("mensagem"), 0, 0);
						validoInserirCancelarVendaWeb = false;
					}						
	        	
				}catch(Exception e){
					// Covers parse errors, a null rfpTemp, a missing key and a failed lookup
					// outside the inner try. All of them show the same generic dialog and clear
					// the flag.
					e.printStackTrace();
					FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Erro no webservice.", 0, 0);
					validoInserirCancelarVendaWeb = false;
				}
			
			}else{
        		// With no connection, a warning dialog combines the no-internet and
        		// operation-not-permitted texts, and no request is made.
        		FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet+" - "+TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
        		validoInserirCancelarVendaWeb = false;
			}
		}catch(Exception e){
			// Errors outside the request block, such as from the dialog calls, are only logged.
			e.printStackTrace();
		}
	}
	
	/**
	 * Performs the same single-attempt reversal as salvarEstornoPagamentoModoTefRapido, but with
	 * metodo "cancelarVendaFormaPagamento" and one extra field,
	 * CaixaActivity.observacaoCanceladoAposPrazoSefaz. Local marking, dialogs and flag handling
	 * are identical. With flagCancelarFilhos 0, an accepted reversal marks CaixaActivity.rfpTemp
	 * and its children cancelled in CaixaActivity.arrRelacaoFormaPagamento. With any other value
	 * the list is left alone.
	 */
	public static void salvarEstornoPagamento(final int codigoVendaFormaPagamento, final int flagCancelarFilhos){
		
		try{
			// Ends true only when a client connection was present, the server accepted, and the
			// local marking did not throw outside its inner try. Every failure branch clears it.
			validoInserirCancelarVendaWeb = true;
			
			String clienteConexao = Constantes.getClienteConexao();
			// A missing or blank connection string clears the flag but does not stop the request.
			if(clienteConexao == null || clienteConexao.trim().equals(""))
				validoInserirCancelarVendaWeb = false;
			
			if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){
				String metodo = "cancelarVendaFormaPagamento";
				
				try{
		    		String link = Constantes.getURLWebService();
					List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					
					params.add(new Pair<String, String>("metodo", metodo));
					  
					params.add(new Pair<String, String>("cliente_conexao", clienteConexao));
					params.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
					params.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
					params.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
					// The payment to reverse comes from the argument, and the sale number is read
					// from CaixaActivity.codigoVenda at call time.
					params.add(new Pair<String, String>("codigo_venda_forma_pagamento", Integer.toString(codigoVendaFormaPagamento)));
					params.add(new Pair<String, String>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
					params.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
					
					// Every value is read from CaixaActivity.rfpTemp, so that field must hold the
					// payment being reversed before the call. A null there throws and shows the
					// generic web-service dialog.
					params.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(CaixaActivity.rfpTemp.codigoFormaPagamento))); params.add(new Pair<String, String>("valor_recebido", Float.toString(CaixaActivity.rfpTemp.valorRecebido))); params.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.CODIGO_MODALIDADE_PAGAMENTO)); params.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.TEXTO_MODALIDADE_PAGAMENTO)); params.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", CaixaActivity.rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM)); params.add(new Pair<String, String>("DATA_HORA_TRANSACAO", CaixaActivity.rfpTemp.DATA_HORA_TRANSACAO)); params.add(new Pair<String, String>("COMPROVANTE_CLIENTE", CaixaActivity.rfpTemp.COMPROVANTE_CLIENTE)); params.add(new Pair<String, String>("COMPROVANTE_ESTAB", CaixaActivity.rfpTemp.COMPROVANTE_ESTAB)); params.add(new Pair<String, String>("NOME_INSTITUICAO", CaixaActivity.rfpTemp.NOME_INSTITUICAO)); params.add(new Pair<String, String>("INDICE_TIPO_CARTAO", CaixaActivity.rfpTemp.INDICE_TIPO_CARTAO)); params.add(new Pair<String, String>("NSU_SITEF", CaixaActivity.rfpTemp.NSU_SITEF)); params.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", CaixaActivity.rfpTemp.NSU_HOST_AUTORIZADOR)); params.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", CaixaActivity.rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO)); params.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", CaixaActivity.rfpTemp.DIGITOS_BIN_CARTAO));
					params.add(new Pair<String, String>("SALDO_A_PAGAR", CaixaActivity.rfpTemp.SALDO_A_PAGAR)); params.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", CaixaActivity.rfpTemp.VALOR_TOTAL_RECEBIDO)); params.add(new Pair<String, String>("VALOR_ENTRADA", CaixaActivity.rfpTemp.VALOR_ENTRADA)); params.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", CaixaActivity.rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA)); params.add(new Pair<String, String>("VALOR_GORJETA", CaixaActivity.rfpTemp.VALOR_GORJETA)); params.add(new Pair<String, String>("VALOR_DEVOLUCAO", CaixaActivity.rfpTemp.VALOR_DEVOLUCAO)); params.add(new Pair<String, String>("VALOR_PAGAMENTO", CaixaActivity.rfpTemp.VALOR_PAGAMENTO)); params.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", CaixaActivity.rfpTemp.CODIGO_ESTABELECIMENTO)); params.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", CaixaActivity.rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO)); params.add(new Pair<String, String>("TAXA_SERVICO", CaixaActivity.rfpTemp.TAXA_SERVICO));
					params.add(new Pair<String, String>("NUMERO_PARCELAS", CaixaActivity.rfpTemp.NUMERO_PARCELAS)); params.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", CaixaActivity.rfpTemp.PRIMEIRA_PARCELA_A_VISTA)); params.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", CaixaActivity.rfpTemp.INTERVALO_DIAS_PARCELA)); params.add(new Pair<String, String>("SE_MES_FECHADO", CaixaActivity.rfpTemp.SE_MES_FECHADO)); params.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", CaixaActivity.rfpTemp.NSU_SITEF_ORIGINAL)); params.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", CaixaActivity.rfpTemp.NSU_CORRESPONDENTE_BANCARIO)); params.add(new Pair<String, String>("cupom_fiscal", CaixaActivity.rfpTemp.cupom_fiscal)); params.add(new Pair<String, String>("data_fiscal", CaixaActivity.rfpTemp.data_fiscal)); params.add(new Pair<String, String>("horario", CaixaActivity.rfpTemp.horario)); params.add(new Pair<String, String>("operador", CaixaActivity.rfpTemp.operador)); params.add(new Pair<String, String>("sNomeCartao", CaixaActivity.rfpTemp.sNomeCartao)); params.add(new Pair<String, String>("sNomeProvedor", CaixaActivity.rfpTemp.sNomeProvedor)); params.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(CaixaActivity.rfpTemp.moderninha_pagseguro))); params.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(CaixaActivity.rfpTemp.tipo_cartao_pagseguro))); params.add(new Pair<String, String>("transaction_code", CaixaActivity.rfpTemp.transaction_code)); params.add(new Pair<String, String>("transaction_id", CaixaActivity.rfpTemp.transaction_id));
					// The only field this request has beyond the TefRapido reversal. It is read
					// from CaixaActivity at call time and sent as is.
					params.add(new Pair<String, String>("observacaoCanceladoAposPrazoSefaz", CaixaActivity.observacaoCanceladoAposPrazoSefaz));
										
					// One blocking POST; its result is final for this call.
					String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(link, params, 60000, 60000);
					
	        		FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
	        		        		
	        		// On a null reply the flag is cleared and the text becomes "", so the checks
	        		// below work on a string.
	        		if(resposta == null){
	        			FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha na conexão com o servidor. Verifique sua internet!", 0, 0);
	        			validoInserirCancelarVendaWeb = false;
	        			resposta = "";
	        		}
	        		
	        		if(resposta.contains("<h1>Object not found!</h1>")){
	        			FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
	        			validoInserirCancelarVendaWeb = false;
	        		}
	        		
	        		// The result row is the first element of the reply array, parsed again as an
	        		// object. Parse failures go to the catch below.
	        		JSONArray resultadoWeb = new JSONArray(resposta);
	        		JSONObject row = new JSONObject(resultadoWeb.getString(0));
	        		
	        		boolean valido = false;
					if(row.getInt("valido")==1)
						valido = true;
					
					if(valido){
						// Only a flag of 0 marks anything locally.
						if(flagCancelarFilhos == 0){
							// rfpTemp must be in the list: indexOf returns -1 for a missing
							// element, and get(-1) throws into the catch below.
							CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp)).flagCancelado = 1;
							
							//CANCELA OS PAGAMENTOS FILHOS DO PAGAMENTO ESTORNADO
							try{
								RelacaoFormaPagamento rfpPai = CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp));
								
								// Children are found by parent id, scanning the whole list. Each
								// record whose codigoVendaFormaPagPai equals the reversed record's
								// server id gets flagCancelado 1. A failure in this scan is only
								// logged, and the success path continues.
								for(RelacaoFormaPagamento rfp: CaixaActivity.arrRelacaoFormaPagamento){
									if(rfpPai.codigoVendaFormaPagamento == rfp.codigoVendaFormaPagPai){
										rfp.flagCancelado = 1;
									}
								}										
								
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
					}else{
						// On rejection, the server's mensagem is shown and the list is left
						// unchanged.
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Erro ao estornar pagamento! \n"+row.getString("mensagem"), 0, 0);
						validoInserirCancelarVendaWeb = false;
					}						
	        	
				}catch(Exception e){
					// The same generic dialog covers any error in building, sending, parsing or
					// the parent lookup.
					e.printStackTrace();
					FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Erro no webservice.", 0, 0);
					validoInserirCancelarVendaWeb = false;
				}
			
			}else{
        		// While offline there is one warning dialog and no request; the caller has to call
        		// again to retry.
        		FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet+" - "+TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
        		validoInserirCancelarVendaWeb = false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the same payment record as the save methods and parks it in
	 * CaixaActivity.rfpFiadoMaquinetas instead of sending it. Nothing is posted, the shared list
	 * is untouched, and each call replaces whatever record was parked before. cliente_conexao and
	 * codigoVendaAux are only passed on to the recursive retry, and cvNumber is not set because
	 * this method does not take it. Storing still waits for a connection, polling every 2 seconds.
	 * A non-numeric installment count returns at once with nothing stored.
	 */
	public static void guardarDadosPagamentoFiado(String cliente_conexao, String qtd_parcelas, String descricao, float valor_pago, String dataTransacao, String horaTransacao, String nsu, String valorTotalRecebido, 
			String nome_cartao, String label_pagseguro, int tipo_cartao_pagseguro, String terminal_serial_number, String transaction_code, String transaction_id, String holder_pagseguro, String bin_pagseguro, String card_application,
            String card_cryptogram, String holder_name, String extended_holder_name, String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message_pagseguro, int flag_pix, int codigoVendaAux){
		
		RelacaoFormaPagamento rfp = null;
		try{
			if(qtd_parcelas == null)
				qtd_parcelas = "1";
			
			// Filled once below and handed over by reference at the end rather than copied.
			rfp = new RelacaoFormaPagamento();
			
			boolean concluido = false;
			
			// Runs once in practice: the inner loop exits only after the record is parked or by an
			// exception thrown outside its try.
			while(concluido == false){
				try{	
					validoInserirCancelarVendaWeb = true;
					
					String CODIGO_MODALIDADE_PAGAMENTO = "04";
					String TEXTO_MODALIDADE_PAGAMENTO = "A_VISTA";
					if(Integer.parseInt(qtd_parcelas) > 1)
						TEXTO_MODALIDADE_PAGAMENTO = "A_PRAZO";
					if(tipo_cartao_pagseguro == 11 || tipo_cartao_pagseguro == 12 || tipo_cartao_pagseguro == 13){
						CODIGO_MODALIDADE_PAGAMENTO = "02";
					}else if(tipo_cartao_pagseguro == 3){
						CODIGO_MODALIDADE_PAGAMENTO = "03";
					}else if(tipo_cartao_pagseguro == 2){
						CODIGO_MODALIDADE_PAGAMENTO = "01";
					}
					String data_fiscal = new SimpleDateFormat("yyyyMMdd").format(new Date());
					String horario =  new SimpleDateFormat("HHmmss").format(new Date());
					
					if(label_pagseguro == null)
						label_pagseguro = "";
					if(terminal_serial_number == null)
						terminal_serial_number = "";
					if(transaction_code == null)
						transaction_code = "";
					if(transaction_id == null)
						transaction_id = "";
					if(holder_pagseguro == null)
						holder_pagseguro = "";
					if(bin_pagseguro == null)
						bin_pagseguro = "";
					if(card_application == null)
						card_application = "";
					if(card_cryptogram == null)
						card_cryptogram = "";
					if(holder_name == null)
						holder_name = "";
					if(extended_holder_name == null)
						extended_holder_name = "";
					if(user_reference_pagseguro == null)
						user_reference_pagseguro = "";
					if(buyer_name_pagseguro == null)
						buyer_name_pagseguro = "";
					if(available_balance == null)
						available_balance = "";
					if(message_pagseguro == null)
						message_pagseguro = "";
								
					rfp.codigoFormaPagamento = 1; 		rfp.descricaoFormaPagamento = descricao; rfp.qtdParcelas = Integer.parseInt(qtd_parcelas); rfp.valorPago = valor_pago; rfp.valorRecebido = valor_pago; rfp.valorTroco = 0; rfp.flagCancelado = 0; rfp.CODIGO_MODALIDADE_PAGAMENTO = CODIGO_MODALIDADE_PAGAMENTO; rfp.TEXTO_MODALIDADE_PAGAMENTO = TEXTO_MODALIDADE_PAGAMENTO; rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = ""; rfp.DATA_HORA_TRANSACAO = dataTransacao+" "+horaTransacao;			rfp.COMPROVANTE_CLIENTE = ""; rfp.COMPROVANTE_ESTAB = ""; rfp.NOME_INSTITUICAO = ""; rfp.INDICE_TIPO_CARTAO = ""; rfp.NSU_SITEF = nsu; rfp.NSU_HOST_AUTORIZADOR = nsu; rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = ""; rfp.DIGITOS_BIN_CARTAO = "";
					rfp.SALDO_A_PAGAR = "0"; rfp.VALOR_TOTAL_RECEBIDO = valorTotalRecebido; rfp.VALOR_ENTRADA = "0"; rfp.DATA_PRIMEIRA_PARCELA_COMPRA = ""; rfp.VALOR_GORJETA = ""; rfp.VALOR_DEVOLUCAO = ""; rfp.VALOR_PAGAMENTO = valorTotalRecebido; rfp.CODIGO_ESTABELECIMENTO = ""; rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = ""; rfp.TAXA_SERVICO = "";
					rfp.NUMERO_PARCELAS = qtd_parcelas; rfp.PRIMEIRA_PARCELA_A_VISTA = ""; rfp.INTERVALO_DIAS_PARCELA = ""; rfp.SE_MES_FECHADO = ""; rfp.NSU_SITEF_ORIGINAL = nsu; rfp.NSU_CORRESPONDENTE_BANCARIO = nsu; rfp.cupom_fiscal = ""; rfp.data_fiscal = data_fiscal; rfp.horario = horario; rfp.operador = Constantes.getLoginUsuario(); rfp.sNomeCartao = nome_cartao; rfp.sNomeProvedor = "STONE"; rfp.moderninha_pagseguro = 1; rfp.tipo_cartao_pagseguro = tipo_cartao_pagseguro; 
					rfp.label_pagseguro = label_pagseguro; rfp.terminal_serial_number = terminal_serial_number; rfp.transaction_code = transaction_code; rfp.transaction_id = transaction_id; rfp.holder_pagseguro = holder_pagseguro; rfp.bin_pagseguro = bin_pagseguro; rfp.card_application = card_application;
					rfp.card_cryptogram = card_cryptogram; rfp.holder_name = holder_name; rfp.extended_holder_name = extended_holder_name; rfp.user_reference_pagseguro = user_reference_pagseguro; rfp.buyer_name_pagseguro = buyer_name_pagseguro; rfp.available_balance = available_balance; rfp.message_pagseguro = message_pagseguro;
					// No cvNumber is assigned here, so the record keeps whatever value
					// RelacaoFormaPagamento gives it on creation.
					rfp.flag_pix  = flag_pix;
					
				}catch(Exception e){
					e.printStackTrace();
					FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): "+countTentativas);
					validoInserirCancelarVendaWeb = false;
					countTentativas++;	
					
					// A non-numeric count returns with nothing parked, which leaves any earlier
					// rfpFiadoMaquinetas in place.
					if(e instanceof NumberFormatException)
						return;
					//CHAMADA RECURSIVA
					try{
						// Other build errors rebuild through a nested call, which parks its own
						// record.
						guardarDadosPagamentoFiado(cliente_conexao, qtd_parcelas, descricao, valor_pago, dataTransacao, horaTransacao, nsu, valorTotalRecebido, 
								nome_cartao, label_pagseguro, tipo_cartao_pagseguro, terminal_serial_number, transaction_code, transaction_id, holder_pagseguro, bin_pagseguro, card_application,
					            card_cryptogram, holder_name, extended_holder_name, user_reference_pagseguro, buyer_name_pagseguro, available_balance, message_pagseguro, flag_pix, codigoVendaAux);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				while(concluido == false){
					// Nothing is sent, but the hand-over still waits on connectivity. While
					// offline, the else branch polls every 2 seconds with no limit.
					if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){
						
						try{
							// The current context must be a CaixaActivity or null. Any other type
							// throws ClassCastException, which the catch below turns into a #092
							// toast and a 20-second wait before trying again. That repeats for as
							// long as the context stays the same.
							CaixaActivity ctx = (CaixaActivity) Constantes.getCtxAtual();
							// Overwrites any record parked by an earlier call.
							CaixaActivity.rfpFiadoMaquinetas = rfp;
							concluido = true;
							break;
							
						}catch(Exception e){
							e.printStackTrace();
							FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): "+countTentativas+e);
							validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(20000);
						}
						
					}else{
						// While offline it waits 2 seconds, increments the counter and checks
						// again.
						FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet+" #091. Tentativa(s): "+countTentativas);
						validoInserirCancelarVendaWeb = false;
						Thread.sleep(2000);
						countTentativas++;
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Requested after the loops or the outer catch, and skipped by the early return above.
		System.gc();
	}
}
