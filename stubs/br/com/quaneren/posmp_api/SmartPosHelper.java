/*
 * Stand-in for the Caixa smart-POS helper (br.com.quaneren.posmp_api.SmartPosHelper).
 * Not the vendor's code; no POS service is bound. Members: getInstance, init, getConnectivity,
 * getPrinter (FuncoesGlobal printFileCaixa, QR prints, impressaoComprovanteCaixa), and getMifare,
 * the card reader whose open()/close() the CaixaActivityMifareDetected* readers call through
 * Constantes.mifareServiceCaixa (the missing Constantes/CaixaActivity take it from here).
 * getInstance() is null until init(context, status); init with a context and ACTIVE connects
 * (getConnectivity().isConnected() true), with INACTIVE or no context the helper is created but
 * not connected, and getPrinter / getMifare then throw IllegalStateException (the callers catch
 * it), as the POS services are not reachable.
 */
package br.com.quaneren.posmp_api;

import android.content.Context;

import br.com.quaneren.posmp_api.mifare.MifareService;
import br.com.quaneren.posmp_api.printer.PrinterService;
import br.com.quaneren.posmp_api.store.AppStatus;

public class SmartPosHelper {

    private static volatile SmartPosHelper instancia;

    private final Connectivity connectivity;
    private final PrinterService printer = new PrinterService();
    private final MifareService mifare = new MifareService();

    private SmartPosHelper(boolean conectado) {
        this.connectivity = new Connectivity(conectado);
    }

    public static SmartPosHelper getInstance() {
        return instancia;
    }

    public static synchronized void init(Context context, AppStatus status) {
        SmartPosHelper anterior = instancia;
        if (anterior != null) {
            anterior.connectivity.desconectar();
        }
        instancia = new SmartPosHelper(context != null && status == AppStatus.ACTIVE);
    }

    public Connectivity getConnectivity() {
        return connectivity;
    }

    public PrinterService getPrinter() {
        exigirConexao();
        return printer;
    }

    public MifareService getMifare() {
        exigirConexao();
        return mifare;
    }

    private void exigirConexao() {
        if (!connectivity.isConnected()) {
            throw new IllegalStateException("SmartPosHelper sem conexão com os serviços do POS");
        }
    }
}
