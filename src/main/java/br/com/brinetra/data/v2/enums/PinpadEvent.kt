/*
 * Maps pinpad event codes, from -1 to 3, to enum constants and carries them through Android
 * Parcels by ordinal. Each ordinal is one above its code.
 */
package br.com.brinetra.data.v2.enums

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

enum class PinpadEvent(val value: Int): Parcelable {
    Undefined(-1),
    Key(0),
    MagneticStripeCard(1),
    IccCard(2),
    ContactlessCard(3);

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PinpadEvent> = object : Parcelable.Creator<PinpadEvent> {
            override fun createFromParcel(parcel: Parcel): PinpadEvent {
                // ContactlessCard comes back from ordinal 4 though its code is 3. Indexes outside
                // 0..4 throw.
                return PinpadEvent.entries.toTypedArray()[parcel.readInt()]
            }

            override fun newArray(size: Int): Array<PinpadEvent?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromInt(value: Int): PinpadEvent {
            // Any code outside -1 to 3 resolves to Undefined instead of failing.
            return entries.firstOrNull { op -> op.value == value }
                ?: Undefined
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ordinal)
    }

    fun toInt(): Int {
        return value
    }

    override fun describeContents(): Int {
        return 0
    }
}
