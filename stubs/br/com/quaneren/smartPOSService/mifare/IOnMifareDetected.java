/*
 * Stand-in for the Caixa smart-POS service's IOnMifareDetected (br.com.quaneren.smartPOSService.mifare), an
 * AIDL callback. Not the vendor's code: a Mifare card read - onDetect(uid) / onFail(message) - as the CaixaActivityMifareDetected* readers override them, and the Stub they extend. The stand-in services
 * call it on their worker thread, as binder callbacks arrive.
 */
package br.com.quaneren.smartPOSService.mifare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOnMifareDetected extends IInterface {

    void onDetect(byte[] uid) throws RemoteException;

    void onFail(String message) throws RemoteException;

    abstract class Stub extends Binder implements IOnMifareDetected {
        private static final String DESCRIPTOR = "br.com.quaneren.smartPOSService.mifare.IOnMifareDetected";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
