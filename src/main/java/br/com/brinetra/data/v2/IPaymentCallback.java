/*
 * Defines a Binder callback channel over which one process sends another text notifications with
 * an optional status and command, PIN messages, QR code data, and requests for clear data or a
 * menu choice. A caller gets an IPaymentCallback from Stub.asInterface. In the same process that
 * is the Stub itself and calls are direct; otherwise it is a Proxy that writes each call into a
 * Parcel and sends it under a transaction code. On the receiving side Stub.onTransact reads the
 * Parcel back in the same order and calls the method the implementer supplies. The clear data and
 * menu requests also carry a callback binder, so the receiver can answer later through
 * GetClearDataFinishedCallback or GetMenuSelectionFinishedCallback.
 */
package br.com.brinetra.data.v2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import br.com.brinetra.data.v2.enums.AbecsCommands;
import br.com.brinetra.data.v2.enums.TransactionStatus;
import br.com.brinetra.data.v2.model.callbacks.GetClearDataFinishedCallback;
import br.com.brinetra.data.v2.model.callbacks.GetClearDataRequest;
import br.com.brinetra.data.v2.model.callbacks.GetMenuSelectionFinishedCallback;
import br.com.brinetra.data.v2.model.callbacks.GetMenuSelectionRequest;

public interface IPaymentCallback extends IInterface {

    /**
     * Receiving end: subclass it and implement the five methods, then hand this Binder to the
     * other process.
     */
    public static abstract class Stub extends Binder implements IPaymentCallback {

        /**
         * Every request starts with this token and enforceInterface checks it, so both sides must
         * use the exact same string; queryLocalInterface also uses it as the lookup key.
         */
        private static final String DESCRIPTOR = "br.com.brinetra.data.v2.IPaymentCallback";

        /**
         * Transaction codes shared by Proxy and onTransact. A code must mean the same method on
         * both sides, so a new method takes a new number and never reuses one.
         */
        static final int TRANSACTION_notification = 1;

        static final int TRANSACTION_pinNotification = 2;

        static final int TRANSACTION_startGetClearData = 3;

        static final int TRANSACTION_startGetMenuSelection = 4;

        static final int TRANSACTION_qrCodeGenerated = 5;

