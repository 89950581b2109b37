/*
 * Mifare detection callback for the comanda search dialog. onDetect formats the bytes, and for a
 * non-empty number a worker thread closes Constantes.mifareServiceCaixa and plays
 * R.raw.bipagem_nfc. It then dismisses CaixaActivity.dialogPesquisarComandas if it is still
 * showing and calls verificarQrCodeComanda(number, 1) on the UI thread. The service is closed only
 * after a usable number is confirmed, and nothing here reopens it when the number is empty.
 */
package raj.view;

import android.app.Activity;
import android.os.RemoteException;

import br.com.quaneren.smartPOSService.mifare.IOnMifareDetected;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;

import rajtecnologia.pdv.R;

/**
 * IOnMifareDetected.Stub for pesquisarComandaNFC.
 */
class CaixaActivityMifareDetectedPesquisarComanda extends IOnMifareDetected.Stub {
    final CaixaActivity activity;

    CaixaActivityMifareDetectedPesquisarComanda(CaixaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(String s) throws RemoteException {
        // vazio
    }

    @Override
    public void onDetect(byte[] bytes) throws RemoteException {
        try {
            final String numeroCard = CaixaActivity.formatSerialNumberNFCFromByte(bytes);

            new Thread(() -> {
                try {
                    // A null dialog reference counts as open, so detection proceeds; only a
                    // non-null dialog that is hidden stops it.
                    if (CaixaActivity.dialogPesquisarComandas != null && !CaixaActivity.dialogPesquisarComandas.isShowing()) {
                        return;
                    }

                    // Se o dialog foi desligado enquanto o processamento era realizado
                    if (CaixaActivity.dialogPesquisarComandas != null && !CaixaActivity.dialogPesquisarComandas.isShowing()) {
                        return;
                    }

                    // Verificação de segurança para garantir que o cartão foi preenchido pelo paramentro
                    if (numeroCard != null && !numeroCard.isEmpty()) {
                        // Closing here stops further detections once a usable number has been
                        // read.
                        Constantes.mifareServiceCaixa.close();
                        try {
                            FuncoesGlobal.playSound(R.raw.bipagem_nfc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (CaixaActivity.dialogPesquisarComandas != null && CaixaActivity.dialogPesquisarComandas.isShowing()) {
                            CaixaActivity.dialogPesquisarComandas.dismiss();
                        }
                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                            // The dismissal above runs first on the worker thread; the lookup
                            // itself is posted to the main thread.
                            activity.verificarQrCodeComanda(numeroCard, 1);
                        });
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
