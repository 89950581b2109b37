/*
 * Stand-in for the Stone payment-app deeplink's PaymentResponse
 * (br.com.stone.posandroid.paymentapp.deeplink.model). Not the vendor's code: the getters
 * PagMatriculaActivity reads (type as "CRÉDITO" / "DÉBITO" / "VOUCHER" / "PIX", installment count,
 * ATK used as NSU, brand, authorisation code, cardholder name, PAN, authorisation time, amount in
 * cents). Built by the stand-in PaymentDeeplink from the reply URI.
 */
package br.com.stone.posandroid.paymentapp.deeplink.model;

import java.util.Date;

public class PaymentResponse {

    private final String type;
    private final Integer installmentCount;
    private final String atk;
    private final String brand;
    private final String authorizationCode;
    private final String cardholderName;
    private final String pan;
    private final Date authorizationDateTime;
    private final long amount;

    public PaymentResponse(String type, Integer installmentCount, String atk, String brand, String authorizationCode,
                           String cardholderName, String pan, Date authorizationDateTime, long amount) {
        this.type = type;
        this.installmentCount = installmentCount;
        this.atk = atk;
        this.brand = brand;
        this.authorizationCode = authorizationCode;
        this.cardholderName = cardholderName;
        this.pan = pan;
        this.authorizationDateTime = authorizationDateTime;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public Integer getInstallmentCount() {
        return installmentCount;
    }

    public String getAtk() {
        return atk;
    }

    public String getBrand() {
        return brand;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getPan() {
        return pan;
    }

    public Date getAuthorizationDateTime() {
        return authorizationDateTime;
    }

    public long getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "PaymentResponse{type=" + type + ", amount=" + amount + ", installments=" + installmentCount
                + ", atk=" + atk + ", authorizationCode=" + authorizationCode + "}";
    }
}
