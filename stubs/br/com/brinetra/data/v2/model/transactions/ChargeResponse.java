/*
 * Stand-in for the Justa (brinetra) SDK's ChargeResponse (br.com.brinetra.data.v2.model.transactions),
 * missing from the in-tree models. Not the vendor's code: the charge found (or errors), Parcelable
 * like the in-tree PaymentResponse (0/1 presence flag before the charge, flag + count before the
 * errors), with the CREATOR the in-tree ChargeResponseCallback uses and the getCharge() that
 * raj.justa.JustaTerminalHelper reads.
 */
package br.com.brinetra.data.v2.model.transactions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import br.com.brinetra.data.v2.model.Charge;
import br.com.brinetra.data.v2.model.ErrorMessage;

public class ChargeResponse implements Parcelable {

    private final Charge charge;
    private final List<ErrorMessage> errors;

    public ChargeResponse(Charge charge, List<ErrorMessage> errors) {
        this.charge = charge;
        this.errors = errors;
    }

    public Charge getCharge() {
        return charge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (charge == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            charge.writeToParcel(parcel, flags);
        }
        if (errors == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(errors.size());
            for (ErrorMessage erro : errors) {
                erro.writeToParcel(parcel, flags);
            }
        }
    }

    public static final Creator<ChargeResponse> CREATOR = new Creator<ChargeResponse>() {
        @Override
        public ChargeResponse createFromParcel(Parcel parcel) {
            Charge charge = parcel.readInt() == 0 ? null : Charge.CREATOR.createFromParcel(parcel);
            List<ErrorMessage> errors = null;
            if (parcel.readInt() != 0) {
                int quantidade = parcel.readInt();
                errors = new ArrayList<>(quantidade);
                for (int i = 0; i < quantidade; i++) {
                    errors.add(ErrorMessage.CREATOR.createFromParcel(parcel));
                }
            }
            return new ChargeResponse(charge, errors);
        }

        @Override
        public ChargeResponse[] newArray(int size) {
            return new ChargeResponse[size];
        }
    };

    @Override
    public String toString() {
        return "ChargeResponse(charge=" + charge + ", errors=" + errors + ")";
    }
}
