/*
 * Sends card-terminal payment results and their reversals to the web service, and keeps the sale's
 * local payment list in step. Four methods turn the same terminal fields into a
 * RelacaoFormaPagamento and post it as name/value pairs, each with its own "metodo" operation
 * name. They loop with 2 s or 20 s pauses until the server replies with valido equal to 1, and a
 * fifth builds the same record but only hands it to the current CaixaActivity. Three reversal
 * methods post once and report through dialogs instead of retrying. All of them set the static
 * flag validoInserirCancelarVendaWeb, the retrying ones also share the attempt counter, and two
 * reversal methods read CaixaActivity.rfpTemp, so the caller sets it before calling them. The
 * retrying methods keep the calling thread busy until they return.
 */
package raj.justa;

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
 * Holds only static members, so every call in the process works on the same flag and the same
 * attempt counter.
 */
public class TransacaoJusta {
	
	/**
	 * Status of the latest call: every method sets it to true near its start and to false on
	 * failed steps. In the four retrying send methods a later success never sets it back, so after
	 * such a call it reads false whenever at least one attempt failed, even if the last attempt
	 * was accepted. It is package-private, static and not volatile, and no method here
	 * synchronises on it.
	 */
	static boolean validoInserirCancelarVendaWeb = true;
	/**
	 * Attempt number shown in the failure toasts. It starts at 1, and each failed send attempt or
	 * failed record build adds one. No method here resets it, so the count keeps growing across
	 * payments. Example: two offline checks followed by a null reply show 1, 2 and 3 and leave the
	 * field at 4. The reversal methods neither read nor change it.
	 */
	static int countTentativas = 1;
	
	
	/**
	 * Builds one payment record from the terminal result and posts it with method
	 * inserirVendaFormaPagamento together with the sale's offline products. On acceptance it
	 * stores the server id and appends the record to CaixaActivity.arrRelacaoFormaPagamento. It
	 * blocks until the server accepts, the product list comes back null or the instalment count
	 * does not parse.
	 */
	public static void salvarVendaFormaPagamento(String cliente_conexao, String parcelas, String descricao_forma_pagamento, float valor_pago, String data_transacao,
			String hora_transacao, String nsuLocalHost, String valor_total_recebido_formatado, String sNomeCartao, String label_pagseguro, int tipo_cartao_pagseguro,
			String terminal_serial_number, String transaction_code, String transaction_id, String holder_pagseguro, String bin_pagseguro, String card_application,
			String card_cryptogram, String holder_name, String extended_holder_name, String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message_pagseguro, int flag_pix, int codigoVendaAux, String cvNumber) {
		// Outer guard for the whole method. An InterruptedException from any Thread.sleep below,
		// or anything thrown from inside the inner catch blocks, lands here and ends the method
		// with only a stack trace and no record in the list.
		try {
			// Transacao Justa
			
			if (parcelas == null) {
				// A missing count is taken as a single instalment, which the steps below turn into
				// A_VISTA, qtdParcelas 1 and NUMERO_PARCELAS "1".
				parcelas = "1";
			}
			
			// Declared outside the inner try because the send loop reads it after that try has
			// ended, whether or not the build completed.
			RelacaoFormaPagamento rfpTemp = new RelacaoFormaPagamento();
			
			try{
				// Cleared at the start of every call, so a failure left over from an earlier
				// payment does not carry into this one.
				validoInserirCancelarVendaWeb = true;
				
				String modalidadePagamento = "A_VISTA";
				// Throws NumberFormatException for text such as "", " 2" or "2x", which goes to
				// the catch that ends the method without sending. "1", "0" or "-3" give A_VISTA. "2" and
				// above give A_PRAZO.
				if (Integer.parseInt(parcelas)>1) {
					modalidadePagamento = "A_PRAZO";
				}
				// The card type maps to a two-character code: 1 gives "02", 2 gives "01", 3 gives
				// "03", and every other value, including 0 or a negative number, keeps "04". The
				// code goes to the server as CODIGO_MODALIDADE_PAGAMENTO.
				String CODIGO_MODALIDADE_PAGAMENTO = "04";
				if(tipo_cartao_pagseguro == 1) {
					CODIGO_MODALIDADE_PAGAMENTO = "02";
				}else if (tipo_cartao_pagseguro == 2){
					CODIGO_MODALIDADE_PAGAMENTO = "01";
				}else if (tipo_cartao_pagseguro == 3){
					CODIGO_MODALIDADE_PAGAMENTO = "03";
				}
				
				// converter data/hora para data_fiscal/horario
				SimpleDateFormat sdfOriginalDataFiscal = new SimpleDateFormat("yyyyMMdd");
				// The fiscal date and time come from the device clock when the record is built,
				// not from data_transacao or hora_transacao. They are an 8-digit yyyyMMdd text and
				// a 6-digit 24-hour HHmmss text. Two separate Date objects are taken, so a build
				// that straddles midnight can pair the earlier day with a time just after 000000.
				String data_fiscal = sdfOriginalDataFiscal.format(new Date());
				SimpleDateFormat sdfOriginalHorario = new SimpleDateFormat("HHmmss");
				String horario = sdfOriginalHorario.format(new Date());
				
				// Fourteen terminal fields that may be null are replaced by empty text here, so
				// their pairs below carry "" rather than null. Other text arguments, such as
				// sNomeCartao, descricao_forma_pagamento, nsuLocalHost,
				// valor_total_recebido_formatado and cvNumber, are not checked and are copied as
				// given.
				if (label_pagseguro == null) label_pagseguro = "";
				if (terminal_serial_number == null) terminal_serial_number = "";
				if (transaction_code == null) transaction_code = "";
				if (transaction_id == null) transaction_id = "";
				if (holder_pagseguro == null) holder_pagseguro = "";
				if (bin_pagseguro == null) bin_pagseguro = "";
				if (card_application == null) card_application = "";
				if (card_cryptogram == null) card_cryptogram = "";
				if (holder_name == null) holder_name = "";
				if (extended_holder_name == null) extended_holder_name = "";
				if (user_reference_pagseguro == null) user_reference_pagseguro = "";
				if (buyer_name_pagseguro == null) buyer_name_pagseguro = "";
				if (available_balance == null) available_balance = "";
				if (message_pagseguro == null) message_pagseguro = "";
				
				// Every record built in this class uses payment method code 1. The change is zero
				// because valorRecebido is set to exactly valorPago.
				rfpTemp.codigoFormaPagamento = 1;
				rfpTemp.descricaoFormaPagamento = descricao_forma_pagamento;
				// Parsed a second time from the same text, which succeeds because the earlier
				// parse did. Example: "03" gives qtdParcelas 3, while NUMERO_PARCELAS below keeps
				// "03" as passed.
				rfpTemp.qtdParcelas = Integer.parseInt(parcelas);
				rfpTemp.valorPago = valor_pago;			
				rfpTemp.valorRecebido = valor_pago; 
				rfpTemp.valorTroco = 0;
				rfpTemp.flagCancelado = 0;
				rfpTemp.CODIGO_MODALIDADE_PAGAMENTO = CODIGO_MODALIDADE_PAGAMENTO;
				rfpTemp.TEXTO_MODALIDADE_PAGAMENTO = modalidadePagamento;
				rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
				// Built by plain concatenation with one space, so a null argument appears as the
				// text "null". For example, a null hora_transacao gives the date followed by "
				// null".
				rfpTemp.DATA_HORA_TRANSACAO = data_transacao + " " +  hora_transacao;
				rfpTemp.COMPROVANTE_CLIENTE = "";
				rfpTemp.COMPROVANTE_ESTAB = "";
				rfpTemp.NOME_INSTITUICAO = "";
				rfpTemp.INDICE_TIPO_CARTAO = "";
				// The single nsuLocalHost value fills all four NSU fields: NSU_SITEF,
				// NSU_HOST_AUTORIZADOR, NSU_SITEF_ORIGINAL and NSU_CORRESPONDENTE_BANCARIO.
				// CODIGO_AUTORIZACAO_CARTAO_CREDITO and DIGITOS_BIN_CARTAO stay empty.
				rfpTemp.NSU_SITEF = nsuLocalHost;
				rfpTemp.NSU_HOST_AUTORIZADOR = nsuLocalHost;
				rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
				rfpTemp.DIGITOS_BIN_CARTAO = "";
				rfpTemp.SALDO_A_PAGAR = "0";	
				// The same formatted total goes into both VALOR_TOTAL_RECEBIDO and
				// VALOR_PAGAMENTO, while SALDO_A_PAGAR and VALOR_ENTRADA hold the fixed text "0".
				rfpTemp.VALOR_TOTAL_RECEBIDO = valor_total_recebido_formatado;
				rfpTemp.VALOR_ENTRADA = "0";
				rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
				rfpTemp.VALOR_GORJETA = "";
				rfpTemp.VALOR_DEVOLUCAO = "";
				rfpTemp.VALOR_PAGAMENTO = valor_total_recebido_formatado;
				rfpTemp.CODIGO_ESTABELECIMENTO = "";
				rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";
				rfpTemp.TAXA_SERVICO = "";
				// Keeps the count text exactly as received (after the null default), unlike
				// qtdParcelas, which holds the parsed int.
				rfpTemp.NUMERO_PARCELAS = parcelas;
				rfpTemp.PRIMEIRA_PARCELA_A_VISTA = "";
				rfpTemp.INTERVALO_DIAS_PARCELA = "";
				rfpTemp.SE_MES_FECHADO = "";
				rfpTemp.NSU_SITEF_ORIGINAL = nsuLocalHost;
				rfpTemp.NSU_CORRESPONDENTE_BANCARIO = nsuLocalHost;
				rfpTemp.cupom_fiscal = "";
				rfpTemp.data_fiscal = data_fiscal;
				rfpTemp.horario = horario;
				// The operator login is read from Constantes once, at build time, so a login
				// change while the send loop is retrying does not alter the record already built.
				rfpTemp.operador = Constantes.getLoginUsuario();
				rfpTemp.sNomeCartao = sNomeCartao;
				// The provider text and moderninha_pagseguro = 1 are the same for every record
				// this class builds, whatever the card type.
				rfpTemp.sNomeProvedor = "JUSTA";
				rfpTemp.moderninha_pagseguro = 1;
				rfpTemp.tipo_cartao_pagseguro = tipo_cartao_pagseguro;
				rfpTemp.label_pagseguro = label_pagseguro;
				rfpTemp.terminal_serial_number = terminal_serial_number;
				rfpTemp.transaction_code = transaction_code;
				rfpTemp.transaction_id = transaction_id;
				rfpTemp.holder_pagseguro = holder_pagseguro;
				rfpTemp.bin_pagseguro = bin_pagseguro;
				rfpTemp.card_application = card_application;
				rfpTemp.card_cryptogram = card_cryptogram;
				rfpTemp.holder_name = holder_name;
				rfpTemp.extended_holder_name = extended_holder_name;
				rfpTemp.user_reference_pagseguro = user_reference_pagseguro;
				rfpTemp.buyer_name_pagseguro = buyer_name_pagseguro;
				rfpTemp.available_balance = available_balance;
				rfpTemp.message_pagseguro = message_pagseguro;
				rfpTemp.flag_pix = flag_pix;
				rfpTemp.cvNumber = cvNumber;
				
			}catch (Exception e) {
				e.printStackTrace();
				// The toast shows the counter before it is incremented, so the first failure after
				// start-up reads 1.
				FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);
				validoInserirCancelarVendaWeb = false;
				countTentativas++;
				
				// An instalment count that does not parse fails the same way on every call, so
				// the method ends here without sending.
				if (e instanceof NumberFormatException) {
					return;
				}
				
				try {
					// On any other exception while building the record, the whole method runs again with
					// the same arguments. Arguments nulled to "" before the failure arrive as "".
					// When the nested call returns, this call still goes on to its own send loop
					// with its own, possibly partly filled, rfpTemp.
					TransacaoJusta.salvarVendaFormaPagamento(cliente_conexao, parcelas, descricao_forma_pagamento, valor_pago, data_transacao,
					        hora_transacao, nsuLocalHost, valor_total_recebido_formatado, sNomeCartao, label_pagseguro,
					        tipo_cartao_pagseguro, terminal_serial_number, transaction_code, transaction_id, holder_pagseguro, bin_pagseguro, card_application, card_cryptogram, holder_name, extended_holder_name,
					        user_reference_pagseguro, buyer_name_pagseguro, available_balance, message_pagseguro, flag_pix, codigoVendaAux, cvNumber);
				}catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			// insere na WEB
			// loop ate dar certo
			boolean valido = false;
			// Repeats until the server accepts the payment. Each pass rebuilds the pair list from
			// rfpTemp and the current global values, so a global changed between attempts, such as
			// the store code, goes into the next request. Apart from the null product list return,
			// only an exception escaping the inner handlers, such as an interrupted sleep, leaves
			// the loop early.
			while(!valido){
				// verificar conexao
				if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){
					try{
						// envia
						String metodo = "inserirVendaFormaPagamento";
						// The sale id comes from the global CaixaActivity.codigoVenda and is
						// re-read on every attempt. The parameter replaces it only when the global
						// is 0 or negative and the parameter is positive. Examples: global 0 and
						// parameter 812 send 812, global 45 and parameter 812 send 45, and global
						// 0 with parameter 0 sends 0.
						int codigo_venda = CaixaActivity.codigoVenda;
						
						if(codigo_venda<=0 && codigoVendaAux>0){
							codigo_venda = codigoVendaAux;
						}
						
						// A fresh list on each pass, so pairs from an earlier attempt, such as
						// json_produtos, never pile up in the next request.
						List<Pair<String, String>> strings = new ArrayList<Pair<String, String>>();
						strings.add(new Pair<String, String>("metodo", metodo));
						strings.add(new Pair<String, String>("cliente_conexao", cliente_conexao));
						// imei_dispositivo is sent only by this method and
						// salvarVendaFormaPagamentoMaquinetaDinamica; the other senders in this
						// class leave it out.
						strings.add(new Pair<String, String>("imei_dispositivo", Constantes.imei));
						strings.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
						strings.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
						strings.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
						strings.add(new Pair<String, String>("codigo_venda", Integer.toString(codigo_venda)));
						// Both the chosen sale id and the raw parameter are sent. In the examples
						// above the server receives 812 twice in the first case, and 45 and 812 in
						// the second.
						strings.add(new Pair<String, String>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
						strings.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
						
						// forma pagamento
						strings.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString((rfpTemp.codigoFormaPagamento))));
						strings.add(new Pair<String, String>("descricao_forma_pagamento", (rfpTemp.descricaoFormaPagamento)));
						strings.add(new Pair<String, String>("qtd_parcelas", Integer.toString(rfpTemp.qtdParcelas)));
						// Amounts go as Float.toString text: 12.5f becomes "12.5", 100f becomes
						// "100.0", and values of ten million or more switch to exponent form such
						// as "1.0E7". valor_troco reads "0.0" once the build step has set it to 0.
						strings.add(new Pair<String, String>("valor_pago", Float.toString(rfpTemp.valorPago)));
						strings.add(new Pair<String, String>("valor_recebido", Float.toString(rfpTemp.valorRecebido)));
						strings.add(new Pair<String, String>("valor_troco", Float.toString(rfpTemp.valorTroco)));
						strings.add(new Pair<String, String>("flag_cancelado", Integer.toString(rfpTemp.flagCancelado)));
						strings.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", rfpTemp.CODIGO_MODALIDADE_PAGAMENTO));
						strings.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", rfpTemp.TEXTO_MODALIDADE_PAGAMENTO));
						strings.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
						strings.add(new Pair<String, String>("DATA_HORA_TRANSACAO", rfpTemp.DATA_HORA_TRANSACAO));
						strings.add(new Pair<String, String>("COMPROVANTE_CLIENTE", rfpTemp.COMPROVANTE_CLIENTE));
						strings.add(new Pair<String, String>("COMPROVANTE_ESTAB", rfpTemp.COMPROVANTE_ESTAB));
						strings.add(new Pair<String, String>("NOME_INSTITUICAO", rfpTemp.NOME_INSTITUICAO));
						strings.add(new Pair<String, String>("INDICE_TIPO_CARTAO", rfpTemp.INDICE_TIPO_CARTAO));
						strings.add(new Pair<String, String>("NSU_SITEF", rfpTemp.NSU_SITEF));
						strings.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", rfpTemp.NSU_HOST_AUTORIZADOR));
						strings.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
						strings.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", rfpTemp.DIGITOS_BIN_CARTAO));
						strings.add(new Pair<String, String>("SALDO_A_PAGAR", rfpTemp.SALDO_A_PAGAR));
						strings.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", rfpTemp.VALOR_TOTAL_RECEBIDO));
						strings.add(new Pair<String, String>("VALOR_ENTRADA", rfpTemp.VALOR_ENTRADA));
						strings.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA));
						strings.add(new Pair<String, String>("VALOR_GORJETA", rfpTemp.VALOR_GORJETA));
						strings.add(new Pair<String, String>("VALOR_DEVOLUCAO", rfpTemp.VALOR_DEVOLUCAO));
						strings.add(new Pair<String, String>("VALOR_PAGAMENTO", rfpTemp.VALOR_PAGAMENTO));
						strings.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", rfpTemp.CODIGO_ESTABELECIMENTO));
						strings.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO));
						strings.add(new Pair<String, String>("TAXA_SERVICO", rfpTemp.TAXA_SERVICO));
						strings.add(new Pair<String, String>("NUMERO_PARCELAS", rfpTemp.NUMERO_PARCELAS));
						strings.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", rfpTemp.PRIMEIRA_PARCELA_A_VISTA));
						strings.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", rfpTemp.INTERVALO_DIAS_PARCELA));
						strings.add(new Pair<String, String>("SE_MES_FECHADO", rfpTemp.SE_MES_FECHADO));
						strings.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", rfpTemp.NSU_SITEF_ORIGINAL));
						strings.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", rfpTemp.NSU_CORRESPONDENTE_BANCARIO));
						strings.add(new Pair<String, String>("cupom_fiscal", rfpTemp.cupom_fiscal));
						strings.add(new Pair<String, String>("data_fiscal", rfpTemp.data_fiscal));
						strings.add(new Pair<String, String>("horario", rfpTemp.horario));
						strings.add(new Pair<String, String>("operador", rfpTemp.operador));
						strings.add(new Pair<String, String>("sNomeCartao", rfpTemp.sNomeCartao));
						strings.add(new Pair<String, String>("sNomeProvedor", rfpTemp.sNomeProvedor));
						// Integer card fields are sent as String.valueOf text, so a
						// tipo_cartao_pagseguro of 2 goes as "2" next to the derived code "01".
						strings.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(rfpTemp.moderninha_pagseguro)));
						strings.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(rfpTemp.tipo_cartao_pagseguro)));
						strings.add(new Pair<String, String>("label_pagseguro", rfpTemp.label_pagseguro));
						strings.add(new Pair<String, String>("terminal_serial_number", rfpTemp.terminal_serial_number));
						strings.add(new Pair<String, String>("transaction_code", rfpTemp.transaction_code));
						strings.add(new Pair<String, String>("transaction_id", rfpTemp.transaction_id));
						strings.add(new Pair<String, String>("holder_pagseguro", rfpTemp.holder_pagseguro));
						strings.add(new Pair<String, String>("bin_pagseguro", rfpTemp.bin_pagseguro));
						strings.add(new Pair<String, String>("card_application", rfpTemp.card_application));
						strings.add(new Pair<String, String>("card_cryptogram", rfpTemp.card_cryptogram));
						strings.add(new Pair<String, String>("holder_name", rfpTemp.holder_name));
						strings.add(new Pair<String, String>("extended_holder_name", rfpTemp.extended_holder_name));
						strings.add(new Pair<String, String>("user_reference_pagseguro", rfpTemp.user_reference_pagseguro));
						strings.add(new Pair<String, String>("buyer_name_pagseguro", rfpTemp.buyer_name_pagseguro));
						strings.add(new Pair<String, String>("available_balance", rfpTemp.available_balance));
						strings.add(new Pair<String, String>("message_pagseguro", rfpTemp.message_pagseguro));
						strings.add(new Pair<String, String>("flag_pix", Integer.toString(rfpTemp.flag_pix)));
						// cvNumber is sent exactly as passed, so it can be null, because the build
						// step does not replace a null with empty text.
						strings.add(new Pair<String, String>("cvNumber", rfpTemp.cvNumber));
						// produtos
						String jsonProdutos = "";
						// Offline products for the sale are collected on every attempt, using the
						// sale id chosen above. A null result returns from the whole method:
						// nothing is posted, no record is added and System.gc below is not
						// reached. An exception here is only printed, and the request then goes
						// out without a json_produtos pair.
						try{
							jsonProdutos = CaixaActivity.enviarProdutosOfflineVenda(codigo_venda);
							
							// Pegar produtos enviados para atualizar status
							if (jsonProdutos!=null) {
								strings.add(new Pair<String, String>("json_produtos", jsonProdutos));
							}else {
								return;
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
						
						// Posts to the web service URL with two timeout arguments of 1 * 60 * 1000
						// = 60,000 ms each. A null return counts as a transport failure.
						String resultado_cadastro_web = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), strings, 1 * 60 * 1000, 1 * 60 * 1000);	
						if (resultado_cadastro_web == null) {							
							FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): " + countTentativas);
							validoInserirCancelarVendaWeb = false;
							countTentativas++;
							// After 2 s the loop goes straight to the next attempt, so the reply
							// is not parsed and the 20-second catch does not count it again.
							Thread.sleep(2000);
							continue;
						}
						
						// A reply containing this HTML fragment is treated as a missing service
						// URL and handled like a null reply, without any attempt to parse it as
						// JSON.
						if (resultado_cadastro_web.contains("<h1>Object not found!</h1>")) {
							FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente  + " #051. Tentativa(s): " + countTentativas);
							validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
							continue;
						}
						
						//  ler o resultado web
						JSONArray json = new JSONArray(resultado_cadastro_web);
						// The reply is expected to be a JSON array whose first element's text
						// parses as a JSON object holding valido, plus mensagem on rejection and
						// codigo_venda_forma_pagamento on success. Any other shape or an empty
						// array throws and goes to the 20 s catch below.
						JSONObject jsonRetorno = new JSONObject(json.getString(0));
						
						// Any valido value other than 1, such as 0 or 2, is a rejection: the
						// server's mensagem is shown, the loop waits 2 s and sends the same
						// payment again. A rejection without a mensagem key throws instead and
						// waits 20 s.
						if (jsonRetorno.getInt("valido") != 1) {
							String msg_erro_web = jsonRetorno.getString("mensagem");
							FuncoesGlobal.showToast(msg_erro_web + " #061. Tentativa(s): " + countTentativas);
							validoInserirCancelarVendaWeb = false;	
							countTentativas++;
							Thread.sleep(2000);
						}else{
							// atualizar status dos produtos enviados
							try{
								// Product statuses are updated from the accepted reply first. A
								// failure there is only printed and does not stop the payment from
								// being recorded.
								CaixaActivity.atualizarStatusProdutosOffline(jsonRetorno);
							}catch (Exception e) {
								e.printStackTrace();
							}
							// Salvar na forma de pagamento o codigoVendaFormaPagamento salvo no banco externo
							rfpTemp.codigoVendaFormaPagamento = jsonRetorno.getInt("codigo_venda_forma_pagamento");
							
							// When a discount is waiting to be saved, it is tied to this payment
							// by copying the new server id into its parent field. With no pending
							// discount nothing changes.
							if (CaixaActivity.valorDescontoPendenteSalvarBanco != null) {
								CaixaActivity.valorDescontoPendenteSalvarBanco.codigo_venda_forma_pagamento_pai = rfpTemp.codigoVendaFormaPagamento;
							}
							
							// Added only after the server id is stored, so every record this
							// method appends carries the id that the reversal methods compare
							// against when they cancel linked payments.
							CaixaActivity.arrRelacaoFormaPagamento.add(rfpTemp);
							
							valido = true;
						}	
						
					}catch (Exception e) {
						e.printStackTrace();
						FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas + e);
						validoInserirCancelarVendaWeb = false;
						countTentativas++;
						// A thrown exception waits 20,000 ms, ten times the 2,000 ms used for
						// handled failures. A null or not-found response is a handled failure
						// and does not reach this catch.
						Thread.sleep(20000);
					}
					
				}else{
					// Offline branch: the toast shows the current count, then the loop sleeps 2 s
					// and only afterwards increments it. The numbers shown match the other failure
					// paths.
					FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + countTentativas);
					validoInserirCancelarVendaWeb = false;
					Thread.sleep(2000);
					countTentativas++;
				}
			}
			
		} catch (Exception e) {
			// Reached by an interrupted sleep or by anything thrown from inside the handlers
			// above. The method then ends without adding the record and without a toast.
			e.printStackTrace();
		}
		// Requests a garbage collection after the loop or the outer catch. The early returns above
		// skip it.
		System.gc();
	}
	
	/**
	 * Posts the same record with method inserirVendaFormaPagamento plus
	 * codigo_venda_forma_pagamento_pendente, and differs from salvarVendaFormaPagamento in three
	 * ways. The sale id is always codigoVendaAux, never the global CaixaActivity.codigoVenda.
	 * Offline products are fetched only when the pending id is 0, and a null product list is sent
	 * as empty text instead of ending the method. An accepted reply only ends the loop, with no
	 * record added to the local list, no server id stored and no product status update.
	 */
	public static void salvarVendaFormaPagamentoMaquinetaDinamica(String cliente_conexao, String parcelas, String descricao_forma_pagamento, float valor_pago, String data_transacao,
			String hora_transacao, String nsuLocalHost, String valor_total_recebido_formatado, String sNomeCartao, String label_pagseguro, int tipo_cartao_pagseguro,
			String terminal_serial_number, String transaction_code, String transaction_id, String holder_pagseguro, String bin_pagseguro, String card_application,
			String card_cryptogram, String holder_name, String extended_holder_name, String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message_pagseguro, int flag_pix, int codigoVendaAux, String cvNumber, int codigoVendaFormaPagamentoPendente) {
		try {
			// Transacao Justa
			
			if (parcelas == null) {
				// Same default as in salvarVendaFormaPagamento: a null count becomes "1", giving
				// A_VISTA.
				parcelas = "1";
			}
			
			// Read only by this call's send loop. Because nothing adds it to the sale's payment
			// list, it is dropped when the method returns.
			RelacaoFormaPagamento rfpTemp = new RelacaoFormaPagamento();
			
			try{
				validoInserirCancelarVendaWeb = true;
				
				String modalidadePagamento = "A_VISTA";
				// Same rule as the other builders: "2" or more gives A_PRAZO, while "1", "0" or a
				// negative value gives A_VISTA. Text that does not parse ends the method through
				// the catch below.
				if (Integer.parseInt(parcelas)>1) {
					modalidadePagamento = "A_PRAZO";
				}
				// Same card-type mapping as in salvarVendaFormaPagamento: 1 to "02", 2 to "01", 3
				// to "03", and anything else stays "04".
				String CODIGO_MODALIDADE_PAGAMENTO = "04";
				if(tipo_cartao_pagseguro == 1) {
					CODIGO_MODALIDADE_PAGAMENTO = "02";
				}else if (tipo_cartao_pagseguro == 2){
					CODIGO_MODALIDADE_PAGAMENTO = "01";
				}else if (tipo_cartao_pagseguro == 3){
					CODIGO_MODALIDADE_PAGAMENTO = "03";
				}
				
				// converter data/hora para data_fiscal/horario
				SimpleDateFormat sdfOriginalDataFiscal = new SimpleDateFormat("yyyyMMdd");
				// The device clock at build time, not the terminal's transaction date, gives
				// data_fiscal and horario.
				String data_fiscal = sdfOriginalDataFiscal.format(new Date());
				SimpleDateFormat sdfOriginalHorario = new SimpleDateFormat("HHmmss");
				String horario = sdfOriginalHorario.format(new Date());
				
				// Null terminal fields become empty text. cvNumber and sNomeCartao pass through
				// unchanged, null included.
				if (label_pagseguro == null) label_pagseguro = "";
				if (terminal_serial_number == null) terminal_serial_number = "";
				if (transaction_code == null) transaction_code = "";
				if (transaction_id == null) transaction_id = "";
				if (holder_pagseguro == null) holder_pagseguro = "";
				if (bin_pagseguro == null) bin_pagseguro = "";
				if (card_application == null) card_application = "";
				if (card_cryptogram == null) card_cryptogram = "";
				if (holder_name == null) holder_name = "";
				if (extended_holder_name == null) extended_holder_name = "";
				if (user_reference_pagseguro == null) user_reference_pagseguro = "";
				if (buyer_name_pagseguro == null) buyer_name_pagseguro = "";
				if (available_balance == null) available_balance = "";
				if (message_pagseguro == null) message_pagseguro = "";
				
				// Field values match salvarVendaFormaPagamento exactly; only the request and what
				// happens after acceptance differ.
				rfpTemp.codigoFormaPagamento = 1;
				rfpTemp.descricaoFormaPagamento = descricao_forma_pagamento;
				rfpTemp.qtdParcelas = Integer.parseInt(parcelas);
				rfpTemp.valorPago = valor_pago;			
				rfpTemp.valorRecebido = valor_pago; 
				rfpTemp.valorTroco = 0;
				rfpTemp.flagCancelado = 0;
				rfpTemp.CODIGO_MODALIDADE_PAGAMENTO = CODIGO_MODALIDADE_PAGAMENTO;
				rfpTemp.TEXTO_MODALIDADE_PAGAMENTO = modalidadePagamento;
				rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
				rfpTemp.DATA_HORA_TRANSACAO = data_transacao + " " +  hora_transacao;
				rfpTemp.COMPROVANTE_CLIENTE = "";
				rfpTemp.COMPROVANTE_ESTAB = "";
				rfpTemp.NOME_INSTITUICAO = "";
				rfpTemp.INDICE_TIPO_CARTAO = "";
				rfpTemp.NSU_SITEF = nsuLocalHost;
				rfpTemp.NSU_HOST_AUTORIZADOR = nsuLocalHost;
				rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
				rfpTemp.DIGITOS_BIN_CARTAO = "";
				rfpTemp.SALDO_A_PAGAR = "0";	
				rfpTemp.VALOR_TOTAL_RECEBIDO = valor_total_recebido_formatado;
				rfpTemp.VALOR_ENTRADA = "0";
				rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
				rfpTemp.VALOR_GORJETA = "";
				rfpTemp.VALOR_DEVOLUCAO = "";
				rfpTemp.VALOR_PAGAMENTO = valor_total_recebido_formatado;
				rfpTemp.CODIGO_ESTABELECIMENTO = "";
				rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";
				rfpTemp.TAXA_SERVICO = "";
				rfpTemp.NUMERO_PARCELAS = parcelas;
				rfpTemp.PRIMEIRA_PARCELA_A_VISTA = "";
				rfpTemp.INTERVALO_DIAS_PARCELA = "";
				rfpTemp.SE_MES_FECHADO = "";
				rfpTemp.NSU_SITEF_ORIGINAL = nsuLocalHost;
				rfpTemp.NSU_CORRESPONDENTE_BANCARIO = nsuLocalHost;
				rfpTemp.cupom_fiscal = "";
				rfpTemp.data_fiscal = data_fiscal;
				rfpTemp.horario = horario;
				rfpTemp.operador = Constantes.getLoginUsuario();
				rfpTemp.sNomeCartao = sNomeCartao;
				rfpTemp.sNomeProvedor = "JUSTA";
				rfpTemp.moderninha_pagseguro = 1;
				rfpTemp.tipo_cartao_pagseguro = tipo_cartao_pagseguro;
				rfpTemp.label_pagseguro = label_pagseguro;
				rfpTemp.terminal_serial_number = terminal_serial_number;
				rfpTemp.transaction_code = transaction_code;
				rfpTemp.transaction_id = transaction_id;
				rfpTemp.holder_pagseguro = holder_pagseguro;
				rfpTemp.bin_pagseguro = bin_pagseguro;
				rfpTemp.card_application = card_application;
				rfpTemp.card_cryptogram = card_cryptogram;
				rfpTemp.holder_name = holder_name;
				rfpTemp.extended_holder_name = extended_holder_name;
				rfpTemp.user_reference_pagseguro = user_reference_pagseguro;
				rfpTemp.buyer_name_pagseguro = buyer_name_pagseguro;
				rfpTemp.available_balance = available_balance;
				rfpTemp.message_pagseguro = message_pagseguro;
				rfpTemp.flag_pix = flag_pix;
				rfpTemp.cvNumber = cvNumber;
				
			}catch (Exception e) {
				e.printStackTrace();
				FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);
				validoInserirCancelarVendaWeb = false;
				countTentativas++;
				
				// An instalment count that does not parse fails the same way on every call, so
				// the method ends here without sending.
				if (e instanceof NumberFormatException) {
					return;
				}
				
				try {
					// Calls itself again on any other build failure with the same arguments, including
					// codigoVendaFormaPagamentoPendente. The send loop below still runs afterwards
					// in this call.
					TransacaoJusta.salvarVendaFormaPagamentoMaquinetaDinamica(cliente_conexao, parcelas, descricao_forma_pagamento, valor_pago, data_transacao,
					        hora_transacao, nsuLocalHost, valor_total_recebido_formatado, sNomeCartao, label_pagseguro,
					        tipo_cartao_pagseguro, terminal_serial_number, transaction_code, transaction_id, holder_pagseguro, bin_pagseguro, card_application, card_cryptogram, holder_name, extended_holder_name,
					        user_reference_pagseguro, buyer_name_pagseguro, available_balance, message_pagseguro, flag_pix, codigoVendaAux, cvNumber, codigoVendaFormaPagamentoPendente);
				}catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			// insere na WEB
			// loop ate dar certo
			boolean valido = false;
			// Retries until valido is 1. Unlike salvarVendaFormaPagamento, no path inside the loop
			// returns early, so a missing product list cannot stop it.
			while(!valido){
				// verificar conexao
				if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){
					try{
						// envia
						String metodo = "inserirVendaFormaPagamento";
						
						List<Pair<String, String>> strings = new ArrayList<Pair<String, String>>();
						strings.add(new Pair<String, String>("metodo", metodo));
						strings.add(new Pair<String, String>("cliente_conexao", cliente_conexao));
						strings.add(new Pair<String, String>("imei_dispositivo", Constantes.imei));
						strings.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
						strings.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
						strings.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
						// codigo_venda and codigo_venda_aux both carry codigoVendaAux, so a 0
						// passed in reaches the server as 0 in both pairs.
						strings.add(new Pair<String, String>("codigo_venda", Integer.toString(codigoVendaAux)));
						strings.add(new Pair<String, String>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
						strings.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
						
						// forma pagamento
						strings.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString((rfpTemp.codigoFormaPagamento))));
						strings.add(new Pair<String, String>("descricao_forma_pagamento", (rfpTemp.descricaoFormaPagamento)));
						strings.add(new Pair<String, String>("qtd_parcelas", Integer.toString(rfpTemp.qtdParcelas)));
						strings.add(new Pair<String, String>("valor_pago", Float.toString(rfpTemp.valorPago)));
						strings.add(new Pair<String, String>("valor_recebido", Float.toString(rfpTemp.valorRecebido)));
						strings.add(new Pair<String, String>("valor_troco", Float.toString(rfpTemp.valorTroco)));
						strings.add(new Pair<String, String>("flag_cancelado", Integer.toString(rfpTemp.flagCancelado)));
						strings.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", rfpTemp.CODIGO_MODALIDADE_PAGAMENTO));
						strings.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", rfpTemp.TEXTO_MODALIDADE_PAGAMENTO));
						strings.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
						strings.add(new Pair<String, String>("DATA_HORA_TRANSACAO", rfpTemp.DATA_HORA_TRANSACAO));
						strings.add(new Pair<String, String>("COMPROVANTE_CLIENTE", rfpTemp.COMPROVANTE_CLIENTE));
						strings.add(new Pair<String, String>("COMPROVANTE_ESTAB", rfpTemp.COMPROVANTE_ESTAB));
						strings.add(new Pair<String, String>("NOME_INSTITUICAO", rfpTemp.NOME_INSTITUICAO));
						strings.add(new Pair<String, String>("INDICE_TIPO_CARTAO", rfpTemp.INDICE_TIPO_CARTAO));
						strings.add(new Pair<String, String>("NSU_SITEF", rfpTemp.NSU_SITEF));
						strings.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", rfpTemp.NSU_HOST_AUTORIZADOR));
						strings.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
						strings.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", rfpTemp.DIGITOS_BIN_CARTAO));
						strings.add(new Pair<String, String>("SALDO_A_PAGAR", rfpTemp.SALDO_A_PAGAR));
						strings.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", rfpTemp.VALOR_TOTAL_RECEBIDO));
						strings.add(new Pair<String, String>("VALOR_ENTRADA", rfpTemp.VALOR_ENTRADA));
						strings.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA));
						strings.add(new Pair<String, String>("VALOR_GORJETA", rfpTemp.VALOR_GORJETA));
						strings.add(new Pair<String, String>("VALOR_DEVOLUCAO", rfpTemp.VALOR_DEVOLUCAO));
						strings.add(new Pair<String, String>("VALOR_PAGAMENTO", rfpTemp.VALOR_PAGAMENTO));
						strings.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", rfpTemp.CODIGO_ESTABELECIMENTO));
						strings.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO));
						strings.add(new Pair<String, String>("TAXA_SERVICO", rfpTemp.TAXA_SERVICO));
						strings.add(new Pair<String, String>("NUMERO_PARCELAS", rfpTemp.NUMERO_PARCELAS));
						strings.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", rfpTemp.PRIMEIRA_PARCELA_A_VISTA));
						strings.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", rfpTemp.INTERVALO_DIAS_PARCELA));
						strings.add(new Pair<String, String>("SE_MES_FECHADO", rfpTemp.SE_MES_FECHADO));
						strings.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", rfpTemp.NSU_SITEF_ORIGINAL));
						strings.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", rfpTemp.NSU_CORRESPONDENTE_BANCARIO));
						strings.add(new Pair<String, String>("cupom_fiscal", rfpTemp.cupom_fiscal));
						strings.add(new Pair<String, String>("data_fiscal", rfpTemp.data_fiscal));
						strings.add(new Pair<String, String>("horario", rfpTemp.horario));
						strings.add(new Pair<String, String>("operador", rfpTemp.operador));
						strings.add(new Pair<String, String>("sNomeCartao", rfpTemp.sNomeCartao));
						strings.add(new Pair<String, String>("sNomeProvedor", rfpTemp.sNomeProvedor));
						strings.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(rfpTemp.moderninha_pagseguro)));
						strings.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(rfpTemp.tipo_cartao_pagseguro)));
						strings.add(new Pair<String, String>("label_pagseguro", rfpTemp.label_pagseguro));
						strings.add(new Pair<String, String>("terminal_serial_number", rfpTemp.terminal_serial_number));
						strings.add(new Pair<String, String>("transaction_code", rfpTemp.transaction_code));
						strings.add(new Pair<String, String>("transaction_id", rfpTemp.transaction_id));
						strings.add(new Pair<String, String>("holder_pagseguro", rfpTemp.holder_pagseguro));
						strings.add(new Pair<String, String>("bin_pagseguro", rfpTemp.bin_pagseguro));
						strings.add(new Pair<String, String>("card_application", rfpTemp.card_application));
						strings.add(new Pair<String, String>("card_cryptogram", rfpTemp.card_cryptogram));
						strings.add(new Pair<String, String>("holder_name", rfpTemp.holder_name));
						strings.add(new Pair<String, String>("extended_holder_name", rfpTemp.extended_holder_name));
						strings.add(new Pair<String, String>("user_reference_pagseguro", rfpTemp.user_reference_pagseguro));
						strings.add(new Pair<String, String>("buyer_name_pagseguro", rfpTemp.buyer_name_pagseguro));
						strings.add(new Pair<String, String>("available_balance", rfpTemp.available_balance));
						strings.add(new Pair<String, String>("message_pagseguro", rfpTemp.message_pagseguro));
						strings.add(new Pair<String, String>("flag_pix", Integer.toString(rfpTemp.flag_pix)));
						strings.add(new Pair<String, String>("cvNumber", rfpTemp.cvNumber));
						
						// The pending id is sent as decimal text, 0 included. The same value
						// decides below whether products are fetched.
						strings.add(new Pair<String, String>("codigo_venda_forma_pagamento_pendente", Integer.toString(codigoVendaFormaPagamentoPendente)));
						
						// produtos
						String jsonProdutos = "";
						try{
							// Products are fetched only when the pending id is 0. Example: pending
							// 0 with sale id 812 fetches the offline products of sale 812, while
							// pending 57 skips the fetch and jsonProdutos stays "", which is then
							// sent as is.
							if (codigoVendaFormaPagamentoPendente==0){
								jsonProdutos = CaixaActivity.enviarProdutosOfflineVenda(codigoVendaAux);
							}
							
							// Pegar produtos enviados para atualizar status
							if (jsonProdutos!=null) {
								strings.add(new Pair<String, String>("json_produtos", jsonProdutos));
							}else {
								// A null list becomes an empty json_produtos value rather than
								// ending the method, so the payment is still posted.
								strings.add(new Pair<String, String>("json_produtos", ""));
							}
						}catch (Exception e) {
							// If the fetch throws, no json_produtos pair is added at all and the
							// post goes ahead without it.
							e.printStackTrace();
						}
						
						// Same transport as the other senders: 60,000 ms for each timeout
						// argument, with a null reply retried after 2 s.
						String resultado_cadastro_web = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), strings, 1 * 60 * 1000, 1 * 60 * 1000);	
						if (resultado_cadastro_web == null) {							
							FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): " + countTentativas);
							validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
							continue;
						}
						
						if (resultado_cadastro_web.contains("<h1>Object not found!</h1>")) {
							FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente  + " #051. Tentativa(s): " + countTentativas);
							validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
							continue;
						}
						
						//  ler o resultado web
						JSONArray json = new JSONArray(resultado_cadastro_web);
						// Only valido is read from the parsed object, plus mensagem when the
						// request is rejected.
						JSONObject jsonRetorno = new JSONObject(json.getString(0));
						
						if (jsonRetorno.getInt("valido") != 1) {
							String msg_erro_web = jsonRetorno.getString("mensagem");
							FuncoesGlobal.showToast(msg_erro_web + " #061. Tentativa(s): " + countTentativas);
							validoInserirCancelarVendaWeb = false;	
							countTentativas++;
							Thread.sleep(2000);
						}else{
							
							// Acceptance only ends the loop. The reply's ids are not read and the
							// local payment list stays as it was.
							valido = true;
						}	
						
					}catch (Exception e) {
						e.printStackTrace();
						FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas + e);
						validoInserirCancelarVendaWeb = false;
						countTentativas++;
						// Parsing failures and other exceptions wait 20 s, as in the other send
						// loops, before the next attempt.
						Thread.sleep(20000);
					}
					
				}else{
					FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + countTentativas);
					validoInserirCancelarVendaWeb = false;
					Thread.sleep(2000);
					countTentativas++;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also skipped by the early return for an instalment count that does not parse.
		System.gc();
	}
	
	/**
	 * Posts the record with method atualizarVendaFormaPagamentoModoTefRapido, using the same build
	 * step as the other senders. The request names the pending payment through
	 * codigo_venda_forma_pagamento_pendente and the sale through codigoVendaAux alone. It sends
	 * neither imei_dispositivo nor offline products, and on acceptance it only stops retrying,
	 * leaving the local payment list unchanged.
	 */
	public static void salvarVendaFormaPagamentoModoTefRapido(String cliente_conexao, String parcelas, String descricao_forma_pagamento, float valor_pago, String data_transacao,
			String hora_transacao, String nsuLocalHost, String valor_total_recebido_formatado, String sNomeCartao, String label_pagseguro, int tipo_cartao_pagseguro,
			String terminal_serial_number, String transaction_code, String transaction_id, String holder_pagseguro, String bin_pagseguro, String card_application,
			String card_cryptogram, String holder_name, String extended_holder_name, String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message_pagseguro, int flag_pix, int codigoVendaAux, String cvNumber, int codigoVendaFormaPagamentoPendente) {
		try {
			// Transacao Justa
			
			if (parcelas == null) {
				// A null count is sent as "1" in NUMERO_PARCELAS and as 1 in qtd_parcelas.
				parcelas = "1";
			}
			
			RelacaoFormaPagamento rfpTemp = new RelacaoFormaPagamento();
			
			try{
				validoInserirCancelarVendaWeb = true;
				
				String modalidadePagamento = "A_VISTA";
				// "2" or more gives A_PRAZO; text that does not parse ends the method through the
				// catch without any request.
				if (Integer.parseInt(parcelas)>1) {
					modalidadePagamento = "A_PRAZO";
				}
				String CODIGO_MODALIDADE_PAGAMENTO = "04";
				// Same card-type codes as the other builders, with "04" for any type other than 1,
				// 2 or 3.
				if(tipo_cartao_pagseguro == 1) {
					CODIGO_MODALIDADE_PAGAMENTO = "02";
				}else if (tipo_cartao_pagseguro == 2){
					CODIGO_MODALIDADE_PAGAMENTO = "01";
				}else if (tipo_cartao_pagseguro == 3){
					CODIGO_MODALIDADE_PAGAMENTO = "03";
				}
				
				// converter data/hora para data_fiscal/horario
				SimpleDateFormat sdfOriginalDataFiscal = new SimpleDateFormat("yyyyMMdd");
				// The fiscal date and time reflect when this record is built, which can differ
				// from the terminal's own transaction time.
				String data_fiscal = sdfOriginalDataFiscal.format(new Date());
				SimpleDateFormat sdfOriginalHorario = new SimpleDateFormat("HHmmss");
				String horario = sdfOriginalHorario.format(new Date());
				
				if (label_pagseguro == null) label_pagseguro = "";
				if (terminal_serial_number == null) terminal_serial_number = "";
				if (transaction_code == null) transaction_code = "";
				if (transaction_id == null) transaction_id = "";
				if (holder_pagseguro == null) holder_pagseguro = "";
				if (bin_pagseguro == null) bin_pagseguro = "";
				if (card_application == null) card_application = "";
				if (card_cryptogram == null) card_cryptogram = "";
				if (holder_name == null) holder_name = "";
				if (extended_holder_name == null) extended_holder_name = "";
				if (user_reference_pagseguro == null) user_reference_pagseguro = "";
				if (buyer_name_pagseguro == null) buyer_name_pagseguro = "";
				if (available_balance == null) available_balance = "";
				if (message_pagseguro == null) message_pagseguro = "";
				
				rfpTemp.codigoFormaPagamento = 1;
				rfpTemp.descricaoFormaPagamento = descricao_forma_pagamento;
				rfpTemp.qtdParcelas = Integer.parseInt(parcelas);
				rfpTemp.valorPago = valor_pago;			
				rfpTemp.valorRecebido = valor_pago; 
				rfpTemp.valorTroco = 0;
				rfpTemp.flagCancelado = 0;
				rfpTemp.CODIGO_MODALIDADE_PAGAMENTO = CODIGO_MODALIDADE_PAGAMENTO;
				rfpTemp.TEXTO_MODALIDADE_PAGAMENTO = modalidadePagamento;
				rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
				rfpTemp.DATA_HORA_TRANSACAO = data_transacao + " " +  hora_transacao;
				rfpTemp.COMPROVANTE_CLIENTE = "";
				rfpTemp.COMPROVANTE_ESTAB = "";
				rfpTemp.NOME_INSTITUICAO = "";
				rfpTemp.INDICE_TIPO_CARTAO = "";
				rfpTemp.NSU_SITEF = nsuLocalHost;
				rfpTemp.NSU_HOST_AUTORIZADOR = nsuLocalHost;
				rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
				rfpTemp.DIGITOS_BIN_CARTAO = "";
				rfpTemp.SALDO_A_PAGAR = "0";	
				rfpTemp.VALOR_TOTAL_RECEBIDO = valor_total_recebido_formatado;
				rfpTemp.VALOR_ENTRADA = "0";
				rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
				rfpTemp.VALOR_GORJETA = "";
				rfpTemp.VALOR_DEVOLUCAO = "";
				rfpTemp.VALOR_PAGAMENTO = valor_total_recebido_formatado;
				rfpTemp.CODIGO_ESTABELECIMENTO = "";
				rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";
				rfpTemp.TAXA_SERVICO = "";
				rfpTemp.NUMERO_PARCELAS = parcelas;
				rfpTemp.PRIMEIRA_PARCELA_A_VISTA = "";
				rfpTemp.INTERVALO_DIAS_PARCELA = "";
				rfpTemp.SE_MES_FECHADO = "";
				rfpTemp.NSU_SITEF_ORIGINAL = nsuLocalHost;
				rfpTemp.NSU_CORRESPONDENTE_BANCARIO = nsuLocalHost;
				rfpTemp.cupom_fiscal = "";
				rfpTemp.data_fiscal = data_fiscal;
				rfpTemp.horario = horario;
				rfpTemp.operador = Constantes.getLoginUsuario();
				rfpTemp.sNomeCartao = sNomeCartao;
				rfpTemp.sNomeProvedor = "JUSTA";
				rfpTemp.moderninha_pagseguro = 1;
				rfpTemp.tipo_cartao_pagseguro = tipo_cartao_pagseguro;
				rfpTemp.label_pagseguro = label_pagseguro;
				rfpTemp.terminal_serial_number = terminal_serial_number;
				rfpTemp.transaction_code = transaction_code;
				rfpTemp.transaction_id = transaction_id;
				rfpTemp.holder_pagseguro = holder_pagseguro;
				rfpTemp.bin_pagseguro = bin_pagseguro;
				rfpTemp.card_application = card_application;
				rfpTemp.card_cryptogram = card_cryptogram;
				rfpTemp.holder_name = holder_name;
				rfpTemp.extended_holder_name = extended_holder_name;
				rfpTemp.user_reference_pagseguro = user_reference_pagseguro;
				rfpTemp.buyer_name_pagseguro = buyer_name_pagseguro;
				rfpTemp.available_balance = available_balance;
				rfpTemp.message_pagseguro = message_pagseguro;
				rfpTemp.flag_pix = flag_pix;
				rfpTemp.cvNumber = cvNumber;
				
			}catch (Exception e) {
				e.printStackTrace();
				FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);
				validoInserirCancelarVendaWeb = false;
				countTentativas++;
				
				// An instalment count that does not parse fails the same way on every call, so
				// the method ends here without sending.
				if (e instanceof NumberFormatException) {
					return;
				}
				
				try {
					// Re-entered on any other build failure with identical arguments. The send loop
					// below still runs in this call afterwards.
					TransacaoJusta.salvarVendaFormaPagamentoModoTefRapido(cliente_conexao, parcelas, descricao_forma_pagamento, valor_pago, data_transacao,
					        hora_transacao, nsuLocalHost, valor_total_recebido_formatado, sNomeCartao, label_pagseguro,
					        tipo_cartao_pagseguro, terminal_serial_number, transaction_code, transaction_id, holder_pagseguro, bin_pagseguro, card_application, card_cryptogram, holder_name, extended_holder_name,
					        user_reference_pagseguro, buyer_name_pagseguro, available_balance, message_pagseguro, flag_pix, codigoVendaAux, cvNumber, codigoVendaFormaPagamentoPendente);
				}catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			// insere na WEB
			// loop ate dar certo
			boolean valido = false;
			// Loops until accepted. It waits 2 s after an offline check, a null or not-found reply
			// or a rejection, and 20 s after an exception.
			while(!valido){
				if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){
					try{
						// envia
						String metodo = "atualizarVendaFormaPagamentoModoTefRapido";
						
						List<Pair<String, String>> strings = new ArrayList<Pair<String, String>>();
						// The pairs match salvarVendaFormaPagamento except that imei_dispositivo
						// is absent and no json_produtos pair is ever added.
						strings.add(new Pair<String, String>("metodo", metodo));
						strings.add(new Pair<String, String>("cliente_conexao", cliente_conexao));
						
						strings.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
						strings.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
						strings.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
						// The sale id is taken from codigoVendaAux alone; the global
						// CaixaActivity.codigoVenda is not consulted.
						strings.add(new Pair<String, String>("codigo_venda", Integer.toString(codigoVendaAux)));
						strings.add(new Pair<String, String>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
						strings.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
						
						// forma pagamento
						strings.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString((rfpTemp.codigoFormaPagamento))));
						strings.add(new Pair<String, String>("descricao_forma_pagamento", (rfpTemp.descricaoFormaPagamento)));
						strings.add(new Pair<String, String>("qtd_parcelas", Integer.toString(rfpTemp.qtdParcelas)));
						strings.add(new Pair<String, String>("valor_pago", Float.toString(rfpTemp.valorPago)));
						strings.add(new Pair<String, String>("valor_recebido", Float.toString(rfpTemp.valorRecebido)));
						strings.add(new Pair<String, String>("valor_troco", Float.toString(rfpTemp.valorTroco)));
						strings.add(new Pair<String, String>("flag_cancelado", Integer.toString(rfpTemp.flagCancelado)));
						strings.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", rfpTemp.CODIGO_MODALIDADE_PAGAMENTO));
						strings.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", rfpTemp.TEXTO_MODALIDADE_PAGAMENTO));
						strings.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
						strings.add(new Pair<String, String>("DATA_HORA_TRANSACAO", rfpTemp.DATA_HORA_TRANSACAO));
						strings.add(new Pair<String, String>("COMPROVANTE_CLIENTE", rfpTemp.COMPROVANTE_CLIENTE));
						strings.add(new Pair<String, String>("COMPROVANTE_ESTAB", rfpTemp.COMPROVANTE_ESTAB));
						strings.add(new Pair<String, String>("NOME_INSTITUICAO", rfpTemp.NOME_INSTITUICAO));
						strings.add(new Pair<String, String>("INDICE_TIPO_CARTAO", rfpTemp.INDICE_TIPO_CARTAO));
						strings.add(new Pair<String, String>("NSU_SITEF", rfpTemp.NSU_SITEF));
						strings.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", rfpTemp.NSU_HOST_AUTORIZADOR));
						strings.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
						strings.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", rfpTemp.DIGITOS_BIN_CARTAO));
						strings.add(new Pair<String, String>("SALDO_A_PAGAR", rfpTemp.SALDO_A_PAGAR));
						strings.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", rfpTemp.VALOR_TOTAL_RECEBIDO));
						strings.add(new Pair<String, String>("VALOR_ENTRADA", rfpTemp.VALOR_ENTRADA));
						strings.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA));
						strings.add(new Pair<String, String>("VALOR_GORJETA", rfpTemp.VALOR_GORJETA));
						strings.add(new Pair<String, String>("VALOR_DEVOLUCAO", rfpTemp.VALOR_DEVOLUCAO));
						strings.add(new Pair<String, String>("VALOR_PAGAMENTO", rfpTemp.VALOR_PAGAMENTO));
						strings.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", rfpTemp.CODIGO_ESTABELECIMENTO));
						strings.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO));
						strings.add(new Pair<String, String>("TAXA_SERVICO", rfpTemp.TAXA_SERVICO));
						strings.add(new Pair<String, String>("NUMERO_PARCELAS", rfpTemp.NUMERO_PARCELAS));
						strings.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", rfpTemp.PRIMEIRA_PARCELA_A_VISTA));
						strings.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", rfpTemp.INTERVALO_DIAS_PARCELA));
						strings.add(new Pair<String, String>("SE_MES_FECHADO", rfpTemp.SE_MES_FECHADO));
						strings.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", rfpTemp.NSU_SITEF_ORIGINAL));
						strings.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", rfpTemp.NSU_CORRESPONDENTE_BANCARIO));
						strings.add(new Pair<String, String>("cupom_fiscal", rfpTemp.cupom_fiscal));
						strings.add(new Pair<String, String>("data_fiscal", rfpTemp.data_fiscal));
						strings.add(new Pair<String, String>("horario", rfpTemp.horario));
						strings.add(new Pair<String, String>("operador", rfpTemp.operador));
						strings.add(new Pair<String, String>("sNomeCartao", rfpTemp.sNomeCartao));
						strings.add(new Pair<String, String>("sNomeProvedor", rfpTemp.sNomeProvedor));
						strings.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(rfpTemp.moderninha_pagseguro)));
						strings.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(rfpTemp.tipo_cartao_pagseguro)));
						strings.add(new Pair<String, String>("label_pagseguro", rfpTemp.label_pagseguro));
						strings.add(new Pair<String, String>("terminal_serial_number", rfpTemp.terminal_serial_number));
						strings.add(new Pair<String, String>("transaction_code", rfpTemp.transaction_code));
						strings.add(new Pair<String, String>("transaction_id", rfpTemp.transaction_id));
						strings.add(new Pair<String, String>("holder_pagseguro", rfpTemp.holder_pagseguro));
						strings.add(new Pair<String, String>("bin_pagseguro", rfpTemp.bin_pagseguro));
						strings.add(new Pair<String, String>("card_application", rfpTemp.card_application));
						strings.add(new Pair<String, String>("card_cryptogram", rfpTemp.card_cryptogram));
						strings.add(new Pair<String, String>("holder_name", rfpTemp.holder_name));
						strings.add(new Pair<String, String>("extended_holder_name", rfpTemp.extended_holder_name));
						strings.add(new Pair<String, String>("user_reference_pagseguro", rfpTemp.user_reference_pagseguro));
						strings.add(new Pair<String, String>("buyer_name_pagseguro", rfpTemp.buyer_name_pagseguro));
						strings.add(new Pair<String, String>("available_balance", rfpTemp.available_balance));
						strings.add(new Pair<String, String>("message_pagseguro", rfpTemp.message_pagseguro));
						strings.add(new Pair<String, String>("flag_pix", Integer.toString(rfpTemp.flag_pix)));
						strings.add(new Pair<String, String>("cvNumber", rfpTemp.cvNumber));
						
						// Sent even when 0; no branch in this method depends on its value.
						strings.add(new Pair<String, String>("codigo_venda_forma_pagamento_pendente", Integer.toString(codigoVendaFormaPagamentoPendente)));
						
						String resultado_cadastro_web = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), strings, 1 * 60 * 1000, 1 * 60 * 1000);	
						if (resultado_cadastro_web == null) {							
							FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): " + countTentativas);
							validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
							continue;
						}
						
						if (resultado_cadastro_web.contains("<h1>Object not found!</h1>")) {
							FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente  + " #051. Tentativa(s): " + countTentativas);
							validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
							continue;
						}
						
						//  ler o resultado web
						JSONArray json = new JSONArray(resultado_cadastro_web);
						JSONObject jsonRetorno = new JSONObject(json.getString(0));
						
						// A rejection repeats the same request after 2 s, so a server that keeps
						// answering valido 0 keeps this method looping.
						if (jsonRetorno.getInt("valido") != 1) {
							String msg_erro_web = jsonRetorno.getString("mensagem");
							FuncoesGlobal.showToast(msg_erro_web + " #061. Tentativa(s): " + countTentativas);
							validoInserirCancelarVendaWeb = false;	
							countTentativas++;
							Thread.sleep(2000);
						}else{	
							// Acceptance only ends the loop; no local list, id or product status
							// is touched.
							valido = true;
						}	
						
					}catch (Exception e) {
						e.printStackTrace();
						FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas + e);
						validoInserirCancelarVendaWeb = false;
						countTentativas++;
						Thread.sleep(20000);
					}
					
				}else{
					FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + countTentativas);
					validoInserirCancelarVendaWeb = false;
					Thread.sleep(2000);
					countTentativas++;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}
	
	/**
	 * Posts the same record with method atualizarContasMatricula. The id passed in
	 * codigoVendaFormaPagamentoPendente goes to the server under the name codigo_contas_pendente.
	 * Apart from that name and the method text, the request matches
	 * salvarVendaFormaPagamentoModoTefRapido: no device id, no products, sale id taken from
	 * codigoVendaAux, and acceptance only ends the retry loop.
	 */
	public static void salvarPagamentoMatricula(String cliente_conexao, String parcelas, String descricao_forma_pagamento, float valor_pago, String data_transacao,
			String hora_transacao, String nsuLocalHost, String valor_total_recebido_formatado, String sNomeCartao, String label_pagseguro, int tipo_cartao_pagseguro,
			String terminal_serial_number, String transaction_code, String transaction_id, String holder_pagseguro, String bin_pagseguro, String card_application,
			String card_cryptogram, String holder_name, String extended_holder_name, String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message_pagseguro, int flag_pix, int codigoVendaAux, String cvNumber, int codigoVendaFormaPagamentoPendente) {
		try {
			// Transacao Justa
			
			if (parcelas == null) {
				// A null count defaults to "1", so the record is A_VISTA with one instalment.
				parcelas = "1";
			}
			
			RelacaoFormaPagamento rfpTemp = new RelacaoFormaPagamento();
			
			try{
				validoInserirCancelarVendaWeb = true;
				
				String modalidadePagamento = "A_VISTA";
				// "2" or more gives A_PRAZO; text that does not parse ends the method before any
				// request is made.
				if (Integer.parseInt(parcelas)>1) {
					modalidadePagamento = "A_PRAZO";
				}
				String CODIGO_MODALIDADE_PAGAMENTO = "04";
				// The card-type mapping is the same as in the other builders: 1, 2 and 3 get their
				// own codes, and anything else stays "04".
				if(tipo_cartao_pagseguro == 1) {
					CODIGO_MODALIDADE_PAGAMENTO = "02";
				}else if (tipo_cartao_pagseguro == 2){
					CODIGO_MODALIDADE_PAGAMENTO = "01";
				}else if (tipo_cartao_pagseguro == 3){
					CODIGO_MODALIDADE_PAGAMENTO = "03";
				}
				
				// converter data/hora para data_fiscal/horario
				SimpleDateFormat sdfOriginalDataFiscal = new SimpleDateFormat("yyyyMMdd");
				// Taken from the device clock at build time, not from data_transacao or
				// hora_transacao.
				String data_fiscal = sdfOriginalDataFiscal.format(new Date());
				SimpleDateFormat sdfOriginalHorario = new SimpleDateFormat("HHmmss");
				String horario = sdfOriginalHorario.format(new Date());
				
				if (label_pagseguro == null) label_pagseguro = "";
				if (terminal_serial_number == null) terminal_serial_number = "";
				if (transaction_code == null) transaction_code = "";
				if (transaction_id == null) transaction_id = "";
				if (holder_pagseguro == null) holder_pagseguro = "";
				if (bin_pagseguro == null) bin_pagseguro = "";
				if (card_application == null) card_application = "";
				if (card_cryptogram == null) card_cryptogram = "";
				if (holder_name == null) holder_name = "";
				if (extended_holder_name == null) extended_holder_name = "";
				if (user_reference_pagseguro == null) user_reference_pagseguro = "";
				if (buyer_name_pagseguro == null) buyer_name_pagseguro = "";
				if (available_balance == null) available_balance = "";
				if (message_pagseguro == null) message_pagseguro = "";
				
				rfpTemp.codigoFormaPagamento = 1;
				rfpTemp.descricaoFormaPagamento = descricao_forma_pagamento;
				rfpTemp.qtdParcelas = Integer.parseInt(parcelas);
				rfpTemp.valorPago = valor_pago;			
				rfpTemp.valorRecebido = valor_pago; 
				rfpTemp.valorTroco = 0;
				rfpTemp.flagCancelado = 0;
				rfpTemp.CODIGO_MODALIDADE_PAGAMENTO = CODIGO_MODALIDADE_PAGAMENTO;
				rfpTemp.TEXTO_MODALIDADE_PAGAMENTO = modalidadePagamento;
				rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
				rfpTemp.DATA_HORA_TRANSACAO = data_transacao + " " +  hora_transacao;
				rfpTemp.COMPROVANTE_CLIENTE = "";
				rfpTemp.COMPROVANTE_ESTAB = "";
				rfpTemp.NOME_INSTITUICAO = "";
				rfpTemp.INDICE_TIPO_CARTAO = "";
				rfpTemp.NSU_SITEF = nsuLocalHost;
				rfpTemp.NSU_HOST_AUTORIZADOR = nsuLocalHost;
				rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
				rfpTemp.DIGITOS_BIN_CARTAO = "";
				rfpTemp.SALDO_A_PAGAR = "0";	
				rfpTemp.VALOR_TOTAL_RECEBIDO = valor_total_recebido_formatado;
				rfpTemp.VALOR_ENTRADA = "0";
				rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
				rfpTemp.VALOR_GORJETA = "";
				rfpTemp.VALOR_DEVOLUCAO = "";
				rfpTemp.VALOR_PAGAMENTO = valor_total_recebido_formatado;
				rfpTemp.CODIGO_ESTABELECIMENTO = "";
				rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";
				rfpTemp.TAXA_SERVICO = "";
				rfpTemp.NUMERO_PARCELAS = parcelas;
				rfpTemp.PRIMEIRA_PARCELA_A_VISTA = "";
				rfpTemp.INTERVALO_DIAS_PARCELA = "";
				rfpTemp.SE_MES_FECHADO = "";
				rfpTemp.NSU_SITEF_ORIGINAL = nsuLocalHost;
				rfpTemp.NSU_CORRESPONDENTE_BANCARIO = nsuLocalHost;
				rfpTemp.cupom_fiscal = "";
				rfpTemp.data_fiscal = data_fiscal;
				rfpTemp.horario = horario;
				rfpTemp.operador = Constantes.getLoginUsuario();
				rfpTemp.sNomeCartao = sNomeCartao;
				rfpTemp.sNomeProvedor = "JUSTA";
				rfpTemp.moderninha_pagseguro = 1;
				rfpTemp.tipo_cartao_pagseguro = tipo_cartao_pagseguro;
				rfpTemp.label_pagseguro = label_pagseguro;
				rfpTemp.terminal_serial_number = terminal_serial_number;
				rfpTemp.transaction_code = transaction_code;
				rfpTemp.transaction_id = transaction_id;
				rfpTemp.holder_pagseguro = holder_pagseguro;
				rfpTemp.bin_pagseguro = bin_pagseguro;
				rfpTemp.card_application = card_application;
				rfpTemp.card_cryptogram = card_cryptogram;
				rfpTemp.holder_name = holder_name;
				rfpTemp.extended_holder_name = extended_holder_name;
				rfpTemp.user_reference_pagseguro = user_reference_pagseguro;
				rfpTemp.buyer_name_pagseguro = buyer_name_pagseguro;
				rfpTemp.available_balance = available_balance;
				rfpTemp.message_pagseguro = message_pagseguro;
				rfpTemp.flag_pix = flag_pix;
				rfpTemp.cvNumber = cvNumber;
				
			}catch (Exception e) {
				e.printStackTrace();
				FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);
				validoInserirCancelarVendaWeb = false;
				countTentativas++;
				
				// An instalment count that does not parse fails the same way on every call, so
				// the method ends here without sending.
				if (e instanceof NumberFormatException) {
					return;
				}
				
				try {
					// Calls itself again with the same arguments on any other build failure, then
					// continues to its own send loop.
					TransacaoJusta.salvarPagamentoMatricula(cliente_conexao, parcelas, descricao_forma_pagamento, valor_pago, data_transacao,
					        hora_transacao, nsuLocalHost, valor_total_recebido_formatado, sNomeCartao, label_pagseguro,
					        tipo_cartao_pagseguro, terminal_serial_number, transaction_code, transaction_id, holder_pagseguro, bin_pagseguro, card_application, card_cryptogram, holder_name, extended_holder_name,
					        user_reference_pagseguro, buyer_name_pagseguro, available_balance, message_pagseguro, flag_pix, codigoVendaAux, cvNumber, codigoVendaFormaPagamentoPendente);
				}catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			// insere na WEB
			// loop ate dar certo
			boolean valido = false;
			// Retries until the server answers with valido 1, with the same 2 s and 20 s pauses as
			// the other send loops.
			while(!valido){
				if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){
					try{
						// envia
						String metodo = "atualizarContasMatricula";
						
						List<Pair<String, String>> strings = new ArrayList<Pair<String, String>>();
						strings.add(new Pair<String, String>("metodo", metodo));
						strings.add(new Pair<String, String>("cliente_conexao", cliente_conexao));
						
						// No imei_dispositivo pair is sent here, in line with
						// salvarVendaFormaPagamentoModoTefRapido.
						strings.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
						strings.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
						strings.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
						strings.add(new Pair<String, String>("codigo_venda", Integer.toString(codigoVendaAux)));
						strings.add(new Pair<String, String>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
						strings.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
						
						// forma pagamento
						strings.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString((rfpTemp.codigoFormaPagamento))));
						strings.add(new Pair<String, String>("descricao_forma_pagamento", (rfpTemp.descricaoFormaPagamento)));
						strings.add(new Pair<String, String>("qtd_parcelas", Integer.toString(rfpTemp.qtdParcelas)));
						strings.add(new Pair<String, String>("valor_pago", Float.toString(rfpTemp.valorPago)));
						strings.add(new Pair<String, String>("valor_recebido", Float.toString(rfpTemp.valorRecebido)));
						strings.add(new Pair<String, String>("valor_troco", Float.toString(rfpTemp.valorTroco)));
						strings.add(new Pair<String, String>("flag_cancelado", Integer.toString(rfpTemp.flagCancelado)));
						strings.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", rfpTemp.CODIGO_MODALIDADE_PAGAMENTO));
						strings.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", rfpTemp.TEXTO_MODALIDADE_PAGAMENTO));
						strings.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
						strings.add(new Pair<String, String>("DATA_HORA_TRANSACAO", rfpTemp.DATA_HORA_TRANSACAO));
						strings.add(new Pair<String, String>("COMPROVANTE_CLIENTE", rfpTemp.COMPROVANTE_CLIENTE));
						strings.add(new Pair<String, String>("COMPROVANTE_ESTAB", rfpTemp.COMPROVANTE_ESTAB));
						strings.add(new Pair<String, String>("NOME_INSTITUICAO", rfpTemp.NOME_INSTITUICAO));
						strings.add(new Pair<String, String>("INDICE_TIPO_CARTAO", rfpTemp.INDICE_TIPO_CARTAO));
						strings.add(new Pair<String, String>("NSU_SITEF", rfpTemp.NSU_SITEF));
						strings.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", rfpTemp.NSU_HOST_AUTORIZADOR));
						strings.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
						strings.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", rfpTemp.DIGITOS_BIN_CARTAO));
						strings.add(new Pair<String, String>("SALDO_A_PAGAR", rfpTemp.SALDO_A_PAGAR));
						strings.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", rfpTemp.VALOR_TOTAL_RECEBIDO));
						strings.add(new Pair<String, String>("VALOR_ENTRADA", rfpTemp.VALOR_ENTRADA));
						strings.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA));
						strings.add(new Pair<String, String>("VALOR_GORJETA", rfpTemp.VALOR_GORJETA));
						strings.add(new Pair<String, String>("VALOR_DEVOLUCAO", rfpTemp.VALOR_DEVOLUCAO));
						strings.add(new Pair<String, String>("VALOR_PAGAMENTO", rfpTemp.VALOR_PAGAMENTO));
						strings.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", rfpTemp.CODIGO_ESTABELECIMENTO));
						strings.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO));
						strings.add(new Pair<String, String>("TAXA_SERVICO", rfpTemp.TAXA_SERVICO));
						strings.add(new Pair<String, String>("NUMERO_PARCELAS", rfpTemp.NUMERO_PARCELAS));
						strings.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", rfpTemp.PRIMEIRA_PARCELA_A_VISTA));
						strings.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", rfpTemp.INTERVALO_DIAS_PARCELA));
						strings.add(new Pair<String, String>("SE_MES_FECHADO", rfpTemp.SE_MES_FECHADO));
						strings.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", rfpTemp.NSU_SITEF_ORIGINAL));
						strings.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", rfpTemp.NSU_CORRESPONDENTE_BANCARIO));
						strings.add(new Pair<String, String>("cupom_fiscal", rfpTemp.cupom_fiscal));
						strings.add(new Pair<String, String>("data_fiscal", rfpTemp.data_fiscal));
						strings.add(new Pair<String, String>("horario", rfpTemp.horario));
						strings.add(new Pair<String, String>("operador", rfpTemp.operador));
						strings.add(new Pair<String, String>("sNomeCartao", rfpTemp.sNomeCartao));
						strings.add(new Pair<String, String>("sNomeProvedor", rfpTemp.sNomeProvedor));
						strings.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(rfpTemp.moderninha_pagseguro)));
						strings.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(rfpTemp.tipo_cartao_pagseguro)));
						strings.add(new Pair<String, String>("label_pagseguro", rfpTemp.label_pagseguro));
						strings.add(new Pair<String, String>("terminal_serial_number", rfpTemp.terminal_serial_number));
						strings.add(new Pair<String, String>("transaction_code", rfpTemp.transaction_code));
						strings.add(new Pair<String, String>("transaction_id", rfpTemp.transaction_id));
						strings.add(new Pair<String, String>("holder_pagseguro", rfpTemp.holder_pagseguro));
						strings.add(new Pair<String, String>("bin_pagseguro", rfpTemp.bin_pagseguro));
						strings.add(new Pair<String, String>("card_application", rfpTemp.card_application));
						strings.add(new Pair<String, String>("card_cryptogram", rfpTemp.card_cryptogram));
						strings.add(new Pair<String, String>("holder_name", rfpTemp.holder_name));
						strings.add(new Pair<String, String>("extended_holder_name", rfpTemp.extended_holder_name));
						strings.add(new Pair<String, String>("user_reference_pagseguro", rfpTemp.user_reference_pagseguro));
						strings.add(new Pair<String, String>("buyer_name_pagseguro", rfpTemp.buyer_name_pagseguro));
						strings.add(new Pair<String, String>("available_balance", rfpTemp.available_balance));
						strings.add(new Pair<String, String>("message_pagseguro", rfpTemp.message_pagseguro));
						strings.add(new Pair<String, String>("flag_pix", Integer.toString(rfpTemp.flag_pix)));
						strings.add(new Pair<String, String>("cvNumber", rfpTemp.cvNumber));
						
						// The pending id parameter goes out as codigo_contas_pendente here, not as
						// codigo_venda_forma_pagamento_pendente. A 0 is sent as "0".
						strings.add(new Pair<String, String>("codigo_contas_pendente", Integer.toString(codigoVendaFormaPagamentoPendente)));
						
						String resultado_cadastro_web = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), strings, 1 * 60 * 1000, 1 * 60 * 1000);	
						if (resultado_cadastro_web == null) {							
							FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): " + countTentativas);
							validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
							continue;
						}
						
						if (resultado_cadastro_web.contains("<h1>Object not found!</h1>")) {
							FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente  + " #051. Tentativa(s): " + countTentativas);
							validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
							continue;
						}
						
						//  ler o resultado web
						JSONArray json = new JSONArray(resultado_cadastro_web);
						JSONObject jsonRetorno = new JSONObject(json.getString(0));
						
						// A rejection shows the server's mensagem and resends the unchanged pair
						// list after 2 s.
						if (jsonRetorno.getInt("valido") != 1) {
							String msg_erro_web = jsonRetorno.getString("mensagem");
							FuncoesGlobal.showToast(msg_erro_web + " #061. Tentativa(s): " + countTentativas);
							validoInserirCancelarVendaWeb = false;	
							countTentativas++;
							Thread.sleep(2000);
						}else{	
							// Acceptance only ends the loop; nothing local is updated.
							valido = true;
						}	
						
					}catch (Exception e) {
						e.printStackTrace();
						FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas + e);
						validoInserirCancelarVendaWeb = false;
						countTentativas++;
						Thread.sleep(20000);
					}
					
				}else{
					FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + countTentativas);
					validoInserirCancelarVendaWeb = false;
					Thread.sleep(2000);
					countTentativas++;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Skipped when the method returns early because the instalment count does not parse.
		System.gc();
	}

	/**
	 * Asks the server once to cancel the payment whose server id is codigo_venda_forma_pagamento,
	 * using method cancelarVendaFormaPagamentoModoTefRapido. The sale id comes from
	 * CaixaActivity.codigoVenda, and every other payment field is read from the static
	 * CaixaActivity.rfpTemp, so the caller sets that to the payment being reversed first. There is
	 * no retry. Failures show a dialog and, except when offline, set validoInserirCancelarVendaWeb
	 * to false. With flagPendente 0, an accepted cancellation also marks the payment and its
	 * linked payments as cancelled in the local list.
	 */
	public static void salvarEstornoPagamentoModoTefRapido(int codigo_venda_forma_pagamento, int flagPendente){
		try {
			// Reset on entry. The offline branch below shows a dialog but does not change it.
			validoInserirCancelarVendaWeb = true;
			
			String cliente_conexao = Constantes.getClienteConexao();
			// An empty or whitespace-only connection id, such as "  ", only marks the flag false.
			// The method still goes on to the connectivity check and posts with that value.
			if (cliente_conexao==null || cliente_conexao.trim().equals("")) {
				validoInserirCancelarVendaWeb = false;
			}
			
			// verifica se tem conexao
			if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){		
				// The request is built and sent only when the connectivity check passes. Offline,
				// the else branch just shows a dialog.
				String metodo = "cancelarVendaFormaPagamentoModoTefRapido";
				try{
					List<Pair<String, String>> strings = new ArrayList<Pair<String, String>>();
					strings.add(new Pair<String, String>("metodo", metodo));
					strings.add(new Pair<String, String>("cliente_conexao", cliente_conexao));
					strings.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
					strings.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
					strings.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
					
					// The server id of the payment to cancel comes from the parameter, while the
					// remaining fields come from CaixaActivity.rfpTemp. The two are not checked
					// against each other.
					strings.add(new Pair<String, String>("codigo_venda_forma_pagamento", Integer.toString(codigo_venda_forma_pagamento)));
					
					strings.add(new Pair<String, String>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
					strings.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
					
					// Only part of rfpTemp goes out. descricao, qtd_parcelas, valor_pago,
					// valor_troco, flag_cancelado, flag_pix and cvNumber are not sent, and of the
					// terminal fields only transaction_code and transaction_id are.
					strings.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString((CaixaActivity.rfpTemp.codigoFormaPagamento))));
					strings.add(new Pair<String, String>("valor_recebido", Float.toString(CaixaActivity.rfpTemp.valorRecebido)));
					strings.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.CODIGO_MODALIDADE_PAGAMENTO));
					strings.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.TEXTO_MODALIDADE_PAGAMENTO));
					strings.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", CaixaActivity.rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
					strings.add(new Pair<String, String>("DATA_HORA_TRANSACAO", CaixaActivity.rfpTemp.DATA_HORA_TRANSACAO));
					strings.add(new Pair<String, String>("COMPROVANTE_CLIENTE", CaixaActivity.rfpTemp.COMPROVANTE_CLIENTE));
					strings.add(new Pair<String, String>("COMPROVANTE_ESTAB", CaixaActivity.rfpTemp.COMPROVANTE_ESTAB));
					strings.add(new Pair<String, String>("NOME_INSTITUICAO", CaixaActivity.rfpTemp.NOME_INSTITUICAO));
					strings.add(new Pair<String, String>("INDICE_TIPO_CARTAO", CaixaActivity.rfpTemp.INDICE_TIPO_CARTAO));
					strings.add(new Pair<String, String>("NSU_SITEF", CaixaActivity.rfpTemp.NSU_SITEF));
					strings.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", CaixaActivity.rfpTemp.NSU_HOST_AUTORIZADOR));
					strings.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", CaixaActivity.rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
					strings.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", CaixaActivity.rfpTemp.DIGITOS_BIN_CARTAO));
					strings.add(new Pair<String, String>("SALDO_A_PAGAR", CaixaActivity.rfpTemp.SALDO_A_PAGAR));
					strings.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", CaixaActivity.rfpTemp.VALOR_TOTAL_RECEBIDO));
					strings.add(new Pair<String, String>("VALOR_ENTRADA", CaixaActivity.rfpTemp.VALOR_ENTRADA));
					strings.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", CaixaActivity.rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA));
					strings.add(new Pair<String, String>("VALOR_GORJETA", CaixaActivity.rfpTemp.VALOR_GORJETA));
					strings.add(new Pair<String, String>("VALOR_DEVOLUCAO", CaixaActivity.rfpTemp.VALOR_DEVOLUCAO));
					strings.add(new Pair<String, String>("VALOR_PAGAMENTO", CaixaActivity.rfpTemp.VALOR_PAGAMENTO));
					strings.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", CaixaActivity.rfpTemp.CODIGO_ESTABELECIMENTO));
					strings.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", CaixaActivity.rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO));
					strings.add(new Pair<String, String>("TAXA_SERVICO", CaixaActivity.rfpTemp.TAXA_SERVICO));
					strings.add(new Pair<String, String>("NUMERO_PARCELAS", CaixaActivity.rfpTemp.NUMERO_PARCELAS));
					strings.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", CaixaActivity.rfpTemp.PRIMEIRA_PARCELA_A_VISTA));
					strings.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", CaixaActivity.rfpTemp.INTERVALO_DIAS_PARCELA));
					strings.add(new Pair<String, String>("SE_MES_FECHADO", CaixaActivity.rfpTemp.SE_MES_FECHADO));
					strings.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", CaixaActivity.rfpTemp.NSU_SITEF_ORIGINAL));
					strings.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", CaixaActivity.rfpTemp.NSU_CORRESPONDENTE_BANCARIO));
					strings.add(new Pair<String, String>("cupom_fiscal", CaixaActivity.rfpTemp.cupom_fiscal));
					strings.add(new Pair<String, String>("data_fiscal", CaixaActivity.rfpTemp.data_fiscal));
					strings.add(new Pair<String, String>("horario", CaixaActivity.rfpTemp.horario));
					strings.add(new Pair<String, String>("operador", CaixaActivity.rfpTemp.operador));
					strings.add(new Pair<String, String>("sNomeCartao", CaixaActivity.rfpTemp.sNomeCartao));
					strings.add(new Pair<String, String>("sNomeProvedor", CaixaActivity.rfpTemp.sNomeProvedor));
					strings.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(CaixaActivity.rfpTemp.moderninha_pagseguro)));
					strings.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(CaixaActivity.rfpTemp.tipo_cartao_pagseguro)));
					strings.add(new Pair<String, String>("transaction_code", CaixaActivity.rfpTemp.transaction_code));
					strings.add(new Pair<String, String>("transaction_id", CaixaActivity.rfpTemp.transaction_id));
					
					// A single post with the usual 60,000 ms timeout arguments. It is followed at
					// once by dialog handler call 5 with empty texts, whatever the reply.
					String resultado_cadastro_web = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), strings, 1 * 60 * 1000, 1 * 60 * 1000);	
					FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
					
									
					// A null reply shows a connection dialog and is replaced by empty text, so the
					// contains check below does not throw. new JSONArray("") then throws, control
					// moves to the catch, and the web-service error dialog is shown as well.
					if (resultado_cadastro_web == null) {							
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha na conexão com o servidor. Verifique sua internet!", 0, 0);
						validoInserirCancelarVendaWeb = false;
						resultado_cadastro_web = "";
					}
					
					// The not-found page gets its own dialog, and its HTML then fails the JSON
					// parse, which brings the second error dialog from the catch.
					if (resultado_cadastro_web.contains("<h1>Object not found!</h1>")) {
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
						validoInserirCancelarVendaWeb = false;
					}
					
					//  ler o resultado web
					JSONArray json = new JSONArray(resultado_cadastro_web);
					JSONObject jsonRetorno = new JSONObject(json.getString(0));
					
					// Only valido 1 counts as success. flagPendente 0 applies the cancellation to
					// the local list; any other value leaves the list untouched.
					if (jsonRetorno.getInt("valido") == 1) {
						if (flagPendente==0){
							// The list entry equal to CaixaActivity.rfpTemp is found with indexOf
							// and marked cancelled. This call sits outside the inner try, so if
							// the lookup throws, the outer catch shows the web-service error
							// dialog after the server has already accepted.
							CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp)).flagCancelado = 1;
							
							// cancela os pagamentos vinculados ao pagamento estornado
							try {
								// Linked payments: every list entry whose codigoVendaFormaPagPai
								// equals the reversed entry's codigoVendaFormaPagamento is also
								// marked cancelled. Example: reversing the entry with id 57
								// cancels entries whose parent is 57, but neither one whose parent
								// is 58 nor one that only points at a child of 57. Failures here
								// are printed and ignored.
								RelacaoFormaPagamento rfpClicada =  CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp));
								
								for (RelacaoFormaPagamento rfp: CaixaActivity.arrRelacaoFormaPagamento) {
									if (rfpClicada.codigoVendaFormaPagamento == rfp.codigoVendaFormaPagPai) {
										rfp.flagCancelado = 1;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						// The success path makes the same handler call 5 a second time, after the
						// local list has been updated.
						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
					} else {
						// The server's mensagem follows a line break. A rejection without mensagem
						// throws and ends in the web-service error dialog instead.
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Erro ao estornar pagamento! \n" + jsonRetorno.getString("mensagem"), 0, 0);
						validoInserirCancelarVendaWeb = false;
					}
					
				}catch (Exception e) {
					e.printStackTrace();
					FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Erro no webservice.", 0, 0);
					validoInserirCancelarVendaWeb = false;
				}
			}else{
				// Offline: no request is sent, and the dialog joins the no-connection and
				// operation-not-allowed texts with " - ".
				FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
			}
		}catch (Exception e) {
			// Catches anything thrown outside the inner try, such as from reading the connection
			// id or checking connectivity; only a stack trace results.
			e.printStackTrace();
		}
	}
	
	/**
	 * The same single-attempt cancellation as salvarEstornoPagamentoModoTefRapido, sent with
	 * method cancelarVendaFormaPagamento and one extra pair, observacaoCanceladoAposPrazoSefaz,
	 * read from the CaixaActivity field of that name. The caller likewise sets
	 * CaixaActivity.rfpTemp to the payment being reversed. With flagPendente 0, an accepted reply
	 * marks that entry and its linked entries as cancelled in the local list.
	 */
	public static void salvarEstornoPagamento(int codigo_venda_forma_pagamento, int flagPendente){
		try {
			// Reset on entry; the offline branch leaves it as it is.
			validoInserirCancelarVendaWeb = true;
			
			String cliente_conexao = Constantes.getClienteConexao();
			// A blank connection id marks the flag false but does not stop the request below.
			if (cliente_conexao==null || cliente_conexao.trim().equals("")) {
				validoInserirCancelarVendaWeb = false;
			}
			
			// verifica se tem conexao
			if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){		
				String metodo = "cancelarVendaFormaPagamento";
				try{
					List<Pair<String, String>> strings = new ArrayList<Pair<String, String>>();
					strings.add(new Pair<String, String>("metodo", metodo));
					strings.add(new Pair<String, String>("cliente_conexao", cliente_conexao));
					strings.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
					strings.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
					strings.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
					
					// The server id sent comes from the parameter, not from CaixaActivity.rfpTemp,
					// so the two come from separate sources.
					strings.add(new Pair<String, String>("codigo_venda_forma_pagamento", Integer.toString(codigo_venda_forma_pagamento)));
					
					// The sale id is the global CaixaActivity.codigoVenda as it stands at call
					// time.
					strings.add(new Pair<String, String>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
					strings.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
					
					// The same subset of rfpTemp fields as in salvarEstornoPagamentoModoTefRapido,
					// read at call time from the static field.
					strings.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString((CaixaActivity.rfpTemp.codigoFormaPagamento))));
					strings.add(new Pair<String, String>("valor_recebido", Float.toString(CaixaActivity.rfpTemp.valorRecebido)));
					strings.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.CODIGO_MODALIDADE_PAGAMENTO));
					strings.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.TEXTO_MODALIDADE_PAGAMENTO));
					strings.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", CaixaActivity.rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
					strings.add(new Pair<String, String>("DATA_HORA_TRANSACAO", CaixaActivity.rfpTemp.DATA_HORA_TRANSACAO));
					strings.add(new Pair<String, String>("COMPROVANTE_CLIENTE", CaixaActivity.rfpTemp.COMPROVANTE_CLIENTE));
					strings.add(new Pair<String, String>("COMPROVANTE_ESTAB", CaixaActivity.rfpTemp.COMPROVANTE_ESTAB));
					strings.add(new Pair<String, String>("NOME_INSTITUICAO", CaixaActivity.rfpTemp.NOME_INSTITUICAO));
					strings.add(new Pair<String, String>("INDICE_TIPO_CARTAO", CaixaActivity.rfpTemp.INDICE_TIPO_CARTAO));
					strings.add(new Pair<String, String>("NSU_SITEF", CaixaActivity.rfpTemp.NSU_SITEF));
					strings.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", CaixaActivity.rfpTemp.NSU_HOST_AUTORIZADOR));
					strings.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", CaixaActivity.rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
					strings.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", CaixaActivity.rfpTemp.DIGITOS_BIN_CARTAO));
					strings.add(new Pair<String, String>("SALDO_A_PAGAR", CaixaActivity.rfpTemp.SALDO_A_PAGAR));
					strings.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", CaixaActivity.rfpTemp.VALOR_TOTAL_RECEBIDO));
					strings.add(new Pair<String, String>("VALOR_ENTRADA", CaixaActivity.rfpTemp.VALOR_ENTRADA));
					strings.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", CaixaActivity.rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA));
					strings.add(new Pair<String, String>("VALOR_GORJETA", CaixaActivity.rfpTemp.VALOR_GORJETA));
					strings.add(new Pair<String, String>("VALOR_DEVOLUCAO", CaixaActivity.rfpTemp.VALOR_DEVOLUCAO));
					strings.add(new Pair<String, String>("VALOR_PAGAMENTO", CaixaActivity.rfpTemp.VALOR_PAGAMENTO));
					strings.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", CaixaActivity.rfpTemp.CODIGO_ESTABELECIMENTO));
					strings.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", CaixaActivity.rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO));
					strings.add(new Pair<String, String>("TAXA_SERVICO", CaixaActivity.rfpTemp.TAXA_SERVICO));
					strings.add(new Pair<String, String>("NUMERO_PARCELAS", CaixaActivity.rfpTemp.NUMERO_PARCELAS));
					strings.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", CaixaActivity.rfpTemp.PRIMEIRA_PARCELA_A_VISTA));
					strings.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", CaixaActivity.rfpTemp.INTERVALO_DIAS_PARCELA));
					strings.add(new Pair<String, String>("SE_MES_FECHADO", CaixaActivity.rfpTemp.SE_MES_FECHADO));
					strings.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", CaixaActivity.rfpTemp.NSU_SITEF_ORIGINAL));
					strings.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", CaixaActivity.rfpTemp.NSU_CORRESPONDENTE_BANCARIO));
					strings.add(new Pair<String, String>("cupom_fiscal", CaixaActivity.rfpTemp.cupom_fiscal));
					strings.add(new Pair<String, String>("data_fiscal", CaixaActivity.rfpTemp.data_fiscal));
					strings.add(new Pair<String, String>("horario", CaixaActivity.rfpTemp.horario));
					strings.add(new Pair<String, String>("operador", CaixaActivity.rfpTemp.operador));
					strings.add(new Pair<String, String>("sNomeCartao", CaixaActivity.rfpTemp.sNomeCartao));
					strings.add(new Pair<String, String>("sNomeProvedor", CaixaActivity.rfpTemp.sNomeProvedor));
					strings.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(CaixaActivity.rfpTemp.moderninha_pagseguro)));
					strings.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(CaixaActivity.rfpTemp.tipo_cartao_pagseguro)));
					strings.add(new Pair<String, String>("transaction_code", CaixaActivity.rfpTemp.transaction_code));
					strings.add(new Pair<String, String>("transaction_id", CaixaActivity.rfpTemp.transaction_id));
					
					// The only pair that this method adds beyond the TEF-mode reversal. It is read
					// from CaixaActivity when the request is built.
					strings.add(new Pair<String, String>("observacaoCanceladoAposPrazoSefaz", CaixaActivity.observacaoCanceladoAposPrazoSefaz));
					
					// One post with two 60,000 ms timeout arguments, followed by handler call 5
					// before the reply is examined.
					String resultado_cadastro_web = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), strings, 1 * 60 * 1000, 1 * 60 * 1000);	
					FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
					
									
					// A null reply becomes "" after its dialog. The JSON parse of "" then throws,
					// so the catch shows a second dialog.
					if (resultado_cadastro_web == null) {							
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha na conexão com o servidor. Verifique sua internet!", 0, 0);
						validoInserirCancelarVendaWeb = false;
						resultado_cadastro_web = "";
					}
					
					// The not-found HTML gets a dialog here and then fails the parse below,
					// leading to the catch dialog too.
					if (resultado_cadastro_web.contains("<h1>Object not found!</h1>")) {
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
						validoInserirCancelarVendaWeb = false;
					}
					
					//  ler o resultado web
					JSONArray json = new JSONArray(resultado_cadastro_web);
					JSONObject jsonRetorno = new JSONObject(json.getString(0));
					
					// Only valido 1 updates anything; other values show the server's message and
					// mark the flag false.
					if (jsonRetorno.getInt("valido") == 1) {
						if (flagPendente==0){
							// The entry equal to CaixaActivity.rfpTemp is located with indexOf and
							// marked cancelled. It sits outside the inner try, so a failed lookup
							// lands in the web-service error catch.
							CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp)).flagCancelado = 1;
							
							// cancela os pagamentos vinculados ao pagamento estornado
							try {
								// Marks each entry whose parent id equals the reversed entry's
								// server id. Example: reversing id 57 cancels every entry with
								// parent 57 and no other. Errors are printed and skipped.
								RelacaoFormaPagamento rfpClicada =  CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp));
								
								for (RelacaoFormaPagamento rfp: CaixaActivity.arrRelacaoFormaPagamento) {
									if (rfpClicada.codigoVendaFormaPagamento == rfp.codigoVendaFormaPagPai) {
										rfp.flagCancelado = 1;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
					} else {
						// A missing mensagem key throws here and leads to the web-service error
						// dialog instead.
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Erro ao estornar pagamento! \n" + jsonRetorno.getString("mensagem"), 0, 0);
						validoInserirCancelarVendaWeb = false;
					}
					
				}catch (Exception e) {
					e.printStackTrace();
					FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Erro no webservice.", 0, 0);
					validoInserirCancelarVendaWeb = false;
				}
			}else{
				// Offline, nothing is sent and the flag is not changed.
				FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancels by NSU with method cancelarVendaFormaPagamentoRede in one attempt. Only the
	 * connection, store, sale and user identifiers, the NSU text and a fixed payment method code
	 * "1" are sent, with no record fields from CaixaActivity.rfpTemp. Success shows a confirmation
	 * toast and touches no local list. Failures use the same dialogs and flag as the other
	 * reversal methods.
	 */
	public static void salvarEstornoPagamento2(String nsuEstorno, int cancela_forma_pagamento_rede){
		try {
			// Reset on entry; only the failure paths set it false, and the offline branch does
			// not.
			validoInserirCancelarVendaWeb = true;
			
			String cliente_conexao = Constantes.getClienteConexao();
			// A blank connection id only marks the flag; the request still goes out.
			if (cliente_conexao==null || cliente_conexao.trim().equals("")) {
				validoInserirCancelarVendaWeb = false;
			}
			
			// verifica se tem conexao
			if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){		
				String metodo = "cancelarVendaFormaPagamentoRede";
				try{
					List<Pair<String, String>> strings = new ArrayList<Pair<String, String>>();
					strings.add(new Pair<String, String>("metodo", metodo));
					strings.add(new Pair<String, String>("cliente_conexao", cliente_conexao));
					strings.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
					strings.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
					strings.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
					
					// nsuEstorno is added as given. Nothing here checks it, so a null NSU becomes
					// a pair with a null value.
					strings.add(new Pair<String, String>("nsuEstorno", nsuEstorno));
					
					// The sale id is read from the global CaixaActivity.codigoVenda at call time.
					strings.add(new Pair<String, String>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
					strings.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
					
					// The payment method code is fixed at "1", the same code every record built in
					// this class carries.
					strings.add(new Pair<String, String>("codigo_forma_pagamento", "1"));
					
					// A single post with the usual two 60,000 ms timeout arguments, followed at
					// once by handler call 5.
					String resultado_cadastro_web = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), strings, 1 * 60 * 1000, 1 * 60 * 1000);	
					FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
					
									
					// A null reply becomes "" after its dialog. Parsing "" then throws, so the
					// catch shows the web-service error dialog too.
					if (resultado_cadastro_web == null) {							
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha na conexão com o servidor. Verifique sua internet!", 0, 0);
						validoInserirCancelarVendaWeb = false;
						resultado_cadastro_web = "";
					}
					
					// The not-found HTML is reported here and then fails the JSON parse, reaching
					// the catch.
					if (resultado_cadastro_web.contains("<h1>Object not found!</h1>")) {
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
						validoInserirCancelarVendaWeb = false;
					}
					
					//  ler o resultado web
					JSONArray json = new JSONArray(resultado_cadastro_web);
					JSONObject jsonRetorno = new JSONObject(json.getString(0));
					
					if (jsonRetorno.getInt("valido") == 1) {
						// The success toast comes first, then handler call 5. The reply is not
						// read beyond valido.
						FuncoesGlobal.showToast("Estorno realizado com successo!");
						
						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
					} else {
						// A rejection shows the server's mensagem after a line break and marks the
						// flag false.
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Erro ao estornar pagamento! \n" + jsonRetorno.getString("mensagem"), 0, 0);
						validoInserirCancelarVendaWeb = false;
					}
					
				}catch (Exception e) {
					e.printStackTrace();
					FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Erro no webservice.", 0, 0);
					validoInserirCancelarVendaWeb = false;
				}
			}else{
				// Offline: nothing is sent and the flag keeps the value set above.
				FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the same payment record as salvarVendaFormaPagamento, without setting cvNumber, and
	 * hands it to the current CaixaActivity as rfpFiadoMaquinetas instead of posting it. Nothing
	 * goes over the network, yet the store step still waits for connectivity and retries on
	 * failure like the senders. cliente_conexao and codigoVendaAux are only passed along to the
	 * recursive retry and are not used in the record.
	 */
	public static void guardarDadosPagamentoFiado(String cliente_conexao, String parcelas, String descricao_forma_pagamento, float valor_pago, String data_transacao,
			String hora_transacao, String nsuLocalHost, String valor_total_recebido_formatado, String sNomeCartao, String label_pagseguro, int tipo_cartao_pagseguro,
			String terminal_serial_number, String transaction_code, String transaction_id, String holder_pagseguro, String bin_pagseguro, String card_application,
			String card_cryptogram, String holder_name, String extended_holder_name, String user_reference_pagseguro, String buyer_name_pagseguro, String available_balance, String message_pagseguro, int flag_pix, int codigoVendaAux) {
		try {
			// Transacao Justa
			
			if (parcelas == null) {
				// A null count becomes "1", so the stored record has one instalment and A_VISTA.
				parcelas = "1";
			}
			
			// Kept only through the activity field assigned below; it is not added to
			// CaixaActivity.arrRelacaoFormaPagamento here.
			RelacaoFormaPagamento rfpTemp = new RelacaoFormaPagamento();
			
			try{
				validoInserirCancelarVendaWeb = true;
				
				String modalidadePagamento = "A_VISTA";
				// Unparseable text throws into the catch, which ends the method without storing
				// the record.
				if (Integer.parseInt(parcelas)>1) {
					modalidadePagamento = "A_PRAZO";
				}
				// The card-type mapping is the same as in the senders: 1 gives "02", 2 gives "01",
				// 3 gives "03", and any other type gives "04".
				String CODIGO_MODALIDADE_PAGAMENTO = "04";
				if(tipo_cartao_pagseguro == 1) {
					CODIGO_MODALIDADE_PAGAMENTO = "02";
				}else if (tipo_cartao_pagseguro == 2){
					CODIGO_MODALIDADE_PAGAMENTO = "01";
				}else if (tipo_cartao_pagseguro == 3){
					CODIGO_MODALIDADE_PAGAMENTO = "03";
				}
				
				// converter data/hora para data_fiscal/horario
				SimpleDateFormat sdfOriginalDataFiscal = new SimpleDateFormat("yyyyMMdd");
				// The fiscal date and time come from the device clock when the record is built.
				String data_fiscal = sdfOriginalDataFiscal.format(new Date());
				SimpleDateFormat sdfOriginalHorario = new SimpleDateFormat("HHmmss");
				String horario = sdfOriginalHorario.format(new Date());
				
				// Null terminal fields become empty text, so the stored record never holds null in
				// these fourteen fields.
				if (label_pagseguro == null) label_pagseguro = "";
				if (terminal_serial_number == null) terminal_serial_number = "";
				if (transaction_code == null) transaction_code = "";
				if (transaction_id == null) transaction_id = "";
				if (holder_pagseguro == null) holder_pagseguro = "";
				if (bin_pagseguro == null) bin_pagseguro = "";
				if (card_application == null) card_application = "";
				if (card_cryptogram == null) card_cryptogram = "";
				if (holder_name == null) holder_name = "";
				if (extended_holder_name == null) extended_holder_name = "";
				if (user_reference_pagseguro == null) user_reference_pagseguro = "";
				if (buyer_name_pagseguro == null) buyer_name_pagseguro = "";
				if (available_balance == null) available_balance = "";
				if (message_pagseguro == null) message_pagseguro = "";
				
				// Same field values as the other builders. The record matches what
				// salvarVendaFormaPagamento would post, apart from cvNumber and the server id,
				// which this method does not set.
				rfpTemp.codigoFormaPagamento = 1;
				rfpTemp.descricaoFormaPagamento = descricao_forma_pagamento;
				rfpTemp.qtdParcelas = Integer.parseInt(parcelas);
				rfpTemp.valorPago = valor_pago;			
				rfpTemp.valorRecebido = valor_pago; 
				rfpTemp.valorTroco = 0;
				rfpTemp.flagCancelado = 0;
				rfpTemp.CODIGO_MODALIDADE_PAGAMENTO = CODIGO_MODALIDADE_PAGAMENTO;
				rfpTemp.TEXTO_MODALIDADE_PAGAMENTO = modalidadePagamento;
				rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
				rfpTemp.DATA_HORA_TRANSACAO = data_transacao + " " +  hora_transacao;
				rfpTemp.COMPROVANTE_CLIENTE = "";
				rfpTemp.COMPROVANTE_ESTAB = "";
				rfpTemp.NOME_INSTITUICAO = "";
				rfpTemp.INDICE_TIPO_CARTAO = "";
				rfpTemp.NSU_SITEF = nsuLocalHost;
				rfpTemp.NSU_HOST_AUTORIZADOR = nsuLocalHost;
				rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
				rfpTemp.DIGITOS_BIN_CARTAO = "";
				rfpTemp.SALDO_A_PAGAR = "0";	
				rfpTemp.VALOR_TOTAL_RECEBIDO = valor_total_recebido_formatado;
				rfpTemp.VALOR_ENTRADA = "0";
				rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
				rfpTemp.VALOR_GORJETA = "";
				rfpTemp.VALOR_DEVOLUCAO = "";
				rfpTemp.VALOR_PAGAMENTO = valor_total_recebido_formatado;
				rfpTemp.CODIGO_ESTABELECIMENTO = "";
				rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";
				rfpTemp.TAXA_SERVICO = "";
				rfpTemp.NUMERO_PARCELAS = parcelas;
				rfpTemp.PRIMEIRA_PARCELA_A_VISTA = "";
				rfpTemp.INTERVALO_DIAS_PARCELA = "";
				rfpTemp.SE_MES_FECHADO = "";
				rfpTemp.NSU_SITEF_ORIGINAL = nsuLocalHost;
				rfpTemp.NSU_CORRESPONDENTE_BANCARIO = nsuLocalHost;
				rfpTemp.cupom_fiscal = "";
				rfpTemp.data_fiscal = data_fiscal;
				rfpTemp.horario = horario;
				rfpTemp.operador = Constantes.getLoginUsuario();
				rfpTemp.sNomeCartao = sNomeCartao;
				rfpTemp.sNomeProvedor = "JUSTA";
				rfpTemp.moderninha_pagseguro = 1;
				rfpTemp.tipo_cartao_pagseguro = tipo_cartao_pagseguro;
				rfpTemp.label_pagseguro = label_pagseguro;
				rfpTemp.terminal_serial_number = terminal_serial_number;
				rfpTemp.transaction_code = transaction_code;
				rfpTemp.transaction_id = transaction_id;
				rfpTemp.holder_pagseguro = holder_pagseguro;
				rfpTemp.bin_pagseguro = bin_pagseguro;
				rfpTemp.card_application = card_application;
				rfpTemp.card_cryptogram = card_cryptogram;
				rfpTemp.holder_name = holder_name;
				rfpTemp.extended_holder_name = extended_holder_name;
				rfpTemp.user_reference_pagseguro = user_reference_pagseguro;
				rfpTemp.buyer_name_pagseguro = buyer_name_pagseguro;
				rfpTemp.available_balance = available_balance;
				rfpTemp.message_pagseguro = message_pagseguro;
				rfpTemp.flag_pix = flag_pix;
				
			}catch (Exception e) {
				e.printStackTrace();
				FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);
				validoInserirCancelarVendaWeb = false;
				countTentativas++;
				
				// An instalment count that does not parse fails the same way on every call, so
				// the method ends here without storing the record.
				if (e instanceof NumberFormatException) {
					return;
				}
				
				try {
					// Re-entered with the same arguments on any other build failure. The storing loop
					// below still runs in this call afterwards.
					TransacaoJusta.guardarDadosPagamentoFiado(cliente_conexao, parcelas, descricao_forma_pagamento, valor_pago, data_transacao,
					        hora_transacao, nsuLocalHost, valor_total_recebido_formatado, sNomeCartao, label_pagseguro,
					        tipo_cartao_pagseguro, terminal_serial_number, transaction_code, transaction_id, holder_pagseguro, bin_pagseguro, card_application, card_cryptogram, holder_name, extended_holder_name,
					        user_reference_pagseguro, buyer_name_pagseguro, available_balance, message_pagseguro, flag_pix, codigoVendaAux);
				}catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			// guarda o pagamento no caixa atual
			// loop ate dar certo
			boolean valido = false;
			// Loops until the record is stored in the activity. Offline, it waits in 2 s steps
			// even though nothing is sent.
			while(!valido){
				if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){
					// Casts the current context to CaixaActivity and overwrites its
					// rfpFiadoMaquinetas field, replacing any record left by a previous call. A
					// context that is not a CaixaActivity throws ClassCastException, which lands
					// in the catch below.
					try{
						((CaixaActivity)Constantes.getCtxAtual()).rfpFiadoMaquinetas = rfpTemp;
						
						valido = true;
						
					}catch (Exception e) {
						e.printStackTrace();
						FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas + e);
						validoInserirCancelarVendaWeb = false;
						countTentativas++;
						// Waits 20 s before the next pass. That pass re-reads the current context,
						// so the store succeeds once that context is a CaixaActivity.
						Thread.sleep(20000);
					}
					
				}else{
					FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + countTentativas);
					validoInserirCancelarVendaWeb = false;
					Thread.sleep(2000);
					countTentativas++;
				}
			}
			
		} catch (Exception e) {
			// An interrupted sleep ends the method here without storing the record.
			e.printStackTrace();
		}
		// Not reached when the method returns early because the instalment count does not parse.
		System.gc();
	}

}
