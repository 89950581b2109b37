/*
 * Mifare detection callback from the smart POS service, used by the new-comanda dialog. onDetect
 * closes Constantes.mifareServiceCaixa and formats the bytes into a card number. A worker thread
 * then plays R.raw.bipagem_nfc, clears CaixaActivity.dialogNovaComandaAberto, and fills the
 * description field and clicks save on the UI thread. A null or empty number reopens the service
 * instead; onFail does nothing.
 */
package raj.view;

import android.app.Activity;
import android.os.RemoteException;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.quaneren.smartPOSService.mifare.IOnMifareDetected;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;

import rajtecnologia.pdv.R;

/**
 * IOnMifareDetected.Stub for cadastrarComandaNFC.
 */
class CaixaActivityMifareDetectedCadastrarComanda extends IOnMifareDetected.Stub {
    final CaixaActivity activity;
    final EditText edtDescriComanda;
    final LinearLayout btnSalvarComanda;

    CaixaActivityMifareDetectedCadastrarComanda(CaixaActivity activity, EditText edtDescriComanda, LinearLayout btnSalvarComanda) {
        this.activity = activity;
        this.edtDescriComanda = edtDescriComanda;
        this.btnSalvarComanda = btnSalvarComanda;
    }

    @Override
    public void onFail(String s) throws RemoteException {
        // vazio
    }

    @Override
    public void onDetect(byte[] bytes) throws RemoteException {
        try {
            // Closed first so no further detections arrive while this one is handled; the service
            // is reopened only when the number comes out empty, and it stays closed when the
            // dialog is gone, when a card is accepted or on an exception.
            Constantes.mifareServiceCaixa.close();
            final String numeroCard = CaixaActivity.formatSerialNumberNFCFromByte(bytes);

            new Thread(() -> {
                try {
                    if (!CaixaActivity.dialogNovaComandaAberto) {
                        return;
                    }
                    if (!CaixaActivity.dialogNovaComandaAberto) {
                        return;
                    }
                    if (numeroCard != null && !numeroCard.isEmpty()) {
                        try {
                            FuncoesGlobal.playSound(R.raw.bipagem_nfc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cleared before the UI post, so a detection arriving before the click
                        // runs returns at the flag check instead of saving twice.
                        CaixaActivity.dialogNovaComandaAberto = false;
                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                            edtDescriComanda.setText(numeroCard);
                            btnSalvarComanda.performClick();
                        });
                        return;
                    }
                    Constantes.mifareServiceCaixa.open();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
