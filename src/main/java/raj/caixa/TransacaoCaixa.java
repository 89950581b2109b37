/*
 * Records the payment lines of a sale with the web service, reverses them, and stages a deferred
 * payment record. The four save methods share one path. Each normalises the parcel count and the
 * fourteen card strings, fills a new RelacaoFormaPagamento, then loops, posting that record's
 * fields until the server answers valido 1. The save methods differ in the server operation they
 * name, the sale code they send and what they do with an accepted reply. The two reversal methods
 * post once, using the entry held in CaixaActivity.rfpTemp, and on acceptance flag that entry and
 * its child lines as cancelled in CaixaActivity.arrRelacaoFormaPagamento. Two static fields carry
 * state across calls: an attempt counter shown in retry messages and a success flag that every
 * method updates.
 */
package raj.caixa;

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
 * Has only static members and no instance state. Every method works on static fields of
 * CaixaActivity and on values read from Constantes at call time, so two calls running at once
 * touch the same lists, slots and flags.
 */
public class TransacaoCaixa {
	/**
	 * Attempt number appended to every retry toast. It starts at 1 and is only ever incremented in
	 * this class, never reset, so it keeps growing across sales and across methods. Example: two
	 * failed attempts while saving one line, then one failure on the next line, show 1, 2 and then
	 * 3.
	 */
	static int countTentativas = 1;
	/**
	 * Outcome flag. Each method sets it to true on entry and to false at its failure points. The
	 * save loops never set it back to true after a later attempt succeeds. After a save returns,
	 * the flag is true only if no attempt along the way failed, even when the line was finally
	 * accepted.
	 */
	static boolean validoInserirCancelarVendaWeb = true;

