/*
 * Card-detection callback for the Stone Mifare provider, used while the new-comanda dialog is
 * open. On success a worker thread activates the card and reads its UUID. A non-empty UUID is
 * formatted, detection is cancelled, the reader is powered off and R.raw.bipagem_nfc is played;
 * then the description field is filled and the save button clicked on the UI thread. An empty UUID
 * powers the reader off, sleeps one second and calls cadastrarComandaNFCStone to start detection
 * again, which forms a polling loop. The static flag CaixaActivity.dialogNovaComandaAberto is
 * checked before activation, after the read and in the MifareException path, and is cleared once a
 * card is accepted.
 */
package raj.view;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.stone.posandroid.providers.PosMifareProvider;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;

import rajtecnologia.pdv.R;

import stone.application.interfaces.StoneCallbackInterface;

class CaixaActivityCadastrarComandaStoneCallback implements StoneCallbackInterface {
    final CaixaActivity activity;
    final EditText edtDescriComanda;
    final LinearLayout btnSalvarComanda;

    CaixaActivityCadastrarComandaStoneCallback(CaixaActivity activity, EditText edtDescriComanda, LinearLayout btnSalvarComanda) {
        this.activity = activity;
        this.edtDescriComanda = edtDescriComanda;
        this.btnSalvarComanda = btnSalvarComanda;
    }

    @Override
    public void onSuccess() {
        // Card I/O runs off the callback thread; only setText and performClick are posted back
        // through runOnUiThread, since views must be touched on the main thread.
        new Thread(() -> {
            try {
                if (!CaixaActivity.dialogNovaComandaAberto) {
                    return;
                }

                activity.mifareProvider.activateCard();
                final byte[] cardUUID = activity.mifareProvider.getCardUUID();

                // Checked again after the read so that a dialog closed while the card was being
                // read does not receive the number.
                if (!CaixaActivity.dialogNovaComandaAberto) {
                    return;
                }

                if (cardUUID.length > 0) {
                    String numeroCardFinal = CaixaActivity.formatSerialNumberNFCFromByte(cardUUID);
                    activity.mifareProvider.cancelDetection();
                    activity.mifareProvider.powerOff();
                    try {
                        FuncoesGlobal.playSound(R.raw.bipagem_nfc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cleared before the UI post, so a callback that arrives before the click is
                    // handled returns at the first check instead of saving a second time.
                    CaixaActivity.dialogNovaComandaAberto = false;
                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                        edtDescriComanda.setText(numeroCardFinal);
                        btnSalvarComanda.performClick();
                    });
                    return;
                }
                activity.mifareProvider.powerOff();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity.cadastrarComandaNFCStone(edtDescriComanda, btnSalvarComanda);
            } catch (PosMifareProvider.MifareException e) {
                e.printStackTrace();
                try {
                    activity.mifareProvider.powerOff();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (CaixaActivity.dialogNovaComandaAberto) {
                    try {
                        Thread.sleep(1000);
                        activity.cadastrarComandaNFCStone(edtDescriComanda, btnSalvarComanda);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onError() {
        // vazio
    }
}
