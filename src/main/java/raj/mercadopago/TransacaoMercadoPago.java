/*
 * Posts payment records to the web service for a sale, a fast-TEF sale update or an enrolment
 * account, sends payment reversals, and keeps CaixaActivity's static payment list in step with the
 * replies. Each save method fills one RelacaoFormaPagamento from its arguments and then loops,
 * posting that record as name/value pairs, until the service answers with valido equal to 1. The
 * two reversal methods post once, using CaixaActivity.rfpTemp, and report through dialogs instead
 * of toasts. The fiado builder fills the same record but only stores it in
 * CaixaActivity.rfpFiadoMaquinetas. Every method shares the static attempt counter and outcome
 * flag, and the loops sleep on the calling thread between attempts.
 */
package raj.mercadopago;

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
 * Holds no instance state: every method is static and works through the two static fields below
 * and CaixaActivity's static fields, so all calls, from any thread, read and write the same
 * values.
 */
public class TransacaoMercadoPago {
    /**
     * Attempt number shown in the save and fiado toasts as "Tentativa(s)". It starts at 1, and
     * each failure in those methods adds one. Nothing in this class resets it, so the number keeps
     * growing across calls and across methods. The reversal methods neither show it nor change it.
     */
    static int countTentativas = 1;
    /**
     * Outcome flag. Each method sets it to true when it starts and to false on a failure. Within
     * the save loops nothing sets it back to true, so once one attempt fails it stays false for
     * the rest of that call, even if a later attempt is accepted.
     */
    static boolean validoInserirCancelarVendaWeb = true;

