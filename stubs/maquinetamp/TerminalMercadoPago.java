/*
 * Stand-in for the Mercado Pago terminal's SDK, as MercadoPagoTerminalHelper calls it. Not the
 * vendor's code; no card, printer or payment host is reached.
 * Members: iniciar(Context), getNumeroSerie(), pagar(centavos, tipo, callback), imprimir(Bitmap).
 * - getNumeroSerie: the terminal's serial, made from the device's ANDROID_ID.
 * - pagar: on a worker thread, approves the amount asked in one instalment - aprovado(Pagamento)
 *   with a payment id and NSU from a clock-seeded sequence, an authorisation code and the time of the
 *   approval - or declines it - recusado(mensagem) - when it is zero or above the limit of the
 *   customer's card (limiteCartaoCentavos, set by whoever plays the customer).
 * - imprimir "prints" by keeping the bitmap: a PNG per job in <java.io.tmpdir>/impressoes/mercadopago/.
 */
package maquinetamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class TerminalMercadoPago {

    /** Limite do cartão que o cliente apresenta (centavos). */
    public static volatile long limiteCartaoCentavos = Long.MAX_VALUE;

    private static final AtomicLong SEQUENCIA = new AtomicLong(System.currentTimeMillis() / 1000L % 1_000_000L * 1000L);

    private final String numeroSerie;

    private TerminalMercadoPago(String numeroSerie) {
        this.numeroSerie = numeroSerie;
    }

    public static TerminalMercadoPago iniciar(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new TerminalMercadoPago(String.format(Locale.ROOT, "MP%010d", Math.abs((long) String.valueOf(id).hashCode()) % 10_000_000_000L));
    }

    public String getNumeroSerie() {
        return numeroSerie;
    }

    public void pagar(final long centavos, final int tipo, final RespostaPagamento callback) {
        new Thread(() -> {
            if (centavos <= 0 || centavos > limiteCartaoCentavos) {
                callback.recusado(centavos <= 0 ? "Valor inválido" : "Pagamento recusado: saldo insuficiente");
                return;
            }
            long seq = SEQUENCIA.incrementAndGet();
            Pagamento p = new Pagamento();
            p.id = Long.toString(seq * 10 + tipo);
            p.nsu = String.format(Locale.ROOT, "%012d", seq);
            p.autorizacao = String.format(Locale.ROOT, "%06d", seq * 7919L % 1_000_000L);
            p.valorCentavos = centavos;
            p.tipo = tipo;
            p.parcelas = 1;
            p.dataHora = new Date();
            p.numeroSerie = numeroSerie;
            callback.aprovado(p);
        }, "mercadopago-pagamento").start();
    }

    private static final AtomicLong TRABALHOS = new AtomicLong();

    public void imprimir(Bitmap bitmap) throws IOException {
        File pasta = new File(new File(System.getProperty("java.io.tmpdir"), "impressoes"), "mercadopago");
        pasta.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(pasta, "job" + TRABALHOS.incrementAndGet() + "-" + System.nanoTime() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public interface RespostaPagamento {
        void aprovado(Pagamento pagamento);

        void recusado(String mensagem);
    }

    public static class Pagamento {
        public String id;
        public String nsu;
        public String autorizacao;
        public long valorCentavos;
        public int tipo;
        public int parcelas;
        public Date dataHora;
        public String numeroSerie;
    }
}
