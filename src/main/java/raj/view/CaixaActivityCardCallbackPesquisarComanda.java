/*
 * PosDigital card callback for the comanda search dialog. onCard reads the card serial on the
 * calling thread. For a non-empty serial, a worker thread stops the readers, plays
 * R.raw.bipagem_nfc, dismisses CaixaActivity.dialogPesquisarComandas if it is showing and runs
 * verificarQrCodeComanda(serial, 1) on the UI thread. An empty serial stops the readers, waits one
 * second and re-arms through pesquisarComandaNFCGetnet, and onError re-arms at once.
 */
package raj.view;

import android.app.Activity;

import com.getnet.posdigital.PosDigital;
import com.getnet.posdigital.card.CardResponse;
import com.getnet.posdigital.card.ICardCallback;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;

import rajtecnologia.pdv.R;

/**
 * ICardCallback.Stub for pesquisarComandaNFC (Getnet).
 */
class CaixaActivityCardCallbackPesquisarComanda extends ICardCallback.Stub {
    final CaixaActivity activity;

    CaixaActivityCardCallbackPesquisarComanda(CaixaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCard(CardResponse cardResponse) {
        // A read that throws leaves this empty, which sends the worker down the retry branch.
        String numeroCard = "";
        try {
            numeroCard = PosDigital.getInstance().getMifare().getCardSerialNo(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String numeroCardFinal = numeroCard;

        new Thread(() -> {
            try {
                // A null dialog reference counts as open, so the search proceeds; only a non-null
                // dialog that is no longer showing stops it.
                if (CaixaActivity.dialogPesquisarComandas != null && !CaixaActivity.dialogPesquisarComandas.isShowing()) {
                    return;
                }

                if (CaixaActivity.dialogPesquisarComandas != null && !CaixaActivity.dialogPesquisarComandas.isShowing()) {
                    return;
                }

                if (numeroCardFinal != null && !numeroCardFinal.isEmpty()) {
                    PosDigital.getInstance().getCard().stopAllReaders();
                    try {
                        FuncoesGlobal.playSound(R.raw.bipagem_nfc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (CaixaActivity.dialogPesquisarComandas != null && CaixaActivity.dialogPesquisarComandas.isShowing()) {
                        CaixaActivity.dialogPesquisarComandas.dismiss();
                    }
                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                        activity.verificarQrCodeComanda(numeroCardFinal, 1);
                    });
                    return;
                }

                PosDigital.getInstance().getCard().stopAllReaders();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity.pesquisarComandaNFCGetnet();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Re-arms right after stopping the readers, without a pause and without checking whether the
     * search dialog is still visible.
     */
    @Override
    public void onError(String s) {
        try {
            PosDigital.getInstance().getCard().stopAllReaders();
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.pesquisarComandaNFCGetnet();
    }

    @Override
    public void onMessage(String s) {
        // vazio
    }
}
