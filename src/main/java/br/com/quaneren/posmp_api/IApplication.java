/*
 * Turns an IBinder into an IApplication: asInterface returns null for a null binder, the local
 * object when the binder answers the descriptor with an IApplication, and otherwise a Proxy that
 * wraps the binder.
 */
package br.com.quaneren.posmp_api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IApplication extends IInterface {

	/**
	 * {@hide}
	 */
	public static abstract class ApplicationStub extends Binder implements
			IApplication {
		
		/**
		 * Token passed to queryLocalInterface; only a local object registered under this exact
		 * string is returned directly.
		 */
		private static final String DESCRIPTOR = "com.usdk.apiservice.aidl.system.application.UApplication";

		public ApplicationStub() {

		}

		/**
		 * Cast an IBinder object into an IApplication interface, generating a
		 * proxy if needed.
		 */
		public static IApplication asInterface(final IBinder obj) {

			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if (iin != null && iin instanceof IApplication) {
				
				return (IApplication) iin;
			}

			return new Proxy(obj);
		}

		/**
		 * {@hide}
		 */
		private static class Proxy implements IApplication {
			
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
