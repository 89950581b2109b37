package raj.pagseguro;

/**
 * One step reported by a PagSeguro operation: a terminal event (eventCode, e.g. 16 = a password
 * digit typed, 17 = password cleared, with the terminal's message) or a result (message, and for an
 * approved payment its transactionCode/transactionId, which identify it for a later refund).
 * eventCode is -1 when the step is not a terminal event; the other fields start null.
 */
public class ActionResult {

    public String transactionCode;
    public String transactionId;
    private String message;
    private int eventCode = -1;

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }
}
