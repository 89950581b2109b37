/*
 * Stand-in for the Stone POS SDK's PosPrintProvider (br.com.stone.posandroid.providers).
 * Not the vendor's code; no printer is driven. Only the members the app calls (FuncoesGlobal
 * printFileStone and the comanda / QR prints): addBitmap, addLine, setConnectionCallback, execute,
 * getListOfErrors.
 * execute() "prints" on a worker thread by writing every queued bitmap (PNG) and line (text) to
 * <java.io.tmpdir>/impressoes/stone/, then calls the callback on the main thread, as the SDK's
 * providers do: onSuccess when every item was written, onError (with getListOfErrors filled)
 * when the queue was empty or an item could not be written.
 */
package br.com.stone.posandroid.providers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import stone.application.interfaces.StoneCallbackInterface;

public class PosPrintProvider {

    private static final String TAG = "PosPrintProvider";
    private static final AtomicLong SEQUENCIA = new AtomicLong();

    private final Context context;
    private final List<Object> itens = new ArrayList<>();
    private final List<String> erros = new ArrayList<>();
    private StoneCallbackInterface callback;

    public PosPrintProvider(Context context) {
        this.context = context;
    }

    public void addBitmap(Bitmap bitmap) {
        itens.add(bitmap);
    }

    public void addLine(String linha) {
        itens.add(linha);
    }

    public void setConnectionCallback(StoneCallbackInterface callback) {
        this.callback = callback;
    }

    public List<String> getListOfErrors() {
        synchronized (erros) {
            return new ArrayList<>(erros);
        }
    }

    public void execute() {
        final List<Object> fila = new ArrayList<>(itens);
        final StoneCallbackInterface cb = callback;
        new Thread(() -> {
            synchronized (erros) {
                erros.clear();
            }
            if (fila.isEmpty()) {
                adicionarErro("Nenhum conteúdo para imprimir");
            }
            File pasta = new File(new File(System.getProperty("java.io.tmpdir"), "impressoes"), "stone");
            pasta.mkdirs();
            long job = SEQUENCIA.incrementAndGet();
            int linhas = 0;
            for (int i = 0; i < fila.size(); i++) {
                Object item = fila.get(i);
                try {
                    if (item instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap) item;
                        try (OutputStream out = new FileOutputStream(new File(pasta, "job" + job + "-" + i + ".png"))) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        linhas += (bitmap.getHeight() + 23) / 24;
                    } else if (item instanceof String) {
                        String texto = (String) item;
                        try (OutputStream out = new FileOutputStream(new File(pasta, "job" + job + "-" + i + ".txt"))) {
                            out.write(texto.getBytes(StandardCharsets.UTF_8));
                        }
                        linhas += texto.split("\n", -1).length;
                    } else {
                        adicionarErro("Item " + i + " vazio");
                    }
                } catch (Exception e) {
                    adicionarErro("Item " + i + ": " + e);
                }
            }
            final boolean sucesso;
            synchronized (erros) {
                sucesso = erros.isEmpty();
            }
            Log.i(TAG, "job " + job + (sucesso ? " impresso, " + linhas + " linhas em " + pasta : " com erros: " + getListOfErrors()));
            if (cb != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (sucesso) {
                        cb.onSuccess();
                    } else {
                        cb.onError();
                    }
                });
            }
        }, "stone-print").start();
    }

    private void adicionarErro(String erro) {
        synchronized (erros) {
            erros.add(erro);
        }
    }
}
