/*
 * Connects to the card terminal's SDK service over AIDL and offers static methods for card and Pix
 * payment, charge reprint, cancellation and bitmap printing. startBrinetraSdkService starts and
 * binds the service, and the connection callback then sends an init request. iBrinetraSdkService
 * becomes non-null only after the binder arrives, so the payment, reprint, cancel and print calls
 * depend on that order. Before it, they throw inside their worker threads, where the exception is
 * caught and logged. pagamentoCartao and estornarPagamento first record the calling screen in
 * caixaActivityGlobal or modoTefRapidoGlobal, which the asynchronous result callbacks read to
 * decide where to save. The reprint methods look up the last NSU that JustaPaymentResponseCallback
 * stored in the "pref_justa" preferences and print the chosen receipt as a scaled bitmap.
 */
package raj.justa;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import br.com.brinetra.IBrinetraSdkService;
import br.com.brinetra.data.v2.enums.InstallmentType;
import br.com.brinetra.data.v2.enums.PayOperationType;
import br.com.brinetra.data.v2.enums.PaymentType;
import br.com.brinetra.data.v2.enums.PrintStatus;
import br.com.brinetra.data.v2.model.MerchantData;
import br.com.brinetra.data.v2.model.cancelation.CancelationRequest;
import br.com.brinetra.data.v2.model.cancelation.CancelationResponse;
import br.com.brinetra.data.v2.model.cancelation.CancelationResponseCallback;
import br.com.brinetra.data.v2.model.init.InitRequest;
import br.com.brinetra.data.v2.model.init.InitResponse;
import br.com.brinetra.data.v2.model.init.InitResponseCallback;
import br.com.brinetra.data.v2.model.payment.PaymentRequest;
import br.com.brinetra.data.v2.model.payment.PaymentResponseCallback;
import br.com.brinetra.data.v2.model.transactions.ChargeRequest;
import br.com.brinetra.data.v2.model.transactions.ChargeResponse;
import br.com.brinetra.data.v2.model.transactions.ChargeResponseCallback;
import br.com.brinetra.device.callbacks.IPrintStatusCallback;

import java.util.UUID;

import raj.adapter.CustomProgressDialog;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.observable.ObservableCustomProgress;
import raj.view.CaixaActivity;
import raj.view.ModoTefRapidoActivity;

public class JustaTerminalHelper {
    /**
     * The action and package of the service intent built in startBrinetraSdkService. Setting the
     * package makes the intent explicit, as Android requires for binding to a service.
     */
    public static final String ACTION_COMMUNICATION_SERVICE = "br.com.brinetra.BrinetraSdkService";
    public static final String PACKAGE_NAME = "br.com.brinetra.smartpostef";
    public static final String PACKAGE_BASE_NAME = "br.com.brinetra";

    /**
     * The manual-reversal flag handed from estornarPagamento to the cancellation callback. It is
     * one static value, so a second cancellation started before the first answers overwrites it;
     * it holds 1 until the first cancellation sets it.
     */
    private static int flagEstornoManual = 1;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected. isServiceRunning and
     * abortOperation test it, while the payment, reprint, cancel and print methods dereference it
     * directly.
     */
    private static IBrinetraSdkService iBrinetraSdkService; // Interface do servico AIDL
    /**
     * Set by guardarTela, and also directly by the two reprint methods, which leave
     * modoTefRapidoGlobal as it was. JustaPaymentResponseCallback and the cancellation callback
     * read it to save and refresh the sale screen.
     */
    static CaixaActivity caixaActivityGlobal;
    /** Tela do modo TEF rápido quando é ela que cobra ou estorna (então caixaActivityGlobal é null). */
    static ModoTefRapidoActivity modoTefRapidoGlobal;
    /**
     * Filled from the service's getMerchantData when the init response reports success, and stays
     * null otherwise.
     */
    static MerchantData merchantData;
    /**
     * This is the bind attempt budget for startBrinetraSdkService. Each failed bind or exception
     * uses one attempt, and nothing in this class adds attempts back. Once it reaches zero, later
     * calls start a thread that makes no attempt.
     */
    public static int tentativasReconectar = 3;


