/*
 * Receives a broadcast carrying an order and a transaction, and reads the transaction only when
 * the order's keys match the Cielo credentials stored in Constantes.
 */
package raj.cielo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cielo.orders.aidl.ParcelableOrder;
import cielo.orders.aidl.ParcelableTransaction;

import raj.controller.Constantes;

public class LIOCancelationBroadcastReceiver extends BroadcastReceiver {

	/**
	 * The credentials are read from Constantes once per receiver instance, when it is constructed.
	 */
	String MY_CLIENT_ID = Constantes.credenciaisCielo.getClientID();
	String MY_ACCESS_KEY = Constantes.credenciaisCielo.getAccessToken();

	String INTENT_ORDER_KEY = "ORDER";
	String INTENT_TRANSACTION_KEY = "TRANSACTION";
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		ParcelableOrder parcelableOrder = bundle.getParcelable(INTENT_ORDER_KEY);

		// The client ID is compared with the order's access key, and the access token with its
		// secret access key, both ignoring case.
		if(MY_CLIENT_ID.equalsIgnoreCase(parcelableOrder.getAccessKey()) &&
				MY_ACCESS_KEY.equalsIgnoreCase(parcelableOrder.getSecretAccessKey())){
			ParcelableTransaction parcelableTransaction = bundle.getParcelable(INTENT_TRANSACTION_KEY);
		}
	}
}
