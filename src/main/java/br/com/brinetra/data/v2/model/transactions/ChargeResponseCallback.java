/*
 * Lets a sender pass a ChargeResponse, or null, to a callback object over Binder. The sender
 * obtains a ChargeResponseCallback through Stub.asInterface, which returns either the in-process
 * object or a Proxy around a remote binder. Calling onResponse on the Proxy flattens the argument
 * into a Parcel and transacts, and the Stub subclass on the far side unflattens it in onTransact
 * and runs its own onResponse. setDefaultImpl installs a fallback used when the remote binder does
 * not handle the call.
 */
package br.com.brinetra.data.v2.model.transactions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ChargeResponseCallback extends IInterface {
    void onResponse(ChargeResponse chargeResponse) throws RemoteException;

    abstract class Stub extends Binder implements ChargeResponseCallback {
        private static final String DESCRIPTOR = "br.com.brinetra.data.v2.model.transactions.ChargeResponseCallback";
        static final int TRANSACTION_onResponse = 1;

        public Stub() {
            // Attaching under the descriptor lets queryLocalInterface find this object, so
            // asInterface returns it directly for callers in the same process.
            this.attachInterface(this, "br.com.brinetra.data.v2.model.transactions.ChargeResponseCallback");
        }

        public static ChargeResponseCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("br.com.brinetra.data.v2.model.transactions.ChargeResponseCallback");
                return (ChargeResponseCallback) (iin != null && iin instanceof ChargeResponseCallback ? (ChargeResponseCallback) iin : new Stub.Proxy(obj));
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onResponse:
                    // Checks the interface token that Proxy wrote before the payload. A parcel
                    // carrying a different descriptor fails here, before any ChargeResponse bytes
                    // are read.
                    data.enforceInterface("br.com.brinetra.data.v2.model.transactions.ChargeResponseCallback");
                    ChargeResponse _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = (ChargeResponse) ChargeResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    this.onResponse(_arg0);
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString("br.com.brinetra.data.v2.model.transactions.ChargeResponseCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ChargeResponseCallback {
            public static ChargeResponseCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "br.com.brinetra.data.v2.model.transactions.ChargeResponseCallback";
            }

            public void onResponse(ChargeResponse chargeResponse) throws RemoteException {
                // Parcels come from a shared pool and must be recycled exactly once, which the
                // finally block below does.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("br.com.brinetra.data.v2.model.transactions.ChargeResponseCallback");
                    if (chargeResponse != null) {
                        // The constant's value 1 doubles as the non-null flag. onTransact only
                        // tests for nonzero, so any nonzero value would read the same.
                        _data.writeInt(Stub.TRANSACTION_onResponse);
                        chargeResponse.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onResponse, _data, _reply, 0);
                    // The fallback receives the original chargeResponse object rather than a
                    // parcelled copy, and no exception from the reply is read on this path.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onResponse(chargeResponse);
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
         * One-shot registration: returns true when the first non-null impl is stored, false for
         * null, and throws once a fallback is already present.
         */
        public static boolean setDefaultImpl(ChargeResponseCallback impl) {
            if (Stub.Proxy.sDefaultImpl == null) {
                if (impl != null) {
                    Stub.Proxy.sDefaultImpl = impl;
                    return true;
                }
            } else {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }

            return false;
        }

        public static ChargeResponseCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * Stub is itself the Binder object, so the binder handed to other processes is this
         * instance.
         */
        public IBinder asBinder() {
            return this;
        }

    }

    class Default implements ChargeResponseCallback {
        public void onResponse(ChargeResponse chargeResponse) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
