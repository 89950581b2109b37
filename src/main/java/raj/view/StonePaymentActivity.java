/*
 * Starts an external card payment through PaymentDeeplink for the balance passed in
 * "vlSaldoAPagar" and reports the outcome to the caller. onCreate sends the payment request, and
 * the answer comes back as a new intent handled in onNewIntent. That method sets
 * RequestCode.PAGAMENTO_CARTAO_STONE on success or PAGAMENTO_CARTAO_STONE_ERROR otherwise, then
 * closes the screen.
 */
package raj.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import br.com.stone.posandroid.paymentapp.deeplink.PaymentDeeplink;
import br.com.stone.posandroid.paymentapp.deeplink.model.InstallmentType;
import br.com.stone.posandroid.paymentapp.deeplink.model.PaymentInfo;

import raj.controller.FuncoesGlobal;
import raj.controller.RequestCode;

import rajtecnologia.pdv.R;

public class StonePaymentActivity extends AppCompatActivity {

    private PaymentDeeplink paymentDeeplink;
    /**
     * Stays 0 when the extra is absent, because getFloat returns 0 for a missing key.
     */
    private float vlSaldoAPagar = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stone_payment);
        paymentDeeplink = new PaymentDeeplink(getApplicationContext());

        try
        {
            Intent intent = getIntent();

            Bundle parametros = intent.getExtras();

            if (parametros != null)
            {
                vlSaldoAPagar = parametros.getFloat("vlSaldoAPagar");
            }

            String valor = "";

            long valorEmCentavos = 0;

            // Removes spaces and the "R$" prefix from the formatted amount before it is converted
            // to cents for PaymentInfo.
            valor = FuncoesGlobal.doubleToReal(vlSaldoAPagar).replace(" ","").replace("R$","");

            valorEmCentavos = FuncoesGlobal.converterReaisParaCentavosPagStone(valor);

            paymentDeeplink.sendDeepLink(new PaymentInfo(valorEmCentavos, null, null,
                    null, null, "stonescheme", InstallmentType.MERCHANT));

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Any failure while building or sending the request returns the error code right away.
            setResult(RequestCode.PAGAMENTO_CARTAO_STONE_ERROR);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);


        try {
            Log.i("onNewIntent", intent.getData().toString());

            if (intent.getData() != null)
            {
                // Success needs a parsed response from receiveDeeplinkResponse. Missing data, a
                // missing response or any exception gives the error code, and the received intent
                // is passed back in every case.
                if (paymentDeeplink.receiveDeeplinkResponse(intent) != null) {
                    if (paymentDeeplink.receiveDeeplinkResponse(intent) != null)
                    {
                        setResult(RequestCode.PAGAMENTO_CARTAO_STONE,intent);
                        finish();
                    }
                    else
                    {
                        setResult(RequestCode.PAGAMENTO_CARTAO_STONE_ERROR,intent);
                        finish();
                    }
                }
                else
                {
                    setResult(RequestCode.PAGAMENTO_CARTAO_STONE_ERROR,intent);
                    finish();
                }
            }
            else
            {
                setResult(RequestCode.PAGAMENTO_CARTAO_STONE_ERROR,intent);
                finish();
            }

        } catch (Exception e) {
            setResult(RequestCode.PAGAMENTO_CARTAO_STONE_ERROR,intent);
            finish();
            Log.e("Deeplink error", e.toString());
        }
    }




}
