/*
 * Stand-in for the Rede terminal's SDK (RedeTerminalHelper.redeSdk and its terminal functions,
 * RedeTerminalHelper.terminalFunctions). Not the vendor's code; no printer or NFC chip is driven.
 * Members RedeTerminalHelper calls: new SdkRede(), getFuncoesTerminal(), and on the functions
 * imprimir(Bitmap) and lerCartaoNfc(LeituraNfc).
 * - imprimir "prints" by keeping the bitmap: a PNG per job in <java.io.tmpdir>/impressoes/rede/.
 * - lerCartaoNfc waits on a worker thread for the card and hands its UID to the callback. The card is
 *   the stand-in cartaonfc.CartaoNfc.
 */
package maquinetarede;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

import cartaonfc.CartaoNfc;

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
                    callback.cartaoLido(CartaoNfc.uid());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }, "rede-nfc").start();
        }
    }
}
