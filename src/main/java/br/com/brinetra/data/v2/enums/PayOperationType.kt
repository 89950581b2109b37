/*
 * Maps pay operation codes, from -1 to 3, to enum constants and carries them through Android
 * Parcels by ordinal. Each ordinal is one above its code.
 */
package br.com.brinetra.data.v2.enums

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

enum class PayOperationType(val value: Int): Parcelable {
    Undefined(-1),
    Authorization(0),
    PreAuthorization(1),
    IncrementalPreAuthorization(2),
    PreAuthorizationCapture(3);

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PayOperationType> = object : Parcelable.Creator<PayOperationType> {
            override fun createFromParcel(parcel: Parcel): PayOperationType {
                // PreAuthorizationCapture arrives as ordinal 4 though toInt gives 3. An index
                // outside 0..4 throws.
                return PayOperationType.entries.toTypedArray()[parcel.readInt()]
            }

            override fun newArray(size: Int): Array<PayOperationType?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromInt(value: Int): PayOperationType {
            // Unknown codes such as 4 resolve to Undefined rather than failing.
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
