/*
 * Holds the outcome of one card charge and turns it into an Android Parcel so it can be passed
 * between components or processes. writeToParcel writes every field in a fixed order, and
 * Creator.createFromParcel reads them back in exactly that order, so the two lists must always be
 * changed together. Booleans are sent as ints, chargeStatus is preceded by a presence marker, and
 * the enum-typed fields delegate to their own writeToParcel and CREATOR. The companion CREATOR is
 * what Android uses to rebuild instances.
 */
package br.com.brinetra.data.v2.model

import android.os.Parcel
import android.os.Parcelable
import br.com.brinetra.data.v2.enums.Acquirer
import br.com.brinetra.data.v2.enums.CardBrand
import br.com.brinetra.data.v2.enums.ChargeStatus
import br.com.brinetra.data.v2.enums.InstallmentType
import br.com.brinetra.data.v2.enums.PaymentType

data class Charge(
    var isApproved: Boolean = false,
    var isCanceled: Boolean = false,
    var amount: Long = 0,
    var currency: Int = 986,// 986 se em reais.
    var aid: String = "",
    var brand: CardBrand = CardBrand.Undefined,
    var chargeStatus: ChargeStatus? = null,
    var acquirer: Acquirer = Acquirer.Undefined,
    var paymentType: PaymentType = PaymentType.Undefined,
    var installmentType: InstallmentType = InstallmentType.Undefined,
    var installmentNumber: Int = 0,
    var transactionId: String? = null,
    var nsu: String? = null,
    var creationDateTime: String? = null,
    var captureDateTime: String? = null,
    var cancelationDateTime: String? = null,
    var cardholderName: String? = null,
    var cardNumber: String? = null,
    var authorizationCode: String? = null,
    var authorizationResponseCode: String? = null,
    var merchantChargeId: String? = null,
    var origin: String? = null,
    var merchantReceipt: List<String>? = null,
    var cardholderReceipt: List<String>? = null,
) : Parcelable
{
    // Returning 0 declares that the parcel carries no file descriptors.
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {

        // Booleans are written as 1 or 0, and the reader treats any nonzero int as true.
        out.writeInt(if (this.isApproved) 1 else 0)
        out.writeInt(if (this.isCanceled) 1 else 0)
        out.writeLong(amount)
        out.writeInt(currency)
        // aid is non-nullable and the reader applies !! to it, so it is always written as a real
        // string.
        out.writeString(aid)
        brand.writeToParcel(out, flags)
        // Marker int tells the reader whether a chargeStatus follows
        chargeStatus?.let {
            // The reader only compares this marker with 0, and ChargeStatus's own data follows
            // only when the marker is 1.
            out.writeInt(1)
            it.writeToParcel(out, flags)
        } ?: kotlin.run { out.writeInt(0) }

        acquirer.writeToParcel(out, flags)
        paymentType.writeToParcel(out, flags)
        installmentType.writeToParcel(out, flags)
        out.writeInt(installmentNumber)
        // Parcel.writeString accepts null and readString returns null for it, so the nullable
        // strings round-trip unchanged.
        out.writeString(transactionId)
        out.writeString(nsu)
        out.writeString(creationDateTime)
        out.writeString(captureDateTime)
        out.writeString(cancelationDateTime)
        out.writeString(cardholderName)
        out.writeString(cardNumber)
        out.writeString(authorizationCode)
        out.writeString(authorizationResponseCode)
        out.writeString(merchantChargeId)
        out.writeString(origin)
        // A null list is written as a marker that createStringArrayList turns back into null,
        // while a non-null list comes back as an ArrayList.
        out.writeStringList(merchantReceipt)
        out.writeStringList(cardholderReceipt)
    }

    class Creator : Parcelable.Creator<Charge> {
        /**
         * Kotlin evaluates named arguments in the order they are written, so this list must keep
         * the same sequence as writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel) = Charge(
            isApproved = parcel.readInt() != 0,
            isCanceled = parcel.readInt() != 0,
            amount = parcel.readLong(),
            currency = parcel.readInt(),
            aid = parcel.readString()!!,
            brand = CardBrand.CREATOR.createFromParcel(parcel),
            chargeStatus = if (parcel.readInt() == 0) null else ChargeStatus.CREATOR.createFromParcel(parcel),
            acquirer = Acquirer.CREATOR.createFromParcel(parcel),
            paymentType = PaymentType.CREATOR.createFromParcel(parcel),
            installmentType = InstallmentType.CREATOR.createFromParcel(parcel),
            installmentNumber = parcel.readInt(),
            transactionId = parcel.readString(),
            nsu = parcel.readString(),
            creationDateTime = parcel.readString(),
            captureDateTime = parcel.readString(),
            cancelationDateTime = parcel.readString(),
            cardholderName = parcel.readString(),
            cardNumber = parcel.readString(),
            authorizationCode = parcel.readString(),
            authorizationResponseCode = parcel.readString(),
            merchantChargeId = parcel.readString(),
            origin = parcel.readString(),
            merchantReceipt = parcel.createStringArrayList(),
            cardholderReceipt = parcel.createStringArrayList(),
        )

        override fun newArray(size: Int): Array<Charge?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Charge> = Creator()
    }
}
