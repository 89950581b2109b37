/*
 * Stand-in for the Cielo LIO SDK's ParcelableResultOrders (cielo.orders.aidl). Not the vendor's
 * code: one page of orders as the order service returns it to the in-tree OrderManagerImplv3.kt.
 */
package cielo.orders.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ParcelableResultOrders implements Parcelable {

    private final List<ParcelableOrder> orders;
    private final int totalItems;

    public ParcelableResultOrders(List<ParcelableOrder> orders, int totalItems) {
        this.orders = orders != null ? new ArrayList<>(orders) : new ArrayList<>();
        this.totalItems = totalItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(orders);
        dest.writeInt(totalItems);
    }

    public static final Creator<ParcelableResultOrders> CREATOR = new Creator<ParcelableResultOrders>() {
        @Override
        public ParcelableResultOrders createFromParcel(Parcel source) {
            List<ParcelableOrder> pedidos = source.createTypedArrayList(ParcelableOrder.CREATOR);
            return new ParcelableResultOrders(pedidos, source.readInt());
        }

        @Override
        public ParcelableResultOrders[] newArray(int size) {
            return new ParcelableResultOrders[size];
        }
    };
}
