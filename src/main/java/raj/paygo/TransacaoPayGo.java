/*
 * Runs card operations (sale, administrative, cancellation) through the Transacoes automation
 * library, shows the outcome, prints receipts and records the payment with the web service. The
 * constructor stamps the fiscal number, date and time, calls IniciaClassesInterface to obtain
 * mTransacoes, creates mHandler and starts one efetuarTransacao method. That method runs
 * realizaTransacao on a worker thread whose finally always posts mostraJanelaResultado through
 * mHandler. That runnable either undoes a pending transaction or calls mostraResultadoTransacao,
 * which confirms, shows a dialog, copies the output into the public fields, prints and then starts
 * a second thread that posts the payment record and refreshes the cashier table. Several fields
 * are static and so shared by every instance: mensagem, cupomFiscal, mTransacoes, mConfirmacao,
 * mHandler and the fiscal date and time.
 */
package raj.paygo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import br.com.talrezo.interfaceautomacao.AplicacaoNaoInstaladaExcecao;
import br.com.talrezo.interfaceautomacao.Cartoes;
import br.com.talrezo.interfaceautomacao.Confirmacoes;
import br.com.talrezo.interfaceautomacao.DadosAutomacao;
import br.com.talrezo.interfaceautomacao.EntradaTransacao;
import br.com.talrezo.interfaceautomacao.Operacoes;
import br.com.talrezo.interfaceautomacao.QuedaConexaoTerminalExcecao;
import br.com.talrezo.interfaceautomacao.SaidaTransacao;
import br.com.talrezo.interfaceautomacao.StatusTransacao;
import br.com.talrezo.interfaceautomacao.TerminalNaoConfiguradoExcecao;
import br.com.talrezo.interfaceautomacao.TransacaoPendenteDados;
import br.com.talrezo.interfaceautomacao.Transacoes;
import br.com.talrezo.interfaceautomacao.ViasImpressao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raj.banco.BD;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.DadosTransacaoCartao;
import raj.model.RelacaoFormaPagamento;
import raj.model.RelacaoProdutos;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

public class TransacaoPayGo {

	/**
	 * Log tag used by most Log calls in this class; imprimeVia repeats the same literal instead of
	 * using it.
	 */
	private static final String DEBUG_TAG = "[PDVS Android]";
	/**
	 * Server id of the card payment row. After a successful sale it comes from the web reply;
	 * before a cancellation it is read from CaixaActivity.rfpTemp. Being static, the last value is
	 * shared by every instance.
	 */
	private static int codigoVendaFormaPagamento = 0;
	/**
	 * Created in the constructor with the no-argument Handler constructor, so it is bound to the
	 * Looper of the thread that builds this object, and that thread must have one. Worker threads
	 * post mostraJanelaResultado through it so the dialog code runs on that thread.
	 */
	private static Handler mHandler;
	/**
	 * Input of the current operation. Each efetuarTransacao method builds it only when it is null,
	 * and the worker's finally block sets it back to null so the next call starts from a fresh
	 * input.
	 */
	private EntradaTransacao mEntradaTransacao = null;
	/**
	 * Library entry point obtained in IniciaClassesInterface. It is static, so the instance set up
	 * most recently is the one every call here uses.
	 */
	private static Transacoes mTransacoes;
	private DadosAutomacao mDadosAutomacao;
	/**
	 * Output of realizaTransacao. It stays null when the worker catches one of the library
	 * exceptions, and mostraJanelaResultado, mostraResultadoTransacao and
	 * exibeDadosUltimaTransacao all check for that.
	 */
	private SaidaTransacao mSaidaTransacao;
	/**
	 * Carries the confirmation id copied from the output right after realizaTransacao. It later
	 * receives a StatusTransacao and is passed to confirmaTransacao or resolvePendencia.
	 */
	private static Confirmacoes mConfirmacao;
	/**
	 * When true, a successful transaction that the library marks as needing confirmation is
	 * confirmed with CONFIRMADO_AUTOMATICO. When false, the dialog offers confirm and undo buttons
	 * instead.
	 */
	private static boolean flagConfirmarTransacao = true;

	/**
	 * Error text the worker thread sets when the terminal is not configured or the app is missing.
	 * The constructor clears it. mostraResultadoTransacao shows it only when the library returned
	 * no usable result message.
	 */
	private static String mensagem;

	/**
	 * Receipt-copy flags passed to DadosAutomacao. The constructor sets the "Difer" one to true
	 * for each operation it handles and leaves the "Reduz" one false; together they choose the
	 * branches of realizaImpressao.
	 */
	private boolean suportaViaDifer = false;
	private boolean suportaViaReduz = false;
	/**
	 * Customer receipt lines and their concatenation. The string is stored in the payment record
	 * sent to the server and is printed by the server-printing thread for operations other than
	 * VENDA.
	 */
	List<String> comprovanteCli = null;
	String sComprovanteCli = "";

	/**
	 * Establishment receipt lines and their concatenation, filled and used in the same way as the
	 * customer copy.
	 */
	List<String> comprovanteEstab = null;
	String sComprovanteEstab = "";

	// Após venda/cancelamento
	public String operacao = "";
	/**
	 * Public result fields that exibeDadosUltimaTransacao copies from the library output. The
	 * web-update thread then reads them to fill the payment record, so they must be set before
	 * that thread starts.
	 */
	public String mensagemResultado = "";
	public String valorTotal = "";
	public String valorTroco = "";
	public String valorDesconto = "";
	public String documentoFiscal = "";
	public String nsuHost = "";
	public String codigoAutorizacao = "";
	public String dataHoraTransacao = "";
	/**
	 * Installment count from the output. The web record turns zero or a negative value into "1".
	 */
	public int numeroParcelas = 0;
	public String pontoCaptura = "";
	public String identificadorEstabelecimento = "";
	/**
	 * Card type enum from the output. Its toString becomes tipoCartao, which is stored as the
	 * payment description.
	 */
	public Cartoes cartao = null;
	public String tipoCartao = "";
	public String sFinanciamento = "";
	public String valorOriginal = "";
	public String nsuHostOriginal = "";
	/**
	 * Filled with this transaction's own authorization code in exibeDadosUltimaTransacao and sent
	 * as CODIGO_AUTORIZACAO_CARTAO_CREDITO. A later cancellation reads it back from rfpTemp.
	 */
	public String codigoAutorizacaoOriginal = "";
	public String sNomeProvedor = "";
    public String sNomeCartao = "";


	/**
	 * Fiscal document number: CaixaActivity.codigoVenda followed by the HHmmss time of
	 * construction. It is rebuilt by every constructor and shared statically.
	 */
	private static String cupomFiscal = "";
	/**
	 * Construction date in yyyyMMdd form. It is sent with the payment record as data_fiscal.
	 */
	private static String dataTransacaoFiscal = "";
	/**
	 * Construction time in HHmmss form. It is used in cupomFiscal and sent as horario.
	 */
	private static String horaTransacaoFiscal = "";
	/**
	 * Client connection id from Constantes. A null value is replaced by an empty string so it can
	 * always be sent as a form value.
	 */
	private String mClienteConexao;
	/**
	 * Operation given to the constructor. It later decides whether the result dialog is shown,
	 * which web call runs and whether receipts go to the server printer.
	 */
	private Operacoes operacaoRealizada;
	/**
	 * Cashier screen whose payment table is refreshed after a successful web update.
	 */
	public CaixaActivity telaCaixa;

	/**
	 * All the work starts here. The constructor records the screen, stamps the fiscal date, time
	 * and number, and for VENDA, ADMINISTRATIVA or CANCELAMENTO sets up the library, creates the
	 * Handler and starts the matching transaction. Any other Operacoes value only stamps the
	 * fields. The valor argument is used only for VENDA.
	 */
	public TransacaoPayGo(Operacoes operacao, String valor,
			CaixaActivity caixa) {
		Log.d(DEBUG_TAG, "Chamada a instancia!");
		telaCaixa = caixa;
		mClienteConexao = Constantes.getClienteConexao();
		if (mClienteConexao == null) {
			mClienteConexao = "";
		}
		operacaoRealizada = operacao;
		// Clears the shared error text so a message left by an earlier transaction is not shown
		// for this one.
		mensagem = null;
		String cabecalho = "yyyyMMdd";

		// One Date feeds both formats so the date and time come from the same instant; at
		// 14:05:09, for example, the time string is "140509".
		Date now = new Date();
		SimpleDateFormat formatDate = new SimpleDateFormat(cabecalho);
		dataTransacaoFiscal = formatDate.format(now);

		String cabecalhoHora = "HHmmss";
		SimpleDateFormat formatTime = new SimpleDateFormat(cabecalhoHora);
		horaTransacaoFiscal = formatTime.format(now);

		// Int-to-string concatenation: with codigoVenda 57 at 14:05:09 the fiscal number is
		// "57140509".
		cupomFiscal = CaixaActivity.codigoVenda + horaTransacaoFiscal;

		// Each branch keeps the same order: obtain mTransacoes, create mHandler, then start the
		// worker. The worker's finally block posts through mHandler, so the Handler has to exist
		// before the transaction method is called.
		if (operacao == Operacoes.VENDA) {
			suportaViaDifer = true;
			IniciaClassesInterface(suportaViaDifer, suportaViaReduz);
			mHandler = new Handler();
			efetuarTransacaoVenda(operacao, valor);
		} else if (operacao == Operacoes.ADMINISTRATIVA) {
			suportaViaDifer = true;
			IniciaClassesInterface(suportaViaDifer, suportaViaReduz);
			mHandler = new Handler();
			efetuarTransacaoAdministrativo(operacao);
		} else if (operacao == Operacoes.CANCELAMENTO) {
			suportaViaDifer = true;
			IniciaClassesInterface(suportaViaDifer, suportaViaReduz);
			mHandler = new Handler();
			efetuarTransacaoCancelamento(operacao);
		}

	}

