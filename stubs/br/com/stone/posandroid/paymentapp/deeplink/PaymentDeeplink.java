/*
 * Stand-in for the Stone payment app's deeplink client (br.com.stone.posandroid.paymentapp.deeplink).
 * Not the vendor's code, and no payment app is called. Members: the constructor, sendDeepLink and
 * receiveDeeplinkResponse (StonePaymentActivity, PagMatriculaActivity).
 *
 * sendDeepLink plays the payment app: it approves the amount asked, with the type asked (credit
 * when the app leaves the type to the operator, as StonePaymentActivity does), the installments
 * asked (1 unless credit with more), an ATK (used by the app as NSU) and a 6-digit authorisation
 * code taken from a sequence seeded by the clock, and the current time. It then sends the reply
 * the way the payment app does: an ACTION_VIEW intent to
 *   <returnScheme>://pay-response?code=0&amount=..&type=..&installment_count=..&atk=..
 *       &authorization_code=..&authorization_date_time=<epoch ms>
 * started with FLAG_ACTIVITY_NEW_TASK, which reaches the activity registered for that scheme
 * (singleTop, so onNewIntent). A refused request (amount <= 0, no scheme) replies with code=1 and
 * a message instead. receiveDeeplinkResponse(intent) parses that URI: a PaymentResponse for an
 * approved reply (code 0), null for no data, another host or a refusal. Without a return
 * scheme nothing is sent (logged).
 * Brand, cardholder name and PAN are unknown to a stand-in without a card and come back null.
 */
package br.com.stone.posandroid.paymentapp.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import br.com.stone.posandroid.paymentapp.deeplink.model.PaymentInfo;
import br.com.stone.posandroid.paymentapp.deeplink.model.PaymentResponse;
import br.com.stone.posandroid.paymentapp.deeplink.model.TransactionType;

public class PaymentDeeplink {

    private static final String TAG = "PaymentDeeplink";
    private static final String HOST_RESPOSTA = "pay-response";
    private static final AtomicLong SEQUENCIA = new AtomicLong((System.currentTimeMillis() / 1000L) % 100_000_000L * 100L);

    private final Context context;

    public PaymentDeeplink(Context context) {
        this.context = context;
    }

    public void sendDeepLink(PaymentInfo info) {
        if (info == null || info.getReturnScheme() == null || info.getReturnScheme().trim().isEmpty()) {
            // Without a return scheme the payment app has nowhere to reply.
            Log.w(TAG, "PaymentInfo sem esquema de retorno: nenhuma resposta enviada");
            return;
        }
        Uri.Builder resposta = new Uri.Builder().scheme(info.getReturnScheme()).authority(HOST_RESPOSTA);
        if (info.getAmount() <= 0) {
            resposta.appendQueryParameter("code", "1").appendQueryParameter("message", "VALOR INVALIDO");
        } else {
            TransactionType tipo = info.getTransactionType() != null ? info.getTransactionType() : TransactionType.CREDIT;
            int parcelas = 1;
            if (tipo == TransactionType.CREDIT && info.getInstallmentCount() != null && info.getInstallmentCount() > 1) {
                parcelas = info.getInstallmentCount();
            }
            long sequencia = SEQUENCIA.incrementAndGet();
            resposta.appendQueryParameter("code", "0")
                    .appendQueryParameter("amount", Long.toString(info.getAmount()))
                    .appendQueryParameter("type", descricaoTipo(tipo))
                    .appendQueryParameter("installment_count", Integer.toString(parcelas))
                    .appendQueryParameter("atk", String.format(Locale.ROOT, "%015d", sequencia))
                    .appendQueryParameter("authorization_code", String.format(Locale.ROOT, "%06d", (sequencia * 7919L) % 1_000_000L))
                    .appendQueryParameter("authorization_date_time", Long.toString(System.currentTimeMillis()));
        }
        Uri uri = resposta.build();
        Log.i(TAG, "resposta do pagamento: " + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public PaymentResponse receiveDeeplinkResponse(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return null;
        }
        Uri uri = intent.getData();
        if (!HOST_RESPOSTA.equals(uri.getHost()) || !"0".equals(uri.getQueryParameter("code"))) {
            return null;
        }
        try {
            String parcelas = uri.getQueryParameter("installment_count");
            String data = uri.getQueryParameter("authorization_date_time");
            return new PaymentResponse(
                    uri.getQueryParameter("type"),
                    parcelas != null ? Integer.valueOf(parcelas) : null,
                    uri.getQueryParameter("atk"),
                    uri.getQueryParameter("brand"),
                    uri.getQueryParameter("authorization_code"),
                    uri.getQueryParameter("cardholder_name"),
                    uri.getQueryParameter("pan"),
                    data != null ? new Date(Long.parseLong(data)) : null,
                    Long.parseLong(uri.getQueryParameter("amount")));
        } catch (RuntimeException e) {
            Log.w(TAG, "resposta inválida: " + uri, e);
            return null;
        }
    }

    private static String descricaoTipo(TransactionType tipo) {
        switch (tipo) {
            case DEBIT:
                return "DÉBITO";
            case VOUCHER:
                return "VOUCHER";
            case PIX:
                return "PIX";
            default:
                return "CRÉDITO";
        }
    }
}
