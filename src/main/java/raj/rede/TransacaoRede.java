/*
 * Sends card-payment records from the till to a web service and asks the same service to cancel
 * them. Each save method builds a RelacaoFormaPagamento from the terminal's data and posts it as
 * name/value pairs through FuncoesGlobal.executeHttptPostDataTimeOut to
 * Constantes.getURLWebService(). It then reads a JSON array whose first element holds the "valido"
 * and "mensagem" keys. The save methods repeat the post until the server answers valido 1, waiting
 * between rounds, while the refund methods try once and report through dialogs. All methods share
 * the static counter and outcome flag below with their callers, and read or write static state of
 * CaixaActivity such as codigoVenda, rfpTemp and arrRelacaoFormaPagamento.
 */
package raj.rede;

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
 * Holds only static methods and two static fields. Nothing here synchronises access, so two calls
 * running at once write the same counter and flag. Each save method can wait 2 or 20 seconds per
 * failed round and loops with no cap, so the calling thread is held until the server accepts.
 */
public class TransacaoRede {
	
	/**
	 * Running attempt number shown in every failure toast. It starts at 1 and each failure branch
	 * increments it. Nothing in this class resets it, so the number keeps growing across calls and
	 * across methods.
	 */
	static int countTentativas = 1;
	
	/**
	 * Outcome flag that callers can read after a call returns. Each method sets it to true once
	 * near its start, and every failure branch sets it to false. No success branch in this class
	 * assigns it.
	 */
	static boolean validoInserirCancelarVendaWeb = true;
	