        /**
         * Registering this object under DESCRIPTOR lets asInterface in the same process find it
         * through queryLocalInterface and skip parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null, so a missing callback stays null rather than becoming a
         * Proxy.
         */
        public static IPaymentCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // This is non-null only when the binder is a local object registered for this
            // descriptor; the instanceof check still guards the cast.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPaymentCallback) {
                return (IPaymentCallback) iin;
            }
            // The object is remote, so every call on the returned object goes through transact.
            return new IPaymentCallback.Stub.Proxy(obj);
        }

        /**
         * Dispatches an incoming call by code and returns true once it is handled. Unknown codes
         * go to Binder's own handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the system query for the interface name, without checking a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_notification: {
                    // Throws SecurityException if the caller's token is not DESCRIPTOR, before any
                    // argument is read.
                    data.enforceInterface(descriptor);
                    String message = data.readString();
                    TransactionStatus status;
                    // Each nullable parcelable is preceded by a flag int: non-zero means the
                    // object's body follows, zero means null. For notification("msg", null, cmd)
                    // the Parcel holds the token, "msg", 0, 1 and then cmd's fields, so status
                    // stays null and command is rebuilt here.
                    if (0 != data.readInt()) {
                        status = br.com.brinetra.data.v2.enums.TransactionStatus.CREATOR.createFromParcel(data);
                    } else {
                        status = null;
                    }

                    AbecsCommands command;
                    // Reads must follow the Proxy's write order: the status flag and body first,
                    // then the command.
                    if (0 != data.readInt()) {
                        command = br.com.brinetra.data.v2.enums.AbecsCommands.CREATOR.createFromParcel(data);
                    } else {
                        command = null;
                    }

                    notification(message, status, command);
                    // Writes the no-exception header that readException on the calling side
                    // consumes before returning normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pinNotification: {
                    data.enforceInterface(descriptor);
                    String message = data.readString();
                    int typeId = data.readInt();
                    pinNotification(message, typeId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startGetClearData: {
                    data.enforceInterface(descriptor);

                    GetClearDataRequest request;
                    if (0 != data.readInt()) {
                        request = br.com.brinetra.data.v2.model.callbacks.GetClearDataRequest.CREATOR.createFromParcel(data);
                    } else {
                        request = null;
                    }
                    // A null binder gives a null callback. Otherwise the receiver gets a Proxy
                    // back to the sender's callback object, or that object itself in the same
                    // process.
                    GetClearDataFinishedCallback finishedCallback = GetClearDataFinishedCallback.Stub.asInterface(data.readStrongBinder());
                    startGetClearData(request, finishedCallback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startGetMenuSelection: {
                    data.enforceInterface(descriptor);

                    GetMenuSelectionRequest request;
                    if (0 != data.readInt()) {
                        request = br.com.brinetra.data.v2.model.callbacks.GetMenuSelectionRequest.CREATOR.createFromParcel(data);
                    } else {
                        request = null;
                    }
                    GetMenuSelectionFinishedCallback finishedCallback = GetMenuSelectionFinishedCallback.Stub.asInterface(data.readStrongBinder());
                    startGetMenuSelection(request, finishedCallback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_qrCodeGenerated: {
                    data.enforceInterface(descriptor);

                    // Read as a string and then an int, the order in which the Proxy's
                    // qrCodeGenerated writes qrCodeData and width.
                    String qrCode = data.readString();
                    int qrType = data.readInt();

                    qrCodeGenerated(qrCode, qrType);
                    reply.writeNoException();

                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Installs one process-wide fallback for every Proxy of this interface, used when transact
         * returns false. Once a fallback is set, any further call throws, even with null. Before
         * that, null returns false and leaves none set.
         */
        public static boolean setDefaultImpl(IPaymentCallback impl) {

            if (Proxy.sDefaultImpl != null) {

                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (null != impl) {

                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IPaymentCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side: holds the remote binder and turns each method into one synchronous
         * transaction.
         */
        private static class Proxy implements IPaymentCallback {

            private IBinder mRemote;

            /**
             * Shared by all Proxy instances and written only through Stub.setDefaultImpl.
             */
            public static IPaymentCallback sDefaultImpl;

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
            public void notification(String message, TransactionStatus status, AbecsCommands command) throws RemoteException {

                // Pooled Parcels; both are recycled in finally whether the call returns, falls
                // back or throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // Must be written first so the Stub's enforceInterface accepts the request.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);

                    // Presence flag for the nullable status; onTransact reads it back in the same
                    // position.
                    if (null != status) {
                        data.writeInt(1);
                        status.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    if (null != command) {
                        data.writeInt(1);
                        command.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Flags 0 makes this a two-way call that blocks until the receiver has written
                    // its reply. A false result means the receiver did not handle the code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_notification, data, reply, 0);
                    // When the code was not handled and a default implementation is set in this
                    // process, the call goes to it instead and the reply is ignored.
                    if (!_status && IPaymentCallback.Stub.getDefaultImpl() != null) {
                        IPaymentCallback.Stub.getDefaultImpl().notification(message, status, command);
                        return;
                    }
                    // Rethrows an exception the receiving side wrote into the reply; after
                    // writeNoException it returns quietly.
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pinNotification(String message, int typeId) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    data.writeInt(typeId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_pinNotification, data, reply, 0);
                    if (!_status && IPaymentCallback.Stub.getDefaultImpl() != null) {
                        IPaymentCallback.Stub.getDefaultImpl().pinNotification(message, typeId);
                        return;
                    }
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startGetClearData(GetClearDataRequest request, GetClearDataFinishedCallback finishedCallback) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    if (null != request) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Sends the callback's binder, or null, so the receiver can call back into
                    // this process later.
                    data.writeStrongBinder(((null != finishedCallback) ? finishedCallback.asBinder() : null));

                    boolean _status = mRemote.transact(Stub.TRANSACTION_startGetClearData, data, reply, 0);
                    if (!_status && IPaymentCallback.Stub.getDefaultImpl() != null) {
                        IPaymentCallback.Stub.getDefaultImpl().startGetClearData(request, finishedCallback);
                        return;
                    }
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startGetMenuSelection(GetMenuSelectionRequest request, GetMenuSelectionFinishedCallback finishedCallback) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (null != request) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(((null != finishedCallback) ? finishedCallback.asBinder() : null));

                    boolean _status = mRemote.transact(Stub.TRANSACTION_startGetMenuSelection, data, reply, 0);
                    if (!_status && IPaymentCallback.Stub.getDefaultImpl() != null) {
                        IPaymentCallback.Stub.getDefaultImpl().startGetMenuSelection(request, finishedCallback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void qrCodeGenerated(String qrCodeData, int width) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(qrCodeData);
                    // width is sent as the int that the Stub reads into qrType.
                    data.writeInt(width);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_qrCodeGenerated, data, reply, 0);
                    if (!_status && IPaymentCallback.Stub.getDefaultImpl() != null) {
                        IPaymentCallback.Stub.getDefaultImpl().qrCodeGenerated(qrCodeData, width);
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

    /**
     * status and command arrive as null whenever the sender passed null.
     */
    void notification(String message, TransactionStatus status, AbecsCommands command) throws RemoteException;

    void pinNotification(String message, int typeId) throws RemoteException;

    /**
     * Both request and finishedCallback may be null if the sender passed null, so check them
     * before answering.
     */
    void startGetClearData(GetClearDataRequest request, GetClearDataFinishedCallback finishedCallback) throws RemoteException;

    void startGetMenuSelection(GetMenuSelectionRequest request, GetMenuSelectionFinishedCallback finishedCallback) throws RemoteException;

    void qrCodeGenerated(String qrCodeData, int width) throws RemoteException;

    /**
     * No-op implementation for when an instance is needed with no remote side; asBinder returns
     * null because nothing is attached.
     */
    class Default implements IPaymentCallback {

        @Override
        public void notification(String message, TransactionStatus status, AbecsCommands command) throws RemoteException {

        }

        @Override
        public void pinNotification(String message, int typeId) throws RemoteException {

        }

        @Override
        public void startGetClearData(GetClearDataRequest request, GetClearDataFinishedCallback finishedCallback) throws RemoteException {

        }

        @Override
        public void startGetMenuSelection(GetMenuSelectionRequest request, GetMenuSelectionFinishedCallback finishedCallback) throws RemoteException {

        }

        @Override
        public void qrCodeGenerated(String qrCodeData, int width) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
