/*
 * Overrides paged order retrieval so the remote order service also receives the stored client ID
 * and access token.
 */
package cielo.sdk.order.v3

import android.content.Context
import android.os.RemoteException
import cielo.orders.aidl.IRemoteOrderService
import cielo.orders.aidl.ParcelableResultOrders
import cielo.orders.domain.Credentials
import cielo.orders.domain.ResultOrders
import cielo.sdk.order.v2.OrderManagerImplv2

open class OrderManagerImplv3(credentials: Credentials, context: Context) :
    OrderManagerImplv2(credentials, context) {

    @Throws(RemoteException::class)
    override fun retrieveOrders(pageSize: Int, page: Int): ResultOrders? {
        val remoteOrderService: IRemoteOrderService? = remoteOrderService
        // A null service or a null reply gives null, and credentials must be non-null once a
        // service is present, or !! throws.
        val parcelableResultOrders: ParcelableResultOrders? = remoteOrderService
            ?.retrieveOrders(pageSize, page, credentials!!.clientID, credentials!!.accessToken)
        return if (parcelableResultOrders != null) ResultOrders(parcelableResultOrders) else null
    }
}
