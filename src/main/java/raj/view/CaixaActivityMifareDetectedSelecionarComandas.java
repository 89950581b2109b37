/*
 * Mifare detection callback for the finish-comandas grid. Each detected card is formatted and, on
 * a worker thread, matched against comandasNomeList; the first equal entry's grid cell is clicked
 * on the UI thread and R.raw.bipagem_nfc plays. Matched or not, the thread then sleeps one second
 * and calls selecionarComandasDeListaNFCCaixa with false to listen again, so the loop runs on
 * while CaixaActivity.dialogFinalizarComandaAberto is true.
 */
package raj.view;

import android.app.Activity;
import android.os.RemoteException;
import android.widget.GridView;

import br.com.quaneren.smartPOSService.mifare.IOnMifareDetected;

import java.util.ArrayList;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;

import rajtecnologia.pdv.R;

/**
 * IOnMifareDetected.Stub for selecionarComandasNFC.
 */
class CaixaActivityMifareDetectedSelecionarComandas extends IOnMifareDetected.Stub {
    final CaixaActivity activity;
    final ArrayList comandasList;
    final ArrayList comandasNomeList;
    final GridView listView;

    CaixaActivityMifareDetectedSelecionarComandas(CaixaActivity activity, ArrayList comandasList, ArrayList comandasNomeList, GridView listView) {
        this.activity = activity;
        this.comandasList = comandasList;
        this.comandasNomeList = comandasNomeList;
        this.listView = listView;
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
                    if (!CaixaActivity.dialogFinalizarComandaAberto) {
                        return;
                    }
                    // Verificação de segurança para garantir que o cartão foi preenchido pelo paramentro após a leitura do cartão
                    if (numeroCard != null && !numeroCard.isEmpty()) {
                        // Bounded by comandasList but reads comandasNomeList at the same index, so
                        // the two lists must stay parallel; e.g. with names ["A1","B2"] and card
                        // "B2", indice becomes 1.
                        for (int i = 0; i < comandasList.size(); i++) {
                            // Seleciona a comanda cujo nome corresponde ao cartão lido
                            if (((String) comandasNomeList.get(i)).equals(numeroCard)) {
                                final int indice = i;
                                ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                    // A view built by the adapter and the grid's item id for
                                    // indice are passed, so the grid's item click listener runs as
                                    // it would for a real tap.
                                    listView.performItemClick(listView.getAdapter().getView(indice, null, null), indice, listView.getItemIdAtPosition(indice));
                                    System.gc();
                                });
                                try {
                                    FuncoesGlobal.playSound(R.raw.bipagem_nfc);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Stops at the first match, so if two entries share the same name,
                                // only the lower index is selected.
                                break;
                            }
                        }
                    }

                    try {
                        // Waits one second before re-arming, which also delays the next possible
                        // read.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    activity.selecionarComandasDeListaNFCCaixa(comandasList, comandasNomeList, listView, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
