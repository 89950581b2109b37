/*
 * Carries the outcome of a payment as a Parcelable: an approval flag, an optional charge and an
 * optional list of error messages. Each nullable part is preceded by a 0/1 presence marker, and
 * the reader parses the content only when that marker is nonzero. The error list also writes its
 * size before its elements, so the reader knows how many entries to build.
 */
package br.com.brinetra.data.v2.model.payment

import android.os.Parcel
import android.os.Parcelable
import br.com.brinetra.data.v2.model.Charge
import br.com.brinetra.data.v2.model.ErrorMessage

data class PaymentResponse(
    var isApproved: Boolean = false,
    var charge: Charge? = null,
    var errors: List<ErrorMessage>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.apply {
            writeInt(if (isApproved) 1 else 0)
            when (charge) {
                // A null charge writes only the marker, and no charge bytes follow.
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    charge?.writeToParcel(parcel, flag)
                }
            }
            when (errors) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    // For example, two errors write 1, then 2, then each entry in turn.
                    writeInt(errors!!.size)
                    errors!!.forEach { it.writeToParcel(parcel, flag) }
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentResponse> =
            object : Parcelable.Creator<PaymentResponse> {
                override fun createFromParcel(parcel: Parcel): PaymentResponse {
                    val isApproved = parcel.readInt() != 0
                    // Any nonzero marker means a Charge follows and is parsed in place.
                    val charge = when (parcel.readInt()) {
                        0 -> {
                            null
                        }
                        else -> {
                            Charge.CREATOR.createFromParcel(parcel)
                        }
                    }
                    // An empty list is written as 1 then 0 and comes back as an empty list rather
                    // than null.
                    val errors = when (parcel.readInt()) {
                        0 -> {
                            null
                        }
                        else -> {
                            val errors = arrayListOf<ErrorMessage>()
                            repeat(parcel.readInt()) {
                                errors.add(ErrorMessage.CREATOR.createFromParcel(parcel))
                            }
                            errors
                        }
                    }
                    return PaymentResponse(isApproved, charge, errors)
                }

                // Required by Parcelable.Creator for typed arrays; every slot starts as null.
                override fun newArray(size: Int): Array<PaymentResponse?> = arrayOfNulls(size)
            }
    }
}
