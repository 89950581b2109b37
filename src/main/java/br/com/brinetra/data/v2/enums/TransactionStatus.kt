package br.com.brinetra.data.v2.enums

import android.os.Parcel
import android.os.Parcelable

/**
 * Class responsible for setting the transaction status values
 *
 * @property Undefined Undefined
 * @property StartingTransaction StartingTransaction
 * @property ChargingTables ChargingTables
 * @property ValidatingOnline ValidatingOnline,
 * @property CheckCardEvent CheckCardEvent
 * @property WaitingTypedCard WaitingTypedCard
 * @property GettingPin GettingPin
 * @property ProcessingOnline ProcessingOnline
 * @property ProcessingReversion ProcessingReversion
 * @property WaitingRemoveCard WaitingRemoveCard
 * @property Canceled Canceled
 * @property FinishingTransaction FinishingTransaction
 * @property Finished Finished
 * @property WaitingCardEvent WaitingCardEvent
 * @property ValidatingNsu ValidatingNsu
 * @property value An integer representing the status of the transaction.
 */
enum class TransactionStatus(val value: Int) : Parcelable {

    /**
     * Status not defined
     */
    Undefined(-1),

    /**
     * The object responsible for initiating the transaction
     */
    StartingTransaction(0),

    /**
     * Loading transaction tables
     */
    ChargingTables(1),

    /**
     * Waiting on CheckCardEvent + WaitingTypedCard + GettingPin only applied in credit without Sonofy
     */
    ValidatingOnline(2),

    /**
     * Reserved mode
     *
     * Waiting to get customer card data
     */
    CheckCardEvent(3),

    /**
     * Reserved mode
     *
     * If the customer chooses to enter its data manually, the status is changed to this field
     */
    WaitingTypedCard(4),

    /**
     * Reserved mode
     *
     * Registering the customer's password. - If it is a credit card data acquisition and
     * the Sonofy library is not added, in this step, the status is changed to processing online
     */
    GettingPin(5),

    /**
     * Reserved mode
     *
     * Processing card or voucher transaction online
     */
    ProcessingOnline(6),

    /**
     * Reserved mode
     *
     * Processing the reversal of a transaction
     */
    ProcessingReversion(7),

    /**
     * Waiting for card to be removed
     */
    WaitingRemoveCard(8),

    /**
     * Transaction canceled before installments are sent to authorizing agent
     */
    Canceled(9),

    /**
     * Processing transaction returns
     */
    FinishingTransaction(10),

    /**
     * Transaction entirely processed
     */
    Finished(11),

    /**
     * Waiting until Processing Online status is converted to MSR business day
     */
    WaitingCardEvent(12),

    /**
     * Checking the uniqueness of the invoice number in the EFT local database
     */
    ValidatingNsu(13);

    /**
     * Converts an enum defining the transaction status to an integer.
     *
     * @return An [Int] with the value representing the transaction status.
     */
    fun toInt(): Int = value

    /**
     * fromInt uses value, not ordinal, so it is the mapping for codes carried as plain integers.
     * Unmatched codes give Undefined.
     */
    companion object {
        /**
         * Convert an integer to an enumerator defining the status of the transaction
         *
         * @param value An integer representing the status of the transaction.
         * @return A transaction status enum.
         */
        @JvmStatic
        fun fromInt(value: Int): TransactionStatus = values().find { it.value == value } ?: Undefined

        @JvmField
        val CREATOR: Parcelable.Creator<TransactionStatus> = object : Parcelable.Creator<TransactionStatus> {
            // Reads an ordinal, so only 0..14 are valid, and anything else throws rather than
            // giving Undefined. Passing a value instead decodes to the preceding constant; for
            // example, Finished's value 11 yields FinishingTransaction.
            override fun createFromParcel(parcel: Parcel): TransactionStatus {
                return values()[parcel.readInt()]
            }

            override fun newArray(size: Int): Array<TransactionStatus?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Writes the ordinal, which is one more than value for every constant here. Undefined goes out
     * as 0 and Finished as 12. Adding or moving a constant shifts every later code.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ordinal)
    }

    /**
     * Only an int is written, so no file descriptors are involved.
     */
    override fun describeContents(): Int {
        return 0
    }
}