	// FUNCAO USADA PARA SALVAR O PAGAMENTO DE UMA COMPRA (FORMA_PAGAMENTO)
	public static void salvarVendaFormaPagamento(String cliente_conexao, String qtdParcelas,String descricaoFormaPagamento,float valorPago,
			 String data_fiscal, String horario, String nsu, String valorTotal, String sNomeCartao, String label_pagseguro,
			 int tipo_cartao_pagseguro, String terminal_serial_number, String transaction_code, String transaction_id, String holder_pagseguro,
			 String bin_pagseguro, String card_application, String card_cryptogram, String holder_name, String extended_holder_name,
			 String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message_pagseguro, int flag_pix, int codigo_venda_aux, String cvNumber)
	{
		// Saves one card payment for the current sale and, once the server accepts it, adds it to
		// CaixaActivity.arrRelacaoFormaPagamento. It returns only when the server answers "valido"
		// 1, when the product list comes back null, when the instalment count is not an integer,
		// or when a sleep on a failure path is interrupted. Progress and errors reach the
		// operator only as toasts.
		try
		{
			// Holds the raw body returned by the POST. It is reset to an empty string when the
			// POST yields null.
			String url_webservice_venda = "";
			
			// A null count becomes "1", so the record is a single A_VISTA payment. An empty or
			// non-numeric string is not replaced here: Integer.parseInt below throws
			// NumberFormatException and the catch ends the call without posting.
			if(qtdParcelas == null)
			{
				qtdParcelas = "1";
			}

			// Created before the inner try so the send loop further down reads the same object. If
			// filling it fails part-way, the fields set so far stay on it.
			RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
			
			try
			{
				// This is the only place in the method that sets the shared flag to true. The
				// failure branches further down set it false.
				validoInserirCancelarVendaWeb = true;
				
				String Texto_Categoria_Pagamento = "A_VISTA";
				
				// Any count above one marks the payment A_PRAZO. For example "3" gives A_PRAZO,
				// while "1", "0" or "-2" keep A_VISTA.
				if(Integer.parseInt(qtdParcelas) > 1)
				{
					Texto_Categoria_Pagamento = "A_PRAZO";
				}
				
				// Default modality code for any tipo_cartao_pagseguro other than 1, 2 or 3. The
				// chain below maps 1 to "02", 2 to "01" and 3 to "03", so 0 or 4 both leave "04".
				String CODIGO_MODALIDADE_PAGAMENTO = "04";
				
				if(tipo_cartao_pagseguro == 1)
				{
					CODIGO_MODALIDADE_PAGAMENTO = "02";
				}
				else if(tipo_cartao_pagseguro == 2)
				{
					CODIGO_MODALIDADE_PAGAMENTO = "01";
				}
				else if(tipo_cartao_pagseguro == 3)
				{
					CODIGO_MODALIDADE_PAGAMENTO = "03";
				}
	
				
				// Recebe a data do sistema
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");	
			    Date dt = new Date();
			    // Device date as eight digits, year then month then day, formatted with
			    // SimpleDateFormat's default locale and time zone. It becomes rfp.data_fiscal, not
			    // the data_fiscal argument.
			    String dataOk = sdf.format(dt);
			    
			    // Recebe a hora do sistema
			    SimpleDateFormat sdf_hr = new SimpleDateFormat("HHmmss");
				// Device time as six digits on a 24-hour clock. It is read from a second Date
				// created a moment after the one used for the date above, and becomes rfp.horario.
				String horaOk =  sdf_hr.format(new Date());
				
				// Each terminal field starts as an empty string so that a null argument reaches
				// the web service as "" rather than as a null value in its Pair.
				String aux_label_pagseguro = "";
				String aux_terminal_serial_number = "";
				String aux_transaction_code = "";
				String aux_transaction_id = "";
				String aux_holder_pagseguro = "";
				String aux_bin_pagseguro = "";
				String aux_card_application = "";
				String aux_card_cryptogram = "";
				String aux_holder_name = "";
				String aux_extended_holder_name = "";
				String aux_user_reference_pagseguro = "";
				String aux_buyer_name_pagseguro = "";
				String aux_available_balance = "";
				String aux_message_pagseguro = "";
	
				// Each of the fourteen checks below copies its argument only when it is non-null.
				// An empty-string argument is copied unchanged.
				if(label_pagseguro != null)
				{
					aux_label_pagseguro = label_pagseguro;
				}
				if(terminal_serial_number != null)
				{
					aux_terminal_serial_number = terminal_serial_number;
				}
				if(transaction_code != null)
				{
					aux_transaction_code = transaction_code;
				}
				if(transaction_id != null)
				{
					aux_transaction_id = transaction_id;
				}
				if(holder_pagseguro != null)
				{
					aux_holder_pagseguro = holder_pagseguro;
				}
				if(bin_pagseguro != null)
				{
					aux_bin_pagseguro = bin_pagseguro;
				}
				if(card_application != null)
				{
					aux_card_application = card_application;
				}
				if(card_cryptogram != null)
				{
					aux_card_cryptogram = card_cryptogram;
				}
				if(holder_name != null)
				{
					aux_holder_name = holder_name;
				}
				if(extended_holder_name != null)
				{
					aux_extended_holder_name = extended_holder_name;
				}
				if(user_reference_pagseguro != null)
				{
					aux_user_reference_pagseguro = user_reference_pagseguro;
				}
				if(buyer_name_pagseguro != null)
				{
					aux_buyer_name_pagseguro = buyer_name_pagseguro;
				}
				if(available_balance != null)
				{
					aux_available_balance = available_balance;
				}
				if(message_pagseguro != null)
				{
					aux_message_pagseguro = message_pagseguro;
				}
				
				// Every record built here has payment-form code 1. valorRecebido mirrors valorPago
				// and valorTroco is zero, so the paid and received amounts sent are equal and no
				// change is recorded.
				rfp.codigoFormaPagamento = 1;
				rfp.descricaoFormaPagamento = descricaoFormaPagamento;
				rfp.qtdParcelas = Integer.parseInt(qtdParcelas);
				rfp.valorPago = valorPago;
				rfp.valorRecebido = valorPago;
				rfp.valorTroco = 0;
				rfp.flagCancelado = 0;
				rfp.CODIGO_MODALIDADE_PAGAMENTO = CODIGO_MODALIDADE_PAGAMENTO;
				rfp.TEXTO_MODALIDADE_PAGAMENTO = Texto_Categoria_Pagamento;
				// The fields given empty strings here and below are still sent, so the request
				// always carries every key, even when its value is blank.
				rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
				// Joins the caller's date and time with one space. A null argument becomes the
				// text "null" through string concatenation. The caller's values are kept only
				// here; data_fiscal and horario on the record come from the device clock.
				rfp.DATA_HORA_TRANSACAO = data_fiscal + " " + horario;
				rfp.COMPROVANTE_CLIENTE = "";
				rfp.COMPROVANTE_ESTAB = "";
				rfp.NOME_INSTITUICAO = "";
				rfp.INDICE_TIPO_CARTAO = "";
				// The one nsu argument fills all four NSU fields: NSU_SITEF, NSU_HOST_AUTORIZADOR,
				// NSU_SITEF_ORIGINAL and NSU_CORRESPONDENTE_BANCARIO.
				rfp.NSU_SITEF = nsu;
				rfp.NSU_HOST_AUTORIZADOR = nsu;
				rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
				rfp.DIGITOS_BIN_CARTAO = "";
				// SALDO_A_PAGAR and VALOR_ENTRADA are fixed text zeros, so nothing is ever
				// recorded as still owed or paid upfront.
				rfp.SALDO_A_PAGAR = "0";
				// valorTotal is stored as text in both VALOR_TOTAL_RECEBIDO and VALOR_PAGAMENTO,
				// separately from the float valorPago. The two can differ if the caller passes
				// different amounts.
				rfp.VALOR_TOTAL_RECEBIDO = valorTotal;
				rfp.VALOR_ENTRADA = "0";
				rfp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
				rfp.VALOR_GORJETA = "";
				rfp.VALOR_DEVOLUCAO = "";
				rfp.VALOR_PAGAMENTO = valorTotal;
				rfp.CODIGO_ESTABELECIMENTO = "";
				rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";
				rfp.TAXA_SERVICO = "";
				// NUMERO_PARCELAS keeps the text after the null default, while qtdParcelas above
				// holds the parsed int. An argument of "02" is stored as "02" here and as 2 there.
				rfp.NUMERO_PARCELAS = qtdParcelas;
				rfp.PRIMEIRA_PARCELA_A_VISTA = "";
				rfp.INTERVALO_DIAS_PARCELA = "";
				rfp.SE_MES_FECHADO = "";
				rfp.NSU_SITEF_ORIGINAL = nsu;
				rfp.NSU_CORRESPONDENTE_BANCARIO = nsu;
				rfp.cupom_fiscal = "";
				rfp.data_fiscal = dataOk;
				rfp.horario = horaOk;
				// Login of the user currently set in Constantes. It is read when the record is
				// built, not when each retry is sent.
				rfp.operador = Constantes.getLoginUsuario();
				rfp.sNomeCartao = sNomeCartao;
				// Every builder in this class hard-codes the provider name "REDE" and
				// moderninha_pagseguro 1.
				rfp.sNomeProvedor = "REDE";
				rfp.moderninha_pagseguro = 1;
				// tipo_cartao_pagseguro is stored unchanged; only the modality code above is
				// derived from it.
				rfp.tipo_cartao_pagseguro = tipo_cartao_pagseguro;
				rfp.label_pagseguro = aux_label_pagseguro;
				rfp.terminal_serial_number = aux_terminal_serial_number;
				rfp.transaction_code = aux_transaction_code;
				rfp.transaction_id = aux_transaction_id;
				rfp.holder_pagseguro = aux_holder_pagseguro;
				rfp.bin_pagseguro = aux_bin_pagseguro;
				rfp.card_application = aux_card_application;
				rfp.card_cryptogram = aux_card_cryptogram;
				rfp.holder_name = aux_holder_name;
				rfp.extended_holder_name = aux_extended_holder_name;
				rfp.user_reference_pagseguro = aux_user_reference_pagseguro;
				rfp.buyer_name_pagseguro = aux_buyer_name_pagseguro;
				rfp.available_balance = aux_available_balance;
				rfp.message_pagseguro = aux_message_pagseguro;
				// flag_pix and cvNumber are copied without a null default, so a null cvNumber
				// reaches its request Pair as null.
				rfp.flag_pix = flag_pix;
				rfp.cvNumber = cvNumber;
			}
			catch(Exception e2)
			{
				// Any failure while filling the record lands here, with the shared attempt counter
				// shown. A count that is not an integer ends the call; any other failure calls
				// the method again with the same arguments.
				e2.printStackTrace();
				FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);
				validoInserirCancelarVendaWeb = false;
				countTentativas++;
				if(e2 instanceof NumberFormatException)
				{
					return;
				}
				try 
				{
					// Runs the whole method again with the same arguments, including its own send
					// loop, so the nested call can post a payment by itself. After it returns,
					// this call still continues into the send loop below with rfp as filled so
					// far.
					salvarVendaFormaPagamento(cliente_conexao, qtdParcelas,descricaoFormaPagamento,valorPago, data_fiscal, horario, nsu, valorTotal,
							 sNomeCartao, label_pagseguro, tipo_cartao_pagseguro, terminal_serial_number,
							 transaction_code, transaction_id, holder_pagseguro, bin_pagseguro, card_application, card_cryptogram, holder_name, extended_holder_name,
							 user_reference_pagseguro, buyer_name_pagseguro, available_balance, message_pagseguro, flag_pix, codigo_venda_aux, cvNumber);
					
				}
				catch (Exception e) 
				{
					// An exception escaping the nested call is only printed.
					e.printStackTrace();
				}
			}
			
			// Turns true only when the server answers valido 1. The loop has no attempt limit.
			boolean sucessoEnviarWs = false;
			
			while(!sucessoEnviarWs)
			{
				// Connectivity is checked with the current context before every round. When it
				// fails, the else branch waits two seconds and checks again without building a
				// request.
				if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()))
				{
		        	try
		        	{
		        		// CaixaActivity.codigoVenda is read fresh on every round. With codigoVenda
		        		// 0 and codigo_venda_aux 57 the request uses 57. With codigoVenda 12 it
		        		// uses 12 whatever the aux value is, and with both at 0 it sends 0.
		        		int codigoVendaTemp = CaixaActivity.codigoVenda;
		        		
		        		// sem venda corrente, usa o codigo auxiliar recebido
						if(codigoVendaTemp <= 0 && codigo_venda_aux > 0)
						{
							codigoVendaTemp = codigo_venda_aux;
						}
		        		
		        		
			        	// A new raw list of Pair objects is built every round, so a retry re-reads
			        	// Constantes and CaixaActivity and sends their current values. Each Pair
			        	// holds a form field name and its value.
			        	List nvpWebservice = new ArrayList<>();

				    	// The "metodo" field selects the server operation; every other field is an
				    	// argument to it.
				    	nvpWebservice.add(new Pair("metodo","inserirVendaFormaPagamento"));
				    	nvpWebservice.add(new Pair("cliente_conexao",cliente_conexao));
				    	// Device identifier from Constantes.imei. Only the two insert requests
				    	// carry it; the update, matricula and refund requests do not.
				    	nvpWebservice.add(new Pair("imei_dispositivo",Constantes.imei));
				    	nvpWebservice.add(new Pair("cartao_tipo_pdv", Constantes.flagCartao));
				    	nvpWebservice.add(new Pair("idioma_cliente",Constantes.IdiomaCliente));
				    	nvpWebservice.add(new Pair("codigo_loja",Integer.toString(Constantes.codigo_loja)));
				    	// codigo_venda carries the code chosen above, while codigo_venda_aux
				    	// always carries the raw argument, so the server receives both.
				    	nvpWebservice.add(new Pair("codigo_venda",Integer.toString(codigoVendaTemp)));
				    	nvpWebservice.add(new Pair("codigo_venda_aux", Integer.toString(codigo_venda_aux)));
				    	nvpWebservice.add(new Pair("codigo_usuario",Integer.toString(Constantes.getCodUsuario())));

				    	// Dados da forma de pagamento da Venda
				    	nvpWebservice.add(new Pair("codigo_forma_pagamento",Integer.toString(rfp.codigoFormaPagamento)));
				    	nvpWebservice.add(new Pair("descricao_forma_pagamento",rfp.descricaoFormaPagamento));
				    	nvpWebservice.add(new Pair("qtd_parcelas",Integer.toString(rfp.qtdParcelas)));
				    	// Floats are sent through Float.toString, so 25.5f becomes "25.5" and 10f
				    	// becomes "10.0".
				    	nvpWebservice.add(new Pair("valor_pago", Float.toString(rfp.valorPago)));
				    	nvpWebservice.add(new Pair("valor_recebido", Float.toString(rfp.valorRecebido)));
				    	nvpWebservice.add(new Pair("valor_troco", Float.toString(rfp.valorTroco)));
				    	nvpWebservice.add(new Pair("flag_cancelado", Integer.toString(rfp.flagCancelado)));
				    	// Dados especificos de pagamento com cartao
				    	nvpWebservice.add(new Pair("CODIGO_MODALIDADE_PAGAMENTO",rfp.CODIGO_MODALIDADE_PAGAMENTO));
				    	nvpWebservice.add(new Pair("TEXTO_MODALIDADE_PAGAMENTO",rfp.TEXTO_MODALIDADE_PAGAMENTO));
				    	nvpWebservice.add(new Pair("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM",rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
				    	nvpWebservice.add(new Pair("DATA_HORA_TRANSACAO",rfp.DATA_HORA_TRANSACAO));
				    	nvpWebservice.add(new Pair("COMPROVANTE_CLIENTE",rfp.COMPROVANTE_CLIENTE));
				    	nvpWebservice.add(new Pair("COMPROVANTE_ESTAB",rfp.COMPROVANTE_ESTAB));
				    	nvpWebservice.add(new Pair("NOME_INSTITUICAO",rfp.NOME_INSTITUICAO));
				    	nvpWebservice.add(new Pair("INDICE_TIPO_CARTAO",rfp.INDICE_TIPO_CARTAO));
				    	nvpWebservice.add(new Pair("NSU_SITEF",rfp.NSU_SITEF));
				    	nvpWebservice.add(new Pair("NSU_HOST_AUTORIZADOR",rfp.NSU_HOST_AUTORIZADOR));
				    	nvpWebservice.add(new Pair("CODIGO_AUTORIZACAO_CARTAO_CREDITO",rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
				    	nvpWebservice.add(new Pair("DIGITOS_BIN_CARTAO",rfp.DIGITOS_BIN_CARTAO));
				    	nvpWebservice.add(new Pair("SALDO_A_PAGAR",rfp.SALDO_A_PAGAR));
				    	nvpWebservice.add(new Pair("VALOR_TOTAL_RECEBIDO",rfp.VALOR_TOTAL_RECEBIDO));
				    	nvpWebservice.add(new Pair("VALOR_ENTRADA",rfp.VALOR_ENTRADA));
				    	nvpWebservice.add(new Pair("DATA_PRIMEIRA_PARCELA_COMPRA",rfp.DATA_PRIMEIRA_PARCELA_COMPRA));
				    	nvpWebservice.add(new Pair("VALOR_GORJETA",rfp.VALOR_GORJETA));
				    	nvpWebservice.add(new Pair("VALOR_DEVOLUCAO",rfp.VALOR_DEVOLUCAO));
				    	nvpWebservice.add(new Pair("VALOR_PAGAMENTO",rfp.VALOR_PAGAMENTO));
				    	nvpWebservice.add(new Pair("CODIGO_ESTABELECIMENTO",rfp.CODIGO_ESTABELECIMENTO));
				    	nvpWebservice.add(new Pair("CODIGO_REDE_AUTORIZADORA_SERVICO",rfp.CODIGO_REDE_AUTORIZADORA_SERVICO));
				    	nvpWebservice.add(new Pair("TAXA_SERVICO",rfp.TAXA_SERVICO));
				    	nvpWebservice.add(new Pair("NUMERO_PARCELAS",rfp.NUMERO_PARCELAS));
				    	nvpWebservice.add(new Pair("PRIMEIRA_PARCELA_A_VISTA",rfp.PRIMEIRA_PARCELA_A_VISTA));
				    	nvpWebservice.add(new Pair("INTERVALO_DIAS_PARCELA",rfp.INTERVALO_DIAS_PARCELA));
				    	nvpWebservice.add(new Pair("SE_MES_FECHADO",rfp.SE_MES_FECHADO));
				    	nvpWebservice.add(new Pair("NSU_SITEF_ORIGINAL",rfp.NSU_SITEF_ORIGINAL));
				    	nvpWebservice.add(new Pair("NSU_CORRESPONDENTE_BANCARIO",rfp.NSU_CORRESPONDENTE_BANCARIO));
				    	nvpWebservice.add(new Pair("cupom_fiscal",rfp.cupom_fiscal));
				    	nvpWebservice.add(new Pair("data_fiscal",rfp.data_fiscal));
				    	nvpWebservice.add(new Pair("horario",rfp.horario));
				    	nvpWebservice.add(new Pair("operador",rfp.operador));
				    	nvpWebservice.add(new Pair("sNomeCartao",rfp.sNomeCartao));
				    	nvpWebservice.add(new Pair("sNomeProvedor",rfp.sNomeProvedor));
				    	// Int fields go through String.valueOf, which gives the same text as
				    	// Integer.toString.
				    	nvpWebservice.add(new Pair("moderninha_pagseguro",String.valueOf(rfp.moderninha_pagseguro)));
				    	nvpWebservice.add(new Pair("tipo_cartao_pagseguro",String.valueOf(rfp.tipo_cartao_pagseguro)));
				    	nvpWebservice.add(new Pair("label_pagseguro",rfp.label_pagseguro));
				    	nvpWebservice.add(new Pair("terminal_serial_number",rfp.terminal_serial_number));
				    	nvpWebservice.add(new Pair("transaction_code",rfp.transaction_code));
				    	nvpWebservice.add(new Pair("transaction_id",rfp.transaction_id));
				    	nvpWebservice.add(new Pair("holder_pagseguro",rfp.holder_pagseguro));
				    	nvpWebservice.add(new Pair("bin_pagseguro",rfp.bin_pagseguro));
				    	nvpWebservice.add(new Pair("card_application",rfp.card_application));
				    	nvpWebservice.add(new Pair("card_cryptogram",rfp.card_cryptogram));
				    	nvpWebservice.add(new Pair("holder_name",rfp.holder_name));
				    	nvpWebservice.add(new Pair("extended_holder_name",rfp.extended_holder_name));
				    	nvpWebservice.add(new Pair("user_reference_pagseguro",rfp.user_reference_pagseguro));
				    	nvpWebservice.add(new Pair("buyer_name_pagseguro",rfp.buyer_name_pagseguro));
				    	nvpWebservice.add(new Pair("available_balance",rfp.available_balance));
				    	nvpWebservice.add(new Pair("message_pagseguro",rfp.message_pagseguro));
				    	nvpWebservice.add(new Pair("flag_pix",Integer.toString(rfp.flag_pix)));
				    	nvpWebservice.add(new Pair("cvNumber",rfp.cvNumber));
				    	
				    	try
				    	{
						    // PRODUTOS A SEREM VENDIDOS
					    	
							String json_produtos = CaixaActivity.enviarProdutosOfflineVenda(codigoVendaTemp);
							
							if(json_produtos == null)
							{
								// Returning here ends the whole method. Nothing is posted for this
								// payment, the record is not added to the local list, the call is
								// marked as failed, and System.gc below is skipped.
								// salvarVendaFormaPagamentoMaquinetaDinamica sends "" in this case
								// instead.
								validoInserirCancelarVendaWeb = false;
								return;
							}
							
							// json_produtos is the last field in the request and is added only
							// when the product text is non-null.
							nvpWebservice.add(new Pair("json_produtos",json_produtos));
							
				    	}
				    	catch(Exception e2)
				    	{
							// If fetching the products throws, the request is still posted, but
							// without the json_produtos field.
							e2.printStackTrace();
				    	}
				    	
				    	
				    	
				    	// Posts every pair to the URL from Constantes, passing 60000 for both
				    	// timeout arguments. A null result is treated as a failed connection.
				    	url_webservice_venda = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nvpWebservice, 60000, 60000);
				    	
				    	if(url_webservice_venda == null)
				    	{
				    		// On a transport failure the request is retried after two seconds.
				    		// Because the loop rebuilds everything, enviarProdutosOfflineVenda
				    		// runs again on the next round.
				    		FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): " + countTentativas);
				    		
				    		validoInserirCancelarVendaWeb = false;
				    		url_webservice_venda = "";
				    		countTentativas++;
				    		Thread.sleep(2000);
				    		continue;
				    	}
				    	// verifica se a url do webservice existe
				    	else if(url_webservice_venda.contains("<h1>Object not found!</h1>"))
				    	{
				    		// A body containing the literal HTML heading "Object not found!" means
				    		// the service path is missing. That case is retried every two seconds,
				    		// like a transport failure.
				    		FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente + " #051. Tentativa(s): " + countTentativas);
				    		validoInserirCancelarVendaWeb = false;
				    		countTentativas++;
				    		Thread.sleep(2000);
				    		continue;
				    	}
				    	
						// The body must be a JSON array whose first element holds the text of a
						// JSON object. A body that is not JSON throws JSONException, which the
						// catch below handles with its 20-second wait.
						JSONArray jArray = new JSONArray(url_webservice_venda);
				    	JSONObject jRealObject = new JSONObject(jArray.getString(0));
				    	
				    	// Se a requisicao deu certo
				    	if(jRealObject.getInt("valido") == 1)
				    	{
				    		
				    		// atualiza o status dos produtos offline
				    		try 
				    		{
				    			// Passes the whole response so the offline product statuses can be
				    			// updated from it. Any exception there is only printed, and the
				    			// payment is still recorded.
				    			CaixaActivity.atualizarStatusProdutosOffline(jRealObject);
							} 
				    		catch (Exception e) 
				    		{
								e.printStackTrace();
							}
				    		
				    		
				    		// Server identifier of the saved payment. If the key is missing,
				    		// getInt throws and the catch below waits 20 seconds and posts the
				    		// same payment again.
				    		int codigoVendaFormaPagamento = jRealObject.getInt("codigo_venda_forma_pagamento");
				    		
				    		rfp.codigoVendaFormaPagamento = codigoVendaFormaPagamento;
				    		
				    		// vincula o desconto pendente a esta forma de pagamento
				    		if(CaixaActivity.valorDescontoPendenteSalvarBanco != null)
							{
								// When a discount is waiting to be saved, it is tied to this
								// payment by setting its parent code to the identifier just
								// received.
								CaixaActivity.valorDescontoPendenteSalvarBanco.codigo_venda_forma_pagamento_pai = rfp.codigoVendaFormaPagamento;
							}
				    		
				    		// This is the only line in the class that appends to
				    		// arrRelacaoFormaPagamento. The refund methods below look up
				    		// CaixaActivity.rfpTemp in this list.
				    		CaixaActivity.arrRelacaoFormaPagamento.add(rfp);
				    		
				    		// Ends the loop; control then falls through to System.gc after the
				    		// outer try.
				    		sucessoEnviarWs = true;
				    	}
				    	else
				    	{
				    		// The server refused the payment. Its "mensagem" text is shown and the
				    		// identical request is posted again after two seconds. If "mensagem"
				    		// is absent, getString throws and the 20-second catch handles it
				    		// instead.
				    		FuncoesGlobal.showToast(jRealObject.getString("mensagem") + " #061. Tentativa(s): " + countTentativas);
				    		validoInserirCancelarVendaWeb = false;
				    		countTentativas++;
				    		Thread.sleep(2000);
				    	}
				    	
				    }
		        	catch(Exception e2)
		        	{
				    	// Any other exception in the round, such as a malformed body, a missing
				    	// key or a null list, leads to a 20-second wait before the next round. The
				    	// exception text is appended to the toast after the counter.
				    	e2.printStackTrace();
				    	FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas + e2);
				    	validoInserirCancelarVendaWeb = false;
				    	countTentativas++;
				    	Thread.sleep(20000);
		        	}
				}
				else
				{
					// No request is built while offline. The loop polls every two seconds for as
					// long as the check fails.
					FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + countTentativas);
					validoInserirCancelarVendaWeb = false;
					Thread.sleep(2000);
					countTentativas++;
				}
			}
		}
		catch(Exception e)
		{
			// An interrupt during a two-second wait inside the inner try goes to the inner catch
			// and its 20-second wait. Only an interrupt during that 20-second wait or the offline
			// wait reaches this catch.
			e.printStackTrace();
		}
		
		// This is only a hint to the collector. It is not reached when the method returns early
		// because the product list was null or the instalment count is not an integer.
		System.gc();
	}
	
	
	/**
	 * Builds the same record as salvarVendaFormaPagamento and posts it with the same
	 * "inserirVendaFormaPagamento" method, but for a sale known only by codigo_venda_aux and with
	 * codigoPendente added to the request. Unlike that method, it never returns early when
	 * products are missing, never touches CaixaActivity's payment list or pending discount, and on
	 * acceptance only stops its loop. It retries with no limit, with the same two- and 20-second
	 * waits, until the server answers valido 1.
	 */
	public static void salvarVendaFormaPagamentoMaquinetaDinamica(String cliente_conexao, String qtdParcelas,String descricaoFormaPagamento,float valorPago,
			 String data_fiscal, String horario, String nsu, String valorTotal, String sNomeCartao, String label_pagseguro,
			 int tipo_cartao_pagseguro, String terminal_serial_number, String transaction_code, String transaction_id, String holder_pagseguro,
			 String bin_pagseguro, String card_application, String card_cryptogram, String holder_name, String extended_holder_name,
			 String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message_pagseguro, int flag_pix, int codigo_venda_aux, String cvNumber,
			 int codigoPendente)
	{
		try
		{
			// Raw body of the latest POST.
			String url_webservice_venda = "";
			
			// A null count defaults to "1". An empty or non-numeric string makes parseInt throw,
			// and the catch below returns without posting.
			if(qtdParcelas == null)
			{
				qtdParcelas = "1";
			}

			RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
			
			try
			{
				// Set true once here; the failure branches below clear it.
				validoInserirCancelarVendaWeb = true;
				
				String Texto_Categoria_Pagamento = "A_VISTA";
				
				// For example "6" gives A_PRAZO, while "1" keeps A_VISTA.
				if(Integer.parseInt(qtdParcelas) > 1)
				{
					Texto_Categoria_Pagamento = "A_PRAZO";
				}
				
				// Same mapping as the first save method: 1 gives "02", 2 gives "01", 3 gives "03",
				// and anything else keeps "04".
				String CODIGO_MODALIDADE_PAGAMENTO = "04";
				
				if(tipo_cartao_pagseguro == 1)
				{
					CODIGO_MODALIDADE_PAGAMENTO = "02";
				}
				else if(tipo_cartao_pagseguro == 2)
				{
					CODIGO_MODALIDADE_PAGAMENTO = "01";
				}
				else if(tipo_cartao_pagseguro == 3)
				{
					CODIGO_MODALIDADE_PAGAMENTO = "03";
				}
	
				
				// Recebe a data do sistema
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");	
			    Date dt = new Date();
			    // Date and time strings come from two Date objects created a moment apart, using
			    // the default locale and time zone.
			    String dataOk = sdf.format(dt);
			    
			    // Recebe a hora do sistema
			    SimpleDateFormat sdf_hr = new SimpleDateFormat("HHmmss");
				String horaOk =  sdf_hr.format(new Date());
				
				// Empty defaults keep null terminal data out of the request Pairs.
				String aux_label_pagseguro = "";
				String aux_terminal_serial_number = "";
				String aux_transaction_code = "";
				String aux_transaction_id = "";
				String aux_holder_pagseguro = "";
				String aux_bin_pagseguro = "";
				String aux_card_application = "";
				String aux_card_cryptogram = "";
				String aux_holder_name = "";
				String aux_extended_holder_name = "";
				String aux_user_reference_pagseguro = "";
				String aux_buyer_name_pagseguro = "";
				String aux_available_balance = "";
				String aux_message_pagseguro = "";
	
				if(label_pagseguro != null)
				{
					aux_label_pagseguro = label_pagseguro;
				}
				if(terminal_serial_number != null)
				{
					aux_terminal_serial_number = terminal_serial_number;
				}
				if(transaction_code != null)
				{
					aux_transaction_code = transaction_code;
				}
				if(transaction_id != null)
				{
					aux_transaction_id = transaction_id;
				}
				if(holder_pagseguro != null)
				{
					aux_holder_pagseguro = holder_pagseguro;
				}
				if(bin_pagseguro != null)
				{
					aux_bin_pagseguro = bin_pagseguro;
				}
				if(card_application != null)
				{
					aux_card_application = card_application;
				}
				if(card_cryptogram != null)
				{
					aux_card_cryptogram = card_cryptogram;
				}
				if(holder_name != null)
				{
					aux_holder_name = holder_name;
				}
				if(extended_holder_name != null)
				{
					aux_extended_holder_name = extended_holder_name;
				}
				if(user_reference_pagseguro != null)
				{
					aux_user_reference_pagseguro = user_reference_pagseguro;
				}
				if(buyer_name_pagseguro != null)
				{
					aux_buyer_name_pagseguro = buyer_name_pagseguro;
				}
				if(available_balance != null)
				{
					aux_available_balance = available_balance;
				}
				if(message_pagseguro != null)
				{
					aux_message_pagseguro = message_pagseguro;
				}
				
				// The record is filled exactly as in salvarVendaFormaPagamento: code 1, no change,
				// nsu in all four NSU fields, valorTotal in both total fields, and the device date
				// and time in data_fiscal and horario.
				rfp.codigoFormaPagamento = 1;
				rfp.descricaoFormaPagamento = descricaoFormaPagamento;
				rfp.qtdParcelas = Integer.parseInt(qtdParcelas);
				rfp.valorPago = valorPago;
				rfp.valorRecebido = valorPago;
				rfp.valorTroco = 0;
				rfp.flagCancelado = 0;
				rfp.CODIGO_MODALIDADE_PAGAMENTO = CODIGO_MODALIDADE_PAGAMENTO;
				rfp.TEXTO_MODALIDADE_PAGAMENTO = Texto_Categoria_Pagamento;
				rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
				rfp.DATA_HORA_TRANSACAO = data_fiscal + " " + horario;
				rfp.COMPROVANTE_CLIENTE = "";
				rfp.COMPROVANTE_ESTAB = "";
				rfp.NOME_INSTITUICAO = "";
				rfp.INDICE_TIPO_CARTAO = "";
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
				rfp.data_fiscal = dataOk;
				rfp.horario = horaOk;
				rfp.operador = Constantes.getLoginUsuario();
				rfp.sNomeCartao = sNomeCartao;
				rfp.sNomeProvedor = "REDE";
				rfp.moderninha_pagseguro = 1;
				rfp.tipo_cartao_pagseguro = tipo_cartao_pagseguro;
				rfp.label_pagseguro = aux_label_pagseguro;
				rfp.terminal_serial_number = aux_terminal_serial_number;
				rfp.transaction_code = aux_transaction_code;
				rfp.transaction_id = aux_transaction_id;
				rfp.holder_pagseguro = aux_holder_pagseguro;
				rfp.bin_pagseguro = aux_bin_pagseguro;
				rfp.card_application = aux_card_application;
				rfp.card_cryptogram = aux_card_cryptogram;
				rfp.holder_name = aux_holder_name;
				rfp.extended_holder_name = aux_extended_holder_name;
				rfp.user_reference_pagseguro = aux_user_reference_pagseguro;
				rfp.buyer_name_pagseguro = aux_buyer_name_pagseguro;
				rfp.available_balance = aux_available_balance;
				rfp.message_pagseguro = aux_message_pagseguro;
				rfp.flag_pix = flag_pix;
				// cvNumber is copied without a null default.
				rfp.cvNumber = cvNumber;
			}
			catch(Exception e2)
			{
				e2.printStackTrace();
				// Same handling as in the first save method: the count is shown, the flag cleared
				// and the counter increased. A NumberFormatException ends the call, and any other
				// failure re-enters this method with codigoPendente passed through.
				FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);
				validoInserirCancelarVendaWeb = false;
				countTentativas++;
				if(e2 instanceof NumberFormatException)
				{
					return;
				}
				try 
				{
					// The nested call posts on its own. Afterwards this call still enters its send
					// loop with the record as filled so far.
					salvarVendaFormaPagamentoMaquinetaDinamica(cliente_conexao, qtdParcelas,descricaoFormaPagamento,valorPago, data_fiscal, horario, nsu, valorTotal,
							 sNomeCartao, label_pagseguro, tipo_cartao_pagseguro, terminal_serial_number,
							 transaction_code, transaction_id, holder_pagseguro, bin_pagseguro, card_application, card_cryptogram, holder_name, extended_holder_name,
							 user_reference_pagseguro, buyer_name_pagseguro, available_balance, message_pagseguro, flag_pix, codigo_venda_aux, cvNumber, codigoPendente);
					
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			
			// Becomes true only on valido 1; there is no attempt cap.
			boolean sucessoEnviarWs = false;
			
			while(!sucessoEnviarWs)
			{	
				if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()))
				{
		        	try
		        	{
		        		// CaixaActivity.codigoVenda is never consulted here. The sale code is
		        		// always codigo_venda_aux, so codigo_venda and codigo_venda_aux carry the
		        		// same number, for example 57 and 57.
		        		int codigoVendaTemp = codigo_venda_aux;
		        		
			        	List nvpWebservice = new ArrayList<>();

				    	// Same server method as the first save method. The pending-payment field
				    	// added at the end of the list is what sets this request apart.
				    	nvpWebservice.add(new Pair("metodo","inserirVendaFormaPagamento"));
				    	nvpWebservice.add(new Pair("cliente_conexao",cliente_conexao));
				    	nvpWebservice.add(new Pair("imei_dispositivo",Constantes.imei));
				    	nvpWebservice.add(new Pair("cartao_tipo_pdv", Constantes.flagCartao));
				    	nvpWebservice.add(new Pair("idioma_cliente",Constantes.IdiomaCliente));
				    	nvpWebservice.add(new Pair("codigo_loja",Integer.toString(Constantes.codigo_loja)));
				    	nvpWebservice.add(new Pair("codigo_venda",Integer.toString(codigoVendaTemp)));
				    	nvpWebservice.add(new Pair("codigo_venda_aux", Integer.toString(codigo_venda_aux)));
				    	nvpWebservice.add(new Pair("codigo_usuario",Integer.toString(Constantes.getCodUsuario())));

				    	// Dados da forma de pagamento da Venda
				    	nvpWebservice.add(new Pair("codigo_forma_pagamento",Integer.toString(rfp.codigoFormaPagamento)));
				    	nvpWebservice.add(new Pair("descricao_forma_pagamento",rfp.descricaoFormaPagamento));
				    	nvpWebservice.add(new Pair("qtd_parcelas",Integer.toString(rfp.qtdParcelas)));
				    	nvpWebservice.add(new Pair("valor_pago", Float.toString(rfp.valorPago)));
				    	nvpWebservice.add(new Pair("valor_recebido", Float.toString(rfp.valorRecebido)));
				    	nvpWebservice.add(new Pair("valor_troco", Float.toString(rfp.valorTroco)));
				    	nvpWebservice.add(new Pair("flag_cancelado", Integer.toString(rfp.flagCancelado)));
				    	// Dados especificos de pagamento com cartao
				    	nvpWebservice.add(new Pair("CODIGO_MODALIDADE_PAGAMENTO",rfp.CODIGO_MODALIDADE_PAGAMENTO));
				    	nvpWebservice.add(new Pair("TEXTO_MODALIDADE_PAGAMENTO",rfp.TEXTO_MODALIDADE_PAGAMENTO));
				    	nvpWebservice.add(new Pair("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM",rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
				    	nvpWebservice.add(new Pair("DATA_HORA_TRANSACAO",rfp.DATA_HORA_TRANSACAO));
				    	nvpWebservice.add(new Pair("COMPROVANTE_CLIENTE",rfp.COMPROVANTE_CLIENTE));
				    	nvpWebservice.add(new Pair("COMPROVANTE_ESTAB",rfp.COMPROVANTE_ESTAB));
				    	nvpWebservice.add(new Pair("NOME_INSTITUICAO",rfp.NOME_INSTITUICAO));
				    	nvpWebservice.add(new Pair("INDICE_TIPO_CARTAO",rfp.INDICE_TIPO_CARTAO));
				    	nvpWebservice.add(new Pair("NSU_SITEF",rfp.NSU_SITEF));
				    	nvpWebservice.add(new Pair("NSU_HOST_AUTORIZADOR",rfp.NSU_HOST_AUTORIZADOR));
				    	nvpWebservice.add(new Pair("CODIGO_AUTORIZACAO_CARTAO_CREDITO",rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
				    	nvpWebservice.add(new Pair("DIGITOS_BIN_CARTAO",rfp.DIGITOS_BIN_CARTAO));
				    	nvpWebservice.add(new Pair("SALDO_A_PAGAR",rfp.SALDO_A_PAGAR));
				    	nvpWebservice.add(new Pair("VALOR_TOTAL_RECEBIDO",rfp.VALOR_TOTAL_RECEBIDO));
				    	nvpWebservice.add(new Pair("VALOR_ENTRADA",rfp.VALOR_ENTRADA));
				    	nvpWebservice.add(new Pair("DATA_PRIMEIRA_PARCELA_COMPRA",rfp.DATA_PRIMEIRA_PARCELA_COMPRA));
				    	nvpWebservice.add(new Pair("VALOR_GORJETA",rfp.VALOR_GORJETA));
				    	nvpWebservice.add(new Pair("VALOR_DEVOLUCAO",rfp.VALOR_DEVOLUCAO));
				    	nvpWebservice.add(new Pair("VALOR_PAGAMENTO",rfp.VALOR_PAGAMENTO));
				    	nvpWebservice.add(new Pair("CODIGO_ESTABELECIMENTO",rfp.CODIGO_ESTABELECIMENTO));
				    	nvpWebservice.add(new Pair("CODIGO_REDE_AUTORIZADORA_SERVICO",rfp.CODIGO_REDE_AUTORIZADORA_SERVICO));
				    	nvpWebservice.add(new Pair("TAXA_SERVICO",rfp.TAXA_SERVICO));
				    	nvpWebservice.add(new Pair("NUMERO_PARCELAS",rfp.NUMERO_PARCELAS));
				    	nvpWebservice.add(new Pair("PRIMEIRA_PARCELA_A_VISTA",rfp.PRIMEIRA_PARCELA_A_VISTA));
				    	nvpWebservice.add(new Pair("INTERVALO_DIAS_PARCELA",rfp.INTERVALO_DIAS_PARCELA));
				    	nvpWebservice.add(new Pair("SE_MES_FECHADO",rfp.SE_MES_FECHADO));
				    	nvpWebservice.add(new Pair("NSU_SITEF_ORIGINAL",rfp.NSU_SITEF_ORIGINAL));
				    	nvpWebservice.add(new Pair("NSU_CORRESPONDENTE_BANCARIO",rfp.NSU_CORRESPONDENTE_BANCARIO));
				    	nvpWebservice.add(new Pair("cupom_fiscal",rfp.cupom_fiscal));
				    	nvpWebservice.add(new Pair("data_fiscal",rfp.data_fiscal));
				    	nvpWebservice.add(new Pair("horario",rfp.horario));
				    	nvpWebservice.add(new Pair("operador",rfp.operador));
				    	nvpWebservice.add(new Pair("sNomeCartao",rfp.sNomeCartao));
				    	nvpWebservice.add(new Pair("sNomeProvedor",rfp.sNomeProvedor));
				    	nvpWebservice.add(new Pair("moderninha_pagseguro",String.valueOf(rfp.moderninha_pagseguro)));
				    	nvpWebservice.add(new Pair("tipo_cartao_pagseguro",String.valueOf(rfp.tipo_cartao_pagseguro)));
				    	nvpWebservice.add(new Pair("label_pagseguro",rfp.label_pagseguro));
				    	nvpWebservice.add(new Pair("terminal_serial_number",rfp.terminal_serial_number));
				    	nvpWebservice.add(new Pair("transaction_code",rfp.transaction_code));
				    	nvpWebservice.add(new Pair("transaction_id",rfp.transaction_id));
				    	nvpWebservice.add(new Pair("holder_pagseguro",rfp.holder_pagseguro));
				    	nvpWebservice.add(new Pair("bin_pagseguro",rfp.bin_pagseguro));
				    	nvpWebservice.add(new Pair("card_application",rfp.card_application));
				    	nvpWebservice.add(new Pair("card_cryptogram",rfp.card_cryptogram));
				    	nvpWebservice.add(new Pair("holder_name",rfp.holder_name));
				    	nvpWebservice.add(new Pair("extended_holder_name",rfp.extended_holder_name));
				    	nvpWebservice.add(new Pair("user_reference_pagseguro",rfp.user_reference_pagseguro));
				    	nvpWebservice.add(new Pair("buyer_name_pagseguro",rfp.buyer_name_pagseguro));
				    	nvpWebservice.add(new Pair("available_balance",rfp.available_balance));
				    	nvpWebservice.add(new Pair("message_pagseguro",rfp.message_pagseguro));
				    	nvpWebservice.add(new Pair("flag_pix",Integer.toString(rfp.flag_pix)));
				    	nvpWebservice.add(new Pair("cvNumber",rfp.cvNumber));
				    	// Sent even when zero, as the text "0". The same value decides below
				    	// whether products are attached.
				    	nvpWebservice.add(new Pair("codigo_venda_forma_pagamento_pendente",Integer.toString(codigoPendente)));
				    	
				    	try
				    	{
						    // PRODUTOS A SEREM VENDIDOS
					    	
				    		String json_produtos = "";
				    		
				    		// envia os produtos somente quando nao ha forma de pagamento pendente
				    		if(codigoPendente == 0)
					    	{		
								// Products are looked up by codigo_venda_aux, not by
								// CaixaActivity.codigoVenda.
								json_produtos = CaixaActivity.enviarProdutosOfflineVenda(codigo_venda_aux);
					    	}
							
							// A null product list is sent as an empty string instead of ending the
							// call. With codigoPendente 5 the field is always "". With 0 it is
							// whatever enviarProdutosOfflineVenda returned, or "" if that was
							// null.
							if(json_produtos == null)
							{
								json_produtos = "";
							}
							
							nvpWebservice.add(new Pair("json_produtos",json_produtos));
							
				    	}
				    	catch(Exception e2)
				    	{
							// If the product lookup throws, the post goes out without
							// json_produtos.
							e2.printStackTrace();
				    	}
				    	
				    	
				    	
				    	// Same POST and timeouts as the other save methods; null means the
				    	// connection failed.
				    	url_webservice_venda = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nvpWebservice, 60000, 60000);
				    	
				    	if(url_webservice_venda == null)
				    	{
				    		// Transport failure: wait two seconds and rebuild the whole request,
				    		// including the product lookup.
				    		FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): " + countTentativas);
				    		
				    		validoInserirCancelarVendaWeb = false;
				    		url_webservice_venda = "";
				    		countTentativas++;
				    		Thread.sleep(2000);
				    		continue;
				    	}
				    	// verifica se a url do webservice existe
				    	else if(url_webservice_venda.contains("<h1>Object not found!</h1>"))
				    	{
				    		// The literal "Object not found!" heading is treated as a missing
				    		// service path and retried after two seconds.
				    		FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente + " #051. Tentativa(s): " + countTentativas);
				    		validoInserirCancelarVendaWeb = false;
				    		countTentativas++;
				    		Thread.sleep(2000);
				    		continue;
				    	}
				    	
				    	
						// Expects a JSON array whose first element holds JSON object text.
						// Anything else throws and leads to the 20-second catch.
						JSONArray jArray = new JSONArray(url_webservice_venda);
				    	JSONObject jRealObject = new JSONObject(jArray.getString(0));
				    	
				    	// Se a requisicao deu certo
				    	if(jRealObject.getInt("valido") == 1)
				    	{
				    		// Acceptance only ends the loop. The response's
				    		// codigo_venda_forma_pagamento is not read, no product status is
				    		// updated, and nothing is added to
				    		// CaixaActivity.arrRelacaoFormaPagamento.
				    		sucessoEnviarWs = true;
				    	}
				    	else
				    	{
				    		// A refusal shows the server's "mensagem" and posts again after two
				    		// seconds.
				    		FuncoesGlobal.showToast(jRealObject.getString("mensagem") + " #061. Tentativa(s): " + countTentativas);
				    		validoInserirCancelarVendaWeb = false;
				    		countTentativas++;
				    		Thread.sleep(2000);
				    	}
				    	
				    }
		        	catch(Exception e2)
		        	{
				    	// Any exception in the round waits 20 seconds before retrying.
				    	e2.printStackTrace();
				    	FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas + e2);
				    	validoInserirCancelarVendaWeb = false;
				    	countTentativas++;
				    	Thread.sleep(20000);
		        	}
				}
				else
				{
					// Offline: no request, two-second wait, check again.
					FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + countTentativas);
					validoInserirCancelarVendaWeb = false;
					Thread.sleep(2000);
					countTentativas++;
				}
			}
		}
		catch(Exception e)
		{
			// Reached only by exceptions thrown outside the inner tries, such as an interrupt
			// during the 20-second or offline wait.
			e.printStackTrace();
		}
		
		// Hint to the collector. It is skipped only by the early return for a non-numeric count.
		System.gc();
	}
	
	
	/**
	 * Posts the same payment record to the server method
	 * "atualizarVendaFormaPagamentoModoTefRapido", keyed by codigo_venda_aux and the pending code.
	 * Compared with the insert requests, it leaves out imei_dispositivo and any product list.
	 * Acceptance only ends the retry loop and changes no CaixaActivity state. Failure handling,
	 * waits and the unbounded loop match the other save methods.
	 */
	public static void salvarVendaFormaPagamentoModoTefRapido(String cliente_conexao, String qtdParcelas,String descricaoFormaPagamento,float valorPago,
			 String data_fiscal, String horario, String nsu, String valorTotal, String sNomeCartao, String label_pagseguro,
			 int tipo_cartao_pagseguro, String terminal_serial_number, String transaction_code, String transaction_id, String holder_pagseguro,
			 String bin_pagseguro, String card_application, String card_cryptogram, String holder_name, String extended_holder_name,
			 String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message_pagseguro, int flag_pix, int codigo_venda_aux, String cvNumber,
			 int codigoPendente)
	{
		try
		{
			// Raw body of the latest POST.
			String url_webservice_venda = "";
			
			// A null count becomes "1"; a non-numeric one ends the call in the catch below.
			if(qtdParcelas == null)
			{
				qtdParcelas = "1";
			}

			RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
			
			try
			{
				validoInserirCancelarVendaWeb = true;
				
				String Texto_Categoria_Pagamento = "A_VISTA";
				
				// A count above one gives A_PRAZO, for example "2"; otherwise A_VISTA.
				if(Integer.parseInt(qtdParcelas) > 1)
				{
					Texto_Categoria_Pagamento = "A_PRAZO";
				}
				
				// 1 gives "02", 2 gives "01", 3 gives "03", and anything else stays "04".
				String CODIGO_MODALIDADE_PAGAMENTO = "04";
				
				if(tipo_cartao_pagseguro == 1)
				{
					CODIGO_MODALIDADE_PAGAMENTO = "02";
				}
				else if(tipo_cartao_pagseguro == 2)
				{
					CODIGO_MODALIDADE_PAGAMENTO = "01";
				}
				else if(tipo_cartao_pagseguro == 3)
				{
					CODIGO_MODALIDADE_PAGAMENTO = "03";
				}
	
				
				// Recebe a data do sistema
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");	
			    Date dt = new Date();
			    // Device date and time fill data_fiscal and horario on the record; the caller's
			    // date and time go only into DATA_HORA_TRANSACAO.
			    String dataOk = sdf.format(dt);
			    
			    // Recebe a hora do sistema
			    SimpleDateFormat sdf_hr = new SimpleDateFormat("HHmmss");
				String horaOk =  sdf_hr.format(new Date());
				
				// Null terminal data becomes "" before it reaches the request.
				String aux_label_pagseguro = "";
				String aux_terminal_serial_number = "";
				String aux_transaction_code = "";
				String aux_transaction_id = "";
				String aux_holder_pagseguro = "";
				String aux_bin_pagseguro = "";
				String aux_card_application = "";
				String aux_card_cryptogram = "";
				String aux_holder_name = "";
				String aux_extended_holder_name = "";
				String aux_user_reference_pagseguro = "";
				String aux_buyer_name_pagseguro = "";
				String aux_available_balance = "";
				String aux_message_pagseguro = "";
	
				if(label_pagseguro != null)
				{
					aux_label_pagseguro = label_pagseguro;
				}
				if(terminal_serial_number != null)
				{
					aux_terminal_serial_number = terminal_serial_number;
				}
				if(transaction_code != null)
				{
					aux_transaction_code = transaction_code;
				}
				if(transaction_id != null)
				{
					aux_transaction_id = transaction_id;
				}
				if(holder_pagseguro != null)
				{
					aux_holder_pagseguro = holder_pagseguro;
				}
				if(bin_pagseguro != null)
				{
					aux_bin_pagseguro = bin_pagseguro;
				}
				if(card_application != null)
				{
					aux_card_application = card_application;
				}
				if(card_cryptogram != null)
				{
					aux_card_cryptogram = card_cryptogram;
				}
				if(holder_name != null)
				{
					aux_holder_name = holder_name;
				}
				if(extended_holder_name != null)
				{
					aux_extended_holder_name = extended_holder_name;
				}
				if(user_reference_pagseguro != null)
				{
					aux_user_reference_pagseguro = user_reference_pagseguro;
				}
				if(buyer_name_pagseguro != null)
				{
					aux_buyer_name_pagseguro = buyer_name_pagseguro;
				}
				if(available_balance != null)
				{
					aux_available_balance = available_balance;
				}
				if(message_pagseguro != null)
				{
					aux_message_pagseguro = message_pagseguro;
				}
				
				// Filled the same way as the insert methods, so the update request carries
				// identical values for every shared key.
				rfp.codigoFormaPagamento = 1;
				rfp.descricaoFormaPagamento = descricaoFormaPagamento;
				rfp.qtdParcelas = Integer.parseInt(qtdParcelas);
				rfp.valorPago = valorPago;
				rfp.valorRecebido = valorPago;
				rfp.valorTroco = 0;
				rfp.flagCancelado = 0;
				rfp.CODIGO_MODALIDADE_PAGAMENTO = CODIGO_MODALIDADE_PAGAMENTO;
				rfp.TEXTO_MODALIDADE_PAGAMENTO = Texto_Categoria_Pagamento;
				rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
				rfp.DATA_HORA_TRANSACAO = data_fiscal + " " + horario;
				rfp.COMPROVANTE_CLIENTE = "";
				rfp.COMPROVANTE_ESTAB = "";
				rfp.NOME_INSTITUICAO = "";
				rfp.INDICE_TIPO_CARTAO = "";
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
				rfp.data_fiscal = dataOk;
				rfp.horario = horaOk;
				rfp.operador = Constantes.getLoginUsuario();
				rfp.sNomeCartao = sNomeCartao;
				rfp.sNomeProvedor = "REDE";
				rfp.moderninha_pagseguro = 1;
				rfp.tipo_cartao_pagseguro = tipo_cartao_pagseguro;
				rfp.label_pagseguro = aux_label_pagseguro;
				rfp.terminal_serial_number = aux_terminal_serial_number;
				rfp.transaction_code = aux_transaction_code;
				rfp.transaction_id = aux_transaction_id;
				rfp.holder_pagseguro = aux_holder_pagseguro;
				rfp.bin_pagseguro = aux_bin_pagseguro;
				rfp.card_application = aux_card_application;
				rfp.card_cryptogram = aux_card_cryptogram;
				rfp.holder_name = aux_holder_name;
				rfp.extended_holder_name = aux_extended_holder_name;
				rfp.user_reference_pagseguro = aux_user_reference_pagseguro;
				rfp.buyer_name_pagseguro = aux_buyer_name_pagseguro;
				rfp.available_balance = aux_available_balance;
				rfp.message_pagseguro = aux_message_pagseguro;
				rfp.flag_pix = flag_pix;
				rfp.cvNumber = cvNumber;
			}
			catch(Exception e2)
			{
				e2.printStackTrace();
				// A NumberFormatException returns; any other failure repeats the whole method
				// through the nested call below.
				FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);
				validoInserirCancelarVendaWeb = false;
				countTentativas++;
				if(e2 instanceof NumberFormatException)
				{
					return;
				}
				try 
				{
					// The nested call runs its own send loop. This call then continues into its
					// loop too.
					salvarVendaFormaPagamentoModoTefRapido(cliente_conexao, qtdParcelas,descricaoFormaPagamento,valorPago, data_fiscal, horario, nsu, valorTotal,
							 sNomeCartao, label_pagseguro, tipo_cartao_pagseguro, terminal_serial_number,
							 transaction_code, transaction_id, holder_pagseguro, bin_pagseguro, card_application, card_cryptogram, holder_name, extended_holder_name,
							 user_reference_pagseguro, buyer_name_pagseguro, available_balance, message_pagseguro, flag_pix, codigo_venda_aux, cvNumber, codigoPendente);
					
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			
			boolean sucessoEnviarWs = false;
			
			// Runs until the server answers valido 1, with no cap.
			while(!sucessoEnviarWs)
			{
				if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()))
				{
		        	try
		        	{
			        	// Rebuilt on every round from the record and the current Constantes
			        	// values.
			        	List nvpWebservice = new ArrayList<>();

				    	// Update request: no imei_dispositivo and no json_produtos are added,
				    	// unlike the insert requests.
				    	nvpWebservice.add(new Pair("metodo","atualizarVendaFormaPagamentoModoTefRapido"));
				    	nvpWebservice.add(new Pair("cliente_conexao",cliente_conexao));
				    	nvpWebservice.add(new Pair("cartao_tipo_pdv", Constantes.flagCartao));
				    	nvpWebservice.add(new Pair("idioma_cliente",Constantes.IdiomaCliente));
				    	nvpWebservice.add(new Pair("codigo_loja",Integer.toString(Constantes.codigo_loja)));
				    	// Both sale fields carry codigo_venda_aux; CaixaActivity.codigoVenda is
				    	// not read.
				    	nvpWebservice.add(new Pair("codigo_venda",Integer.toString(codigo_venda_aux)));
				    	nvpWebservice.add(new Pair("codigo_venda_aux", Integer.toString(codigo_venda_aux)));
				    	nvpWebservice.add(new Pair("codigo_usuario",Integer.toString(Constantes.getCodUsuario())));

				    	// Dados da forma de pagamento da Venda
				    	nvpWebservice.add(new Pair("codigo_forma_pagamento",Integer.toString(rfp.codigoFormaPagamento)));
				    	nvpWebservice.add(new Pair("descricao_forma_pagamento",rfp.descricaoFormaPagamento));
				    	nvpWebservice.add(new Pair("qtd_parcelas",Integer.toString(rfp.qtdParcelas)));
				    	nvpWebservice.add(new Pair("valor_pago", Float.toString(rfp.valorPago)));
				    	nvpWebservice.add(new Pair("valor_recebido", Float.toString(rfp.valorRecebido)));
				    	nvpWebservice.add(new Pair("valor_troco", Float.toString(rfp.valorTroco)));
				    	nvpWebservice.add(new Pair("flag_cancelado", Integer.toString(rfp.flagCancelado)));
				    	// Dados especificos de pagamento com cartao
				    	nvpWebservice.add(new Pair("CODIGO_MODALIDADE_PAGAMENTO",rfp.CODIGO_MODALIDADE_PAGAMENTO));
				    	nvpWebservice.add(new Pair("TEXTO_MODALIDADE_PAGAMENTO",rfp.TEXTO_MODALIDADE_PAGAMENTO));
				    	nvpWebservice.add(new Pair("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM",rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
				    	nvpWebservice.add(new Pair("DATA_HORA_TRANSACAO",rfp.DATA_HORA_TRANSACAO));
				    	nvpWebservice.add(new Pair("COMPROVANTE_CLIENTE",rfp.COMPROVANTE_CLIENTE));
				    	nvpWebservice.add(new Pair("COMPROVANTE_ESTAB",rfp.COMPROVANTE_ESTAB));
				    	nvpWebservice.add(new Pair("NOME_INSTITUICAO",rfp.NOME_INSTITUICAO));
				    	nvpWebservice.add(new Pair("INDICE_TIPO_CARTAO",rfp.INDICE_TIPO_CARTAO));
				    	nvpWebservice.add(new Pair("NSU_SITEF",rfp.NSU_SITEF));
				    	nvpWebservice.add(new Pair("NSU_HOST_AUTORIZADOR",rfp.NSU_HOST_AUTORIZADOR));
				    	nvpWebservice.add(new Pair("CODIGO_AUTORIZACAO_CARTAO_CREDITO",rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
				    	nvpWebservice.add(new Pair("DIGITOS_BIN_CARTAO",rfp.DIGITOS_BIN_CARTAO));
				    	nvpWebservice.add(new Pair("SALDO_A_PAGAR",rfp.SALDO_A_PAGAR));
				    	nvpWebservice.add(new Pair("VALOR_TOTAL_RECEBIDO",rfp.VALOR_TOTAL_RECEBIDO));
				    	nvpWebservice.add(new Pair("VALOR_ENTRADA",rfp.VALOR_ENTRADA));
				    	nvpWebservice.add(new Pair("DATA_PRIMEIRA_PARCELA_COMPRA",rfp.DATA_PRIMEIRA_PARCELA_COMPRA));
				    	nvpWebservice.add(new Pair("VALOR_GORJETA",rfp.VALOR_GORJETA));
				    	nvpWebservice.add(new Pair("VALOR_DEVOLUCAO",rfp.VALOR_DEVOLUCAO));
				    	nvpWebservice.add(new Pair("VALOR_PAGAMENTO",rfp.VALOR_PAGAMENTO));
				    	nvpWebservice.add(new Pair("CODIGO_ESTABELECIMENTO",rfp.CODIGO_ESTABELECIMENTO));
				    	nvpWebservice.add(new Pair("CODIGO_REDE_AUTORIZADORA_SERVICO",rfp.CODIGO_REDE_AUTORIZADORA_SERVICO));
				    	nvpWebservice.add(new Pair("TAXA_SERVICO",rfp.TAXA_SERVICO));
				    	nvpWebservice.add(new Pair("NUMERO_PARCELAS",rfp.NUMERO_PARCELAS));
				    	nvpWebservice.add(new Pair("PRIMEIRA_PARCELA_A_VISTA",rfp.PRIMEIRA_PARCELA_A_VISTA));
				    	nvpWebservice.add(new Pair("INTERVALO_DIAS_PARCELA",rfp.INTERVALO_DIAS_PARCELA));
				    	nvpWebservice.add(new Pair("SE_MES_FECHADO",rfp.SE_MES_FECHADO));
				    	nvpWebservice.add(new Pair("NSU_SITEF_ORIGINAL",rfp.NSU_SITEF_ORIGINAL));
				    	nvpWebservice.add(new Pair("NSU_CORRESPONDENTE_BANCARIO",rfp.NSU_CORRESPONDENTE_BANCARIO));
				    	nvpWebservice.add(new Pair("cupom_fiscal",rfp.cupom_fiscal));
				    	nvpWebservice.add(new Pair("data_fiscal",rfp.data_fiscal));
				    	nvpWebservice.add(new Pair("horario",rfp.horario));
				    	nvpWebservice.add(new Pair("operador",rfp.operador));
				    	nvpWebservice.add(new Pair("sNomeCartao",rfp.sNomeCartao));
				    	nvpWebservice.add(new Pair("sNomeProvedor",rfp.sNomeProvedor));
				    	nvpWebservice.add(new Pair("moderninha_pagseguro",String.valueOf(rfp.moderninha_pagseguro)));
				    	nvpWebservice.add(new Pair("tipo_cartao_pagseguro",String.valueOf(rfp.tipo_cartao_pagseguro)));
				    	nvpWebservice.add(new Pair("label_pagseguro",rfp.label_pagseguro));
				    	nvpWebservice.add(new Pair("terminal_serial_number",rfp.terminal_serial_number));
				    	nvpWebservice.add(new Pair("transaction_code",rfp.transaction_code));
				    	nvpWebservice.add(new Pair("transaction_id",rfp.transaction_id));
				    	nvpWebservice.add(new Pair("holder_pagseguro",rfp.holder_pagseguro));
				    	nvpWebservice.add(new Pair("bin_pagseguro",rfp.bin_pagseguro));
				    	nvpWebservice.add(new Pair("card_application",rfp.card_application));
				    	nvpWebservice.add(new Pair("card_cryptogram",rfp.card_cryptogram));
				    	nvpWebservice.add(new Pair("holder_name",rfp.holder_name));
				    	nvpWebservice.add(new Pair("extended_holder_name",rfp.extended_holder_name));
				    	nvpWebservice.add(new Pair("user_reference_pagseguro",rfp.user_reference_pagseguro));
				    	nvpWebservice.add(new Pair("buyer_name_pagseguro",rfp.buyer_name_pagseguro));
				    	nvpWebservice.add(new Pair("available_balance",rfp.available_balance));
				    	nvpWebservice.add(new Pair("message_pagseguro",rfp.message_pagseguro));
				    	nvpWebservice.add(new Pair("flag_pix",Integer.toString(rfp.flag_pix)));
				    	nvpWebservice.add(new Pair("cvNumber",rfp.cvNumber));
				    	// Identifier of the pending payment, sent as text even when zero.
				    	nvpWebservice.add(new Pair("codigo_venda_forma_pagamento_pendente",Integer.toString(codigoPendente)));
				    	
				    	// 60000 is passed for both timeout arguments; null means the connection
				    	// failed.
				    	url_webservice_venda = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nvpWebservice, 60000, 60000);
				    	
				    	// Transport failure: toast, counter increment, two-second wait, then a
				    	// full rebuild and repost.
				    	if(url_webservice_venda == null)
				    	{
				    		FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): " + countTentativas);
				    		
				    		validoInserirCancelarVendaWeb = false;
				    		url_webservice_venda = "";
				    		countTentativas++;
				    		Thread.sleep(2000);
				    		continue;
				    	}
				    	// verifica se a url do webservice existe
				    	else if(url_webservice_venda.contains("<h1>Object not found!</h1>"))
				    	{
				    		// A body containing the "Object not found!" heading is retried every
				    		// two seconds.
				    		FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente + " #051. Tentativa(s): " + countTentativas);
				    		validoInserirCancelarVendaWeb = false;
				    		countTentativas++;
				    		Thread.sleep(2000);
				    		continue;
				    	}
				    	
				    	
						// A body that is not a JSON array holding object text throws and leads to
						// the 20-second catch.
						JSONArray jArray = new JSONArray(url_webservice_venda);
				    	JSONObject jRealObject = new JSONObject(jArray.getString(0));
				    	
				    	// Se a requisicao deu certo
				    	if(jRealObject.getInt("valido") == 1)
				    	{
				    		// Acceptance only stops the loop; nothing from the response is stored.
				    		sucessoEnviarWs = true;
				    	}
				    	else
				    	{
				    		// Refusal: the server message is shown and the request is retried
				    		// after two seconds.
				    		FuncoesGlobal.showToast(jRealObject.getString("mensagem") + " #061. Tentativa(s): " + countTentativas);
				    		validoInserirCancelarVendaWeb = false;
				    		countTentativas++;
				    		Thread.sleep(2000);
				    	}
				    	
				    }
		        	catch(Exception e2)
		        	{
				    	// Any other exception, including a missing "valido" or "mensagem", waits
				    	// 20 seconds.
				    	e2.printStackTrace();
				    	FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas + e2);
				    	validoInserirCancelarVendaWeb = false;
				    	countTentativas++;
				    	Thread.sleep(20000);
		        	}
				}
				else
				{
					// Offline rounds only wait two seconds and check connectivity again.
					FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + countTentativas);
					validoInserirCancelarVendaWeb = false;
					Thread.sleep(2000);
					countTentativas++;
				}
			}
		}
		catch(Exception e)
		{
			// Catches what escapes the inner tries, such as an interrupt during the 20-second or
			// offline wait.
			e.printStackTrace();
		}
		
		System.gc();
	}
	