	/**
	 * Builds the automation data from fixed identification text, the app's version name and the
	 * two receipt flags, then obtains the Transacoes instance for the current context. This must
	 * run before realizaTransacao, which uses mTransacoes.
	 */
	private void IniciaClassesInterface(boolean viaDif, boolean viaRed) {
		// Inicialização dos dados da Automação
		String swV;
		// Reads versionName of this app's own package. If the package lookup fails, the text
		// "Indisponivel" is reported instead.
		try {
			swV = Constantes
					.getCtxAtual()
					.getPackageManager()
					.getPackageInfo(
							Constantes.getCtxAtual().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			swV = "Indisponivel";
		}
		mDadosAutomacao = new DadosAutomacao("RAJ TECNOLOGIA",
				"EasyApplication", swV, false, false, viaDif, viaRed, null);
		// The instance comes from the data just built, so changing the receipt flags requires
		// calling this method again.
		mTransacoes = Transacoes.obtemInstancia(mDadosAutomacao,
				Constantes.getCtxAtual());

		Log.d(DEBUG_TAG, "Versao Pay GO " + swV);

	}

	/**
	 * Sale path: builds the input with a random id, the fiscal number, the amount and the currency
	 * code, then runs the transaction on a worker thread.
	 */
	private void efetuarTransacaoVenda(Operacoes operacao, String valor) {
		Log.d(DEBUG_TAG, "Entrada no metodo efetuaTransacao");
		if (mEntradaTransacao == null) {
			// The identifier is a random long turned into text, so it can be negative.
			mEntradaTransacao = new EntradaTransacao(operacao,
					String.valueOf(new Random().nextLong()));
			if (operacao == Operacoes.VENDA) {
				// Only sales attach the fiscal number that the constructor built.
				mEntradaTransacao.informaDocumentoFiscal(cupomFiscal);
			}
			// The amount string is passed exactly as the caller gave it; this method does not
			// check or convert its format.
			mEntradaTransacao.informaValorTotal(valor);
			// The same fixed currency code is used for every operation.
			mEntradaTransacao.informaCodigoMoeda("986");
		}

		// A new Confirmacoes object for each transaction keeps an earlier confirmation id from
		// being reused.
		mConfirmacao = new Confirmacoes();

		Log.d(DEBUG_TAG, "Vai criar a thread da venda!");
		// realizaTransacao blocks until the operation ends, so it runs off the calling thread. Its
		// result is written to mSaidaTransacao and read later on the Handler's thread.
		Thread vendaThread = new Thread(() -> {
			try {

				Log.d(DEBUG_TAG, "Inicio da thread da venda");
				mSaidaTransacao = mTransacoes.realizaTransacao(mEntradaTransacao);
				// The confirmation id is copied at once so that a later confirmaTransacao or
				// resolvePendencia refers to this transaction.
				mConfirmacao.informaIdentificadorConfirmacaoTransacao(
						mSaidaTransacao.obtemIdentificadorConfirmacaoTransacao());

			} catch (QuedaConexaoTerminalExcecao e) {
				// On a dropped terminal connection only the stack trace is printed.
				// mSaidaTransacao stays null and mensagem stays null, so the result window falls
				// back to the generic error text.
				e.printStackTrace();
			} catch (TerminalNaoConfiguradoExcecao e) {
				// Text shown by the result window, because with no output there is no library
				// message to show instead.
				mensagem = "Cliente nao configurado!";

			} catch (AplicacaoNaoInstaladaExcecao e) {
				mensagem = "Aplicacao nao instalada!";

			} finally {
				// The finally block runs on every exit, including unchecked exceptions. It always
				// resets the input and always posts the result window.
				mEntradaTransacao = null;
				mHandler.post(mostraJanelaResultado);

				Log.d(DEBUG_TAG, "Fim da thread da venda!");
			}
		});
		vendaThread.start();
	}

	/**
	 * Administrative path: same thread flow as the sale, but with no amount and no fiscal number.
	 */
	private void efetuarTransacaoAdministrativo(Operacoes operacao) {
		Log.d(DEBUG_TAG, "Entrada no metodo efetuaTransacao");
		if (mEntradaTransacao == null) {
			// Random textual identifier, as in the sale path.
			mEntradaTransacao = new EntradaTransacao(operacao,
					String.valueOf(new Random().nextLong()));

			mEntradaTransacao.informaCodigoMoeda("986");
		}

		// A fresh confirmation object for this operation.
		mConfirmacao = new Confirmacoes();

		Log.d(DEBUG_TAG, "Vai criar a thread da venda!");
		Thread vendaThread = new Thread(() -> {
			try {

				Log.d(DEBUG_TAG, "Inicio da thread da venda");
				// This is the same blocking call, its result read by mostraJanelaResultado after
				// the post below.
				mSaidaTransacao = mTransacoes.realizaTransacao(mEntradaTransacao);
				mConfirmacao.informaIdentificadorConfirmacaoTransacao(
						mSaidaTransacao.obtemIdentificadorConfirmacaoTransacao());

			} catch (QuedaConexaoTerminalExcecao e) {
				e.printStackTrace();
			} catch (TerminalNaoConfiguradoExcecao e) {
				// Reported by the result window only if the library gave no result message.
				mensagem = "Cliente nao configurado!";

			} catch (AplicacaoNaoInstaladaExcecao e) {
				mensagem = "Aplicacao nao instalada!";

			} finally {
				// Reset and post happen whatever the outcome, as in the sale path.
				mEntradaTransacao = null;
				mHandler.post(mostraJanelaResultado);

				Log.d(DEBUG_TAG, "Fim da thread da venda!");
			}
		});
		vendaThread.start();
	}

	/**
	 * Cancellation path: the original date and time, NSU, total and authorization code come from
	 * CaixaActivity.rfpTemp, the payment record selected on the cashier screen.
	 */
	private void efetuarTransacaoCancelamento(Operacoes operacao) {
		Log.d(DEBUG_TAG, "Entrada no metodo efetuaTransacao");
		if (mEntradaTransacao == null) {
			mEntradaTransacao = new EntradaTransacao(operacao,
					String.valueOf(new Random().nextLong()));

			mEntradaTransacao.informaCodigoMoeda("986");
		}

		try {

            // The stored date is tried first as yyyy-MM-dd HH:mm:ss. When that yields null it is
            // tried as dd/MM/yyyy HH:mm:ss, which is the form exibeDadosUltimaTransacao uses for
            // records built here. If both fail, a null date is passed on.
            Date tempData = FuncoesGlobal.stringToDate(
                    CaixaActivity.rfpTemp.DATA_HORA_TRANSACAO, "yyyy-MM-dd HH:mm:ss");

            if (tempData == null)
                tempData = FuncoesGlobal.stringToDate(
                        CaixaActivity.rfpTemp.DATA_HORA_TRANSACAO,
                        "dd/MM/yyyy HH:mm:ss");


            // Original-transaction data the library needs to find the payment being cancelled; the
            // total is the amount received in that payment.
            mEntradaTransacao.informaDataHoraTransacaoOriginal(tempData);
            mEntradaTransacao.informaNsuTransacaoOriginal(CaixaActivity.rfpTemp.NSU_SITEF);
            mEntradaTransacao.informaValorTotal(CaixaActivity.rfpTemp.VALOR_TOTAL_RECEBIDO);
            // The value sent as "original authorization" is whatever the payment record holds,
            // which for records made here is the sale's own authorization code.
            mEntradaTransacao.informaCodigoAutorizacaoOriginal(CaixaActivity.rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO);


        } catch (Exception e) {
            // Any failure here, for example a null rfpTemp, only shows a toast. The worker still
            // starts with whatever fields were set before the exception.
            FuncoesGlobal.showToast(e.toString());
        }


        // A fresh confirmation object is needed even when reading the original data failed.
        mConfirmacao = new Confirmacoes();

		Log.d(DEBUG_TAG, "Vai criar a thread da venda!");
		Thread vendaThread = new Thread(() -> {
			try {

				Log.d(DEBUG_TAG, "Inicio da thread da venda");
				// This blocking call runs the cancellation in the library; the confirmation id is
				// copied right after, as in the other paths.
				mSaidaTransacao = mTransacoes.realizaTransacao(mEntradaTransacao);
				mConfirmacao.informaIdentificadorConfirmacaoTransacao(
						mSaidaTransacao.obtemIdentificadorConfirmacaoTransacao());

			} catch (QuedaConexaoTerminalExcecao e) {
				e.printStackTrace();
			} catch (TerminalNaoConfiguradoExcecao e) {
				mensagem = "Cliente nao configurado!";

			} catch (AplicacaoNaoInstaladaExcecao e) {
				mensagem = "Aplicacao nao instalada!";

			} finally {
				// Reset and post on every exit, as in the other paths.
				mEntradaTransacao = null;
				mHandler.post(mostraJanelaResultado);

				Log.d(DEBUG_TAG, "Fim da thread da venda!");
			}
		});
		vendaThread.start();
	}

	/**
	 * Runs on the Handler's thread. A resultado of 0 is the success path. The method builds the
	 * dialog, confirms when required, picks a message, shows the dialog when appropriate, copies
	 * the output fields and then, on success only, prints and starts the web-update thread.
	 */
	private void mostraResultadoTransacao(int resultado) {

		AlertDialog.Builder msgBox = new AlertDialog.Builder(
				Constantes.getCtxAtual());
		String msgConfirmacao = new String();

		// On success the library may require confirmation. It is then given either automatically
		// or through the dialog buttons, depending on flagConfirmarTransacao.
		if (resultado == 0) {
			msgBox.setIcon(R.drawable.ic_ok);
			msgBox.setTitle(R.string.transacao_efetuada);

			// mSaidaTransacao is non-null here, because a null output gives the -999999 sentinel,
			// never 0.
			if (mSaidaTransacao.obtemInformacaoConfirmacao()) {
				if (flagConfirmarTransacao) {
					// Automatic confirmation is sent before the dialog is even built, so it does
					// not depend on the operator.
					mConfirmacao
							.informaStatusTransacao(StatusTransacao.CONFIRMADO_AUTOMATICO);
					mTransacoes.confirmaTransacao(mConfirmacao);
					msgBox.setPositiveButton("OK", null);
				} else {
					// Manual choice: the positive button confirms with CONFIRMADO_MANUAL; the
					// negative button undoes the transaction with DESFEITO_MANUAL through the same
					// confirmaTransacao call.
					msgBox.setPositiveButton(R.string.confirmacao,
							(dialog, which) -> {
                                mConfirmacao
                                        .informaStatusTransacao(StatusTransacao.CONFIRMADO_MANUAL);
                                mTransacoes.confirmaTransacao(mConfirmacao);
                            });

					msgBox.setNegativeButton(R.string.desfazimento, (dialog, which) -> {
                        mConfirmacao
                                .informaStatusTransacao(StatusTransacao.DESFEITO_MANUAL);
                        mTransacoes.confirmaTransacao(mConfirmacao);
                    });

					// This question is appended to the result message, but only when that message
					// is longer than one character.
					msgConfirmacao = "Confirma ou Recusa Transação?";
				}
			} else {
				msgBox.setPositiveButton("OK", null);
			}
		} else {
			// Any non-zero code, including the -999999 sentinel, gets the error icon and a single
			// OK button.
			msgBox.setIcon(R.drawable.ic_error);
			msgBox.setTitle(R.string.erro);
			msgBox.setPositiveButton("OK", null);
		}

		String strResultado;

		// A null output means the worker failed before getting a result, so an empty string is
		// used and the fallback messages below are chosen.
		if (mSaidaTransacao != null) {
			strResultado = mSaidaTransacao.obtemMensagemResultado();
		} else {
			strResultado = new String();

		}

		// Result messages of zero or one character count as absent. The dialog then shows the
		// shared mensagem if it is set; otherwise it shows operacao_ok on success, or
		// erro_generico followed by the code on failure, for example the generic text plus
		// "-999999".
		if (strResultado.length() > 1) {
			msgBox.setMessage(strResultado + msgConfirmacao);
		} else {

			if (mensagem == null) {

				msgBox.setMessage(resultado == 0 ? Constantes.getCtxAtual()
						.getString(R.string.operacao_ok) : Constantes
						.getCtxAtual().getString(R.string.erro_generico)
						+ resultado);

			} else {

				msgBox.setMessage(mensagem);

			}
		}

		// The dialog cannot be dismissed by back or by an outside touch, so the operator has to
		// press one of its buttons.
		AlertDialog msg = msgBox.create();
		msg.setCancelable(false);
		msg.setCanceledOnTouchOutside(false);

		// Errors are always shown, and so are successful administrative operations. Successful
		// sales and cancellations skip the dialog and continue straight to printing and the web
		// update.
		if (resultado != 0
				|| !(operacaoRealizada == Operacoes.VENDA || operacaoRealizada == Operacoes.CANCELAMENTO)) {
			msg.show();
		}

		// Copies the output into the public fields before printing and before the web thread reads
		// them. It runs on errors too; with a null output it changes nothing.
		exibeDadosUltimaTransacao();

		// Only successful operations print and update the server.
		if (resultado == 0) {
			// Receipts are prepared first, so sComprovanteCli and sComprovanteEstab are already
			// filled when the web thread below copies them into the payment record.
			realizaImpressao();

			// The HTTP exchange blocks, so it runs on its own thread. retorno starts at 1 and any
			// failure sets it to 0; only a non-zero retorno at the end refreshes the table and
			// clears the card data.
			final Thread SitefImpressaoPagamento1 = new Thread(() -> {
                int retorno = 1;

                /**
                 * Inicio da rotina de vendas
                 */
                if (operacaoRealizada == Operacoes.VENDA) {

                    RelacaoFormaPagamento rfpTempVenda = new RelacaoFormaPagamento();

                    // Installment text: 3 gives "3", while 0 or a negative count gives "1".
                    String qtdeParc = Integer.toString(numeroParcelas);

                    if (numeroParcelas > 0) {
                        qtdeParc = Integer.toString(numeroParcelas);
                    } else {
                        qtdeParc = "1";
                    }

                    // Every card payment recorded here uses form code 1. Both the paid and
                    // received values are the amount the cashier screen set for the card, and
                    // change is zero.
                    rfpTempVenda.codigoFormaPagamento = 1;
                    rfpTempVenda.descricaoFormaPagamento = tipoCartao;
                    rfpTempVenda.qtdParcelas = Integer.parseInt(qtdeParc);
                    rfpTempVenda.valorPago = CaixaActivity.vlAPagarCartaoCredito;
                    rfpTempVenda.valorRecebido = CaixaActivity.vlAPagarCartaoCredito;
                    rfpTempVenda.valorTroco = (float) 0.0;
                    rfpTempVenda.flagCancelado = 0;

                    /** Sitef Param */
                    rfpTempVenda.CODIGO_MODALIDADE_PAGAMENTO = "";
                    // The card-related fields are filled from the public result fields that
                    // exibeDadosUltimaTransacao copied; fields this flow does not know are sent as
                    // empty strings or "0".
                    rfpTempVenda.TEXTO_MODALIDADE_PAGAMENTO = sFinanciamento;
                    rfpTempVenda.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM = "";
                    rfpTempVenda.DATA_HORA_TRANSACAO = dataHoraTransacao;
                    rfpTempVenda.COMPROVANTE_CLIENTE = sComprovanteCli;
                    rfpTempVenda.COMPROVANTE_ESTAB = sComprovanteEstab;
                    rfpTempVenda.NOME_INSTITUICAO = identificadorEstabelecimento;
                    rfpTempVenda.INDICE_TIPO_CARTAO = "";
                    rfpTempVenda.NSU_SITEF = nsuHost;
                    rfpTempVenda.NSU_HOST_AUTORIZADOR = nsuHostOriginal;
                    rfpTempVenda.CODIGO_AUTORIZACAO_CARTAO_CREDITO = codigoAutorizacaoOriginal;
                    rfpTempVenda.DIGITOS_BIN_CARTAO = "";

                    rfpTempVenda.SALDO_A_PAGAR = "0";
                    rfpTempVenda.VALOR_TOTAL_RECEBIDO = valorTotal;
                    rfpTempVenda.VALOR_ENTRADA = "0";
                    rfpTempVenda.DATA_PRIMEIRA_PARCELA_COMPRA = "";
                    rfpTempVenda.VALOR_GORJETA = "";
                    rfpTempVenda.VALOR_DEVOLUCAO = "";
                    rfpTempVenda.VALOR_PAGAMENTO = valorTotal;
                    rfpTempVenda.CODIGO_ESTABELECIMENTO = identificadorEstabelecimento;
                    rfpTempVenda.CODIGO_REDE_AUTORIZADORA_SERVICO = "";
                    rfpTempVenda.TAXA_SERVICO = "";
                    rfpTempVenda.NUMERO_PARCELAS = qtdeParc;
                    rfpTempVenda.PRIMEIRA_PARCELA_A_VISTA = "";
                    rfpTempVenda.INTERVALO_DIAS_PARCELA = "";
                    rfpTempVenda.SE_MES_FECHADO = "";
                    rfpTempVenda.NSU_SITEF_ORIGINAL = nsuHostOriginal;
                    rfpTempVenda.NSU_CORRESPONDENTE_BANCARIO = nsuHost;

                    // The fiscal number, date and time from the constructor go with the record, so
                    // the server sees the same values that were sent to the library.
                    rfpTempVenda.cupom_fiscal = cupomFiscal;
                    rfpTempVenda.data_fiscal = dataTransacaoFiscal;
                    rfpTempVenda.horario = horaTransacaoFiscal;
                    rfpTempVenda.operador = Constantes.getLoginUsuario();
                    rfpTempVenda.sNomeCartao = sNomeCartao;
                    rfpTempVenda.sNomeProvedor = sNomeProvedor;

                    // Without a connection a warning is shown, retorno becomes 0 and no record is
                    // added to the local list.
                    if (!FuncoesGlobal.verificaConexao(
                            Constantes.getCtxAtual())) {
                        FuncoesGlobal
                                .AtivaDialogHandler(
                                        1,
                                        TextosIdiomas.str_aviso,
                                        TextosIdiomas.msg_sem_conexao_internet
                                                + " - "
                                                + TextosIdiomas.msg_operacao_nao_permitida,
                                        0, 0);
                        retorno = 0;
                    } else {

                        try {

                            // Each Pair becomes one named form value of the post, added in the
                            // order listed; the "metodo" entry names the server operation.
                            List params = new ArrayList<Pair>();

                            params.add(new Pair("metodo",
                                    "inserirVendaFormaPagamento"));
                            params.add(new Pair("cliente_conexao",
                                    mClienteConexao));
                            params.add(new Pair("imei_dispositivo",
                                    Constantes.imei));
                            params.add(new Pair("idioma_cliente",
                                    Constantes.IdiomaCliente));
                            params.add(new Pair("codigo_venda",
                                    Integer.toString(CaixaActivity.codigoVenda)));


                            params.add(new Pair("codigo_loja",
                                    Integer.toString(Constantes.codigo_loja)));
                            params.add(new Pair("codigo_usuario", Integer
                                    .toString(Constantes.getCodUsuario())));
                            params.add(new Pair("codigo_forma_pagamento",
                                    Integer.toString(rfpTempVenda.codigoFormaPagamento)));
                            params.add(new Pair("descricao_forma_pagamento",
                                    rfpTempVenda.descricaoFormaPagamento));
                            params.add(new Pair("qtd_parcelas",
                                    Integer.toString(rfpTempVenda.qtdParcelas)));
                            params.add(new Pair("valor_pago", Float.toString(rfpTempVenda.valorPago)));
                            params.add(new Pair("valor_recebido",
                                    Float.toString(rfpTempVenda.valorRecebido)));
                            params.add(new Pair("valor_troco", Float.toString(rfpTempVenda.valorTroco)));
                            params.add(new Pair("flag_cancelado", Integer
                                    .toString(rfpTempVenda.flagCancelado)));

                            params.add(new Pair("CODIGO_MODALIDADE_PAGAMENTO",
                                    rfpTempVenda.CODIGO_MODALIDADE_PAGAMENTO));
                            params.add(new Pair("TEXTO_MODALIDADE_PAGAMENTO",
                                    rfpTempVenda.TEXTO_MODALIDADE_PAGAMENTO));
                            params.add(new Pair(
                                    "DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM",
                                    rfpTempVenda.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
                            params.add(new Pair("DATA_HORA_TRANSACAO",
                                    rfpTempVenda.DATA_HORA_TRANSACAO));
                            params.add(new Pair("COMPROVANTE_CLIENTE",
                                    rfpTempVenda.COMPROVANTE_CLIENTE));
                            params.add(new Pair("COMPROVANTE_ESTAB",
                                    rfpTempVenda.COMPROVANTE_ESTAB));
                            params.add(new Pair("NOME_INSTITUICAO",
                                    rfpTempVenda.NOME_INSTITUICAO));
                            params.add(new Pair("INDICE_TIPO_CARTAO",
                                    rfpTempVenda.INDICE_TIPO_CARTAO));
                            params.add(new Pair("NSU_SITEF",
                                    rfpTempVenda.NSU_SITEF));
                            params.add(new Pair("NSU_HOST_AUTORIZADOR",
                                    rfpTempVenda.NSU_HOST_AUTORIZADOR));
                            params.add(new Pair("CODIGO_AUTORIZACAO_CARTAO_CREDITO",
                                    rfpTempVenda.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
                            params.add(new Pair("DIGITOS_BIN_CARTAO",
                                    rfpTempVenda.DIGITOS_BIN_CARTAO));
                            params.add(new Pair("SALDO_A_PAGAR",
                                    rfpTempVenda.SALDO_A_PAGAR));
                            params.add(new Pair("VALOR_TOTAL_RECEBIDO",
                                    rfpTempVenda.VALOR_TOTAL_RECEBIDO));
                            params.add(new Pair("VALOR_ENTRADA",
                                    rfpTempVenda.VALOR_ENTRADA));
                            params.add(new Pair(
                                    "DATA_PRIMEIRA_PARCELA_COMPRA",
                                    rfpTempVenda.DATA_PRIMEIRA_PARCELA_COMPRA));
                            params.add(new Pair("VALOR_GORJETA",
                                    rfpTempVenda.VALOR_GORJETA));
                            params.add(new Pair("VALOR_DEVOLUCAO",
                                    rfpTempVenda.VALOR_DEVOLUCAO));
                            params.add(new Pair("VALOR_PAGAMENTO",
                                    rfpTempVenda.VALOR_PAGAMENTO));
                            params.add(new Pair("CODIGO_ESTABELECIMENTO",
                                    rfpTempVenda.CODIGO_ESTABELECIMENTO));
                            params.add(new Pair(
                                    "CODIGO_REDE_AUTORIZADORA_SERVICO",
                                    rfpTempVenda.CODIGO_REDE_AUTORIZADORA_SERVICO));
                            params.add(new Pair("TAXA_SERVICO",
                                    rfpTempVenda.TAXA_SERVICO));
                            params.add(new Pair("NUMERO_PARCELAS",
                                    rfpTempVenda.NUMERO_PARCELAS));
                            params.add(new Pair("PRIMEIRA_PARCELA_A_VISTA",
                                    rfpTempVenda.PRIMEIRA_PARCELA_A_VISTA));
                            params.add(new Pair("INTERVALO_DIAS_PARCELA",
                                    rfpTempVenda.INTERVALO_DIAS_PARCELA));
                            params.add(new Pair("SE_MES_FECHADO",
                                    rfpTempVenda.SE_MES_FECHADO));
                            params.add(new Pair("NSU_SITEF_ORIGINAL",
                                    rfpTempVenda.NSU_SITEF_ORIGINAL));
                            params.add(new Pair("NSU_CORRESPONDENTE_BANCARIO",
                                    rfpTempVenda.NSU_CORRESPONDENTE_BANCARIO));

                            params.add(new Pair("cupom_fiscal", rfpTempVenda.cupom_fiscal));
                            params.add(new Pair("data_fiscal", rfpTempVenda.data_fiscal));
                            params.add(new Pair("horario", rfpTempVenda.horario));
                            params.add(new Pair("operador", rfpTempVenda.operador));
                            params.add(new Pair("sNomeCartao", rfpTempVenda
                                    .sNomeCartao));
                            params.add(new Pair("sNomeProvedor",
                                    rfpTempVenda.sNomeProvedor));

                            // Verifica se existem produtos offline e envia para
                            // a web
                            try {

                                // A null result means an error dialog was already shown, so the
                                // thread returns without posting and without refreshing. An empty
                                // string means there are no offline products, and it is still sent
                                // as json_produtos.
                                String arrProdutosOffline = enviarProdutosOfflineVenda(
                                        CaixaActivity.codigoVenda);

                                if (arrProdutosOffline == null) // houve erro
                                    return;

                                params.add(new Pair("json_produtos",
                                        arrProdutosOffline));

                            } catch (Exception exc) {
                                // An exception while building the products only prints the stack
                                // trace; the post continues without json_produtos.
                                exc.printStackTrace();
                            }

                            // The two 20000 arguments are the timeouts passed to this call. A null
                            // result is treated as having no server answer.
                            String strResult = FuncoesGlobal
                                    .executeHttptPostDataTimeOut(
                                            Constantes.getURLWebService(),
                                            params, 20000, 20000);

                            if (strResult == null) {
                                FuncoesGlobal
                                        .AtivaDialogHandler(
                                                1,
                                                TextosIdiomas.str_aviso,
                                                "Falha na Conexão com o Servidor - Verifique sua Internet",
                                                0, 0);
                                // The early return leaves the thread, so no table refresh and no
                                // clearing of card data happen.
                                retorno = 0;
                                return;
                            } else
                                retorno = 1;

                            // A server "not found" page triggers a warning and retorno 0.
                            // Execution then goes on to JSON parsing, which fails on HTML and ends
                            // in the outer catch.
                            if (strResult
                                    .contains("<h1>Object not found!</h1>")) {
                                FuncoesGlobal.AtivaDialogHandler(1,
                                        TextosIdiomas.str_aviso,
                                        TextosIdiomas.msg_url_inexistente, 0, 0);
                                retorno = 0;
                            }

                            // The reply is a JSON array whose first element is an object;
                            // getString(0) yields its text and that text is parsed, for example
                            // [{"valido":1,"codigo_venda_forma_pagamento":812}].
                            JSONArray jArray = new JSONArray(strResult);
                            JSONObject json = new JSONObject(jArray.getString(0));

                            // On a valido of 1 the local offline products are marked as sent, the
                            // server id is stored on the record and the record joins the list
                            // behind the cashier table.
                            if (json.getInt("valido") == 1) {

                                // A failure in marking products only prints the stack trace and
                                // does not stop the payment record from being added.
                                try {
                                    // Verifica se há produtos offline
                                    // inseridos
                                    atualizarStatusProdutosOffline(json);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                codigoVendaFormaPagamento = json


                                        .getInt("codigo_venda_forma_pagamento");
                                rfpTempVenda.codigoVendaFormaPagamento = codigoVendaFormaPagamento;

                                // The record is added here and shown when the table is refreshed
                                // on the UI thread at the end of this thread.
                                CaixaActivity.arrRelacaoFormaPagamento.add(rfpTempVenda);

                            } else {

                                // On rejection an optional erro_reiniciar_app value of 1 switches
                                // from a plain warning to a restart prompt. A missing key counts
                                // as 0.
                                int erroReiniciarApp = 0;

                                if (json.has("erro_reiniciar_app")) {
                                    erroReiniciarApp = json
                                            .getInt("erro_reiniciar_app");
                                }

                                // Local final copy, needed so the lambdas can capture it; it
                                // shadows the static mensagem field.
                                final String mensagem = json.getString("mensagem");

                                // "Yes" ends the process with System.exit(0); "No" only calls
                                // System.gc().
                                if (erroReiniciarApp == 1) {
                                    // Alerta de reinicialização do app e tentativa
                                    // novamente

                                    try {
                                        ((Activity) Constantes.getCtxAtual())
                                                .runOnUiThread(() -> {
                                                    try {
                                                        // The dialog is built inside runOnUiThread because
                                                        // this is a worker thread. If building or showing it
                                                        // throws, the same text is reported through
                                                        // AtivaDialogHandler.
                                                        AlertDialog.Builder dialogErro = new AlertDialog.Builder(
                                                                Constantes
                                                                        .getCtxAtual())
                                                                .setCancelable(false).setMessage(mensagem
                                                                        + "\nDeseja reiniciar a aplicação e tentar novamente?")
                                                                .setPositiveButton(
                                                                        TextosIdiomas.str_sim,
                                                                        (dialog, which) -> System.exit(0))
                                                                .setNegativeButton(
                                                                        TextosIdiomas.str_nao,
                                                                        (dialog, which) -> System.gc());

                                                        dialogErro.show();
                                                    } catch (Exception e) {
                                                        // Falha ao criar janela
                                                        e.printStackTrace();
                                                        FuncoesGlobal
                                                                .AtivaDialogHandler(
                                                                        1,
                                                                        TextosIdiomas.str_aviso,
                                                                        mensagem,
                                                                        0, 0);
                                                    }
                                                });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FuncoesGlobal.AtivaDialogHandler(1,
                                                TextosIdiomas.str_aviso, mensagem,
                                                0, 0);
                                    }

                                } else {
                                    FuncoesGlobal
                                            .AtivaDialogHandler(
                                                    1,
                                                    TextosIdiomas.str_aviso,
                                                    "Erro ao inserir forma de pagamento! \n"
                                                            + mensagem, 0, 0);
                                }
                                // Any rejection leaves retorno at 0, so the table is not refreshed
                                // and the card data is kept.
                                retorno = 0;
                            }

                            System.gc();

                        } catch (Exception e) {
                            // Any other failure, such as unparsable JSON or a missing "valido"
                            // key, is reported as a generic web service error.
                            FuncoesGlobal.AtivaDialogHandler(1,
                                    TextosIdiomas.str_aviso,
                                    "Erro no WebService!", 0, 0);
                            retorno = 0;
                        }
                    }
                } else if (operacaoRealizada == Operacoes.CANCELAMENTO) {

                    /** Adicionando aos valores a serem enviados a web */

                    try {

                        // Cancellation sends the stored payment record unchanged. The server id
                        // and every card field come from rfpTemp as saved when the sale was
                        // recorded.
                        codigoVendaFormaPagamento = CaixaActivity.rfpTemp.codigoVendaFormaPagamento;

                        List params = new ArrayList<Pair>();

                        params.add(new Pair("metodo",
                                "cancelarVendaFormaPagamento"));
                        params.add(new Pair("cliente_conexao",
                                mClienteConexao));
                        params.add(new Pair("idioma_cliente",
                                Constantes.IdiomaCliente));
                        params.add(new Pair("codigo_venda_forma_pagamento",
                                Integer.toString(codigoVendaFormaPagamento)));



                        params.add(new Pair("codigo_loja",
                                Integer.toString(Constantes.codigo_loja)));

                        params.add(new Pair("codigo_venda",
                                Integer.toString(CaixaActivity.codigoVenda)));


                        params.add(new Pair("codigo_usuario", Integer
                                .toString(Constantes.getCodUsuario())));
                        params.add(new Pair("codigo_forma_pagamento",
                                Integer.toString(
                                        CaixaActivity.rfpTemp.codigoFormaPagamento)));
                        params.add(new Pair("valor_recebido",
                                Float.toString(CaixaActivity.rfpTemp.valorRecebido)));

                        params.add(new Pair("CODIGO_MODALIDADE_PAGAMENTO",
                                CaixaActivity.rfpTemp.CODIGO_MODALIDADE_PAGAMENTO));
                        params.add(new Pair("TEXTO_MODALIDADE_PAGAMENTO",
                                CaixaActivity.rfpTemp.TEXTO_MODALIDADE_PAGAMENTO));
                        params.add(new Pair(
                                "DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM",
                                CaixaActivity.rfpTemp.DESCRITIVO_MODALIDADE_PAGAMENTO_A_SE_IMPRESSO_CUPOM));
                        params.add(new Pair("DATA_HORA_TRANSACAO",
                                CaixaActivity.rfpTemp.DATA_HORA_TRANSACAO));
                        params.add(new Pair("COMPROVANTE_CLIENTE",
                                CaixaActivity.rfpTemp.COMPROVANTE_CLIENTE));
                        params.add(new Pair("COMPROVANTE_ESTAB",
                                CaixaActivity.rfpTemp.COMPROVANTE_ESTAB));
                        params.add(new Pair("NOME_INSTITUICAO",
                                CaixaActivity.rfpTemp.NOME_INSTITUICAO));
                        params.add(new Pair("INDICE_TIPO_CARTAO",
                                CaixaActivity.rfpTemp.INDICE_TIPO_CARTAO));
                        params.add(new Pair("NSU_SITEF",
                                CaixaActivity.rfpTemp.NSU_SITEF));
                        params.add(new Pair("NSU_HOST_AUTORIZADOR",
                                CaixaActivity.rfpTemp.NSU_HOST_AUTORIZADOR));
                        params.add(new Pair("CODIGO_AUTORIZACAO_CARTAO_CREDITO",
                                CaixaActivity.rfpTemp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
                        params.add(new Pair("DIGITOS_BIN_CARTAO",
                                CaixaActivity.rfpTemp.DIGITOS_BIN_CARTAO));
                        params.add(new Pair("SALDO_A_PAGAR",
                                CaixaActivity.rfpTemp.SALDO_A_PAGAR));
                        params.add(new Pair("VALOR_TOTAL_RECEBIDO",
                                CaixaActivity.rfpTemp.VALOR_TOTAL_RECEBIDO));
                        params.add(new Pair("VALOR_ENTRADA",
                                CaixaActivity.rfpTemp.VALOR_ENTRADA));
                        params.add(new Pair("DATA_PRIMEIRA_PARCELA_COMPRA",
                                CaixaActivity.rfpTemp.DATA_PRIMEIRA_PARCELA_COMPRA));
                        params.add(new Pair("VALOR_GORJETA",
                                CaixaActivity.rfpTemp.VALOR_GORJETA));
                        params.add(new Pair("VALOR_DEVOLUCAO",
                                CaixaActivity.rfpTemp.VALOR_DEVOLUCAO));
                        params.add(new Pair("VALOR_PAGAMENTO",
                                CaixaActivity.rfpTemp.VALOR_PAGAMENTO));
                        params.add(new Pair("CODIGO_ESTABELECIMENTO",
                                CaixaActivity.rfpTemp.CODIGO_ESTABELECIMENTO));
                        params.add(new Pair(
                                "CODIGO_REDE_AUTORIZADORA_SERVICO",
                                CaixaActivity.rfpTemp.CODIGO_REDE_AUTORIZADORA_SERVICO));
                        params.add(new Pair("TAXA_SERVICO",
                                CaixaActivity.rfpTemp.TAXA_SERVICO));
                        params.add(new Pair("NUMERO_PARCELAS",
                                CaixaActivity.rfpTemp.NUMERO_PARCELAS));
                        params.add(new Pair("PRIMEIRA_PARCELA_A_VISTA",
                                CaixaActivity.rfpTemp.PRIMEIRA_PARCELA_A_VISTA));
                        params.add(new Pair("INTERVALO_DIAS_PARCELA",
                                CaixaActivity.rfpTemp.INTERVALO_DIAS_PARCELA));
                        params.add(new Pair("SE_MES_FECHADO",
                                CaixaActivity.rfpTemp.SE_MES_FECHADO));
                        params.add(new Pair("NSU_SITEF_ORIGINAL",
                                CaixaActivity.rfpTemp.NSU_SITEF_ORIGINAL));
                        params.add(new Pair("NSU_CORRESPONDENTE_BANCARIO",
                                CaixaActivity.rfpTemp.NSU_CORRESPONDENTE_BANCARIO));

                        params.add(new Pair("cupom_fiscal", CaixaActivity.rfpTemp.cupom_fiscal));
                        params.add(new Pair("data_fiscal", CaixaActivity.rfpTemp.data_fiscal));
                        params.add(new Pair("horario", CaixaActivity.rfpTemp.horario));
                        params.add(new Pair("operador", CaixaActivity.rfpTemp.operador));

                        // Only cancellations send this extra observation, taken from
                        // CaixaActivity.
                        params.add(new Pair("observacaoCanceladoAposPrazoSefaz",
                                CaixaActivity.observacaoCanceladoAposPrazoSefaz));
                        params.add(new Pair("sNomeCartao",
                                CaixaActivity.rfpTemp.sNomeCartao));
                        params.add(new Pair("sNomeProvedor",
                                CaixaActivity.rfpTemp.sNomeProvedor));

                        // Same timeout values and null handling as the sale post.
                        String strResult = FuncoesGlobal
                                .executeHttptPostDataTimeOut(
                                        Constantes.getURLWebService(), params,
                                        20000, 20000);

                        if (strResult == null) {
                            FuncoesGlobal
                                    .AtivaDialogHandler(
                                            1,
                                            TextosIdiomas.str_aviso,
                                            "Falha na Conexão com o Servidor - Verifique sua Internet",
                                            0, 0);
                            retorno = 0;
                            return;
                        } else
                            retorno = 1;

                        if (strResult
                                .contains("<h1>Object not found!</h1>")) {
                            FuncoesGlobal.AtivaDialogHandler(1,
                                    TextosIdiomas.str_aviso,
                                    TextosIdiomas.msg_url_inexistente, 0, 0);
                            retorno = 0;
                        }

                        JSONArray jArray = new JSONArray(strResult);
                        JSONObject json = new JSONObject(jArray.getString(0));

                        // On a valido of 1 the matching record in the list gets flagCancelado 1.
                        // If rfpTemp is not in the list, indexOf returns -1, get throws, and the
                        // catch below reports a web service error with retorno 0.
                        if (json.getInt("valido") == 1) {
                            // Marca a forma de pagamento como cancelada
                            CaixaActivity.arrRelacaoFormaPagamento
                                    .get(CaixaActivity.arrRelacaoFormaPagamento
                                            .indexOf(CaixaActivity.rfpTemp)).flagCancelado = 1;

                        } else {

                            // The server's own "mensagem" text is appended to the warning.
                            FuncoesGlobal.AtivaDialogHandler(1,
                                    TextosIdiomas.str_aviso,
                                    "Erro ao deletar forma de pagamento! \n"
                                            + json.getString("mensagem"), 0, 0);
                            retorno = 0;
                        }

                    } catch (Exception e) {
                        // Any exception in building, posting or parsing lands here and blocks the
                        // refresh.
                        FuncoesGlobal.AtivaDialogHandler(1,
                                TextosIdiomas.str_aviso, "Erro no WebService!",
                                0, 0);
                        retorno = 0;
                    }
                }

                /**
                 * Fim da rotina de cancelamento
                 */

                if (retorno != 0) {

                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {

                        // Table updates must run on the UI thread, so the refresh is posted there.
                        // The card data is cleared right away on this worker thread, without
                        // waiting for the refresh.
                        telaCaixa.atualizarDadosTabelaRelacaoFormaPagamento();

                        System.gc();

                    });

                    // Card data is cleared only after a successful server update, so after a
                    // failure it stays available.
                    DadosTransacaoCartao.limparDadosTransacaoCartao();
                }

            });

            SitefImpressaoPagamento1.start();

        }
    }

    /**
     * Posted through mHandler when the worker ends. With no output, resultado is the sentinel
     * -999999, which goes down the error path.
     */
    private Runnable mostraJanelaResultado = () -> {
        int resultado = mSaidaTransacao != null ? mSaidaTransacao
                .obtemResultadoTransacao() : -999999;

        // Havendo transação pendente, ela é desfeita e a atual não é concluída
        if (mSaidaTransacao != null && mSaidaTransacao.existeTransacaoPendente()) {
            // A transaction left pending by the library is undone with DESFEITO_MANUAL through
            // resolvePendencia using this operation's confirmation object. The current operation
            // then goes no further: no printing and no web record.
            TransacaoPendenteDados pendencia = mSaidaTransacao
                    .obtemDadosTransacaoPendente();
            mConfirmacao
                    .informaStatusTransacao(StatusTransacao.DESFEITO_MANUAL);
            mTransacoes.resolvePendencia(pendencia, mConfirmacao);

            AlertDialog.Builder msgBox = new AlertDialog.Builder(
                    Constantes.getCtxAtual());
            msgBox.setIcon(R.drawable.ic_error);
            msgBox.setTitle("Operação não confirmada");

            msgBox.setMessage("Existia uma transação que estava pendente e acabou de ser confirmada - Operação atual não efetuada, favor efetua-la novamente.");
            msgBox.setPositiveButton("Ok", null);

            // This dialog cannot be dismissed without pressing its button.
            AlertDialog msg = msgBox.create();
            msg.setCancelable(false);
            msg.setCanceledOnTouchOutside(false);
            msg.show();

        } else {
            // Normal path: no pending transaction, or no output at all.
            mostraResultadoTransacao(resultado);
        }

    };

    /**
     * Copies the library output into the public fields, leaving them unchanged when there is no
     * output. The date and time are formatted as dd/MM/yyyy HH:mm:ss, the same form the
     * cancellation path later parses as its second choice.
     */
    private void exibeDadosUltimaTransacao() throws RuntimeException {
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("dd/MM/yyyy HH:mm:ss");

        if (mSaidaTransacao != null) {
            operacao = mSaidaTransacao.obtemOperacao().toString();
            mensagemResultado = mSaidaTransacao.obtemMensagemResultado();
            valorTotal = mSaidaTransacao.obtemValorTotal();
            valorTroco = mSaidaTransacao.obtemValorTroco();
            valorDesconto = mSaidaTransacao.obtemValorDesconto();
            documentoFiscal = mSaidaTransacao.obtemDocumentoFiscal();
            nsuHost = mSaidaTransacao.obtemNsuHost();
            codigoAutorizacao = mSaidaTransacao.obtemCodigoAutorizacao();
            Date dataHora = mSaidaTransacao.obtemDataHoraTransacao();
            // A null date leaves the previous value, which is an empty string in a new instance.
            if (dataHora != null) {
                dataHoraTransacao = sdf.format(dataHora);
            }
            numeroParcelas = mSaidaTransacao.obtemNumeroParcelas();
            pontoCaptura = mSaidaTransacao.obtemIdentificadorPontoCaptura();
            identificadorEstabelecimento = mSaidaTransacao
                    .obtemIdentificadorEstabelecimento();
            // The toString calls on the card type and financing type require both getters to
            // return non-null values.
            cartao = mSaidaTransacao.obtemTipoCartao();
            tipoCartao = cartao.toString();
            sFinanciamento = mSaidaTransacao.obtemTipoFinanciamento()
                    .toString();
            valorOriginal = mSaidaTransacao.obtemValorOriginal();
            nsuHostOriginal = mSaidaTransacao.obtemNsuHostOriginal();
            // The authorization code is copied into the "original" field, which is the value sent
            // with the payment record.
            codigoAutorizacaoOriginal = codigoAutorizacao;

            // Any exception from the name getters leaves both names as empty strings instead of
            // stopping the copy.
            try {
                sNomeCartao = mSaidaTransacao.obtemNomeCartao();
                sNomeProvedor = mSaidaTransacao.obtemNomeProvedor();
            } catch (Exception e) {
                sNomeCartao = "";
                sNomeProvedor = "";
            }

        }
    }

    /**
     * Sends each receipt line to a PrintDialog built on the receipt_paygo layout. getBytes() with
     * no argument uses the platform's default charset. A form feed labelled with tipo ends the
     * copy.
     */
    private void imprimeVia(List<String> comprovante, String tipo) {

        PrintDialog dialog = new PrintDialog((Activity) Constantes.getCtxAtual(),
                R.layout.receipt_paygo, 40);

        for (String comp : comprovante) {

            dialog.POS_iPrintLine(comp.getBytes());

        }

        dialog.POS_iPrintFormFeed(tipo);

        Log.i("[PDVS Android]", "Comprovante " + comprovante);
    }

	/**
	 * Chooses the receipt copies from the flags and the copies the library asks for. It fills the
	 * concatenated strings used by the web record and, on the differentiated path, starts
	 * server-side printing for non-sale operations.
	 */
	private void realizaImpressao() {
		comprovanteCli = null;
		comprovanteEstab = null;

		// Reduced-receipt branch: a missing list, or one with one line or fewer, returns early,
		// which also skips the differentiated copies below.
		if (suportaViaReduz) {
			List<String> comprovanteRed = mSaidaTransacao
					.obtemComprovanteReduzidoPortador();

			if (comprovanteRed == null || comprovanteRed.size() <= 1) {
				return;
			}
			imprimeVia(
					comprovanteRed,
					Constantes.getCtxAtual().getString(R.string.rcpt_reduz));
		}

		if (suportaViaDifer) {
			// For each copy the library requests, the differentiated receipt is used, with the
			// complete receipt as fallback when it is missing or has one line or fewer.
			ViasImpressao vias = mSaidaTransacao.obtemViasImprimir();

			if (vias == ViasImpressao.VIA_CLIENTE
					|| vias == ViasImpressao.VIA_CLIENTE_E_ESTABELECIMENTO) {
				comprovanteCli = mSaidaTransacao
						.obtemComprovanteDiferenciadoPortador();

				if (comprovanteCli == null || comprovanteCli.size() <= 1)
					comprovanteCli = mSaidaTransacao.obtemComprovanteCompleto();

				// Stored concatenated so the web thread can send it as COMPROVANTE_CLIENTE.
				sComprovanteCli = converterListToString(comprovanteCli);
			}

			if (vias == ViasImpressao.VIA_ESTABELECIMENTO
					|| vias == ViasImpressao.VIA_CLIENTE_E_ESTABELECIMENTO) {
				comprovanteEstab = mSaidaTransacao
						.obtemComprovanteDiferenciadoLoja();

				if (comprovanteEstab == null || comprovanteEstab.size() <= 1)
					comprovanteEstab = mSaidaTransacao
							.obtemComprovanteCompleto();

				// Stored concatenated so it can be sent as COMPROVANTE_ESTAB.
				sComprovanteEstab = converterListToString(comprovanteEstab);
			}

			// Prints on the box printer for operations other than VENDA. It waits by polling
			// FuncoesGlobal.imprimindo every 100 ms, pauses 2200 ms before the establishment copy,
			// then checks imprimidoSucesso. Sales only store their receipts.
			Thread imprimirComprovanteServidor = new Thread(() -> {
                try {
                    if (operacaoRealizada != Operacoes.VENDA) {
                        if (!sComprovanteCli.equals("")) {
                            FuncoesGlobal.impressaoAndroidBOX(
                                    Constantes.getCtxAtual(),
                                    ("Via Cliente \n" + sComprovanteCli),
                                    false, "", null);

                            // Busy-wait until the previous print call clears the shared imprimindo
                            // flag; an interruption only prints the stack trace and the wait
                            // continues.
                            while (FuncoesGlobal.imprimindo) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                        if (!sComprovanteEstab.equals("")) {

                            try {
                                Thread.sleep(2200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            FuncoesGlobal.impressaoAndroidBOX(
                                    Constantes.getCtxAtual(),
                                    ("Via Estabelecimento \n" + sComprovanteEstab),
                                    false, "", null);

                            while (FuncoesGlobal.imprimindo) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        // Checked once after both copies. The failure toast is posted to the UI
                        // thread because this is a worker thread.
                        if (!FuncoesGlobal.imprimidoSucesso) {
                            ((Activity) Constantes.getCtxAtual())
                                    .runOnUiThread(() -> {

                                        FuncoesGlobal
                                                .showToast("Falha ao imprimir Cupom 1.#001 >> "
                                                        + sComprovanteCli
                                                        + "#002 >> "
                                                        + sComprovanteEstab);
                                        System.gc();
                                    });

                        } else
                            System.gc();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

			imprimirComprovanteServidor.start();

		} else {
			// imprimir o comprovante completo
			List<String> comprovante = mSaidaTransacao
					.obtemComprovanteCompleto();

			// Complete receipt, used only when differentiated copies are off. A list of one line
			// or fewer is not printed.
			if (comprovante != null && comprovante.size() > 1) {
				imprimeVia(comprovante,
						Constantes.getCtxAtual().getString(R.string.rcpt_compl));
			}
		}
	}

	/**
	 * Joins the lines with no separator added, so ["A", "B"] gives "AB".
	 */
	private String converterListToString(List<String> comprovanteLista) {
		String comprovanteString = "";

		for (int i = 0; i < comprovanteLista.size(); i++) {
			comprovanteString += comprovanteLista.get(i);
		}

		return comprovanteString;
	}

    /**
     * Monta o JSON dos produtos offline da venda.
     *
     * @param codigo_venda codigo da venda
     * @return JSON dos produtos, "" se não houver produtos offline, null em caso de erro
     */
    private String enviarProdutosOfflineVenda(int codigo_venda) {

        // Collects this sale's products not yet sent as JSON. Add-ons are read first and grouped
        // by parent protocol, then items are read and their add-ons attached. Finally the count is
        // checked against the offline items in memory. Returns the JSON text, "" when there is
        // nothing, or null after showing an error.
        JSONArray arrProdutosEnviarWeb = new JSONArray();
        SQLiteDatabase bd = BD.AbreBanco();

        // Hashmap para os adicionais
        Map<String, ArrayList<RelacaoProdutos>> checkMap = new HashMap<String, ArrayList<RelacaoProdutos>>();
        // Reused holder for each row built from either query.
        RelacaoProdutos rp = null;

        // Obter os produtos adicionais offline
        Cursor cursorProdutoAdicional = bd
                .rawQuery(
                        "SELECT * "
                                + " FROM venda_item_adicional "
                                + " WHERE codigo_venda = '"
                                + codigo_venda
                                + "' "
                                + " AND enviado_web = '0' "
                                + " AND situacao = '1' "
                                + " ORDER BY protocolo_venda_item ASC; ",
                        null);

        cursorProdutoAdicional.moveToFirst();

        try {
            // Selects only active add-ons (situacao '1') of this sale not yet sent, ordered by
            // their parent item protocol.
            if (cursorProdutoAdicional.moveToFirst()) {
                do {

                    // Each add-on becomes a child RelacaoProdutos with fixed defaults. Only
                    // product code, quantity, value, add-on protocol, flag_avulso and description
                    // reach the JSON.
                    rp = new RelacaoProdutos();

                /*
                 * Seta no objeto o código da venda item que deve fazer referência Sempre será
                 * 0. Não é necessário virificar se o item de venda foi enviado web.
                 */
                    rp.codigoVendaItem = 0;

                    rp.codigoProduto = cursorProdutoAdicional
                            .getString(cursorProdutoAdicional.getColumnIndex("codigo_produto"));


                    /** ADICIONAIS AVULSOS
                     * Colunas da tabela dos produtos adicionais:
                     * - flag_avulso // definir se o produto é avulso ou do grupo de adicionais
                     * - descricao // caso seja um adicional avulso cadastra a desricao fixa
                     *   da tela do produto
                     */
                    // STRING
                    rp.descricaoProduto = cursorProdutoAdicional.getString(cursorProdutoAdicional.getColumnIndex("descricao"));

                    rp.qtd = cursorProdutoAdicional
                            .getFloat(cursorProdutoAdicional.getColumnIndex("quantidade"));
                    // INT - 1 definido como Booleano
                    rp.flag_avulso = cursorProdutoAdicional.getInt(cursorProdutoAdicional.getColumnIndex("flag_avulso"));

                    // The value is read as text and parsed; a null or non-numeric value throws,
                    // and the catch below returns null.
                    rp.vlUnitario = Float.parseFloat(cursorProdutoAdicional
                            .getString(cursorProdutoAdicional.getColumnIndex("valor")));

                    rp.flag_tarifa = 0;
                    rp.flag_cpf_obrigatorio = 0;
                    rp.codTabelaPreco = "";
                    rp.codTabelaPrecoProduto = "";
                    rp.observacaoProduto = "";
                    rp.flag_offline = 1; // Indica que o produto deverá ser atualizado.
                    rp.codigo_venda = cursorProdutoAdicional
                            .getString(cursorProdutoAdicional.getColumnIndex("codigo_venda"));
                    rp.protocolo_item = cursorProdutoAdicional.getString(cursorProdutoAdicional.getColumnIndex("protocolo_item_adicional"));
                    rp.perc_tarifa = 0;
                    rp.adicional_online = 0;
                    rp.flag_filho = 1; // adiciona como produto filho
                    rp.codigo_grupo_adicional = cursorProdutoAdicional
                            .getInt(cursorProdutoAdicional.getColumnIndex("codigo_grupo_adicional"));

                    String prot_venda_item = "";

                    prot_venda_item = cursorProdutoAdicional.getString(cursorProdutoAdicional.getColumnIndex("protocolo_venda_item"));

                    // Groups add-ons by parent protocol: two add-ons whose protocolo_venda_item is
                    // "P1" end as checkMap {"P1": [a1, a2]}.
                    ArrayList<RelacaoProdutos> lists = new ArrayList<RelacaoProdutos>();

                    if (checkMap.containsKey(prot_venda_item)
                            && checkMap.get(prot_venda_item) != null) {
                        lists = checkMap.get(prot_venda_item);
                    }

                    if (lists == null) {
                        lists = new ArrayList<RelacaoProdutos>();
                    }

                    lists.add(rp);

                    checkMap.put(prot_venda_item, lists);


                } while (cursorProdutoAdicional.moveToNext());

            }

            cursorProdutoAdicional.close();

        } catch (Exception e) {
            // On any failure the cursor and database are closed, dialogs are shown and null is
            // returned, which makes the sale thread return without posting.
            e.printStackTrace();

            cursorProdutoAdicional.close();
            BD.FechaBanco(bd);

            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            FuncoesGlobal
                    .AtivaDialogHandler(
                            1,
                            TextosIdiomas.str_aviso,
                            "Ops! Falha ao validar adicionais dos produtos.",
                            0, 0);

            return null; // houve erro
        }

        System.gc();

        Cursor cursor = null;
        try {

            // Selects active items of this sale that have no server id (codigo_venda_item '0') and
            // are not yet sent. Two subqueries take the CPF flag and description from the product
            // table.
            cursor = bd
                    .rawQuery(
                            "SELECT vi.*, " + " (SELECT p.flag_cpf_obrigatorio FROM produto p"
                                    + " WHERE p.codigo_produto = vi.codigo_produto) AS flag_cpf_obrigatorio, "
                                    + " (SELECT p.descricao_produto FROM produto p"
                                    + " WHERE p.codigo_produto = vi.codigo_produto) AS descricao_produto "
                                    + " FROM venda_item vi " + " WHERE vi.situacao = '1' "
                                    + " AND vi.codigo_venda = '" + codigo_venda + "' "
                                    + " AND vi.codigo_venda_item = '0' "
                                    + " AND vi.enviado_web = '0'; ", null);

            cursor.moveToFirst();

            try {
                if (cursor.moveToFirst()) {
                    do {

                        rp = new RelacaoProdutos();

                        /**
                         * Seta no objeto o código da venda item que deve fazer referência Sempre será
                         * 0. Não é necessário virificar se o item de venda foi enviado web.
                         */
                        rp.codigoVendaItem = 0;

                        rp.codigoProduto = cursor.getString(cursor.getColumnIndex("codigo_produto"));

                        // STRING
                        rp.descricaoProduto = cursor
                                .getString(cursor.getColumnIndex("descricao_produto"));

                        // Quantity comes as a float column, while the value is stored as text and
                        // parsed, so a bad value ends in the catch below.
                        rp.qtd = cursor.getFloat(cursor.getColumnIndex("quantidade"));

                        rp.vlUnitario = Float.parseFloat(cursor
                                .getString(cursor.getColumnIndex("valor")));

                        rp.flag_tarifa = cursor.getInt(cursor.getColumnIndex("flag_tarifa"));
                        rp.flag_cpf_obrigatorio = cursor
                                .getInt(cursor.getColumnIndex("flag_cpf_obrigatorio"));
                        rp.codTabelaPreco = cursor
                                .getString(cursor.getColumnIndex("codigo_tabela_preco"));

                        rp.codTabelaPrecoProduto = cursor.getString(cursor
                                .getColumnIndex("codigo_tabela_preco_produto"));
                        rp.observacaoProduto = cursor.getString(cursor.getColumnIndex("observacao"));
                        rp.flag_offline = 1;
                        rp.codigo_venda = cursor.getString(cursor.getColumnIndex("codigo_venda"));

                        final String idCanal = cursor.getString(cursor
                                .getColumnIndex("codigo_canal_produto"));

                        // This protocol is the key that links the item to its add-on group in
                        // checkMap.
                        rp.protocolo_item = cursor.getString(cursor.getColumnIndex("protocolo_item"));

                        // Se houver adicionais atualiza o produto para armazenar os adicionais
                        // encontrados
                        if (checkMap.containsKey(rp.protocolo_item)
                                && checkMap.get(rp.protocolo_item) != null) {

                            // The add-on list found under this item's protocol is attached as its
                            // children.
                            rp.arrProdutosFilhos = checkMap.get(rp.protocolo_item);

                        }

                        try {

                            // One JSON object per item, carrying the sale code, the product and
                            // price data and the store code from Constantes.
                            JSONObject jPai = new JSONObject();
                            jPai.put("protocolo", rp.protocolo_item);
                            jPai.put("codigo_venda", codigo_venda);
                            jPai.put("codigo_produto", rp.codigoProduto);
                            jPai.put("quantidade", rp.qtd);
                            jPai.put("valor", rp.vlUnitario);
                            jPai.put("flag_tarifa", rp.flag_tarifa);
                            jPai.put("flag_cpf_obrigatorio", rp.flag_cpf_obrigatorio);
                            jPai.put("codigo_tab_preco", rp.codTabelaPreco);
                            jPai.put("codigo_tab_preco_prod", rp.codTabelaPrecoProduto);
                            jPai.put("codigo_canal_prod", idCanal);
                            jPai.put("observacao", rp.observacaoProduto);
                            jPai.put("codigo_loja", Constantes.codigo_loja);

                            // The produtos_adicionais array is added only when the item has
                            // add-ons; null entries are skipped.
                            if (rp.arrProdutosFilhos != null && rp.arrProdutosFilhos.size() > 0) {

                                JSONArray jsonArray = new JSONArray();
                                for (RelacaoProdutos item : rp.arrProdutosFilhos) {
                                    if (item != null) {
                                        JSONObject object = new JSONObject();
                                        object.put("codigo_produto", item.codigoProduto);
                                        object.put("quantidade", item.qtd);
                                        object.put("valor", item.vlUnitario);
                                        object.put("protocolo_item_adicional", item.protocolo_item);
                                        object.put("flag_avulso", item.flag_avulso);
                                        object.put("descricao", item.descricaoProduto);
                                        jsonArray.put(object);
                                    }
                                }
                                jPai.put("produtos_adicionais", jsonArray);
                            }

                            arrProdutosEnviarWeb.put(jPai);

                        } catch (JSONException e) {
                            // A JSON error closes the cursor and database and returns null, so
                            // nothing is sent for the sale.
                            cursor.close();
                            BD.FechaBanco(bd);

                            e.printStackTrace();

                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                    "Ops! Falha ao validar produtos do sorveteiro.", 0, 0);

                            return null;
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();

            } catch (Exception e) {

                // Any other row-reading error is handled the same way: close, warn and return
                // null.
                cursor.close();
                BD.FechaBanco(bd);

                e.printStackTrace();

                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                        "Ops! Falha ao validar produtos no carrinho.", 0, 0);

                return null;

            }
            // The database is closed once the rows are read; the checks below use only the
            // in-memory list.
            BD.FechaBanco(bd);

            int contArrayJson;
            int contValetteCodigoZero = 0;

            // Counts the cart items still marked offline with no server id; this count must match
            // the number of JSON rows. Three offline items and three rows pass; three items and
            // two rows give null; zero and zero give "".
            if (CaixaActivity.arrRelacaoProdutos != null) {

                // Valida a matriz json com a lista de produtos que não tem o campo
                // codigoVendaItem, esses produtos devem ser offline.
                Iterator<RelacaoProdutos> itVa = CaixaActivity.arrRelacaoProdutos
                        .iterator();

                while (itVa.hasNext()) {

                    RelacaoProdutos x = itVa.next();
                    if (x != null && x.codigoVendaItem <= 0
                            && x.flag_offline == 1)
                        contValetteCodigoZero++;

                }

                contArrayJson = arrProdutosEnviarWeb.length();

                if (contArrayJson == 0 && contValetteCodigoZero == 0) {
                    // garantir que não houve query error

                    return ""; // não há produtos offline

                } else if (contValetteCodigoZero != contArrayJson) {

                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                            "Ops! Produtos não foi possível validar os produtos adicionados.", 0, 0);

                    return null; // houve erro
                }

                // Reached when both counts are equal and non-zero, so the JSON text is returned.
                if (arrProdutosEnviarWeb.length() > 0)
                    return arrProdutosEnviarWeb.toString(); // Existem produtos
            } else {

                // Without a cart list in memory a warning is shown and the method ends with the
                // final null.
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Produtos não adicionados.", 0, 0);

            }


            System.gc();

        } catch (Exception e) {
            // Failures of the item query land here; the database is closed after the catch and
            // null is returned.
            e.printStackTrace();

            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                    "Ops! Falha ao validar produtos do carrinho.", 0, 0);

        }

        BD.FechaBanco(bd);

        return null; // houve erro
    }

    /**
     * Applies the server's reply to a sale post. For each entry in produtos_inseridos, the item
     * row gets its server id and enviado_web '1', and the matching offline cart item gets the id
     * and flag_offline 0. Add-on rows listed in protocolos_adicionais are updated only when such a
     * cart item is found.
     */
    private void atualizarStatusProdutosOffline(JSONObject json) {

        // A null reply changes nothing, and the database is not opened.
        if (json == null) return;

        SQLiteDatabase bd = BD.AbreBanco();

        try {

            JSONArray arrProdutosInseridos;

            // A reply without produtos_inseridos leaves every row unchanged.
            if (json.has("produtos_inseridos")) {

                // array json de produtos que faram atualizados
                arrProdutosInseridos = new JSONArray(
                        json.getString("produtos_inseridos"));

                for (int i = 0; i < arrProdutosInseridos.length(); i++) {

                    JSONObject jItemVenda = new JSONObject(
                            arrProdutosInseridos.getString(i));

                    String prot_item = jItemVenda
                            .getString("protocolo_item");
                    String cod_item_venda = jItemVenda
                            .getString("codigo_venda_item");

                    // Marking the row as sent keeps enviarProdutosOfflineVenda from including it
                    // in the next post.
                    bd.execSQL("UPDATE venda_item "
                            + " SET codigo_venda_item = ?, " + " enviado_web = '1' "
                            + " WHERE protocolo_item = ? ; ",
                            new Object[]{cod_item_venda, prot_item});

                    // Atualizar os produtos em memória
                    if (CaixaActivity.arrRelacaoProdutos != null) {

                        Iterator<RelacaoProdutos> it = CaixaActivity.arrRelacaoProdutos
                                .iterator();
                        while (it.hasNext()) {

                            RelacaoProdutos x = it.next();
                            // Only cart items still without a server id are matched, so an item
                            // updated earlier is not changed again.
                            if (x != null
                                    && x.protocolo_item.equals(prot_item)
                                    && x.codigoVendaItem <= 0) {

                                // A non-numeric server id throws here. The item row is already
                                // updated, while the remaining entries are skipped by the catch.
                                x.codigoVendaItem = Integer
                                        .parseInt(cod_item_venda);
                                x.flag_offline = 0;

                                if (jItemVenda.has("protocolos_adicionais")) {

                                    JSONArray arrProdutosAdicionais = new JSONArray(
                                            jItemVenda.getString("protocolos_adicionais"));

                                    // Atualizar adicionais no banco de dados
                                    for (int j = 0; j < arrProdutosAdicionais.length(); j++) {

                                        JSONObject jItemAdc = new JSONObject(
                                                arrProdutosAdicionais.getString(j));

                                        String prot_item_adc = jItemAdc
                                                .getString("protocolo");

                                        String cod_item_venda_adc = jItemAdc
                                                .getString("codigo_venda_subitem");

                                        // Add-on rows get their server sub-item id and are marked
                                        // as sent, so the add-on query skips them from then on.
                                        bd.execSQL("UPDATE venda_item_adicional "
                                                + " SET codigo_venda_item_adicional = ?, "
                                                + " enviado_web = '1' "
                                                + " WHERE protocolo_item_adicional = ? ; ",
                                                new Object[]{cod_item_venda_adc, prot_item_adc});

                                    }

                                }

                            }

                        }

                    }

                }

            }

        } catch (Exception e) {
            // Each statement is applied on its own, so updates made before an exception stay in
            // the database.
            e.printStackTrace();
        }

        // The database is closed after both success and failure.
        BD.FechaBanco(bd);

        System.gc();

    }
}
