/*
 * Carries an optional numeric code plus message and description texts through a Parcel. Fields are
 * read back in the same order they were written.
 */
package br.com.brinetra.data.v2.model

import android.os.Parcel
import android.os.Parcelable

data class ResponseError(
    var code: Int? = null,
    var message: String? = null,
    var description: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable code is written as a presence flag followed by the value
        val code = this.code
        if (code == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(code)
        }
        parcel.writeString(message)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResponseError> {
        override fun createFromParcel(parcel: Parcel): ResponseError {
            // The flag is read first and the value only when the flag is nonzero: code 404 is
            // stored as 1 then 404, while null is stored as a lone 0, so no second int is
            // consumed.
            return ResponseError(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ResponseError?> {
            return arrayOfNulls(size)
        }
    }
}