/**
 * Sends the same payment record to the server method "atualizarContasMatricula", with the pending
 * code named codigo_contas_pendente. Like the update method above, it sends no device identifier
 * and no product list, retries with no limit, and on acceptance only ends its loop.
 */
public static void salvarPagamentoMatricula(String cliente_conexao, String qtdParcelas,String descricaoFormaPagamento,float valorPago,
			 String data_fiscal, String horario, String nsu, String valorTotal, String sNomeCartao, String label_pagseguro,
			 int tipo_cartao_pagseguro, String terminal_serial_number, String transaction_code, String transaction_id, String holder_pagseguro,
			 String bin_pagseguro, String card_application, String card_cryptogram, String holder_name, String extended_holder_name,
			 String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message_pagseguro, int flag_pix, int codigo_venda_aux, String cvNumber,
			 int codigoPendente)
	{
		try
		{
			// Raw body of the latest POST.
			String url_webservice_venda = "";
			
			// A null count becomes "1"; a non-numeric count makes the catch below return.
			if(qtdParcelas == null)
			{
				qtdParcelas = "1";
			}

			RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
			
			try
			{
				validoInserirCancelarVendaWeb = true;
				
				String Texto_Categoria_Pagamento = "A_VISTA";
				
				// For example "4" gives A_PRAZO, while "1" keeps A_VISTA.
				if(Integer.parseInt(qtdParcelas) > 1)
				{
					Texto_Categoria_Pagamento = "A_PRAZO";
				}
				
				// 1 gives "02", 2 gives "01", 3 gives "03"; any other value keeps "04".
				String CODIGO_MODALIDADE_PAGAMENTO = "04";
				
				if(tipo_cartao_pagseguro == 1)
				{
					CODIGO_MODALIDADE_PAGAMENTO = "02";
				}
				else if(tipo_cartao_pagseguro == 2)
				{
					CODIGO_MODALIDADE_PAGAMENTO = "01";
				}
				else if(tipo_cartao_pagseguro == 3)
				{
					CODIGO_MODALIDADE_PAGAMENTO = "03";
				}
	
				
				// Recebe a data do sistema
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");	
			    Date dt = new Date();
			    String dataOk = sdf.format(dt);
			    
			    // Recebe a hora do sistema
			    SimpleDateFormat sdf_hr = new SimpleDateFormat("HHmmss");
				String horaOk =  sdf_hr.format(new Date());
				
				// Empty defaults so that null terminal data is sent as "".
				String aux_label_pagseguro = "";
				String aux_terminal_serial_number = "";
				String aux_transaction_code = "";
				String aux_transaction_id = "";
				String aux_holder_pagseguro = "";
				String aux_bin_pagseguro = "";
				String aux_card_application = "";
				String aux_card_cryptogram = "";
				String aux_holder_name = "";
				String aux_extended_holder_name = "";
				String aux_user_reference_pagseguro = "";
				String aux_buyer_name_pagseguro = "";
				String aux_available_balance = "";
				String aux_message_pagseguro = "";
	
				if(label_pagseguro != null)
				{
					aux_label_pagseguro = label_pagseguro;
				}
				if(terminal_serial_number != null)
				{
					aux_terminal_serial_number = terminal_serial_number;
				}
				if(transaction_code != null)
				{
					aux_transaction_code = transaction_code;
				}
				if(transaction_id != null)
				{
					aux_transaction_id = transaction_id;
				}
				if(holder_pagseguro != null)
				{
					aux_holder_pagseguro = holder_pagseguro;
				}
				if(bin_pagseguro != null)
				{
					aux_bin_pagseguro = bin_pagseguro;
				}
				if(card_application != null)
				{
					aux_card_application = card_application;
				}
				if(card_cryptogram != null)
				{
					aux_card_cryptogram = card_cryptogram;
				}
				if(holder_name != null)
				{
					aux_holder_name = holder_name;
				}
				if(extended_holder_name != null)
				{
					aux_extended_holder_name = extended_holder_name;
				}
				if(user_reference_pagseguro != null)
				{
					aux_user_reference_pagseguro = user_reference_pagseguro;
				}
				if(buyer_name_pagseguro != null)
				{
					aux_buyer_name_pagseguro = buyer_name_pagseguro;
				}
				if(available_balance != null)
				{
					aux_available_balance = available_balance;
				}
				if(message_pagseguro != null)
				{
					aux_message_pagseguro = message_pagseguro;
				}
				
				// Same field values as the other builders: code 1, paid equal to received, no
				// change, nsu in all four NSU fields.
				rfp.codigoFormaPagamento = 1;
				rfp.descricaoFormaPagamento = descricaoFormaPagamento;
				rfp.qtdParcelas = Integer.parseInt(qtdParcelas);
				rfp.valorPago = valorPago;
				rfp.valorRecebido = valorPago;
				rfp.valorTroco = 0;
				rfp.flagCancelado = 0;
				rfp.CODIGO_MODALIDADE_PAGAMENTO = CODIGO_MODALIDADE_PAGAMENTO;
				rfp.TEXTO_MODALIDADE_PAGAMENTO = Texto_Categoria_Pagamento;
				rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
				rfp.DATA_HORA_TRANSACAO = data_fiscal + " " + horario;
				rfp.COMPROVANTE_CLIENTE = "";
				rfp.COMPROVANTE_ESTAB = "";
				rfp.NOME_INSTITUICAO = "";
				rfp.INDICE_TIPO_CARTAO = "";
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
				rfp.data_fiscal = dataOk;
				rfp.horario = horaOk;
				rfp.operador = Constantes.getLoginUsuario();
				rfp.sNomeCartao = sNomeCartao;
				rfp.sNomeProvedor = "REDE";
				rfp.moderninha_pagseguro = 1;
				rfp.tipo_cartao_pagseguro = tipo_cartao_pagseguro;
				rfp.label_pagseguro = aux_label_pagseguro;
				rfp.terminal_serial_number = aux_terminal_serial_number;
				rfp.transaction_code = aux_transaction_code;
				rfp.transaction_id = aux_transaction_id;
				rfp.holder_pagseguro = aux_holder_pagseguro;
				rfp.bin_pagseguro = aux_bin_pagseguro;
				rfp.card_application = aux_card_application;
				rfp.card_cryptogram = aux_card_cryptogram;
				rfp.holder_name = aux_holder_name;
				rfp.extended_holder_name = aux_extended_holder_name;
				rfp.user_reference_pagseguro = aux_user_reference_pagseguro;
				rfp.buyer_name_pagseguro = aux_buyer_name_pagseguro;
				rfp.available_balance = aux_available_balance;
				rfp.message_pagseguro = aux_message_pagseguro;
				rfp.flag_pix = flag_pix;
				rfp.cvNumber = cvNumber;
			}
			catch(Exception e2)
			{
				e2.printStackTrace();
				// A NumberFormatException ends the call; other failures call this method again
				// with the same arguments, codigoPendente included.
				FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);
				validoInserirCancelarVendaWeb = false;
				countTentativas++;
				if(e2 instanceof NumberFormatException)
				{
					return;
				}
				try 
				{
					// The nested call posts on its own; this call still enters its send loop
					// afterwards.
					salvarPagamentoMatricula(cliente_conexao, qtdParcelas,descricaoFormaPagamento,valorPago, data_fiscal, horario, nsu, valorTotal,
							 sNomeCartao, label_pagseguro, tipo_cartao_pagseguro, terminal_serial_number,
							 transaction_code, transaction_id, holder_pagseguro, bin_pagseguro, card_application, card_cryptogram, holder_name, extended_holder_name,
							 user_reference_pagseguro, buyer_name_pagseguro, available_balance, message_pagseguro, flag_pix, codigo_venda_aux, cvNumber, codigoPendente);
					
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			
			boolean sucessoEnviarWs = false;
			
			// Stops only on valido 1.
			while(!sucessoEnviarWs)
			{
				if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()))
				{
		        	try
		        	{
			        	List nvpWebservice = new ArrayList<>();

				    	// Selects the matricula operation on the server. The payment fields below
				    	// are the same keys the sale requests use.
				    	nvpWebservice.add(new Pair("metodo","atualizarContasMatricula"));
				    	nvpWebservice.add(new Pair("cliente_conexao",cliente_conexao));
				    	nvpWebservice.add(new Pair("cartao_tipo_pdv", Constantes.flagCartao));
				    	nvpWebservice.add(new Pair("idioma_cliente",Constantes.IdiomaCliente));
				    	nvpWebservice.add(new Pair("codigo_loja",Integer.toString(Constantes.codigo_loja)));
				    	// Both sale fields carry codigo_venda_aux.
				    	nvpWebservice.add(new Pair("codigo_venda",Integer.toString(codigo_venda_aux)));
				    	nvpWebservice.add(new Pair("codigo_venda_aux", Integer.toString(codigo_venda_aux)));
				    	nvpWebservice.add(new Pair("codigo_usuario",Integer.toString(Constantes.getCodUsuario())));

				    	// Dados da forma de pagamento da Venda
				    	nvpWebservice.add(new Pair("codigo_forma_pagamento",Integer.toString(rfp.codigoFormaPagamento)));
				    	nvpWebservice.add(new Pair("descricao_forma_pagamento",rfp.descricaoFormaPagamento));
				    	nvpWebservice.add(new Pair("qtd_parcelas",Integer.toString(rfp.qtdParcelas)));
				    	nvpWebservice.add(new Pair("valor_pago", Float.toString(rfp.valorPago)));
				    	nvpWebservice.add(new Pair("valor_recebido", Float.toString(rfp.valorRecebido)));
				    	nvpWebservice.add(new Pair("valor_troco", Float.toString(rfp.valorTroco)));
				    	nvpWebservice.add(new Pair("flag_cancelado", Integer.toString(rfp.flagCancelado)));
				    	// Dados especificos de pagamento com cartao
				    	nvpWebservice.add(new Pair("CODIGO_MODALIDADE_PAGAMENTO",rfp.CODIGO_MODALIDADE_PAGAMENTO));
				    	nvpWebservice.add(new Pair("TEXTO_MODALIDADE_PAGAMENTO",rfp.TEXTO_MODALIDADE_PAGAMENTO));
				    	nvpWebservice.add(new Pair("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM",rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
				    	nvpWebservice.add(new Pair("DATA_HORA_TRANSACAO",rfp.DATA_HORA_TRANSACAO));
				    	nvpWebservice.add(new Pair("COMPROVANTE_CLIENTE",rfp.COMPROVANTE_CLIENTE));
				    	nvpWebservice.add(new Pair("COMPROVANTE_ESTAB",rfp.COMPROVANTE_ESTAB));
				    	nvpWebservice.add(new Pair("NOME_INSTITUICAO",rfp.NOME_INSTITUICAO));
				    	nvpWebservice.add(new Pair("INDICE_TIPO_CARTAO",rfp.INDICE_TIPO_CARTAO));
				    	nvpWebservice.add(new Pair("NSU_SITEF",rfp.NSU_SITEF));
				    	nvpWebservice.add(new Pair("NSU_HOST_AUTORIZADOR",rfp.NSU_HOST_AUTORIZADOR));
				    	nvpWebservice.add(new Pair("CODIGO_AUTORIZACAO_CARTAO_CREDITO",rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
				    	nvpWebservice.add(new Pair("DIGITOS_BIN_CARTAO",rfp.DIGITOS_BIN_CARTAO));
				    	nvpWebservice.add(new Pair("SALDO_A_PAGAR",rfp.SALDO_A_PAGAR));
				    	nvpWebservice.add(new Pair("VALOR_TOTAL_RECEBIDO",rfp.VALOR_TOTAL_RECEBIDO));
				    	nvpWebservice.add(new Pair("VALOR_ENTRADA",rfp.VALOR_ENTRADA));
				    	nvpWebservice.add(new Pair("DATA_PRIMEIRA_PARCELA_COMPRA",rfp.DATA_PRIMEIRA_PARCELA_COMPRA));
				    	nvpWebservice.add(new Pair("VALOR_GORJETA",rfp.VALOR_GORJETA));
				    	nvpWebservice.add(new Pair("VALOR_DEVOLUCAO",rfp.VALOR_DEVOLUCAO));
				    	nvpWebservice.add(new Pair("VALOR_PAGAMENTO",rfp.VALOR_PAGAMENTO));
				    	nvpWebservice.add(new Pair("CODIGO_ESTABELECIMENTO",rfp.CODIGO_ESTABELECIMENTO));
				    	nvpWebservice.add(new Pair("CODIGO_REDE_AUTORIZADORA_SERVICO",rfp.CODIGO_REDE_AUTORIZADORA_SERVICO));
				    	nvpWebservice.add(new Pair("TAXA_SERVICO",rfp.TAXA_SERVICO));
				    	nvpWebservice.add(new Pair("NUMERO_PARCELAS",rfp.NUMERO_PARCELAS));
				    	nvpWebservice.add(new Pair("PRIMEIRA_PARCELA_A_VISTA",rfp.PRIMEIRA_PARCELA_A_VISTA));
				    	nvpWebservice.add(new Pair("INTERVALO_DIAS_PARCELA",rfp.INTERVALO_DIAS_PARCELA));
				    	nvpWebservice.add(new Pair("SE_MES_FECHADO",rfp.SE_MES_FECHADO));
				    	nvpWebservice.add(new Pair("NSU_SITEF_ORIGINAL",rfp.NSU_SITEF_ORIGINAL));
				    	nvpWebservice.add(new Pair("NSU_CORRESPONDENTE_BANCARIO",rfp.NSU_CORRESPONDENTE_BANCARIO));
				    	nvpWebservice.add(new Pair("cupom_fiscal",rfp.cupom_fiscal));
				    	nvpWebservice.add(new Pair("data_fiscal",rfp.data_fiscal));
				    	nvpWebservice.add(new Pair("horario",rfp.horario));
				    	nvpWebservice.add(new Pair("operador",rfp.operador));
				    	nvpWebservice.add(new Pair("sNomeCartao",rfp.sNomeCartao));
				    	nvpWebservice.add(new Pair("sNomeProvedor",rfp.sNomeProvedor));
				    	nvpWebservice.add(new Pair("moderninha_pagseguro",String.valueOf(rfp.moderninha_pagseguro)));
				    	nvpWebservice.add(new Pair("tipo_cartao_pagseguro",String.valueOf(rfp.tipo_cartao_pagseguro)));
				    	nvpWebservice.add(new Pair("label_pagseguro",rfp.label_pagseguro));
				    	nvpWebservice.add(new Pair("terminal_serial_number",rfp.terminal_serial_number));
				    	nvpWebservice.add(new Pair("transaction_code",rfp.transaction_code));
				    	nvpWebservice.add(new Pair("transaction_id",rfp.transaction_id));
				    	nvpWebservice.add(new Pair("holder_pagseguro",rfp.holder_pagseguro));
				    	nvpWebservice.add(new Pair("bin_pagseguro",rfp.bin_pagseguro));
				    	nvpWebservice.add(new Pair("card_application",rfp.card_application));
				    	nvpWebservice.add(new Pair("card_cryptogram",rfp.card_cryptogram));
				    	nvpWebservice.add(new Pair("holder_name",rfp.holder_name));
				    	nvpWebservice.add(new Pair("extended_holder_name",rfp.extended_holder_name));
				    	nvpWebservice.add(new Pair("user_reference_pagseguro",rfp.user_reference_pagseguro));
				    	nvpWebservice.add(new Pair("buyer_name_pagseguro",rfp.buyer_name_pagseguro));
				    	nvpWebservice.add(new Pair("available_balance",rfp.available_balance));
				    	nvpWebservice.add(new Pair("message_pagseguro",rfp.message_pagseguro));
				    	nvpWebservice.add(new Pair("flag_pix",Integer.toString(rfp.flag_pix)));
				    	nvpWebservice.add(new Pair("cvNumber",rfp.cvNumber));
				    	// The pending code goes under codigo_contas_pendente here, not
				    	// codigo_venda_forma_pagamento_pendente as in the sale update.
				    	nvpWebservice.add(new Pair("codigo_contas_pendente",Integer.toString(codigoPendente)));
				    	
				    	
				    	
				    	// Same POST and timeouts as the other save methods.
				    	url_webservice_venda = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nvpWebservice, 60000, 60000);
				    	
				    	// Transport failure: wait two seconds and post again.
				    	if(url_webservice_venda == null)
				    	{
				    		FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): " + countTentativas);
				    		
				    		validoInserirCancelarVendaWeb = false;
				    		url_webservice_venda = "";
				    		countTentativas++;
				    		Thread.sleep(2000);
				    		continue;
				    	}
				    	// verifica se a url do webservice existe
				    	else if(url_webservice_venda.contains("<h1>Object not found!</h1>"))
				    	{
				    		// The "Object not found!" heading is treated as a missing path and
				    		// retried.
				    		FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente + " #051. Tentativa(s): " + countTentativas);
				    		validoInserirCancelarVendaWeb = false;
				    		countTentativas++;
				    		Thread.sleep(2000);
				    		continue;
				    	}
				    	
				    	
						// Non-JSON bodies throw and go to the 20-second catch.
						JSONArray jArray = new JSONArray(url_webservice_venda);
				    	JSONObject jRealObject = new JSONObject(jArray.getString(0));
				    	
				    	// Se a requisicao deu certo
				    	if(jRealObject.getInt("valido") == 1)
				    	{
				    		// Acceptance only ends the loop.
				    		sucessoEnviarWs = true;
				    	}
				    	else
				    	{
				    		// Refusal shows the server text and retries after two seconds.
				    		FuncoesGlobal.showToast(jRealObject.getString("mensagem") + " #061. Tentativa(s): " + countTentativas);
				    		validoInserirCancelarVendaWeb = false;
				    		countTentativas++;
				    		Thread.sleep(2000);
				    	}
				    	
				    }
		        	catch(Exception e2)
		        	{
				    	// Any other exception waits 20 seconds before the next round.
				    	e2.printStackTrace();
				    	FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas + e2);
				    	validoInserirCancelarVendaWeb = false;
				    	countTentativas++;
				    	Thread.sleep(20000);
		        	}
				}
				else
				{
					// Offline: two-second wait, then check again.
					FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + countTentativas);
					validoInserirCancelarVendaWeb = false;
					Thread.sleep(2000);
					countTentativas++;
				}
			}
		}
		catch(Exception e)
		{
			// Only exceptions thrown outside the inner tries reach this catch.
			e.printStackTrace();
		}
		
		System.gc();
	}


