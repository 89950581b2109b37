/*
 * Stand-in for the device SDK object returned by the Justa (brinetra) service's getDeviceSdk()
 * (the app never names its type). Not the vendor's code: only getPrinterSdk(), used by
 * raj.justa.JustaTerminalHelper.
 */
package br.com.brinetra.device;

import android.os.RemoteException;

public interface IDeviceSdk {
    IPrinterSdk getPrinterSdk() throws RemoteException;
}
