/*
 * Stand-in for the Caixa smart-POS Mifare reader (reached as SmartPosHelper.getMifare(); the app
 * keeps it in Constantes.mifareServiceCaixa and calls open()/close() in the
 * CaixaActivityMifareDetected* readers). Not the vendor's code; no NFC chip is read.
 * Members: open, close, and searchCard, which CaixaActivity.LeitorMifareCaixa calls to start a comanda
 * NFC read. searchCard(callback) waits on a worker thread for the stand-in card and calls
 * onDetect(uid) on it, unless the reader was closed meanwhile; a closed reader answers
 * onFail. The card is the stand-in cartaonfc.CartaoNfc.
 */
package br.com.quaneren.posmp_api.mifare;

import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import br.com.quaneren.smartPOSService.mifare.IOnMifareDetected;
import cartaonfc.CartaoNfc;

public class MifareService {

    private static final String TAG = "QuanerenMifare";
    private static final long TEMPO_APROXIMACAO_MS = 200L;

    private final AtomicInteger sessao = new AtomicInteger();
    private volatile boolean aberto;

    public MifareService() {
    }

    public void open() {
        aberto = true;
        sessao.incrementAndGet();
    }

    public void close() {
        aberto = false;
        sessao.incrementAndGet();
    }

    public void searchCard(final IOnMifareDetected callback) {
        final int minhaSessao = sessao.get();
        final boolean pronto = aberto;
        new Thread(() -> {
            if (callback == null) {
                return;
            }
            try {
                if (!pronto) {
                    callback.onFail("Leitor fechado");
                    return;
                }
                Thread.sleep(TEMPO_APROXIMACAO_MS);
                if (aberto && sessao.get() == minhaSessao) {
                    callback.onDetect(CartaoNfc.uid());
                }
            } catch (RemoteException | InterruptedException e) {
                Log.w(TAG, "leitura interrompida", e);
            }
        }, "caixa-mifare").start();
    }
}
