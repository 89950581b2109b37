/*
 * Card-detection callback for the Stone Mifare provider, used by the comanda search dialog. On
 * success a worker thread activates the card and reads its UUID. A non-empty UUID cancels
 * detection, powers the reader off and plays R.raw.bipagem_nfc; it then dismisses
 * CaixaActivity.dialogPesquisarComandas if showing and calls verificarQrCodeComanda(number, 1) on
 * the UI thread. An empty UUID powers off, waits one second and re-arms with
 * pesquisarComandaNFCStone. A MifareException powers off and retries after one second while the
 * dialog is null or still showing.
 */
package raj.view;

import android.app.Activity;

import br.com.stone.posandroid.providers.PosMifareProvider;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;

import rajtecnologia.pdv.R;

import stone.application.interfaces.StoneCallbackInterface;

class CaixaActivityPesquisarComandaStoneCallback implements StoneCallbackInterface {
    final CaixaActivity activity;

    CaixaActivityPesquisarComandaStoneCallback(CaixaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        new Thread(() -> {
            try {
                // A null dialog counts as open; only a non-null dialog that is hidden aborts
                // before the card is touched.
                if (CaixaActivity.dialogPesquisarComandas != null && !CaixaActivity.dialogPesquisarComandas.isShowing()) {
                    return;
                }
                activity.mifareProvider.activateCard();
                final byte[] cardUUID = activity.mifareProvider.getCardUUID();

                if (CaixaActivity.dialogPesquisarComandas != null && !CaixaActivity.dialogPesquisarComandas.isShowing()) {
                    return;
                }
                if (cardUUID.length > 0) {
                    final String numeroCardFinal = CaixaActivity.formatSerialNumberNFCFromByte(cardUUID);
                    // Detection is cancelled and the reader powered off before the UI work, so no
                    // new detection cycle is started from this read.
                    activity.mifareProvider.cancelDetection();
                    activity.mifareProvider.powerOff();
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
                activity.mifareProvider.powerOff();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity.pesquisarComandaNFCStone();
            } catch (PosMifareProvider.MifareException e) {
                e.printStackTrace();
                try {
                    activity.mifareProvider.powerOff();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The inverse of the early-return test: the retry goes ahead when no dialog is set
                // or the dialog is still visible.
                if (CaixaActivity.dialogPesquisarComandas == null || CaixaActivity.dialogPesquisarComandas.isShowing()) {
                    try {
                        Thread.sleep(1000);
                        activity.pesquisarComandaNFCStone();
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
