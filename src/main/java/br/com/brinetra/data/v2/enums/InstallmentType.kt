/*
 * Maps installment type codes, from -1 to 2, to enum constants and carries them through Android
 * Parcels by ordinal. Each ordinal is one above its code.
 */
package br.com.brinetra.data.v2.enums

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

enum class InstallmentType(val value: Int): Parcelable {
    Undefined(-1),
    None(0),
    Merchant(1),
    Issuer(2);

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InstallmentType> = object : Parcelable.Creator<InstallmentType> {
            override fun createFromParcel(parcel: Parcel): InstallmentType {
                // Reads the ordinal, so Issuer comes back from 3, not from its code 2. Indexes
                // outside 0..3 throw.
                return InstallmentType.entries.toTypedArray()[parcel.readInt()]
            }

            override fun newArray(size: Int): Array<InstallmentType?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromInt(value: Int): InstallmentType {
            // Any code outside -1 to 2 resolves to Undefined.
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
