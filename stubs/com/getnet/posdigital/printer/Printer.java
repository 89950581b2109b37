/*
 * Stand-in for the printer object returned by the GetNet POS Digital SDK's
 * PosDigital.getPrinter() (the app never names its type). Not the vendor's code; no printer is
 * driven. Members: the ones FuncoesGlobal calls (init, setGray, defineFontFormat, addImageBitmap,
 * addText, print).
 * init() empties the buffer; the add* calls queue content; print(callback) "prints" the buffer on a
 * worker thread by writing the bitmaps (PNG) and the text (one .txt per job) to
 * <java.io.tmpdir>/impressoes/getnet/, empties the buffer and calls back on that thread: onSuccess,
 * or onError(ERRO_SEM_INIT = 1) when init was not called, (ERRO_BUFFER_VAZIO = 2) when nothing was
 * queued, (ERRO_GRAVACAO = 3) when the output cannot be written.
 */
package com.getnet.posdigital.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class Printer {

    private static final String TAG = "PosDigitalPrinter";
    private static final int ERRO_SEM_INIT = 1;
    private static final int ERRO_BUFFER_VAZIO = 2;
    private static final int ERRO_GRAVACAO = 3;
    private static final AtomicLong SEQUENCIA = new AtomicLong();

    private final List<Object> buffer = new ArrayList<>();
    private boolean iniciada;
    private int cinza;
    private int fonte;

    public Printer() {
    }

    public synchronized void init() {
        buffer.clear();
        iniciada = true;
    }

    public synchronized void setGray(int gray) {
        this.cinza = gray;
    }

    public synchronized void defineFontFormat(int format) {
        this.fonte = format;
    }

    public synchronized void addImageBitmap(int align, Bitmap bitmap) {
        buffer.add(bitmap);
    }

    public synchronized void addText(int align, String text) {
        buffer.add(text == null ? "" : text);
    }

    public void print(final IPrinterCallback callback) {
        final List<Object> trabalho;
        final boolean pronta;
        synchronized (this) {
            trabalho = new ArrayList<>(buffer);
            pronta = iniciada;
            buffer.clear();
        }
        new Thread(() -> {
            int erro = 0;
            if (!pronta) {
                erro = ERRO_SEM_INIT;
            } else if (trabalho.isEmpty()) {
                erro = ERRO_BUFFER_VAZIO;
            } else {
                File pasta = new File(new File(System.getProperty("java.io.tmpdir"), "impressoes"), "getnet");
                pasta.mkdirs();
                long job = SEQUENCIA.incrementAndGet();
                StringBuilder texto = new StringBuilder();
                try {
                    for (int i = 0; i < trabalho.size(); i++) {
                        Object item = trabalho.get(i);
                        if (item instanceof Bitmap) {
                            try (OutputStream out = new FileOutputStream(new File(pasta, "job" + job + "-" + i + ".png"))) {
                                ((Bitmap) item).compress(Bitmap.CompressFormat.PNG, 100, out);
                            }
                        } else {
                            texto.append(item).append('\n');
                        }
                    }
                    if (texto.length() > 0) {
                        try (OutputStream out = new FileOutputStream(new File(pasta, "job" + job + ".txt"))) {
                            out.write(texto.toString().getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    Log.i(TAG, "job " + job + " impresso: " + trabalho.size() + " itens em " + pasta);
                } catch (Exception e) {
                    Log.w(TAG, "falha ao imprimir job " + job, e);
                    erro = ERRO_GRAVACAO;
                }
            }
            if (callback == null) {
                return;
            }
            try {
                if (erro == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(erro);
                }
            } catch (RemoteException e) {
                Log.w(TAG, "callback falhou", e);
            }
        }, "getnet-print").start();
    }
}
