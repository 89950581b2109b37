/*
 * Stand-in for the Cielo LIO SDK's ParcelableTransaction (cielo.orders.aidl). Not the vendor's
 * code: only the type of the "TRANSACTION" extra that raj.cielo.LIOCancelationBroadcastReceiver
 * reads (it uses no member of it).
 */
package cielo.orders.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableTransaction implements Parcelable {

    public ParcelableTransaction() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ParcelableTransaction> CREATOR = new Creator<ParcelableTransaction>() {
        @Override
        public ParcelableTransaction createFromParcel(Parcel source) {
            return new ParcelableTransaction();
        }

        @Override
        public ParcelableTransaction[] newArray(int size) {
            return new ParcelableTransaction[size];
        }
    };
}
