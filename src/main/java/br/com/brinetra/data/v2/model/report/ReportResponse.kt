/*
 * Holds a report's authorized, pre-authorized and canceled totals, both as amounts and as counts,
 * together with a list of SummarizedPayment rows. writeToParcel writes the six totals, then the
 * transaction count, then each row through SummarizedPayment's own writeToParcel.
 * Creator.createFromParcel reads the same sequence and rebuilds each row with
 * SummarizedPayment.CREATOR, so both sides must stay in step field by field.
 */
package br.com.brinetra.data.v2.model.report

import android.os.Parcel
import android.os.Parcelable
import br.com.brinetra.data.v2.model.payment.SummarizedPayment

data class ReportResponse(
    var totalAuthorizedAmount: Long = 0L,
    var totalPreAuthorizedAmount: Long = 0L,
    var totalCanceledAmount: Long = 0L,
    var totalNumberAuthorized: Long = 0,
    var totalNumberPreAuthorized: Long = 0,
    var totalNumberCanceled: Long = 0,
    var transactions: ArrayList<SummarizedPayment> = arrayListOf()
): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeLong(totalAuthorizedAmount)
            writeLong(totalPreAuthorizedAmount)
            writeLong(totalCanceledAmount)
            writeLong(totalNumberAuthorized)
            writeLong(totalNumberPreAuthorized)
            writeLong(totalNumberCanceled)
            // This count tells createFromParcel how many SummarizedPayment records to read. With
            // an empty list only 0 is written, and an empty list comes back.
            writeInt(transactions.size)
            transactions.forEach { it.writeToParcel(dest, flags) }
        }
    }

    class Creator : Parcelable.Creator<ReportResponse> {
        override fun createFromParcel(parcel: Parcel): ReportResponse {
            val totalAuthorizedAmount = parcel.readLong()
            val totalPreAuthorizedAmount = parcel.readLong()
            val totalCanceledAmount = parcel.readLong()
            val totalNumberAuthorized = parcel.readLong()
            val totalNumberPreAuthorized = parcel.readLong()
            val totalNumberCanceled = parcel.readLong()
            val transactionsSize = parcel.readInt()
            // The initial capacity is only a sizing hint taken from the count. A negative count
            // would make the ArrayList constructor throw IllegalArgumentException.
            val arrayOfSummarizedPayment = ArrayList<SummarizedPayment>(transactionsSize)
            (0 until transactionsSize).map {
                arrayOfSummarizedPayment.add(SummarizedPayment.CREATOR.createFromParcel(parcel))
            }
            return ReportResponse(
                totalAuthorizedAmount = totalAuthorizedAmount,
                totalPreAuthorizedAmount = totalPreAuthorizedAmount,
                totalCanceledAmount = totalCanceledAmount,
                totalNumberAuthorized = totalNumberAuthorized,
                totalNumberPreAuthorized = totalNumberPreAuthorized,
                totalNumberCanceled = totalNumberCanceled,
                transactions = arrayOfSummarizedPayment
            )
        }

        override fun newArray(size: Int): Array<ReportResponse?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReportResponse> = Creator()
    }
}
