/*
 * Stand-in for the androidmads QRGenerator library's
 * androidmads.library.qrgenearator.QRGEncoder (not served by the project's registries). The QR
 * drawing is handed on to ZXing core (com.google.zxing.qrcode.QRCodeWriter): encodeAsBitmap gives
 * a real, scannable black-on-white QR code of the text given, dimension x dimension pixels
 * (UTF-8 when the text is not plain ASCII). Only the TEXT type is supported; an empty text, an
 * unknown type or a text too long for a QR code throws WriterException.
 */
package androidmads.library.qrgenearator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

public class QRGEncoder {

    private final String contents;
    private final String type;
    private final int dimension;

    public QRGEncoder(String data, Bundle bundle, String type, int dimension) {
        this.contents = data;
        this.type = type;
        this.dimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        if (!QRGContents.Type.TEXT.equals(type)) {
            throw new WriterException("Unsupported QR content type: " + type);
        }
        if (contents == null || contents.isEmpty()) {
            throw new WriterException("No contents to encode");
        }
        if (dimension <= 0) {
            throw new WriterException("Invalid dimension: " + dimension);
        }
        Map<EncodeHintType, Object> hints = null;
        if (!StandardCharsets.US_ASCII.newEncoder().canEncode(contents)) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        }
        BitMatrix m = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
        int w = m.getWidth();
        int h = m.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
