/*
 * Holds PDF417 settings and turns them into printer bytes. getBarcode passes the text, the
 * error-correction level and a column limit as ZXing hints to MatrixEncoder at the configured
 * width and height, then converts the resulting matrix to raster data with BitmapConverter.
 * toPrint wraps that data in the chosen alignment command followed by a left-alignment command.
 * Each setter logs and throws IllegalArgumentException on an out-of-range value before changing
 * any state.
 */
package br.com.prinolia.android.miniprinter.barcode;

import android.util.Log;

import br.com.prinolia.android.miniprinter.Alignment;
import br.com.prinolia.android.miniprinter.BitmapConverter;
import br.com.prinolia.android.miniprinter.Printable;
import br.com.prinolia.android.miniprinter.PrinterCommands;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.pdf417.encoder.Dimensions;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class PDF417 implements Printable {

	private static String logTag = "BemaMiniprinterAndroid";

	private String code = null;
	/**
	 * setErrorCorrectionLevel allows values from 0 to 8.
	 */
	private int errorCorrectionLevel = 2;
	private int columns = 30;
	/**
	 * Zero is the default and the setters accept it; height and width are passed to MatrixEncoder
	 * unchanged.
	 */
	private int height = 0;
	private int width = 0;
	private Alignment alignment = Alignment.LEFT;

	public PDF417(final String code) {
		this.setCode(code);
	}

	protected byte[] getBarcode() {
		// ZXing's Dimensions takes the minimum and maximum columns, then the minimum and maximum
		// rows: here 1 to columns columns and 3 to 90 rows.
		com.google.zxing.pdf417.encoder.Dimensions dim = new Dimensions(1, this.columns, 3, 90);

		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.ERROR_CORRECTION, this.errorCorrectionLevel);
		hints.put(EncodeHintType.PDF417_DIMENSIONS, dim);

		return BitmapConverter.toPrint(MatrixEncoder.encode(this.code, BarcodeFormat.PDF_417, this.width, this.height, hints)).toPrint();
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(final String code) throws IllegalArgumentException {
		// Null or empty text is rejected, as is text longer than 900 characters; exactly 900
		// characters is accepted.
		if ((code == null) || code.isEmpty()) {
			Log.e(logTag, "[PDF417] [setCode] Code is empty or null");
			throw new IllegalArgumentException("Code is empty or null");
		} else if (code.length() > 900) {
			Log.e(logTag, "[PDF417] [setCode] Code length is greater than " + Integer.toString(900));
			throw new IllegalArgumentException("Code length is greater than " + Integer.toString(900));

		}
		this.code = code;
	}

	public int getErrorCorrectionLevel() {
		return this.errorCorrectionLevel;
	}

	public void setErrorCorrectionLevel(int errorCorrectionLevel) throws IllegalArgumentException {
		if ((errorCorrectionLevel < 0) || (errorCorrectionLevel > 8)) {
			Log.e(logTag, "[PDF417] [setErrorCorrectionLevel] Invalid value for error correction level: " + Integer.toString(errorCorrectionLevel));
			throw new IllegalArgumentException("Invalid value for error correction level");
		}
		this.errorCorrectionLevel = errorCorrectionLevel;
	}

	public int getColumns() {
		return this.columns;
	}

	public void setColumns(int columns) {
		// Columns range from 1 to 30; the default of 30 is the top of that range and sets the
		// encoder's maximum column count.
		if ((columns < 1) || (columns > 30)) {
			Log.e(logTag, "[PDF417] [setColumns] Invalid value for columns [1 - 30]: " + Integer.toString(columns));
			throw new IllegalArgumentException("Invalid value for columns [1 - 30]: " + Integer.toString(columns));
		}
		this.columns = columns;
	}

	public Alignment getAlignment() {
		return this.alignment;
	}

	public void setAlignment(final Alignment alignment) {
		this.alignment = alignment;
	}

	public int getWidth() {
		return this.width;
	}

	public void setWidth(int width) {
		if (width < 0) {
			Log.e(logTag, "[PDF417] [setWidth] PDF417 width is less than 0");
			throw new IllegalArgumentException("PDF417 width is less than 0");
		}
		this.width = width;
	}

	public int getHeight() {
		return this.height;
	}

	public void setHeight(int height) {
		if (height < 0) {
			Log.e(logTag, "[PDF417] [setHeight] PDF417 height is less than 0");
			throw new IllegalArgumentException("PDF417 height is less than 0");
		}
		this.height = height;
	}

	@Override
	public byte[] toPrint() throws IllegalArgumentException {

		byte[] commandToPrintQRCode = this.getBarcode();
		ByteBuffer buffer = null;
		// Sized for alignment commands of three bytes on either side of the raster data.
		buffer = ByteBuffer.allocate(3 + commandToPrintQRCode.length + 3);
		buffer.put(this.alignment.getCommand());
		buffer.put(commandToPrintQRCode);
		buffer.put(PrinterCommands.getAlignmentLeft());
		return buffer.array();

	}

}
