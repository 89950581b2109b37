/*
 * Carries the fields of a GetClearDataRequest through an Android Parcel. writeToParcel writes them
 * in a fixed order: message index, description, title, alphaNumeric, minSize, maxSize, timeout.
 * Creator.createFromParcel reads them back in that same order, so a change to one must be matched
 * in the other. CREATOR is the static field Android looks up to rebuild instances.
 */
package br.com.brinetra.data.v2.model.callbacks

import android.os.Parcel
import android.os.Parcelable
import br.com.brinetra.data.v2.enums.GetClearDataMessageIndex

data class GetClearDataRequest(
    var messageIndex: GetClearDataMessageIndex? = GetClearDataMessageIndex.Undefined,
    var description: String? = null,
    var title: String? = null,
    var alphaNumeric: Boolean = false,
    var minSize: Int? = null,
    var maxSize: Int? = null,
    var timeout: Int? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by a presence flag (0 = null, 1 = present)
        val messageIndex = messageIndex
        if (messageIndex == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The enum writes itself, so the reader must call GetClearDataMessageIndex.CREATOR at
            // this same position.
            messageIndex.writeToParcel(parcel, flags)
        }
        parcel.writeString(description)
        parcel.writeString(title)
        // The Boolean is stored as an int; the reader treats any nonzero value as true.
        parcel.writeInt(if (alphaNumeric) 1 else 0)
        if (minSize == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The !! is needed because a var property is not smart-cast after the null check. For
            // example, minSize = 4 writes 1 then 4, while null writes only 0.
            parcel.writeInt(minSize!!)
        }
        if (maxSize == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(maxSize!!)
        }
        if (timeout == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(timeout!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GetClearDataRequest> {
        override fun createFromParcel(parcel: Parcel): GetClearDataRequest {
            // Kotlin evaluates arguments left to right, so each presence flag is read just before
            // its value, matching the write order.
            return GetClearDataRequest(
                if (parcel.readInt() == 0) null else GetClearDataMessageIndex.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<GetClearDataRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetClearDataRequest> = Creator()
    }
}
