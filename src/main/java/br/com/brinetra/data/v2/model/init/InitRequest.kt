/*
 * Packs the parameters for initialization (application token, name, version, activation code,
 * optional PinpadMessages and a useOnlySdk flag) into a Parcel and restores them via CREATOR and
 * the private Parcel constructor. That constructor must consume values in exactly the order
 * writeToParcel emits them.
 */
package br.com.brinetra.data.v2.model.init

import android.os.Parcel
import android.os.Parcelable

import br.com.brinetra.data.v2.model.PinpadMessages

data class InitRequest(
    var applicationToken: String? = null,
    var applicationName: String? = null,
    var applicationVersion: String? = null,
    var activationCode: String? = null,
    var pinpadMessages: PinpadMessages? = null,
    var useOnlySdk: Boolean = false
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        applicationToken = parcel.readString(),
        applicationName = parcel.readString(),
        applicationVersion = parcel.readString(),
        activationCode = parcel.readString(),
        pinpadMessages = if (parcel.readInt() == 0)
            null
        else
            PinpadMessages.CREATOR.createFromParcel(parcel),
        useOnlySdk = parcel.readInt() != 0
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The four strings are written directly because Parcel.writeString accepts null, so they
        // need no presence marker.
        parcel.writeString(applicationToken)
        parcel.writeString(applicationName)
        parcel.writeString(applicationVersion)
        parcel.writeString(activationCode)

        if (pinpadMessages == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            pinpadMessages!!.writeToParcel(parcel, flags)
        }

        // Written last, so the constructor reads it after the nested PinpadMessages data; moving
        // it would shift every later read.
        parcel.writeInt(if (useOnlySdk) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<InitRequest> {
        override fun createFromParcel(parcel: Parcel): InitRequest {
            return InitRequest(parcel)
        }

        override fun newArray(size: Int): Array<InitRequest?> {
            return arrayOfNulls(size)
        }
    }
}
