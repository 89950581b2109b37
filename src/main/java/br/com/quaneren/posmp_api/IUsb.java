/*
 * Maps an IBinder to an IUsb: null stays null, a local IUsb registered under the descriptor is
 * reused, and any other binder gets a fresh Proxy on each call.
 */
package br.com.quaneren.posmp_api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IUsb extends IInterface {
	/**
	 * {@hide}
	 */
	public static abstract class UsbStub extends Binder implements IUsb {
		
		private static final String DESCRIPTOR = "com.usdk.apiservice.aidl.system.usb.UUsb";

		public UsbStub() {

		}

		/**
		 * Cast an IBinder object into an IUsb interface, generating a proxy if
		 * needed.
		 */
		public static IUsb asInterface(final IBinder obj) {
			
			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if (iin != null && iin instanceof IUsb) {
				
				return (IUsb) iin;
			}
			
			return new Proxy(obj);
		}

		/**
		 * {@hide}
		 */
		private static class Proxy implements IUsb {
			
			/**
			 * The wrapped binder, set once in the constructor and returned unchanged by asBinder.
			 */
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
