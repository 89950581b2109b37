/*
 * Wraps a single Customization for Parcel transport. The profile writes no data of its own, so its
 * parcel layout is exactly Customization's, and reading has to go through Customization.CREATOR to
 * stay in step with writing.
 */
package br.com.brinetra.data.v2.model

import android.os.Parcel
import android.os.Parcelable

data class Profile(
    var customization: Customization
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        customization.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Profile> {
        override fun createFromParcel(parcel: Parcel): Profile {
            return Profile(Customization.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<Profile?> {
            return arrayOfNulls(size)
        }
    }
}
