/*
 * Sends a ReportResponse across processes to a callback through Binder. Proxy is used on the
 * sending side and Stub on the receiving side. The sender gets the interface from Stub.asInterface
 * and calls onResponse. Proxy writes the interface token, then a presence flag and an optional
 * ReportResponse, and the receiver's onTransact reads them back in that same order before invoking
 * onResponse. A fallback set once with setDefaultImpl takes calls that the remote binder leaves
 * unhandled.
 */
package br.com.brinetra.data.v2.model.report;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ReportResponseCallback extends IInterface {
    abstract class Stub extends Binder implements ReportResponseCallback {
        private static final String DESCRIPTOR = "br.com.brinetra.data.v2.model.report.ReportResponseCallback";
        static final int TRANSACTION_onResponse = 1;

        public Stub() {
            this.attachInterface(this, "br.com.brinetra.data.v2.model.report.ReportResponseCallback");
        }

        public static ReportResponseCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("br.com.brinetra.data.v2.model.report.ReportResponseCallback");
                return (ReportResponseCallback)(iin != null && iin instanceof ReportResponseCallback ? (ReportResponseCallback)iin : new Proxy(obj));
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                // The literal 1 here and in Proxy's transact call has the same value as
                // TRANSACTION_onResponse, so changing the constant alone would not move either
                // side.
                case 1:
                    data.enforceInterface("br.com.brinetra.data.v2.model.report.ReportResponseCallback");
                    ReportResponse _arg0;
                    if(0 != data.readInt()) {
                        _arg0 = (ReportResponse) ReportResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    this.onResponse(_arg0);
                    // Writing the no-exception marker first is what lets the sender's
                    // readException treat the reply as a success.
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query by writing the same string that
                // getInterfaceDescriptor returns, without touching onResponse.
                case 1598968902:
                    reply.writeString("br.com.brinetra.data.v2.model.report.ReportResponseCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ReportResponseCallback {
            /**
             * Static, so one fallback serves every Proxy of this interface in the process; only
             * setDefaultImpl assigns it.
             */
            public static ReportResponseCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "br.com.brinetra.data.v2.model.report.ReportResponseCallback";
            }

            public void onResponse(ReportResponse actionResponse) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("br.com.brinetra.data.v2.model.report.ReportResponseCallback");
                    if(actionResponse != null) {
                        _data.writeInt(1);
                        actionResponse.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Flags 0 makes this a blocking call: the sender waits until the remote
                    // onTransact has returned and filled _reply.
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    if(!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onResponse(actionResponse);
                        return;
                    }

                    // Rethrows an exception that the remote side wrote into the reply. On success
                    // it only consumes the marker.
                    _reply.readException();
                } finally {
                    // Both pooled parcels go back in finally, so they are released even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        public static boolean setDefaultImpl(ReportResponseCallback impl) {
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

        public static ReportResponseCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

    }

    void onResponse(ReportResponse reportResponse) throws RemoteException;

    /**
     * Every method is a no-op, and asBinder returns null, so an instance has no binder to hand to
     * another process.
     */
    class Default implements ReportResponseCallback {
        public void onResponse(ReportResponse actionResponse) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
