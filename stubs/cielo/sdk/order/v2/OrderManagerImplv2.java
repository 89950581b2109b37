/*
 * Stand-in for the Cielo LIO SDK's OrderManagerImplv2 (cielo.sdk.order.v2), the parent of the
 * in-tree cielo/sdk/order/v3/OrderManagerImplv3.kt. Not the vendor's code; no LIO order service is
 * bound. Members: the constructor, getRemoteOrderService, getCredentials and the overridable
 * retrieveOrders that the Kotlin subclass uses.
 * The order service is an in-process one holding the LIO's order list for these credentials.
 * No code of the app creates LIO orders, so pages come back empty; a request with blank
 * credentials or a bad page is refused with RemoteException, as the service would refuse it.
 */
package cielo.sdk.order.v2;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import cielo.orders.aidl.IRemoteOrderService;
import cielo.orders.aidl.ParcelableOrder;
import cielo.orders.aidl.ParcelableResultOrders;
import cielo.orders.domain.Credentials;
import cielo.orders.domain.ResultOrders;

public class OrderManagerImplv2 {

    private final Credentials credentials;
    private final Context context;
    private final IRemoteOrderService remoteOrderService;

    public OrderManagerImplv2(Credentials credentials, Context context) {
        this.credentials = credentials;
        this.context = context;
        this.remoteOrderService = context != null ? new ServicoPedidos(credentials) : null;
    }

    public IRemoteOrderService getRemoteOrderService() {
        return remoteOrderService;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public ResultOrders retrieveOrders(int pageSize, int page) throws RemoteException {
        if (remoteOrderService == null || credentials == null) {
            return null;
        }
        ParcelableResultOrders resultado = remoteOrderService.retrieveOrders(pageSize, page, credentials.getClientID(), credentials.getAccessToken());
        return resultado != null ? new ResultOrders(resultado) : null;
    }

    private static final class ServicoPedidos implements IRemoteOrderService {
        private final Credentials credenciais;
        private final List<ParcelableOrder> pedidos = new ArrayList<>();

        ServicoPedidos(Credentials credenciais) {
            this.credenciais = credenciais;
        }

        @Override
        public ParcelableResultOrders retrieveOrders(int pageSize, int page, String clientId, String accessToken) throws RemoteException {
            if (clientId == null || clientId.trim().isEmpty() || accessToken == null || accessToken.trim().isEmpty()
                    || credenciais == null || !clientId.equals(credenciais.getClientID()) || !accessToken.equals(credenciais.getAccessToken())) {
                throw new RemoteException("Credenciais inválidas");
            }
            if (pageSize <= 0 || page < 0) {
                throw new RemoteException("Página inválida");
            }
            synchronized (pedidos) {
                int inicio = Math.min(page * pageSize, pedidos.size());
                int fim = Math.min(inicio + pageSize, pedidos.size());
                return new ParcelableResultOrders(pedidos.subList(inicio, fim), pedidos.size());
            }
        }
    }
}
