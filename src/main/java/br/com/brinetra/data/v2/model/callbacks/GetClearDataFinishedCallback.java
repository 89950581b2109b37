/*
 * Binder interface through which the side that received startGetClearData reports back, either
 * with getClearDataFinished and a string or with getClearDataAborted and no data. Stub receives
 * and dispatches the calls, Proxy packs each call into a Parcel and sends it synchronously, and
 * Default ignores both. IPaymentCallback.Stub wraps the binder sent with startGetClearData through
 * asInterface here, so the receiver's calls land on the sender's Stub.
 */
package br.com.brinetra.data.v2.model.callbacks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GetClearDataFinishedCallback extends IInterface {

    public static abstract class Stub extends Binder implements GetClearDataFinishedCallback {

        /**
         * enforceInterface checks this token on each call and queryLocalInterface uses it as its
         * key; it must equal what the Proxy writes.
         */
        private static final String DESCRIPTOR = "br.com.brinetra.data.v2.model.callbacks.GetClearDataFinishedCallback";

        /**
         * These codes belong to this interface only and don't clash with IPaymentCallback's,
         * because each binder dispatches its own codes.
         */
        static final int TRANSACTION_getClearDataFinished = 1;

        static final int TRANSACTION_getClearDataAborted = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself when it is local, and a Proxy otherwise.
         */
        public static GetClearDataFinishedCallback asInterface(IBinder obj) {
            IInterface iin;
            if (obj == null) {
                return null;
            }
            iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof GetClearDataFinishedCallback) {
                return (GetClearDataFinishedCallback) iin;
            }
            return new GetClearDataFinishedCallback.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getClearDataFinished: {

                    // Rejects a request whose token is not DESCRIPTOR, before the string is read.
                    data.enforceInterface(descriptor);
                    // The only argument. It may be null, since Parcel carries a null string as
                    // null.
                    String clearData = data.readString();
                    getClearDataFinished(clearData);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getClearDataAborted: {
                    // The aborted call carries nothing after the token.
                    data.enforceInterface(descriptor);
                    getClearDataAborted();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Same one-shot rule as IPaymentCallback: a second call throws once a fallback is set, and
         * null returns false.
         */
        public static boolean setDefaultImpl(GetClearDataFinishedCallback impl) {

            if (Proxy.sDefaultImpl != null) {

                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (null != impl) {

                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static GetClearDataFinishedCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements GetClearDataFinishedCallback {

            private IBinder mRemote;

            /**
             * Fallback shared by every Proxy of this interface; used only when transact returns
             * false.
             */
            public static GetClearDataFinishedCallback sDefaultImpl;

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
            public void getClearDataFinished(String clearData) throws RemoteException {

                // Both Parcels are recycled in finally on every path.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(clearData);
                    // Blocking two-way call. False means the code was not handled, and the call
                    // then goes to the default implementation if one is set.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getClearDataFinished, data, reply, 0);
                    if (!_status && GetClearDataFinishedCallback.Stub.getDefaultImpl() != null) {
                        GetClearDataFinishedCallback.Stub.getDefaultImpl().getClearDataFinished(clearData);
                        return;
                    }
                    // Rethrows any exception the receiver wrote; otherwise returns normally.
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getClearDataAborted() throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getClearDataAborted, data, reply, 0);
                    if (!_status && GetClearDataFinishedCallback.Stub.getDefaultImpl() != null) {
                        GetClearDataFinishedCallback.Stub.getDefaultImpl().getClearDataAborted();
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

    void getClearDataFinished(String arg) throws RemoteException;

    void getClearDataAborted() throws RemoteException;

    /**
     * No-op implementation whose asBinder returns null, so it cannot be sent across processes.
     */
    class Default implements GetClearDataFinishedCallback {

        @Override
        public void getClearDataFinished(String arg) throws RemoteException {

        }

        @Override
        public void getClearDataAborted() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
