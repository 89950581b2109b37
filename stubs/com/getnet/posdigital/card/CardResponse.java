/*
 * Stand-in for the GetNet POS Digital SDK's CardResponse (com.getnet.posdigital.card).
 * Not the vendor's code: the app only receives it in ICardCallback.onCard and reads the card's
 * serial through PosDigital.getMifare(); it holds which reader found the card.
 */
package com.getnet.posdigital.card;

public class CardResponse {

    private final String leitor;

    public CardResponse(String leitor) {
        this.leitor = leitor;
    }

    @Override
    public String toString() {
        return "CardResponse{leitor=" + leitor + "}";
    }
}
