package br.com.quaneren.posmp_api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * {@hide}
 */
public interface IWifiDock extends IInterface {

	/**
	 * {@hide}
	 */
	public static abstract class WifiDockStub extends Binder implements
			IWifiDock {
		
		/**
		 * Token written first into both requests below. It must match the service's descriptor.
		 */
		private static final String DESCRIPTOR = "com.usdk.apiservice.aidl.dock.UWifiDock";

		public static final int DEFAULT_FLAG;

		static {
			DEFAULT_FLAG = 0;
		}

		public WifiDockStub() {

		}

		/**
		 * Cast an IBinder object into an IWifiDock interface, generating a
		 * proxy if needed.
		 */
		public static IWifiDock asInterface(final IBinder obj) {

			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if (iin != null && iin instanceof IWifiDock) {
				
				return (IWifiDock) iin;
			}

			return new Proxy(obj);			
		}

		/**
		 * {@hide}
		 */
		private static class Proxy implements IWifiDock {
			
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

				// Pooled parcels are recycled in finally, on success or on any exception.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				IBinder result = null;
				
				try {
					
					// Token first, then the name. The service reads them in this order.
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(serviceName);

					// transaction code 5: getService; a failed transaction is not handled
					if (!remote.transact(5, data, reply, 0)) {
						int unused = WifiDockStub.DEFAULT_FLAG;
					}
					// Surfaces a remote exception before the binder is read. Swapping these two
					// lines would misread the reply.
					reply.readException();
					// May be null if the service has no binder under that name.
					result = reply.readStrongBinder();

				} finally {
					
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public IBinder getDockService(final String serviceName) throws RemoteException {
				
				// Same layout as getService. Only the transaction code differs (6 versus 5), so
				// the two codes must stay distinct and match the service.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				IBinder result = null;

				try {
					
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(serviceName);

					// transaction code 6: getDockService; a failed transaction is not handled
					if (!remote.transact(6, data, reply, 0)) {
						int unused = WifiDockStub.DEFAULT_FLAG;
					}

					// Must precede readStrongBinder so a remote exception is thrown instead of
					// being parsed as the binder.
					reply.readException();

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

	/**
	 * Requests a dock service binder by name.
	 */
	IBinder getDockService(String serviceName) throws RemoteException;
}
