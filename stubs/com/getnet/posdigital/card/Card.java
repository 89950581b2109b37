/*
 * Stand-in for the card-reader object returned by the GetNet POS Digital SDK's
 * PosDigital.getCard() (the app never names its type). Not the vendor's code; no reader is driven.
 * Members: stopAllReaders (CaixaActivityCardCallback*) and search, which the missing CaixaActivity
 * needs to start a comanda NFC read (cadastrar/pesquisar/selecionarComanda...NFCGetnet).
 * search(timeout, callback) starts a read on a worker thread: onMessage("APROXIME O CARTÃO"), then,
 * unless stopAllReaders was called meanwhile, onCard for the stand-in card in the field (its UID is
 * read through PosDigital.getMifare().getCardSerialNo). A timeout <= 0 or a missing callback is
 * reported with onError.
 */
package com.getnet.posdigital.card;

import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class Card {

    private static final String TAG = "PosDigitalCard";
    private static final long TEMPO_APROXIMACAO_MS = 200L;

    private final AtomicInteger leitura = new AtomicInteger();

    public Card() {
    }

    public void search(final int timeoutSegundos, final ICardCallback callback) {
        final int minhaLeitura = leitura.incrementAndGet();
        new Thread(() -> {
            try {
                if (callback == null) {
                    return;
                }
                if (timeoutSegundos <= 0) {
                    callback.onError("Tempo de leitura inválido");
                    return;
                }
                callback.onMessage("APROXIME O CARTÃO");
                Thread.sleep(TEMPO_APROXIMACAO_MS);
                if (leitura.get() == minhaLeitura) {
                    callback.onCard(new CardResponse("MIFARE"));
                }
            } catch (RemoteException | InterruptedException e) {
                Log.w(TAG, "leitura interrompida", e);
            }
        }, "getnet-card").start();
    }

    public void stopAllReaders() {
        leitura.incrementAndGet();
    }
}
