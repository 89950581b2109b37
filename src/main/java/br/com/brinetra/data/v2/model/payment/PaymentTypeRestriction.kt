/*
 * Flattens the limits attached to one payment type into an Android Parcel and rebuilds them. These
 * limits are a label, an installment type, and minimum and maximum installment amounts,
 * installment counts and transaction amounts. The enum fields and each nullable number are
 * preceded by an int flag, 0 for null or 1 for present, and the value follows only when the flag
 * is 1. The creator reads the same slots in the same order that writeToParcel wrote them. The
 * label goes through writeString, which stores null itself and needs no flag.
 */
package br.com.brinetra.data.v2.model.payment

import android.os.Parcel
import android.os.Parcelable
import br.com.brinetra.data.v2.enums.InstallmentType
import br.com.brinetra.data.v2.enums.PaymentType

data class PaymentTypeRestriction(var paymentType: PaymentType? = null,
                                  var installmentType: InstallmentType? = null,
                                  var label: String? = null,
                                  var minInstallmentAmount: Int? = null,
                                  var minInstallmentNumber: Int? = null,
                                  var minTransactionAmount: Int? = null,
                                  var maxInstallmentAmount: Long? = null,
                                  var maxInstallmentNumber: Int? = null,
                                  var maxTransactionAmount: Long? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        if (paymentType == null) writeInt(0)
        else {
            writeInt(1)
            paymentType!!.writeToParcel(this, flags)
        }
        if (installmentType == null) writeInt(0)
        else {
            writeInt(1)
            installmentType!!.writeToParcel(this, flags)
        }
        writeString(label)
        // Each number is cast with as after the null check, because a mutable var property cannot
        // be smart-cast. When the value is 500 the stream holds 1 and then 500. When it is null
        // the stream holds only 0.
        if (minInstallmentAmount == null) writeInt(0)
        else {
            writeInt(1)
            writeInt(minInstallmentAmount as Int)
        }
        if (minInstallmentNumber == null) writeInt(0)
        else {
            writeInt(1)
            writeInt(minInstallmentNumber as Int)
        }
        if (minTransactionAmount == null) writeInt(0)
        else {
            writeInt(1)
            writeInt(minTransactionAmount as Int)
        }
        if (maxInstallmentAmount == null) writeInt(0)
        else {
            writeInt(1)
            // The maximum amounts are Long and go through writeLong. The reader must use readLong
            // in the same slot, or it will read the wrong bytes.
            writeLong(maxInstallmentAmount as Long)
        }
        if (maxInstallmentNumber == null) writeInt(0)
        else {
            writeInt(1)
            writeInt(maxInstallmentNumber as Int)
        }
        if (maxTransactionAmount == null) writeInt(0)
        else {
            writeInt(1)
            writeLong(maxTransactionAmount as Long)
        }
    }

    class Creator : Parcelable.Creator<PaymentTypeRestriction> {
        /**
         * Kotlin evaluates constructor arguments left to right, so the reads happen in parameter
         * order. That order matches the order of the writes. Swapping two arguments here or two
         * blocks in writeToParcel would misalign every later field.
         */
        override fun createFromParcel(source: Parcel): PaymentTypeRestriction = PaymentTypeRestriction(
                if (source.readInt() == 0) null else PaymentType.CREATOR.createFromParcel(source),
                if (source.readInt() == 0) null else InstallmentType.CREATOR.createFromParcel(source),
                source.readString(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readLong(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readLong()
        )

        /**
         * newArray returns an array of nulls of the requested size, for the Parcel code to fill.
         */
        override fun newArray(size: Int): Array<PaymentTypeRestriction?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentTypeRestriction> = Creator()
    }
}
