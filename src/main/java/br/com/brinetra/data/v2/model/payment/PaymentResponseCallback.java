/*
 * Delivers a PaymentResponse to a callback object that may live in another process, over Binder.
 * Stub.asInterface turns an IBinder into this interface. Proxy.onResponse parcels the response and
 * sends transaction 1, and the receiving Stub.onTransact rebuilds the response and calls the
 * implementer's onResponse. If the remote binder reports the call as unhandled, Proxy hands it to
 * one process-wide fallback registered through setDefaultImpl. Default is an implementation that
 * does nothing.
 */
package br.com.brinetra.data.v2.model.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PaymentResponseCallback extends IInterface {
    void onResponse(PaymentResponse paymentResponse) throws RemoteException;

    abstract class Stub extends Binder implements PaymentResponseCallback {
        private static final String DESCRIPTOR = "br.com.brinetra.data.v2.model.payment.PaymentResponseCallback";
        /**
         * Transaction code for onResponse. Proxy sends it and onTransact switches on it, so both
         * sides must agree or the call falls through to Binder's own handling.
         */
        static final int TRANSACTION_onResponse = 1;

        public Stub() {
            this.attachInterface(this, "br.com.brinetra.data.v2.model.payment.PaymentResponseCallback");
        }

        public static PaymentResponseCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("br.com.brinetra.data.v2.model.payment.PaymentResponseCallback");
                // A null binder yields null. A binder whose local interface is already this type
                // is returned as is, so in-process calls skip parceling. Any other binder is
                // wrapped in a new Proxy on every call.
                return (PaymentResponseCallback) (iin != null && iin instanceof PaymentResponseCallback ? (PaymentResponseCallback) iin : new Proxy(obj));
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onResponse:
                    data.enforceInterface("br.com.brinetra.data.v2.model.payment.PaymentResponseCallback");
                    PaymentResponse _arg0;
                    // The leading int is a presence flag written by Proxy. 0 means the sender
                    // passed null; any other value means a PaymentResponse follows and is read
                    // with its CREATOR.
                    if (0 != data.readInt()) {
                        _arg0 = (PaymentResponse) PaymentResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    this.onResponse(_arg0);
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString("br.com.brinetra.data.v2.model.payment.PaymentResponseCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements PaymentResponseCallback {
            public static PaymentResponseCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "br.com.brinetra.data.v2.model.payment.PaymentResponseCallback";
            }

            public void onResponse(PaymentResponse paymentResponse) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("br.com.brinetra.data.v2.model.payment.PaymentResponseCallback");
                    if (paymentResponse != null) {
                        _data.writeInt(TRANSACTION_onResponse);
                        paymentResponse.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.mRemote.transact(TRANSACTION_onResponse, _data, _reply, 0);
                    // A false return from transact means the remote side did not handle the code.
                    // With a registered default, the call is replayed locally on it and
                    // readException is skipped; otherwise the reply is checked as usual.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onResponse(paymentResponse);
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
         * Returns true only for the first non-null impl. A null impl returns false and leaves the
         * fallback unset. Any call after a successful one throws IllegalStateException, even when
         * it passes the same object.
         */
        public static boolean setDefaultImpl(PaymentResponseCallback impl) {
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

        public static PaymentResponseCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

    }

    class Default implements PaymentResponseCallback {
        public void onResponse(PaymentResponse paymentResponse) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
