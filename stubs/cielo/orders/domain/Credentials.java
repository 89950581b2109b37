/*
 * Stand-in for the Cielo LIO SDK's Credentials (cielo.orders.domain). Not the vendor's code:
 * the client id and access token of the app's LIO integration, read by
 * raj.cielo.LIOCancelationBroadcastReceiver and the in-tree OrderManagerImplv3.kt
 * (Constantes.credenciaisCielo holds one).
 */
package cielo.orders.domain;

public class Credentials {

    private final String clientID;
    private final String accessToken;

    public Credentials(String clientID, String accessToken) {
        this.clientID = clientID;
        this.accessToken = accessToken;
    }

    public String getClientID() {
        return clientID;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
