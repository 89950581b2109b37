/*
 * Maps acquirer codes to enum constants and carries them through Android Parcels by ordinal. The
 * codes have gaps (4 to 6, 8, 10, 12, 13) and then jump to 999.
 */
package br.com.brinetra.data.v2.enums

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

enum class Acquirer(val value: Int): Parcelable {
    Undefined(0),
    Cielo(1),
    Rede(2),
    Stone(3),
    SafraPay(7),
    PagSeguro(9),
    SafraPayTef(11),
    PicPay(14),
    MercadoPago(15),
    GetNet(16),
    Shipay(17),
    AmeDigital(18),
    PortoSeguro(19),
    Simulator(999);

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Acquirer> = object : Parcelable.Creator<Acquirer> {
            override fun createFromParcel(parcel: Parcel): Acquirer {
                // The ordinal is read back, not the code, so Simulator travels as 13 even though
                // its code is 999.
                return parcel.readInt().let { intValue -> Acquirer.entries.toTypedArray()[intValue] }
            }

            override fun newArray(size: Int): Array<Acquirer?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromInt(value: Int): Acquirer {
            // Codes in the gaps, such as 4, resolve to Undefined.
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
