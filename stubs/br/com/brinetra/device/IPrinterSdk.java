/*
 * Stand-in for the Justa (brinetra) device SDK's IPrinterSdk (br.com.brinetra.device).
 * Not the vendor's code: print(Bitmap, IPrintStatusCallback), the one call of
 * raj.justa.JustaTerminalHelper and raj.view.ReceiptsFragment. Implemented by the stand-in
 * service (br.com.brinetra.BrinetraSdkService).
 */
package br.com.brinetra.device;

import android.graphics.Bitmap;
import android.os.RemoteException;

import br.com.brinetra.device.callbacks.IPrintStatusCallback;

public interface IPrinterSdk {
    void print(Bitmap bitmap, IPrintStatusCallback callback) throws RemoteException;
}
