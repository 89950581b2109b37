/*
 * Stand-in for the PagSeguro PlugPag SDK's PlugPagVoidData (br.com.uol.pagseguro.plugpagservice.wrapper).
 * Not the vendor's code. Refund request: the transaction code and id the payment returned, and whether to print the receipt. For the missing raj.pagseguro.DemoInternoUseCase (refund, acao 2).
 */
package br.com.uol.pagseguro.plugpagservice.wrapper;

public class PlugPagVoidData {

    private final String transactionCode;
    private final String transactionId;
    private final boolean printReceipt;

    public PlugPagVoidData(String transactionCode, String transactionId, boolean printReceipt) {
        this.transactionCode = transactionCode;
        this.transactionId = transactionId;
        this.printReceipt = printReceipt;
    }

    String getTransactionCode() {
        return transactionCode;
    }

    String getTransactionId() {
        return transactionId;
    }

    boolean isPrintReceipt() {
        return printReceipt;
    }
}
