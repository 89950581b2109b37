/*
 * Stand-in for the connectivity object returned by the Caixa smart-POS helper's
 * SmartPosHelper.getConnectivity() (the app never names its type). Not the vendor's code:
 * isConnected() tells whether the helper is bound to the POS services (FuncoesGlobal re-initialises
 * the helper when it is not).
 */
package br.com.quaneren.posmp_api;

public class Connectivity {

    private volatile boolean conectado;

    Connectivity(boolean conectado) {
        this.conectado = conectado;
    }

    public boolean isConnected() {
        return conectado;
    }

    void desconectar() {
        conectado = false;
    }
}
