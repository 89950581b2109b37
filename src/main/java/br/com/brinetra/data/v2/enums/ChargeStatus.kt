/*
 * Maps charge status codes to enum constants and carries them through Android Parcels by ordinal
 * rather than by code. Code 3 is unused.
 */
package br.com.brinetra.data.v2.enums

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

enum class ChargeStatus(val value: Int): Parcelable {
    Undefined(0),
    Authorized(1),
    PreAuthorized(2),
    Canceled(4),
    Partial(5),
    NotAuthorized(6),
    Pending(7),
    PendingCancel(8);

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChargeStatus> = object : Parcelable.Creator<ChargeStatus> {
            override fun createFromParcel(parcel: Parcel): ChargeStatus {
                // Indexes by the ordinal from writeToParcel, so Canceled travels as 3 though its
                // code is 4. Out-of-range indexes throw.
                return ChargeStatus.entries.toTypedArray()[parcel.readInt()]
            }

            override fun newArray(size: Int): Array<ChargeStatus?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromInt(value: Int): ChargeStatus {
            // Code 3 and any other unlisted code resolve to Undefined, the same constant that code
            // 0 names.
            return entries.firstOrNull { op -> op.value == value }
                ?: Undefined
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ordinal)
    }

    fun toInt(): Int {
        return value
    }

    override fun describeContents(): Int {
        return 0
    }
}
