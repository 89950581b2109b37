/*
 * Stand-in for the Justa payment app's SDK service (action br.com.brinetra.BrinetraSdkService,
 * package br.com.brinetra.smartpostef). Not the vendor's code; no card terminal is driven.
 * An android Service whose onBind returns the in-process stand-in terminal (also what
 * IBrinetraSdkService.Stub.asInterface falls back to), shared by the whole process like the
 * device's one payment app. What the terminal answers, always through the callback given, on the
 * calling thread (as an in-process binder call runs):
 * - init: initialised when the InitRequest carries an activation code and an application token
 *   (activation stays in force: pay / cancel / charge are refused with an ErrorMessage before it);
 *   getMerchantData then describes the merchant the code activated.
 * - pay: waits briefly for the "card" (abortOperation from another thread cancels it), then
 *   approves the amount, payment type, installment type and installments asked (1 unless credit
 *   with Merchant/Issuer installments), with an NSU, transaction id and 6-digit authorisation code
 *   from a clock-seeded sequence, the creation time in ISO-8601 with offset, acquirer Simulator,
 *   status Authorized, and customer / merchant receipt lines. Invalid requests come back with errors.
 * - charge: the charge with that NSU, or an error when this terminal made none.
 * - cancel: reverses a charge this terminal approved (by NSU), once; the entry amount must be the
 *   charge's amount unless the cancel is partial (then at most that amount); unknown, already
 *   cancelled or mismatched cancels are refused with errors.
 * - getDeviceSdk().getPrinterSdk().print: writes the bitmap as PNG to
 *   <java.io.tmpdir>/impressoes/justa/ on a worker thread, then finished(Ok) on it; a null bitmap
 *   gives DataWrongFormat, a write failure MalFunctions.
 * Card data a stand-in cannot know (brand, holder name, card number) stay at their defaults.
 */
package br.com.brinetra;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import br.com.brinetra.data.v2.enums.Acquirer;
import br.com.brinetra.data.v2.enums.ChargeStatus;
import br.com.brinetra.data.v2.enums.InstallmentType;
import br.com.brinetra.data.v2.enums.PaymentType;
import br.com.brinetra.data.v2.enums.PrintStatus;
import br.com.brinetra.data.v2.model.Charge;
import br.com.brinetra.data.v2.model.ErrorMessage;
import br.com.brinetra.data.v2.model.MerchantData;
import br.com.brinetra.data.v2.model.TerminalInfo;
import br.com.brinetra.data.v2.model.cancelation.CancelationRequest;
import br.com.brinetra.data.v2.model.cancelation.CancelationResponse;
import br.com.brinetra.data.v2.model.cancelation.CancelationResponseCallback;
import br.com.brinetra.data.v2.model.init.InitRequest;
import br.com.brinetra.data.v2.model.init.InitResponse;
import br.com.brinetra.data.v2.model.init.InitResponseCallback;
import br.com.brinetra.data.v2.model.payment.PaymentRequest;
import br.com.brinetra.data.v2.model.payment.PaymentResponse;
import br.com.brinetra.data.v2.model.payment.PaymentResponseCallback;
import br.com.brinetra.data.v2.model.transactions.ChargeRequest;
import br.com.brinetra.data.v2.model.transactions.ChargeResponse;
import br.com.brinetra.data.v2.model.transactions.ChargeResponseCallback;
import br.com.brinetra.device.IDeviceSdk;
import br.com.brinetra.device.IPrinterSdk;
import br.com.brinetra.device.callbacks.IPrintStatusCallback;

public class BrinetraSdkService extends Service {

    private static final Terminal TERMINAL = new Terminal();

    @Override
    public IBinder onBind(Intent intent) {
        return TERMINAL;
    }

    static IBrinetraSdkService terminal() {
        return TERMINAL;
    }

    private static final class Terminal extends IBrinetraSdkService.Stub implements IDeviceSdk, IPrinterSdk {

        private static final String TAG = "BrinetraSdkService";
        private static final long ESPERA_CARTAO_MS = 150L;
        private static final AtomicLong SEQUENCIA = new AtomicLong((System.currentTimeMillis() / 1000L) % 100_000_000L * 100L);

        private final Map<String, Charge> cobrancas = new HashMap<>();
        private volatile InitRequest inicializacao;
        private volatile boolean abortar;