// FUNCAO ESTORNAR A VENDA (FORMA_PAGAMENTO)
	public static void salvarEstornoPagamentoModoTefRapido(int codigoVendaFormaPagamento, int atualizarListaLocal)
	{
		// Asks the server once to cancel the payment held in CaixaActivity.rfpTemp, then reports
		// the outcome through FuncoesGlobal.AtivaDialogHandler instead of toasts. It makes no
		// retry. On acceptance with atualizarListaLocal 0, it also marks rfpTemp and the payments
		// linked to it as cancelled in CaixaActivity.arrRelacaoFormaPagamento. Any other
		// atualizarListaLocal value leaves the local list untouched.
		try
		{
			// Inicializa a transacao tipo webservice como sendo valida
			validoInserirCancelarVendaWeb = true;

			// Recebe o codigo da conexao
			String cliente_conexao = Constantes.getClienteConexao();
			
			// verifica se o cliente conexao eh vazio
			if(cliente_conexao == null || cliente_conexao.trim().equals(""))
	    	{
	    		// Muda o status da validacao da transacao para falso
	    		validoInserirCancelarVendaWeb = false;
	    	}
			
			// An empty connection code only clears the flag; the request below is still sent with
			// that empty or null value.
			if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()))
			{
	        	try
	        	{
	        		// A null CaixaActivity.rfpTemp makes the first field read below throw. The
	        		// catch then shows the generic webservice error dialog and nothing is posted.
	        		List nvpWebservice = new ArrayList<>();

			    	// Selects the cancel operation used by the update flow.
			    	nvpWebservice.add(new Pair("metodo","cancelarVendaFormaPagamentoModoTefRapido"));
			    	nvpWebservice.add(new Pair("cliente_conexao",cliente_conexao));
			    	nvpWebservice.add(new Pair("cartao_tipo_pdv", Constantes.flagCartao));
			    	nvpWebservice.add(new Pair("idioma_cliente",Constantes.IdiomaCliente));
			    	nvpWebservice.add(new Pair("codigo_loja",Integer.toString(Constantes.codigo_loja)));
			    	// The payment code parameter is sent to the server, but the local list update
			    	// below works from rfpTemp, not from this code.
			    	nvpWebservice.add(new Pair("codigo_venda_forma_pagamento",Integer.toString(codigoVendaFormaPagamento)));
			    	// The sale code is read from CaixaActivity.codigoVenda at call time.
			    	nvpWebservice.add(new Pair("codigo_venda",Integer.toString(CaixaActivity.codigoVenda)));
			    	nvpWebservice.add(new Pair("codigo_usuario",Integer.toString(Constantes.getCodUsuario())));
			    	
			    	// Dados da forma de pagamento da Venda
			    	nvpWebservice.add(new Pair("codigo_forma_pagamento",Integer.toString(CaixaActivity.rfpTemp.codigoFormaPagamento)));
			    	nvpWebservice.add(new Pair("valor_recebido", Float.toString(CaixaActivity.rfpTemp.valorRecebido)));
			    	// Dados especificos de pagamento com cartao
			    	nvpWebservice.add(new Pair("CODIGO_MODALIDADE_PAGAMENTO",CaixaActivity.rfpTemp.CODIGO_MODALIDADE_PAGAMENTO));
			    	nvpWebservice.add(new Pair("TEXTO_MODALIDADE_PAGAMENTO",CaixaActivity.rfpTemp.TEXTO_MODALIDADE_PAGAMENTO));
			    	nvpWebservice.add(new Pair("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM",CaixaActivity.rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
			    	nvpWebservice.add(new Pair("DATA_HORA_TRANSACAO",CaixaActivity.rfpTemp.DATA_HORA_TRANSACAO));
			    	nvpWebservice.add(new Pair("COMPROVANTE_CLIENTE",CaixaActivity.rfpTemp.COMPROVANTE_CLIENTE));
			    	nvpWebservice.add(new Pair("COMPROVANTE_ESTAB",CaixaActivity.rfpTemp.COMPROVANTE_ESTAB));
			    	nvpWebservice.add(new Pair("NOME_INSTITUICAO",CaixaActivity.rfpTemp.NOME_INSTITUICAO));
			    	nvpWebservice.add(new Pair("INDICE_TIPO_CARTAO",CaixaActivity.rfpTemp.INDICE_TIPO_CARTAO));
			    	nvpWebservice.add(new Pair("NSU_SITEF",CaixaActivity.rfpTemp.NSU_SITEF));
			    	nvpWebservice.add(new Pair("NSU_HOST_AUTORIZADOR",CaixaActivity.rfpTemp.NSU_HOST_AUTORIZADOR));
			    	nvpWebservice.add(new Pair("CODIGO_AUTORIZACAO_CARTAO_CREDITO",CaixaActivity.rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
			    	nvpWebservice.add(new Pair("DIGITOS_BIN_CARTAO",CaixaActivity.rfpTemp.DIGITOS_BIN_CARTAO));
			    	nvpWebservice.add(new Pair("SALDO_A_PAGAR",CaixaActivity.rfpTemp.SALDO_A_PAGAR));
			    	nvpWebservice.add(new Pair("VALOR_TOTAL_RECEBIDO",CaixaActivity.rfpTemp.VALOR_TOTAL_RECEBIDO));
			    	nvpWebservice.add(new Pair("VALOR_ENTRADA",CaixaActivity.rfpTemp.VALOR_ENTRADA));
			    	nvpWebservice.add(new Pair("DATA_PRIMEIRA_PARCELA_COMPRA",CaixaActivity.rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA));
			    	nvpWebservice.add(new Pair("VALOR_GORJETA",CaixaActivity.rfpTemp.VALOR_GORJETA));
			    	nvpWebservice.add(new Pair("VALOR_DEVOLUCAO",CaixaActivity.rfpTemp.VALOR_DEVOLUCAO));
			    	nvpWebservice.add(new Pair("VALOR_PAGAMENTO",CaixaActivity.rfpTemp.VALOR_PAGAMENTO));
			    	nvpWebservice.add(new Pair("CODIGO_ESTABELECIMENTO",CaixaActivity.rfpTemp.CODIGO_ESTABELECIMENTO));
			    	nvpWebservice.add(new Pair("CODIGO_REDE_AUTORIZADORA_SERVICO",CaixaActivity.rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO));
			    	nvpWebservice.add(new Pair("TAXA_SERVICO",CaixaActivity.rfpTemp.TAXA_SERVICO));
			    	nvpWebservice.add(new Pair("NUMERO_PARCELAS",CaixaActivity.rfpTemp.NUMERO_PARCELAS));
			    	nvpWebservice.add(new Pair("PRIMEIRA_PARCELA_A_VISTA",CaixaActivity.rfpTemp.PRIMEIRA_PARCELA_A_VISTA));
			    	nvpWebservice.add(new Pair("INTERVALO_DIAS_PARCELA",CaixaActivity.rfpTemp.INTERVALO_DIAS_PARCELA));
			    	nvpWebservice.add(new Pair("SE_MES_FECHADO",CaixaActivity.rfpTemp.SE_MES_FECHADO));
			    	nvpWebservice.add(new Pair("NSU_SITEF_ORIGINAL",CaixaActivity.rfpTemp.NSU_SITEF_ORIGINAL));
			    	nvpWebservice.add(new Pair("NSU_CORRESPONDENTE_BANCARIO", CaixaActivity.rfpTemp.NSU_CORRESPONDENTE_BANCARIO));
			    	nvpWebservice.add(new Pair("cupom_fiscal",CaixaActivity.rfpTemp.cupom_fiscal));
			    	nvpWebservice.add(new Pair("data_fiscal", CaixaActivity.rfpTemp.data_fiscal));
			    	nvpWebservice.add(new Pair("horario",CaixaActivity.rfpTemp.horario));
			    	nvpWebservice.add(new Pair("operador", CaixaActivity.rfpTemp.operador));
			    	nvpWebservice.add(new Pair("sNomeCartao",CaixaActivity.rfpTemp.sNomeCartao));
			    	nvpWebservice.add(new Pair("sNomeProvedor",CaixaActivity.rfpTemp.sNomeProvedor));
			    	nvpWebservice.add(new Pair("moderninha_pagseguro",String.valueOf(CaixaActivity.rfpTemp.moderninha_pagseguro)));
			    	nvpWebservice.add(new Pair("tipo_cartao_pagseguro",String.valueOf(CaixaActivity.rfpTemp.tipo_cartao_pagseguro)));
			    	nvpWebservice.add(new Pair("transaction_code",CaixaActivity.rfpTemp.transaction_code));
			    	nvpWebservice.add(new Pair("transaction_id",CaixaActivity.rfpTemp.transaction_id));

			    	
			    	// Single POST, passing 60000 for both timeout arguments.
			    	String url_webservice_venda = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nvpWebservice,60000, 60000);
			    	
			    	// Called with code 5 and empty texts right after the POST returns, whatever
			    	// the result.
			    	FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
			    	
			    	
					//tratando a mensagem de erro http(código errado da página)
			    	if(url_webservice_venda == null)
			    	{
			    		// A null response shows this dialog and becomes "". The parse below then
			    		// throws on the empty text, so the catch shows a second, generic error
			    		// dialog.
			    		FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha na conexão com o servidor. Verifique sua internet!", 0, 0);
			    		validoInserirCancelarVendaWeb = false;
			    		url_webservice_venda = "";
			    	}
			    	
			    	// A page containing the "Object not found!" heading shows its own dialog.
			    	// Parsing that HTML then throws too, adding the generic error dialog.
			    	if(url_webservice_venda.contains("<h1>Object not found!</h1>"))
			    	{
			    		FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
			    		validoInserirCancelarVendaWeb = false;
			    	}
			    	
					// The body must be a JSON array whose first element holds JSON object text.
					JSONArray jArray = new JSONArray(url_webservice_venda);
			    	
					JSONObject jRealObject = new JSONObject(jArray.getString(0));
					
			    	// Se a requisicao deu certo
			    	if(jRealObject.getInt("valido") == 1)
			        {
			    		// para atualizar o rfpTemp na lista local sem recarregar a lista do banco a partir do webservice
			    		if(atualizarListaLocal == 0)
	    				{
		    				// atualiza para cancelado o objeto pai "codigoVendaFormaPagamentoTemp"
				    		CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp)).flagCancelado = 1;
			    		
			    			// atualiza para cancelado os objetos filhos "codigoVendaFormaPagamentoTemp"
				    		
				    		try
			    			{
					    		// rfpTemp must be an element of the list for these lookups. If
					    		// indexOf returns -1, the get call on the line before this block
					    		// already throws outside this try, and the outer catch shows the
					    		// generic error dialog even though the server accepted.
					    		RelacaoFormaPagamento rfpPai = CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp));
					    		
				    			// Marks every child payment. For example, with a parent code of
				    			// 310, records whose codigoVendaFormaPagPai is 310 get
				    			// flagCancelado 1, while a record with 311 is left alone.
				    			for(RelacaoFormaPagamento rfp: CaixaActivity.arrRelacaoFormaPagamento)
					    		{
					    			if(rfpPai.codigoVendaFormaPagamento == rfp.codigoVendaFormaPagPai)
					    			{
					    				rfp.flagCancelado = 1;
					    			}
					    		}
			    			}
			    			catch(Exception e2)
			    			{
								// A failure while marking children is only printed; the parent
								// stays marked.
								e2.printStackTrace();
			    			}
	    				}
			    		
				    	
				    	// Called again with code 5 after a successful cancel, whether or not the
				    	// local list was updated.
				    	FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
				    		    
			        }
		        	// o servidor recusou o estorno
			        else
			        {
			        	
			        	// The server refused. Its "mensagem" follows the fixed error text in the
			        	// dialog, and the flag tells the caller the cancel failed.
			        	FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Erro ao estornar pagamento! \n" + jRealObject.getString("mensagem"), 0, 0);
			        	validoInserirCancelarVendaWeb = false;
			        }

			    }
	        	catch(Exception e2)
	        	{
			    	// Covers parse errors, missing keys, a null rfpTemp and a failed list lookup
			    	// alike; all show the same dialog.
			    	e2.printStackTrace();
			    	FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Erro no webservice.", 0, 0);
			    	validoInserirCancelarVendaWeb = false;
	        	}
			}
			else
			{
				// While offline nothing is posted and the flag is left as set above, so it stays
				// true unless the connection code was empty.
				FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida , 0, 0);
			}

		}
		catch(Exception e)
		{
			// Exceptions thrown outside the inner try are only printed.
			e.printStackTrace();
		}

	}
	
	/**
	 * Asks the server once, through "cancelarVendaFormaPagamento", to cancel the payment held in
	 * CaixaActivity.rfpTemp. It reports through dialogs and updates the local list the same way as
	 * salvarEstornoPagamentoModoTefRapido. The only difference in the request is the extra
	 * observacaoCanceladoAposPrazoSefaz field read from CaixaActivity.
	 */
	public static void salvarEstornoPagamento(int codigoVendaFormaPagamento, int atualizarListaLocal)
	{
		try
		{
			// Inicializa a transacao tipo webservice como sendo valida
			validoInserirCancelarVendaWeb = true;

			// Recebe o codigo da conexao
			String cliente_conexao = Constantes.getClienteConexao();
			
			// verifica se o cliente conexao eh vazio
			if(cliente_conexao == null || cliente_conexao.trim().equals(""))
	    	{
	    		// Muda o status da validacao da transacao para falso
	    		validoInserirCancelarVendaWeb = false;
	    	}
			
			// An empty connection code has only cleared the flag; the request is still built and
			// posted.
			if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()))
			{
	        	try
	        	{
	        		// Reading CaixaActivity.rfpTemp below throws if it is null, which sends
	        		// control to the generic error dialog.
	        		List nvpWebservice = new ArrayList<>();

			    	nvpWebservice.add(new Pair("metodo","cancelarVendaFormaPagamento"));
			    	nvpWebservice.add(new Pair("cliente_conexao",cliente_conexao));
			    	nvpWebservice.add(new Pair("cartao_tipo_pdv", Constantes.flagCartao));
			    	nvpWebservice.add(new Pair("idioma_cliente",Constantes.IdiomaCliente));
			    	nvpWebservice.add(new Pair("codigo_loja",Integer.toString(Constantes.codigo_loja)));
			    	// Sent to the server only; the local update uses rfpTemp.
			    	nvpWebservice.add(new Pair("codigo_venda_forma_pagamento",Integer.toString(codigoVendaFormaPagamento)));
			    	nvpWebservice.add(new Pair("codigo_venda",Integer.toString(CaixaActivity.codigoVenda)));
			    	nvpWebservice.add(new Pair("codigo_usuario",Integer.toString(Constantes.getCodUsuario())));
			    	
			    	// Dados da forma de pagamento da Venda
			    	nvpWebservice.add(new Pair("codigo_forma_pagamento",Integer.toString(CaixaActivity.rfpTemp.codigoFormaPagamento)));
			    	nvpWebservice.add(new Pair("valor_recebido", Float.toString(CaixaActivity.rfpTemp.valorRecebido)));
			    	// Dados especificos de pagamento com cartao
			    	nvpWebservice.add(new Pair("CODIGO_MODALIDADE_PAGAMENTO",CaixaActivity.rfpTemp.CODIGO_MODALIDADE_PAGAMENTO));
			    	nvpWebservice.add(new Pair("TEXTO_MODALIDADE_PAGAMENTO",CaixaActivity.rfpTemp.TEXTO_MODALIDADE_PAGAMENTO));
			    	nvpWebservice.add(new Pair("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM",CaixaActivity.rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
			    	nvpWebservice.add(new Pair("DATA_HORA_TRANSACAO",CaixaActivity.rfpTemp.DATA_HORA_TRANSACAO));
			    	nvpWebservice.add(new Pair("COMPROVANTE_CLIENTE",CaixaActivity.rfpTemp.COMPROVANTE_CLIENTE));
			    	nvpWebservice.add(new Pair("COMPROVANTE_ESTAB",CaixaActivity.rfpTemp.COMPROVANTE_ESTAB));
			    	nvpWebservice.add(new Pair("NOME_INSTITUICAO",CaixaActivity.rfpTemp.NOME_INSTITUICAO));
			    	nvpWebservice.add(new Pair("INDICE_TIPO_CARTAO",CaixaActivity.rfpTemp.INDICE_TIPO_CARTAO));
			    	nvpWebservice.add(new Pair("NSU_SITEF",CaixaActivity.rfpTemp.NSU_SITEF));
			    	nvpWebservice.add(new Pair("NSU_HOST_AUTORIZADOR",CaixaActivity.rfpTemp.NSU_HOST_AUTORIZADOR));
			    	nvpWebservice.add(new Pair("CODIGO_AUTORIZACAO_CARTAO_CREDITO",CaixaActivity.rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
			    	nvpWebservice.add(new Pair("DIGITOS_BIN_CARTAO",CaixaActivity.rfpTemp.DIGITOS_BIN_CARTAO));
			    	nvpWebservice.add(new Pair("SALDO_A_PAGAR",CaixaActivity.rfpTemp.SALDO_A_PAGAR));
			    	nvpWebservice.add(new Pair("VALOR_TOTAL_RECEBIDO",CaixaActivity.rfpTemp.VALOR_TOTAL_RECEBIDO));
			    	nvpWebservice.add(new Pair("VALOR_ENTRADA",CaixaActivity.rfpTemp.VALOR_ENTRADA));
			    	nvpWebservice.add(new Pair("DATA_PRIMEIRA_PARCELA_COMPRA",CaixaActivity.rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA));
			    	nvpWebservice.add(new Pair("VALOR_GORJETA",CaixaActivity.rfpTemp.VALOR_GORJETA));
			    	nvpWebservice.add(new Pair("VALOR_DEVOLUCAO",CaixaActivity.rfpTemp.VALOR_DEVOLUCAO));
			    	nvpWebservice.add(new Pair("VALOR_PAGAMENTO",CaixaActivity.rfpTemp.VALOR_PAGAMENTO));
			    	nvpWebservice.add(new Pair("CODIGO_ESTABELECIMENTO",CaixaActivity.rfpTemp.CODIGO_ESTABELECIMENTO));
			    	nvpWebservice.add(new Pair("CODIGO_REDE_AUTORIZADORA_SERVICO",CaixaActivity.rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO));
			    	nvpWebservice.add(new Pair("TAXA_SERVICO",CaixaActivity.rfpTemp.TAXA_SERVICO));
			    	nvpWebservice.add(new Pair("NUMERO_PARCELAS",CaixaActivity.rfpTemp.NUMERO_PARCELAS));
			    	nvpWebservice.add(new Pair("PRIMEIRA_PARCELA_A_VISTA",CaixaActivity.rfpTemp.PRIMEIRA_PARCELA_A_VISTA));
			    	nvpWebservice.add(new Pair("INTERVALO_DIAS_PARCELA",CaixaActivity.rfpTemp.INTERVALO_DIAS_PARCELA));
			    	nvpWebservice.add(new Pair("SE_MES_FECHADO",CaixaActivity.rfpTemp.SE_MES_FECHADO));
			    	nvpWebservice.add(new Pair("NSU_SITEF_ORIGINAL",CaixaActivity.rfpTemp.NSU_SITEF_ORIGINAL));
			    	nvpWebservice.add(new Pair("NSU_CORRESPONDENTE_BANCARIO", CaixaActivity.rfpTemp.NSU_CORRESPONDENTE_BANCARIO));
			    	nvpWebservice.add(new Pair("cupom_fiscal",CaixaActivity.rfpTemp.cupom_fiscal));
			    	nvpWebservice.add(new Pair("data_fiscal", CaixaActivity.rfpTemp.data_fiscal));
			    	nvpWebservice.add(new Pair("horario",CaixaActivity.rfpTemp.horario));
			    	nvpWebservice.add(new Pair("operador", CaixaActivity.rfpTemp.operador));
			    	nvpWebservice.add(new Pair("sNomeCartao",CaixaActivity.rfpTemp.sNomeCartao));
			    	nvpWebservice.add(new Pair("sNomeProvedor",CaixaActivity.rfpTemp.sNomeProvedor));
			    	nvpWebservice.add(new Pair("moderninha_pagseguro",String.valueOf(CaixaActivity.rfpTemp.moderninha_pagseguro)));
			    	nvpWebservice.add(new Pair("tipo_cartao_pagseguro",String.valueOf(CaixaActivity.rfpTemp.tipo_cartao_pagseguro)));
			    	nvpWebservice.add(new Pair("transaction_code",CaixaActivity.rfpTemp.transaction_code));
			    	nvpWebservice.add(new Pair("transaction_id",CaixaActivity.rfpTemp.transaction_id));
			    	// Extra note read from CaixaActivity at call time. This field is what
			    	// distinguishes this request from the update-flow cancel.
			    	nvpWebservice.add(new Pair("observacaoCanceladoAposPrazoSefaz",CaixaActivity.observacaoCanceladoAposPrazoSefaz));

			    	
			    	// One POST, no retry.
			    	String url_webservice_venda = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nvpWebservice,60000, 60000);
			    	
			    	// Code 5 with empty texts, requested as soon as the POST returns.
			    	FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
			    	
			    	
					//tratando a mensagem de erro http(código errado da página)
			    	if(url_webservice_venda == null)
			    	{
			    		// A null response shows this dialog, and then the empty body fails to
			    		// parse, so the generic error dialog follows.
			    		FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha na conexão com o servidor. Verifique sua internet!", 0, 0);
			    		validoInserirCancelarVendaWeb = false;
			    		url_webservice_venda = "";
			    	}
			    	
			    	// The "Object not found!" page also fails to parse afterwards, adding the
			    	// generic dialog.
			    	if(url_webservice_venda.contains("<h1>Object not found!</h1>"))
			    	{
			    		FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
			    		validoInserirCancelarVendaWeb = false;
			    	}
			    	
					// The first array element must hold JSON object text.
					JSONArray jArray = new JSONArray(url_webservice_venda);
			    	
					JSONObject jRealObject = new JSONObject(jArray.getString(0));
					
			    	// Se a requisicao deu certo
			    	if(jRealObject.getInt("valido") == 1)
			        {
			    		// para atualizar o rfpTemp na lista local sem recarregar a lista do banco a partir do webservice
			    		if(atualizarListaLocal == 0)
	    				{
		    				// atualiza para cancelado o objeto pai "codigoVendaFormaPagamentoTemp"
				    		CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp)).flagCancelado = 1;
			    		
			    			// atualiza para cancelado os objetos filhos "codigoVendaFormaPagamentoTemp"
				    		
				    		try
			    			{
					    		// Looks up rfpTemp again by indexOf. A record missing from the
					    		// list has already made the previous statement throw before this
					    		// point.
					    		RelacaoFormaPagamento rfpPai = CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp));
					    		
				    			// Every record whose codigoVendaFormaPagPai equals the parent's
				    			// codigoVendaFormaPagamento is flagged cancelled; other records
				    			// keep their flag.
				    			for(RelacaoFormaPagamento rfp: CaixaActivity.arrRelacaoFormaPagamento)
					    		{
					    			if(rfpPai.codigoVendaFormaPagamento == rfp.codigoVendaFormaPagPai)
					    			{
					    				rfp.flagCancelado = 1;
					    			}
					    		}
			    			}
			    			catch(Exception e2)
			    			{
								// A failure in the child loop is only printed.
								e2.printStackTrace();
			    			}
	    				}
			    		
				    	
				    	// Code 5 requested again after success.
				    	FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
				    		    
			        }
		        	// o servidor recusou o estorno
			        else
			        {
			        	
			        	// The server's "mensagem" is appended to the fixed error text; a missing
			        	// key throws into the catch below.
			        	FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Erro ao estornar pagamento! \n" + jRealObject.getString("mensagem"), 0, 0);
			        	validoInserirCancelarVendaWeb = false;
			        }

			    }
	        	catch(Exception e2)
	        	{
			    	// Any exception in the request or the local update ends in this single dialog,
			    	// with no retry.
			    	e2.printStackTrace();
			    	FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Erro no webservice.", 0, 0);
			    	validoInserirCancelarVendaWeb = false;
	        	}
			}
			else
			{
				// Offline: nothing is sent.
				FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida , 0, 0);
			}

		}
		catch(Exception e)
		{
			// Only exceptions thrown outside the inner try reach this catch.
			e.printStackTrace();
		}

	}
	
	/**
	 * Asks the server once, through "cancelarVendaFormaPagamentoRede", to cancel a payment
	 * identified by nsuEstorno within the current sale. It reads nothing from rfpTemp and changes
	 * no local list. The result is shown as a toast on success or a dialog on failure.
	 */
	public static void salvarEstornoPagamento2(String nsuEstorno, int codigoVendaFormaPagamento)
	{
		try
		{
			// Inicializa a transacao tipo webservice como sendo valida
			validoInserirCancelarVendaWeb = true;

			// Recebe o codigo da conexao
			String cliente_conexao = Constantes.getClienteConexao();
			
			// verifica se o cliente conexao eh vazio
			if(cliente_conexao == null || cliente_conexao.trim().equals(""))
	    	{
	    		// Muda o status da validacao da transacao para falso
	    		validoInserirCancelarVendaWeb = false;
	    	}
			
			// An empty connection code has only cleared the flag above; the request still goes
			// out.
			if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()))
			{
	        	try
	        	{
	        		// Small request: only identifiers, the NSU and a fixed payment-form code.
	        		List nvpWebservice = new ArrayList<>();

			    	nvpWebservice.add(new Pair("metodo","cancelarVendaFormaPagamentoRede"));
			    	nvpWebservice.add(new Pair("cliente_conexao",cliente_conexao));
			    	nvpWebservice.add(new Pair("cartao_tipo_pdv", Constantes.flagCartao));
			    	nvpWebservice.add(new Pair("idioma_cliente",Constantes.IdiomaCliente));
			    	nvpWebservice.add(new Pair("codigo_loja",Integer.toString(Constantes.codigo_loja)));
			    	// nsuEstorno is sent as given; a null value goes into its Pair unchanged.
			    	nvpWebservice.add(new Pair("nsuEstorno",nsuEstorno));
			    	// The sale code comes from CaixaActivity.codigoVenda at call time.
			    	nvpWebservice.add(new Pair("codigo_venda",Integer.toString(CaixaActivity.codigoVenda)));
			    	nvpWebservice.add(new Pair("codigo_usuario",Integer.toString(Constantes.getCodUsuario())));
			    	
			    	// Dados da forma de pagamento da Venda
			    	nvpWebservice.add(new Pair("codigo_forma_pagamento","1"));


			    	
			    	// One POST with 60000 passed for both timeouts; there is no retry.
			    	String url_webservice_venda = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nvpWebservice,60000, 60000);
			    	
			    	// Code 5 with empty texts, requested whatever the result.
			    	FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
			    	
			    	
					//tratando a mensagem de erro http(código errado da página)
			    	if(url_webservice_venda == null)
			    	{
			    		// A null response becomes "", which then fails to parse, so the generic
			    		// error dialog follows this one.
			    		FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha na conexão com o servidor. Verifique sua internet!", 0, 0);
			    		validoInserirCancelarVendaWeb = false;
			    		url_webservice_venda = "";
			    	}
			    	
			    	if(url_webservice_venda.contains("<h1>Object not found!</h1>"))
			    	{
			    		// The "Object not found!" page also fails to parse afterwards.
			    		FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
			    		validoInserirCancelarVendaWeb = false;
			    	}
			    	
					// Expects a JSON array whose first element holds JSON object text.
					JSONArray jArray = new JSONArray(url_webservice_venda);
			    	
					JSONObject jRealObject = new JSONObject(jArray.getString(0));
					
			    	// Se a requisicao deu certo
			    	if(jRealObject.getInt("valido") == 1)
			        {
			    		// Success is shown as a toast; unlike the other refund methods, no local
			    		// record is marked cancelled.
			    		FuncoesGlobal.showToast("Estorno realizado com successo!");
			    	
				    	FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
				    		    
			        }
		        	// o servidor recusou o estorno
			        else
			        {
			        	
			        	// Refusal: the server's text is shown after the fixed message and the flag
			        	// is cleared.
			        	FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Erro ao estornar pagamento! \n" + jRealObject.getString("mensagem"), 0, 0);
			        	validoInserirCancelarVendaWeb = false;
			        }

			    }
	        	catch(Exception e2)
	        	{
			    	// Parse errors and missing keys all end in this generic dialog.
			    	e2.printStackTrace();
			    	FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Erro no webservice.", 0, 0);
			    	validoInserirCancelarVendaWeb = false;
	        	}
			}
			else
			{
				// Offline: nothing is sent and the flag keeps its earlier value.
				FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida , 0, 0);
			}

		}
		catch(Exception e)
		{
			// Catches what escapes the inner try.
			e.printStackTrace();
		}

	}
	
	/**
	 * Builds the same payment record as the save methods and hands it to
	 * CaixaActivity.rfpFiadoMaquinetas for later use by that screen, without posting anything. It
	 * waits for connectivity and for the current context to be a CaixaActivity, retrying with the
	 * same 2- and 20-second waits as the save methods. It takes no cvNumber, so that field of the
	 * record is not assigned here.
	 */
	public static void guardarDadosPagamentoFiado(String cliente_conexao, String qtdParcelas,String descricaoFormaPagamento,float valorPago,
			 String data_fiscal, String horario, String nsu, String valorTotal, String sNomeCartao, String label_pagseguro,
			 int tipo_cartao_pagseguro, String terminal_serial_number, String transaction_code, String transaction_id, String holder_pagseguro,
			 String bin_pagseguro, String card_application, String card_cryptogram, String holder_name, String extended_holder_name,
			 String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message_pagseguro, int flag_pix, int codigo_venda_aux)
	{
		try
		{
			// A null count becomes "1"; a non-numeric count makes the catch below return before
			// anything is stored.
			if(qtdParcelas == null)
			{
				qtdParcelas = "1";
			}

			RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
			
			try
			{
				// Set true once here; the failure branches below clear it.
				validoInserirCancelarVendaWeb = true;
				
				String Texto_Categoria_Pagamento = "A_VISTA";
				
				// A count above one, such as "3", gives A_PRAZO; "1" keeps A_VISTA.
				if(Integer.parseInt(qtdParcelas) > 1)
				{
					Texto_Categoria_Pagamento = "A_PRAZO";
				}
				
				// 1 gives "02", 2 gives "01", 3 gives "03"; any other value keeps "04".
				String CODIGO_MODALIDADE_PAGAMENTO = "04";
				
				if(tipo_cartao_pagseguro == 1)
				{
					CODIGO_MODALIDADE_PAGAMENTO = "02";
				}
				else if(tipo_cartao_pagseguro == 2)
				{
					CODIGO_MODALIDADE_PAGAMENTO = "01";
				}
				else if(tipo_cartao_pagseguro == 3)
				{
					CODIGO_MODALIDADE_PAGAMENTO = "03";
				}
	
				
				// Recebe a data do sistema
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");	
			    Date dt = new Date();
			    // Device date and time fill data_fiscal and horario on the record.
			    String dataOk = sdf.format(dt);
			    
			    // Recebe a hora do sistema
			    SimpleDateFormat sdf_hr = new SimpleDateFormat("HHmmss");
				String horaOk =  sdf_hr.format(new Date());
				
				// Null terminal fields become "" on the stored record.
				String aux_label_pagseguro = "";
				String aux_terminal_serial_number = "";
				String aux_transaction_code = "";
				String aux_transaction_id = "";
				String aux_holder_pagseguro = "";
				String aux_bin_pagseguro = "";
				String aux_card_application = "";
				String aux_card_cryptogram = "";
				String aux_holder_name = "";
				String aux_extended_holder_name = "";
				String aux_user_reference_pagseguro = "";
				String aux_buyer_name_pagseguro = "";
				String aux_available_balance = "";
				String aux_message_pagseguro = "";
	
				if(label_pagseguro != null)
				{
					aux_label_pagseguro = label_pagseguro;
				}
				if(terminal_serial_number != null)
				{
					aux_terminal_serial_number = terminal_serial_number;
				}
				if(transaction_code != null)
				{
					aux_transaction_code = transaction_code;
				}
				if(transaction_id != null)
				{
					aux_transaction_id = transaction_id;
				}
				if(holder_pagseguro != null)
				{
					aux_holder_pagseguro = holder_pagseguro;
				}
				if(bin_pagseguro != null)
				{
					aux_bin_pagseguro = bin_pagseguro;
				}
				if(card_application != null)
				{
					aux_card_application = card_application;
				}
				if(card_cryptogram != null)
				{
					aux_card_cryptogram = card_cryptogram;
				}
				if(holder_name != null)
				{
					aux_holder_name = holder_name;
				}
				if(extended_holder_name != null)
				{
					aux_extended_holder_name = extended_holder_name;
				}
				if(user_reference_pagseguro != null)
				{
					aux_user_reference_pagseguro = user_reference_pagseguro;
				}
				if(buyer_name_pagseguro != null)
				{
					aux_buyer_name_pagseguro = buyer_name_pagseguro;
				}
				if(available_balance != null)
				{
					aux_available_balance = available_balance;
				}
				if(message_pagseguro != null)
				{
					aux_message_pagseguro = message_pagseguro;
				}
				
				// Same values as the save methods: code 1, paid equal to received, no change, nsu
				// in all four NSU fields.
				rfp.codigoFormaPagamento = 1;
				rfp.descricaoFormaPagamento = descricaoFormaPagamento;
				rfp.qtdParcelas = Integer.parseInt(qtdParcelas);
				rfp.valorPago = valorPago;
				rfp.valorRecebido = valorPago;
				rfp.valorTroco = 0;
				rfp.flagCancelado = 0;
				rfp.CODIGO_MODALIDADE_PAGAMENTO = CODIGO_MODALIDADE_PAGAMENTO;
				rfp.TEXTO_MODALIDADE_PAGAMENTO = Texto_Categoria_Pagamento;
				rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
				rfp.DATA_HORA_TRANSACAO = data_fiscal + " " + horario;
				rfp.COMPROVANTE_CLIENTE = "";
				rfp.COMPROVANTE_ESTAB = "";
				rfp.NOME_INSTITUICAO = "";
				rfp.INDICE_TIPO_CARTAO = "";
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
				rfp.data_fiscal = dataOk;
				rfp.horario = horaOk;
				rfp.operador = Constantes.getLoginUsuario();
				rfp.sNomeCartao = sNomeCartao;
				rfp.sNomeProvedor = "REDE";
				rfp.moderninha_pagseguro = 1;
				rfp.tipo_cartao_pagseguro = tipo_cartao_pagseguro;
				rfp.label_pagseguro = aux_label_pagseguro;
				rfp.terminal_serial_number = aux_terminal_serial_number;
				rfp.transaction_code = aux_transaction_code;
				rfp.transaction_id = aux_transaction_id;
				rfp.holder_pagseguro = aux_holder_pagseguro;
				rfp.bin_pagseguro = aux_bin_pagseguro;
				rfp.card_application = aux_card_application;
				rfp.card_cryptogram = aux_card_cryptogram;
				rfp.holder_name = aux_holder_name;
				rfp.extended_holder_name = aux_extended_holder_name;
				rfp.user_reference_pagseguro = aux_user_reference_pagseguro;
				rfp.buyer_name_pagseguro = aux_buyer_name_pagseguro;
				rfp.available_balance = aux_available_balance;
				rfp.message_pagseguro = aux_message_pagseguro;
				rfp.flag_pix = flag_pix;
			}
			catch(Exception e2)
			{
				e2.printStackTrace();
				// A NumberFormatException returns; other failures call this method again with the
				// same arguments.
				FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);
				validoInserirCancelarVendaWeb = false;
				countTentativas++;
				if(e2 instanceof NumberFormatException)
				{
					return;
				}
				try 
				{
					// The nested call stores its own record. This call then continues into the
					// loop below and stores its rfp as well, replacing the nested one.
					guardarDadosPagamentoFiado(cliente_conexao, qtdParcelas,descricaoFormaPagamento,valorPago, data_fiscal, horario, nsu, valorTotal,
							 sNomeCartao, label_pagseguro, tipo_cartao_pagseguro, terminal_serial_number,
							 transaction_code, transaction_id, holder_pagseguro, bin_pagseguro, card_application, card_cryptogram, holder_name, extended_holder_name,
							 user_reference_pagseguro, buyer_name_pagseguro, available_balance, message_pagseguro, flag_pix, codigo_venda_aux);
					
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			
			boolean sucessoEnviarWs = false;
			
			// Loops until the assignment below succeeds; there is no limit.
			while(!sucessoEnviarWs)
			{
				// Connectivity is required even though no request is made; while it fails, the
				// else branch waits two seconds.
				if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()))
				{
		        	try
		        	{
		        		// a tela atual precisa ser o caixa
		        		CaixaActivity ctxTemp = (CaixaActivity) Constantes.getCtxAtual();
				    	
				    	// guarda o fiado para as maquinetas
			    		CaixaActivity.rfpFiadoMaquinetas = rfp;
				    	
				    	// Stored as a reference, replacing any record saved by an earlier call.
				    	sucessoEnviarWs = true;
				    }
		        	catch(Exception e2)
		        	{
				    	// A ClassCastException from the cast above, when the current screen is not
				    	// a CaixaActivity, lands here. The loop waits 20 seconds and tries again
				    	// until that screen is current.
				    	e2.printStackTrace();
				    	FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas + e2);
				    	validoInserirCancelarVendaWeb = false;
				    	countTentativas++;
				    	Thread.sleep(20000);
		        	}
				}
				else
				{
					// Offline: wait two seconds and check again.
					FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + countTentativas);
					validoInserirCancelarVendaWeb = false;
					Thread.sleep(2000);
					countTentativas++;
				}
			}
		}
		catch(Exception e)
		{
			// Reached by exceptions thrown outside the inner tries, such as an interrupt during a
			// wait.
			e.printStackTrace();
		}
		
		// Hint to the collector, skipped only by the early return for a non-numeric count.
		System.gc();
	}
	
}
