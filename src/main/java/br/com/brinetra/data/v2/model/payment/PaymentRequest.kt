/*
 * Carries the parameters of a payment charge across Android component or process boundaries as a
 * Parcelable. writeToParcel writes every property in one fixed order, and CREATOR.createFromParcel
 * reads them back in exactly that order to rebuild the object. Booleans travel as 0/1 ints, and
 * the operation, payment, installment and acquirer values are delegated to their own writeToParcel
 * and CREATOR. Adding, removing or reordering a property means changing both sides together, or
 * every later field is read from the wrong position.
 */
package br.com.brinetra.data.v2.model.payment

import android.os.Parcel
import android.os.Parcelable
import br.com.brinetra.data.v2.enums.Acquirer
import br.com.brinetra.data.v2.enums.InstallmentType
import br.com.brinetra.data.v2.enums.PayOperationType
import br.com.brinetra.data.v2.enums.PaymentType

data class PaymentRequest(
    // Charge values
    var amount: Long = 0,
    var isQrCode: Boolean = false,
    var operationType: PayOperationType = PayOperationType.Authorization,
    var paymentType: PaymentType = PaymentType.Undefined,
    var installmentType: InstallmentType = InstallmentType.Undefined,
    var installmentNumber: Int = 0,
    var merchantChargeId: String = "",
    var origin: String = "",
    var originalNsu: String = "",
    var currency: Int = 986,
    var acquirer: Acquirer = Acquirer.Undefined,
    var scheme: String = "",
    var manualEntry: Boolean = false,
    var allowContactless: Boolean = true
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.apply {
            writeLong(amount)
            // Written as 1 or 0; the reader treats any nonzero int as true.
            writeInt(if (isQrCode) 1 else 0)
            // The nested writer appends its own bytes here, so its CREATOR must consume exactly
            // that many when reading.
            operationType.writeToParcel(parcel, flag)
            paymentType.writeToParcel(parcel, flag)
            installmentType.writeToParcel(parcel, flag)
            writeInt(installmentNumber)
            writeString(merchantChargeId)
            writeString(origin)
            writeString(originalNsu)
            writeInt(currency)
            acquirer.writeToParcel(parcel, flag)
            writeString(scheme)
            writeInt(if (manualEntry) 1 else 0)
            writeInt(if (allowContactless) 1 else 0)
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentRequest> =
            object : Parcelable.Creator<PaymentRequest> {
                // Arguments are positional and follow the property declaration order, which is
                // also the write order above.
                override fun createFromParcel(parcel: Parcel): PaymentRequest = PaymentRequest(
                    parcel.readLong(),
                    parcel.readInt() != 0,
                    PayOperationType.CREATOR.createFromParcel(parcel),
                    PaymentType.CREATOR.createFromParcel(parcel),
                    InstallmentType.CREATOR.createFromParcel(parcel),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    Acquirer.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )

                // Required by Parcelable.Creator for typed arrays; every slot starts as null.
                override fun newArray(size: Int): Array<PaymentRequest?> = arrayOfNulls(size)
            }
    }
}