    /**
     * Passed to bindService. Android calls it once the bind completes, so a true return from
     * bindService does not yet mean the service field is set.
     */
    private static ServiceConnection mServiceConnection = new ServiceConnection() {
        /**
         * Método que dispara quando o serviço estiver conectado;
         * inicializa o SDK com os dados de ativação.
         */
        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder serviceBinder) {
            // The binder is converted first, then init is sent with the activation code and token
            // from Constantes, and the answer arrives later in mInitResponseCallback. A
            // RemoteException is rethrown unchecked, so it leaves this callback instead of being
            // logged.
            try {
                Log.d("TAG1-JUSTA", "onServiceConnected");

                // Inicializo o serviço do SDK
                iBrinetraSdkService = IBrinetraSdkService.Stub.asInterface(serviceBinder);

                InitRequest request = new InitRequest();
                request.setActivationCode(Constantes.justa_activation_code);
                request.setApplicationName("Exemplo Caixa");
                request.setApplicationVersion("4.0.25");
                request.setApplicationToken(Constantes.justa_aplication_token);
                request.setUseOnlySdk(false);

                iBrinetraSdkService.init(request, mInitResponseCallback);


            } catch (RemoteException ex) {
                throw new RuntimeException(ex);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            Log.d("TAG2-JUSTA", "onServiceDisconnected");
            // Cleared so that isServiceRunning reports false and abortOperation does nothing until
            // a new connection arrives; nothing here rebinds.
            iBrinetraSdkService = null;

        }
    };

    /** A tela de venda ou a do modo TEF rápido, que recebe o retorno da cobrança ou do estorno. */
    private static void guardarTela(Activity act) {
        // Keeps at most one screen: a CaixaActivity fills caixaActivityGlobal, a
        // ModoTefRapidoActivity fills modoTefRapidoGlobal, and any other Activity or null clears
        // both. Both fields are always rewritten, so a result never goes to a screen recorded by
        // an earlier call.
        caixaActivityGlobal = act instanceof CaixaActivity ? (CaixaActivity) act : null;
        modoTefRapidoGlobal = act instanceof ModoTefRapidoActivity ? (ModoTefRapidoActivity) act : null;
    }

    static Activity tela() {
        // Prefers the fast-TEF screen, and returns null when neither field is set.
        return modoTefRapidoGlobal != null ? modoTefRapidoGlobal : caixaActivityGlobal;
    }

