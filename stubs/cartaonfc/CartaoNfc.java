/*
 * Stand-in for the NFC card (a comanda's card) held to the terminals' readers: part of the reader
 * stand-ins (Stone PosMifareProvider, Caixa MifareService, GetNet Mifare, Rede SdkRede), not outside
 * code. The card is one per process: its UID comes from the system property "standin.nfc.uid" (hex)
 * when set, otherwise it is drawn at random on first use and kept, so the same card reads the same
 * UID (register a comanda, then find it).
 */
package cartaonfc;

import java.security.SecureRandom;

public final class CartaoNfc {

    private static byte[] uidCartao;

    private CartaoNfc() {
    }

    /** A copy of the card's UID. */
    public static synchronized byte[] uid() {
        if (uidCartao == null) {
            String hex = System.getProperty("standin.nfc.uid");
            if (hex != null && hex.matches("([0-9A-Fa-f]{2})+")) {
                uidCartao = new byte[hex.length() / 2];
                for (int i = 0; i < uidCartao.length; i++) {
                    uidCartao[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
            } else {
                uidCartao = new byte[4];
                new SecureRandom().nextBytes(uidCartao);
            }
        }
        return uidCartao.clone();
    }
}
