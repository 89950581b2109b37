/*
 * Stand-in for QRCode, a class of the in-tree Prinolia mini-printer library that is missing from
 * the tree. Printed like the library's PDF417: the QR matrix is drawn with ZXing (MatrixEncoder,
 * error correction M, UTF-8) at 2..8 dots per module so it stays within 384 dots, converted to a
 * raster image (BitmapConverter) between the chosen alignment and a return to left alignment.
 */
package br.com.prinolia.android.miniprinter.barcode;

import android.util.Log;

import br.com.prinolia.android.miniprinter.Alignment;
import br.com.prinolia.android.miniprinter.BitmapConverter;
import br.com.prinolia.android.miniprinter.Printable;
import br.com.prinolia.android.miniprinter.PrinterCommands;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;

public class QRCode implements Printable {

    private static final int ZONA_SILENCIO = 4;
    private static final int LARGURA_ALVO = 384;

    private final String code;
    private Alignment alignment = Alignment.LEFT;

    public QRCode(String code) {
        if (code == null || code.isEmpty()) {
            Log.e("BemaMiniprinterAndroid", "[QRCode] Code is empty or null");
            throw new IllegalArgumentException("Code is empty or null");
        }
        this.code = code;
    }

    public void setAlignment(Alignment alignment) {
        if (alignment != null) {
            this.alignment = alignment;
        }
    }

    @Override
    public byte[] toPrint() {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, ZONA_SILENCIO);

        int modulos;
        try {
            modulos = Encoder.encode(code, ErrorCorrectionLevel.M, hints).getMatrix().getWidth() + 2 * ZONA_SILENCIO;
        } catch (WriterException e) {
            throw new IllegalArgumentException("QR code cannot hold this text", e);
        }
        int lado = modulos * Math.max(2, Math.min(8, LARGURA_ALVO / modulos));

        byte[] imagem = BitmapConverter.toPrint(MatrixEncoder.encode(code, BarcodeFormat.QR_CODE, lado, lado, hints)).toPrint();
        byte[] inicio = alignment.getCommand();
        byte[] fim = PrinterCommands.getAlignmentLeft();
        ByteBuffer buffer = ByteBuffer.allocate(inicio.length + imagem.length + fim.length);
        buffer.put(inicio);
        buffer.put(imagem);
        buffer.put(fim);
        return buffer.array();
    }
}
