/*
 * Stand-in for the Justa (brinetra) device SDK's IPrintStatusCallback
 * (br.com.brinetra.device.callbacks), an AIDL callback. Not the vendor's code: finished(PrintStatus)
 * as raj.justa.JustaTerminalHelper and raj.view.ReceiptsFragment override it, and the Stub they
 * extend. The stand-in printer calls it on its worker thread (off the main thread, as
 * ReceiptsFragment expects).
 */
package br.com.brinetra.device.callbacks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import br.com.brinetra.data.v2.enums.PrintStatus;

public interface IPrintStatusCallback extends IInterface {

    void finished(PrintStatus status) throws RemoteException;

    abstract class Stub extends Binder implements IPrintStatusCallback {
        private static final String DESCRIPTOR = "br.com.brinetra.device.callbacks.IPrintStatusCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
