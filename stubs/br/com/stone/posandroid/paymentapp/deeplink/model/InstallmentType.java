/*
 * Stand-in for the Stone payment-app deeplink's InstallmentType
 * (br.com.stone.posandroid.paymentapp.deeplink.model). Not the vendor's code: MERCHANT is the one
 * the app passes (installments paid by the merchant); the others complete the choice.
 */
package br.com.stone.posandroid.paymentapp.deeplink.model;

public enum InstallmentType {
    MERCHANT,
    ISSUER,
    NONE
}
