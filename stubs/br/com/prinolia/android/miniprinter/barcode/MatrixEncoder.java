/*
 * Stand-in for MatrixEncoder, a class of the in-tree Prinolia mini-printer library that is missing
 * from the tree. Draws a 2D barcode with ZXing (MultiFormatWriter) as a black-on-white bitmap;
 * a code ZXing cannot encode gives null (logged), which BitmapConverter then rejects.
 */
package br.com.prinolia.android.miniprinter.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

public final class MatrixEncoder {

    private MatrixEncoder() {
    }

    public static Bitmap encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, Object> hints) {
        BitMatrix m;
        try {
            m = new MultiFormatWriter().encode(contents, format, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            Log.e("BemaMiniprinterAndroid", "[MatrixEncoder] " + e);
            return null;
        }
        int w = m.getWidth();
        int h = m.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        return bmp;
    }
}
