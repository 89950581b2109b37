/*
 * Stand-in for the Stone payment-app deeplink's TransactionType
 * (br.com.stone.posandroid.paymentapp.deeplink.model). Not the vendor's code: the four kinds
 * PagMatriculaActivity chooses from.
 */
package br.com.stone.posandroid.paymentapp.deeplink.model;

public enum TransactionType {
    CREDIT,
    DEBIT,
    VOUCHER,
    PIX
}
