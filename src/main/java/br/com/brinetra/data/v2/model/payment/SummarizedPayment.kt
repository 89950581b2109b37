/*
 * Carries one payment's summary across a Parcel. writeToParcel writes the fields in a fixed order,
 * and Creator.createFromParcel reads them back in that same order to rebuild the object. The enum
 * fields use their own writeToParcel and CREATOR, so their encoding belongs to those types.
 * Android's Parcelable machinery looks up the static CREATOR field to recreate instances.
 */
package br.com.brinetra.data.v2.model.payment

import android.os.Parcel
import android.os.Parcelable
import br.com.brinetra.data.v2.enums.CardBrand
import br.com.brinetra.data.v2.enums.ChargeStatus
import br.com.brinetra.data.v2.enums.InstallmentType
import br.com.brinetra.data.v2.enums.PaymentType
import java.util.Date

data class SummarizedPayment(
    var dateTime: Date? = null,
    var paymentType: PaymentType = PaymentType.Undefined,
    var installmentType: InstallmentType = InstallmentType.Undefined,
    var installmentNumber: Int = 0,
    var brand: CardBrand = CardBrand.Undefined,
    var chargeStatus: ChargeStatus = ChargeStatus.Undefined,
    var amount: Long = 0L,
    var nsu: String? = null
): Parcelable{
    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order must match the read order in Creator.createFromParcel. Adding, dropping or
     * swapping a field on only one side shifts every read after it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // A null dateTime is written as a null Serializable and is read back as null.
            writeSerializable(dateTime)
            paymentType.writeToParcel(this, flags)
            installmentType.writeToParcel(this, flags)
            writeInt(installmentNumber)
            brand.writeToParcel(this, flags)
            chargeStatus.writeToParcel(this, flags)
            writeLong(amount)
            writeString(nsu)
        }
    }

    class Creator : Parcelable.Creator<SummarizedPayment> {
        override fun createFromParcel(parcel: Parcel): SummarizedPayment = SummarizedPayment(
            dateTime = parcel.readSerializable() as Date?,
            paymentType = PaymentType.CREATOR.createFromParcel(parcel),
            installmentType = InstallmentType.CREATOR.createFromParcel(parcel),
            installmentNumber = parcel.readInt(),
            brand = CardBrand.CREATOR.createFromParcel(parcel),
            chargeStatus = ChargeStatus.CREATOR.createFromParcel(parcel),
            amount = parcel.readLong(),
            nsu = parcel.readString()
        )

        override fun newArray(size: Int): Array<SummarizedPayment?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SummarizedPayment> = Creator()
    }
}
