/*
 * Carries a cancellation request (an nsu string, two flags and an entry amount) across an Android
 * Parcel. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order, and CREATOR routes unmarshalling into that constructor.
 */
package br.com.brinetra.data.v2.model.cancelation

import android.os.Parcel
import android.os.Parcelable

data class CancelationRequest(
    val nsu: String,
    val isReversal: Boolean = false,
    val isPartial: Boolean = false,
    val entryAmount: Long = 0
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        nsu = parcel.readString()!!,
        isReversal = parcel.readInt() != 0,
        isPartial = parcel.readInt() != 0,
        entryAmount = parcel.readLong()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nsu)
        parcel.writeInt(if (isReversal) 1 else 0)
        parcel.writeInt(if (isPartial) 1 else 0)
        parcel.writeLong(entryAmount)
    }

    companion object CREATOR : Parcelable.Creator<CancelationRequest> {
        override fun createFromParcel(parcel: Parcel): CancelationRequest {
            return CancelationRequest(parcel)
        }

        override fun newArray(size: Int): Array<CancelationRequest?> {
            return arrayOfNulls(size)
        }
    }
}
