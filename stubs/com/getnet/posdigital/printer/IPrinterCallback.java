/*
 * Stand-in for the GetNet POS Digital SDK's IPrinterCallback (com.getnet.posdigital.printer), an
 * AIDL callback. Not the vendor's code: onSuccess / onError(code) as FuncoesGlobal overrides them
 * (with throws RemoteException), and the Stub it extends. Called on the stand-in printer's worker
 * thread, as binder callbacks arrive.
 */
package com.getnet.posdigital.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterCallback extends IInterface {

    void onSuccess() throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IPrinterCallback {
        private static final String DESCRIPTOR = "com.getnet.posdigital.printer.IPrinterCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