	/**
	 * Saves one payment line for the open sale. Once the server accepts it, the line is appended
	 * to CaixaActivity.arrRelacaoFormaPagamento carrying the id the server assigned. The calling
	 * thread is held through Thread.sleep waits and network posts until acceptance, an exception,
	 * or the early return when no product JSON is produced.
	 */
	public static void salvarVendaFormaPagamento(String clienteConexao, String QuantidadeParcelas, String DescricaoFormaPagamento, float valorPago,
			String DataVenda, String HoraVenda, String NSU, String ValorTotal, String sNomeCartao, String moderninha_label_pagseguro,
			int tipo_cartao_pagseguro, String terminal_serial_number, String transaction_code, String transaction_id, 
			String holder_pagseguro, String bin_pagseguro, String card_application, String card_cryptogram, 
			String holder_name, String extended_holder_name, String user_reference_pagseguro, String buyer_name_pagseguro,
			String available_balance, String message_pagseguro, int flag_pix, int codigoVendaAux, String cvNumber) {

		try {
			String sQtdParcelas;
			// A null count becomes "1", so the parse below, qtd_parcelas and NUMERO_PARCELAS all
			// see a single parcel. A non-null value is kept exactly as given, with no trimming, so
			// it must parse as an int; " 3" or "3x" would not.
			if (QuantidadeParcelas == null)
				sQtdParcelas = "1";
			else
				sQtdParcelas = QuantidadeParcelas;
			// A fresh record for each call, so each accepted call appends its own object to the
			// shared list rather than reusing one from an earlier line.
			RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
			
			// Reset at the start so the flag describes this call. Any failure report below sets it
			// to false, and nothing in the loop sets it back.
			TransacaoCaixa.validoInserirCancelarVendaWeb = true;
			
			String sTextoModalidade = null, sCodigoModalidade = null, sCupomFiscal = null, sDataFiscal = null, sHorario = null;
			String mdlabel_pagseguro, mdterminal_serial_number, mdtransaction_code, mdtransaction_id,
			mdholder_pagseguro,	mdbin_pagseguro, mdcard_application, mdcard_cryptogram,
			mdholder_name, mdextended_holder_name, mduser_reference_pagseguro, mdbuyer_name_pagseguro,
			mdavailable_balance, mdmessage_pagseguro; 
			// Stays true unless normalisation throws. It gates the fill step, which this call
			// skips after its catch has already retried through a self-call.
			boolean dadosVerificados = true;
			
			try {
				// The text starts as A_VISTA and becomes A_PRAZO only when the count is greater
				// than one: "1" and "0" give A_VISTA, "3" gives A_PRAZO. A count that is not an
				// int throws NumberFormatException here, before any md value is set, and control
				// moves to the catch.
				sTextoModalidade = "A_VISTA";
				if ((Integer.parseInt(sQtdParcelas)) > 1)
					sTextoModalidade = "A_PRAZO";

				// Maps tipo_cartao_pagseguro to a two-digit text code. The values 1, 2 and 3 give
				// "01", "02" and "03". Any other value, such as 0, 4 or -1, falls through to "04".
				sCodigoModalidade = tipo_cartao_pagseguro == 2 ? "02" :
					tipo_cartao_pagseguro == 1 ? "01" :
					tipo_cartao_pagseguro == 3 ? "03" :
																			"04";
				sCupomFiscal = "";
				// data_fiscal and horario come from two separate reads of the device clock, in the
				// default time zone, not from DataVenda or HoraVenda. data_fiscal is eight digits
				// in year, month, day order. horario is six digits on a 24-hour clock, so 14:05:09
				// gives "140509".
				sDataFiscal = (new SimpleDateFormat("yyyyMMdd")).format(new Date());
				sHorario = (new SimpleDateFormat("HHmmss")).format(new Date());
				
				// Each of the fourteen card strings has null replaced by an empty string, so the
				// fields copied into rfp and sent later carry text rather than null. Non-null
				// values pass through unchanged, blank ones included.
				mdlabel_pagseguro = moderninha_label_pagseguro == null ? "" : moderninha_label_pagseguro;
				mdterminal_serial_number = terminal_serial_number == null ? "" : terminal_serial_number;
				mdtransaction_code = transaction_code == null ? "" : transaction_code;
				mdtransaction_id = transaction_id == null ? "" : transaction_id;
				mdholder_pagseguro = holder_pagseguro == null ? "" : holder_pagseguro;
				mdbin_pagseguro = bin_pagseguro == null ? "" : bin_pagseguro;
				mdcard_application = card_application == null ? "" : card_application;
				mdcard_cryptogram = card_cryptogram == null ? "" : card_cryptogram;
				mdholder_name = holder_name == null ? "" : holder_name;
				mdextended_holder_name = extended_holder_name == null ? "" : extended_holder_name;
				mduser_reference_pagseguro = user_reference_pagseguro == null ? "" : user_reference_pagseguro;
				mdbuyer_name_pagseguro = buyer_name_pagseguro == null ? "" : buyer_name_pagseguro;
				mdavailable_balance = available_balance == null ? "" : available_balance;
				mdmessage_pagseguro = message_pagseguro == null ? "" : message_pagseguro;
				
			} catch(Exception erro) {
				// nova tentativa com os valores recebidos
				mdlabel_pagseguro = moderninha_label_pagseguro;
				mdterminal_serial_number = terminal_serial_number;
				mdtransaction_code = transaction_code;
				mdtransaction_id = transaction_id;
				mdholder_pagseguro = holder_pagseguro;
				mdbin_pagseguro = bin_pagseguro;
				mdcard_application = card_application;
				mdcard_cryptogram = card_cryptogram;
				mdholder_name = holder_name;
				mdextended_holder_name = extended_holder_name;
				mduser_reference_pagseguro = user_reference_pagseguro;
				mdbuyer_name_pagseguro = buyer_name_pagseguro;
				mdavailable_balance = available_balance;
				mdmessage_pagseguro = message_pagseguro;
				// The raw, possibly null, values assigned just above exist to satisfy Java's
				// definite-assignment rule: the md locals are used both in the self-call below and
				// in the fill block after this try. This flag then makes this call skip the fill
				// block.
				dadosVerificados = false;
				erro.printStackTrace();
				// The toast shows the counter before the increment, so the first failure reads
				// "Tentativa(s): 1" and the counter is 2 afterwards.
				FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): "+countTentativas);
				TransacaoCaixa.validoInserirCancelarVendaWeb = false;
				countTentativas++;
				// Retries by calling itself with the same sale data. It passes sQtdParcelas rather
				// than the original argument, so a null count arrives as "1". The surrounding try
				// only logs what the nested call lets escape. Afterwards this call continues with
				// dadosVerificados false.
				try { salvarVendaFormaPagamento(clienteConexao, sQtdParcelas, DescricaoFormaPagamento, valorPago, DataVenda, HoraVenda, NSU, ValorTotal, sNomeCartao, mdlabel_pagseguro, tipo_cartao_pagseguro, mdterminal_serial_number, mdtransaction_code, mdtransaction_id, mdholder_pagseguro, mdbin_pagseguro, mdcard_application, mdcard_cryptogram, mdholder_name, mdextended_holder_name, mduser_reference_pagseguro, mdbuyer_name_pagseguro, mdavailable_balance, mdmessage_pagseguro, flag_pix, codigoVendaAux, cvNumber);
				} catch(Exception err) {err.printStackTrace();}
			}
			
			// Copies the normalised values into rfp only when normalisation finished without
			// throwing.
			if (dadosVerificados) {
				try {
					// The payment-method code is fixed at 1 for every line built here, whatever
					// DescricaoFormaPagamento says. It is what the request sends as
					// codigo_forma_pagamento.
					rfp.codigoFormaPagamento = 1;
					rfp.descricaoFormaPagamento = DescricaoFormaPagamento;
					// Parses the same text a second time for the int field. It parsed once above,
					// and this block runs only when that succeeded, so the value matches the
					// A_VISTA/A_PRAZO choice.
					rfp.qtdParcelas = Integer.parseInt(sQtdParcelas);
					rfp.valorPago = valorPago;
					// Received amount equals paid amount and change is zero, so each line records
					// exactly valorPago. Example: 25.5 is sent as valor_pago "25.5",
					// valor_recebido "25.5" and valor_troco "0.0".
					rfp.valorRecebido = valorPago;
					rfp.valorTroco = 0;
					rfp.flagCancelado = 0;

					rfp.CODIGO_MODALIDADE_PAGAMENTO = sCodigoModalidade;
					rfp.TEXTO_MODALIDADE_PAGAMENTO = sTextoModalidade;
					rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
					// Date and time are joined with one space, exactly as given. A null part
					// becomes the text "null" through Java string concatenation, so a null
					// HoraVenda gives the DataVenda text followed by " null".
					rfp.DATA_HORA_TRANSACAO = DataVenda + " " + HoraVenda;
					rfp.COMPROVANTE_CLIENTE = "";
					rfp.COMPROVANTE_ESTAB = "";
					rfp.NOME_INSTITUICAO = "";
					rfp.INDICE_TIPO_CARTAO = "";
					// The single NSU argument fills four fields: NSU_SITEF, NSU_HOST_AUTORIZADOR,
					// NSU_SITEF_ORIGINAL and NSU_CORRESPONDENTE_BANCARIO all end up with the same
					// value.
					rfp.NSU_SITEF = NSU;
					rfp.NSU_HOST_AUTORIZADOR = NSU;
					rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
					rfp.DIGITOS_BIN_CARTAO = "";

					// Balance due and down payment are fixed as "0". VALOR_TOTAL_RECEBIDO and
					// VALOR_PAGAMENTO both take the ValorTotal text as passed, independent of the
					// float valorPago, so the two can differ if the caller passes different
					// totals.
					rfp.SALDO_A_PAGAR = "0";
					rfp.VALOR_TOTAL_RECEBIDO = ValorTotal;
					rfp.VALOR_ENTRADA = "0";
					rfp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
					rfp.VALOR_GORJETA = "";
					rfp.VALOR_DEVOLUCAO = "";
					rfp.VALOR_PAGAMENTO = ValorTotal;
					rfp.CODIGO_ESTABELECIMENTO = "";
					rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";

					rfp.TAXA_SERVICO = "";
					rfp.NUMERO_PARCELAS = sQtdParcelas;
					rfp.PRIMEIRA_PARCELA_A_VISTA = "";
					rfp.INTERVALO_DIAS_PARCELA = "";
					rfp.SE_MES_FECHADO = "";
					rfp.NSU_SITEF_ORIGINAL = NSU;
					rfp.NSU_CORRESPONDENTE_BANCARIO = NSU;

					rfp.cupom_fiscal = sCupomFiscal;
					rfp.data_fiscal = sDataFiscal;
					rfp.horario = sHorario;
					// The operator login is read from Constantes when the record is filled, not
					// when it is sent. sNomeProvedor is the fixed text CAIXA for every line built
					// in this class.
					rfp.operador = Constantes.getLoginUsuario();
					rfp.sNomeCartao = sNomeCartao;
					rfp.sNomeProvedor = "CAIXA";

					// moderninha_pagseguro is set to 1 in every builder in this class, and the
					// caller's card-type number is kept unchanged beside it. Each builder holds
					// its own copy of these assignments, so a change to one does not reach the
					// others.
					rfp.moderninha_pagseguro = 1;
					rfp.tipo_cartao_pagseguro = tipo_cartao_pagseguro;
					
					rfp.label_pagseguro = mdlabel_pagseguro;
					rfp.terminal_serial_number = mdterminal_serial_number;
					rfp.transaction_code = mdtransaction_code;
					rfp.transaction_id = mdtransaction_id;
					rfp.holder_pagseguro = mdholder_pagseguro;
					rfp.bin_pagseguro = mdbin_pagseguro;
					rfp.card_application = mdcard_application;
					rfp.card_cryptogram = mdcard_cryptogram;
					rfp.holder_name = mdholder_name;
					rfp.extended_holder_name = mdextended_holder_name;
					rfp.user_reference_pagseguro = mduser_reference_pagseguro;
					rfp.buyer_name_pagseguro = mdbuyer_name_pagseguro;
					rfp.available_balance = mdavailable_balance;
					rfp.message_pagseguro = mdmessage_pagseguro;
					// flag_pix and cvNumber are copied as given. Unlike the fourteen card strings,
					// cvNumber gets no null-to-empty step, so a null argument stays null in rfp
					// and in its request pair.
					rfp.flag_pix = flag_pix;
					rfp.cvNumber = cvNumber;
				} catch(Exception erro) {
					// A failure while filling is handled like a normalisation failure: log, toast
					// with the attempt number, clear the flag, count, and call again with the
					// values gathered so far.
					erro.printStackTrace();
					FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): "+countTentativas);
					TransacaoCaixa.validoInserirCancelarVendaWeb = false;
					countTentativas++;
					try { salvarVendaFormaPagamento(clienteConexao, sQtdParcelas, DescricaoFormaPagamento, valorPago, DataVenda, HoraVenda, NSU, ValorTotal, sNomeCartao, mdlabel_pagseguro, tipo_cartao_pagseguro, mdterminal_serial_number, mdtransaction_code, mdtransaction_id, mdholder_pagseguro, mdbin_pagseguro, mdcard_application, mdcard_cryptogram, mdholder_name, mdextended_holder_name, mduser_reference_pagseguro, mdbuyer_name_pagseguro, mdavailable_balance, mdmessage_pagseguro, flag_pix, codigoVendaAux, cvNumber);
					} catch(Exception err) {err.printStackTrace();}
				}
			}
			// Retries without an attempt limit. The loop ends on valido 1, on the early return
			// when the product JSON is null, or when an exception escapes to the outer catch. One
			// such exception is an interrupt during the offline wait, which sits outside the inner
			// try.
			boolean concluido = false;
			while(!concluido) {
				// Connectivity is checked before every attempt using the current context from
				// Constantes. While the check fails, no request is built and the loop only waits
				// and counts.
				if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
					try {
						// The parameter list is rebuilt on every attempt, so a retry picks up the
						// current CaixaActivity.codigoVenda and asks again for the product JSON.
						List<Pair<String, String>> parametros = new ArrayList<Pair<String, String>>();
						
						// Prefers the sale code held in CaixaActivity and falls back to
						// codigoVendaAux only when the held code is zero or negative and the
						// argument is positive. Examples: 12 and 57 send 12; 0 and 57 send 57; 0
						// and 0 send 0. The codigo_venda_aux pair below always carries the
						// argument itself.
						int codVenda = CaixaActivity.codigoVenda;
						if(codVenda <= 0 && codigoVendaAux > 0)
							codVenda = codigoVendaAux;
						
						// metodo names the server operation. inserirVendaFormaPagamento is also
						// the operation named by the variant that carries a pending line code.
						parametros.add(new Pair<String, String>("metodo", "inserirVendaFormaPagamento"));
						parametros.add(new Pair<String, String>("cliente_conexao", clienteConexao));
						// Device, card mode, language, store and user values come from Constantes
						// at send time, not from the arguments, so they follow whatever Constantes
						// holds when each attempt runs.
						parametros.add(new Pair<String, String>("imei_dispositivo", Constantes.imei));
						parametros.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
						parametros.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
						parametros.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
						parametros.add(new Pair<String, String>("codigo_venda", Integer.toString(codVenda)));
						parametros.add(new Pair<String, String>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
						parametros.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
						parametros.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(rfp.codigoFormaPagamento)));
						parametros.add(new Pair<String, String>("descricao_forma_pagamento", rfp.descricaoFormaPagamento));
						parametros.add(new Pair<String, String>("qtd_parcelas", Integer.toString(rfp.qtdParcelas)));
						// Amounts go through Float.toString, so a whole value carries a trailing
						// .0: 30 becomes "30.0", and a tiny value can appear in exponent form, as
						// Float.toString does for magnitudes below 0.001.
						parametros.add(new Pair<String, String>("valor_pago", Float.toString(rfp.valorPago)));
						parametros.add(new Pair<String, String>("valor_recebido", Float.toString(rfp.valorRecebido)));
						parametros.add(new Pair<String, String>("valor_troco", Float.toString(rfp.valorTroco)));
						parametros.add(new Pair<String, String>("flag_cancelado", Integer.toString(rfp.flagCancelado)));
						parametros.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", rfp.CODIGO_MODALIDADE_PAGAMENTO));
						parametros.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", rfp.TEXTO_MODALIDADE_PAGAMENTO));
						parametros.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
						parametros.add(new Pair<String, String>("DATA_HORA_TRANSACAO", rfp.DATA_HORA_TRANSACAO));
						parametros.add(new Pair<String, String>("COMPROVANTE_CLIENTE", rfp.COMPROVANTE_CLIENTE));
						parametros.add(new Pair<String, String>("COMPROVANTE_ESTAB", rfp.COMPROVANTE_ESTAB));
						parametros.add(new Pair<String, String>("NOME_INSTITUICAO", rfp.NOME_INSTITUICAO));
						parametros.add(new Pair<String, String>("INDICE_TIPO_CARTAO", rfp.INDICE_TIPO_CARTAO));
						parametros.add(new Pair<String, String>("NSU_SITEF", rfp.NSU_SITEF));
						parametros.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", rfp.NSU_HOST_AUTORIZADOR));
						parametros.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
						parametros.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", rfp.DIGITOS_BIN_CARTAO));
						parametros.add(new Pair<String, String>("SALDO_A_PAGAR", rfp.SALDO_A_PAGAR));
						parametros.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", rfp.VALOR_TOTAL_RECEBIDO));
						parametros.add(new Pair<String, String>("VALOR_ENTRADA", rfp.VALOR_ENTRADA));
						parametros.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", rfp.DATA_PRIMEIRA_PARCELA_COMPRA));
						parametros.add(new Pair<String, String>("VALOR_GORJETA", rfp.VALOR_GORJETA));
						parametros.add(new Pair<String, String>("VALOR_DEVOLUCAO", rfp.VALOR_DEVOLUCAO));
						parametros.add(new Pair<String, String>("VALOR_PAGAMENTO", rfp.VALOR_PAGAMENTO));
						parametros.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", rfp.CODIGO_ESTABELECIMENTO));
						parametros.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfp.CODIGO_REDE_AUTORIZADORA_SERVICO));
						parametros.add(new Pair<String, String>("TAXA_SERVICO", rfp.TAXA_SERVICO));
						parametros.add(new Pair<String, String>("NUMERO_PARCELAS", rfp.NUMERO_PARCELAS));
						parametros.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", rfp.PRIMEIRA_PARCELA_A_VISTA));
						parametros.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", rfp.INTERVALO_DIAS_PARCELA));
						parametros.add(new Pair<String, String>("SE_MES_FECHADO", rfp.SE_MES_FECHADO));
						parametros.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", rfp.NSU_SITEF_ORIGINAL));
						parametros.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", rfp.NSU_CORRESPONDENTE_BANCARIO));
						parametros.add(new Pair<String, String>("cupom_fiscal", rfp.cupom_fiscal));
						parametros.add(new Pair<String, String>("data_fiscal", rfp.data_fiscal));
						parametros.add(new Pair<String, String>("horario", rfp.horario));
						parametros.add(new Pair<String, String>("operador", rfp.operador));
						parametros.add(new Pair<String, String>("sNomeCartao", rfp.sNomeCartao));
						parametros.add(new Pair<String, String>("sNomeProvedor", rfp.sNomeProvedor));
						
						// The two int card fields go through String.valueOf. The string fields
						// after them are the normalised md values, so none of those fourteen is
						// null when normalisation succeeded.
						parametros.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(rfp.moderninha_pagseguro)));
						parametros.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(rfp.tipo_cartao_pagseguro)));
						
						parametros.add(new Pair<String, String>("label_pagseguro", rfp.label_pagseguro));
						parametros.add(new Pair<String, String>("terminal_serial_number", rfp.terminal_serial_number));
						parametros.add(new Pair<String, String>("transaction_code", rfp.transaction_code));
						parametros.add(new Pair<String, String>("transaction_id", rfp.transaction_id));
						parametros.add(new Pair<String, String>("holder_pagseguro", rfp.holder_pagseguro));
						parametros.add(new Pair<String, String>("bin_pagseguro", rfp.bin_pagseguro));
						parametros.add(new Pair<String, String>("card_application", rfp.card_application));
						parametros.add(new Pair<String, String>("card_cryptogram", rfp.card_cryptogram));
						parametros.add(new Pair<String, String>("holder_name", rfp.holder_name));
						parametros.add(new Pair<String, String>("extended_holder_name", rfp.extended_holder_name));
						parametros.add(new Pair<String, String>("user_reference_pagseguro", rfp.user_reference_pagseguro));
						parametros.add(new Pair<String, String>("buyer_name_pagseguro", rfp.buyer_name_pagseguro));
						parametros.add(new Pair<String, String>("available_balance", rfp.available_balance));
						parametros.add(new Pair<String, String>("message_pagseguro", rfp.message_pagseguro));
						parametros.add(new Pair<String, String>("flag_pix", Integer.toString(rfp.flag_pix)));
						parametros.add(new Pair<String, String>("cvNumber", rfp.cvNumber));
						
						try {
							// The product JSON for the sale comes from
							// CaixaActivity.enviarProdutosOfflineVenda, called with the sale code
							// chosen above. A null result makes the whole method return at once:
							// nothing is posted, nothing is appended to the list, and the
							// System.gc call at the end is skipped.
							String json_produtos = CaixaActivity.enviarProdutosOfflineVenda(codVenda);
							if(json_produtos == null) {
								return;
							} else {
								parametros.add(new Pair<String, String>("json_produtos", json_produtos));
							}
						} catch(Exception e) {
							// If building the product JSON throws, the error is only logged, and
							// this attempt's request goes out with no json_produtos entry at all.
							e.printStackTrace();
						}
						
						// Posts every pair to the web service URL from Constantes with two
						// timeouts of 60 000 ms each. A null result is handled next; the reply
						// text otherwise goes through two checks before parsing.
						String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 60*1000, 60*1000);
						// A null reply costs 2 s and one count, and the loop goes straight to the
						// next attempt, so the reply is neither checked nor parsed below and the
						// catch at the bottom of the attempt does not run.
						if(resposta == null) {
							FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): "+countTentativas);
							TransacaoCaixa.validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
							continue;
						}
						
						String INT_FLAG_KEY_URL_INEXISTENTE = "<h1>Object not found!</h1>";
						// The page text is matched as a plain substring. This branch reports,
						// waits 2 s, counts once and goes straight to the next attempt, so the
						// HTML body does not reach the JSON parse below.
						if(resposta.contains(INT_FLAG_KEY_URL_INEXISTENTE)) {
							FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente+" #051. Tentativa(s): "+countTentativas);
							TransacaoCaixa.validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
							continue;
						}
						
						// The reply must be a JSON array whose first element holds the result.
						// getString(0) takes that element as text, and it is parsed again as an
						// object. A reply that is not such an array throws and ends in the catch
						// below, with its 20 s wait.
						JSONArray array = new JSONArray(resposta);
						JSONObject retorno = new JSONObject(array.getString(0));
						// Success requires valido to be exactly 1. Any other number takes the
						// rejection branch, and a missing valido key throws into the catch.
						if(retorno.getInt("valido") == 1) {
							
							try {
								// Hands the whole result object to
								// CaixaActivity.atualizarStatusProdutosOffline. A failure there is
								// only logged, so the line is still recorded and the loop still
								// ends.
								CaixaActivity.atualizarStatusProdutosOffline(retorno);
							} catch(Exception e) {
								e.printStackTrace();
							}
							
							// Stores the id the server assigned to this line on rfp. If
							// CaixaActivity holds a pending discount, that id becomes the
							// discount's codigo_venda_forma_pagamento_pai, linking it to this
							// payment line. A missing id key throws into the catch before the line
							// is appended.
							rfp.codigoVendaFormaPagamento = retorno.getInt("codigo_venda_forma_pagamento");
							if(CaixaActivity.valorDescontoPendenteSalvarBanco != null) {
								CaixaActivity.valorDescontoPendenteSalvarBanco.codigo_venda_forma_pagamento_pai = rfp.codigoVendaFormaPagamento;
							}
							// Only an accepted line reaches the shared list, and only after its
							// server id is set. Setting concluido then ends the loop on the next
							// check.
							CaixaActivity.arrRelacaoFormaPagamento.add(rfp);
							concluido = true;
						} else {
							// A rejection shows the server's mensagem with the attempt number,
							// waits 2 s, and repeats the whole attempt with a rebuilt request. A
							// missing mensagem key throws into the catch instead.
							FuncoesGlobal.showToast(retorno.getString("mensagem")+" #061. Tentativa(s): "+countTentativas);
							TransacaoCaixa.validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
						}						
					} catch(Exception e) {
						// Reached on any exception in the attempt, such as a reply that does not
						// parse or an interrupt during one of the 2 s waits above. It appends the
						// exception text to the toast and waits 20 s, ten times the other delays,
						// before the next attempt.
						e.printStackTrace();
						FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): "+countTentativas+""+e);
						TransacaoCaixa.validoInserirCancelarVendaWeb = false;
						countTentativas++;
						Thread.sleep(20000);
					}					
				} else {
					// Offline branch: report, clear the flag, wait 2 s, then count. Here the
					// counter rises after the wait rather than before it, but the shown number is
					// still the pre-increment value.
					FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): "+countTentativas);
					TransacaoCaixa.validoInserirCancelarVendaWeb = false;
					Thread.sleep(2000);
					countTentativas++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the loop ends by acceptance or by an exception reaching the outer catch. It
		// does not run after the early return for a null product JSON.
		System.gc();
	}
	/**
	 * Same save flow for a line that carries a pending code. The request adds
	 * codigo_venda_forma_pagamento_pendente and uses codigoVendaAux as the sale code. On
	 * acceptance it only ends the loop; it reads no id from the reply and appends nothing to
	 * CaixaActivity.arrRelacaoFormaPagamento.
	 */
	public static void salvarVendaFormaPagamentoMaquinetaDinamica(String clienteConexao, String QuantidadeParcelas, String DescricaoFormaPagamento, float valorPago,
			String DataVenda, String HoraVenda, String NSU, String ValorTotal, String sNomeCartao, String moderninha_label_pagseguro,
			int tipo_cartao_pagseguro, String terminal_serial_number, String transaction_code, String transaction_id, 
			String holder_pagseguro, String bin_pagseguro, String card_application, String card_cryptogram, 
			String holder_name, String extended_holder_name, String user_reference_pagseguro, String buyer_name_pagseguro,
			String available_balance, String message_pagseguro, int flag_pix, int codigoVendaAux, String cvNumber, int codigoPendente) {

		try {
			String sQtdParcelas;
			// The null-count default, normalisation and fill steps below match
			// salvarVendaFormaPagamento field for field, including the fixed payment code 1 and
			// the four NSU copies.
			if (QuantidadeParcelas == null)
				sQtdParcelas = "1";
			else
				sQtdParcelas = QuantidadeParcelas;
			RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
			
			TransacaoCaixa.validoInserirCancelarVendaWeb = true;
			
			String sTextoModalidade = null, sCodigoModalidade = null, sCupomFiscal = null, sDataFiscal = null, sHorario = null;
			String mdlabel_pagseguro, mdterminal_serial_number, mdtransaction_code, mdtransaction_id,
			mdholder_pagseguro,	mdbin_pagseguro, mdcard_application, mdcard_cryptogram,
			mdholder_name, mdextended_holder_name, mduser_reference_pagseguro, mdbuyer_name_pagseguro,
			mdavailable_balance, mdmessage_pagseguro; 
			boolean dadosVerificados = true;
			
			try {
				sTextoModalidade = "A_VISTA";
				if ((Integer.parseInt(sQtdParcelas)) > 1)
					sTextoModalidade = "A_PRAZO";

				// Same card-type mapping as the first method: 1, 2 and 3 give "01", "02" and "03",
				// and anything else gives "04".
				sCodigoModalidade = tipo_cartao_pagseguro == 2 ? "02" :
					tipo_cartao_pagseguro == 1 ? "01" :
					tipo_cartao_pagseguro == 3 ? "03" :
																			"04";
				sCupomFiscal = "";
				sDataFiscal = (new SimpleDateFormat("yyyyMMdd")).format(new Date());
				sHorario = (new SimpleDateFormat("HHmmss")).format(new Date());
				
				mdlabel_pagseguro = moderninha_label_pagseguro == null ? "" : moderninha_label_pagseguro;
				mdterminal_serial_number = terminal_serial_number == null ? "" : terminal_serial_number;
				mdtransaction_code = transaction_code == null ? "" : transaction_code;
				mdtransaction_id = transaction_id == null ? "" : transaction_id;
				mdholder_pagseguro = holder_pagseguro == null ? "" : holder_pagseguro;
				mdbin_pagseguro = bin_pagseguro == null ? "" : bin_pagseguro;
				mdcard_application = card_application == null ? "" : card_application;
				mdcard_cryptogram = card_cryptogram == null ? "" : card_cryptogram;
				mdholder_name = holder_name == null ? "" : holder_name;
				mdextended_holder_name = extended_holder_name == null ? "" : extended_holder_name;
				mduser_reference_pagseguro = user_reference_pagseguro == null ? "" : user_reference_pagseguro;
				mdbuyer_name_pagseguro = buyer_name_pagseguro == null ? "" : buyer_name_pagseguro;
				mdavailable_balance = available_balance == null ? "" : available_balance;
				mdmessage_pagseguro = message_pagseguro == null ? "" : message_pagseguro;
				
			} catch(Exception erro) {
				// nova tentativa com os valores recebidos
				mdlabel_pagseguro = moderninha_label_pagseguro;
				mdterminal_serial_number = terminal_serial_number;
				mdtransaction_code = transaction_code;
				mdtransaction_id = transaction_id;
				mdholder_pagseguro = holder_pagseguro;
				mdbin_pagseguro = bin_pagseguro;
				mdcard_application = card_application;
				mdcard_cryptogram = card_cryptogram;
				mdholder_name = holder_name;
				mdextended_holder_name = extended_holder_name;
				mduser_reference_pagseguro = user_reference_pagseguro;
				mdbuyer_name_pagseguro = buyer_name_pagseguro;
				mdavailable_balance = available_balance;
				mdmessage_pagseguro = message_pagseguro;
				dadosVerificados = false;
				erro.printStackTrace();
				FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): "+countTentativas);
				TransacaoCaixa.validoInserirCancelarVendaWeb = false;
				countTentativas++;
				// The self-call carries codigoPendente along, so the retried call sends the same
				// pending code and applies the same rule for fetching product JSON.
				try { salvarVendaFormaPagamentoMaquinetaDinamica(clienteConexao, sQtdParcelas, DescricaoFormaPagamento, valorPago, DataVenda, HoraVenda, NSU, ValorTotal, sNomeCartao, mdlabel_pagseguro, tipo_cartao_pagseguro, mdterminal_serial_number, mdtransaction_code, mdtransaction_id, mdholder_pagseguro, mdbin_pagseguro, mdcard_application, mdcard_cryptogram, mdholder_name, mdextended_holder_name, mduser_reference_pagseguro, mdbuyer_name_pagseguro, mdavailable_balance, mdmessage_pagseguro, flag_pix, codigoVendaAux, cvNumber, codigoPendente);
				} catch(Exception err) {err.printStackTrace();}
			}
			
			if (dadosVerificados) {
				try {
					rfp.codigoFormaPagamento = 1;
					rfp.descricaoFormaPagamento = DescricaoFormaPagamento;
					rfp.qtdParcelas = Integer.parseInt(sQtdParcelas);
					rfp.valorPago = valorPago;
					rfp.valorRecebido = valorPago;
					rfp.valorTroco = 0;
					rfp.flagCancelado = 0;

					rfp.CODIGO_MODALIDADE_PAGAMENTO = sCodigoModalidade;
					rfp.TEXTO_MODALIDADE_PAGAMENTO = sTextoModalidade;
					rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
					rfp.DATA_HORA_TRANSACAO = DataVenda + " " + HoraVenda;
					rfp.COMPROVANTE_CLIENTE = "";
					rfp.COMPROVANTE_ESTAB = "";
					rfp.NOME_INSTITUICAO = "";
					rfp.INDICE_TIPO_CARTAO = "";
					rfp.NSU_SITEF = NSU;
					rfp.NSU_HOST_AUTORIZADOR = NSU;
					rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
					rfp.DIGITOS_BIN_CARTAO = "";

					rfp.SALDO_A_PAGAR = "0";
					rfp.VALOR_TOTAL_RECEBIDO = ValorTotal;
					rfp.VALOR_ENTRADA = "0";
					rfp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
					rfp.VALOR_GORJETA = "";
					rfp.VALOR_DEVOLUCAO = "";
					rfp.VALOR_PAGAMENTO = ValorTotal;
					rfp.CODIGO_ESTABELECIMENTO = "";
					rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";

					rfp.TAXA_SERVICO = "";
					rfp.NUMERO_PARCELAS = sQtdParcelas;
					rfp.PRIMEIRA_PARCELA_A_VISTA = "";
					rfp.INTERVALO_DIAS_PARCELA = "";
					rfp.SE_MES_FECHADO = "";
					rfp.NSU_SITEF_ORIGINAL = NSU;
					rfp.NSU_CORRESPONDENTE_BANCARIO = NSU;

					rfp.cupom_fiscal = sCupomFiscal;
					rfp.data_fiscal = sDataFiscal;
					rfp.horario = sHorario;
					rfp.operador = Constantes.getLoginUsuario();
					rfp.sNomeCartao = sNomeCartao;
					rfp.sNomeProvedor = "CAIXA";

					// Same fixed marker and provider text as the first builder. This is a separate
					// copy, so a change made in one builder has to be repeated here to keep the
					// requests alike.
					rfp.moderninha_pagseguro = 1;
					rfp.tipo_cartao_pagseguro = tipo_cartao_pagseguro;
					
					rfp.label_pagseguro = mdlabel_pagseguro;
					rfp.terminal_serial_number = mdterminal_serial_number;
					rfp.transaction_code = mdtransaction_code;
					rfp.transaction_id = mdtransaction_id;
					rfp.holder_pagseguro = mdholder_pagseguro;
					rfp.bin_pagseguro = mdbin_pagseguro;
					rfp.card_application = mdcard_application;
					rfp.card_cryptogram = mdcard_cryptogram;
					rfp.holder_name = mdholder_name;
					rfp.extended_holder_name = mdextended_holder_name;
					rfp.user_reference_pagseguro = mduser_reference_pagseguro;
					rfp.buyer_name_pagseguro = mdbuyer_name_pagseguro;
					rfp.available_balance = mdavailable_balance;
					rfp.message_pagseguro = mdmessage_pagseguro;
					rfp.flag_pix = flag_pix;
					rfp.cvNumber = cvNumber;
				} catch(Exception erro) {
					erro.printStackTrace();
					FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): "+countTentativas);
					TransacaoCaixa.validoInserirCancelarVendaWeb = false;
					countTentativas++;
					try { salvarVendaFormaPagamentoMaquinetaDinamica(clienteConexao, sQtdParcelas, DescricaoFormaPagamento, valorPago, DataVenda, HoraVenda, NSU, ValorTotal, sNomeCartao, mdlabel_pagseguro, tipo_cartao_pagseguro, mdterminal_serial_number, mdtransaction_code, mdtransaction_id, mdholder_pagseguro, mdbin_pagseguro, mdcard_application, mdcard_cryptogram, mdholder_name, mdextended_holder_name, mduser_reference_pagseguro, mdbuyer_name_pagseguro, mdavailable_balance, mdmessage_pagseguro, flag_pix, codigoVendaAux, cvNumber, codigoPendente);
					} catch(Exception err) {err.printStackTrace();}
				}
			}
			// Same unbounded loop and waits as salvarVendaFormaPagamento: 2 s when offline,
			// rejected or on a null or not-found reply, 20 s on any exception.
			boolean concluido = false;
			// Unlike the first method, there is no early return in this loop, so it ends only on
			// valido 1 or when an exception reaches the outer catch.
			while(!concluido) {
				if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
					try {
						List<Pair<String, String>> parametros = new ArrayList<Pair<String, String>>();
						
						// Names the same server operation as salvarVendaFormaPagamento. The extra
						// pending code added after the card fields is what sets this request
						// apart.
						parametros.add(new Pair<String, String>("metodo", "inserirVendaFormaPagamento"));
						parametros.add(new Pair<String, String>("cliente_conexao", clienteConexao));
						parametros.add(new Pair<String, String>("imei_dispositivo", Constantes.imei));
						parametros.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
						parametros.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
						parametros.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
						// Both codigo_venda and codigo_venda_aux carry codigoVendaAux.
						// CaixaActivity.codigoVenda is not read anywhere in this method.
						parametros.add(new Pair<String, String>("codigo_venda", Integer.toString(codigoVendaAux)));
						parametros.add(new Pair<String, String>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
						parametros.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
						parametros.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(rfp.codigoFormaPagamento)));
						parametros.add(new Pair<String, String>("descricao_forma_pagamento", rfp.descricaoFormaPagamento));
						parametros.add(new Pair<String, String>("qtd_parcelas", Integer.toString(rfp.qtdParcelas)));
						parametros.add(new Pair<String, String>("valor_pago", Float.toString(rfp.valorPago)));
						parametros.add(new Pair<String, String>("valor_recebido", Float.toString(rfp.valorRecebido)));
						parametros.add(new Pair<String, String>("valor_troco", Float.toString(rfp.valorTroco)));
						parametros.add(new Pair<String, String>("flag_cancelado", Integer.toString(rfp.flagCancelado)));
						parametros.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", rfp.CODIGO_MODALIDADE_PAGAMENTO));
						parametros.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", rfp.TEXTO_MODALIDADE_PAGAMENTO));
						parametros.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
						parametros.add(new Pair<String, String>("DATA_HORA_TRANSACAO", rfp.DATA_HORA_TRANSACAO));
						parametros.add(new Pair<String, String>("COMPROVANTE_CLIENTE", rfp.COMPROVANTE_CLIENTE));
						parametros.add(new Pair<String, String>("COMPROVANTE_ESTAB", rfp.COMPROVANTE_ESTAB));
						parametros.add(new Pair<String, String>("NOME_INSTITUICAO", rfp.NOME_INSTITUICAO));
						parametros.add(new Pair<String, String>("INDICE_TIPO_CARTAO", rfp.INDICE_TIPO_CARTAO));
						parametros.add(new Pair<String, String>("NSU_SITEF", rfp.NSU_SITEF));
						parametros.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", rfp.NSU_HOST_AUTORIZADOR));
						parametros.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
						parametros.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", rfp.DIGITOS_BIN_CARTAO));
						parametros.add(new Pair<String, String>("SALDO_A_PAGAR", rfp.SALDO_A_PAGAR));
						parametros.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", rfp.VALOR_TOTAL_RECEBIDO));
						parametros.add(new Pair<String, String>("VALOR_ENTRADA", rfp.VALOR_ENTRADA));
						parametros.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", rfp.DATA_PRIMEIRA_PARCELA_COMPRA));
						parametros.add(new Pair<String, String>("VALOR_GORJETA", rfp.VALOR_GORJETA));
						parametros.add(new Pair<String, String>("VALOR_DEVOLUCAO", rfp.VALOR_DEVOLUCAO));
						parametros.add(new Pair<String, String>("VALOR_PAGAMENTO", rfp.VALOR_PAGAMENTO));
						parametros.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", rfp.CODIGO_ESTABELECIMENTO));
						parametros.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfp.CODIGO_REDE_AUTORIZADORA_SERVICO));
						parametros.add(new Pair<String, String>("TAXA_SERVICO", rfp.TAXA_SERVICO));
						parametros.add(new Pair<String, String>("NUMERO_PARCELAS", rfp.NUMERO_PARCELAS));
						parametros.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", rfp.PRIMEIRA_PARCELA_A_VISTA));
						parametros.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", rfp.INTERVALO_DIAS_PARCELA));
						parametros.add(new Pair<String, String>("SE_MES_FECHADO", rfp.SE_MES_FECHADO));
						parametros.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", rfp.NSU_SITEF_ORIGINAL));
						parametros.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", rfp.NSU_CORRESPONDENTE_BANCARIO));
						parametros.add(new Pair<String, String>("cupom_fiscal", rfp.cupom_fiscal));
						parametros.add(new Pair<String, String>("data_fiscal", rfp.data_fiscal));
						parametros.add(new Pair<String, String>("horario", rfp.horario));
						parametros.add(new Pair<String, String>("operador", rfp.operador));
						parametros.add(new Pair<String, String>("sNomeCartao", rfp.sNomeCartao));
						parametros.add(new Pair<String, String>("sNomeProvedor", rfp.sNomeProvedor));
						
						parametros.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(rfp.moderninha_pagseguro)));
						parametros.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(rfp.tipo_cartao_pagseguro)));
						
						parametros.add(new Pair<String, String>("label_pagseguro", rfp.label_pagseguro));
						parametros.add(new Pair<String, String>("terminal_serial_number", rfp.terminal_serial_number));
						parametros.add(new Pair<String, String>("transaction_code", rfp.transaction_code));
						parametros.add(new Pair<String, String>("transaction_id", rfp.transaction_id));
						parametros.add(new Pair<String, String>("holder_pagseguro", rfp.holder_pagseguro));
						parametros.add(new Pair<String, String>("bin_pagseguro", rfp.bin_pagseguro));
						parametros.add(new Pair<String, String>("card_application", rfp.card_application));
						parametros.add(new Pair<String, String>("card_cryptogram", rfp.card_cryptogram));
						parametros.add(new Pair<String, String>("holder_name", rfp.holder_name));
						parametros.add(new Pair<String, String>("extended_holder_name", rfp.extended_holder_name));
						parametros.add(new Pair<String, String>("user_reference_pagseguro", rfp.user_reference_pagseguro));
						parametros.add(new Pair<String, String>("buyer_name_pagseguro", rfp.buyer_name_pagseguro));
						parametros.add(new Pair<String, String>("available_balance", rfp.available_balance));
						parametros.add(new Pair<String, String>("message_pagseguro", rfp.message_pagseguro));
						parametros.add(new Pair<String, String>("flag_pix", Integer.toString(rfp.flag_pix)));
						parametros.add(new Pair<String, String>("cvNumber", rfp.cvNumber));
						
						// The pending code is sent as given, including 0. A value of 0 also
						// decides, just below, that product JSON is fetched for the sale.
						parametros.add(new Pair<String, String>("codigo_venda_forma_pagamento_pendente", Integer.toString(codigoPendente)));
						
						try {
							String json_produtos;
							// Products are fetched only when codigoPendente is 0; any other value
							// sends an empty json_produtos. A null from the fetch also becomes an
							// empty entry rather than ending the method. Example: pending code 0
							// with a null fetch sends json_produtos as empty text, and the post
							// still goes out.
							if(codigoPendente == 0)
								json_produtos = CaixaActivity.enviarProdutosOfflineVenda(codigoVendaAux);
							else
								json_produtos = "";
							
							if(json_produtos == null) {
								parametros.add(new Pair<String, String>("json_produtos", ""));
							} else {
								parametros.add(new Pair<String, String>("json_produtos", json_produtos));
							}
						} catch(Exception e) {
							// A fetch that throws is only logged, and this attempt's request has
							// no json_produtos pair at all, unlike the null case, which still
							// sends an empty one.
							e.printStackTrace();
						}
						
						// Same post, timeouts and null/not-found handling as the first method,
						// each costing 2 s and one count before the next attempt.
						String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 60*1000, 60*1000);
						if(resposta == null) {
							FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): "+countTentativas);
							TransacaoCaixa.validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
							continue;
						}
						
						String INT_FLAG_KEY_URL_INEXISTENTE = "<h1>Object not found!</h1>";
						if(resposta.contains(INT_FLAG_KEY_URL_INEXISTENTE)) {
							FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente+" #051. Tentativa(s): "+countTentativas);
							TransacaoCaixa.validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
							continue;
						}
						
						JSONArray array = new JSONArray(resposta);
						JSONObject retorno = new JSONObject(array.getString(0));
						// Acceptance just ends the loop. Nothing in retorno beyond valido is read,
						// and no local list is changed.
						if(retorno.getInt("valido") == 1) {
							concluido = true;
						} else {
							FuncoesGlobal.showToast(retorno.getString("mensagem")+" #061. Tentativa(s): "+countTentativas);
							TransacaoCaixa.validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
						}						
					} catch(Exception e) {
						// Any exception in the attempt, including an interrupt during one of the 2
						// s waits above, leads to a 20 s wait here before the next attempt.
						e.printStackTrace();
						FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): "+countTentativas+""+e);
						TransacaoCaixa.validoInserirCancelarVendaWeb = false;
						countTentativas++;
						Thread.sleep(20000);
					}					
				} else {
					FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): "+countTentativas);
					TransacaoCaixa.validoInserirCancelarVendaWeb = false;
					Thread.sleep(2000);
					countTentativas++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after acceptance or after an exception escapes the loop; this method has no
		// early return that skips it.
		System.gc();
	}
	
	
	/**
	 * Sends the same payment fields as an update through
	 * atualizarVendaFormaPagamentoModoTefRapido, keyed by codigoVendaAux and the pending line
	 * code. The request carries no device id and no product JSON. Acceptance only ends the retry
	 * loop, with no change to CaixaActivity state.
	 */
	public static void salvarVendaFormaPagamentoModoTefRapido(String clienteConexao, String QuantidadeParcelas, String DescricaoFormaPagamento, float valorPago,
			String DataVenda, String HoraVenda, String NSU, String ValorTotal, String sNomeCartao, String moderninha_label_pagseguro,
			int tipo_cartao_pagseguro, String terminal_serial_number, String transaction_code, String transaction_id, 
			String holder_pagseguro, String bin_pagseguro, String card_application, String card_cryptogram, 
			String holder_name, String extended_holder_name, String user_reference_pagseguro, String buyer_name_pagseguro,
			String available_balance, String message_pagseguro, int flag_pix, int codigoVendaAux, String cvNumber, int codigoPendente) {

		try {
			String sQtdParcelas;
			if (QuantidadeParcelas == null)
				sQtdParcelas = "1";
			else
				sQtdParcelas = QuantidadeParcelas;
			RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
			
			// Reset for this call. As in the other save methods, a failure before a later
			// acceptance leaves the flag false when the method returns.
			TransacaoCaixa.validoInserirCancelarVendaWeb = true;
			
			String sTextoModalidade = null, sCodigoModalidade = null, sCupomFiscal = null, sDataFiscal = null, sHorario = null;
			String mdlabel_pagseguro, mdterminal_serial_number, mdtransaction_code, mdtransaction_id,
			mdholder_pagseguro,	mdbin_pagseguro, mdcard_application, mdcard_cryptogram,
			mdholder_name, mdextended_holder_name, mduser_reference_pagseguro, mdbuyer_name_pagseguro,
			mdavailable_balance, mdmessage_pagseguro; 
			boolean dadosVerificados = true;
			
			try {
				sTextoModalidade = "A_VISTA";
				if ((Integer.parseInt(sQtdParcelas)) > 1)
					sTextoModalidade = "A_PRAZO";

				sCodigoModalidade = tipo_cartao_pagseguro == 2 ? "02" :
					tipo_cartao_pagseguro == 1 ? "01" :
					tipo_cartao_pagseguro == 3 ? "03" :
																			"04";
				sCupomFiscal = "";
				sDataFiscal = (new SimpleDateFormat("yyyyMMdd")).format(new Date());
				sHorario = (new SimpleDateFormat("HHmmss")).format(new Date());
				
				mdlabel_pagseguro = moderninha_label_pagseguro == null ? "" : moderninha_label_pagseguro;
				mdterminal_serial_number = terminal_serial_number == null ? "" : terminal_serial_number;
				mdtransaction_code = transaction_code == null ? "" : transaction_code;
				mdtransaction_id = transaction_id == null ? "" : transaction_id;
				mdholder_pagseguro = holder_pagseguro == null ? "" : holder_pagseguro;
				mdbin_pagseguro = bin_pagseguro == null ? "" : bin_pagseguro;
				mdcard_application = card_application == null ? "" : card_application;
				mdcard_cryptogram = card_cryptogram == null ? "" : card_cryptogram;
				mdholder_name = holder_name == null ? "" : holder_name;
				mdextended_holder_name = extended_holder_name == null ? "" : extended_holder_name;
				mduser_reference_pagseguro = user_reference_pagseguro == null ? "" : user_reference_pagseguro;
				mdbuyer_name_pagseguro = buyer_name_pagseguro == null ? "" : buyer_name_pagseguro;
				mdavailable_balance = available_balance == null ? "" : available_balance;
				mdmessage_pagseguro = message_pagseguro == null ? "" : message_pagseguro;
				
			} catch(Exception erro) {
				// nova tentativa com os valores recebidos
				mdlabel_pagseguro = moderninha_label_pagseguro;
				mdterminal_serial_number = terminal_serial_number;
				mdtransaction_code = transaction_code;
				mdtransaction_id = transaction_id;
				mdholder_pagseguro = holder_pagseguro;
				mdbin_pagseguro = bin_pagseguro;
				mdcard_application = card_application;
				mdcard_cryptogram = card_cryptogram;
				mdholder_name = holder_name;
				mdextended_holder_name = extended_holder_name;
				mduser_reference_pagseguro = user_reference_pagseguro;
				mdbuyer_name_pagseguro = buyer_name_pagseguro;
				mdavailable_balance = available_balance;
				mdmessage_pagseguro = message_pagseguro;
				dadosVerificados = false;
				erro.printStackTrace();
				FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): "+countTentativas);
				TransacaoCaixa.validoInserirCancelarVendaWeb = false;
				countTentativas++;
				// Retries normalisation failures through a self-call under this method's own name,
				// carrying codigoPendente, so the retried call sends the same update.
				try { salvarVendaFormaPagamentoModoTefRapido(clienteConexao, sQtdParcelas, DescricaoFormaPagamento, valorPago, DataVenda, HoraVenda, NSU, ValorTotal, sNomeCartao, mdlabel_pagseguro, tipo_cartao_pagseguro, mdterminal_serial_number, mdtransaction_code, mdtransaction_id, mdholder_pagseguro, mdbin_pagseguro, mdcard_application, mdcard_cryptogram, mdholder_name, mdextended_holder_name, mduser_reference_pagseguro, mdbuyer_name_pagseguro, mdavailable_balance, mdmessage_pagseguro, flag_pix, codigoVendaAux, cvNumber, codigoPendente);
				} catch(Exception err) {err.printStackTrace();}
			}
			
			if (dadosVerificados) {
				try {
					rfp.codigoFormaPagamento = 1;
					rfp.descricaoFormaPagamento = DescricaoFormaPagamento;
					rfp.qtdParcelas = Integer.parseInt(sQtdParcelas);
					rfp.valorPago = valorPago;
					rfp.valorRecebido = valorPago;
					rfp.valorTroco = 0;
					rfp.flagCancelado = 0;

					rfp.CODIGO_MODALIDADE_PAGAMENTO = sCodigoModalidade;
					rfp.TEXTO_MODALIDADE_PAGAMENTO = sTextoModalidade;
					rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
					rfp.DATA_HORA_TRANSACAO = DataVenda + " " + HoraVenda;
					rfp.COMPROVANTE_CLIENTE = "";
					rfp.COMPROVANTE_ESTAB = "";
					rfp.NOME_INSTITUICAO = "";
					rfp.INDICE_TIPO_CARTAO = "";
					rfp.NSU_SITEF = NSU;
					rfp.NSU_HOST_AUTORIZADOR = NSU;
					rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
					rfp.DIGITOS_BIN_CARTAO = "";

					rfp.SALDO_A_PAGAR = "0";
					rfp.VALOR_TOTAL_RECEBIDO = ValorTotal;
					rfp.VALOR_ENTRADA = "0";
					rfp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
					rfp.VALOR_GORJETA = "";
					rfp.VALOR_DEVOLUCAO = "";
					rfp.VALOR_PAGAMENTO = ValorTotal;
					rfp.CODIGO_ESTABELECIMENTO = "";
					rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";

					rfp.TAXA_SERVICO = "";
					rfp.NUMERO_PARCELAS = sQtdParcelas;
					rfp.PRIMEIRA_PARCELA_A_VISTA = "";
					rfp.INTERVALO_DIAS_PARCELA = "";
					rfp.SE_MES_FECHADO = "";
					rfp.NSU_SITEF_ORIGINAL = NSU;
					rfp.NSU_CORRESPONDENTE_BANCARIO = NSU;

					rfp.cupom_fiscal = sCupomFiscal;
					rfp.data_fiscal = sDataFiscal;
					rfp.horario = sHorario;
					rfp.operador = Constantes.getLoginUsuario();
					rfp.sNomeCartao = sNomeCartao;
					rfp.sNomeProvedor = "CAIXA";

					rfp.moderninha_pagseguro = 1;
					rfp.tipo_cartao_pagseguro = tipo_cartao_pagseguro;
					
					rfp.label_pagseguro = mdlabel_pagseguro;
					rfp.terminal_serial_number = mdterminal_serial_number;
					rfp.transaction_code = mdtransaction_code;
					rfp.transaction_id = mdtransaction_id;
					rfp.holder_pagseguro = mdholder_pagseguro;
					rfp.bin_pagseguro = mdbin_pagseguro;
					rfp.card_application = mdcard_application;
					rfp.card_cryptogram = mdcard_cryptogram;
					rfp.holder_name = mdholder_name;
					rfp.extended_holder_name = mdextended_holder_name;
					rfp.user_reference_pagseguro = mduser_reference_pagseguro;
					rfp.buyer_name_pagseguro = mdbuyer_name_pagseguro;
					rfp.available_balance = mdavailable_balance;
					rfp.message_pagseguro = mdmessage_pagseguro;
					rfp.flag_pix = flag_pix;
					rfp.cvNumber = cvNumber;
				} catch(Exception erro) {
					erro.printStackTrace();
					FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): "+countTentativas);
					TransacaoCaixa.validoInserirCancelarVendaWeb = false;
					countTentativas++;
					try { salvarVendaFormaPagamentoModoTefRapido(clienteConexao, sQtdParcelas, DescricaoFormaPagamento, valorPago, DataVenda, HoraVenda, NSU, ValorTotal, sNomeCartao, mdlabel_pagseguro, tipo_cartao_pagseguro, mdterminal_serial_number, mdtransaction_code, mdtransaction_id, mdholder_pagseguro, mdbin_pagseguro, mdcard_application, mdcard_cryptogram, mdholder_name, mdextended_holder_name, mduser_reference_pagseguro, mdbuyer_name_pagseguro, mdavailable_balance, mdmessage_pagseguro, flag_pix, codigoVendaAux, cvNumber, codigoPendente);
					} catch(Exception err) {err.printStackTrace();}
				}
			}
			boolean concluido = false;
			// Same unbounded loop as the other save methods: 2 s after an offline check, a null,
			// not-found or rejected reply, and 20 s after an exception.
			while(!concluido) {
				if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
					try {
						List<Pair<String, String>> parametros = new ArrayList<Pair<String, String>>();
						
						
						// Server operation for this path. Unlike the insert requests, the pairs
						// that follow include no imei_dispositivo entry.
						parametros.add(new Pair<String, String>("metodo", "atualizarVendaFormaPagamentoModoTefRapido"));
						
						
							parametros.add(new Pair<String, String>("cliente_conexao", clienteConexao));
							parametros.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
							parametros.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
							parametros.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
							// The sale code comes only from codigoVendaAux, for both codigo_venda
							// and codigo_venda_aux. CaixaActivity.codigoVenda is not consulted.
							parametros.add(new Pair<String, String>("codigo_venda", Integer.toString(codigoVendaAux)));
							parametros.add(new Pair<String, String>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
							parametros.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
							
							
								parametros.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(rfp.codigoFormaPagamento)));
								parametros.add(new Pair<String, String>("descricao_forma_pagamento", rfp.descricaoFormaPagamento));
								parametros.add(new Pair<String, String>("qtd_parcelas", Integer.toString(rfp.qtdParcelas)));
								parametros.add(new Pair<String, String>("valor_pago", Float.toString(rfp.valorPago)));
								parametros.add(new Pair<String, String>("valor_recebido", Float.toString(rfp.valorRecebido)));
								parametros.add(new Pair<String, String>("valor_troco", Float.toString(rfp.valorTroco)));
								parametros.add(new Pair<String, String>("flag_cancelado", Integer.toString(rfp.flagCancelado)));
								parametros.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", rfp.CODIGO_MODALIDADE_PAGAMENTO));
								parametros.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", rfp.TEXTO_MODALIDADE_PAGAMENTO));
								parametros.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
								parametros.add(new Pair<String, String>("DATA_HORA_TRANSACAO", rfp.DATA_HORA_TRANSACAO));
								parametros.add(new Pair<String, String>("COMPROVANTE_CLIENTE", rfp.COMPROVANTE_CLIENTE));
								parametros.add(new Pair<String, String>("COMPROVANTE_ESTAB", rfp.COMPROVANTE_ESTAB));
								parametros.add(new Pair<String, String>("NOME_INSTITUICAO", rfp.NOME_INSTITUICAO));
								parametros.add(new Pair<String, String>("INDICE_TIPO_CARTAO", rfp.INDICE_TIPO_CARTAO));
								parametros.add(new Pair<String, String>("NSU_SITEF", rfp.NSU_SITEF));
								parametros.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", rfp.NSU_HOST_AUTORIZADOR));
								parametros.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
								parametros.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", rfp.DIGITOS_BIN_CARTAO));
								parametros.add(new Pair<String, String>("SALDO_A_PAGAR", rfp.SALDO_A_PAGAR));
								parametros.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", rfp.VALOR_TOTAL_RECEBIDO));
								parametros.add(new Pair<String, String>("VALOR_ENTRADA", rfp.VALOR_ENTRADA));
								parametros.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", rfp.DATA_PRIMEIRA_PARCELA_COMPRA));
								parametros.add(new Pair<String, String>("VALOR_GORJETA", rfp.VALOR_GORJETA));
								parametros.add(new Pair<String, String>("VALOR_DEVOLUCAO", rfp.VALOR_DEVOLUCAO));
								parametros.add(new Pair<String, String>("VALOR_PAGAMENTO", rfp.VALOR_PAGAMENTO));
								parametros.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", rfp.CODIGO_ESTABELECIMENTO));
								parametros.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfp.CODIGO_REDE_AUTORIZADORA_SERVICO));
								parametros.add(new Pair<String, String>("TAXA_SERVICO", rfp.TAXA_SERVICO));
								parametros.add(new Pair<String, String>("NUMERO_PARCELAS", rfp.NUMERO_PARCELAS));
								parametros.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", rfp.PRIMEIRA_PARCELA_A_VISTA));
								parametros.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", rfp.INTERVALO_DIAS_PARCELA));
								parametros.add(new Pair<String, String>("SE_MES_FECHADO", rfp.SE_MES_FECHADO));
								parametros.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", rfp.NSU_SITEF_ORIGINAL));
								parametros.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", rfp.NSU_CORRESPONDENTE_BANCARIO));
								parametros.add(new Pair<String, String>("cupom_fiscal", rfp.cupom_fiscal));
								parametros.add(new Pair<String, String>("data_fiscal", rfp.data_fiscal));
								parametros.add(new Pair<String, String>("horario", rfp.horario));
								parametros.add(new Pair<String, String>("operador", rfp.operador));
								parametros.add(new Pair<String, String>("sNomeCartao", rfp.sNomeCartao));
								parametros.add(new Pair<String, String>("sNomeProvedor", rfp.sNomeProvedor));
								
								parametros.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(rfp.moderninha_pagseguro)));
								parametros.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(rfp.tipo_cartao_pagseguro)));
								
								parametros.add(new Pair<String, String>("label_pagseguro", rfp.label_pagseguro));
								parametros.add(new Pair<String, String>("terminal_serial_number", rfp.terminal_serial_number));
								parametros.add(new Pair<String, String>("transaction_code", rfp.transaction_code));
								parametros.add(new Pair<String, String>("transaction_id", rfp.transaction_id));
								parametros.add(new Pair<String, String>("holder_pagseguro", rfp.holder_pagseguro));
								parametros.add(new Pair<String, String>("bin_pagseguro", rfp.bin_pagseguro));
								parametros.add(new Pair<String, String>("card_application", rfp.card_application));
								parametros.add(new Pair<String, String>("card_cryptogram", rfp.card_cryptogram));
								parametros.add(new Pair<String, String>("holder_name", rfp.holder_name));
								parametros.add(new Pair<String, String>("extended_holder_name", rfp.extended_holder_name));
								parametros.add(new Pair<String, String>("user_reference_pagseguro", rfp.user_reference_pagseguro));
								parametros.add(new Pair<String, String>("buyer_name_pagseguro", rfp.buyer_name_pagseguro));
								parametros.add(new Pair<String, String>("available_balance", rfp.available_balance));
								parametros.add(new Pair<String, String>("message_pagseguro", rfp.message_pagseguro));
								parametros.add(new Pair<String, String>("flag_pix", Integer.toString(rfp.flag_pix)));
								parametros.add(new Pair<String, String>("cvNumber", rfp.cvNumber));
								
								// The pending line code, sent as given, including 0. In this
								// method it does not affect any other step.
								parametros.add(new Pair<String, String>("codigo_venda_forma_pagamento_pendente", Integer.toString(codigoPendente)));
								
						
						// No product JSON step comes before this post, unlike the two insert
						// methods, so the request holds only the payment and card fields.
						String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 60*1000, 60*1000);
						if(resposta == null) {
							FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): "+countTentativas);
							TransacaoCaixa.validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
							continue;
						}
						
						String INT_FLAG_KEY_URL_INEXISTENTE = "<h1>Object not found!</h1>";
						if(resposta.contains(INT_FLAG_KEY_URL_INEXISTENTE)) {
							FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente+" #051. Tentativa(s): "+countTentativas);
							TransacaoCaixa.validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
							continue;
						}
						
						JSONArray array = new JSONArray(resposta);
						JSONObject retorno = new JSONObject(array.getString(0));
						// Acceptance ends the loop without reading anything else from retorno or
						// touching CaixaActivity.
						if(retorno.getInt("valido") == 1) {
							
							
							concluido = true;
						} else {
							FuncoesGlobal.showToast(retorno.getString("mensagem")+" #061. Tentativa(s): "+countTentativas);
							TransacaoCaixa.validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
						}						
					} catch(Exception e) {
						e.printStackTrace();
						FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): "+countTentativas+""+e);
						TransacaoCaixa.validoInserirCancelarVendaWeb = false;
						countTentativas++;
						Thread.sleep(20000);
					}					
				} else {
					FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): "+countTentativas);
					TransacaoCaixa.validoInserirCancelarVendaWeb = false;
					Thread.sleep(2000);
					countTentativas++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after acceptance or after an exception escapes the loop.
		System.gc();
	}
	
	/**
	 * Same build and retry loop, but the request names atualizarContasMatricula and sends
	 * codigoPendente as codigo_contas_pendente. Like the fast-mode update, it sends no device id
	 * or product JSON, and acceptance only ends the loop.
	 */
	public static void salvarPagamentoMatricula(String clienteConexao, String QuantidadeParcelas, String DescricaoFormaPagamento, float valorPago,
			String DataVenda, String HoraVenda, String NSU, String ValorTotal, String sNomeCartao, String moderninha_label_pagseguro,
			int tipo_cartao_pagseguro, String terminal_serial_number, String transaction_code, String transaction_id, 
			String holder_pagseguro, String bin_pagseguro, String card_application, String card_cryptogram, 
			String holder_name, String extended_holder_name, String user_reference_pagseguro, String buyer_name_pagseguro,
			String available_balance, String message_pagseguro, int flag_pix, int codigoVendaAux, String cvNumber, int codigoPendente) {

		try {
			String sQtdParcelas;
			if (QuantidadeParcelas == null)
				sQtdParcelas = "1";
			else
				sQtdParcelas = QuantidadeParcelas;
			RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
			
			TransacaoCaixa.validoInserirCancelarVendaWeb = true;
			
			String sTextoModalidade = null, sCodigoModalidade = null, sCupomFiscal = null, sDataFiscal = null, sHorario = null;
			String mdlabel_pagseguro, mdterminal_serial_number, mdtransaction_code, mdtransaction_id,
			mdholder_pagseguro,	mdbin_pagseguro, mdcard_application, mdcard_cryptogram,
			mdholder_name, mdextended_holder_name, mduser_reference_pagseguro, mdbuyer_name_pagseguro,
			mdavailable_balance, mdmessage_pagseguro; 
			boolean dadosVerificados = true;
			
			try {
				sTextoModalidade = "A_VISTA";
				if ((Integer.parseInt(sQtdParcelas)) > 1)
					sTextoModalidade = "A_PRAZO";

				sCodigoModalidade = tipo_cartao_pagseguro == 2 ? "02" :
					tipo_cartao_pagseguro == 1 ? "01" :
					tipo_cartao_pagseguro == 3 ? "03" :
																			"04";
				
				sCupomFiscal = "";
				sDataFiscal = (new SimpleDateFormat("yyyyMMdd")).format(new Date());
				sHorario = (new SimpleDateFormat("HHmmss")).format(new Date());
				
				mdlabel_pagseguro = moderninha_label_pagseguro == null ? "" : moderninha_label_pagseguro;
				mdterminal_serial_number = terminal_serial_number == null ? "" : terminal_serial_number;
				mdtransaction_code = transaction_code == null ? "" : transaction_code;
				mdtransaction_id = transaction_id == null ? "" : transaction_id;
				mdholder_pagseguro = holder_pagseguro == null ? "" : holder_pagseguro;
				mdbin_pagseguro = bin_pagseguro == null ? "" : bin_pagseguro;
				mdcard_application = card_application == null ? "" : card_application;
				mdcard_cryptogram = card_cryptogram == null ? "" : card_cryptogram;
				mdholder_name = holder_name == null ? "" : holder_name;
				mdextended_holder_name = extended_holder_name == null ? "" : extended_holder_name;
				mduser_reference_pagseguro = user_reference_pagseguro == null ? "" : user_reference_pagseguro;
				mdbuyer_name_pagseguro = buyer_name_pagseguro == null ? "" : buyer_name_pagseguro;
				mdavailable_balance = available_balance == null ? "" : available_balance;
				mdmessage_pagseguro = message_pagseguro == null ? "" : message_pagseguro;
				
			} catch(Exception erro) {
				// nova tentativa com os valores recebidos
				mdlabel_pagseguro = moderninha_label_pagseguro;
				mdterminal_serial_number = terminal_serial_number;
				mdtransaction_code = transaction_code;
				mdtransaction_id = transaction_id;
				mdholder_pagseguro = holder_pagseguro;
				mdbin_pagseguro = bin_pagseguro;
				mdcard_application = card_application;
				mdcard_cryptogram = card_cryptogram;
				mdholder_name = holder_name;
				mdextended_holder_name = extended_holder_name;
				mduser_reference_pagseguro = user_reference_pagseguro;
				mdbuyer_name_pagseguro = buyer_name_pagseguro;
				mdavailable_balance = available_balance;
				mdmessage_pagseguro = message_pagseguro;
				dadosVerificados = false;
				erro.printStackTrace();
				FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): "+countTentativas);
				TransacaoCaixa.validoInserirCancelarVendaWeb = false;
				countTentativas++;
				// The self-call retry keeps the same codigoPendente and codigoVendaAux, so the
				// retried request targets the same record.
				try { salvarPagamentoMatricula(clienteConexao, sQtdParcelas, DescricaoFormaPagamento, valorPago, DataVenda, HoraVenda, NSU, ValorTotal, sNomeCartao, mdlabel_pagseguro, tipo_cartao_pagseguro, mdterminal_serial_number, mdtransaction_code, mdtransaction_id, mdholder_pagseguro, mdbin_pagseguro, mdcard_application, mdcard_cryptogram, mdholder_name, mdextended_holder_name, mduser_reference_pagseguro, mdbuyer_name_pagseguro, mdavailable_balance, mdmessage_pagseguro, flag_pix, codigoVendaAux, cvNumber, codigoPendente);
				} catch(Exception err) {err.printStackTrace();}
			}
			
			if (dadosVerificados) {
				try {
					rfp.codigoFormaPagamento = 1;
					rfp.descricaoFormaPagamento = DescricaoFormaPagamento;
					rfp.qtdParcelas = Integer.parseInt(sQtdParcelas);
					rfp.valorPago = valorPago;
					rfp.valorRecebido = valorPago;
					rfp.valorTroco = 0;
					rfp.flagCancelado = 0;

					rfp.CODIGO_MODALIDADE_PAGAMENTO = sCodigoModalidade;
					rfp.TEXTO_MODALIDADE_PAGAMENTO = sTextoModalidade;
					rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
					rfp.DATA_HORA_TRANSACAO = DataVenda + " " + HoraVenda;
					rfp.COMPROVANTE_CLIENTE = "";
					rfp.COMPROVANTE_ESTAB = "";
					rfp.NOME_INSTITUICAO = "";
					rfp.INDICE_TIPO_CARTAO = "";
					rfp.NSU_SITEF = NSU;
					rfp.NSU_HOST_AUTORIZADOR = NSU;
					rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
					rfp.DIGITOS_BIN_CARTAO = "";

					rfp.SALDO_A_PAGAR = "0";
					rfp.VALOR_TOTAL_RECEBIDO = ValorTotal;
					rfp.VALOR_ENTRADA = "0";
					rfp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
					rfp.VALOR_GORJETA = "";
					rfp.VALOR_DEVOLUCAO = "";
					rfp.VALOR_PAGAMENTO = ValorTotal;
					rfp.CODIGO_ESTABELECIMENTO = "";
					rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";

					rfp.TAXA_SERVICO = "";
					rfp.NUMERO_PARCELAS = sQtdParcelas;
					rfp.PRIMEIRA_PARCELA_A_VISTA = "";
					rfp.INTERVALO_DIAS_PARCELA = "";
					rfp.SE_MES_FECHADO = "";
					rfp.NSU_SITEF_ORIGINAL = NSU;
					rfp.NSU_CORRESPONDENTE_BANCARIO = NSU;

					rfp.cupom_fiscal = sCupomFiscal;
					rfp.data_fiscal = sDataFiscal;
					rfp.horario = sHorario;
					rfp.operador = Constantes.getLoginUsuario();
					rfp.sNomeCartao = sNomeCartao;
					rfp.sNomeProvedor = "CAIXA";

					rfp.moderninha_pagseguro = 1;
					rfp.tipo_cartao_pagseguro = tipo_cartao_pagseguro;
					
					rfp.label_pagseguro = mdlabel_pagseguro;
					rfp.terminal_serial_number = mdterminal_serial_number;
					rfp.transaction_code = mdtransaction_code;
					rfp.transaction_id = mdtransaction_id;
					rfp.holder_pagseguro = mdholder_pagseguro;
					rfp.bin_pagseguro = mdbin_pagseguro;
					rfp.card_application = mdcard_application;
					rfp.card_cryptogram = mdcard_cryptogram;
					rfp.holder_name = mdholder_name;
					rfp.extended_holder_name = mdextended_holder_name;
					rfp.user_reference_pagseguro = mduser_reference_pagseguro;
					rfp.buyer_name_pagseguro = mdbuyer_name_pagseguro;
					rfp.available_balance = mdavailable_balance;
					rfp.message_pagseguro = mdmessage_pagseguro;
					rfp.flag_pix = flag_pix;
					rfp.cvNumber = cvNumber;
				} catch(Exception erro) {
					erro.printStackTrace();
					FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): "+countTentativas);
					TransacaoCaixa.validoInserirCancelarVendaWeb = false;
					countTentativas++;
					try { salvarPagamentoMatricula(clienteConexao, sQtdParcelas, DescricaoFormaPagamento, valorPago, DataVenda, HoraVenda, NSU, ValorTotal, sNomeCartao, mdlabel_pagseguro, tipo_cartao_pagseguro, mdterminal_serial_number, mdtransaction_code, mdtransaction_id, mdholder_pagseguro, mdbin_pagseguro, mdcard_application, mdcard_cryptogram, mdholder_name, mdextended_holder_name, mduser_reference_pagseguro, mdbuyer_name_pagseguro, mdavailable_balance, mdmessage_pagseguro, flag_pix, codigoVendaAux, cvNumber, codigoPendente);
					} catch(Exception err) {err.printStackTrace();}
				}
			}
			boolean concluido = false;
			// Retries without limit, with the same 2 s and 20 s waits as the other save methods.
			while(!concluido) {
				if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
					try {
						List<Pair<String, String>> parametros = new ArrayList<Pair<String, String>>();

						// Selects the server operation for this path. Apart from this name and the
						// last key, the request mirrors the fast-mode update.
						parametros.add(new Pair<String, String>("metodo", "atualizarContasMatricula"));
						
						
							parametros.add(new Pair<String, String>("cliente_conexao", clienteConexao));
							parametros.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
							parametros.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
							parametros.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
							// Both sale-code entries come from codigoVendaAux, as in the fast-mode
							// update.
							parametros.add(new Pair<String, String>("codigo_venda", Integer.toString(codigoVendaAux)));
							parametros.add(new Pair<String, String>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
							parametros.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
							
							
								parametros.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(rfp.codigoFormaPagamento)));
								parametros.add(new Pair<String, String>("descricao_forma_pagamento", rfp.descricaoFormaPagamento));
								parametros.add(new Pair<String, String>("qtd_parcelas", Integer.toString(rfp.qtdParcelas)));
								parametros.add(new Pair<String, String>("valor_pago", Float.toString(rfp.valorPago)));
								parametros.add(new Pair<String, String>("valor_recebido", Float.toString(rfp.valorRecebido)));
								parametros.add(new Pair<String, String>("valor_troco", Float.toString(rfp.valorTroco)));
								parametros.add(new Pair<String, String>("flag_cancelado", Integer.toString(rfp.flagCancelado)));
								parametros.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", rfp.CODIGO_MODALIDADE_PAGAMENTO));
								parametros.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", rfp.TEXTO_MODALIDADE_PAGAMENTO));
								parametros.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
								parametros.add(new Pair<String, String>("DATA_HORA_TRANSACAO", rfp.DATA_HORA_TRANSACAO));
								parametros.add(new Pair<String, String>("COMPROVANTE_CLIENTE", rfp.COMPROVANTE_CLIENTE));
								parametros.add(new Pair<String, String>("COMPROVANTE_ESTAB", rfp.COMPROVANTE_ESTAB));
								parametros.add(new Pair<String, String>("NOME_INSTITUICAO", rfp.NOME_INSTITUICAO));
								parametros.add(new Pair<String, String>("INDICE_TIPO_CARTAO", rfp.INDICE_TIPO_CARTAO));
								parametros.add(new Pair<String, String>("NSU_SITEF", rfp.NSU_SITEF));
								parametros.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", rfp.NSU_HOST_AUTORIZADOR));
								parametros.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
								parametros.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", rfp.DIGITOS_BIN_CARTAO));
								parametros.add(new Pair<String, String>("SALDO_A_PAGAR", rfp.SALDO_A_PAGAR));
								parametros.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", rfp.VALOR_TOTAL_RECEBIDO));
								parametros.add(new Pair<String, String>("VALOR_ENTRADA", rfp.VALOR_ENTRADA));
								parametros.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", rfp.DATA_PRIMEIRA_PARCELA_COMPRA));
								parametros.add(new Pair<String, String>("VALOR_GORJETA", rfp.VALOR_GORJETA));
								parametros.add(new Pair<String, String>("VALOR_DEVOLUCAO", rfp.VALOR_DEVOLUCAO));
								parametros.add(new Pair<String, String>("VALOR_PAGAMENTO", rfp.VALOR_PAGAMENTO));
								parametros.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", rfp.CODIGO_ESTABELECIMENTO));
								parametros.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfp.CODIGO_REDE_AUTORIZADORA_SERVICO));
								parametros.add(new Pair<String, String>("TAXA_SERVICO", rfp.TAXA_SERVICO));
								parametros.add(new Pair<String, String>("NUMERO_PARCELAS", rfp.NUMERO_PARCELAS));
								parametros.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", rfp.PRIMEIRA_PARCELA_A_VISTA));
								parametros.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", rfp.INTERVALO_DIAS_PARCELA));
								parametros.add(new Pair<String, String>("SE_MES_FECHADO", rfp.SE_MES_FECHADO));
								parametros.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", rfp.NSU_SITEF_ORIGINAL));
								parametros.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", rfp.NSU_CORRESPONDENTE_BANCARIO));
								parametros.add(new Pair<String, String>("cupom_fiscal", rfp.cupom_fiscal));
								parametros.add(new Pair<String, String>("data_fiscal", rfp.data_fiscal));
								parametros.add(new Pair<String, String>("horario", rfp.horario));
								parametros.add(new Pair<String, String>("operador", rfp.operador));
								parametros.add(new Pair<String, String>("sNomeCartao", rfp.sNomeCartao));
								parametros.add(new Pair<String, String>("sNomeProvedor", rfp.sNomeProvedor));
								
								parametros.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(rfp.moderninha_pagseguro)));
								parametros.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(rfp.tipo_cartao_pagseguro)));
								
								parametros.add(new Pair<String, String>("label_pagseguro", rfp.label_pagseguro));
								parametros.add(new Pair<String, String>("terminal_serial_number", rfp.terminal_serial_number));
								parametros.add(new Pair<String, String>("transaction_code", rfp.transaction_code));
								parametros.add(new Pair<String, String>("transaction_id", rfp.transaction_id));
								parametros.add(new Pair<String, String>("holder_pagseguro", rfp.holder_pagseguro));
								parametros.add(new Pair<String, String>("bin_pagseguro", rfp.bin_pagseguro));
								parametros.add(new Pair<String, String>("card_application", rfp.card_application));
								parametros.add(new Pair<String, String>("card_cryptogram", rfp.card_cryptogram));
								parametros.add(new Pair<String, String>("holder_name", rfp.holder_name));
								parametros.add(new Pair<String, String>("extended_holder_name", rfp.extended_holder_name));
								parametros.add(new Pair<String, String>("user_reference_pagseguro", rfp.user_reference_pagseguro));
								parametros.add(new Pair<String, String>("buyer_name_pagseguro", rfp.buyer_name_pagseguro));
								parametros.add(new Pair<String, String>("available_balance", rfp.available_balance));
								parametros.add(new Pair<String, String>("message_pagseguro", rfp.message_pagseguro));
								parametros.add(new Pair<String, String>("flag_pix", Integer.toString(rfp.flag_pix)));
								parametros.add(new Pair<String, String>("cvNumber", rfp.cvNumber));
								
								// The key here is codigo_contas_pendente rather than
								// codigo_venda_forma_pagamento_pendente; the value is still
								// codigoPendente as given.
								parametros.add(new Pair<String, String>("codigo_contas_pendente", Integer.toString(codigoPendente)));

						
						String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 60*1000, 60*1000);
						if(resposta == null) {
							FuncoesGlobal.showToast("Falha na conexão com o servidor #041. Tentativa(s): "+countTentativas);
							TransacaoCaixa.validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
							continue;
						}
						
						String INT_FLAG_KEY_URL_INEXISTENTE = "<h1>Object not found!</h1>";
						if(resposta.contains(INT_FLAG_KEY_URL_INEXISTENTE)) {
							FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente+" #051. Tentativa(s): "+countTentativas);
							TransacaoCaixa.validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
							continue;
						}
						
						JSONArray array = new JSONArray(resposta);
						JSONObject retorno = new JSONObject(array.getString(0));
						// valido 1 ends the loop; no other value in the reply is read by this
						// method.
						if(retorno.getInt("valido") == 1) {
							
							
							concluido = true;
						} else {
							FuncoesGlobal.showToast(retorno.getString("mensagem")+" #061. Tentativa(s): "+countTentativas);
							TransacaoCaixa.validoInserirCancelarVendaWeb = false;
							countTentativas++;
							Thread.sleep(2000);
						}						
					} catch(Exception e) {
						e.printStackTrace();
						FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): "+countTentativas+""+e);
						TransacaoCaixa.validoInserirCancelarVendaWeb = false;
						countTentativas++;
						Thread.sleep(20000);
					}					
				} else {
					FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): "+countTentativas);
					TransacaoCaixa.validoInserirCancelarVendaWeb = false;
					Thread.sleep(2000);
					countTentativas++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after acceptance or after an exception escapes the loop.
		System.gc();
	}
	

	/**
	 * Asks the server once to reverse a payment line in the fast mode, using the line code passed
	 * in and the fields of CaixaActivity.rfpTemp. There is no retry loop. Failures show a dialog
	 * through AtivaDialogHandler and clear validoInserirCancelarVendaWeb, except the offline
	 * branch, which leaves the flag alone. On acceptance with flag_cancelado_PAI 0, the local copy
	 * of rfpTemp and its child lines are flagged cancelled.
	 */
	public static void salvarEstornoPagamentoModoTefRapido(int codigo_venda_forma_pagamento, int flag_cancelado_PAI) {

		try {
			TransacaoCaixa.validoInserirCancelarVendaWeb = true;
			// A null or blank connection string clears the flag but does not stop the request; the
			// reversal is still posted with that value.
			String clienteConexao = Constantes.getClienteConexao();
			if (clienteConexao == null || clienteConexao.trim().equals(""))
				TransacaoCaixa.validoInserirCancelarVendaWeb = false;
			
			// A single connectivity check. If it fails, the method shows a dialog and ends without
			// posting.
			if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
				try {
					List<Pair<String, String>> parametros = new ArrayList<Pair<String, String>>();
					parametros.add(new Pair<String, String>("metodo", "cancelarVendaFormaPagamentoModoTefRapido"));
					parametros.add(new Pair<String, String>("cliente_conexao", clienteConexao));
					parametros.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
					parametros.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
					parametros.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
					parametros.add(new Pair<String, String>("codigo_venda_forma_pagamento", Integer.toString(codigo_venda_forma_pagamento)));
					// The sale code is read from CaixaActivity.codigoVenda at call time rather
					// than from an argument, so whatever sale is open then is what gets sent.
					parametros.add(new Pair<String, String>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
					parametros.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
					// The remaining fields are read from CaixaActivity.rfpTemp, which must be
					// non-null. A null there throws, and the catch below shows the generic
					// webservice dialog instead of posting.
					parametros.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(CaixaActivity.rfpTemp.codigoFormaPagamento)));
					parametros.add(new Pair<String, String>("valor_recebido", Float.toString(CaixaActivity.rfpTemp.valorRecebido)));
					parametros.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.CODIGO_MODALIDADE_PAGAMENTO));
					parametros.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.TEXTO_MODALIDADE_PAGAMENTO));
					parametros.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", CaixaActivity.rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
					parametros.add(new Pair<String, String>("DATA_HORA_TRANSACAO", CaixaActivity.rfpTemp.DATA_HORA_TRANSACAO));
					parametros.add(new Pair<String, String>("COMPROVANTE_CLIENTE", CaixaActivity.rfpTemp.COMPROVANTE_CLIENTE));
					parametros.add(new Pair<String, String>("COMPROVANTE_ESTAB", CaixaActivity.rfpTemp.COMPROVANTE_ESTAB));
					parametros.add(new Pair<String, String>("NOME_INSTITUICAO", CaixaActivity.rfpTemp.NOME_INSTITUICAO));
					parametros.add(new Pair<String, String>("INDICE_TIPO_CARTAO", CaixaActivity.rfpTemp.INDICE_TIPO_CARTAO));
					parametros.add(new Pair<String, String>("NSU_SITEF", CaixaActivity.rfpTemp.NSU_SITEF));
					parametros.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", CaixaActivity.rfpTemp.NSU_HOST_AUTORIZADOR));
					parametros.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", CaixaActivity.rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
					parametros.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", CaixaActivity.rfpTemp.DIGITOS_BIN_CARTAO));
					parametros.add(new Pair<String, String>("SALDO_A_PAGAR", CaixaActivity.rfpTemp.SALDO_A_PAGAR));
					parametros.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", CaixaActivity.rfpTemp.VALOR_TOTAL_RECEBIDO));
					parametros.add(new Pair<String, String>("VALOR_ENTRADA", CaixaActivity.rfpTemp.VALOR_ENTRADA));
					parametros.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", CaixaActivity.rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA));
					parametros.add(new Pair<String, String>("VALOR_GORJETA", CaixaActivity.rfpTemp.VALOR_GORJETA));
					parametros.add(new Pair<String, String>("VALOR_DEVOLUCAO", CaixaActivity.rfpTemp.VALOR_DEVOLUCAO));
					parametros.add(new Pair<String, String>("VALOR_PAGAMENTO", CaixaActivity.rfpTemp.VALOR_PAGAMENTO));
					parametros.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", CaixaActivity.rfpTemp.CODIGO_ESTABELECIMENTO));
					parametros.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", CaixaActivity.rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO));
					parametros.add(new Pair<String, String>("TAXA_SERVICO", CaixaActivity.rfpTemp.TAXA_SERVICO));
					parametros.add(new Pair<String, String>("NUMERO_PARCELAS", CaixaActivity.rfpTemp.NUMERO_PARCELAS));
					parametros.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", CaixaActivity.rfpTemp.PRIMEIRA_PARCELA_A_VISTA));
					parametros.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", CaixaActivity.rfpTemp.INTERVALO_DIAS_PARCELA));
					parametros.add(new Pair<String, String>("SE_MES_FECHADO", CaixaActivity.rfpTemp.SE_MES_FECHADO));					
					parametros.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", CaixaActivity.rfpTemp.NSU_SITEF_ORIGINAL));
					parametros.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", CaixaActivity.rfpTemp.NSU_CORRESPONDENTE_BANCARIO));
					parametros.add(new Pair<String, String>("cupom_fiscal", CaixaActivity.rfpTemp.cupom_fiscal));
					parametros.add(new Pair<String, String>("data_fiscal", CaixaActivity.rfpTemp.data_fiscal));
					parametros.add(new Pair<String, String>("horario", CaixaActivity.rfpTemp.horario));
					parametros.add(new Pair<String, String>("operador", CaixaActivity.rfpTemp.operador));
					parametros.add(new Pair<String, String>("sNomeCartao", CaixaActivity.rfpTemp.sNomeCartao));
					parametros.add(new Pair<String, String>("sNomeProvedor", CaixaActivity.rfpTemp.sNomeProvedor));

					parametros.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(CaixaActivity.rfpTemp.moderninha_pagseguro)));
					parametros.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(CaixaActivity.rfpTemp.tipo_cartao_pagseguro)));
					// Of the card strings, only transaction_code and transaction_id are sent for a
					// reversal, after the two int card fields.
					parametros.add(new Pair<String, String>("transaction_code", CaixaActivity.rfpTemp.transaction_code));
					parametros.add(new Pair<String, String>("transaction_id", CaixaActivity.rfpTemp.transaction_id));
					
					// A single post with two 60 000 ms timeouts. The kind-5 dialog call that
					// follows runs whether or not a reply came back.
					String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 60 * 1000, 60 * 1000);
					FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
					// A null reply shows a connection dialog, clears the flag and becomes an empty
					// string. The contains check then does not match, and the JSON parse below
					// throws on the empty text, so the catch also runs.
					if(resposta == null) {
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha na conexão com o servidor. Verifique sua internet!", 0, 0);
						TransacaoCaixa.validoInserirCancelarVendaWeb = false;
						resposta = "";
					}
					
					String INT_FLAG_KEY_URL_INEXISTENTE = "<h1>Object not found!</h1>";
					// A not-found page shows the URL dialog and clears the flag. The HTML text
					// then also reaches the JSON parse, which throws into the catch.
					if(resposta.contains(INT_FLAG_KEY_URL_INEXISTENTE)) {
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
						TransacaoCaixa.validoInserirCancelarVendaWeb = false;
					}

					JSONArray array = new JSONArray(resposta);
					JSONObject retorno = new JSONObject(array.getString(0));
					// Success branch. A reply without a valido key throws into the catch.
					if (retorno.getInt("valido") == 1) {
						
						// flag_cancelado_PAI 0 updates the local list; any other value leaves it
						// as it is. rfpTemp must be found in
						// CaixaActivity.arrRelacaoFormaPagamento through indexOf. Otherwise
						// get(-1) throws here, outside the inner try, and the catch shows the
						// webservice dialog even though the server accepted.
						if(flag_cancelado_PAI == 0) { {
							CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp)).flagCancelado = 1;
							try {
								RelacaoFormaPagamento rfpComparar = 
								CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp));
								for(RelacaoFormaPagamento rfp : CaixaActivity.arrRelacaoFormaPagamento)
									if(rfpComparar.codigoVendaFormaPagamento == rfp.codigoVendaFormaPagPai)
										rfp.flagCancelado = 1;
							} catch(Exception erro) { erro.printStackTrace();}
						} }

						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
						
						
					} else {
						// A rejection shows the server's mensagem under the reversal error text
						// and clears the flag. The local list is left unchanged.
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Erro ao estornar pagamento! \n" + retorno.getString("mensagem"), 0, 0);
						TransacaoCaixa.validoInserirCancelarVendaWeb = false;
					}
				} catch (Exception erro) {
					// Any exception, from a null rfpTemp to a reply that is not JSON, ends here
					// with a single generic dialog and a cleared flag.
					erro.printStackTrace();
					FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Erro no webservice.", 0, 0);
					TransacaoCaixa.validoInserirCancelarVendaWeb = false;
				}
			} else {
				// Offline path: the dialog only. validoInserirCancelarVendaWeb keeps the value it
				// had after the connection-string check.
				FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reversal outside the fast mode. It builds the same request and applies the same local cancel
	 * flags as the fast-mode method. It also shows a wait dialog before connecting, names
	 * cancelarVendaFormaPagamento as the server operation, and adds the
	 * observacaoCanceladoAposPrazoSefaz text held by CaixaActivity.
	 */
	public static void salvarEstornoPagamento(int codigo_venda_forma_pagamento, int flag_cancelado_PAI) {

		try {
			TransacaoCaixa.validoInserirCancelarVendaWeb = true;
			String clienteConexao = Constantes.getClienteConexao();
			if (clienteConexao == null || clienteConexao.trim().equals(""))
				TransacaoCaixa.validoInserirCancelarVendaWeb = false;
			
			// Each kind-1 or kind-2 dialog in this method is preceded by a kind-5 call with empty
			// texts, starting with this pair.
			FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
			// The wait dialog is shown before the connectivity check, so it appears even when the
			// method then takes the offline branch.
			FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Salvando cancelamento ...", 0, 0);

			if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
				try {
					List<Pair<String, String>> parametros = new ArrayList<Pair<String, String>>();
					parametros.add(new Pair<String, String>("metodo", "cancelarVendaFormaPagamento"));
					parametros.add(new Pair<String, String>("cliente_conexao", clienteConexao));
					parametros.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
					parametros.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
					parametros.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
					parametros.add(new Pair<String, String>("codigo_venda_forma_pagamento", Integer.toString(codigo_venda_forma_pagamento)));
					parametros.add(new Pair<String, String>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
					parametros.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
					parametros.add(new Pair<String, String>("codigo_forma_pagamento", Integer.toString(CaixaActivity.rfpTemp.codigoFormaPagamento)));
					parametros.add(new Pair<String, String>("valor_recebido", Float.toString(CaixaActivity.rfpTemp.valorRecebido)));
					parametros.add(new Pair<String, String>("CODIGO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.CODIGO_MODALIDADE_PAGAMENTO));
					parametros.add(new Pair<String, String>("TEXTO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.TEXTO_MODALIDADE_PAGAMENTO));
					parametros.add(new Pair<String, String>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", CaixaActivity.rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
					parametros.add(new Pair<String, String>("DATA_HORA_TRANSACAO", CaixaActivity.rfpTemp.DATA_HORA_TRANSACAO));
					parametros.add(new Pair<String, String>("COMPROVANTE_CLIENTE", CaixaActivity.rfpTemp.COMPROVANTE_CLIENTE));
					parametros.add(new Pair<String, String>("COMPROVANTE_ESTAB", CaixaActivity.rfpTemp.COMPROVANTE_ESTAB));
					parametros.add(new Pair<String, String>("NOME_INSTITUICAO", CaixaActivity.rfpTemp.NOME_INSTITUICAO));
					parametros.add(new Pair<String, String>("INDICE_TIPO_CARTAO", CaixaActivity.rfpTemp.INDICE_TIPO_CARTAO));
					parametros.add(new Pair<String, String>("NSU_SITEF", CaixaActivity.rfpTemp.NSU_SITEF));
					parametros.add(new Pair<String, String>("NSU_HOST_AUTORIZADOR", CaixaActivity.rfpTemp.NSU_HOST_AUTORIZADOR));
					parametros.add(new Pair<String, String>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", CaixaActivity.rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
					parametros.add(new Pair<String, String>("DIGITOS_BIN_CARTAO", CaixaActivity.rfpTemp.DIGITOS_BIN_CARTAO));
					parametros.add(new Pair<String, String>("SALDO_A_PAGAR", CaixaActivity.rfpTemp.SALDO_A_PAGAR));
					parametros.add(new Pair<String, String>("VALOR_TOTAL_RECEBIDO", CaixaActivity.rfpTemp.VALOR_TOTAL_RECEBIDO));
					parametros.add(new Pair<String, String>("VALOR_ENTRADA", CaixaActivity.rfpTemp.VALOR_ENTRADA));
					parametros.add(new Pair<String, String>("DATA_PRIMEIRA_PARCELA_COMPRA", CaixaActivity.rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA));
					parametros.add(new Pair<String, String>("VALOR_GORJETA", CaixaActivity.rfpTemp.VALOR_GORJETA));
					parametros.add(new Pair<String, String>("VALOR_DEVOLUCAO", CaixaActivity.rfpTemp.VALOR_DEVOLUCAO));
					parametros.add(new Pair<String, String>("VALOR_PAGAMENTO", CaixaActivity.rfpTemp.VALOR_PAGAMENTO));
					parametros.add(new Pair<String, String>("CODIGO_ESTABELECIMENTO", CaixaActivity.rfpTemp.CODIGO_ESTABELECIMENTO));
					parametros.add(new Pair<String, String>("CODIGO_REDE_AUTORIZADORA_SERVICO", CaixaActivity.rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO));
					parametros.add(new Pair<String, String>("TAXA_SERVICO", CaixaActivity.rfpTemp.TAXA_SERVICO));
					parametros.add(new Pair<String, String>("NUMERO_PARCELAS", CaixaActivity.rfpTemp.NUMERO_PARCELAS));
					parametros.add(new Pair<String, String>("PRIMEIRA_PARCELA_A_VISTA", CaixaActivity.rfpTemp.PRIMEIRA_PARCELA_A_VISTA));
					parametros.add(new Pair<String, String>("INTERVALO_DIAS_PARCELA", CaixaActivity.rfpTemp.INTERVALO_DIAS_PARCELA));
					parametros.add(new Pair<String, String>("SE_MES_FECHADO", CaixaActivity.rfpTemp.SE_MES_FECHADO));					
					parametros.add(new Pair<String, String>("NSU_SITEF_ORIGINAL", CaixaActivity.rfpTemp.NSU_SITEF_ORIGINAL));
					parametros.add(new Pair<String, String>("NSU_CORRESPONDENTE_BANCARIO", CaixaActivity.rfpTemp.NSU_CORRESPONDENTE_BANCARIO));
					parametros.add(new Pair<String, String>("cupom_fiscal", CaixaActivity.rfpTemp.cupom_fiscal));
					parametros.add(new Pair<String, String>("data_fiscal", CaixaActivity.rfpTemp.data_fiscal));
					parametros.add(new Pair<String, String>("horario", CaixaActivity.rfpTemp.horario));
					parametros.add(new Pair<String, String>("operador", CaixaActivity.rfpTemp.operador));
					parametros.add(new Pair<String, String>("sNomeCartao", CaixaActivity.rfpTemp.sNomeCartao));
					parametros.add(new Pair<String, String>("sNomeProvedor", CaixaActivity.rfpTemp.sNomeProvedor));

					parametros.add(new Pair<String, String>("moderninha_pagseguro", String.valueOf(CaixaActivity.rfpTemp.moderninha_pagseguro)));
					parametros.add(new Pair<String, String>("tipo_cartao_pagseguro", String.valueOf(CaixaActivity.rfpTemp.tipo_cartao_pagseguro)));
					parametros.add(new Pair<String, String>("transaction_code", CaixaActivity.rfpTemp.transaction_code));
					parametros.add(new Pair<String, String>("transaction_id", CaixaActivity.rfpTemp.transaction_id));
					// Field sent only by this reversal. Its value is read from CaixaActivity
					// exactly as held, and may be null.
					parametros.add(new Pair<String, String>("observacaoCanceladoAposPrazoSefaz", CaixaActivity.observacaoCanceladoAposPrazoSefaz));
					
					// Post, timeouts and the null/not-found handling below match the fast-mode
					// reversal, including the JSON parse that throws into the catch after either
					// of those dialogs.
					String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros, 60 * 1000, 60 * 1000);
					FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
					// A null reply becomes empty text after its dialog, so the parse below throws
					// and the catch shows a second message.
					if(resposta == null) {
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha na conexão com o servidor. Verifique sua internet!", 0, 0);
						TransacaoCaixa.validoInserirCancelarVendaWeb = false;
						resposta = "";
					}
					
					String INT_FLAG_KEY_URL_INEXISTENTE = "<h1>Object not found!</h1>";
					if(resposta.contains(INT_FLAG_KEY_URL_INEXISTENTE)) {
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
						TransacaoCaixa.validoInserirCancelarVendaWeb = false;
					}

					JSONArray array = new JSONArray(resposta);
					JSONObject retorno = new JSONObject(array.getString(0));
					if (retorno.getInt("valido") == 1) {
						
						
						
						// Same local marking and one-level cascade as the fast-mode method, with
						// the same requirement that rfpTemp be found in the list by indexOf.
						if(flag_cancelado_PAI == 0) {
							CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp)).flagCancelado = 1;
							try {
							RelacaoFormaPagamento rfpComparar = 
							CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp));
							for(RelacaoFormaPagamento rfp : CaixaActivity.arrRelacaoFormaPagamento)
								if(rfpComparar.codigoVendaFormaPagamento == rfp.codigoVendaFormaPagPai)
									rfp.flagCancelado = 1;
							} catch(Exception erro) { erro.printStackTrace();}
						}
						FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
						
						
					} else {
						FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Erro ao estornar pagamento! \n" + retorno.getString("mensagem"), 0, 0);
						TransacaoCaixa.validoInserirCancelarVendaWeb = false;
					}
				} catch (Exception erro) {
					erro.printStackTrace();
					// In this method's exception branch a kind-5 call comes before the generic
					// webservice dialog; the fast-mode method shows that dialog alone.
					FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
					FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Erro no webservice.", 0, 0);
					TransacaoCaixa.validoInserirCancelarVendaWeb = false;
				}
			} else {
				// Offline: a kind-5 call, then the no-internet dialog. The flag is left as it was
				// set at the start.
				FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
				FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a payment record the same way as the save methods but posts nothing. Once the device
	 * reports a connection, it stores the record in CaixaActivity.rfpFiadoMaquinetas and returns.
	 * Its signature has no cvNumber and no pending code.
	 */
	public static void guardarDadosPagamentoFiado(String clienteConexao, String QuantidadeParcelas, String DescricaoFormaPagamento, float valorPago,
			String DataVenda, String HoraVenda, String NSU, String ValorTotal, String sNomeCartao, String moderninha_label_pagseguro,
			int tipo_cartao_pagseguro, String terminal_serial_number, String transaction_code, String transaction_id, 
			String holder_pagseguro, String bin_pagseguro, String card_application, String card_cryptogram, 
			String holder_name, String extended_holder_name, String user_reference_pagseguro, String buyer_name_pagseguro,
			String available_balance, String message_pagseguro, int flag_pix, int codigoVendaAux) {

		try {
			String sQtdParcelas;
			if (QuantidadeParcelas == null)
				sQtdParcelas = "1";
			else
				sQtdParcelas = QuantidadeParcelas;
			RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
			
			TransacaoCaixa.validoInserirCancelarVendaWeb = true;
			
			String sTextoModalidade = null, sCodigoModalidade = null, sCupomFiscal = null, sDataFiscal = null, sHorario = null;
			String mdlabel_pagseguro, mdterminal_serial_number, mdtransaction_code, mdtransaction_id,
			mdholder_pagseguro,	mdbin_pagseguro, mdcard_application, mdcard_cryptogram,
			mdholder_name, mdextended_holder_name, mduser_reference_pagseguro, mdbuyer_name_pagseguro,
			mdavailable_balance, mdmessage_pagseguro; 
			// As in the save methods, this gates the fill step after a normalisation failure,
			// which has already been retried through the self-call below.
			boolean dadosVerificados = true;
			
			try {
				sTextoModalidade = "A_VISTA";
				if ((Integer.parseInt(sQtdParcelas)) > 1)
					sTextoModalidade = "A_PRAZO";

				sCodigoModalidade = tipo_cartao_pagseguro == 2 ? "02" :
					tipo_cartao_pagseguro == 1 ? "01" :
					tipo_cartao_pagseguro == 3 ? "03" :
																			"04";
				sCupomFiscal = "";
				sDataFiscal = (new SimpleDateFormat("yyyyMMdd")).format(new Date());
				sHorario = (new SimpleDateFormat("HHmmss")).format(new Date());
				
				mdlabel_pagseguro = moderninha_label_pagseguro == null ? "" : moderninha_label_pagseguro;
				mdterminal_serial_number = terminal_serial_number == null ? "" : terminal_serial_number;
				mdtransaction_code = transaction_code == null ? "" : transaction_code;
				mdtransaction_id = transaction_id == null ? "" : transaction_id;
				mdholder_pagseguro = holder_pagseguro == null ? "" : holder_pagseguro;
				mdbin_pagseguro = bin_pagseguro == null ? "" : bin_pagseguro;
				mdcard_application = card_application == null ? "" : card_application;
				mdcard_cryptogram = card_cryptogram == null ? "" : card_cryptogram;
				mdholder_name = holder_name == null ? "" : holder_name;
				mdextended_holder_name = extended_holder_name == null ? "" : extended_holder_name;
				mduser_reference_pagseguro = user_reference_pagseguro == null ? "" : user_reference_pagseguro;
				mdbuyer_name_pagseguro = buyer_name_pagseguro == null ? "" : buyer_name_pagseguro;
				mdavailable_balance = available_balance == null ? "" : available_balance;
				mdmessage_pagseguro = message_pagseguro == null ? "" : message_pagseguro;
				
			} catch(Exception erro) {
				// nova tentativa com os valores recebidos
				mdlabel_pagseguro = moderninha_label_pagseguro;
				mdterminal_serial_number = terminal_serial_number;
				mdtransaction_code = transaction_code;
				mdtransaction_id = transaction_id;
				mdholder_pagseguro = holder_pagseguro;
				mdbin_pagseguro = bin_pagseguro;
				mdcard_application = card_application;
				mdcard_cryptogram = card_cryptogram;
				mdholder_name = holder_name;
				mdextended_holder_name = extended_holder_name;
				mduser_reference_pagseguro = user_reference_pagseguro;
				mdbuyer_name_pagseguro = buyer_name_pagseguro;
				mdavailable_balance = available_balance;
				mdmessage_pagseguro = message_pagseguro;
				dadosVerificados = false;
				erro.printStackTrace();
				FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): "+countTentativas);
				TransacaoCaixa.validoInserirCancelarVendaWeb = false;
				countTentativas++;
				// The self-call retry on a normalisation failure works as in the other builders,
				// with this method's shorter argument list.
				try { guardarDadosPagamentoFiado(clienteConexao, sQtdParcelas, DescricaoFormaPagamento, valorPago, DataVenda, HoraVenda, NSU, ValorTotal, sNomeCartao, mdlabel_pagseguro, tipo_cartao_pagseguro, mdterminal_serial_number, mdtransaction_code, mdtransaction_id, mdholder_pagseguro, mdbin_pagseguro, mdcard_application, mdcard_cryptogram, mdholder_name, mdextended_holder_name, mduser_reference_pagseguro, mdbuyer_name_pagseguro, mdavailable_balance, mdmessage_pagseguro, flag_pix, codigoVendaAux);
				} catch(Exception err) {err.printStackTrace();}
			}
			
			if (dadosVerificados) {
				try {
					rfp.codigoFormaPagamento = 1;
					rfp.descricaoFormaPagamento = DescricaoFormaPagamento;
					rfp.qtdParcelas = Integer.parseInt(sQtdParcelas);
					rfp.valorPago = valorPago;
					rfp.valorRecebido = valorPago;
					rfp.valorTroco = 0;
					rfp.flagCancelado = 0;

					rfp.CODIGO_MODALIDADE_PAGAMENTO = sCodigoModalidade;
					rfp.TEXTO_MODALIDADE_PAGAMENTO = sTextoModalidade;
					rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
					rfp.DATA_HORA_TRANSACAO = DataVenda + " " + HoraVenda;
					rfp.COMPROVANTE_CLIENTE = "";
					rfp.COMPROVANTE_ESTAB = "";
					rfp.NOME_INSTITUICAO = "";
					rfp.INDICE_TIPO_CARTAO = "";
					rfp.NSU_SITEF = NSU;
					rfp.NSU_HOST_AUTORIZADOR = NSU;
					rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
					rfp.DIGITOS_BIN_CARTAO = "";

					rfp.SALDO_A_PAGAR = "0";
					rfp.VALOR_TOTAL_RECEBIDO = ValorTotal;
					rfp.VALOR_ENTRADA = "0";
					rfp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
					rfp.VALOR_GORJETA = "";
					rfp.VALOR_DEVOLUCAO = "";
					rfp.VALOR_PAGAMENTO = ValorTotal;
					rfp.CODIGO_ESTABELECIMENTO = "";
					rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";

					rfp.TAXA_SERVICO = "";
					rfp.NUMERO_PARCELAS = sQtdParcelas;
					rfp.PRIMEIRA_PARCELA_A_VISTA = "";
					rfp.INTERVALO_DIAS_PARCELA = "";
					rfp.SE_MES_FECHADO = "";
					rfp.NSU_SITEF_ORIGINAL = NSU;
					rfp.NSU_CORRESPONDENTE_BANCARIO = NSU;

					rfp.cupom_fiscal = sCupomFiscal;
					rfp.data_fiscal = sDataFiscal;
					rfp.horario = sHorario;
					rfp.operador = Constantes.getLoginUsuario();
					rfp.sNomeCartao = sNomeCartao;
					rfp.sNomeProvedor = "CAIXA";

					rfp.moderninha_pagseguro = 1;
					rfp.tipo_cartao_pagseguro = tipo_cartao_pagseguro;

					rfp.label_pagseguro = mdlabel_pagseguro;
					rfp.terminal_serial_number = mdterminal_serial_number;
					rfp.transaction_code = mdtransaction_code;
					rfp.transaction_id = mdtransaction_id;
					rfp.holder_pagseguro = mdholder_pagseguro;
					rfp.bin_pagseguro = mdbin_pagseguro;
					rfp.card_application = mdcard_application;
					rfp.card_cryptogram = mdcard_cryptogram;
					rfp.holder_name = mdholder_name;
					rfp.extended_holder_name = mdextended_holder_name;
					rfp.user_reference_pagseguro = mduser_reference_pagseguro;
					rfp.buyer_name_pagseguro = mdbuyer_name_pagseguro;
					rfp.available_balance = mdavailable_balance;
					rfp.message_pagseguro = mdmessage_pagseguro;
					// flag_pix is the last field set. This builder has no cvNumber argument, so
					// that field keeps whatever value a new RelacaoFormaPagamento starts with.
					rfp.flag_pix = flag_pix;
				} catch(Exception erro) {
					erro.printStackTrace();
					FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): "+countTentativas);
					TransacaoCaixa.validoInserirCancelarVendaWeb = false;
					countTentativas++;
					try { guardarDadosPagamentoFiado(clienteConexao, sQtdParcelas, DescricaoFormaPagamento, valorPago, DataVenda, HoraVenda, NSU, ValorTotal, sNomeCartao, mdlabel_pagseguro, tipo_cartao_pagseguro, mdterminal_serial_number, mdtransaction_code, mdtransaction_id, mdholder_pagseguro, mdbin_pagseguro, mdcard_application, mdcard_cryptogram, mdholder_name, mdextended_holder_name, mduser_reference_pagseguro, mdbuyer_name_pagseguro, mdavailable_balance, mdmessage_pagseguro, flag_pix, codigoVendaAux);
					} catch(Exception err) {err.printStackTrace();}
				}
			}
			boolean concluido = false;
			// Still waits for connectivity before storing, although no request follows. While
			// offline it loops every 2 s with no limit.
			while(!concluido) {
				if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
					try {
						// The cast succeeds only while the current context is a CaixaActivity.
						// Otherwise the ClassCastException sends control to the catch, which waits
						// 20 s and tries again.
						CaixaActivity ctx = (CaixaActivity) Constantes.getCtxAtual();
						// A single static slot: a later call replaces the record stored by an
						// earlier one. Storing it is the only step that sets concluido.
						CaixaActivity.rfpFiadoMaquinetas = rfp;
						concluido = true;
					} catch(Exception e) {
						e.printStackTrace();
						FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): "+countTentativas+""+e);
						TransacaoCaixa.validoInserirCancelarVendaWeb = false;
						countTentativas++;
						Thread.sleep(20000);
					}					
				} else {
					// Offline branch, as in the save methods: toast, cleared flag, a 2 s wait,
					// then the counter rises.
					FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): "+countTentativas);
					TransacaoCaixa.validoInserirCancelarVendaWeb = false;
					Thread.sleep(2000);
					countTentativas++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after the record is stored or after an exception escapes the loop.
		System.gc();
	}
}
