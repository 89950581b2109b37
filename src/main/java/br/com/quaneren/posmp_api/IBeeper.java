/*
 * Resolves an IBinder into an IBeeper, preferring a same-process object found under the descriptor
 * and falling back to a Proxy whose only behaviour is handing back the wrapped binder.
 */
package br.com.quaneren.posmp_api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IBeeper extends IInterface {

	/**
	 * {@hide}
	 */
	public static abstract class BeeperStub extends Binder implements IBeeper {
		
		private static final String DESCRIPTOR = "com.usdk.apiservice.aidl.beeper.UBeeper";

		public BeeperStub() {

		}

		/**
		 * Cast an IBinder object into an IBeeper interface, generating a proxy
		 * if needed.
		 */
		public static IBeeper asInterface(final IBinder obj) {

			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			// An object registered under the descriptor that is not an IBeeper is not cast; it
			// falls through to a new Proxy.
			if (iin != null && iin instanceof IBeeper) {
				
				return (IBeeper) iin;
			}

			return new Proxy(obj);
		}

		/**
		 * {@hide}
		 */
		private static class Proxy implements IBeeper {
			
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
