/*
 * Stand-in for the Cielo LIO SDK's IRemoteOrderService (cielo.orders.aidl). Not the vendor's code:
 * the one call the in-tree OrderManagerImplv3.kt makes on the LIO order service.
 */
package cielo.orders.aidl;

import android.os.RemoteException;

public interface IRemoteOrderService {
    ParcelableResultOrders retrieveOrders(int pageSize, int page, String clientId, String accessToken) throws RemoteException;
}