        @Override
        public void init(InitRequest request, InitResponseCallback callback) throws RemoteException {
            InitResponse resposta;
            if (request == null || vazio(request.getActivationCode()) || vazio(request.getApplicationToken())) {
                inicializacao = null;
                resposta = new InitResponse(false, null, null, erros(1, "Código de ativação ou token da aplicação não informado"));
            } else {
                inicializacao = request;
                TerminalInfo info = new TerminalInfo(Build.MODEL, Build.VERSION.RELEASE, "v2", numeroSerie(request),
                        Build.MANUFACTURER, "stand-in", true);
                resposta = new InitResponse(true, info, null, null);
            }
            Log.i(TAG, "init: " + resposta);
            if (callback != null) {
                callback.onResponse(resposta);
            }
        }

        @Override
        public MerchantData getMerchantData() {
            InitRequest request = inicializacao;
            if (request == null) {
                return null;
            }
            return new MerchantData(numeroSerie(request), request.getApplicationName(), request.getApplicationVersion());
        }

        @Override
        public void pay(PaymentRequest request, PaymentResponseCallback callback) throws RemoteException {
            PaymentResponse resposta = pagar(request);
            Log.i(TAG, "pay: " + resposta);
            if (callback != null) {
                callback.onResponse(resposta);
            }
        }

