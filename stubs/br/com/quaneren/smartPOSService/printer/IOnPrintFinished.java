/*
 * Stand-in for the Caixa smart-POS service's IOnPrintFinished (br.com.quaneren.smartPOSService.printer), an
 * AIDL callback. Not the vendor's code: the end of a print job - onSuccess() / onFailed(error, message) - as FuncoesGlobal overrides them (printFileCaixa, QR prints, impressaoComprovanteCaixa), and the Stub they extend. The stand-in services
 * call it on their worker thread, as binder callbacks arrive.
 */
package br.com.quaneren.smartPOSService.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOnPrintFinished extends IInterface {

    void onSuccess() throws RemoteException;

    void onFailed(int error, String message) throws RemoteException;

    abstract class Stub extends Binder implements IOnPrintFinished {
        private static final String DESCRIPTOR = "br.com.quaneren.smartPOSService.printer.IOnPrintFinished";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
