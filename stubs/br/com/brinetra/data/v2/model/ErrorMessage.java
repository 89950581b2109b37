/*
 * Stand-in for the Justa (brinetra) SDK's ErrorMessage (br.com.brinetra.data.v2.model), missing
 * from the in-tree models. Not the vendor's code: a Parcelable error (code, message, description)
 * shaped like the in-tree ResponseError, with the CREATOR and writeToParcel the Kotlin responses
 * (PaymentResponse, InitResponse, CancelationResponse) use and the getMessage() that
 * raj.justa.JustaPaymentResponseCallback shows.
 */
package br.com.brinetra.data.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorMessage implements Parcelable {

    private final Integer code;
    private final String message;
    private final String description;

    public ErrorMessage(Integer code, String message, String description) {
        this.code = code;
        this.message = message;
        this.description = description;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (code == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(code);
        }
        parcel.writeString(message);
        parcel.writeString(description);
    }

    public static final Creator<ErrorMessage> CREATOR = new Creator<ErrorMessage>() {
        @Override
        public ErrorMessage createFromParcel(Parcel parcel) {
            Integer codigo = parcel.readInt() == 0 ? null : parcel.readInt();
            return new ErrorMessage(codigo, parcel.readString(), parcel.readString());
        }

        @Override
        public ErrorMessage[] newArray(int size) {
            return new ErrorMessage[size];
        }
    };

    @Override
    public String toString() {
        return "ErrorMessage(code=" + code + ", message=" + message + ", description=" + description + ")";
    }
}
