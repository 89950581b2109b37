/*
 * Holds five optional pinpad display texts so they can pass between Android components in a
 * Parcel. Strings are stored by position only, with no names or tags, so writeToParcel and
 * createFromParcel must keep the same field order; swapping two lines on one side would silently
 * swap the messages.
 */
package br.com.brinetra.data.v2.model

import android.os.Parcel
import android.os.Parcelable

data class PinpadMessages(
    var approvedMessage: String? = null,
    var declinedMessage: String? = null,
    var initializationMessage: String? = null,
    var mainMessage: String? = null,
    var processingMessage: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(approvedMessage)
        parcel.writeString(declinedMessage)
        parcel.writeString(initializationMessage)
        parcel.writeString(mainMessage)
        parcel.writeString(processingMessage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PinpadMessages> {
        override fun createFromParcel(parcel: Parcel): PinpadMessages {
            // Arguments are evaluated left to right, so each readString lines up with the matching
            // write in writeToParcel.
            return PinpadMessages(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PinpadMessages?> {
            return arrayOfNulls(size)
        }
    }
}
