/*
 * Stand-in for the Justa (brinetra) SDK's Customization (br.com.brinetra.data.v2.model), missing
 * from the in-tree models and read by the in-tree Profile.kt. Not the vendor's code: Profile only
 * writes and reads it through writeToParcel / CREATOR, and nothing in the app sets a
 * customization, so it carries no field.
 */
package br.com.brinetra.data.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Customization implements Parcelable {

    public Customization() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Creator<Customization> CREATOR = new Creator<Customization>() {
        @Override
        public Customization createFromParcel(Parcel parcel) {
            return new Customization();
        }

        @Override
        public Customization[] newArray(int size) {
            return new Customization[size];
        }
    };
}
