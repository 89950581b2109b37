/*
 * Stand-in for the GetNet POS Digital SDK's ICardCallback (com.getnet.posdigital.card), an AIDL
 * callback. Not the vendor's code: the three callbacks the CaixaActivityCardCallback* readers
 * override, and the Stub they extend. The stand-in card reader calls them on its own worker
 * thread, as binder callbacks arrive.
 */
package com.getnet.posdigital.card;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICardCallback extends IInterface {

    void onCard(CardResponse cardResponse) throws RemoteException;

    void onError(String message) throws RemoteException;

    void onMessage(String message) throws RemoteException;

    abstract class Stub extends Binder implements ICardCallback {
        private static final String DESCRIPTOR = "com.getnet.posdigital.card.ICardCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
