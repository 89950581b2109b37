/*
 * Flattens a payment scheme into an Android Parcel and rebuilds it from one, including its nested
 * list of payment type restrictions. writeToParcel and Creator.createFromParcel must handle the
 * fields in the same order: acquirer, name, paymentType, scheme, then the restriction list. A
 * nullable object or list is preceded by an int flag, 0 for null and 1 for present. Strings need
 * no flag because writeString stores null itself.
 */
package br.com.brinetra.data.v2.model.payment

import android.os.Parcel
import android.os.Parcelable
import br.com.brinetra.data.v2.enums.Acquirer
import br.com.brinetra.data.v2.enums.PaymentType
import java.util.ArrayList

data class PaymentScheme(var acquirer: Acquirer? = null,
                         var name: String? = null,
                         var paymentType: PaymentType? = null,
                         var scheme: String? = null,
                         var paymentTypeRestriction: List<PaymentTypeRestriction>? = null) : Parcelable {

    override fun describeContents() = 0

    /**
     * Any change in the order or type of what is written here must be mirrored in
     * createFromParcel, since a Parcel holds no field names.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        if (acquirer == null) writeInt(0)
        else {
            writeInt(1)
            acquirer!!.writeToParcel(this, flags)
        }
        writeString(name)
        if (paymentType == null) writeInt(0)
        else {
            writeInt(1)
            paymentType!!.writeToParcel(this, flags)
        }
        writeString(scheme)
        if (paymentTypeRestriction == null) writeInt(0)
        else {
            writeInt(1)
            // The count goes before the elements so the reader knows how many restriction records
            // to read. For two restrictions the stream holds 1, 2, then two restriction records.
            writeInt(paymentTypeRestriction!!.size)
            for (restriction in paymentTypeRestriction!!) {
                restriction.writeToParcel(this, flags)
            }
        }
    }

    class Creator : Parcelable.Creator<PaymentScheme> {
        override fun createFromParcel(source: Parcel): PaymentScheme {
            val acquirer = if (source.readInt() == 0) null else Acquirer.CREATOR.createFromParcel(source)
            val name = source.readString()
            val paymentType = if (source.readInt() == 0) null else PaymentType.CREATOR.createFromParcel(source)
            val scheme = source.readString()
            var list: ArrayList<PaymentTypeRestriction>? = null
            // A flag of 0 leaves the list null. A flag of 1 with a count of 0 gives an empty list,
            // so null and empty stay distinct after the round trip.
            if (source.readInt() != 0) {
                val size = source.readInt()
                list = ArrayList(size)
                var i = 0
                while (i != size) {
                    list.add(PaymentTypeRestriction.CREATOR.createFromParcel(source))
                    i++
                }
            }
            return PaymentScheme(acquirer, name, paymentType, scheme, list)
        }

        override fun newArray(size: Int): Array<PaymentScheme?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentScheme> = Creator()
    }
}
