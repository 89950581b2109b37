/*
 * Stand-in for the Justa (brinetra) SDK's InitResponseCallback (br.com.brinetra.data.v2.model.init), an AIDL
 * callback missing from the in-tree models. Not the vendor's code: onResponse(InitResponse) for
 * the service's answer to init (raj.justa.JustaTerminalHelper overrides onResponse with throws RemoteException), and the Stub the app extends, in the pattern of the in-tree PaymentResponseCallback.
 * The stand-in service calls it on the thread that made the request, as an in-process binder does.
 */
package br.com.brinetra.data.v2.model.init;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface InitResponseCallback extends IInterface {

    void onResponse(InitResponse response) throws RemoteException;

    abstract class Stub extends Binder implements InitResponseCallback {
        private static final String DESCRIPTOR = "br.com.brinetra.data.v2.model.init.InitResponseCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
