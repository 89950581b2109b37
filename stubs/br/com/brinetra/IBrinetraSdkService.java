/*
 * Stand-in for the Justa (brinetra) payment service's AIDL interface IBrinetraSdkService
 * (br.com.brinetra), missing from the in-tree SDK. Not the vendor's code: the calls
 * raj.justa.JustaTerminalHelper makes (init, getMerchantData, pay, charge, cancel, abortOperation,
 * getDeviceSdk) and Stub.asInterface.
 * No Justa payment app (br.com.brinetra.smartpostef) exists here: asInterface returns the binder's
 * own interface when it is an in-process IBrinetraSdkService (e.g. from BrinetraSdkService.onBind),
 * and otherwise - a null binder, as Robolectric hands to onServiceConnected by default, or a foreign
 * one - the in-process stand-in terminal of BrinetraSdkService.
 */
package br.com.brinetra;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import br.com.brinetra.data.v2.model.MerchantData;
import br.com.brinetra.data.v2.model.cancelation.CancelationRequest;
import br.com.brinetra.data.v2.model.cancelation.CancelationResponseCallback;
import br.com.brinetra.data.v2.model.init.InitRequest;
import br.com.brinetra.data.v2.model.init.InitResponseCallback;
import br.com.brinetra.data.v2.model.payment.PaymentRequest;
import br.com.brinetra.data.v2.model.payment.PaymentResponseCallback;
import br.com.brinetra.data.v2.model.transactions.ChargeRequest;
import br.com.brinetra.data.v2.model.transactions.ChargeResponseCallback;
import br.com.brinetra.device.IDeviceSdk;

public interface IBrinetraSdkService extends IInterface {

    void init(InitRequest request, InitResponseCallback callback) throws RemoteException;

    MerchantData getMerchantData() throws RemoteException;

    void pay(PaymentRequest request, PaymentResponseCallback callback) throws RemoteException;

    void charge(ChargeRequest request, ChargeResponseCallback callback) throws RemoteException;

    void cancel(CancelationRequest request, CancelationResponseCallback callback) throws RemoteException;

    void abortOperation() throws RemoteException;

    IDeviceSdk getDeviceSdk() throws RemoteException;

    abstract class Stub extends Binder implements IBrinetraSdkService {
        private static final String DESCRIPTOR = "br.com.brinetra.IBrinetraSdkService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBrinetraSdkService asInterface(IBinder obj) {
            if (obj != null) {
                IInterface local = obj.queryLocalInterface(DESCRIPTOR);
                if (local instanceof IBrinetraSdkService) {
                    return (IBrinetraSdkService) local;
                }
            }
            return BrinetraSdkService.terminal();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
