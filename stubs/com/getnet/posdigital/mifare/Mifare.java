/*
 * Stand-in for the Mifare object returned by the GetNet POS Digital SDK's PosDigital.getMifare()
 * (the app never names its type). Not the vendor's code; no NFC chip is read.
 * getCardSerialNo(sector) returns the serial (UID, upper-case hex) of the stand-in card in the
 * field, the stand-in cartaonfc.CartaoNfc. A negative sector is refused.
 */
package com.getnet.posdigital.mifare;

import cartaonfc.CartaoNfc;

import java.util.Locale;

public class Mifare {

    public Mifare() {
    }

    public String getCardSerialNo(int setor) {
        if (setor < 0) {
            throw new IllegalArgumentException("Setor inválido: " + setor);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : CartaoNfc.uid()) {
            sb.append(String.format(Locale.ROOT, "%02X", b));
        }
        return sb.toString();
    }
}
