/*
 * Stand-in for the Mifare object returned by the GetNet POS Digital SDK's PosDigital.getMifare()
 * (the app never names its type). Not the vendor's code; no NFC chip is read.
 * getCardSerialNo(sector) returns the serial (UID, upper-case hex) of the stand-in card in the
 * field: one card per process, UID from the system property "standin.nfc.uid" (hex) when set,
 * otherwise drawn at random on first use and kept, so the same card reads the same serial
 * (register a comanda, then find it). A negative sector is refused.
 */
package com.getnet.posdigital.mifare;

import java.security.SecureRandom;
import java.util.Locale;

public class Mifare {

    private static String serialCartao;

    public Mifare() {
    }

    public String getCardSerialNo(int setor) {
        if (setor < 0) {
            throw new IllegalArgumentException("Setor inválido: " + setor);
        }
        return serial();
    }

    private static synchronized String serial() {
        if (serialCartao == null) {
            String hex = System.getProperty("standin.nfc.uid");
            if (hex != null && hex.matches("([0-9A-Fa-f]{2})+")) {
                serialCartao = hex.toUpperCase(Locale.ROOT);
            } else {
                byte[] uid = new byte[4];
                new SecureRandom().nextBytes(uid);
                StringBuilder sb = new StringBuilder();
                for (byte b : uid) {
                    sb.append(String.format(Locale.ROOT, "%02X", b));
                }
                serialCartao = sb.toString();
            }
        }
        return serialCartao;
    }
}
