/*
 * Card-detection callback for the Stone Mifare provider, used by the finish-comandas grid. On
 * success a worker thread activates the card, reads its UUID and looks for the first
 * comandasNomeList entry equal to the formatted number. A match taps that grid cell on the UI
 * thread and plays R.raw.bipagem_nfc. Matched or not, the reader is powered off, the thread sleeps
 * one second and selecionarComandasDeListaNFCStone re-arms detection, so several comandas can be
 * picked in turn. A MifareException powers off and re-arms while
 * CaixaActivity.dialogFinalizarComandaAberto is true.
 */
package raj.view;

import android.app.Activity;
import android.widget.GridView;

import br.com.stone.posandroid.providers.PosMifareProvider;

import java.util.ArrayList;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;

import rajtecnologia.pdv.R;

import stone.application.interfaces.StoneCallbackInterface;

class CaixaActivitySelecionarComandasStoneCallback implements StoneCallbackInterface {
    final CaixaActivity activity;
    final ArrayList comandasList;
    final ArrayList comandasNomeList;
    final GridView listView;

    CaixaActivitySelecionarComandasStoneCallback(CaixaActivity activity, ArrayList comandasList, ArrayList comandasNomeList, GridView listView) {
        this.activity = activity;
        this.comandasList = comandasList;
        this.comandasNomeList = comandasNomeList;
        this.listView = listView;
    }

    @Override
    public void onSuccess() {
        new Thread(() -> {
            try {
                if (!CaixaActivity.dialogFinalizarComandaAberto) {
                    return;
                }

                activity.mifareProvider.activateCard();
                final byte[] cardUUID = activity.mifareProvider.getCardUUID();

                // Checked again after the read so that a dialog closed while the card was being
                // read gets no selection and no re-arm.
                if (!CaixaActivity.dialogFinalizarComandaAberto) {
                    return;
                }
                if (cardUUID.length > 0) {
                    final String numeroCardFinal = CaixaActivity.formatSerialNumberNFCFromByte(cardUUID);
                    // The loop bound comes from comandasList while the names are read from
                    // comandasNomeList at the same index, so both lists must stay parallel; break
                    // keeps the first match only.
                    for (int i = 0; i < comandasList.size(); i++) {
                        if (((String) comandasNomeList.get(i)).equals(numeroCardFinal)) {
                            final int indice = i;
                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                // A view built by the adapter for indice and the grid's item id
                                // let the grid's item click listener run as it would for a real
                                // tap.
                                listView.performItemClick(listView.getAdapter().getView(indice, null, null), indice, listView.getItemIdAtPosition(indice));
                                System.gc();
                            });
                            try {
                                FuncoesGlobal.playSound(R.raw.bipagem_nfc);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
                // Reached after a match as well, so selection continues with the next card while
                // the finish dialog stays open.
                activity.mifareProvider.powerOff();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity.selecionarComandasDeListaNFCStone(comandasList, comandasNomeList, listView);
            } catch (PosMifareProvider.MifareException e) {
                e.printStackTrace();
                try {
                    activity.mifareProvider.powerOff();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Unlike the normal path, this retry has no one-second pause before re-arming.
                try {
                    if (CaixaActivity.dialogFinalizarComandaAberto) {
                        activity.selecionarComandasDeListaNFCStone(comandasList, comandasNomeList, listView);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onError() {
        // vazio
    }
}