    /**
     * Saves one payment of the current sale. It builds rfp from the arguments, then posts it with
     * operation inserirVendaFormaPagamento and the sale's offline products until the service
     * accepts it. On acceptance, the id returned by the service goes into
     * rfp.codigoVendaFormaPagamento, a pending discount is linked to that id, and rfp is appended
     * to CaixaActivity.arrRelacaoFormaPagamento. The method returns without sending if the product
     * payload is null. It ends right after the toast if the instalment count cannot be parsed.
     */
    public static void salvarVendaFormaPagamento(String cliente_conexao,
                                                 String parcelas,
                                                 String descricao_forma_pagamento,
                                                 float valor_pago,
                                                 String data,
                                                 String hora,
                                                 String nsu_host,
                                                 String valor_total_recebido,
                                                 String sNomeCartao,
                                                 String pagseguroLabel,
                                                 int tipo_cartao,
                                                 String terminal_serial_number,
                                                 String transactionCode,
                                                 String transactionId,
                                                 String holder,
                                                 String bin,
                                                 String card_application,
                                                 String card_cryptogram,
                                                 String holder_name,
                                                 String extended_holder_name,
                                                 String user_reference,
                                                 String buyer_name,
                                                 String available_balance,
                                                 String message,
                                                 int flag_pix,
                                                 int codigoVendaAux,
                                                 String cvNumber
    ) {
        // The outer handler catches whatever escapes the build block and the send loop, for
        // example an interrupt during the 20 s sleep or during the no-connection sleep. It only
        // logs the exception, and the method then ends after System.gc with no further attempt.
        try {
            // A null instalment count becomes "1", so a payment with no count is recorded as a
            // single instalment. An empty string is not replaced here and fails the parse below.
            if (parcelas != null) {
            } else {
                parcelas = "1";
            }

            // These copies never change after this point. The nested call in the catch below
            // therefore passes on exactly the values this call received for these arguments.
            final String PARCELAS = parcelas;
            final String DESCRICAO_FORMA_PAGAMENTO = descricao_forma_pagamento;
            final float VALOR_PAGO = valor_pago;
            final String DATA = data;
            final String HORA = hora;
            final String NSU_HOST = nsu_host;
            final String VALOR_TOTAL_RECEBIDO = valor_total_recebido;
            final String SNOME_CARTAO = sNomeCartao;

            // rfp is built once and then reused by every attempt of the send loop. The fiscal
            // date, the time and the operator therefore stay as they were at build time, however
            // many retries follow.
            RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();

            String pagseguro_CODIGO_MODALIDADE_PAGAMENTO;
            String pagseguro_TEXTO_MODALIDADE_PAGAMENTO;
            String pagseguro_DATA_FISCAL;
            String pagseguro_HORARIO;

            // VALORES ORIGINAIS, REENVIADOS SE A VALIDACAO FALHAR ANTES DE SEREM TRATADOS
            String PAGSEGURO_LABEL = pagseguroLabel;
            String PAGSEGURO_TERMINAL_SERIAL_NUMBER = terminal_serial_number;
            String PAGSEGURO_TRANSACTION_CODE = transactionCode;
            String PAGSEGURO_TRANSACTION_ID = transactionId;
            String PAGSEGURO_HOLDER = holder;
            String PAGSEGURO_BIN = bin;
            String PAGSEGURO_CARD_APPLICATION = card_application;
            String PAGSEGURO_CARD_CRYPTOGRAM = card_cryptogram;
            String PAGSEGURO_HOLDER_NAME = holder_name;
            String PAGSEGURO_EXTENDED_HOLDER_NAME = extended_holder_name;
            String PAGSEGURO_USER_REFERENCE = user_reference;
            String PAGSEGURO_BUYER_NAME = buyer_name;
            String PAGSEGURO_AVAILABLE_BALANCE = available_balance;
            String PAGSEGURO_MESSAGE = message;

            // All reading and converting of the input happens in this block. A throw here skips
            // every later assignment, so rfp keeps only the fields set before the failing line.
            try {
                // Set before any check, so that each call starts with the flag true even if an
                // earlier call left it false.
                validoInserirCancelarVendaWeb = true;

                // parseInt throws for "", surrounding spaces or non-digits such as "2x", which
                // sends control to the catch below, where the method ends. "3" gives A_PRAZO;
                // "1", "0" and negative counts give A_VISTA.
                if (Integer.parseInt(PARCELAS) > 1) {
                    pagseguro_TEXTO_MODALIDADE_PAGAMENTO = "A_PRAZO";
                } else {
                    pagseguro_TEXTO_MODALIDADE_PAGAMENTO = "A_VISTA";
                }

                // Maps the card type to the modality code: 1 gives "02", 2 gives "01", 3 gives
                // "03", and any other value, such as 0 or 7, gives "04".
                if (tipo_cartao == 1) {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "02";
                } else if (tipo_cartao == 2) {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "01";
                } else if (tipo_cartao == 3) {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "03";
                } else {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "04";
                }
                // Fiscal date and time are read from the device clock, in its default time zone,
                // when rfp is built. They do not come from the data and hora arguments and can
                // differ from DATA_HORA_TRANSACAO. The date has eight digits (year, month, day).
                // The time has six digits, so 14:05:09 becomes "140509".
                pagseguro_DATA_FISCAL = new SimpleDateFormat("yyyyMMdd").format(new  Date());
                pagseguro_HORARIO =  new SimpleDateFormat("HHmmss").format(new  Date());

                // Only these terminal values are turned from null into "". The description, date,
                // time, NSU, total received, card name and cvNumber pass through as given, so a
                // null among them reaches the request list as a null value.
                PAGSEGURO_LABEL = pagseguroLabel == null ? "" : pagseguroLabel;
                PAGSEGURO_TERMINAL_SERIAL_NUMBER = terminal_serial_number == null ? "" : terminal_serial_number;
                PAGSEGURO_TRANSACTION_CODE = transactionCode == null ? "" : transactionCode;
                PAGSEGURO_TRANSACTION_ID = transactionId == null ? "" : transactionId;
                PAGSEGURO_HOLDER = holder == null ? "" : holder;
                PAGSEGURO_BIN = bin == null ? "" : bin;
                PAGSEGURO_CARD_APPLICATION = card_application == null ? "" : card_application;
                PAGSEGURO_CARD_CRYPTOGRAM = card_cryptogram == null ? "" : card_cryptogram;
                PAGSEGURO_HOLDER_NAME = holder_name == null ? "" : holder_name;
                PAGSEGURO_EXTENDED_HOLDER_NAME = extended_holder_name == null ? "" : extended_holder_name;
                PAGSEGURO_USER_REFERENCE = user_reference == null ? "" : user_reference;
                PAGSEGURO_BUYER_NAME = buyer_name == null ? "" : buyer_name;
                PAGSEGURO_AVAILABLE_BALANCE = available_balance == null ? "" : available_balance;
                PAGSEGURO_MESSAGE = message == null ? "" : message;

                // Every payment saved here gets payment method code 1. The amount received equals
                // the amount paid, and change is zero, so this path never sends a change amount.
                rfp.codigoFormaPagamento = 1;
                rfp.descricaoFormaPagamento = DESCRICAO_FORMA_PAGAMENTO;
                // The same string is parsed a second time. For "03", qtdParcelas becomes 3 while
                // NUMERO_PARCELAS keeps the text "03". For "+2", qtdParcelas becomes 2 and the
                // text stays "+2".
                rfp.qtdParcelas = Integer.parseInt(PARCELAS);
                rfp.valorPago = VALOR_PAGO;
                rfp.valorRecebido = VALOR_PAGO;
                rfp.valorTroco = (float) 0;
                rfp.flagCancelado = 0;

                rfp.CODIGO_MODALIDADE_PAGAMENTO = pagseguro_CODIGO_MODALIDADE_PAGAMENTO;
                rfp.TEXTO_MODALIDADE_PAGAMENTO = pagseguro_TEXTO_MODALIDADE_PAGAMENTO;
                rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
                // Joined with a single space. A null date or time appears as the text "null" in
                // the result, because Java string concatenation writes null that way.
                rfp.DATA_HORA_TRANSACAO = DATA + " " + HORA;
                rfp.COMPROVANTE_CLIENTE = "";
                rfp.COMPROVANTE_ESTAB = "";
                rfp.NOME_INSTITUICAO = "";
                rfp.INDICE_TIPO_CARTAO = "";
                // One NSU argument fills four record fields: these two plus the original-NSU and
                // correspondent-NSU fields further down. All four are always equal on records
                // built here.
                rfp.NSU_SITEF = NSU_HOST;
                rfp.NSU_HOST_AUTORIZADOR = NSU_HOST;
                rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
                rfp.DIGITOS_BIN_CARTAO = "";
                // Fixed values: nothing left to pay and no down payment, both sent as the text
                // "0". VALOR_PAGAMENTO repeats the total received, as text, exactly as the caller
                // passed it.
                rfp.SALDO_A_PAGAR = "0";
                rfp.VALOR_TOTAL_RECEBIDO = VALOR_TOTAL_RECEBIDO;
                rfp.VALOR_ENTRADA = "0";
                rfp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
                rfp.VALOR_GORJETA = "";
                rfp.VALOR_DEVOLUCAO = "";
                rfp.VALOR_PAGAMENTO = VALOR_TOTAL_RECEBIDO;
                rfp.CODIGO_ESTABELECIMENTO = "";
                rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";
                rfp.TAXA_SERVICO = "";
                rfp.NUMERO_PARCELAS = parcelas;
                rfp.PRIMEIRA_PARCELA_A_VISTA = "";
                rfp.INTERVALO_DIAS_PARCELA = "";
                rfp.SE_MES_FECHADO = "";
                rfp.NSU_SITEF_ORIGINAL = NSU_HOST;
                rfp.NSU_CORRESPONDENTE_BANCARIO = NSU_HOST;
                rfp.cupom_fiscal = "";
                rfp.data_fiscal = pagseguro_DATA_FISCAL;
                rfp.horario = pagseguro_HORARIO;
                // Read once, at build time. The login that was current then is sent on every
                // retry, even if the session changes in the meantime.
                rfp.operador = Constantes.getLoginUsuario();
                rfp.sNomeCartao = SNOME_CARTAO;
                // The provider string is a constant in every builder of this class, whatever card
                // name or label the caller passes.
                rfp.sNomeProvedor = "MERCADOPAGO";

                // Always 1 for records built in this class. The card type is copied unchanged, so
                // the service receives the raw int that was mapped to a modality code above.
                rfp.moderninha_pagseguro = 1;
                rfp.tipo_cartao_pagseguro = tipo_cartao;
                rfp.label_pagseguro = PAGSEGURO_LABEL;
                rfp.terminal_serial_number = PAGSEGURO_TERMINAL_SERIAL_NUMBER;
                rfp.transaction_code = PAGSEGURO_TRANSACTION_CODE;
                rfp.transaction_id = PAGSEGURO_TRANSACTION_ID;
                rfp.holder_pagseguro = PAGSEGURO_HOLDER;
                rfp.bin_pagseguro = PAGSEGURO_BIN;
                rfp.card_application = PAGSEGURO_CARD_APPLICATION;
                rfp.card_cryptogram = PAGSEGURO_CARD_CRYPTOGRAM;
                rfp.holder_name = PAGSEGURO_HOLDER_NAME;
                rfp.extended_holder_name = PAGSEGURO_EXTENDED_HOLDER_NAME;
                rfp.user_reference_pagseguro = PAGSEGURO_USER_REFERENCE;
                rfp.buyer_name_pagseguro = PAGSEGURO_BUYER_NAME;
                rfp.available_balance = PAGSEGURO_AVAILABLE_BALANCE;
                rfp.message_pagseguro = PAGSEGURO_MESSAGE;

                // Copied as given. Only the decimal text is sent, so any int the caller passes
                // reaches the service unchanged.
                rfp.flag_pix = flag_pix;
                rfp.cvNumber = cvNumber;
            } catch (Exception e) {
                e.printStackTrace();
                FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);

                validoInserirCancelarVendaWeb = false;
                countTentativas++;

                // An instalment count that does not parse fails the same way on every call, so
                // the method ends here instead of calling itself again.
                if (e instanceof NumberFormatException) {
                    return;
                }

                // For any other failure, the method calls itself with the values kept above, and
                // the nested call runs a complete save of its own. When the nested call returns,
                // this call still goes on to its own send loop below, with rfp filled only up to
                // the line that failed.
                try {
                    salvarVendaFormaPagamento(
                            cliente_conexao,
                            PARCELAS,
                            DESCRICAO_FORMA_PAGAMENTO,
                            VALOR_PAGO,
                            DATA,
                            HORA,
                            NSU_HOST,
                            VALOR_TOTAL_RECEBIDO,
                            SNOME_CARTAO,
                            PAGSEGURO_LABEL,
                            tipo_cartao,
                            PAGSEGURO_TERMINAL_SERIAL_NUMBER,
                            PAGSEGURO_TRANSACTION_CODE,
                            PAGSEGURO_TRANSACTION_ID,
                            PAGSEGURO_HOLDER,
                            PAGSEGURO_BIN,
                            PAGSEGURO_CARD_APPLICATION,
                            PAGSEGURO_CARD_CRYPTOGRAM,
                            PAGSEGURO_HOLDER_NAME,
                            PAGSEGURO_EXTENDED_HOLDER_NAME,
                            PAGSEGURO_USER_REFERENCE,
                            PAGSEGURO_BUYER_NAME,
                            PAGSEGURO_AVAILABLE_BALANCE,
                            PAGSEGURO_MESSAGE,
                            flag_pix,
                            codigoVendaAux,
                            cvNumber
                    );
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            // The loop ends when the service answers valido 1, when the method returns for a null
            // product payload, or when an exception escapes the per-attempt handler. There is no
            // maximum number of attempts.
            boolean processConcluded = false;

            while (!processConcluded) {
                // Without a connection nothing is built or sent. The else branch shows a toast,
                // waits 2 s and checks again.
                if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                    try {
                        // Read again on each attempt, so a sale code that becomes known between
                        // attempts is used on the next one. The auxiliary code is used only when
                        // the screen's code is not positive and the auxiliary code is. Screen 0
                        // with auxiliary 57 sends 57. Screen 12 with auxiliary 57 sends 12. Both 0
                        // sends 0.
                        int codigo_venda = CaixaActivity.codigoVenda;
                        if(codigo_venda <= 0 && codigoVendaAux > 0) {
                            codigo_venda = codigoVendaAux;
                        }

                        // The request list is rebuilt from scratch on each attempt. Pairs
                        // therefore never accumulate across retries, and the product payload is
                        // fetched again every time.
                        List<Pair<String, String>> post = new ArrayList<>();

                        // The service selects the operation from the "metodo" pair and reads the
                        // remaining pairs as its parameters. Renaming any of these keys changes
                        // what the service receives.
                        post.add(new Pair<>("metodo", "inserirVendaFormaPagamento"));
                        post.add(new Pair<>("cliente_conexao", cliente_conexao));
                        // Of the four posting save methods, only this one and the dynamic-terminal
                        // one send the device identifier. The fast-TEF and enrolment posts leave
                        // it out.
                        post.add(new Pair<>("imei_dispositivo", Constantes.imei));
                        post.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                        post.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                        post.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                        post.add(new Pair<>("codigo_venda", Integer.toString(codigo_venda)));
                        // Both codes are sent: codigo_venda may be the screen's code or the
                        // fallback chosen above, while codigo_venda_aux is always the argument.
                        // For screen 12 and auxiliary 57, the service gets 12 and 57.
                        post.add(new Pair<>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
                        post.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                        // This inner handler only rethrows. Any failure while building the pairs,
                        // fetching products, posting or parsing therefore reaches the outer
                        // handler, with its toast and 20 s wait.
                        try {
                            post.add(new Pair<>("codigo_forma_pagamento", Integer.toString(rfp.codigoFormaPagamento)));
                            post.add(new Pair<>("descricao_forma_pagamento", rfp.descricaoFormaPagamento));
                            post.add(new Pair<>("qtd_parcelas", Integer.toString(rfp.qtdParcelas)));
                            // Float.toString writes 12.5f as "12.5" and 10f as "10.0", always with
                            // a dot as the decimal separator whatever the device locale.
                            // valor_troco is therefore always "0.0" here.
                            post.add(new Pair<>("valor_pago", Float.toString(rfp.valorPago)));
                            post.add(new Pair<>("valor_recebido", Float.toString(rfp.valorRecebido)));
                            post.add(new Pair<>("valor_troco", Float.toString(rfp.valorTroco)));
                            post.add(new Pair<>("flag_cancelado", Integer.toString(rfp.flagCancelado)));

                            post.add(new Pair<>("CODIGO_MODALIDADE_PAGAMENTO", rfp.CODIGO_MODALIDADE_PAGAMENTO));
                            post.add(new Pair<>("TEXTO_MODALIDADE_PAGAMENTO", rfp.TEXTO_MODALIDADE_PAGAMENTO));
                            post.add(new Pair<>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
                            post.add(new Pair<>("DATA_HORA_TRANSACAO", rfp.DATA_HORA_TRANSACAO));
                            post.add(new Pair<>("COMPROVANTE_CLIENTE", rfp.COMPROVANTE_CLIENTE));
                            post.add(new Pair<>("COMPROVANTE_ESTAB", rfp.COMPROVANTE_ESTAB));
                            post.add(new Pair<>("NOME_INSTITUICAO", rfp.NOME_INSTITUICAO));
                            post.add(new Pair<>("INDICE_TIPO_CARTAO", rfp.INDICE_TIPO_CARTAO));
                            post.add(new Pair<>("NSU_SITEF", rfp.NSU_SITEF));
                            post.add(new Pair<>("NSU_HOST_AUTORIZADOR", rfp.NSU_HOST_AUTORIZADOR));
                            post.add(new Pair<>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
                            post.add(new Pair<>("DIGITOS_BIN_CARTAO", rfp.DIGITOS_BIN_CARTAO));
                            post.add(new Pair<>("SALDO_A_PAGAR", rfp.SALDO_A_PAGAR));
                            post.add(new Pair<>("VALOR_TOTAL_RECEBIDO", rfp.VALOR_TOTAL_RECEBIDO));
                            post.add(new Pair<>("VALOR_ENTRADA", rfp.VALOR_ENTRADA));
                            post.add(new Pair<>("DATA_PRIMEIRA_PARCELA_COMPRA", rfp.DATA_PRIMEIRA_PARCELA_COMPRA));
                            post.add(new Pair<>("VALOR_GORJETA", rfp.VALOR_GORJETA));
                            post.add(new Pair<>("VALOR_DEVOLUCAO", rfp.VALOR_DEVOLUCAO));
                            post.add(new Pair<>("VALOR_PAGAMENTO", rfp.VALOR_PAGAMENTO));
                            post.add(new Pair<>("CODIGO_ESTABELECIMENTO", rfp.CODIGO_ESTABELECIMENTO));
                            post.add(new Pair<>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfp.CODIGO_REDE_AUTORIZADORA_SERVICO));
                            post.add(new Pair<>("TAXA_SERVICO", rfp.TAXA_SERVICO));
                            post.add(new Pair<>("NUMERO_PARCELAS", rfp.NUMERO_PARCELAS));
                            post.add(new Pair<>("PRIMEIRA_PARCELA_A_VISTA", rfp.PRIMEIRA_PARCELA_A_VISTA));
                            post.add(new Pair<>("INTERVALO_DIAS_PARCELA", rfp.INTERVALO_DIAS_PARCELA));
                            post.add(new Pair<>("SE_MES_FECHADO", rfp.SE_MES_FECHADO));
                            post.add(new Pair<>("NSU_SITEF_ORIGINAL", rfp.NSU_SITEF_ORIGINAL));
                            post.add(new Pair<>("NSU_CORRESPONDENTE_BANCARIO", rfp.NSU_CORRESPONDENTE_BANCARIO));
                            post.add(new Pair<>("cupom_fiscal", rfp.cupom_fiscal));
                            post.add(new Pair<>("data_fiscal", rfp.data_fiscal));
                            post.add(new Pair<>("horario", rfp.horario));
                            post.add(new Pair<>("operador", rfp.operador));
                            post.add(new Pair<>("sNomeCartao", rfp.sNomeCartao));
                            post.add(new Pair<>("sNomeProvedor", rfp.sNomeProvedor));
                            // Both int fields are sent as plain decimal text. moderninha_pagseguro
                            // is always "1" for records built in this class.
                            post.add(new Pair<>("moderninha_pagseguro", String.valueOf(rfp.moderninha_pagseguro)));
                            post.add(new Pair<>("tipo_cartao_pagseguro", String.valueOf(rfp.tipo_cartao_pagseguro)));
                            post.add(new Pair<>("label_pagseguro", rfp.label_pagseguro));
                            post.add(new Pair<>("terminal_serial_number", rfp.terminal_serial_number));
                            post.add(new Pair<>("transaction_code", rfp.transaction_code));
                            post.add(new Pair<>("transaction_id", rfp.transaction_id));
                            post.add(new Pair<>("holder_pagseguro", rfp.holder_pagseguro));
                            post.add(new Pair<>("bin_pagseguro", rfp.bin_pagseguro));
                            post.add(new Pair<>("card_application", rfp.card_application));
                            post.add(new Pair<>("card_cryptogram", rfp.card_cryptogram));
                            post.add(new Pair<>("holder_name", rfp.holder_name));
                            post.add(new Pair<>("extended_holder_name", rfp.extended_holder_name));
                            post.add(new Pair<>("user_reference_pagseguro", rfp.user_reference_pagseguro));
                            post.add(new Pair<>("buyer_name_pagseguro", rfp.buyer_name_pagseguro));
                            post.add(new Pair<>("available_balance", rfp.available_balance));
                            post.add(new Pair<>("message_pagseguro", rfp.message_pagseguro));

                            post.add(new Pair<>("flag_pix", Integer.toString(rfp.flag_pix)));

                            post.add(new Pair<>("cvNumber", rfp.cvNumber));

                            // Product payload for the chosen sale code. A null result returns from
                            // the whole method: no request is sent, no toast is shown and
                            // System.gc is skipped. An exception is only logged, and the request
                            // then goes out without any json_produtos pair.
                            String json_produtos;
                            try {
                                json_produtos = CaixaActivity.enviarProdutosOfflineVenda(codigo_venda);
                                if (json_produtos == null)
                                    return;
                                post.add(new Pair<>("json_produtos", json_produtos));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // The service address is looked up on each attempt, so a changed
                            // setting takes effect from the next retry.
                            String url_webservice = Constantes.getURLWebService();
                            // Both timeout arguments are 60000. The result is either null, handled
                            // just below, or the raw response text.
                            String res = FuncoesGlobal.executeHttptPostDataTimeOut(url_webservice, post, 60000, 60000);

                            // A null response counts as one failed attempt: after 2 s the loop
                            // goes straight to the next attempt, without the parse below and
                            // without the retry catch's 20 s wait.
                            if (res == null) {
                                FuncoesGlobal.showToast("Falha na conex\u00e3o com o servidor #041. Tentativa(s): " + countTentativas);
                                validoInserirCancelarVendaWeb = false;
                                countTentativas++;
                                Thread.sleep(2000);
                                continue;
                            }

                            // A not-found HTML page is reported here and, after 2 s, the loop goes
                            // straight to the next attempt without parsing it.
                            if (res.contains("<h1>Object not found!</h1>")) {
                                FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente + " #051. Tentativa(s): " + countTentativas);
                                validoInserirCancelarVendaWeb = false;
                                countTentativas++;
                                Thread.sleep(2000);
                                continue;
                            }

                            // The reply must be a JSON array whose first element, read as text, is
                            // itself a JSON object. Any other shape throws, including an empty
                            // array or plain text, and the attempt ends in the 20 s retry path.
                            JSONArray jsonArray = new JSONArray(res);
                            JSONObject jsonResposta = new JSONObject(jsonArray.getString(0));

                            // A missing or non-numeric valido also throws and is retried like a
                            // transport failure. Any value other than 1 counts as a rejection.
                            if (jsonResposta.getInt("valido") == 1) {
                                try {
                                    // Errors here are only logged. A failed update of the local
                                    // product status therefore does not stop the payment from
                                    // being recorded.
                                    CaixaActivity.atualizarStatusProdutosOffline(jsonResposta);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // The id assigned by the service is later matched by the reversal
                                // methods against codigoVendaFormaPagPai of other entries. If the
                                // key is missing, getInt throws after the product status update
                                // above has already run, and the whole attempt, product update
                                // included, runs again after 20 s.
                                rfp.codigoVendaFormaPagamento = jsonResposta.getInt("codigo_venda_forma_pagamento");
                                // When a pending discount exists, it is given this payment's id as
                                // its parent before the payment joins the list.
                                if (CaixaActivity.valorDescontoPendenteSalvarBanco != null) {
                                    CaixaActivity.valorDescontoPendenteSalvarBanco.codigo_venda_forma_pagamento_pai = rfp.codigoVendaFormaPagamento;
                                }
                                // Added only after the service's id has been stored. Each entry
                                // this method appends therefore carries a server id, and a
                                // rejected or failed attempt adds nothing.
                                CaixaActivity.arrRelacaoFormaPagamento.add(rfp);

                                processConcluded = true;
                            } else {
                                // Rejection shows the service's own message with the attempt
                                // number, then waits 2 s. If mensagem is missing, getString
                                // throws, and the 20 s path runs instead.
                                FuncoesGlobal.showToast(jsonResposta.getString("mensagem") + " #061. Tentativa(s): " + countTentativas);
                                validoInserirCancelarVendaWeb = false;
                                countTentativas++;
                                Thread.sleep(2000);
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas + e);
                        validoInserirCancelarVendaWeb = false;
                        countTentativas++;
                        // An interrupt during this wait is not caught by this handler. It leaves
                        // the loop, reaches the method's outer handler and ends the save without
                        // acceptance.
                        Thread.sleep(20000);
                    }
                } else {
                    FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + countTentativas);
                    validoInserirCancelarVendaWeb = false;
                    Thread.sleep(2000);
                    countTentativas++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after normal completion and after the outer handler. It does not run after the
        // early returns for a null product payload or an unparsable instalment count.
        System.gc();
    }


    /**
     * Same build as salvarVendaFormaPagamento, followed by an inserirVendaFormaPagamento post that
     * carries codigoVendaAux in both sale code fields plus the pending payment code. The product
     * payload is sent only when the pending code is 0; a null payload is sent as an empty string.
     * On acceptance the loop just ends: rfp gets no server id and is not added to CaixaActivity's
     * list, so here it only supplies the request values.
     */
    public static void salvarVendaFormaPagamentoMaquinetaDinamica(String cliente_conexao,
                                                                String parcelas,
                                                                String descricao_forma_pagamento,
                                                                float valor_pago,
                                                                String data,
                                                                String hora,
                                                                String nsu_host,
                                                                String valor_total_recebido,
                                                                String sNomeCartao,
                                                                String pagseguroLabel,
                                                                int tipo_cartao,
                                                                String terminal_serial_number,
                                                                String transactionCode,
                                                                String transactionId,
                                                                String holder,
                                                                String bin,
                                                                String card_application,
                                                                String card_cryptogram,
                                                                String holder_name,
                                                                String extended_holder_name,
                                                                String user_reference,
                                                                String buyer_name,
                                                                String available_balance,
                                                                String message,
                                                                int flag_pix,
                                                                int codigoVendaAux,
                                                                String cvNumber,
                                                                int codigoVendaFormaPagamentoPendente
    ) {
        // Only logs what escapes the loop, such as an interrupt during the 20 s or no-connection
        // sleep, and the method then ends after System.gc.
        try {
            // A null count is recorded as "1". An empty or spaced string is left as it is and
            // fails the parse below.
            if (parcelas != null) {
            } else {
                parcelas = "1";
            }

            // Never reassigned. These are the values the nested call in the catch below forwards
            // unchanged.
            final String PARCELAS = parcelas;
            final String DESCRICAO_FORMA_PAGAMENTO = descricao_forma_pagamento;
            final float VALOR_PAGO = valor_pago;
            final String DATA = data;
            final String HORA = hora;
            final String NSU_HOST = nsu_host;
            final String VALOR_TOTAL_RECEBIDO = valor_total_recebido;
            final String SNOME_CARTAO = sNomeCartao;

            // Built once and reused by every attempt. The fiscal timestamp and operator sent on a
            // late retry are those of the first build.
            RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();

            String pagseguro_CODIGO_MODALIDADE_PAGAMENTO;
            String pagseguro_TEXTO_MODALIDADE_PAGAMENTO;
            String pagseguro_DATA_FISCAL;
            String pagseguro_HORARIO;

            // VALORES ORIGINAIS, REENVIADOS SE A VALIDACAO FALHAR ANTES DE SEREM TRATADOS
            String PAGSEGURO_LABEL = pagseguroLabel;
            String PAGSEGURO_TERMINAL_SERIAL_NUMBER = terminal_serial_number;
            String PAGSEGURO_TRANSACTION_CODE = transactionCode;
            String PAGSEGURO_TRANSACTION_ID = transactionId;
            String PAGSEGURO_HOLDER = holder;
            String PAGSEGURO_BIN = bin;
            String PAGSEGURO_CARD_APPLICATION = card_application;
            String PAGSEGURO_CARD_CRYPTOGRAM = card_cryptogram;
            String PAGSEGURO_HOLDER_NAME = holder_name;
            String PAGSEGURO_EXTENDED_HOLDER_NAME = extended_holder_name;
            String PAGSEGURO_USER_REFERENCE = user_reference;
            String PAGSEGURO_BUYER_NAME = buyer_name;
            String PAGSEGURO_AVAILABLE_BALANCE = available_balance;
            String PAGSEGURO_MESSAGE = message;

            try {
                // Starts each call with the flag true; the failure branches below are the only
                // places that clear it.
                validoInserirCancelarVendaWeb = true;

                // Follows the same parse rule as the plain save: a count that is not an optional
                // sign followed by digits ends this method through the NumberFormatException check
                // in the catch.
                if (Integer.parseInt(PARCELAS) > 1) {
                    pagseguro_TEXTO_MODALIDADE_PAGAMENTO = "A_PRAZO";
                } else {
                    pagseguro_TEXTO_MODALIDADE_PAGAMENTO = "A_VISTA";
                }

                // Same modality mapping as the other builders: for example, card type 3 gives
                // "03", and an unlisted type such as 9 gives "04".
                if (tipo_cartao == 1) {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "02";
                } else if (tipo_cartao == 2) {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "01";
                } else if (tipo_cartao == 3) {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "03";
                } else {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "04";
                }
                // Taken from the device clock in its default zone, separately from the data and
                // hora arguments. On a retry these keep their original build-time values.
                pagseguro_DATA_FISCAL = new SimpleDateFormat("yyyyMMdd").format(new  Date());
                pagseguro_HORARIO =  new SimpleDateFormat("HHmmss").format(new  Date());

                // Only these fourteen terminal values become "" when null. cvNumber and the other
                // arguments are copied as they are.
                PAGSEGURO_LABEL = pagseguroLabel == null ? "" : pagseguroLabel;
                PAGSEGURO_TERMINAL_SERIAL_NUMBER = terminal_serial_number == null ? "" : terminal_serial_number;
                PAGSEGURO_TRANSACTION_CODE = transactionCode == null ? "" : transactionCode;
                PAGSEGURO_TRANSACTION_ID = transactionId == null ? "" : transactionId;
                PAGSEGURO_HOLDER = holder == null ? "" : holder;
                PAGSEGURO_BIN = bin == null ? "" : bin;
                PAGSEGURO_CARD_APPLICATION = card_application == null ? "" : card_application;
                PAGSEGURO_CARD_CRYPTOGRAM = card_cryptogram == null ? "" : card_cryptogram;
                PAGSEGURO_HOLDER_NAME = holder_name == null ? "" : holder_name;
                PAGSEGURO_EXTENDED_HOLDER_NAME = extended_holder_name == null ? "" : extended_holder_name;
                PAGSEGURO_USER_REFERENCE = user_reference == null ? "" : user_reference;
                PAGSEGURO_BUYER_NAME = buyer_name == null ? "" : buyer_name;
                PAGSEGURO_AVAILABLE_BALANCE = available_balance == null ? "" : available_balance;
                PAGSEGURO_MESSAGE = message == null ? "" : message;

                // Method code 1, received equal to paid, and zero change, exactly as in the other
                // builders of this class.
                rfp.codigoFormaPagamento = 1;
                rfp.descricaoFormaPagamento = DESCRICAO_FORMA_PAGAMENTO;
                // For "05", qtdParcelas becomes 5 while NUMERO_PARCELAS keeps the text "05".
                rfp.qtdParcelas = Integer.parseInt(PARCELAS);
                rfp.valorPago = VALOR_PAGO;
                rfp.valorRecebido = VALOR_PAGO;
                rfp.valorTroco = (float) 0;
                rfp.flagCancelado = 0;

                rfp.CODIGO_MODALIDADE_PAGAMENTO = pagseguro_CODIGO_MODALIDADE_PAGAMENTO;
                rfp.TEXTO_MODALIDADE_PAGAMENTO = pagseguro_TEXTO_MODALIDADE_PAGAMENTO;
                rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
                // A null date or time shows up as the text "null" in this field.
                rfp.DATA_HORA_TRANSACAO = DATA + " " + HORA;
                rfp.COMPROVANTE_CLIENTE = "";
                rfp.COMPROVANTE_ESTAB = "";
                rfp.NOME_INSTITUICAO = "";
                rfp.INDICE_TIPO_CARTAO = "";
                // The single NSU argument fills all four NSU fields of the record.
                rfp.NSU_SITEF = NSU_HOST;
                rfp.NSU_HOST_AUTORIZADOR = NSU_HOST;
                rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
                rfp.DIGITOS_BIN_CARTAO = "";
                rfp.SALDO_A_PAGAR = "0";
                rfp.VALOR_TOTAL_RECEBIDO = VALOR_TOTAL_RECEBIDO;
                rfp.VALOR_ENTRADA = "0";
                rfp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
                rfp.VALOR_GORJETA = "";
                rfp.VALOR_DEVOLUCAO = "";
                rfp.VALOR_PAGAMENTO = VALOR_TOTAL_RECEBIDO;
                rfp.CODIGO_ESTABELECIMENTO = "";
                rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";
                rfp.TAXA_SERVICO = "";
                rfp.NUMERO_PARCELAS = parcelas;
                rfp.PRIMEIRA_PARCELA_A_VISTA = "";
                rfp.INTERVALO_DIAS_PARCELA = "";
                rfp.SE_MES_FECHADO = "";
                rfp.NSU_SITEF_ORIGINAL = NSU_HOST;
                rfp.NSU_CORRESPONDENTE_BANCARIO = NSU_HOST;
                rfp.cupom_fiscal = "";
                rfp.data_fiscal = pagseguro_DATA_FISCAL;
                rfp.horario = pagseguro_HORARIO;
                // Read at build time, so every retry sends the same operator login.
                rfp.operador = Constantes.getLoginUsuario();
                rfp.sNomeCartao = SNOME_CARTAO;
                rfp.sNomeProvedor = "MERCADOPAGO";

                rfp.moderninha_pagseguro = 1;
                rfp.tipo_cartao_pagseguro = tipo_cartao;
                rfp.label_pagseguro = PAGSEGURO_LABEL;
                rfp.terminal_serial_number = PAGSEGURO_TERMINAL_SERIAL_NUMBER;
                rfp.transaction_code = PAGSEGURO_TRANSACTION_CODE;
                rfp.transaction_id = PAGSEGURO_TRANSACTION_ID;
                rfp.holder_pagseguro = PAGSEGURO_HOLDER;
                rfp.bin_pagseguro = PAGSEGURO_BIN;
                rfp.card_application = PAGSEGURO_CARD_APPLICATION;
                rfp.card_cryptogram = PAGSEGURO_CARD_CRYPTOGRAM;
                rfp.holder_name = PAGSEGURO_HOLDER_NAME;
                rfp.extended_holder_name = PAGSEGURO_EXTENDED_HOLDER_NAME;
                rfp.user_reference_pagseguro = PAGSEGURO_USER_REFERENCE;
                rfp.buyer_name_pagseguro = PAGSEGURO_BUYER_NAME;
                rfp.available_balance = PAGSEGURO_AVAILABLE_BALANCE;
                rfp.message_pagseguro = PAGSEGURO_MESSAGE;

                rfp.flag_pix = flag_pix;
                rfp.cvNumber = cvNumber;
            } catch (Exception e) {
                e.printStackTrace();
                FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);

                validoInserirCancelarVendaWeb = false;
                countTentativas++;

                // An instalment count that does not parse fails the same way on every call, so
                // the method ends here instead of calling itself again.
                if (e instanceof NumberFormatException) {
                    return;
                }

                // For other failures, the method re-enters itself with the same pending code and
                // forwarded values, then continues into its own loop with rfp filled only up to
                // the failing line.
                try {
                    salvarVendaFormaPagamentoMaquinetaDinamica(
                            cliente_conexao,
                            PARCELAS,
                            DESCRICAO_FORMA_PAGAMENTO,
                            VALOR_PAGO,
                            DATA,
                            HORA,
                            NSU_HOST,
                            VALOR_TOTAL_RECEBIDO,
                            SNOME_CARTAO,
                            PAGSEGURO_LABEL,
                            tipo_cartao,
                            PAGSEGURO_TERMINAL_SERIAL_NUMBER,
                            PAGSEGURO_TRANSACTION_CODE,
                            PAGSEGURO_TRANSACTION_ID,
                            PAGSEGURO_HOLDER,
                            PAGSEGURO_BIN,
                            PAGSEGURO_CARD_APPLICATION,
                            PAGSEGURO_CARD_CRYPTOGRAM,
                            PAGSEGURO_HOLDER_NAME,
                            PAGSEGURO_EXTENDED_HOLDER_NAME,
                            PAGSEGURO_USER_REFERENCE,
                            PAGSEGURO_BUYER_NAME,
                            PAGSEGURO_AVAILABLE_BALANCE,
                            PAGSEGURO_MESSAGE,
                            flag_pix,
                            codigoVendaAux,
                            cvNumber,
                            codigoVendaFormaPagamentoPendente
                    );
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            // Ends only on valido 1 or when an exception escapes the per-attempt handler. There is
            // no attempt limit.
            boolean processConcluded = false;

            while (!processConcluded) {
                // Nothing is built or sent until the connection check passes. Otherwise the method
                // waits 2 s and checks again.
                if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                    try {
                        // A fresh list on every attempt, so pairs never accumulate and the product
                        // payload is fetched again each time.
                        List<Pair<String, String>> post = new ArrayList<>();

                        post.add(new Pair<>("metodo", "inserirVendaFormaPagamento"));
                        post.add(new Pair<>("cliente_conexao", cliente_conexao));
                        post.add(new Pair<>("imei_dispositivo", Constantes.imei));
                        post.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                        post.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                        post.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                        // Both sale code fields carry codigoVendaAux, and CaixaActivity's current
                        // sale code is never read here. A zero auxiliary code is therefore sent as
                        // "0".
                        post.add(new Pair<>("codigo_venda", Integer.toString(codigoVendaAux)));
                        post.add(new Pair<>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
                        post.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                        // The inner handler only rethrows, so every failure here ends in the outer
                        // handler's toast and 20 s wait.
                        try {
                            post.add(new Pair<>("codigo_forma_pagamento", Integer.toString(rfp.codigoFormaPagamento)));
                            post.add(new Pair<>("descricao_forma_pagamento", rfp.descricaoFormaPagamento));
                            post.add(new Pair<>("qtd_parcelas", Integer.toString(rfp.qtdParcelas)));
                            // Amounts go out as Float.toString text with a dot separator, for
                            // example 7.9f as "7.9".
                            post.add(new Pair<>("valor_pago", Float.toString(rfp.valorPago)));
                            post.add(new Pair<>("valor_recebido", Float.toString(rfp.valorRecebido)));
                            post.add(new Pair<>("valor_troco", Float.toString(rfp.valorTroco)));
                            post.add(new Pair<>("flag_cancelado", Integer.toString(rfp.flagCancelado)));

                            post.add(new Pair<>("CODIGO_MODALIDADE_PAGAMENTO", rfp.CODIGO_MODALIDADE_PAGAMENTO));
                            post.add(new Pair<>("TEXTO_MODALIDADE_PAGAMENTO", rfp.TEXTO_MODALIDADE_PAGAMENTO));
                            post.add(new Pair<>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
                            post.add(new Pair<>("DATA_HORA_TRANSACAO", rfp.DATA_HORA_TRANSACAO));
                            post.add(new Pair<>("COMPROVANTE_CLIENTE", rfp.COMPROVANTE_CLIENTE));
                            post.add(new Pair<>("COMPROVANTE_ESTAB", rfp.COMPROVANTE_ESTAB));
                            post.add(new Pair<>("NOME_INSTITUICAO", rfp.NOME_INSTITUICAO));
                            post.add(new Pair<>("INDICE_TIPO_CARTAO", rfp.INDICE_TIPO_CARTAO));
                            post.add(new Pair<>("NSU_SITEF", rfp.NSU_SITEF));
                            post.add(new Pair<>("NSU_HOST_AUTORIZADOR", rfp.NSU_HOST_AUTORIZADOR));
                            post.add(new Pair<>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
                            post.add(new Pair<>("DIGITOS_BIN_CARTAO", rfp.DIGITOS_BIN_CARTAO));
                            post.add(new Pair<>("SALDO_A_PAGAR", rfp.SALDO_A_PAGAR));
                            post.add(new Pair<>("VALOR_TOTAL_RECEBIDO", rfp.VALOR_TOTAL_RECEBIDO));
                            post.add(new Pair<>("VALOR_ENTRADA", rfp.VALOR_ENTRADA));
                            post.add(new Pair<>("DATA_PRIMEIRA_PARCELA_COMPRA", rfp.DATA_PRIMEIRA_PARCELA_COMPRA));
                            post.add(new Pair<>("VALOR_GORJETA", rfp.VALOR_GORJETA));
                            post.add(new Pair<>("VALOR_DEVOLUCAO", rfp.VALOR_DEVOLUCAO));
                            post.add(new Pair<>("VALOR_PAGAMENTO", rfp.VALOR_PAGAMENTO));
                            post.add(new Pair<>("CODIGO_ESTABELECIMENTO", rfp.CODIGO_ESTABELECIMENTO));
                            post.add(new Pair<>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfp.CODIGO_REDE_AUTORIZADORA_SERVICO));
                            post.add(new Pair<>("TAXA_SERVICO", rfp.TAXA_SERVICO));
                            post.add(new Pair<>("NUMERO_PARCELAS", rfp.NUMERO_PARCELAS));
                            post.add(new Pair<>("PRIMEIRA_PARCELA_A_VISTA", rfp.PRIMEIRA_PARCELA_A_VISTA));
                            post.add(new Pair<>("INTERVALO_DIAS_PARCELA", rfp.INTERVALO_DIAS_PARCELA));
                            post.add(new Pair<>("SE_MES_FECHADO", rfp.SE_MES_FECHADO));
                            post.add(new Pair<>("NSU_SITEF_ORIGINAL", rfp.NSU_SITEF_ORIGINAL));
                            post.add(new Pair<>("NSU_CORRESPONDENTE_BANCARIO", rfp.NSU_CORRESPONDENTE_BANCARIO));
                            post.add(new Pair<>("cupom_fiscal", rfp.cupom_fiscal));
                            post.add(new Pair<>("data_fiscal", rfp.data_fiscal));
                            post.add(new Pair<>("horario", rfp.horario));
                            post.add(new Pair<>("operador", rfp.operador));
                            post.add(new Pair<>("sNomeCartao", rfp.sNomeCartao));
                            post.add(new Pair<>("sNomeProvedor", rfp.sNomeProvedor));
                            post.add(new Pair<>("moderninha_pagseguro", String.valueOf(rfp.moderninha_pagseguro)));
                            post.add(new Pair<>("tipo_cartao_pagseguro", String.valueOf(rfp.tipo_cartao_pagseguro)));
                            post.add(new Pair<>("label_pagseguro", rfp.label_pagseguro));
                            post.add(new Pair<>("terminal_serial_number", rfp.terminal_serial_number));
                            post.add(new Pair<>("transaction_code", rfp.transaction_code));
                            post.add(new Pair<>("transaction_id", rfp.transaction_id));
                            post.add(new Pair<>("holder_pagseguro", rfp.holder_pagseguro));
                            post.add(new Pair<>("bin_pagseguro", rfp.bin_pagseguro));
                            post.add(new Pair<>("card_application", rfp.card_application));
                            post.add(new Pair<>("card_cryptogram", rfp.card_cryptogram));
                            post.add(new Pair<>("holder_name", rfp.holder_name));
                            post.add(new Pair<>("extended_holder_name", rfp.extended_holder_name));
                            post.add(new Pair<>("user_reference_pagseguro", rfp.user_reference_pagseguro));
                            post.add(new Pair<>("buyer_name_pagseguro", rfp.buyer_name_pagseguro));
                            post.add(new Pair<>("available_balance", rfp.available_balance));
                            post.add(new Pair<>("message_pagseguro", rfp.message_pagseguro));

                            post.add(new Pair<>("flag_pix", Integer.toString(rfp.flag_pix)));

                            post.add(new Pair<>("cvNumber", rfp.cvNumber));

                            // Sent as decimal text. A value of 0 is also what enables the product
                            // payload just below.
                            post.add(new Pair<>("codigo_venda_forma_pagamento_pendente", Integer.toString(codigoVendaFormaPagamentoPendente)));

                            // Starts as "" so that, whichever branch runs, the product pair is
                            // added unless enviarProdutosOfflineVenda throws. If it throws, the
                            // request goes out without a json_produtos pair.
                            String json_produtos = "";
                            try {
                                // PRODUTOS SO SAO ENVIADOS QUANDO NAO HA FORMA DE PAGAMENTO PENDENTE
                                if(codigoVendaFormaPagamentoPendente == 0) {
                                    json_produtos = CaixaActivity.enviarProdutosOfflineVenda(codigoVendaAux);
                                }else{
                                    json_produtos = "";
                                }
                                // Unlike the plain save, a null payload does not end the method:
                                // it is sent as an empty string and the attempt continues.
                                if (json_produtos == null)
                                    json_produtos = "";
                                post.add(new Pair<>("json_produtos", json_produtos));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Looked up on each attempt, so a changed service address applies from
                            // the next retry.
                            String url_webservice = Constantes.getURLWebService();
                            // Both timeout arguments are 60000, and the null and not-found cases
                            // are screened below before parsing.
                            String res = FuncoesGlobal.executeHttptPostDataTimeOut(url_webservice, post, 60000, 60000);

                            // A null reply waits 2 s and goes straight to the next attempt, so it
                            // counts once and is not parsed.
                            if (res == null) {
                                FuncoesGlobal.showToast("Falha na conex\u00e3o com o servidor #041. Tentativa(s): " + countTentativas);
                                validoInserirCancelarVendaWeb = false;
                                countTentativas++;
                                Thread.sleep(2000);
                                continue;
                            }

                            // The not-found page is reported and, after 2 s, the loop goes
                            // straight to the next attempt without parsing it.
                            if (res.contains("<h1>Object not found!</h1>")) {
                                FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente + " #051. Tentativa(s): " + countTentativas);
                                validoInserirCancelarVendaWeb = false;
                                countTentativas++;
                                Thread.sleep(2000);
                                continue;
                            }

                            // Expects an array whose first element's text is a JSON object. Any
                            // other shape throws and is retried after 20 s.
                            JSONArray jsonArray = new JSONArray(res);
                            JSONObject jsonResposta = new JSONObject(jsonArray.getString(0));

                            // Acceptance only ends the loop. Nothing in CaixaActivity is updated,
                            // and any id in the reply is ignored.
                            if (jsonResposta.getInt("valido") == 1) {
                                processConcluded = true;

                            } else {
                                // Rejected by the service: its message and the attempt number are
                                // shown, then the loop waits 2 s and posts again with the same
                                // rfp. A missing mensagem key throws and takes the 20 s path
                                // instead.
                                FuncoesGlobal.showToast(jsonResposta.getString("mensagem") + " #061. Tentativa(s): " + countTentativas);
                                validoInserirCancelarVendaWeb = false;
                                countTentativas++;
                                Thread.sleep(2000);
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas + e);
                        validoInserirCancelarVendaWeb = false;
                        countTentativas++;
                        // An interrupt here escapes to the outer handler and ends the method with
                        // no acceptance.
                        Thread.sleep(20000);
                    }
                } else {
                    FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + countTentativas);
                    validoInserirCancelarVendaWeb = false;
                    Thread.sleep(2000);
                    countTentativas++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Skipped only when the build fails with an unparsable count, because that path returns
        // directly.
        System.gc();
    }




    /**
     * Builds the same record as the other save methods, then posts it with operation
     * atualizarVendaFormaPagamentoModoTefRapido until the service accepts it. codigoVendaAux fills
     * both sale code fields, and the pending payment code is sent with it. Neither the device
     * identifier nor any product payload is sent. Acceptance only ends the loop; nothing in
     * CaixaActivity changes.
     */
    public static void salvarVendaFormaPagamentoModoTefRapido(String cliente_conexao,
                                                                  String parcelas,
                                                                  String descricao_forma_pagamento,
                                                                  float valor_pago,
                                                                  String data,
                                                                  String hora,
                                                                  String nsu_host,
                                                                  String valor_total_recebido,
                                                                  String sNomeCartao,
                                                                  String pagseguroLabel,
                                                                  int tipo_cartao,
                                                                  String terminal_serial_number,
                                                                  String transactionCode,
                                                                  String transactionId,
                                                                  String holder,
                                                                  String bin,
                                                                  String card_application,
                                                                  String card_cryptogram,
                                                                  String holder_name,
                                                                  String extended_holder_name,
                                                                  String user_reference,
                                                                  String buyer_name,
                                                                  String available_balance,
                                                                  String message,
                                                                  int flag_pix,
                                                                  int codigoVendaAux,
                                                                  String cvNumber,
                                                                  int codigoVendaFormaPagamentoPendente
    ) {
        // Catches what escapes the loop, such as an interrupt during a 20 s or no-connection wait;
        // it logs and lets the method end.
        try {
            // Defaults a null count to "1", so the modality below becomes A_VISTA and qtdParcelas
            // becomes 1.
            if (parcelas != null) {
            } else {
                parcelas = "1";
            }

            // Kept unchanged so that the nested call in the catch resends exactly what this call
            // received.
            final String PARCELAS = parcelas;
            final String DESCRICAO_FORMA_PAGAMENTO = descricao_forma_pagamento;
            final float VALOR_PAGO = valor_pago;
            final String DATA = data;
            final String HORA = hora;
            final String NSU_HOST = nsu_host;
            final String VALOR_TOTAL_RECEBIDO = valor_total_recebido;
            final String SNOME_CARTAO = sNomeCartao;

            // The single record reused by every attempt of the loop below.
            RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();

            String pagseguro_CODIGO_MODALIDADE_PAGAMENTO;
            String pagseguro_TEXTO_MODALIDADE_PAGAMENTO;
            String pagseguro_DATA_FISCAL;
            String pagseguro_HORARIO;

            // VALORES ORIGINAIS, REENVIADOS SE A VALIDACAO FALHAR ANTES DE SEREM TRATADOS
            String PAGSEGURO_LABEL = pagseguroLabel;
            String PAGSEGURO_TERMINAL_SERIAL_NUMBER = terminal_serial_number;
            String PAGSEGURO_TRANSACTION_CODE = transactionCode;
            String PAGSEGURO_TRANSACTION_ID = transactionId;
            String PAGSEGURO_HOLDER = holder;
            String PAGSEGURO_BIN = bin;
            String PAGSEGURO_CARD_APPLICATION = card_application;
            String PAGSEGURO_CARD_CRYPTOGRAM = card_cryptogram;
            String PAGSEGURO_HOLDER_NAME = holder_name;
            String PAGSEGURO_EXTENDED_HOLDER_NAME = extended_holder_name;
            String PAGSEGURO_USER_REFERENCE = user_reference;
            String PAGSEGURO_BUYER_NAME = buyer_name;
            String PAGSEGURO_AVAILABLE_BALANCE = available_balance;
            String PAGSEGURO_MESSAGE = message;

            try {
                // Reset at the start, so only failures within this call can leave it false.
                validoInserirCancelarVendaWeb = true;

                // A count that does not parse reaches the catch and ends the method there. For
                // example "1" or "-2" gives A_VISTA, and "12" gives A_PRAZO.
                if (Integer.parseInt(PARCELAS) > 1) {
                    pagseguro_TEXTO_MODALIDADE_PAGAMENTO = "A_PRAZO";
                } else {
                    pagseguro_TEXTO_MODALIDADE_PAGAMENTO = "A_VISTA";
                }

                // Card type 1 gives "02", 2 gives "01", 3 gives "03", anything else "04".
                if (tipo_cartao == 1) {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "02";
                } else if (tipo_cartao == 2) {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "01";
                } else if (tipo_cartao == 3) {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "03";
                } else {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "04";
                }
                // Both values come from the device clock at build time and are reused unchanged by
                // every retry.
                pagseguro_DATA_FISCAL = new SimpleDateFormat("yyyyMMdd").format(new  Date());
                pagseguro_HORARIO =  new SimpleDateFormat("HHmmss").format(new  Date());

                // These null-to-empty replacements are what the nested call forwards if a later
                // step in this block throws.
                PAGSEGURO_LABEL = pagseguroLabel == null ? "" : pagseguroLabel;
                PAGSEGURO_TERMINAL_SERIAL_NUMBER = terminal_serial_number == null ? "" : terminal_serial_number;
                PAGSEGURO_TRANSACTION_CODE = transactionCode == null ? "" : transactionCode;
                PAGSEGURO_TRANSACTION_ID = transactionId == null ? "" : transactionId;
                PAGSEGURO_HOLDER = holder == null ? "" : holder;
                PAGSEGURO_BIN = bin == null ? "" : bin;
                PAGSEGURO_CARD_APPLICATION = card_application == null ? "" : card_application;
                PAGSEGURO_CARD_CRYPTOGRAM = card_cryptogram == null ? "" : card_cryptogram;
                PAGSEGURO_HOLDER_NAME = holder_name == null ? "" : holder_name;
                PAGSEGURO_EXTENDED_HOLDER_NAME = extended_holder_name == null ? "" : extended_holder_name;
                PAGSEGURO_USER_REFERENCE = user_reference == null ? "" : user_reference;
                PAGSEGURO_BUYER_NAME = buyer_name == null ? "" : buyer_name;
                PAGSEGURO_AVAILABLE_BALANCE = available_balance == null ? "" : available_balance;
                PAGSEGURO_MESSAGE = message == null ? "" : message;

                // Fixed method code 1 and zero change, as in the other builders.
                rfp.codigoFormaPagamento = 1;
                rfp.descricaoFormaPagamento = DESCRICAO_FORMA_PAGAMENTO;
                // Parsed again from the same text; the raw text is what goes into NUMERO_PARCELAS.
                rfp.qtdParcelas = Integer.parseInt(PARCELAS);
                rfp.valorPago = VALOR_PAGO;
                rfp.valorRecebido = VALOR_PAGO;
                rfp.valorTroco = (float) 0;
                rfp.flagCancelado = 0;

                rfp.CODIGO_MODALIDADE_PAGAMENTO = pagseguro_CODIGO_MODALIDADE_PAGAMENTO;
                rfp.TEXTO_MODALIDADE_PAGAMENTO = pagseguro_TEXTO_MODALIDADE_PAGAMENTO;
                rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
                // A null date or time becomes the text "null" here.
                rfp.DATA_HORA_TRANSACAO = DATA + " " + HORA;
                rfp.COMPROVANTE_CLIENTE = "";
                rfp.COMPROVANTE_ESTAB = "";
                rfp.NOME_INSTITUICAO = "";
                rfp.INDICE_TIPO_CARTAO = "";
                // The NSU argument is copied into four NSU fields.
                rfp.NSU_SITEF = NSU_HOST;
                rfp.NSU_HOST_AUTORIZADOR = NSU_HOST;
                rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
                rfp.DIGITOS_BIN_CARTAO = "";
                rfp.SALDO_A_PAGAR = "0";
                rfp.VALOR_TOTAL_RECEBIDO = VALOR_TOTAL_RECEBIDO;
                rfp.VALOR_ENTRADA = "0";
                rfp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
                rfp.VALOR_GORJETA = "";
                rfp.VALOR_DEVOLUCAO = "";
                rfp.VALOR_PAGAMENTO = VALOR_TOTAL_RECEBIDO;
                rfp.CODIGO_ESTABELECIMENTO = "";
                rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";
                rfp.TAXA_SERVICO = "";
                rfp.NUMERO_PARCELAS = parcelas;
                rfp.PRIMEIRA_PARCELA_A_VISTA = "";
                rfp.INTERVALO_DIAS_PARCELA = "";
                rfp.SE_MES_FECHADO = "";
                rfp.NSU_SITEF_ORIGINAL = NSU_HOST;
                rfp.NSU_CORRESPONDENTE_BANCARIO = NSU_HOST;
                rfp.cupom_fiscal = "";
                rfp.data_fiscal = pagseguro_DATA_FISCAL;
                rfp.horario = pagseguro_HORARIO;
                // Operator login taken once at build time.
                rfp.operador = Constantes.getLoginUsuario();
                rfp.sNomeCartao = SNOME_CARTAO;
                rfp.sNomeProvedor = "MERCADOPAGO";

                rfp.moderninha_pagseguro = 1;
                rfp.tipo_cartao_pagseguro = tipo_cartao;
                rfp.label_pagseguro = PAGSEGURO_LABEL;
                rfp.terminal_serial_number = PAGSEGURO_TERMINAL_SERIAL_NUMBER;
                rfp.transaction_code = PAGSEGURO_TRANSACTION_CODE;
                rfp.transaction_id = PAGSEGURO_TRANSACTION_ID;
                rfp.holder_pagseguro = PAGSEGURO_HOLDER;
                rfp.bin_pagseguro = PAGSEGURO_BIN;
                rfp.card_application = PAGSEGURO_CARD_APPLICATION;
                rfp.card_cryptogram = PAGSEGURO_CARD_CRYPTOGRAM;
                rfp.holder_name = PAGSEGURO_HOLDER_NAME;
                rfp.extended_holder_name = PAGSEGURO_EXTENDED_HOLDER_NAME;
                rfp.user_reference_pagseguro = PAGSEGURO_USER_REFERENCE;
                rfp.buyer_name_pagseguro = PAGSEGURO_BUYER_NAME;
                rfp.available_balance = PAGSEGURO_AVAILABLE_BALANCE;
                rfp.message_pagseguro = PAGSEGURO_MESSAGE;

                rfp.flag_pix = flag_pix;
                rfp.cvNumber = cvNumber;
            } catch (Exception e) {
                // Counts one attempt and shows the toast before checking whether the failure came
                // from the instalment parse.
                e.printStackTrace();
                FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);

                validoInserirCancelarVendaWeb = false;
                countTentativas++;

                // An instalment count that does not parse fails the same way on every call, so
                // the method ends here instead of calling itself again.
                if (e instanceof NumberFormatException) {
                    return;
                }

                // For other failures, the method calls itself with the same pending code and
                // forwarded values. Afterwards this call still enters its own loop with a partly
                // filled rfp.
                try {
                    salvarVendaFormaPagamentoModoTefRapido(
                            cliente_conexao,
                            PARCELAS,
                            DESCRICAO_FORMA_PAGAMENTO,
                            VALOR_PAGO,
                            DATA,
                            HORA,
                            NSU_HOST,
                            VALOR_TOTAL_RECEBIDO,
                            SNOME_CARTAO,
                            PAGSEGURO_LABEL,
                            tipo_cartao,
                            PAGSEGURO_TERMINAL_SERIAL_NUMBER,
                            PAGSEGURO_TRANSACTION_CODE,
                            PAGSEGURO_TRANSACTION_ID,
                            PAGSEGURO_HOLDER,
                            PAGSEGURO_BIN,
                            PAGSEGURO_CARD_APPLICATION,
                            PAGSEGURO_CARD_CRYPTOGRAM,
                            PAGSEGURO_HOLDER_NAME,
                            PAGSEGURO_EXTENDED_HOLDER_NAME,
                            PAGSEGURO_USER_REFERENCE,
                            PAGSEGURO_BUYER_NAME,
                            PAGSEGURO_AVAILABLE_BALANCE,
                            PAGSEGURO_MESSAGE,
                            flag_pix,
                            codigoVendaAux,
                            cvNumber,
                            codigoVendaFormaPagamentoPendente
                    );
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            // Loops until the service accepts. There is no attempt limit, and only an exception
            // escaping the per-attempt handler ends it early.
            boolean processConcluded = false;

            while (!processConcluded) {
                // Nothing is sent without a connection; the else branch waits 2 s and checks
                // again.
                if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                    try {
                        // Rebuilt on each attempt from the same rfp, so retries send identical
                        // values apart from anything read from Constantes.
                        List<Pair<String, String>> post = new ArrayList<>();

                        // This operation name differs from the one used by the plain and
                        // dynamic-terminal saves; the remaining keys are the same apart from the
                        // missing device identifier.
                        post.add(new Pair<>("metodo", "atualizarVendaFormaPagamentoModoTefRapido"));
                        post.add(new Pair<>("cliente_conexao", cliente_conexao));
                        post.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                        post.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                        post.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                        // Both sale code fields carry the auxiliary code; CaixaActivity's current
                        // sale code is not read here.
                        post.add(new Pair<>("codigo_venda", Integer.toString(codigoVendaAux)));
                        post.add(new Pair<>("codigo_venda_aux", Integer.toString(codigoVendaAux)));
                        post.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                        // The inner handler only rethrows, so all failures here end in the 20 s
                        // path.
                        try {
                            post.add(new Pair<>("codigo_forma_pagamento", Integer.toString(rfp.codigoFormaPagamento)));
                            post.add(new Pair<>("descricao_forma_pagamento", rfp.descricaoFormaPagamento));
                            post.add(new Pair<>("qtd_parcelas", Integer.toString(rfp.qtdParcelas)));
                            // Float.toString text with a dot separator, for example 15f as "15.0".
                            post.add(new Pair<>("valor_pago", Float.toString(rfp.valorPago)));
                            post.add(new Pair<>("valor_recebido", Float.toString(rfp.valorRecebido)));
                            post.add(new Pair<>("valor_troco", Float.toString(rfp.valorTroco)));
                            post.add(new Pair<>("flag_cancelado", Integer.toString(rfp.flagCancelado)));

                            post.add(new Pair<>("CODIGO_MODALIDADE_PAGAMENTO", rfp.CODIGO_MODALIDADE_PAGAMENTO));
                            post.add(new Pair<>("TEXTO_MODALIDADE_PAGAMENTO", rfp.TEXTO_MODALIDADE_PAGAMENTO));
                            post.add(new Pair<>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
                            post.add(new Pair<>("DATA_HORA_TRANSACAO", rfp.DATA_HORA_TRANSACAO));
                            post.add(new Pair<>("COMPROVANTE_CLIENTE", rfp.COMPROVANTE_CLIENTE));
                            post.add(new Pair<>("COMPROVANTE_ESTAB", rfp.COMPROVANTE_ESTAB));
                            post.add(new Pair<>("NOME_INSTITUICAO", rfp.NOME_INSTITUICAO));
                            post.add(new Pair<>("INDICE_TIPO_CARTAO", rfp.INDICE_TIPO_CARTAO));
                            post.add(new Pair<>("NSU_SITEF", rfp.NSU_SITEF));
                            post.add(new Pair<>("NSU_HOST_AUTORIZADOR", rfp.NSU_HOST_AUTORIZADOR));
                            post.add(new Pair<>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
                            post.add(new Pair<>("DIGITOS_BIN_CARTAO", rfp.DIGITOS_BIN_CARTAO));
                            post.add(new Pair<>("SALDO_A_PAGAR", rfp.SALDO_A_PAGAR));
                            post.add(new Pair<>("VALOR_TOTAL_RECEBIDO", rfp.VALOR_TOTAL_RECEBIDO));
                            post.add(new Pair<>("VALOR_ENTRADA", rfp.VALOR_ENTRADA));
                            post.add(new Pair<>("DATA_PRIMEIRA_PARCELA_COMPRA", rfp.DATA_PRIMEIRA_PARCELA_COMPRA));
                            post.add(new Pair<>("VALOR_GORJETA", rfp.VALOR_GORJETA));
                            post.add(new Pair<>("VALOR_DEVOLUCAO", rfp.VALOR_DEVOLUCAO));
                            post.add(new Pair<>("VALOR_PAGAMENTO", rfp.VALOR_PAGAMENTO));
                            post.add(new Pair<>("CODIGO_ESTABELECIMENTO", rfp.CODIGO_ESTABELECIMENTO));
                            post.add(new Pair<>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfp.CODIGO_REDE_AUTORIZADORA_SERVICO));
                            post.add(new Pair<>("TAXA_SERVICO", rfp.TAXA_SERVICO));
                            post.add(new Pair<>("NUMERO_PARCELAS", rfp.NUMERO_PARCELAS));
                            post.add(new Pair<>("PRIMEIRA_PARCELA_A_VISTA", rfp.PRIMEIRA_PARCELA_A_VISTA));
                            post.add(new Pair<>("INTERVALO_DIAS_PARCELA", rfp.INTERVALO_DIAS_PARCELA));
                            post.add(new Pair<>("SE_MES_FECHADO", rfp.SE_MES_FECHADO));
                            post.add(new Pair<>("NSU_SITEF_ORIGINAL", rfp.NSU_SITEF_ORIGINAL));
                            post.add(new Pair<>("NSU_CORRESPONDENTE_BANCARIO", rfp.NSU_CORRESPONDENTE_BANCARIO));
                            post.add(new Pair<>("cupom_fiscal", rfp.cupom_fiscal));
                            post.add(new Pair<>("data_fiscal", rfp.data_fiscal));
                            post.add(new Pair<>("horario", rfp.horario));
                            post.add(new Pair<>("operador", rfp.operador));
                            post.add(new Pair<>("sNomeCartao", rfp.sNomeCartao));
                            post.add(new Pair<>("sNomeProvedor", rfp.sNomeProvedor));
                            post.add(new Pair<>("moderninha_pagseguro", String.valueOf(rfp.moderninha_pagseguro)));
                            post.add(new Pair<>("tipo_cartao_pagseguro", String.valueOf(rfp.tipo_cartao_pagseguro)));
                            post.add(new Pair<>("label_pagseguro", rfp.label_pagseguro));
                            post.add(new Pair<>("terminal_serial_number", rfp.terminal_serial_number));
                            post.add(new Pair<>("transaction_code", rfp.transaction_code));
                            post.add(new Pair<>("transaction_id", rfp.transaction_id));
                            post.add(new Pair<>("holder_pagseguro", rfp.holder_pagseguro));
                            post.add(new Pair<>("bin_pagseguro", rfp.bin_pagseguro));
                            post.add(new Pair<>("card_application", rfp.card_application));
                            post.add(new Pair<>("card_cryptogram", rfp.card_cryptogram));
                            post.add(new Pair<>("holder_name", rfp.holder_name));
                            post.add(new Pair<>("extended_holder_name", rfp.extended_holder_name));
                            post.add(new Pair<>("user_reference_pagseguro", rfp.user_reference_pagseguro));
                            post.add(new Pair<>("buyer_name_pagseguro", rfp.buyer_name_pagseguro));
                            post.add(new Pair<>("available_balance", rfp.available_balance));
                            post.add(new Pair<>("message_pagseguro", rfp.message_pagseguro));

                            post.add(new Pair<>("flag_pix", Integer.toString(rfp.flag_pix)));

                            post.add(new Pair<>("cvNumber", rfp.cvNumber));

                            // Sent as decimal text. This post carries no product payload at all,
                            // whatever the pending code.
                            post.add(new Pair<>("codigo_venda_forma_pagamento_pendente", Integer.toString(codigoVendaFormaPagamentoPendente)));

                            // The service address is looked up on each attempt.
                            String url_webservice = Constantes.getURLWebService();
                            // Both timeout arguments are 60000.
                            String res = FuncoesGlobal.executeHttptPostDataTimeOut(url_webservice, post, 60000, 60000);

                            // A null reply waits 2 s and goes straight to the next attempt, so it
                            // counts once and is not parsed.
                            if (res == null) {
                                FuncoesGlobal.showToast("Falha na conex\u00e3o com o servidor #041. Tentativa(s): " + countTentativas);
                                validoInserirCancelarVendaWeb = false;
                                countTentativas++;
                                Thread.sleep(2000);
                                continue;
                            }

                            // The not-found page is reported with its own toast, and after 2 s the
                            // loop posts again without trying to parse the page.
                            if (res.contains("<h1>Object not found!</h1>")) {
                                FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente + " #051. Tentativa(s): " + countTentativas);
                                validoInserirCancelarVendaWeb = false;
                                countTentativas++;
                                Thread.sleep(2000);
                                continue;
                            }

                            // The reply's first array element must hold a JSON object; anything
                            // else throws and is retried after 20 s.
                            JSONArray jsonArray = new JSONArray(res);
                            JSONObject jsonResposta = new JSONObject(jsonArray.getString(0));

                            // Acceptance ends the loop without touching CaixaActivity or reading
                            // any id from the reply.
                            if (jsonResposta.getInt("valido") == 1) {
                                processConcluded = true;

                            } else {
                                // A rejection shows the service's message, waits 2 s and posts the
                                // same record again. A missing mensagem key makes getString throw
                                // and the 20 s path run instead.
                                FuncoesGlobal.showToast(jsonResposta.getString("mensagem") + " #061. Tentativa(s): " + countTentativas);
                                validoInserirCancelarVendaWeb = false;
                                countTentativas++;
                                Thread.sleep(2000);
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas + e);
                        validoInserirCancelarVendaWeb = false;
                        countTentativas++;
                        // An interrupt during this wait escapes to the outer handler and ends the
                        // method.
                        Thread.sleep(20000);
                    }
                } else {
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
     * Records a card payment against an enrolment account. It builds the same record as the sale
     * methods and posts it with operation atualizarContasMatricula until the service accepts it.
     * codigo_contas fills both sale code fields, and codigo_contas_pendente travels as its own
     * pair. No device identifier or product payload is sent, and acceptance only ends the loop.
     */
    public static void salvarPagamentoMatricula(String cliente_conexao,
                                                 String parcelas,
                                                 String descricao_forma_pagamento,
                                                 float valor_pago,
                                                 String data,
                                                 String hora,
                                                 String nsu_host,
                                                 String valor_total_recebido,
                                                 String sNomeCartao,
                                                 String pagseguroLabel,
                                                 int tipo_cartao,
                                                 String terminal_serial_number,
                                                 String transactionCode,
                                                 String transactionId,
                                                 String holder,
                                                 String bin,
                                                 String card_application,
                                                 String card_cryptogram,
                                                 String holder_name,
                                                 String extended_holder_name,
                                                 String user_reference,
                                                 String buyer_name,
                                                 String available_balance,
                                                 String message,
                                                 int flag_pix,
                                                 int codigo_contas,
                                                 String cvNumber,
                                                 int codigo_contas_pendente
    ) {
        // Logs anything that escapes the loop, such as an interrupt during a long wait, after
        // which the method ends.
        try {
            // A null count is recorded as one instalment; empty text fails the parse and ends the
            // method.
            if (parcelas != null) {
            } else {
                parcelas = "1";
            }

            // Kept as received so the nested call in the catch can resend them.
            final String PARCELAS = parcelas;
            final String DESCRICAO_FORMA_PAGAMENTO = descricao_forma_pagamento;
            final float VALOR_PAGO = valor_pago;
            final String DATA = data;
            final String HORA = hora;
            final String NSU_HOST = nsu_host;
            final String VALOR_TOTAL_RECEBIDO = valor_total_recebido;
            final String SNOME_CARTAO = sNomeCartao;

            // Built once and resent unchanged by every attempt.
            RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();

            String pagseguro_CODIGO_MODALIDADE_PAGAMENTO;
            String pagseguro_TEXTO_MODALIDADE_PAGAMENTO;
            String pagseguro_DATA_FISCAL;
            String pagseguro_HORARIO;

            // VALORES ORIGINAIS, REENVIADOS SE A VALIDACAO FALHAR ANTES DE SEREM TRATADOS
            String PAGSEGURO_LABEL = pagseguroLabel;
            String PAGSEGURO_TERMINAL_SERIAL_NUMBER = terminal_serial_number;
            String PAGSEGURO_TRANSACTION_CODE = transactionCode;
            String PAGSEGURO_TRANSACTION_ID = transactionId;
            String PAGSEGURO_HOLDER = holder;
            String PAGSEGURO_BIN = bin;
            String PAGSEGURO_CARD_APPLICATION = card_application;
            String PAGSEGURO_CARD_CRYPTOGRAM = card_cryptogram;
            String PAGSEGURO_HOLDER_NAME = holder_name;
            String PAGSEGURO_EXTENDED_HOLDER_NAME = extended_holder_name;
            String PAGSEGURO_USER_REFERENCE = user_reference;
            String PAGSEGURO_BUYER_NAME = buyer_name;
            String PAGSEGURO_AVAILABLE_BALANCE = available_balance;
            String PAGSEGURO_MESSAGE = message;

            try {
                // Starts true for this call; any failure below clears it for the rest of the call.
                validoInserirCancelarVendaWeb = true;

                // For example "6" gives A_PRAZO and "1" gives A_VISTA; text that does not parse
                // ends the method through the catch.
                if (Integer.parseInt(PARCELAS) > 1) {
                    pagseguro_TEXTO_MODALIDADE_PAGAMENTO = "A_PRAZO";
                } else {
                    pagseguro_TEXTO_MODALIDADE_PAGAMENTO = "A_VISTA";
                }

                // Card type 1, 2 and 3 give "02", "01" and "03"; any other value gives "04".
                if (tipo_cartao == 1) {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "02";
                } else if (tipo_cartao == 2) {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "01";
                } else if (tipo_cartao == 3) {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "03";
                } else {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "04";
                }
                // Device-clock date and time, fixed at build time and independent of the data and
                // hora arguments.
                pagseguro_DATA_FISCAL = new SimpleDateFormat("yyyyMMdd").format(new  Date());
                pagseguro_HORARIO =  new SimpleDateFormat("HHmmss").format(new  Date());

                // Only these terminal values are defaulted to ""; cvNumber and the rest keep any
                // null they arrive with.
                PAGSEGURO_LABEL = pagseguroLabel == null ? "" : pagseguroLabel;
                PAGSEGURO_TERMINAL_SERIAL_NUMBER = terminal_serial_number == null ? "" : terminal_serial_number;
                PAGSEGURO_TRANSACTION_CODE = transactionCode == null ? "" : transactionCode;
                PAGSEGURO_TRANSACTION_ID = transactionId == null ? "" : transactionId;
                PAGSEGURO_HOLDER = holder == null ? "" : holder;
                PAGSEGURO_BIN = bin == null ? "" : bin;
                PAGSEGURO_CARD_APPLICATION = card_application == null ? "" : card_application;
                PAGSEGURO_CARD_CRYPTOGRAM = card_cryptogram == null ? "" : card_cryptogram;
                PAGSEGURO_HOLDER_NAME = holder_name == null ? "" : holder_name;
                PAGSEGURO_EXTENDED_HOLDER_NAME = extended_holder_name == null ? "" : extended_holder_name;
                PAGSEGURO_USER_REFERENCE = user_reference == null ? "" : user_reference;
                PAGSEGURO_BUYER_NAME = buyer_name == null ? "" : buyer_name;
                PAGSEGURO_AVAILABLE_BALANCE = available_balance == null ? "" : available_balance;
                PAGSEGURO_MESSAGE = message == null ? "" : message;

                // Method code 1, received equal to paid, zero change.
                rfp.codigoFormaPagamento = 1;
                rfp.descricaoFormaPagamento = DESCRICAO_FORMA_PAGAMENTO;
                // Second parse of the same text; "02" gives 2 while NUMERO_PARCELAS keeps "02".
                rfp.qtdParcelas = Integer.parseInt(PARCELAS);
                rfp.valorPago = VALOR_PAGO;
                rfp.valorRecebido = VALOR_PAGO;
                rfp.valorTroco = (float) 0;
                rfp.flagCancelado = 0;

                rfp.CODIGO_MODALIDADE_PAGAMENTO = pagseguro_CODIGO_MODALIDADE_PAGAMENTO;
                rfp.TEXTO_MODALIDADE_PAGAMENTO = pagseguro_TEXTO_MODALIDADE_PAGAMENTO;
                rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
                // A null date or time becomes the text "null".
                rfp.DATA_HORA_TRANSACAO = DATA + " " + HORA;
                rfp.COMPROVANTE_CLIENTE = "";
                rfp.COMPROVANTE_ESTAB = "";
                rfp.NOME_INSTITUICAO = "";
                rfp.INDICE_TIPO_CARTAO = "";
                // All four NSU fields receive the same argument.
                rfp.NSU_SITEF = NSU_HOST;
                rfp.NSU_HOST_AUTORIZADOR = NSU_HOST;
                rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
                rfp.DIGITOS_BIN_CARTAO = "";
                rfp.SALDO_A_PAGAR = "0";
                rfp.VALOR_TOTAL_RECEBIDO = VALOR_TOTAL_RECEBIDO;
                rfp.VALOR_ENTRADA = "0";
                rfp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
                rfp.VALOR_GORJETA = "";
                rfp.VALOR_DEVOLUCAO = "";
                rfp.VALOR_PAGAMENTO = VALOR_TOTAL_RECEBIDO;
                rfp.CODIGO_ESTABELECIMENTO = "";
                rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";
                rfp.TAXA_SERVICO = "";
                rfp.NUMERO_PARCELAS = parcelas;
                rfp.PRIMEIRA_PARCELA_A_VISTA = "";
                rfp.INTERVALO_DIAS_PARCELA = "";
                rfp.SE_MES_FECHADO = "";
                rfp.NSU_SITEF_ORIGINAL = NSU_HOST;
                rfp.NSU_CORRESPONDENTE_BANCARIO = NSU_HOST;
                rfp.cupom_fiscal = "";
                rfp.data_fiscal = pagseguro_DATA_FISCAL;
                rfp.horario = pagseguro_HORARIO;
                // Login read once and reused by every retry.
                rfp.operador = Constantes.getLoginUsuario();
                rfp.sNomeCartao = SNOME_CARTAO;
                rfp.sNomeProvedor = "MERCADOPAGO";

                rfp.moderninha_pagseguro = 1;
                rfp.tipo_cartao_pagseguro = tipo_cartao;
                rfp.label_pagseguro = PAGSEGURO_LABEL;
                rfp.terminal_serial_number = PAGSEGURO_TERMINAL_SERIAL_NUMBER;
                rfp.transaction_code = PAGSEGURO_TRANSACTION_CODE;
                rfp.transaction_id = PAGSEGURO_TRANSACTION_ID;
                rfp.holder_pagseguro = PAGSEGURO_HOLDER;
                rfp.bin_pagseguro = PAGSEGURO_BIN;
                rfp.card_application = PAGSEGURO_CARD_APPLICATION;
                rfp.card_cryptogram = PAGSEGURO_CARD_CRYPTOGRAM;
                rfp.holder_name = PAGSEGURO_HOLDER_NAME;
                rfp.extended_holder_name = PAGSEGURO_EXTENDED_HOLDER_NAME;
                rfp.user_reference_pagseguro = PAGSEGURO_USER_REFERENCE;
                rfp.buyer_name_pagseguro = PAGSEGURO_BUYER_NAME;
                rfp.available_balance = PAGSEGURO_AVAILABLE_BALANCE;
                rfp.message_pagseguro = PAGSEGURO_MESSAGE;
                rfp.flag_pix = flag_pix;
                rfp.cvNumber = cvNumber;

            } catch (Exception e) {
                // Every build failure counts one attempt before the parse check decides whether to
                // stop.
                e.printStackTrace();
                FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);
                validoInserirCancelarVendaWeb = false;
                countTentativas++;

                // An instalment count that does not parse fails the same way on every call, so
                // the method ends here instead of calling itself again.
                if (e instanceof NumberFormatException) {
                    return;
                }

                // Re-enters with the same account codes and forwarded values. When it returns,
                // this call still proceeds to its own loop.
                try {
                    salvarPagamentoMatricula(
                            cliente_conexao,
                            PARCELAS,
                            DESCRICAO_FORMA_PAGAMENTO,
                            VALOR_PAGO,
                            DATA,
                            HORA,
                            NSU_HOST,
                            VALOR_TOTAL_RECEBIDO,
                            SNOME_CARTAO,
                            PAGSEGURO_LABEL,
                            tipo_cartao,
                            PAGSEGURO_TERMINAL_SERIAL_NUMBER,
                            PAGSEGURO_TRANSACTION_CODE,
                            PAGSEGURO_TRANSACTION_ID,
                            PAGSEGURO_HOLDER,
                            PAGSEGURO_BIN,
                            PAGSEGURO_CARD_APPLICATION,
                            PAGSEGURO_CARD_CRYPTOGRAM,
                            PAGSEGURO_HOLDER_NAME,
                            PAGSEGURO_EXTENDED_HOLDER_NAME,
                            PAGSEGURO_USER_REFERENCE,
                            PAGSEGURO_BUYER_NAME,
                            PAGSEGURO_AVAILABLE_BALANCE,
                            PAGSEGURO_MESSAGE,
                            flag_pix,
                            codigo_contas,
                            cvNumber,
                            codigo_contas_pendente
                    );
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            // Repeats until valido is 1. There is no attempt limit, and an exception escaping the
            // per-attempt handler is the only early exit.
            boolean processConcluded = false;

            while (!processConcluded) {
                // Waits for a connection before building anything; each failed check costs 2 s and
                // one attempt number.
                if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                    try {
                        // A fresh pair list for every attempt.
                        List<Pair<String, String>> post = new ArrayList<>();

                        // The service reads the account codes from the same keys the sale methods
                        // use for sale codes.
                        post.add(new Pair<>("metodo", "atualizarContasMatricula"));
                        post.add(new Pair<>("cliente_conexao", cliente_conexao));
                        post.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                        post.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                        post.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                        // codigo_contas is sent under both sale code keys; a value of 0 is sent as
                        // "0".
                        post.add(new Pair<>("codigo_venda", Integer.toString(codigo_contas)));
                        post.add(new Pair<>("codigo_venda_aux", Integer.toString(codigo_contas)));
                        post.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                        // Only rethrows, so every failure here is handled by the outer per-attempt
                        // handler.
                        try {
                            post.add(new Pair<>("codigo_forma_pagamento", Integer.toString(rfp.codigoFormaPagamento)));
                            post.add(new Pair<>("descricao_forma_pagamento", rfp.descricaoFormaPagamento));
                            post.add(new Pair<>("qtd_parcelas", Integer.toString(rfp.qtdParcelas)));
                            // Amounts are sent as Float.toString text, for example 99.9f as
                            // "99.9".
                            post.add(new Pair<>("valor_pago", Float.toString(rfp.valorPago)));
                            post.add(new Pair<>("valor_recebido", Float.toString(rfp.valorRecebido)));
                            post.add(new Pair<>("valor_troco", Float.toString(rfp.valorTroco)));
                            post.add(new Pair<>("flag_cancelado", Integer.toString(rfp.flagCancelado)));

                            post.add(new Pair<>("CODIGO_MODALIDADE_PAGAMENTO", rfp.CODIGO_MODALIDADE_PAGAMENTO));
                            post.add(new Pair<>("TEXTO_MODALIDADE_PAGAMENTO", rfp.TEXTO_MODALIDADE_PAGAMENTO));
                            post.add(new Pair<>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
                            post.add(new Pair<>("DATA_HORA_TRANSACAO", rfp.DATA_HORA_TRANSACAO));
                            post.add(new Pair<>("COMPROVANTE_CLIENTE", rfp.COMPROVANTE_CLIENTE));
                            post.add(new Pair<>("COMPROVANTE_ESTAB", rfp.COMPROVANTE_ESTAB));
                            post.add(new Pair<>("NOME_INSTITUICAO", rfp.NOME_INSTITUICAO));
                            post.add(new Pair<>("INDICE_TIPO_CARTAO", rfp.INDICE_TIPO_CARTAO));
                            post.add(new Pair<>("NSU_SITEF", rfp.NSU_SITEF));
                            post.add(new Pair<>("NSU_HOST_AUTORIZADOR", rfp.NSU_HOST_AUTORIZADOR));
                            post.add(new Pair<>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
                            post.add(new Pair<>("DIGITOS_BIN_CARTAO", rfp.DIGITOS_BIN_CARTAO));
                            post.add(new Pair<>("SALDO_A_PAGAR", rfp.SALDO_A_PAGAR));
                            post.add(new Pair<>("VALOR_TOTAL_RECEBIDO", rfp.VALOR_TOTAL_RECEBIDO));
                            post.add(new Pair<>("VALOR_ENTRADA", rfp.VALOR_ENTRADA));
                            post.add(new Pair<>("DATA_PRIMEIRA_PARCELA_COMPRA", rfp.DATA_PRIMEIRA_PARCELA_COMPRA));
                            post.add(new Pair<>("VALOR_GORJETA", rfp.VALOR_GORJETA));
                            post.add(new Pair<>("VALOR_DEVOLUCAO", rfp.VALOR_DEVOLUCAO));
                            post.add(new Pair<>("VALOR_PAGAMENTO", rfp.VALOR_PAGAMENTO));
                            post.add(new Pair<>("CODIGO_ESTABELECIMENTO", rfp.CODIGO_ESTABELECIMENTO));
                            post.add(new Pair<>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfp.CODIGO_REDE_AUTORIZADORA_SERVICO));
                            post.add(new Pair<>("TAXA_SERVICO", rfp.TAXA_SERVICO));
                            post.add(new Pair<>("NUMERO_PARCELAS", rfp.NUMERO_PARCELAS));
                            post.add(new Pair<>("PRIMEIRA_PARCELA_A_VISTA", rfp.PRIMEIRA_PARCELA_A_VISTA));
                            post.add(new Pair<>("INTERVALO_DIAS_PARCELA", rfp.INTERVALO_DIAS_PARCELA));
                            post.add(new Pair<>("SE_MES_FECHADO", rfp.SE_MES_FECHADO));
                            post.add(new Pair<>("NSU_SITEF_ORIGINAL", rfp.NSU_SITEF_ORIGINAL));
                            post.add(new Pair<>("NSU_CORRESPONDENTE_BANCARIO", rfp.NSU_CORRESPONDENTE_BANCARIO));
                            post.add(new Pair<>("cupom_fiscal", rfp.cupom_fiscal));
                            post.add(new Pair<>("data_fiscal", rfp.data_fiscal));
                            post.add(new Pair<>("horario", rfp.horario));
                            post.add(new Pair<>("operador", rfp.operador));
                            post.add(new Pair<>("sNomeCartao", rfp.sNomeCartao));
                            post.add(new Pair<>("sNomeProvedor", rfp.sNomeProvedor));
                            post.add(new Pair<>("moderninha_pagseguro", String.valueOf(rfp.moderninha_pagseguro)));
                            post.add(new Pair<>("tipo_cartao_pagseguro", String.valueOf(rfp.tipo_cartao_pagseguro)));
                            post.add(new Pair<>("label_pagseguro", rfp.label_pagseguro));
                            post.add(new Pair<>("terminal_serial_number", rfp.terminal_serial_number));
                            post.add(new Pair<>("transaction_code", rfp.transaction_code));
                            post.add(new Pair<>("transaction_id", rfp.transaction_id));
                            post.add(new Pair<>("holder_pagseguro", rfp.holder_pagseguro));
                            post.add(new Pair<>("bin_pagseguro", rfp.bin_pagseguro));
                            post.add(new Pair<>("card_application", rfp.card_application));
                            post.add(new Pair<>("card_cryptogram", rfp.card_cryptogram));
                            post.add(new Pair<>("holder_name", rfp.holder_name));
                            post.add(new Pair<>("extended_holder_name", rfp.extended_holder_name));
                            post.add(new Pair<>("user_reference_pagseguro", rfp.user_reference_pagseguro));
                            post.add(new Pair<>("buyer_name_pagseguro", rfp.buyer_name_pagseguro));
                            post.add(new Pair<>("available_balance", rfp.available_balance));
                            post.add(new Pair<>("message_pagseguro", rfp.message_pagseguro));
                            post.add(new Pair<>("flag_pix", Integer.toString(rfp.flag_pix)));
                            post.add(new Pair<>("cvNumber", rfp.cvNumber));
                            // The pending account code is sent as decimal text, including 0.
                            post.add(new Pair<>("codigo_contas_pendente", Integer.toString(codigo_contas_pendente)));

                            // The service address is looked up on every attempt.
                            String url_webservice = Constantes.getURLWebService();
                            // Both timeout arguments are 60000.
                            String res = FuncoesGlobal.executeHttptPostDataTimeOut(url_webservice, post, 60000, 60000);

                            // A null reply waits 2 s and goes straight to the next attempt, so it
                            // counts once and is not parsed.
                            if (res == null) {
                                FuncoesGlobal.showToast("Falha na conex\u00e3o com o servidor #041. Tentativa(s): " + countTentativas);
                                validoInserirCancelarVendaWeb = false;
                                countTentativas++;
                                Thread.sleep(2000);
                                continue;
                            }

                            // The not-found page is treated as a failed attempt: toast, 2 s wait,
                            // then a new post without parsing the page.
                            if (res.contains("<h1>Object not found!</h1>")) {
                                FuncoesGlobal.showToast(TextosIdiomas.msg_url_inexistente + " #051. Tentativa(s): " + countTentativas);
                                validoInserirCancelarVendaWeb = false;
                                countTentativas++;
                                Thread.sleep(2000);
                                continue;
                            }

                            // Requires an array whose first element's text is a JSON object; any
                            // other reply throws and is retried after 20 s.
                            JSONArray jsonArray = new JSONArray(res);
                            JSONObject jsonResposta = new JSONObject(jsonArray.getString(0));

                            // Acceptance only ends the loop; nothing local is updated.
                            if (jsonResposta.getInt("valido") == 1) {
                                processConcluded = true;

                            } else {
                                // A rejection shows the service's message, waits 2 s and posts
                                // again. A missing mensagem key goes to the 20 s path instead.
                                FuncoesGlobal.showToast(jsonResposta.getString("mensagem") + " #061. Tentativa(s): " + countTentativas);
                                validoInserirCancelarVendaWeb = false;
                                countTentativas++;
                                Thread.sleep(2000);
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas + e);
                        validoInserirCancelarVendaWeb = false;
                        countTentativas++;
                        // An interrupt during this wait leaves the loop through the outer handler
                        // and ends the method.
                        Thread.sleep(20000);
                    }
                } else {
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
     * Asks the service, in a single attempt, to reverse a payment through operation
     * cancelarVendaFormaPagamentoModoTefRapido. The payment id comes from the argument, and every
     * other value comes from CaixaActivity.rfpTemp, which must be set before the call. On
     * acceptance with apenasPrincipal 0, the matching entry in
     * CaixaActivity.arrRelacaoFormaPagamento and the entries that name it as parent are marked
     * cancelled. All outcomes are reported through FuncoesGlobal.AtivaDialogHandler.
     */
    public static void salvarEstornoPagamentoModoTefRapido(int codigo_venda_forma_pagamento, int apenasPrincipal) {
        try {
            // The flag starts true; every failure path below sets it to false except the
            // no-connection branch.
            validoInserirCancelarVendaWeb = true;

            final String CLIENTE_CONEXAO = Constantes.getClienteConexao();

            // A null or blank client connection only clears the flag: the request is still sent,
            // carrying that value.
            if (CLIENTE_CONEXAO == null || CLIENTE_CONEXAO.trim().equals("")) {
                validoInserirCancelarVendaWeb = false;
            }

            // Single attempt with no retry. Without a connection, only a dialog is shown, and the
            // flag keeps its value from above: true unless the client connection was blank.
            if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                try {
                    List<Pair<String, String>> post = new ArrayList<>();

                    post.add(new Pair<>("metodo", "cancelarVendaFormaPagamentoModoTefRapido"));
                    post.add(new Pair<>("cliente_conexao", CLIENTE_CONEXAO));
                    post.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                    post.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                    post.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    // The id passed in and the fields of rfpTemp are sent side by side. If rfpTemp
                    // is null, its first read throws, and the generic webservice error dialog is
                    // shown.
                    post.add(new Pair<>("codigo_venda_forma_pagamento", Integer.toString(codigo_venda_forma_pagamento)));
                    // The sale code is read from the screen at call time, not from rfpTemp.
                    post.add(new Pair<>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
                    post.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    post.add(new Pair<>("codigo_forma_pagamento", Integer.toString(CaixaActivity.rfpTemp.codigoFormaPagamento)));
                    post.add(new Pair<>("valor_recebido", Float.toString(CaixaActivity.rfpTemp.valorRecebido)));

                    post.add(new Pair<>("CODIGO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.CODIGO_MODALIDADE_PAGAMENTO));
                    post.add(new Pair<>("TEXTO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.TEXTO_MODALIDADE_PAGAMENTO));
                    post.add(new Pair<>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", CaixaActivity.rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
                    post.add(new Pair<>("DATA_HORA_TRANSACAO", CaixaActivity.rfpTemp.DATA_HORA_TRANSACAO));
                    post.add(new Pair<>("COMPROVANTE_CLIENTE", CaixaActivity.rfpTemp.COMPROVANTE_CLIENTE));
                    post.add(new Pair<>("COMPROVANTE_ESTAB", CaixaActivity.rfpTemp.COMPROVANTE_ESTAB));
                    post.add(new Pair<>("NOME_INSTITUICAO", CaixaActivity.rfpTemp.NOME_INSTITUICAO));
                    post.add(new Pair<>("INDICE_TIPO_CARTAO", CaixaActivity.rfpTemp.INDICE_TIPO_CARTAO));
                    post.add(new Pair<>("NSU_SITEF", CaixaActivity.rfpTemp.NSU_SITEF));
                    post.add(new Pair<>("NSU_HOST_AUTORIZADOR", CaixaActivity.rfpTemp.NSU_HOST_AUTORIZADOR));
                    post.add(new Pair<>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", CaixaActivity.rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
                    post.add(new Pair<>("DIGITOS_BIN_CARTAO", CaixaActivity.rfpTemp.DIGITOS_BIN_CARTAO));
                    post.add(new Pair<>("SALDO_A_PAGAR", CaixaActivity.rfpTemp.SALDO_A_PAGAR));
                    post.add(new Pair<>("VALOR_TOTAL_RECEBIDO", CaixaActivity.rfpTemp.VALOR_TOTAL_RECEBIDO));
                    post.add(new Pair<>("VALOR_ENTRADA", CaixaActivity.rfpTemp.VALOR_ENTRADA));
                    post.add(new Pair<>("DATA_PRIMEIRA_PARCELA_COMPRA", CaixaActivity.rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA));
                    post.add(new Pair<>("VALOR_GORJETA", CaixaActivity.rfpTemp.VALOR_GORJETA));
                    post.add(new Pair<>("VALOR_DEVOLUCAO", CaixaActivity.rfpTemp.VALOR_DEVOLUCAO));
                    post.add(new Pair<>("VALOR_PAGAMENTO", CaixaActivity.rfpTemp.VALOR_PAGAMENTO));
                    post.add(new Pair<>("CODIGO_ESTABELECIMENTO", CaixaActivity.rfpTemp.CODIGO_ESTABELECIMENTO));
                    post.add(new Pair<>("CODIGO_REDE_AUTORIZADORA_SERVICO", CaixaActivity.rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO));
                    post.add(new Pair<>("TAXA_SERVICO", CaixaActivity.rfpTemp.TAXA_SERVICO));
                    post.add(new Pair<>("NUMERO_PARCELAS", CaixaActivity.rfpTemp.NUMERO_PARCELAS));
                    post.add(new Pair<>("PRIMEIRA_PARCELA_A_VISTA", CaixaActivity.rfpTemp.PRIMEIRA_PARCELA_A_VISTA));
                    post.add(new Pair<>("INTERVALO_DIAS_PARCELA", CaixaActivity.rfpTemp.INTERVALO_DIAS_PARCELA));
                    post.add(new Pair<>("SE_MES_FECHADO", CaixaActivity.rfpTemp.SE_MES_FECHADO));
                    post.add(new Pair<>("NSU_SITEF_ORIGINAL", CaixaActivity.rfpTemp.NSU_SITEF_ORIGINAL));
                    post.add(new Pair<>("NSU_CORRESPONDENTE_BANCARIO", CaixaActivity.rfpTemp.NSU_CORRESPONDENTE_BANCARIO));
                    post.add(new Pair<>("cupom_fiscal", CaixaActivity.rfpTemp.cupom_fiscal));
                    post.add(new Pair<>("data_fiscal", CaixaActivity.rfpTemp.data_fiscal));
                    post.add(new Pair<>("horario", CaixaActivity.rfpTemp.horario));
                    post.add(new Pair<>("operador", CaixaActivity.rfpTemp.operador));
                    post.add(new Pair<>("sNomeCartao", CaixaActivity.rfpTemp.sNomeCartao));
                    post.add(new Pair<>("sNomeProvedor", CaixaActivity.rfpTemp.sNomeProvedor));
                    post.add(new Pair<>("moderninha_pagseguro", String.valueOf(CaixaActivity.rfpTemp.moderninha_pagseguro)));
                    post.add(new Pair<>("tipo_cartao_pagseguro", String.valueOf(CaixaActivity.rfpTemp.tipo_cartao_pagseguro)));
                    // Unlike the save requests, only the transaction code and id are sent from the
                    // terminal fields.
                    post.add(new Pair<>("transaction_code", CaixaActivity.rfpTemp.transaction_code));
                    post.add(new Pair<>("transaction_id", CaixaActivity.rfpTemp.transaction_id));

                    String url_webservice = Constantes.getURLWebService();
                    // Both timeout arguments are 60000, and the result may be null.
                    String res = FuncoesGlobal.executeHttptPostDataTimeOut(url_webservice, post, 60000, 60000);

                    // Called with code 5 and empty texts as soon as the post returns, before the
                    // reply is examined, whatever it contains.
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                    // A null reply shows its own dialog and then becomes "". The JSONArray parse
                    // below then throws, so the generic webservice error dialog follows as a
                    // second message.
                    if (res == null) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha na conex\u00e3o com o servidor. Verifique sua internet!", 0, 0);
                        validoInserirCancelarVendaWeb = false;
                        res = "";
                    }

                    // The not-found page is reported here and then fails to parse as JSON, so this
                    // case also ends with the generic error dialog.
                    if (res.contains("<h1>Object not found!</h1>")) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                        validoInserirCancelarVendaWeb = false;
                    }

                    // Same reply shape as the save methods: an array whose first element's text is
                    // a JSON object with valido and, on rejection, mensagem.
                    JSONArray jsonArray = new JSONArray(res);
                    JSONObject jsonObjDados = new JSONObject(jsonArray.getString(0));

                    int valido = jsonObjDados.getInt("valido");
                    if (valido == 1) {
                        // With apenasPrincipal 0, the local list mirrors the reversal. Any other
                        // value leaves the list untouched and only reports the result.
                        if (apenasPrincipal == 0) {
                            // The entry is found with indexOf, that is, by equals. If rfpTemp is
                            // not in the list, indexOf returns -1, get throws, and the generic
                            // handler below shows its error dialog even though the service has
                            // already accepted the reversal.
                            CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp)).flagCancelado = 1;
                            try {
                                RelacaoFormaPagamento rfpTemp = CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp));
                                // Dependent entries are marked as well: if the cancelled entry's
                                // id is 40, every entry with codigoVendaFormaPagPai 40 gets
                                // flagCancelado 1. Failures in this loop are only logged, so the
                                // cancelled principal stays marked.
                                for (RelacaoFormaPagamento rfp : CaixaActivity.arrRelacaoFormaPagamento) {
                                    if (rfpTemp.codigoVendaFormaPagamento == rfp.codigoVendaFormaPagPai) {
                                        rfp.flagCancelado = 1;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The same code-5 call as right after the post, made again on acceptance.
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    } else {
                        // A rejection shows the service's message under the warning title and
                        // clears the flag. A missing mensagem key throws and shows the generic
                        // error dialog instead.
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Erro ao estornar pagamento! \n" + jsonObjDados.getString("mensagem"), 0, 0);
                        validoInserirCancelarVendaWeb = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Erro no webservice.", 0, 0);
                    validoInserirCancelarVendaWeb = false;
                }
            } else {
                // The no-connection case shows the localised no-internet and
                // operation-not-permitted texts, and this branch does not clear the flag.
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses a payment in a single attempt with operation cancelarVendaFormaPagamento. It builds
     * the same request as the fast-TEF reversal, plus
     * CaixaActivity.observacaoCanceladoAposPrazoSefaz. On acceptance with apenasPrincipal 0, it
     * marks the matching list entry and its dependants as cancelled, and it reports every outcome
     * through dialogs.
     */
    public static void salvarEstornoPagamento(int codigo_venda_forma_pagamento, int apenasPrincipal) {
        try {
            // Starts true; the failure paths below clear it, except the no-connection branch.
            validoInserirCancelarVendaWeb = true;

            final String CLIENTE_CONEXAO = Constantes.getClienteConexao();

            // A blank or null client connection clears the flag but does not stop the request.
            if (CLIENTE_CONEXAO == null || CLIENTE_CONEXAO.trim().equals("")) {
                validoInserirCancelarVendaWeb = false;
            }

            // One attempt only. Without a connection, a dialog is shown and the method ends.
            if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                try {
                    // Every value except the id argument and the screen's sale code is read from
                    // CaixaActivity.rfpTemp. A null rfpTemp throws on the first read and shows the
                    // generic error dialog.
                    List<Pair<String, String>> post = new ArrayList<>();

                    post.add(new Pair<>("metodo", "cancelarVendaFormaPagamento"));
                    post.add(new Pair<>("cliente_conexao", CLIENTE_CONEXAO));
                    post.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                    post.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                    post.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    post.add(new Pair<>("codigo_venda_forma_pagamento", Integer.toString(codigo_venda_forma_pagamento)));
                    post.add(new Pair<>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
                    post.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    post.add(new Pair<>("codigo_forma_pagamento", Integer.toString(CaixaActivity.rfpTemp.codigoFormaPagamento)));
                    post.add(new Pair<>("valor_recebido", Float.toString(CaixaActivity.rfpTemp.valorRecebido)));

                    post.add(new Pair<>("CODIGO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.CODIGO_MODALIDADE_PAGAMENTO));
                    post.add(new Pair<>("TEXTO_MODALIDADE_PAGAMENTO", CaixaActivity.rfpTemp.TEXTO_MODALIDADE_PAGAMENTO));
                    post.add(new Pair<>("DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM", CaixaActivity.rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
                    post.add(new Pair<>("DATA_HORA_TRANSACAO", CaixaActivity.rfpTemp.DATA_HORA_TRANSACAO));
                    post.add(new Pair<>("COMPROVANTE_CLIENTE", CaixaActivity.rfpTemp.COMPROVANTE_CLIENTE));
                    post.add(new Pair<>("COMPROVANTE_ESTAB", CaixaActivity.rfpTemp.COMPROVANTE_ESTAB));
                    post.add(new Pair<>("NOME_INSTITUICAO", CaixaActivity.rfpTemp.NOME_INSTITUICAO));
                    post.add(new Pair<>("INDICE_TIPO_CARTAO", CaixaActivity.rfpTemp.INDICE_TIPO_CARTAO));
                    post.add(new Pair<>("NSU_SITEF", CaixaActivity.rfpTemp.NSU_SITEF));
                    post.add(new Pair<>("NSU_HOST_AUTORIZADOR", CaixaActivity.rfpTemp.NSU_HOST_AUTORIZADOR));
                    post.add(new Pair<>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", CaixaActivity.rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
                    post.add(new Pair<>("DIGITOS_BIN_CARTAO", CaixaActivity.rfpTemp.DIGITOS_BIN_CARTAO));
                    post.add(new Pair<>("SALDO_A_PAGAR", CaixaActivity.rfpTemp.SALDO_A_PAGAR));
                    post.add(new Pair<>("VALOR_TOTAL_RECEBIDO", CaixaActivity.rfpTemp.VALOR_TOTAL_RECEBIDO));
                    post.add(new Pair<>("VALOR_ENTRADA", CaixaActivity.rfpTemp.VALOR_ENTRADA));
                    post.add(new Pair<>("DATA_PRIMEIRA_PARCELA_COMPRA", CaixaActivity.rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA));
                    post.add(new Pair<>("VALOR_GORJETA", CaixaActivity.rfpTemp.VALOR_GORJETA));
                    post.add(new Pair<>("VALOR_DEVOLUCAO", CaixaActivity.rfpTemp.VALOR_DEVOLUCAO));
                    post.add(new Pair<>("VALOR_PAGAMENTO", CaixaActivity.rfpTemp.VALOR_PAGAMENTO));
                    post.add(new Pair<>("CODIGO_ESTABELECIMENTO", CaixaActivity.rfpTemp.CODIGO_ESTABELECIMENTO));
                    post.add(new Pair<>("CODIGO_REDE_AUTORIZADORA_SERVICO", CaixaActivity.rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO));
                    post.add(new Pair<>("TAXA_SERVICO", CaixaActivity.rfpTemp.TAXA_SERVICO));
                    post.add(new Pair<>("NUMERO_PARCELAS", CaixaActivity.rfpTemp.NUMERO_PARCELAS));
                    post.add(new Pair<>("PRIMEIRA_PARCELA_A_VISTA", CaixaActivity.rfpTemp.PRIMEIRA_PARCELA_A_VISTA));
                    post.add(new Pair<>("INTERVALO_DIAS_PARCELA", CaixaActivity.rfpTemp.INTERVALO_DIAS_PARCELA));
                    post.add(new Pair<>("SE_MES_FECHADO", CaixaActivity.rfpTemp.SE_MES_FECHADO));
                    post.add(new Pair<>("NSU_SITEF_ORIGINAL", CaixaActivity.rfpTemp.NSU_SITEF_ORIGINAL));
                    post.add(new Pair<>("NSU_CORRESPONDENTE_BANCARIO", CaixaActivity.rfpTemp.NSU_CORRESPONDENTE_BANCARIO));
                    post.add(new Pair<>("cupom_fiscal", CaixaActivity.rfpTemp.cupom_fiscal));
                    post.add(new Pair<>("data_fiscal", CaixaActivity.rfpTemp.data_fiscal));
                    post.add(new Pair<>("horario", CaixaActivity.rfpTemp.horario));
                    post.add(new Pair<>("operador", CaixaActivity.rfpTemp.operador));
                    post.add(new Pair<>("sNomeCartao", CaixaActivity.rfpTemp.sNomeCartao));
                    post.add(new Pair<>("sNomeProvedor", CaixaActivity.rfpTemp.sNomeProvedor));
                    post.add(new Pair<>("moderninha_pagseguro", String.valueOf(CaixaActivity.rfpTemp.moderninha_pagseguro)));
                    post.add(new Pair<>("tipo_cartao_pagseguro", String.valueOf(CaixaActivity.rfpTemp.tipo_cartao_pagseguro)));
                    post.add(new Pair<>("transaction_code", CaixaActivity.rfpTemp.transaction_code));
                    post.add(new Pair<>("transaction_id", CaixaActivity.rfpTemp.transaction_id));

                    // The only pair that this reversal sends and the fast-TEF reversal does not.
                    // It is read from CaixaActivity at call time.
                    post.add(new Pair<>("observacaoCanceladoAposPrazoSefaz", CaixaActivity.observacaoCanceladoAposPrazoSefaz));

                    String url_webservice = Constantes.getURLWebService();
                    // Both timeout arguments are 60000, and the result may be null.
                    String res = FuncoesGlobal.executeHttptPostDataTimeOut(url_webservice, post, 60000, 60000);

                    // The code-5 call is made before the reply is inspected.
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                    // A null reply is reported, then replaced by "". That empty text fails the
                    // parse below and triggers the generic error dialog as well.
                    if (res == null) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha na conex\u00e3o com o servidor. Verifique sua internet!", 0, 0);
                        validoInserirCancelarVendaWeb = false;
                        res = "";
                    }

                    // A not-found page gets its dialog here and then fails the JSON parse, ending
                    // with the generic dialog too.
                    if (res.contains("<h1>Object not found!</h1>")) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                        validoInserirCancelarVendaWeb = false;
                    }

                    // Expects an array whose first element holds a JSON object; any other shape
                    // shows the generic error dialog.
                    JSONArray jsonArray = new JSONArray(res);
                    JSONObject jsonObjDados = new JSONObject(jsonArray.getString(0));

                    int valido = jsonObjDados.getInt("valido");
                    if (valido == 1) {
                        // With any value other than 0, the local list is left as it is.
                        if (apenasPrincipal == 0) {
                            // Looked up through indexOf. If rfpTemp is absent, get(-1) throws, and
                            // the generic dialog appears after the service has already accepted
                            // the reversal.
                            CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp)).flagCancelado = 1;
                            try {
                                RelacaoFormaPagamento rfpTemp = CaixaActivity.arrRelacaoFormaPagamento.get(CaixaActivity.arrRelacaoFormaPagamento.indexOf(CaixaActivity.rfpTemp));
                                // For a cancelled entry with id 40, every entry whose
                                // codigoVendaFormaPagPai is 40 is also cancelled. Errors here are
                                // only logged.
                                for (RelacaoFormaPagamento rfp : CaixaActivity.arrRelacaoFormaPagamento) {
                                    if (rfpTemp.codigoVendaFormaPagamento == rfp.codigoVendaFormaPagPai) {
                                        rfp.flagCancelado = 1;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    } else {
                        // The service's rejection message is shown and the flag is cleared.
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Erro ao estornar pagamento! \n" + jsonObjDados.getString("mensagem"), 0, 0);
                        validoInserirCancelarVendaWeb = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Erro no webservice.", 0, 0);
                    validoInserirCancelarVendaWeb = false;
                }
            } else {
                // No connection: a dialog is shown, and the flag stays as set above.
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same record as the save methods, without cvNumber, and stores it in
     * CaixaActivity.rfpFiadoMaquinetas, replacing any record already there. Nothing is posted. The
     * store still waits in a loop until the connection check passes. A count that does not parse
     * ends the method before anything is stored.
     */
    public static void guardarDadosPagamentoFiado(String cliente_conexao,
                                                           String parcelas,
                                                           String descricao_forma_pagamento,
                                                           float valor_pago,
                                                           String data,
                                                           String hora,
                                                           String nsu_host,
                                                           String valor_total_recebido,
                                                           String sNomeCartao,
                                                           String pagseguroLabel,
                                                           int tipo_cartao,
                                                           String terminal_serial_number,
                                                           String transactionCode,
                                                           String transactionId,
                                                           String holder,
                                                           String bin,
                                                           String card_application,
                                                           String card_cryptogram,
                                                           String holder_name,
                                                           String extended_holder_name,
                                                           String user_reference,
                                                           String buyer_name,
                                                           String available_balance,
                                                           String message,
                                                           int flag_pix,
                                                           int codigoVendaAux) {
        // Only logs what escapes the loop, such as an interrupt during a wait, after which nothing
        // is stored.
        try {
            // A null count is stored as "1" in NUMERO_PARCELAS.
            if (parcelas != null) {
            } else {
                parcelas = "1";
            }

            // Kept as received for the nested call in the catch below.
            final String PARCELAS = parcelas;
            final String DESCRICAO_FORMA_PAGAMENTO = descricao_forma_pagamento;
            final float VALOR_PAGO = valor_pago;
            final String DATA = data;
            final String HORA = hora;
            final String NSU_HOST = nsu_host;
            final String VALOR_TOTAL_RECEBIDO = valor_total_recebido;
            final String SNOME_CARTAO = sNomeCartao;

            // The record that ends up in CaixaActivity.rfpFiadoMaquinetas once the loop below
            // succeeds.
            RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();

            String pagseguro_CODIGO_MODALIDADE_PAGAMENTO;
            String pagseguro_TEXTO_MODALIDADE_PAGAMENTO;
            String pagseguro_DATA_FISCAL;
            String pagseguro_HORARIO;

            // VALORES ORIGINAIS, REENVIADOS SE A VALIDACAO FALHAR ANTES DE SEREM TRATADOS
            String PAGSEGURO_LABEL = pagseguroLabel;
            String PAGSEGURO_TERMINAL_SERIAL_NUMBER = terminal_serial_number;
            String PAGSEGURO_TRANSACTION_CODE = transactionCode;
            String PAGSEGURO_TRANSACTION_ID = transactionId;
            String PAGSEGURO_HOLDER = holder;
            String PAGSEGURO_BIN = bin;
            String PAGSEGURO_CARD_APPLICATION = card_application;
            String PAGSEGURO_CARD_CRYPTOGRAM = card_cryptogram;
            String PAGSEGURO_HOLDER_NAME = holder_name;
            String PAGSEGURO_EXTENDED_HOLDER_NAME = extended_holder_name;
            String PAGSEGURO_USER_REFERENCE = user_reference;
            String PAGSEGURO_BUYER_NAME = buyer_name;
            String PAGSEGURO_AVAILABLE_BALANCE = available_balance;
            String PAGSEGURO_MESSAGE = message;

            try {
                // Starts true; the build failure and the loop's failure branches clear it.
                validoInserirCancelarVendaWeb = true;

                // For example "4" gives A_PRAZO and "1" gives A_VISTA; text that does not parse
                // ends the method through the catch.
                if (Integer.parseInt(PARCELAS) > 1) {
                    pagseguro_TEXTO_MODALIDADE_PAGAMENTO = "A_PRAZO";
                } else {
                    pagseguro_TEXTO_MODALIDADE_PAGAMENTO = "A_VISTA";
                }

                // Card type 1, 2 and 3 give "02", "01" and "03"; any other gives "04".
                if (tipo_cartao == 1) {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "02";
                } else if (tipo_cartao == 2) {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "01";
                } else if (tipo_cartao == 3) {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "03";
                } else {
                    pagseguro_CODIGO_MODALIDADE_PAGAMENTO = "04";
                }
                // Device-clock date and time at build time, stored on the record as they are.
                pagseguro_DATA_FISCAL = new SimpleDateFormat("yyyyMMdd").format(new  Date());
                pagseguro_HORARIO =  new SimpleDateFormat("HHmmss").format(new  Date());

                // Null terminal values are stored as "". The other arguments are stored as given.
                PAGSEGURO_LABEL = pagseguroLabel == null ? "" : pagseguroLabel;
                PAGSEGURO_TERMINAL_SERIAL_NUMBER = terminal_serial_number == null ? "" : terminal_serial_number;
                PAGSEGURO_TRANSACTION_CODE = transactionCode == null ? "" : transactionCode;
                PAGSEGURO_TRANSACTION_ID = transactionId == null ? "" : transactionId;
                PAGSEGURO_HOLDER = holder == null ? "" : holder;
                PAGSEGURO_BIN = bin == null ? "" : bin;
                PAGSEGURO_CARD_APPLICATION = card_application == null ? "" : card_application;
                PAGSEGURO_CARD_CRYPTOGRAM = card_cryptogram == null ? "" : card_cryptogram;
                PAGSEGURO_HOLDER_NAME = holder_name == null ? "" : holder_name;
                PAGSEGURO_EXTENDED_HOLDER_NAME = extended_holder_name == null ? "" : extended_holder_name;
                PAGSEGURO_USER_REFERENCE = user_reference == null ? "" : user_reference;
                PAGSEGURO_BUYER_NAME = buyer_name == null ? "" : buyer_name;
                PAGSEGURO_AVAILABLE_BALANCE = available_balance == null ? "" : available_balance;
                PAGSEGURO_MESSAGE = message == null ? "" : message;

                // Method code 1, received equal to paid, zero change, as in the posting builders.
                rfp.codigoFormaPagamento = 1;
                rfp.descricaoFormaPagamento = DESCRICAO_FORMA_PAGAMENTO;
                // Second parse of the same text; "07" gives qtdParcelas 7 while NUMERO_PARCELAS
                // keeps "07".
                rfp.qtdParcelas = Integer.parseInt(PARCELAS);
                rfp.valorPago = VALOR_PAGO;
                rfp.valorRecebido = VALOR_PAGO;
                rfp.valorTroco = (float) 0;
                rfp.flagCancelado = 0;

                rfp.CODIGO_MODALIDADE_PAGAMENTO = pagseguro_CODIGO_MODALIDADE_PAGAMENTO;
                rfp.TEXTO_MODALIDADE_PAGAMENTO = pagseguro_TEXTO_MODALIDADE_PAGAMENTO;
                rfp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
                // A null date or time appears here as the text "null".
                rfp.DATA_HORA_TRANSACAO = DATA + " " + HORA;
                rfp.COMPROVANTE_CLIENTE = "";
                rfp.COMPROVANTE_ESTAB = "";
                rfp.NOME_INSTITUICAO = "";
                rfp.INDICE_TIPO_CARTAO = "";
                // The single NSU argument fills all four NSU fields.
                rfp.NSU_SITEF = NSU_HOST;
                rfp.NSU_HOST_AUTORIZADOR = NSU_HOST;
                rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = "";
                rfp.DIGITOS_BIN_CARTAO = "";
                rfp.SALDO_A_PAGAR = "0";
                rfp.VALOR_TOTAL_RECEBIDO = VALOR_TOTAL_RECEBIDO;
                rfp.VALOR_ENTRADA = "0";
                rfp.DATA_PRIMEIRA_PARCELA_COMPRA = "";
                rfp.VALOR_GORJETA = "";
                rfp.VALOR_DEVOLUCAO = "";
                rfp.VALOR_PAGAMENTO = VALOR_TOTAL_RECEBIDO;
                rfp.CODIGO_ESTABELECIMENTO = "";
                rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = "";
                rfp.TAXA_SERVICO = "";
                rfp.NUMERO_PARCELAS = parcelas;
                rfp.PRIMEIRA_PARCELA_A_VISTA = "";
                rfp.INTERVALO_DIAS_PARCELA = "";
                rfp.SE_MES_FECHADO = "";
                rfp.NSU_SITEF_ORIGINAL = NSU_HOST;
                rfp.NSU_CORRESPONDENTE_BANCARIO = NSU_HOST;
                rfp.cupom_fiscal = "";
                rfp.data_fiscal = pagseguro_DATA_FISCAL;
                rfp.horario = pagseguro_HORARIO;
                rfp.operador = Constantes.getLoginUsuario();
                rfp.sNomeCartao = SNOME_CARTAO;
                rfp.sNomeProvedor = "MERCADOPAGO";

                rfp.moderninha_pagseguro = 1;
                rfp.tipo_cartao_pagseguro = tipo_cartao;
                rfp.label_pagseguro = PAGSEGURO_LABEL;
                rfp.terminal_serial_number = PAGSEGURO_TERMINAL_SERIAL_NUMBER;
                rfp.transaction_code = PAGSEGURO_TRANSACTION_CODE;
                rfp.transaction_id = PAGSEGURO_TRANSACTION_ID;
                rfp.holder_pagseguro = PAGSEGURO_HOLDER;
                rfp.bin_pagseguro = PAGSEGURO_BIN;
                rfp.card_application = PAGSEGURO_CARD_APPLICATION;
                rfp.card_cryptogram = PAGSEGURO_CARD_CRYPTOGRAM;
                rfp.holder_name = PAGSEGURO_HOLDER_NAME;
                rfp.extended_holder_name = PAGSEGURO_EXTENDED_HOLDER_NAME;
                rfp.user_reference_pagseguro = PAGSEGURO_USER_REFERENCE;
                rfp.buyer_name_pagseguro = PAGSEGURO_BUYER_NAME;
                rfp.available_balance = PAGSEGURO_AVAILABLE_BALANCE;
                rfp.message_pagseguro = PAGSEGURO_MESSAGE;

                // There is no cvNumber parameter here, so rfp.cvNumber keeps whatever a new
                // RelacaoFormaPagamento starts with.
                rfp.flag_pix = flag_pix;
            } catch (Exception e) {
                // Counts one attempt and shows the toast before the parse check decides whether to
                // stop.
                e.printStackTrace();
                FuncoesGlobal.showToast("Ops! Falha ao verificar dados #021. Tentativa(s): " + countTentativas);

                validoInserirCancelarVendaWeb = false;
                countTentativas++;

                // An instalment count that does not parse fails the same way on every call, so
                // the method ends here instead of calling itself again.
                if (e instanceof NumberFormatException) {
                    return;
                }

                // Re-enters with the forwarded values, and the nested call stores its own record.
                // When it returns, this call goes on to store its own partly filled rfp, replacing
                // the nested one.
                try {
                    guardarDadosPagamentoFiado(cliente_conexao,
                            PARCELAS,
                            DESCRICAO_FORMA_PAGAMENTO,
                            VALOR_PAGO,
                            DATA,
                            HORA,
                            NSU_HOST,
                            VALOR_TOTAL_RECEBIDO,
                            SNOME_CARTAO,
                            PAGSEGURO_LABEL,
                            tipo_cartao,
                            PAGSEGURO_TERMINAL_SERIAL_NUMBER,
                            PAGSEGURO_TRANSACTION_CODE,
                            PAGSEGURO_TRANSACTION_ID,
                            PAGSEGURO_HOLDER,
                            PAGSEGURO_BIN,
                            PAGSEGURO_CARD_APPLICATION,
                            PAGSEGURO_CARD_CRYPTOGRAM,
                            PAGSEGURO_HOLDER_NAME,
                            PAGSEGURO_EXTENDED_HOLDER_NAME,
                            PAGSEGURO_USER_REFERENCE,
                            PAGSEGURO_BUYER_NAME,
                            PAGSEGURO_AVAILABLE_BALANCE,
                            PAGSEGURO_MESSAGE,
                            flag_pix,
                            codigoVendaAux
                    );
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            // Nothing is sent, yet the store still waits for the connection check to pass,
            // retrying every 2 s with no limit.
            boolean processConcluded = false;

            while (!processConcluded) {
                if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                    try {
                        // This cast throws ClassCastException when the current context is not a
                        // CaixaActivity. That sends control to the 20 s retry below, so the record
                        // is stored only while that screen is the current context.
                        CaixaActivity mCaixaActivity = (CaixaActivity) Constantes.getCtxAtual();

                        // Replaces any record already held there. Callers read the fiado payment
                        // from this static field rather than from the payment list.
                        CaixaActivity.rfpFiadoMaquinetas = rfp;

                        processConcluded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        FuncoesGlobal.showToast("Ops! Problemas ao salvar forma de pagamento. #092. Tentativa(s): " + countTentativas + e);
                        validoInserirCancelarVendaWeb = false;
                        countTentativas++;
                        // An interrupt during this wait escapes to the outer handler, and nothing
                        // is stored.
                        Thread.sleep(20000);
                    }
                } else {
                    FuncoesGlobal.showToast(TextosIdiomas.msg_sem_conexao_internet + " #091. Tentativa(s): " + countTentativas);
                    validoInserirCancelarVendaWeb = false;
                    Thread.sleep(2000);
                    countTentativas++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Skipped only on the unparsable-count return in the catch above.
        System.gc();
    }
}
