/*
 * Stand-in for the Stone POS SDK's PosMifareProvider (br.com.stone.posandroid.providers).
 * Not the vendor's code; no NFC reader is driven. Members: the ones the CaixaActivity*StoneCallback
 * readers call (activateCard, getCardUUID, cancelDetection, powerOff, MifareException) plus the
 * three the missing CaixaActivity needs to build and start the reader (constructor,
 * setConnectionCallback, execute).
 * The card in the reader's field is the stand-in cartaonfc.CartaoNfc.
 * execute() starts a detection: the card "arrives" and onSuccess is called on the main thread.
 * activateCard() fails with MifareException when detection was cancelled or the reader is off.
 */
package br.com.stone.posandroid.providers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cartaonfc.CartaoNfc;
import stone.application.interfaces.StoneCallbackInterface;

public class PosMifareProvider {

    private final Context context;
    private StoneCallbackInterface callback;
    private volatile boolean detectando;
    private volatile boolean cartaoAtivo;

    public PosMifareProvider(Context context) {
        this.context = context;
    }

    public void setConnectionCallback(StoneCallbackInterface callback) {
        this.callback = callback;
    }

    public void execute() {
        detectando = true;
        cartaoAtivo = false;
        final StoneCallbackInterface cb = callback;
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (detectando) {
                    cb.onSuccess();
                } else {
                    cb.onError();
                }
            });
        }
    }

    public void activateCard() throws MifareException {
        if (!detectando) {
            throw new MifareException("Detecção não iniciada ou cancelada");
        }
        cartaoAtivo = true;
    }

    public byte[] getCardUUID() throws MifareException {
        if (!cartaoAtivo) {
            throw new MifareException("Cartão não ativado");
        }
        return CartaoNfc.uid();
    }

    public void cancelDetection() {
        detectando = false;
    }

    public void powerOff() {
        detectando = false;
        cartaoAtivo = false;
    }

    public static class MifareException extends Exception {
        public MifareException(String mensagem) {
            super(mensagem);
        }
    }
}
