/*
 * Stand-in for BitmapConverter, a class of the in-tree Prinolia mini-printer library that is
 * missing from the tree (it must sit in this package: PrintedBitmap's constructor is
 * package-private). Turns a bitmap into an ESC/POS raster image (GS 'v' '0'): a dot is printed
 * where the pixel is opaque and dark (luminance below half); bitmaps wider than the 576-dot print
 * line are scaled down to it, keeping the aspect ratio.
 */
package br.com.prinolia.android.miniprinter;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class BitmapConverter {

    private static final int LARGURA_MAXIMA = 576;

    private BitmapConverter() {
    }

    public static PrintedBitmap toPrint(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        Bitmap bmp = bitmap;
        if (bmp.getWidth() > LARGURA_MAXIMA) {
            int altura = Math.max(1, Math.round(bmp.getHeight() * (LARGURA_MAXIMA / (float) bmp.getWidth())));
            bmp = Bitmap.createScaledBitmap(bmp, LARGURA_MAXIMA, altura, false);
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int bytesPorLinha = (w + 7) / 8;
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);

        byte[] out = new byte[8 + bytesPorLinha * h];
        out[0] = PrinterCommands.GS;
        out[1] = 'v';
        out[2] = '0';
        out[3] = 0;
        out[4] = (byte) (bytesPorLinha & 0xFF);
        out[5] = (byte) ((bytesPorLinha >> 8) & 0xFF);
        out[6] = (byte) (h & 0xFF);
        out[7] = (byte) ((h >> 8) & 0xFF);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) >= 128 && lum < 128) {
                    out[8 + y * bytesPorLinha + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return new PrintedBitmap(out);
    }
}
