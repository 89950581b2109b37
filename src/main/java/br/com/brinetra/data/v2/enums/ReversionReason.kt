package br.com.brinetra.data.v2.enums

import android.os.Parcel
import android.os.Parcelable

/**
 * Enumerator responsible for defining the reasons for requesting a reversal.
 * @property Undefined Undefined
 * @property TefTimeout Customer didn't insert card in TEF
 * @property Manual Manual reversal
 * @property TestTransaction Test Transaction (Do not consider as effectively performed, however the reversal has to be made)
 * @property value Integer representing reversal reason
 */
enum class ReversionReason(val value: Int) : Parcelable {

    /**
     * Undefined reversal reason
     */
    Undefined(0),

    /**
     * Customer didn't insert card in TEF
     */
    TefTimeout(3),

    /**
     * Manual reversal
     */
    Manual(5),

    /**
     * Test Transaction (Do not consider as effectively performed, however the reversal has to be made)
     */
    TestTransaction(7);

    /**
     * Converts an enum defining the reversal reason to an int.
     *
     * @return An [Int] with the value representing the returned reversal reason
     */
    fun toInt(): Int = value

    /**
     * fromInt matches on value and falls back to Undefined for unlisted codes such as 1.
     */
    companion object {

        /**
         * Converts an integer defining the reversal reason to an enum.
         *
         * @param value An [Int] with the value representing the reversal reason.
         * @return A reversal reason enum with the value representing the reversal reason. Returns undefined in case of error.
         */
        @JvmStatic
        fun fromInt(value: Int): ReversionReason = values().find { it.value == value } ?: Undefined

        @JvmField
        val CREATOR: Parcelable.Creator<ReversionReason> = object : Parcelable.Creator<ReversionReason> {
            // Only 0..3 are valid here. Any other int, including a value such as 5 or 7, throws
            // rather than yielding Undefined.
            override fun createFromParcel(parcel: Parcel): ReversionReason {
                return values()[parcel.readInt()]
            }

            override fun newArray(size: Int): Array<ReversionReason?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The ordinal is written, not value. Manual travels as 2 though its value is 5, so reordering
     * constants changes the decoded reason.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ordinal)
    }

    override fun describeContents() = 0
}
