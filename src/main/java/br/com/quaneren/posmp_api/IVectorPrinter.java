/*
 * Wraps an IBinder as an IVectorPrinter: asInterface checks for null, then asks the binder for a
 * local interface under the descriptor, and wraps anything else in a Proxy.
 */
package br.com.quaneren.posmp_api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IVectorPrinter extends IInterface {

	/**
	 * {@hide}
	 */
	public static abstract class VectorPrinterStub extends Binder implements
			IVectorPrinter {
		
		private static final String DESCRIPTOR = "com.usdk.apiservice.aidl.vectorprinter.UVectorPrinter";

		public VectorPrinterStub() {

		}

		/**
		 * Cast an IBinder object into an IVectorPrinter interface, generating a
		 * proxy if needed.
		 */
		public static IVectorPrinter asInterface(final IBinder obj) {

			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if (iin != null && iin instanceof IVectorPrinter) {
				
				return (IVectorPrinter) iin;
			}

			// Reached for binders from another process, or local ones whose interface is missing
			// or of another type; the Proxy declares no calls beyond asBinder.
			return new Proxy(obj);
		}

		/**
		 * {@hide}
		 */
		private static class Proxy implements IVectorPrinter {
			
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
