/*
 * Maps payment type codes to enum constants and carries them through Android Parcels by ordinal
 * rather than by code. The codes skip 1 and 5 to 7.
 */
package br.com.brinetra.data.v2.enums

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

enum class PaymentType(val value: Int): Parcelable {
    Undefined(0),
    Credit(2),
    Debit(3),
    Voucher(4),
    Pix(8),
    Wallet(9);

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentType> = object : Parcelable.Creator<PaymentType> {
            override fun createFromParcel(parcel: Parcel): PaymentType {
                // Pix travels as ordinal 4 though its code is 8. Indexes outside 0..5 throw.
                return PaymentType.entries.toTypedArray()[parcel.readInt()]
            }

            override fun newArray(size: Int): Array<PaymentType?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromInt(value: Int): PaymentType {
            // Codes in the gaps, such as 1, resolve to Undefined.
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
