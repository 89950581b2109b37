/*
 * Sends a menu selection request (title, option strings, optional timeout) through an Android
 * Parcel and rebuilds it with the nested Creator. Both sides must keep the order title, list,
 * timeout.
 */
package br.com.brinetra.data.v2.model.callbacks

import android.os.Parcel
import android.os.Parcelable

data class GetMenuSelectionRequest(
    var title: String? = null,
    var optionList: List<String>? = null,
    var timeout: Int? = null
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // writeStringList also records a null list, and createStringArrayList returns null for it.
        // This keeps a missing list distinct from an empty one.
        parcel.writeStringList(optionList)
        // Presence flag (0 = null, 1 = present) followed by the value
        if (timeout == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // For example, timeout = 30 writes 1 then 30, while null writes only 0.
            parcel.writeInt(timeout!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GetMenuSelectionRequest> {
        override fun createFromParcel(parcel: Parcel): GetMenuSelectionRequest {
            // The arguments are read in write order; the last one consumes the presence flag
            // before the timeout value.
            return GetMenuSelectionRequest(
                parcel.readString(),
                parcel.createStringArrayList(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<GetMenuSelectionRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetMenuSelectionRequest> = Creator()
    }
}
