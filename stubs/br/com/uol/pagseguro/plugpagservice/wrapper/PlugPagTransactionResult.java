/*
 * Stand-in for the PagSeguro PlugPag SDK's PlugPagTransactionResult
 * (br.com.uol.pagseguro.plugpagservice.wrapper). Not the vendor's code: the getters
 * PagseguroAutoatendimentoHelper reads after doPayment (and the missing DemoInternoUseCase after a
 * refund). result 0 = approved, errorCode "0000" then; amount in cents as text, date "yyyy-MM-dd",
 * time "HH:mm:ss". Filled by the stand-in PlugPag; card data a stand-in cannot know (brand, BIN,
 * holder...) are empty strings.
 */
package br.com.uol.pagseguro.plugpagservice.wrapper;

public class PlugPagTransactionResult {

    int result;
    String errorCode = "";
    String message = "";
    String amount = "";
    String availableBalance = "";
    String bin = "";
    String cardApplication = "";
    String cardBrand = "";
    String date = "";
    String time = "";
    String holderName = "";
    String extendedHolderName = "";
    String holder = "";
    String hostNsu = "";
    String label = "";
    String terminalSerialNumber = "";
    String transactionCode = "";
    String transactionId = "";
    String userReference = "";
    String autoCode = "";
    String buyerName = "";

    PlugPagTransactionResult() {
    }

    public int getResult() {
        return result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getAmount() {
        return amount;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public String getBin() {
        return bin;
    }

    public String getCardApplication() {
        return cardApplication;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getExtendedHolderName() {
        return extendedHolderName;
    }

    public String getHolder() {
        return holder;
    }

    public String getHostNsu() {
        return hostNsu;
    }

    public String getLabel() {
        return label;
    }

    public String getTerminalSerialNumber() {
        return terminalSerialNumber;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getUserReference() {
        return userReference;
    }

    public String getAutoCode() {
        return autoCode;
    }

    public String getBuyerName() {
        return buyerName;
    }

    @Override
    public String toString() {
        return "PlugPagTransactionResult{result=" + result + ", errorCode=" + errorCode + ", message=" + message
                + ", amount=" + amount + ", hostNsu=" + hostNsu + ", transactionCode=" + transactionCode + "}";
    }
}
