/*
 * Transfers the outcome of initialization (an initialized flag, optional TerminalInfo, and
 * optional lists of CardBrand and ErrorMessage) through a Parcel. writeToParcel emits the flag,
 * then for each nullable member a 0/1 presence marker followed by its content, with lists also
 * prefixed by their element count. CREATOR.createFromParcel mirrors this sequence to rebuild the
 * response. Any change to the order or markers on one side must be repeated on the other, or later
 * fields are read from the wrong offsets.
 */
package br.com.brinetra.data.v2.model.init

import android.os.Parcel
import android.os.Parcelable

import br.com.brinetra.data.v2.enums.CardBrand
import br.com.brinetra.data.v2.model.ErrorMessage
import br.com.brinetra.data.v2.model.TerminalInfo

data class InitResponse constructor(
    var initialized: Boolean = false,
    var terminalInfo: TerminalInfo? = null,
    var availableBrands: List<CardBrand>? = null,
    var errors: List<ErrorMessage>? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (initialized) 1 else 0)

        if (terminalInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            terminalInfo!!.writeToParcel(parcel, flags)
        }

        // CardBrand elements are written by their own writeToParcel, so a list of three brands
        // becomes 1, 3 and three CardBrand blocks back to back.
        if (availableBrands == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(availableBrands!!.size)
            for (brand in availableBrands!!) {
                brand.writeToParcel(parcel, flags)
            }
        }

        if (errors == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(errors!!.size)
            for (message in errors!!) {
                message.writeToParcel(parcel, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<InitResponse> {
        override fun createFromParcel(parcel: Parcel): InitResponse {

            // Reads proceed strictly in write order: flag, terminal info, brands, then errors.
            val isInitialized = parcel.readInt() != 0

            val terminalInfo = if(parcel.readInt() == 0)
                null
            else
                TerminalInfo.CREATOR.createFromParcel(parcel)

            val availableBrands = if (parcel.readInt() == 0)
                null
            else {
                // The count read here sizes the ArrayList and bounds the loop; a count of 0 yields
                // an empty list rather than null.
                val size = parcel.readInt()
                val list = ArrayList<CardBrand>(size)
                for (i in 0 until size) {
                    list.add(CardBrand.CREATOR.createFromParcel(parcel))
                }
                list
            }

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

            return InitResponse(isInitialized, terminalInfo, availableBrands, errors)
        }

        override fun newArray(size: Int): Array<InitResponse?> {
            return arrayOfNulls(size)
        }
    }

}