    /**
     * Verifica se o serviço do SDK externo (IBrinetraSdkService) está conectado
     */
    public static boolean isServiceRunning() {
        try {
            // Only checks that a binder reference is held; it does not ask the remote service
            // whether it is still alive.
            return iBrinetraSdkService != null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Aborta a operação
     */
    public static void abortOperation() {
        try {
            // The field is read once into a local, so a disconnect between the null check and the
            // thread run cannot turn it null. The remote abort runs on its own thread so that the
            // caller is not blocked.
            IBrinetraSdkService service = iBrinetraSdkService;
            if (service != null) {
                new Thread(() -> {
                    try {
                        service.abortOperation();
                    } catch (RemoteException remoteException) {
                        remoteException.printStackTrace();
                    }
                }).start();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Evento chamado quando o serviço é inicializado
     */
    private static InitResponseCallback mInitResponseCallback = new InitResponseCallback.Stub() {
        @Override
        public void onResponse(final InitResponse initResponse) throws RemoteException {


            // Only a successful init loads merchant data. A failed init and a null response each
            // show a toast, with the response text or a null notice.
            if (initResponse != null) {
                Log.d("TAG", "onResponse - initResponse: " + initResponse);

                if (initResponse.getInitialized()) {
                    merchantData = iBrinetraSdkService.getMerchantData();
                } else {
                    FuncoesGlobal.showToast("onResponse - initResponse: " + initResponse.toString());
                }
            } else {
                FuncoesGlobal.showToast("onResponse - initResponse is null");
            }
        }

    };

    /**
     * One callback instance serves every payment. It reads caixaActivityGlobal or
     * modoTefRapidoGlobal, so pagamentoCartao sets them before it sends the request.
     */
    private static final PaymentResponseCallback mPayResponseCallback = new JustaPaymentResponseCallback();


    /**
     * Método para dispara a rotina de pagamento no cartão na máquineta Justa
     *
     * @param valor          (long) Valor em centavos do pagamento
     * @param tipoPagamento  (int) Passar 0 para crédito, 1 para débito, 2 para voucher e 3 para PIX
     * @param totalParcelas  (int) Número de parcelas
     */
    public static void pagamentoCartao(final Activity act, final long valor, int tipoPagamento, int totalParcelas) {
        try {

            guardarTela(act);
            PaymentType tipoTransacao = null;

            // Maps the caller's type code and installment count to an SDK type. (0,1) and (0,3)
            // give Credit with 1 or 3 installments, while (1,5) gives Debit and forces 1
            // installment. Type 0 with fewer than 1 installment, or any code below 0 or above 3,
            // leaves the type null, and the request is still sent.
            if (tipoPagamento == 0 && totalParcelas == 1) { //transacao a vista CREDITO
                tipoTransacao = PaymentType.Credit;
            } else if (tipoPagamento == 0 && totalParcelas > 1) { //transacao parcelada
                tipoTransacao = PaymentType.Credit;
            } else if (tipoPagamento == 1) { //transacao em débito
                tipoTransacao = PaymentType.Debit;
                totalParcelas = 1;
            } else if (tipoPagamento == 2) { //transacao em voucher
                tipoTransacao = PaymentType.Voucher;
                totalParcelas = 1;
            } else if (tipoPagamento == 3) { //transacao em pix
                tipoTransacao = PaymentType.Pix;
                totalParcelas = 1;
            }


            PaymentRequest pagamentoRequest = new PaymentRequest();
            pagamentoRequest.setAmount(valor);
            pagamentoRequest.setInstallmentNumber(totalParcelas);
            pagamentoRequest.setPaymentType(tipoTransacao);
            pagamentoRequest.setOperationType(PayOperationType.Authorization);
            pagamentoRequest.setManualEntry(false);
            pagamentoRequest.setAllowContactless(true);

            if (tipoTransacao == PaymentType.Pix) {
                // A Pix request gets a merchant charge id made of a random UUID, a hyphen and the
                // current sale code (the UUID then "-57" for sale 57). Repeated Pix attempts on
                // one sale therefore still get distinct ids.
                String identificadorUnicoPix = UUID.randomUUID().toString() + "-" + Integer.toString(CaixaActivity.codigoVenda);
                pagamentoRequest.setMerchantChargeId(identificadorUnicoPix);
            }


            // Uses totalParcelas after the mapping above, so only a credit request with more than
            // one installment gets InstallmentType.Merchant, and every other request gets None.
            if (tipoPagamento == 0 && totalParcelas > 1) {
                pagamentoRequest.setInstallmentType(InstallmentType.Merchant);
            } else {
                pagamentoRequest.setInstallmentType(InstallmentType.None);
            }


            // The remote pay call runs on a new thread. If the service is not bound yet or the
            // call throws, the error is only logged and no message is shown.
            new Thread(() -> {
                try {
                    iBrinetraSdkService.pay(pagamentoRequest, mPayResponseCallback);
                } catch (Exception e) {
                    Log.e("TAG", "Error while processing payment", e);
                }
            }).start();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static ChargeResponseCallback mChargeResponseCallbackCliente = new ChargeResponseCallback.Stub() {
        @Override
        public void onResponse(final ChargeResponse chargeResponse) {

            // Answers the charge lookup from reimpressaoViaCliente. The cardholder receipt is
            // drawn as text on a bitmap and shrunk by dividing the width by 2.6 and the height by
            // 2.85, so a 1000 x 1000 bitmap becomes 384 x 350. It is then printed on a separate
            // thread. A null response or charge throws here and is only printed, and a print
            // status other than Ok shows a toast.
            try {
                //TRATAMENTO PARA CORTE
                // Each receipt line prints on its own line, and commas inside a line are kept.
                String recibo = String.join("\n", chargeResponse.getCharge().getCardholderReceipt());
                int tamanhoMaximoFonte = 1155; //pego a largura maxima da resolucao da impressora
                // Converta o texto em um objeto Bitmap
                Bitmap bitmap = FuncoesGlobal.drawText(recibo, tamanhoMaximoFonte, Color.WHITE, 53);
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / 2.6), (int) (bitmap.getHeight() / 2.85), true);
                new Thread(() -> {
                    try {
                        iBrinetraSdkService.getDeviceSdk().getPrinterSdk().print(resized, new IPrintStatusCallback.Stub() {
                            @Override
                            public void finished(PrintStatus printStatus) {
                                if (printStatus != PrintStatus.Ok) {
                                    FuncoesGlobal.showToast("Erro ao imprimir via. Por favor tente novamente.");
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    /**
     * Método para reimprimir via cliente justa
     *
     */
    public static void reimpressaoViaCliente(final CaixaActivity act) {
        new Thread(() -> {
            try {


                // Only the sale-screen field is set, so modoTefRapidoGlobal keeps whatever it held
                // and tela() still prefers it.
                caixaActivityGlobal = act;

                SharedPreferences sharedPreferences = Constantes.getCtxAtual().getSharedPreferences("pref_justa", Context.MODE_PRIVATE);
                // Uses the NSU that JustaPaymentResponseCallback saved for the last approved
                // payment. If none was ever saved, the request carries the empty default.
                String nsu = sharedPreferences.getString("nsu_ultima_transacao_terminal_justa", "");

                ChargeRequest imprimirChargeRequest = new ChargeRequest();
                imprimirChargeRequest.setNsu(nsu);
                iBrinetraSdkService.charge(imprimirChargeRequest, mChargeResponseCallbackCliente);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private static ChargeResponseCallback mChargeResponseCallbackEstabelecimento = new ChargeResponseCallback.Stub() {
        @Override
        public void onResponse(final ChargeResponse chargeResponse) {

            // Same steps as the cardholder callback, but it prints the merchant receipt from the
            // charge found by reimpressaoViaEstabelecimento.
            try {
                //TRATAMENTO PARA CORTE
                String recibo = String.join("\n", chargeResponse.getCharge().getMerchantReceipt());
                int tamanhoMaximoFonte = 1155; //pego a largura maxima da resolucao da impressora
                // Converta o texto em um objeto Bitmap
                Bitmap bitmap = FuncoesGlobal.drawText(recibo, tamanhoMaximoFonte, Color.WHITE, 53);
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / 2.6), (int) (bitmap.getHeight() / 2.85), true);
                new Thread(() -> {
                    try {
                        iBrinetraSdkService.getDeviceSdk().getPrinterSdk().print(resized, new IPrintStatusCallback.Stub() {
                            @Override
                            public void finished(PrintStatus printStatus) {
                                if (printStatus != PrintStatus.Ok) {
                                    FuncoesGlobal.showToast("Erro ao imprimir via. Por favor tente novamente.");
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    /**
     * Método para reimprimir via estabelecimento justa
     *
     */
    public static void reimpressaoViaEstabelecimento(final CaixaActivity act) {
        // Mirrors reimpressaoViaCliente with the merchant-copy callback. Both read the same stored
        // NSU, so both copies come from the same last charge.
        new Thread(() -> {
            try {
                caixaActivityGlobal = act;

                SharedPreferences sharedPreferences = Constantes.getCtxAtual().getSharedPreferences("pref_justa", Context.MODE_PRIVATE);
                String nsu = sharedPreferences.getString("nsu_ultima_transacao_terminal_justa", "");

                ChargeRequest imprimirChargeRequest = new ChargeRequest();
                imprimirChargeRequest.setNsu(nsu);
                iBrinetraSdkService.charge(imprimirChargeRequest, mChargeResponseCallbackEstabelecimento);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }



    private static CancelationResponseCallback mCancelationResponseCallback = new CancelationResponseCallback.Stub() {
        @Override
        public void onResponse(final CancelationResponse cancelationResponse) {
            Log.d("TAG5-JUSTA", "onResponse - cancelationResponse: " + cancelationResponse);

            // Only a non-null response with getCanceled() true is saved; any other result is only
            // logged, and the caller sees no message. The save targets CaixaActivity.rfpTemp,
            // which must already point at the payment being reversed, and uses the flag stored by
            // estornarPagamento.
            if (cancelationResponse != null && cancelationResponse.getCanceled()) {
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Estorno realizado! Salvando forma de pagamento...", 0, 0);

                new Thread(() -> {
                    try {
                        // The fast-TEF screen is checked first, as in tela(). Its path saves with
                        // the fast-TEF variant and hands rfpTemp back to that screen, while the
                        // sale-screen path refreshes the payments table.
                        if (modoTefRapidoGlobal != null) {
                            TransacaoJusta.salvarEstornoPagamentoModoTefRapido(CaixaActivity.rfpTemp.codigoVendaFormaPagamento, flagEstornoManual);
                            modoTefRapidoGlobal.estornoGravado(CaixaActivity.rfpTemp);
                        } else {
                            TransacaoJusta.salvarEstornoPagamento(CaixaActivity.rfpTemp.codigoVendaFormaPagamento, flagEstornoManual);
                            caixaActivityGlobal.atualizarDadosTabelaRelacaoFormaPagamento();
                        }
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                    } catch (Exception e) {
                        e.printStackTrace();
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, "Aviso", "ERRO GERAL #083 - " + e, 0, 0);
                    }
                }).start();

            }

        }
    };

    /**
     * Método para estornar um pagamento já realizado
     *
     * @param DotCIdAuditum (String) Passar o DotCIdAuditum retornando do callback _paymentResponse
     */
    public static void estornarPagamento(Activity act, final String DotCIdAuditum, final float valor, int flag) {
        new Thread(() -> {
            // Storing the flag and the screen happens on the new thread, so right after this
            // method returns the previous values may still be in place.
            try {
                flagEstornoManual=flag;
                guardarTela(act);
                boolean reversal = false;
                // Any non-zero setting in Constantes turns reversal on for the request.
                if (Constantes.flag_cancelamento_reversal_justa != 0) reversal = true;

                // The float amount is formatted as currency text, stripped of spaces and "R$", and
                // then converted to a long by converterReaisParaCentavosGenerico for the request's
                // amount.
                long valor1 = FuncoesGlobal.converterReaisParaCentavosGenerico(FuncoesGlobal.doubleToReal(valor).replace(" ", "").replace("R$", ""));

                CancelationRequest cancelationRequest = new CancelationRequest(DotCIdAuditum, reversal, false, valor1);
                // The result goes to mCancelationResponseCallback. A missing service or a remote
                // failure is only printed.
                iBrinetraSdkService.cancel(cancelationRequest, mCancelationResponseCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Shows a progress dialog through the current context's UI thread and prints on a separate
     * thread. The two are not ordered, so printing may start before the dialog appears. Every
     * outcome, including an exception, stops the progress, and a status other than Ok also shows a
     * toast. The current context must be an Activity, because it is cast for runOnUiThread.
     */
    public static void imprimirBitmapComLoading(Bitmap bitmap, String naoAbrirGaveta) {
        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
            CustomProgressDialog customProgressDialog = new CustomProgressDialog(Constantes.getCtxAtual());
            // A new observable replaces any earlier one in Constantes before the dialog's observer
            // is attached.
            Constantes.observableCustomProgress = new ObservableCustomProgress();
            Constantes.observableCustomProgress.addObserver(customProgressDialog.observerProgress);
            CustomProgressDialog.startProgress(Constantes.getCtxAtual(), 0, "Imprimindo cupom presente...");
        });
        new Thread(() -> {
            try {
                iBrinetraSdkService.getDeviceSdk().getPrinterSdk().print(bitmap, new IPrintStatusCallback.Stub() {
                    @Override
                    public void finished(PrintStatus printStatus) {
                        if (printStatus != PrintStatus.Ok) {
                            FuncoesGlobal.showToast("Erro ao imprimir. Por favor tente novamente.");
                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(CustomProgressDialog::stopProgress);
                        } else {
                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(CustomProgressDialog::stopProgress);
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                ((Activity) Constantes.getCtxAtual()).runOnUiThread(CustomProgressDialog::stopProgress);
            }
        }).start();

    }

    public static void disposeService() {


    }



    /**
     * Prints without a progress dialog. A status other than Ok shows a toast, and an exception,
     * such as when the service is not bound, is only printed.
     */
    public static void imprimirBitmap(Bitmap bitmap) {
        new Thread(() -> {
            try {
                iBrinetraSdkService.getDeviceSdk().getPrinterSdk().print(bitmap, new IPrintStatusCallback.Stub() {
                    @Override
                    public void finished(PrintStatus printStatus) {
                        if (printStatus != PrintStatus.Ok) {
                            FuncoesGlobal.showToast("Erro ao imprimir. Por favor tente novamente.");
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }).start();
    }

    /**
     * Starts the service, as a foreground service from Oreo on, and binds to it, retrying on a
     * worker thread. With a budget of 3, a bind that returns true exits at once and leaves 3,
     * while three false returns each cost one attempt with a 500 ms pause and end the loop at 0. A
     * true return only means the bind was accepted; the connection arrives later in
     * mServiceConnection.
     */
    public static void startBrinetraSdkService() {
        new Thread(() -> {
            while (tentativasReconectar > 0) {
                try {
                    // Cria uma nova Intent para iniciar o serviço
                    Log.d("TAG", "startBrinetraSdkService");
                    Intent intent = new Intent(ACTION_COMMUNICATION_SERVICE);
                    intent.setPackage(PACKAGE_NAME);
                    Log.d("TAG", "ACTION_COMMUNICATION_SERVICE: " + ACTION_COMMUNICATION_SERVICE);
                    Log.d("TAG", "PACKAGE_NAME: " + PACKAGE_NAME);
                    // Verifica a versão do Android
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        Log.d("TAG", "Android Oreo or higher: " + android.os.Build.VERSION.SDK_INT);

                        ((Activity) Constantes.getCtxAtual()).startForegroundService(intent); // Android Oreo or higher
                    } else {
                        Log.d("TAG", "Android Nougat or lower: " + android.os.Build.VERSION.SDK_INT);

                        ((Activity) Constantes.getCtxAtual()).startService(intent); // Android Nougat or lower
                    }

                    // Liga o servico do cliente
                    boolean conseguiuLigarServico = ((Activity) Constantes.getCtxAtual()).bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                    Log.d("TAG", "startBrinetraSdkService - bindService returned: " + conseguiuLigarServico);

                    // A successful bind takes the else branch and leaves the loop without spending
                    // an attempt.
                    if (!conseguiuLigarServico && tentativasReconectar > 0) {
                        tentativasReconectar--; // Decrementa o número de tentativas
                        try {
                            Thread.sleep(500); // Aguarda meio segundo antes de tentar novamente
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break; // Sai do loop se conseguiu ligar o serviço
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception from starting or binding, such as a failed cast of the current
                    // context to Activity, spends an attempt the same way as a false bind.
                    if (tentativasReconectar > 0) {
                        tentativasReconectar--; // Decrementa o número de tentativas
                        try {
                            Thread.sleep(500); // Aguarda meio segundo antes de tentar novamente
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        break; // Sai do loop se ocorrer uma exceção após todas as tentativas
                    }
                }
            }
        }).start();


    }
}
