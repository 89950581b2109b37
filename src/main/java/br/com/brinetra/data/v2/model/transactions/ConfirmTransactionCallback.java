/*
 * Reports a single success flag to a callback object, possibly in another process, over Binder.
 * Stub.asInterface yields the local object or a Proxy. Proxy.onResponse sends the interface token
 * and the flag as an int in transaction 1, and Stub.onTransact decodes the flag and calls the
 * implementer's onResponse. A fallback registered once through setDefaultImpl receives calls that
 * the remote binder does not handle.
 */
package br.com.brinetra.data.v2.model.transactions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ConfirmTransactionCallback extends IInterface {
    abstract class Stub extends Binder implements ConfirmTransactionCallback {
        private static final String DESCRIPTOR = "br.com.brinetra.data.v2.model.transactions.ConfirmTransactionCallback";
        static final int TRANSACTION_onResponse = 1;

        public Stub() {
            this.attachInterface(this, "br.com.brinetra.data.v2.model.transactions.ConfirmTransactionCallback");
        }

        public static ConfirmTransactionCallback asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("br.com.brinetra.data.v2.model.transactions.ConfirmTransactionCallback");
                return (ConfirmTransactionCallback)(iin != null && iin instanceof ConfirmTransactionCallback ? (ConfirmTransactionCallback)iin : new Proxy(obj));
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface("br.com.brinetra.data.v2.model.transactions.ConfirmTransactionCallback");
                    // Any nonzero int decodes as true; for example 1 gives true and 0 gives false.
                    // No null case exists because the argument is a primitive.
                    boolean _arg0 = 0 != data.readInt();
                    this.onResponse(_arg0);
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString("br.com.brinetra.data.v2.model.transactions.ConfirmTransactionCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ConfirmTransactionCallback {
            /**
             * Shared by every Proxy of this interface in the process and written only through
             * setDefaultImpl.
             */
            public static ConfirmTransactionCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "br.com.brinetra.data.v2.model.transactions.ConfirmTransactionCallback";
            }

            public void onResponse(boolean successful) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("br.com.brinetra.data.v2.model.transactions.ConfirmTransactionCallback");
                    // Encodes true as 1 and false as 0, matching the decoding in onTransact.
                    _data.writeInt(successful ? 1 : 0);
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // When transact returns false and a fallback exists, the fallback receives the
                    // same boolean locally and the reply is left unread.
                    if(!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onResponse(successful);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        /**
         * Stores only the first non-null impl and returns true for it. Null gives false with
         * nothing stored, and a call after storing throws IllegalStateException.
         */
        public static boolean setDefaultImpl(ConfirmTransactionCallback impl) {
            if(Stub.Proxy.sDefaultImpl == null) {
                if(impl != null) {
                    Stub.Proxy.sDefaultImpl = impl;
                    return true;
                }
            } else {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }

            return false;
        }

        public static ConfirmTransactionCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * The Stub is its own Binder, so asBinder returns this.
         */
        public IBinder asBinder() {
            return this;
        }

    }

    void onResponse(boolean successful) throws RemoteException;

    /**
     * A no-op implementation whose asBinder returns null, so it cannot be passed across processes.
     */
    class Default implements ConfirmTransactionCallback {
        public void onResponse(boolean successful) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
