/*
 * Describes a terminal's model, software versions, serial number, manufacturer and contactless
 * support, and moves that record through a Parcel. The six nullable strings come first and the
 * flag comes last. createFromParcel reads them by position in the same order, so a new field must
 * be inserted at the same spot on both sides.
 */
package br.com.brinetra.data.v2.model

import android.os.Parcel
import android.os.Parcelable

data class TerminalInfo(
    var model: String? = null,
    var osVersion: String? = null,
    var specVersion: String? = null,
    var serialNumber: String? = null,
    var manufacturerName: String? = null,
    var manufacturerVersion: String? = null,
    var contactlessSupported: Boolean = false
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(model)
        parcel.writeString(osVersion)
        parcel.writeString(specVersion)
        parcel.writeString(serialNumber)
        parcel.writeString(manufacturerName)
        parcel.writeString(manufacturerVersion)
        // The flag is stored as an int, 1 for true and 0 for false.
        parcel.writeInt(if (contactlessSupported) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TerminalInfo> {
        override fun createFromParcel(parcel: Parcel): TerminalInfo {
            // The int is the last value read, and any nonzero value becomes contactlessSupported =
            // true.
            return TerminalInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TerminalInfo?> {
            return arrayOfNulls(size)
        }
    }
}
