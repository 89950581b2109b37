package raj.model;

/**
 * Gson target of the "mandatory_all_receipts_fields" object of an AutomationSlip. No code reads any
 * of its fields, so Gson fills nothing here and unknown keys are ignored.
 */
public class MandatoryAllReceiptsFields {
}
