/*
 * Stand-in for the Rede terminal's SDK (RedeTerminalHelper.redeSdk and its terminal functions,
 * RedeTerminalHelper.terminalFunctions). Not the vendor's code; no printer or NFC chip is driven.
 * Members RedeTerminalHelper calls: new SdkRede(), getFuncoesTerminal(), and on the functions
 * imprimir(Bitmap) and lerCartaoNfc(LeituraNfc).
 * - imprimir "prints" by keeping the bitmap: a PNG per job in <java.io.tmpdir>/impressoes/rede/.
 * - lerCartaoNfc waits on a worker thread for the card and hands its UID to the callback. The card is
 *   one per process: its UID comes from the system property "standin.nfc.uid" (hex) when set,
 *   otherwise it is drawn at random on first use and kept.
 */
package maquinetarede;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

public class SdkRede {

    private final FuncoesTerminal funcoes = new FuncoesTerminal();

    public FuncoesTerminal getFuncoesTerminal() {
        return funcoes;
    }

    public interface LeituraNfc {
        void cartaoLido(byte[] uid);
    }

    public static class FuncoesTerminal {
        private static final AtomicLong TRABALHOS = new AtomicLong();
        private static byte[] uidCartao;

        public void imprimir(Bitmap bitmap) throws IOException {
            File pasta = new File(new File(System.getProperty("java.io.tmpdir"), "impressoes"), "rede");
            pasta.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(pasta, "job" + TRABALHOS.incrementAndGet() + "-" + System.nanoTime() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        public void lerCartaoNfc(final LeituraNfc callback) {
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                    callback.cartaoLido(uid().clone());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }, "rede-nfc").start();
        }

        private static synchronized byte[] uid() {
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
            return uidCartao;
        }
    }
}
