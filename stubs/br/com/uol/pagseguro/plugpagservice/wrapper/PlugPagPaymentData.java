/*
 * Stand-in for the PagSeguro PlugPag SDK's PlugPagPaymentData (br.com.uol.pagseguro.plugpagservice.wrapper).
 * Not the vendor's code. The payment asked by the app: type (1 credit, 2 debit, 3 voucher, 5 Pix), amount in cents, installment type (1 single payment, 2 installments), installments, user reference, whether to print the receipt.
 */
package br.com.uol.pagseguro.plugpagservice.wrapper;

public class PlugPagPaymentData {

    private final int type;
    private final int amount;
    private final int installmentType;
    private final int installments;
    private final String userReference;
    private final boolean printReceipt;

    public PlugPagPaymentData(int type, int amount, int installmentType, int installments, String userReference, boolean printReceipt) {
        this.type = type;
        this.amount = amount;
        this.installmentType = installmentType;
        this.installments = installments;
        this.userReference = userReference;
        this.printReceipt = printReceipt;
    }

    int getType() {
        return type;
    }

    int getAmount() {
        return amount;
    }

    int getInstallmentType() {
        return installmentType;
    }

    int getInstallments() {
        return installments;
    }

    String getUserReference() {
        return userReference;
    }

    boolean isPrintReceipt() {
        return printReceipt;
    }
}
