/*
 * PosDigital card callback for the new-comanda dialog. onCard reads the serial with
 * getMifare().getCardSerialNo(0) on the calling thread. A worker thread then handles the result: a
 * non-empty serial stops the readers, plays R.raw.bipagem_nfc and clears
 * CaixaActivity.dialogNovaComandaAberto, then fills the description and clicks save on the UI
 * thread. An empty serial stops the readers, waits one second and re-arms detection through
 * cadastrarComandaNFCGetnet. onError stops the readers and re-arms straight away.
 */
package raj.view;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.getnet.posdigital.PosDigital;
import com.getnet.posdigital.card.CardResponse;
import com.getnet.posdigital.card.ICardCallback;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;

import rajtecnologia.pdv.R;

class CaixaActivityCardCallbackCadastrarComanda extends ICardCallback.Stub {
    final CaixaActivity activity;
    final EditText edtDescriComanda;
    final LinearLayout btnSalvarComanda;

    CaixaActivityCardCallbackCadastrarComanda(CaixaActivity activity, EditText edtDescriComanda, LinearLayout btnSalvarComanda) {
        this.activity = activity;
        this.edtDescriComanda = edtDescriComanda;
        this.btnSalvarComanda = btnSalvarComanda;
    }

    @Override
    public void onCard(CardResponse cardResponse) {
        // Starts empty so that a failed serial read falls through to the retry branch instead of
        // saving a blank description.
        String numeroCard = "";
        try {
            numeroCard = PosDigital.getInstance().getMifare().getCardSerialNo(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String numeroCardFinal = numeroCard;

        new Thread(() -> {
            try {
                if (!CaixaActivity.dialogNovaComandaAberto) {
                    return;
                }

                if (!CaixaActivity.dialogNovaComandaAberto) {
                    return;
                }

                if (numeroCardFinal != null && !numeroCardFinal.isEmpty()) {
                    PosDigital.getInstance().getCard().stopAllReaders();
                    try {
                        FuncoesGlobal.playSound(R.raw.bipagem_nfc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cleared before the UI post, so callbacks arriving before the click runs
                    // return at the flag check rather than saving twice.
                    CaixaActivity.dialogNovaComandaAberto = false;
                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                        edtDescriComanda.setText(numeroCardFinal);
                        btnSalvarComanda.performClick();
                    });
                    return;
                }

                PosDigital.getInstance().getCard().stopAllReaders();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity.cadastrarComandaNFCGetnet(edtDescriComanda, btnSalvarComanda);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Re-arms immediately, with no one-second pause and without reading dialogNovaComandaAberto.
     */
    @Override
    public void onError(String s) {
        try {
            PosDigital.getInstance().getCard().stopAllReaders();
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.cadastrarComandaNFCGetnet(edtDescriComanda, btnSalvarComanda);
    }

    @Override
    public void onMessage(String s) {
        // vazio
    }
}
