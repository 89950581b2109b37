/*
 * Marshals a cancellation result (a canceled flag, an optional Charge and an optional list of
 * ErrorMessage) into a Parcel and rebuilds it through CREATOR. Each nullable part is preceded by a
 * 0/1 presence marker, and the list also by its size, so writeToParcel and createFromParcel must
 * walk the fields in exactly the same order.
 */
package br.com.brinetra.data.v2.model.cancelation

import android.os.Parcel
import android.os.Parcelable

import br.com.brinetra.data.v2.model.Charge
import br.com.brinetra.data.v2.model.ErrorMessage

data class CancelationResponse constructor(
    var canceled: Boolean = false,
    var charge: Charge? = null,
    var errors: List<ErrorMessage>? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (canceled) 1 else 0)

        // Marker 0 means absent; with 1 the Charge writes its own fields right after, and
        // Charge.CREATOR reads them back from that same position.
        if (charge == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            charge!!.writeToParcel(parcel, flags)
        }

        if (errors == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // For a two-item list the layout is 1, 2, then each message's fields in turn; an empty
            // list writes 1, 0 and reads back as an empty list, not null.
            parcel.writeInt(errors!!.size)
            for (message in errors!!) {
                message.writeToParcel(parcel, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<CancelationResponse> {
        override fun createFromParcel(parcel: Parcel): CancelationResponse {
            val canceled = parcel.readInt() != 0

            val charge = if (parcel.readInt() == 0)
                null
            else
                Charge.CREATOR.createFromParcel(parcel)

            val errors = if (parcel.readInt() == 0)
                null
            else {
                val size = parcel.readInt()
                val list = ArrayList<ErrorMessage>(size)
                for (i in 0 until size) {
                    list.add(ErrorMessage.CREATOR.createFromParcel(parcel))
                }
                list
            }

            return CancelationResponse(canceled, charge, errors)
        }

        override fun newArray(size: Int): Array<CancelationResponse?> {
            return arrayOfNulls(size)
        }
    }

}
