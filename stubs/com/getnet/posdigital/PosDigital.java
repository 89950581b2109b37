/*
 * Stand-in for the GetNet POS Digital SDK's PosDigital (com.getnet.posdigital).
 * Not the vendor's code; no GetNet service is bound. Members: register, unregister, getInstance,
 * isInitiated, getMifare, getCard, getPrinter and the BindCallback interface
 * (BloqueioTeclasActivitySemBack, FuncoesGlobal printing, CaixaActivityCardCallback*).
 * register(context, callback) "binds" the service: the instance becomes initiated and
 * callback.onConnected() is called on the main thread, as a service connection is; a null context
 * is reported with onError. unregister stops the readers and leaves the instance not initiated.
 * getMifare / getCard / getPrinter throw IllegalStateException while not registered (the callers
 * catch it), as the SDK's service is not there yet.
 */
package com.getnet.posdigital;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.getnet.posdigital.card.Card;
import com.getnet.posdigital.mifare.Mifare;
import com.getnet.posdigital.printer.Printer;

public class PosDigital {

    private static final PosDigital INSTANCIA = new PosDigital();

    private final Mifare mifare = new Mifare();
    private final Card card = new Card();
    private final Printer printer = new Printer();
    private volatile boolean iniciado;

    private PosDigital() {
    }

    public interface BindCallback {
        void onError(Exception e);

        void onConnected();

        void onDisconnected();
    }

    public static void register(Context context, final BindCallback callback) {
        final boolean conectou = context != null;
        if (conectou) {
            INSTANCIA.iniciado = true;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (conectou) {
                    callback.onConnected();
                } else {
                    callback.onError(new IllegalArgumentException("Contexto nulo"));
                }
            });
        }
    }

    public static void unregister(Context context) {
        INSTANCIA.card.stopAllReaders();
        INSTANCIA.iniciado = false;
    }

    public static PosDigital getInstance() {
        return INSTANCIA;
    }

    public boolean isInitiated() {
        return iniciado;
    }

    public Mifare getMifare() {
        exigirRegistro();
        return mifare;
    }

    public Card getCard() {
        exigirRegistro();
        return card;
    }

    public Printer getPrinter() {
        exigirRegistro();
        return printer;
    }

    private void exigirRegistro() {
        if (!iniciado) {
            throw new IllegalStateException("PosDigital não registrado: chame PosDigital.register");
        }
    }
}
