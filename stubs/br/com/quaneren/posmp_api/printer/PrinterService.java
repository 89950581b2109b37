/*
 * Stand-in for the Caixa smart-POS printer service (br.com.quaneren.posmp_api.printer.PrinterService).
 * Not the vendor's code; no printer is driven. Members: isConnected, open, close, printImage,
 * printText (FuncoesGlobal).
 * open() connects the printer, close() releases it. printImage / printText "print" on a worker
 * thread - the bitmap as PNG, the text as .txt, under <java.io.tmpdir>/impressoes/caixa/ - and then
 * call onSuccess on that thread; when the printer is not open, the content is empty or cannot be
 * written they call onFailed(ERRO_FECHADA = -1 / ERRO_CONTEUDO = -2 / ERRO_GRAVACAO = -3, message).
 */
package br.com.quaneren.posmp_api.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import br.com.quaneren.smartPOSService.printer.IOnPrintFinished;

public class PrinterService {

    private static final String TAG = "QuanerenPrinter";
    private static final int ERRO_FECHADA = -1;
    private static final int ERRO_CONTEUDO = -2;
    private static final int ERRO_GRAVACAO = -3;
    private static final AtomicLong SEQUENCIA = new AtomicLong();

    private volatile boolean aberta;

    public PrinterService() {
    }

    public boolean isConnected() {
        return aberta;
    }

    public void open() {
        aberta = true;
    }

    public void close() {
        aberta = false;
    }

    public void printImage(Bitmap bitmap, IOnPrintFinished callback) {
        imprimir(bitmap, null, callback);
    }

    public void printText(String texto, IOnPrintFinished callback) {
        imprimir(null, texto, callback);
    }

    private void imprimir(final Bitmap bitmap, final String texto, final IOnPrintFinished callback) {
        final boolean pronta = aberta;
        new Thread(() -> {
            int erro = 0;
            String mensagem = "";
            if (!pronta) {
                erro = ERRO_FECHADA;
                mensagem = "Impressora não aberta";
            } else if (bitmap == null && (texto == null || texto.isEmpty())) {
                erro = ERRO_CONTEUDO;
                mensagem = "Nada para imprimir";
            } else {
                File pasta = new File(new File(System.getProperty("java.io.tmpdir"), "impressoes"), "caixa");
                pasta.mkdirs();
                File arquivo = new File(pasta, "job" + SEQUENCIA.incrementAndGet() + (bitmap != null ? ".png" : ".txt"));
                try (OutputStream out = new FileOutputStream(arquivo)) {
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } else {
                        out.write(texto.getBytes(StandardCharsets.UTF_8));
                    }
                    Log.i(TAG, "impresso " + arquivo);
                } catch (Exception e) {
                    erro = ERRO_GRAVACAO;
                    mensagem = String.valueOf(e.getMessage());
                }
            }
            if (callback == null) {
                return;
            }
            try {
                if (erro == 0) {
                    callback.onSuccess();
                } else {
                    callback.onFailed(erro, mensagem);
                }
            } catch (RemoteException e) {
                Log.w(TAG, "callback de impressão falhou", e);
            }
        }, "caixa-print").start();
    }
}
