/*
 * Binder interface through which the side that received startGetMenuSelection reports back:
 * getMenuSelectionFinished carries one int and getMenuSelectionAborted carries nothing. Stub turns
 * incoming transactions into calls on the implementer, Proxy turns calls into blocking
 * transactions, and Default does nothing. IPaymentCallback.Stub wraps the binder sent with
 * startGetMenuSelection through asInterface here, so the receiver's answer reaches the sender's
 * Stub in its own process.
 */
package br.com.brinetra.data.v2.model.callbacks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GetMenuSelectionFinishedCallback extends IInterface {

    public static abstract class Stub extends Binder implements GetMenuSelectionFinishedCallback {

        /**
         * Token written first by the Proxy and checked by enforceInterface; it is also the key
         * queryLocalInterface matches.
         */
        private static final String DESCRIPTOR = "br.com.brinetra.data.v2.model.callbacks.GetMenuSelectionFinishedCallback";

        /**
         * These codes are local to this interface, and the Proxy and onTransact must agree on
         * them.
         */
        static final int TRANSACTION_getMenuSelectionFinished = 1;

        static final int TRANSACTION_getMenuSelectionAborted = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when it is in the same process, and a
         * Proxy otherwise.
         */
        public static GetMenuSelectionFinishedCallback asInterface(IBinder obj) {
            IInterface iin;
            if (obj == null) {
                return null;
            }
            iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof GetMenuSelectionFinishedCallback) {
                return (GetMenuSelectionFinishedCallback) iin;
            }
            return new GetMenuSelectionFinishedCallback.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getMenuSelectionFinished: {

                    data.enforceInterface(descriptor);
                    // The int is passed through unchecked; no range is enforced on either side, so
                    // its meaning rests on the two parties.
                    int arg = data.readInt();

                    getMenuSelectionFinished(arg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMenuSelectionAborted: {

                    // Token check only; no argument follows for the abort.
                    data.enforceInterface(descriptor);
                    getMenuSelectionAborted();
                    reply.writeNoException();

                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * One fallback per process: any call after it is set throws, and passing null before then
         * returns false.
         */
        public static boolean setDefaultImpl(GetMenuSelectionFinishedCallback impl) {

            if (Proxy.sDefaultImpl != null) {

                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (null != impl) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static GetMenuSelectionFinishedCallback getDefaultImpl() {

            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {

            return this;
        }

        private static class Proxy implements GetMenuSelectionFinishedCallback {

            /**
             * Fallback shared by all Proxy instances, set only through Stub.setDefaultImpl.
             */
            public static GetMenuSelectionFinishedCallback sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {

                return mRemote;
            }

            public String getInterfaceDescriptor() {

                return DESCRIPTOR;
            }

            @Override
            public void getMenuSelectionFinished(int arg) throws RemoteException {
                // Pooled Parcels, recycled in finally even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(arg);
                    // Blocks until the receiver replies. False means the code was not handled, and
                    // the call is then handed to the default implementation if one exists.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getMenuSelectionFinished, data, reply, 0);
                    if (!_status && GetMenuSelectionFinishedCallback.Stub.getDefaultImpl() != null) {
                        GetMenuSelectionFinishedCallback.Stub.getDefaultImpl().getMenuSelectionFinished(arg);
                        return;
                    }
                    // Rethrows an exception the receiver wrote into the reply.
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getMenuSelectionAborted() throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the token under the abort code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getMenuSelectionAborted, data, reply, 0);
                    if (!_status && GetMenuSelectionFinishedCallback.Stub.getDefaultImpl() != null) {
                        GetMenuSelectionFinishedCallback.Stub.getDefaultImpl().getMenuSelectionAborted();
                        return;
                    }
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void getMenuSelectionFinished(int arg) throws RemoteException;

    void getMenuSelectionAborted() throws RemoteException;

    class Default implements GetMenuSelectionFinishedCallback {

        @Override
        public void getMenuSelectionFinished(int arg) throws RemoteException {

        }

        @Override
        public void getMenuSelectionAborted() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
