/*
 * Describes a report query: a date range and the charge statuses to include. It moves this across
 * a Parcel by writing both dates, then the status list as a count followed by each entry.
 * Creator.createFromParcel reads them back in that exact order.
 */
package br.com.brinetra.data.v2.model.report

import android.os.Parcel
import android.os.Parcelable
import br.com.brinetra.data.v2.enums.ChargeStatus
import java.util.Date

data class ReportRequest(
    var beginDate: Date? = null,
    var endDate: Date? = null,
    var statusList: ArrayList<ChargeStatus> = arrayListOf(
        ChargeStatus.Authorized,
        ChargeStatus.PreAuthorized,
        ChargeStatus.Canceled,
        ChargeStatus.Partial,
        ChargeStatus.NotAuthorized,
        ChargeStatus.Pending,
        ChargeStatus.PendingCancel
    )
): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeSerializable(beginDate)
            writeSerializable(endDate)
            // The count tells the reader how many ChargeStatus entries follow. For example, three
            // statuses write 3 and then three entries.
            writeInt(statusList.size)
            statusList.forEach {
                it.writeToParcel(this, flags)
            }
        }
    }

    class Creator : Parcelable.Creator<ReportRequest> {
        override fun createFromParcel(parcel: Parcel): ReportRequest {
            val beginDate = parcel.readSerializable() as Date?
            val endDate = parcel.readSerializable() as Date?
            val statusSize = parcel.readInt()
            val arrayOfStatus = ArrayList<ChargeStatus>(statusSize)
            (0 until statusSize).map {
                arrayOfStatus.add(ChargeStatus.CREATOR.createFromParcel(parcel))
            }
            // The rebuilt list replaces the default set of seven statuses. A request sent with an
            // empty statusList therefore arrives with an empty list, not the defaults.
            return ReportRequest(beginDate, endDate, arrayOfStatus)
        }

        override fun newArray(size: Int): Array<ReportRequest?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReportRequest> = Creator()
    }
}
