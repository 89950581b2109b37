/*
 * Gson-mapped holder with one field, read from the JSON key mandatory_all_receipts_fields and
 * exposed through its getter.
 */
package raj.model;

import com.google.gson.annotations.SerializedName;

public class AutomationSlip {

    @SerializedName("mandatory_all_receipts_fields")
    MandatoryAllReceiptsFields mandatoryAllReceiptsFields;

    public MandatoryAllReceiptsFields getMandatoryAllReceiptsFields() {
        return mandatoryAllReceiptsFields;
    }
}
