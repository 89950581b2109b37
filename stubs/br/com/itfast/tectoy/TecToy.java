/*
 * Stand-in for the TecToy SDK class br.com.itfast.tectoy.TecToy (SDK not served by any registry).
 * No terminal printer is driven. Each call adds to the paper roll: text from imprimir, the decoded
 * image from imprimirImagem/imprimirBMP (false when the file is missing or not an image), and for
 * imprimirQrCode the title plus a QR bitmap of the info drawn with ZXing; the size is the dots per
 * module when 1..16 (as the app's 6), the side in dots when larger, 300 dots when null. The terminal has one roll: getSentJobs() hands back the strips cut by
 * acionarGuilhotina, then the strip printed since the last cut (if any), each with the device.
 */
package br.com.itfast.tectoy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class TecToy {

    private static final int TAMANHO_QR_PADRAO = 300;
    private static final int MAIOR_TAMANHO_MODULO = 16;

    /** One strip of the roll as the stand-in printer produced it. */
    public static final class SentJob {
        public final Dispositivo dispositivo;
        public final String text;
        public final List<Bitmap> images;
        public final boolean cut;

        SentJob(Dispositivo dispositivo, String text, List<Bitmap> images, boolean cut) {
            this.dispositivo = dispositivo;
            this.text = text;
            this.images = Collections.unmodifiableList(new ArrayList<>(images));
            this.cut = cut;
        }
    }

    private static final List<SentJob> sentJobs = new ArrayList<>();
    private static final StringBuilder rolo = new StringBuilder();
    private static final List<Bitmap> imagensRolo = new ArrayList<>();
    private static Dispositivo dispositivoRolo = null;

    /** Stand-in only: the strips cut so far, then the one still on the roll, oldest first. */
    public static synchronized List<SentJob> getSentJobs() {
        List<SentJob> todos = new ArrayList<>(sentJobs);
        if (rolo.length() > 0 || !imagensRolo.isEmpty()) {
            todos.add(new SentJob(dispositivoRolo, rolo.toString(), imagensRolo, false));
        }
        return todos;
    }

    private final Dispositivo dispositivo;

    public TecToy(Dispositivo dispositivo, Context context) {
        if (dispositivo == null || context == null) {
            throw new IllegalArgumentException("dispositivo e contexto são obrigatórios");
        }
        this.dispositivo = dispositivo;
    }

    public boolean imprimirImagem(String file, boolean acabamento) {
        Bitmap bmp = carregar(file);
        if (bmp == null) {
            return false;
        }
        synchronized (TecToy.class) {
            dispositivoRolo = dispositivo;
            imagensRolo.add(bmp);
            if (acabamento) {
                rolo.append("\n\n");
            }
        }
        return true;
    }

    public boolean imprimirQrCode(String info, String title, Integer size) {
        if (info == null || info.isEmpty()) {
            return false;
        }
        Bitmap qr;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            int lado;
            if (size == null || size <= 0) {
                lado = TAMANHO_QR_PADRAO;
            } else if (size <= MAIOR_TAMANHO_MODULO) {
                lado = new QRCodeWriter().encode(info, BarcodeFormat.QR_CODE, 0, 0, hints).getWidth() * size;
            } else {
                lado = size;
            }
            BitMatrix m = new QRCodeWriter().encode(info, BarcodeFormat.QR_CODE, lado, lado, hints);
            int w = m.getWidth();
            int h = m.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            qr = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            qr.setPixels(pixels, 0, w, 0, 0, w, h);
        } catch (WriterException e) {
            return false;
        }
        synchronized (TecToy.class) {
            dispositivoRolo = dispositivo;
            if (title != null && !title.isEmpty()) {
                rolo.append(title).append('\n');
            }
            imagensRolo.add(qr);
        }
        return true;
    }

    public boolean imprimir(String script) {
        if (script == null) {
            return false;
        }
        synchronized (TecToy.class) {
            dispositivoRolo = dispositivo;
            rolo.append(script);
        }
        return true;
    }

    public boolean acionarGuilhotina() {
        synchronized (TecToy.class) {
            sentJobs.add(new SentJob(dispositivo, rolo.toString(), imagensRolo, true));
            rolo.setLength(0);
            imagensRolo.clear();
            dispositivoRolo = null;
        }
        return true;
    }

    public boolean imprimirBMP(String path) {
        Bitmap bmp = carregar(path);
        if (bmp == null) {
            return false;
        }
        synchronized (TecToy.class) {
            dispositivoRolo = dispositivo;
            imagensRolo.add(bmp);
        }
        return true;
    }

    private static Bitmap carregar(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
