/*
 * PosDigital card callback for the finish-comandas grid. onCard reads the card serial, and a
 * worker thread searches comandasNomeList for the first equal entry; on a match it taps that grid
 * cell on the UI thread and plays R.raw.bipagem_nfc. A match does not end reading: in both cases
 * the readers are stopped, the thread sleeps one second and selecionarComandasDeListaNFCGetnet
 * re-arms detection. Several comandas can therefore be picked in turn while
 * CaixaActivity.dialogFinalizarComandaAberto stays true. onError stops the readers and re-arms at
 * once.
 */
package raj.view;

import android.app.Activity;
import android.widget.GridView;

import com.getnet.posdigital.PosDigital;
import com.getnet.posdigital.card.CardResponse;
import com.getnet.posdigital.card.ICardCallback;

import java.util.ArrayList;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;

import rajtecnologia.pdv.R;

class CaixaActivityCardCallbackSelecionarComandas extends ICardCallback.Stub {
    final CaixaActivity activity;
    final ArrayList comandasList;
    /**
     * Parallel to comandasList: the search loop is bounded by comandasList.size() but reads this
     * list at the same index, so it must be at least as long and kept in the same order.
     */
    final ArrayList comandasNomeList;
    final GridView listView;

    CaixaActivityCardCallbackSelecionarComandas(CaixaActivity activity, ArrayList comandasList, ArrayList comandasNomeList, GridView listView) {
        this.activity = activity;
        this.comandasList = comandasList;
        this.comandasNomeList = comandasNomeList;
        this.listView = listView;
    }

    @Override
    public void onCard(CardResponse cardResponse) {
        String numeroCard = "";
        try {
            numeroCard = PosDigital.getInstance().getMifare().getCardSerialNo(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String numeroCardFinal = numeroCard;

        new Thread(() -> {
            try {
                if (!CaixaActivity.dialogFinalizarComandaAberto) {
                    return;
                }

                if (!CaixaActivity.dialogFinalizarComandaAberto) {
                    return;
                }

                if (numeroCardFinal != null && !numeroCardFinal.isEmpty()) {
                    for (int i = 0; i < comandasList.size(); i++) {
                        if (((String) comandasNomeList.get(i)).equals(numeroCardFinal)) {
                            final int indice = i;
                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                // performItemClick needs a View, so the adapter builds one for
                                // indice, and the grid supplies the item id; the grid's
                                // OnItemClickListener then gets the same position and id a real
                                // tap would give.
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

                PosDigital.getInstance().getCard().stopAllReaders();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity.selecionarComandasDeListaNFCGetnet(comandasList, comandasNomeList, listView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void onError(String s) {
        try {
            PosDigital.getInstance().getCard().stopAllReaders();
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.selecionarComandasDeListaNFCGetnet(comandasList, comandasNomeList, listView);
    }

    @Override
    public void onMessage(String s) {
        // vazio
    }
}
