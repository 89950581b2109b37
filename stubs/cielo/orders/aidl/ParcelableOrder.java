/*
 * Stand-in for the Cielo LIO SDK's ParcelableOrder (cielo.orders.aidl). Not the vendor's code:
 * the order carried in the "ORDER" extra of the LIO cancellation broadcast, with the two keys
 * raj.cielo.LIOCancelationBroadcastReceiver compares with Constantes.credenciaisCielo.
 */
package cielo.orders.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableOrder implements Parcelable {

    private final String accessKey;
    private final String secretAccessKey;

    public ParcelableOrder(String accessKey, String secretAccessKey) {
        this.accessKey = accessKey;
        this.secretAccessKey = secretAccessKey;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessKey);
        dest.writeString(secretAccessKey);
    }

    public static final Creator<ParcelableOrder> CREATOR = new Creator<ParcelableOrder>() {
        @Override
        public ParcelableOrder createFromParcel(Parcel source) {
            return new ParcelableOrder(source.readString(), source.readString());
        }

        @Override
        public ParcelableOrder[] newArray(int size) {
            return new ParcelableOrder[size];
        }
    };
}
