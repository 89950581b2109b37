/*
 * Maps unsigned message indexes for clear-data prompts to enum constants. Unlike the other enums
 * here, Parcel transfer writes the value itself as a signed Int and reads it back through fromInt.
 * As a result, unknown indexes arrive as Undefined instead of throwing. fromUInt and fromLong
 * funnel into the same lookup.
 */
package br.com.brinetra.data.v2.enums

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

enum class GetClearDataMessageIndex(val value: UInt): Parcelable {
    Undefined(0u),
    Ddd(1u),
    DddRetype(2u),
    Phone(3u),
    PhoneRetype(4u),
    DddAndPhone(5u),
    DddAndPhoneRetype(6u),
    Cpf(7u),
    CpfRetype(8u),
    Rg(9u),
    RgRetype(10u),
    LastFourDigits(11u),
    Cvv(12u),
    Cnpj(13u),
    CnpjRetype(14u),
    Month(19u),
    Year(20u),
    CardNumber(50u),
    AbecsRangeEnd(65536u),
    AutomobileLicensePlate(65537u),
    AutomobileOdometer(65538u),
    AutomobileHourmeter(65539u),
    AutomobileDriverGetClearDataMessageIndex(65540u),
    AutomobileProductQuantity(65541u),
    BoardingAmount(65542u),
    ArbitraryNumber(65543u),
    ArbitraryText(65544u),
    CpfOrCnpj(65545u),
    ClientId(65546u),
    DocTef(65547u);

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetClearDataMessageIndex> = object : Parcelable.Creator<GetClearDataMessageIndex> {
            override fun createFromParcel(parcel: Parcel): GetClearDataMessageIndex {
                // The Int is reinterpreted bit for bit as a UInt, so 65537 comes back as
                // AutomobileLicensePlate.
                return parcel.readInt().toUInt().let(::fromInt)
            }

            override fun newArray(size: Int): Array<GetClearDataMessageIndex?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromInt(value: UInt): GetClearDataMessageIndex {
            return entries.firstOrNull { op -> op.value == value }
                ?: Undefined
        }

        @JvmStatic
        fun fromUInt(value: UInt): GetClearDataMessageIndex {
            return value.let(::fromInt)
        }

        @JvmStatic
        fun fromLong(value: Long): GetClearDataMessageIndex {
            // Long.toUInt keeps only the low 32 bits, so 4294967303 (2^32 + 7) maps to Cpf.
            return value.toUInt().let(::fromUInt)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Every value fits in a positive Int, so the number written equals the index.
        parcel.writeInt(value.toInt())
    }

    fun toInt(): UInt {
        // Returns the UInt value unchanged, in the same form that fromInt accepts.
        return value
    }

    override fun describeContents(): Int {
        return 0
    }
}
