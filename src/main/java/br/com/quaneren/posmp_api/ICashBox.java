package br.com.quaneren.posmp_api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * This module is used to control the cash box. <br/>
 * 
 */
public interface ICashBox extends IInterface {
	
	/**
	 * {@hide}
	 */
	public static abstract class CashBoxStub extends Binder implements ICashBox {

		/**
		 * Lookup token for the cash box interface. It must match the service's descriptor exactly.
		 */
		private static final String DESCRIPTOR = "com.usdk.apiservice.aidl.cashbox.UCashBox";

		public CashBoxStub() {

		}

		/**
		 * Cast an IBinder object into an ICashBox interface, generating a proxy
		 * if needed.
		 * 
		 * @return ICashBox interface.<br/>
		 */
		public static ICashBox asInterface(final IBinder obj) {
			
			// Null in, null out, so callers must check before use.
			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if (iin != null && iin instanceof ICashBox) {
				
				return (ICashBox) iin;
			}

			// No local match, so the binder is wrapped in a Proxy.
			return new Proxy(obj);
		}

		/**
		 * {@hide}
		 */
		private static class Proxy implements ICashBox {
			
			/**
			 * Never null, since asInterface returns before constructing a Proxy for a null binder.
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
