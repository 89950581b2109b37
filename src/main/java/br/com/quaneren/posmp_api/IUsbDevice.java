/*
 * Converts an IBinder into an IUsbDevice, returning the in-process object when one is found under
 * the descriptor and otherwise wrapping the binder in a Proxy.
 */
package br.com.quaneren.posmp_api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IUsbDevice extends IInterface {

	/**
	 * {@hide}
	 */
	public static abstract class UsbDeviceStub extends Binder implements
			IUsbDevice {
		
		private static final String DESCRIPTOR = "com.usdk.apiservice.aidl.usbdevice.UUsbDevice";

		public UsbDeviceStub() {

		}

		/**
		 * Cast an IBinder object into an IUsbDevice interface, generating a
		 * proxy if needed.
		 */
		public static IUsbDevice asInterface(final IBinder obj) {
			
			// A null binder yields null rather than a Proxy, so callers must check the result
			// before use.
			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if (iin != null && iin instanceof IUsbDevice) {
				
				return (IUsbDevice) iin;
			}
			
			return new Proxy(obj);
		}

		/**
		 * {@hide}
		 */
		private static class Proxy implements IUsbDevice {
			
			private IBinder remote;

			Proxy(final IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}
		}
	}
}
