/*
 * Stand-in for the Justa (brinetra) SDK's CancelationResponseCallback (br.com.brinetra.data.v2.model.cancelation), an AIDL
 * callback missing from the in-tree models. Not the vendor's code: onResponse(CancelationResponse) for
 * the service's answer to a cancel (raj.justa.JustaTerminalHelper), and the Stub the app extends, in the pattern of the in-tree PaymentResponseCallback.
 * The stand-in service calls it on the thread that made the request, as an in-process binder does.
 */
package br.com.brinetra.data.v2.model.cancelation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface CancelationResponseCallback extends IInterface {

    void onResponse(CancelationResponse response) throws RemoteException;

    abstract class Stub extends Binder implements CancelationResponseCallback {
        private static final String DESCRIPTOR = "br.com.brinetra.data.v2.model.cancelation.CancelationResponseCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
