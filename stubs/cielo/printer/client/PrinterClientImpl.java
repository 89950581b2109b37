/*
 * Stand-in for the Cielo LIO printer client (cielo.printer.client.PrinterClientImpl).
 * Not the vendor's code; no printer service is bound. Members: the ones the in-tree
 * cielo.sdk.printer.PrinterManager.kt calls (constructor, bind, unbind, printText x2, printBitmap,
 * printBarCode, printQrCode, setPrinterListener).
 * bind() marks the client connected and unbind() not. Each print job is handed to the listener set at the time of
 * the request (PrinterManager sets one before every job) and "printed" on a worker thread:
 * text goes to a .txt file, the bitmap to a .png file, bar/QR codes to a .txt file describing
 * them, all under <java.io.tmpdir>/impressoes/cielo/. The listener then gets, on that worker thread
 * (like the service's binder callbacks), onPrintSuccess(lines printed) where lines are the text
 * lines, the tallest column, the bitmap height in 24-dot text lines, or the code height in 24-dot
 * lines (+1 for a barcode's caption); or onError when the client is not bound, the content is empty
 * or the file cannot be written.
 */
package cielo.printer.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import cielo.printer.client.di.contract.PrinterClientContract;

public class PrinterClientImpl {

    private static final String TAG = "PrinterClientImpl";
    private static final int PONTOS_POR_LINHA = 24;
    private static final AtomicLong SEQUENCIA = new AtomicLong();

    private final Context context;
    private volatile boolean conectado;
    private volatile PrinterClientContract.PrinterServiceListener listener;

    public PrinterClientImpl(Context context) {
        this.context = context;
    }

    public void bind() {
        conectado = context != null;
    }

    public void unbind() {
        conectado = false;
    }

    public void setPrinterListener(PrinterClientContract.PrinterServiceListener listener) {
        this.listener = listener;
    }

    public void printText(String text, Map<String, Integer> style) {
        if (text == null || text.isEmpty()) {
            falhar(new IllegalArgumentException("Texto vazio"));
            return;
        }
        imprimir("texto", ".txt", text.getBytes(StandardCharsets.UTF_8), null, text.split("\n", -1).length);
    }

    public void printText(String[] columns, List<Map<String, Integer>> style) {
        if (columns == null || columns.length == 0) {
            falhar(new IllegalArgumentException("Nenhuma coluna"));
            return;
        }
        int linhas = 0;
        for (String coluna : columns) {
            linhas = Math.max(linhas, coluna == null ? 0 : coluna.split("\n", -1).length);
        }
        imprimir("colunas", ".txt", String.join(" | ", columns).getBytes(StandardCharsets.UTF_8), null, linhas);
    }

    public void printBitmap(Bitmap bitmap, Map<String, Integer> style) {
        if (bitmap == null) {
            falhar(new IllegalArgumentException("Imagem nula"));
            return;
        }
        imprimir("imagem", ".png", null, bitmap, (bitmap.getHeight() + PONTOS_POR_LINHA - 1) / PONTOS_POR_LINHA);
    }

    public void printBarCode(String text, int align, int width, int height, boolean showContent) {
        if (text == null || text.isEmpty() || height <= 0) {
            falhar(new IllegalArgumentException("Código de barras inválido"));
            return;
        }
        String descricao = "CODIGO DE BARRAS " + width + "x" + height + " alinhamento " + align + ": " + text;
        int linhas = (height + PONTOS_POR_LINHA - 1) / PONTOS_POR_LINHA + (showContent ? 1 : 0);
        imprimir("barras", ".txt", descricao.getBytes(StandardCharsets.UTF_8), null, linhas);
    }

    public void printQrCode(String text, int align, int size) {
        if (text == null || text.isEmpty() || size <= 0) {
            falhar(new IllegalArgumentException("QR code inválido"));
            return;
        }
        String descricao = "QR CODE " + size + "x" + size + " alinhamento " + align + ": " + text;
        imprimir("qrcode", ".txt", descricao.getBytes(StandardCharsets.UTF_8), null, (size + PONTOS_POR_LINHA - 1) / PONTOS_POR_LINHA);
    }

    private void imprimir(String tipo, String extensao, byte[] conteudo, Bitmap bitmap, int linhas) {
        final PrinterClientContract.PrinterServiceListener destino = listener;
        if (!conectado) {
            falhar(new IllegalStateException("Impressora não conectada: chame bind()"));
            return;
        }
        new Thread(() -> {
            File pasta = new File(new File(System.getProperty("java.io.tmpdir"), "impressoes"), "cielo");
            pasta.mkdirs();
            File arquivo = new File(pasta, tipo + "-" + SEQUENCIA.incrementAndGet() + extensao);
            try (OutputStream out = new FileOutputStream(arquivo)) {
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    out.write(conteudo);
                }
            } catch (Exception e) {
                if (destino != null) {
                    destino.onError(e);
                }
                return;
            }
            Log.i(TAG, "impresso " + arquivo + " (" + linhas + " linhas)");
            if (destino != null) {
                destino.onPrintSuccess(linhas);
            }
        }, "cielo-print").start();
    }

    private void falhar(Throwable erro) {
        final PrinterClientContract.PrinterServiceListener destino = listener;
        if (destino != null) {
            new Thread(() -> destino.onError(erro), "cielo-print").start();
        }
    }
}
