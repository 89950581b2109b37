/*
 * Hands a list of Charge objects to a callback object over Binder, in one transaction. A sender
 * gets the callback through Stub.asInterface, which gives either the in-process object or a Proxy.
 * Proxy.onResponse writes the interface token and the typed list and transacts with code 1. The
 * receiving Stub.onTransact rebuilds the list with Charge.CREATOR and passes it to the
 * implementer's onResponse. setDefaultImpl registers, at most once, a fallback for calls the
 * remote binder does not handle.
 */
package br.com.brinetra.data.v2.model.transactions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import br.com.brinetra.data.v2.model.Charge;

import java.util.List;

public interface PendingTransactionsCallback extends IInterface {
    abstract class Stub extends Binder implements PendingTransactionsCallback {
        private static final String DESCRIPTOR = "br.com.brinetra.data.v2.model.transactions.PendingTransactionsCallback";
        static final int TRANSACTION_onResponse = 1;

        public Stub() {
            this.attachInterface(this, "br.com.brinetra.data.v2.model.transactions.PendingTransactionsCallback");
        }

        public static PendingTransactionsCallback asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("br.com.brinetra.data.v2.model.transactions.PendingTransactionsCallback");
                return (PendingTransactionsCallback)(iin != null && iin instanceof PendingTransactionsCallback ? (PendingTransactionsCallback)iin : new Proxy(obj));
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface("br.com.brinetra.data.v2.model.transactions.PendingTransactionsCallback");
                    // Reads the element count written by writeTypedList, then each element. A null
                    // list sent by the proxy arrives as null, and an empty list arrives as an
                    // empty list, with element order kept.
                    List<Charge> _arg0 = data.createTypedArrayList(Charge.CREATOR);
                    this.onResponse(_arg0);
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString("br.com.brinetra.data.v2.model.transactions.PendingTransactionsCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements PendingTransactionsCallback {
            public static PendingTransactionsCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "br.com.brinetra.data.v2.model.transactions.PendingTransactionsCallback";
            }

            public void onResponse(List<Charge> charges) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("br.com.brinetra.data.v2.model.transactions.PendingTransactionsCallback");
                    // Unlike the single-object callbacks, no separate presence flag is written
                    // here. writeTypedList itself records a count, or a negative count for null,
                    // ahead of the elements.
                    _data.writeTypedList(charges);
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // The fallback gets the caller's own list reference, not a copy, so changes it
                    // makes are visible to the caller.
                    if(!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onResponse(charges);
                        return;
                    }

                    // Surfaces any exception the remote side wrote into the reply, and only after
                    // a handled transaction.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        /**
         * Returns true only when storing the first non-null impl. Null returns false, and any
         * later call throws.
         */
        public static boolean setDefaultImpl(PendingTransactionsCallback impl) {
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

        public static PendingTransactionsCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

    }

    void onResponse(List<Charge> charges) throws RemoteException;

    /**
     * A fallback-style implementation that ignores the list and has no binder.
     */
    class Default implements PendingTransactionsCallback {
        public void onResponse(List<Charge> charges) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