        private PaymentResponse pagar(PaymentRequest request) {
            abortar = false;
            if (inicializacao == null) {
                return new PaymentResponse(false, null, erros(2, "Terminal não inicializado"));
            }
            if (request == null || request.getAmount() <= 0) {
                return new PaymentResponse(false, null, erros(3, "Valor inválido"));
            }
            PaymentType tipo = request.getPaymentType();
            if (tipo == null || tipo == PaymentType.Undefined) {
                return new PaymentResponse(false, null, erros(3, "Tipo de pagamento não informado"));
            }
            InstallmentType tipoParcelamento = request.getInstallmentType();
            int parcelas = 1;
            if (tipo == PaymentType.Credit && (tipoParcelamento == InstallmentType.Merchant || tipoParcelamento == InstallmentType.Issuer)) {
                if (request.getInstallmentNumber() < 2) {
                    return new PaymentResponse(false, null, erros(3, "Número de parcelas inválido"));
                }
                parcelas = request.getInstallmentNumber();
            }
            try {
                Thread.sleep(ESPERA_CARTAO_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                abortar = true;
            }
            if (abortar) {
                abortar = false;
                return new PaymentResponse(false, null, erros(4, "Operação cancelada"));
            }

            long seq = SEQUENCIA.incrementAndGet();
            Date agora = new Date();
            Charge charge = new Charge();
            charge.setApproved(true);
            charge.setAmount(request.getAmount());
            charge.setCurrency(request.getCurrency());
            charge.setPaymentType(tipo);
            charge.setInstallmentType(parcelas > 1 ? tipoParcelamento : InstallmentType.None);
            charge.setInstallmentNumber(parcelas);
            charge.setChargeStatus(ChargeStatus.Authorized);
            charge.setAcquirer(Acquirer.Simulator);
            charge.setNsu(String.format(Locale.ROOT, "%012d", seq));
            charge.setTransactionId(String.format(Locale.ROOT, "%016X", seq * 1_000_003L + request.getAmount()));
            charge.setAuthorizationCode(String.format(Locale.ROOT, "%06d", (seq * 7919L) % 1_000_000L));
            charge.setAuthorizationResponseCode("00");
            charge.setCreationDateTime(iso(agora));
            charge.setCaptureDateTime(iso(agora));
            charge.setMerchantChargeId(request.getMerchantChargeId());
            charge.setOrigin(request.getOrigin());
            charge.setCardholderReceipt(comprovante(charge, "VIA CLIENTE", agora));
            charge.setMerchantReceipt(comprovante(charge, "VIA ESTABELECIMENTO", agora));
            synchronized (cobrancas) {
                cobrancas.put(charge.getNsu(), charge);
            }
            return new PaymentResponse(true, charge, null);
        }

        @Override
        public void charge(ChargeRequest request, ChargeResponseCallback callback) throws RemoteException {
            ChargeResponse resposta;
            if (inicializacao == null) {
                resposta = new ChargeResponse(null, erros(2, "Terminal não inicializado"));
            } else {
                Charge charge;
                synchronized (cobrancas) {
                    charge = request != null && request.getNsu() != null ? cobrancas.get(request.getNsu()) : null;
                }
                resposta = charge != null ? new ChargeResponse(charge, null) : new ChargeResponse(null, erros(5, "Transação não encontrada"));
            }
            if (callback != null) {
                callback.onResponse(resposta);
            }
        }

        @Override
        public void cancel(CancelationRequest request, CancelationResponseCallback callback) throws RemoteException {
            CancelationResponse resposta = cancelar(request);
            Log.i(TAG, "cancel: " + resposta);
            if (callback != null) {
                callback.onResponse(resposta);
            }
        }

        private CancelationResponse cancelar(CancelationRequest request) {
            if (inicializacao == null) {
                return new CancelationResponse(false, null, erros(2, "Terminal não inicializado"));
            }
            synchronized (cobrancas) {
                Charge charge = request != null ? cobrancas.get(request.getNsu()) : null;
                if (charge == null) {
                    return new CancelationResponse(false, null, erros(5, "Transação não encontrada"));
                }
                if (charge.isCanceled()) {
                    return new CancelationResponse(false, charge, erros(6, "Transação já cancelada"));
                }
                long valor = request.getEntryAmount();
                if (request.isPartial()) {
                    if (valor <= 0 || valor > charge.getAmount()) {
                        return new CancelationResponse(false, charge, erros(7, "Valor do cancelamento parcial inválido"));
                    }
                } else if (valor != 0 && valor != charge.getAmount()) {
                    return new CancelationResponse(false, charge, erros(7, "Valor do cancelamento (" + valor
                            + ") difere do valor da transação (" + charge.getAmount() + ")"));
                }
                boolean parcial = request.isPartial() && valor < charge.getAmount();
                charge.setCanceled(!parcial);
                charge.setChargeStatus(parcial ? ChargeStatus.Partial : ChargeStatus.Canceled);
                charge.setCancelationDateTime(iso(new Date()));
                return new CancelationResponse(true, charge, null);
            }
        }

        @Override
        public void abortOperation() {
            abortar = true;
        }

        @Override
        public IDeviceSdk getDeviceSdk() {
            return this;
        }

        @Override
        public IPrinterSdk getPrinterSdk() {
            return this;
        }

        @Override
        public void print(final Bitmap bitmap, final IPrintStatusCallback callback) {
            new Thread(() -> {
                PrintStatus status;
                if (bitmap == null) {
                    status = PrintStatus.DataWrongFormat;
                } else {
                    File pasta = new File(new File(System.getProperty("java.io.tmpdir"), "impressoes"), "justa");
                    pasta.mkdirs();
                    File arquivo = new File(pasta, "impressao-" + SEQUENCIA.incrementAndGet() + ".png");
                    try (OutputStream out = new FileOutputStream(arquivo)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        status = PrintStatus.Ok;
                        Log.i(TAG, "impresso " + arquivo + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
                    } catch (Exception e) {
                        Log.w(TAG, "falha ao imprimir", e);
                        status = PrintStatus.MalFunctions;
                    }
                }
                if (callback != null) {
                    try {
                        callback.finished(status);
                    } catch (RemoteException e) {
                        Log.w(TAG, "callback de impressão falhou", e);
                    }
                }
            }, "justa-print").start();
        }

        private static List<ErrorMessage> erros(int codigo, String mensagem) {
            return Collections.singletonList(new ErrorMessage(codigo, mensagem, mensagem));
        }

        private static boolean vazio(String texto) {
            return texto == null || texto.trim().isEmpty();
        }

        private static String numeroSerie(InitRequest request) {
            return String.format(Locale.ROOT, "JST%08X", request.getActivationCode().hashCode());
        }

        private static String iso(Date data) {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT).format(data);
        }

        private static List<String> comprovante(Charge charge, String via, Date data) {
            List<String> linhas = new ArrayList<>();
            linhas.add(via);
            String tipo = charge.getPaymentType().name().toUpperCase(Locale.ROOT);
            linhas.add(charge.getInstallmentNumber() > 1 ? tipo + " PARCELADO " + charge.getInstallmentNumber() + "X" : tipo);
            linhas.add(String.format(Locale.ROOT, "VALOR: R$ %d.%02d", charge.getAmount() / 100, charge.getAmount() % 100));
            linhas.add("NSU: " + charge.getNsu());
            linhas.add("AUT: " + charge.getAuthorizationCode());
            linhas.add("DATA: " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ROOT).format(data));
            return linhas;
        }
    }
}
