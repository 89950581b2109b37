package br.com.quaneren.posmp_api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBtDock extends IInterface {

	/**
	 * {@hide}
	 */
	public static abstract class BtDockStub extends Binder implements IBtDock {

		/**
		 * Token written first in every request. It must match what the service expects, or the
		 * call is refused.
		 */
		private static final String DESCRIPTOR = "com.usdk.apiservice.aidl.dock.UBTDock";

		public static final int DEFAULT_FLAG;

		static {
			DEFAULT_FLAG = 0;
		}

		public BtDockStub() {

		}

		/**
		 * Cast an IBinder object into an IBtDock interface, generating a proxy
		 * if needed.
		 */
		public static IBtDock asInterface(final IBinder obj) {

			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if (iin != null && iin instanceof IBtDock) {
				
				return (IBtDock) iin;
			}

			return new Proxy(obj);
		}

		/**
		 * {@hide}
		 */
		private static class Proxy implements IBtDock {
			
			private IBinder remote;

			Proxy(final IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public IBinder getService(final String serviceName) throws RemoteException {

				// Both parcels come from the pool. The finally block returns them even when
				// transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				IBinder result = null;

				try {
					
					// Request layout is the token, then the name. It must stay in the order the
					// service reads them.
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(serviceName);

					// transaction code 2: getService; a failed transaction is not handled
					if (!remote.transact(2, data, reply, 0)) {
						int unused = BtDockStub.DEFAULT_FLAG;
					}

					// Rethrows any exception the service wrote into the reply, so it must run
					// before the binder is read.
					reply.readException();

					// Null when the service sends back no binder for that name.
					result = reply.readStrongBinder();

				} finally {
					
					reply.recycle();
					data.recycle();
				}

				return result;
			}
		}

	}

	/**
	 * Requests a service binder by name from the dock.
	 * 
	 * @param serviceName
	 *            The name of the service to retrieve.
	 * @return The binder returned by the remote side.
	 * @exception RemoteException
	 *                Raised when the remote call fails.
	 */
	IBinder getService(String serviceName) throws RemoteException;

}
