/*
 * Stand-in for the Stone payment-app deeplink's PaymentInfo
 * (br.com.stone.posandroid.paymentapp.deeplink.model). Not the vendor's code: the request the app
 * builds in StonePaymentActivity and PagMatriculaActivity (amount in cents, optional type, three
 * optional values the app always leaves null, the scheme the reply comes back on, installment
 * type). Read by the stand-in PaymentDeeplink.
 */
package br.com.stone.posandroid.paymentapp.deeplink.model;

public class PaymentInfo {

    final long amount;
    final TransactionType transactionType;
    final Integer installmentCount;
    final Long orderId;
    final Boolean editableAmount;
    final String returnScheme;
    final InstallmentType installmentType;

    public PaymentInfo(long amount, TransactionType transactionType, Integer installmentCount, Long orderId,
                       Boolean editableAmount, String returnScheme, InstallmentType installmentType) {
        this.amount = amount;
        this.transactionType = transactionType;
        this.installmentCount = installmentCount;
        this.orderId = orderId;
        this.editableAmount = editableAmount;
        this.returnScheme = returnScheme;
        this.installmentType = installmentType;
    }

    public long getAmount() {
        return amount;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public Integer getInstallmentCount() {
        return installmentCount;
    }

    public String getReturnScheme() {
        return returnScheme;
    }

    public InstallmentType getInstallmentType() {
        return installmentType;
    }
}
