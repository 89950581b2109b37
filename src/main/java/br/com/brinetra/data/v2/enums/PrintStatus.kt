package br.com.brinetra.data.v2.enums

import android.os.Parcel
import android.os.Parcelable

/**
 * Enumerator to represent the printer status
 *
 * @property Unknown UndefinedStatus
 * @property Ok OkStatus
 * @property Busy PrinterIsPrinting
 * @property Unfinished PrinterUnfinishedPrinting
 * @property MalFunctions PrinterMalFunctions
 * @property OutOfPaper PrinterOutOfPaper
 * @property Overheat PrinterOverheat
 * @property UnderVoltage PrinterUnderVoltage
 * @property OverVoltage PrinterOverVoltage
 * @property DataWrongFormat PrinterDataWrongFormat
 * @property DataTooLarge PrinterDataTooLarge
 * @property value An [Int] representing the value of the printer
 */
enum class PrintStatus(val value: Int) : Parcelable {

    /**
     * Undefined state
     */
    Unknown(-1),

    /**
     * Normal state
     */
    Ok(0),

    /**
     * Already in printing state
     */
    Busy(1),

    /**
     * Unfinished printing process
     */
    Unfinished(2),

    /**
     * Faulty driver
     */
    MalFunctions(3),

    /**
     * Out of paper
     */
    OutOfPaper(4),

    /**
     * Overheated printing mechanism
     */
    Overheat(5),

    /**
     * Low voltage
     */
    UnderVoltage(6),

    /**
     * High voltage
     */
    OverVoltage(7),

    /**
     * Data acquisition error
     */
    DataWrongFormat(8),

    /**
     * Insufficient printing buffer
     */
    DataTooLarge(9);

    /**
     * Converts an enum defining the printer status to an integer
     *
     * @return An [Int] with the value representing the returned printer status
     */
    fun toInt(): Int = value

    /**
     * fromInt and CREATOR use different codes: fromInt matches value, while the parcel carries the
     * ordinal. Never pass one to the other.
     */
    companion object {

        /**
         * Converts an integer defining the printer status to a PrintStatus enum class.
         *
         * @param value An [Int] with the value representing the printer status.
         * @return A PrintStatus enum with the value representing the printer status. Returns Unknown in case of error.
         */
        @JvmStatic
        fun fromInt(value: Int): PrintStatus = values().find { it.value == value } ?: Unknown

        @JvmField
        val CREATOR: Parcelable.Creator<PrintStatus> = object : Parcelable.Creator<PrintStatus> {
            override fun createFromParcel(source: Parcel): PrintStatus {
                // Indexes by ordinal, so only 0..10 are valid. Any other int throws instead of
                // falling back to Unknown as fromInt does.
                return values()[source.readInt()]
            }

            override fun newArray(size: Int): Array<PrintStatus?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Writes the ordinal, not value, so the parcel form depends on declaration order. Inserting or
     * reordering constants changes what an existing parcel decodes to. Example: OutOfPaper is
     * written as 5, while its value is 4.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ordinal)
    }

    override fun describeContents() = 0
}
