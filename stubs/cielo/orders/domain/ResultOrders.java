/*
 * Stand-in for the Cielo LIO SDK's ResultOrders (cielo.orders.domain). Not the vendor's code:
 * built by the in-tree OrderManagerImplv3.kt from the service's ParcelableResultOrders.
 */
package cielo.orders.domain;

import cielo.orders.aidl.ParcelableResultOrders;

public class ResultOrders {

    private final ParcelableResultOrders resultado;

    public ResultOrders(ParcelableResultOrders resultado) {
        this.resultado = resultado;
    }
}
