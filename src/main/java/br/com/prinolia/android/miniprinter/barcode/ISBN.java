/*
 * ISBN barcode with type byte 21: accepts ten characters in digit groups of 1, 5, 3 and 1 with
 * optional hyphens and a final digit or X, optionally followed by a space and five digits, and
 * sends them null-terminated.
 */
package br.com.prinolia.android.miniprinter.barcode;

import java.nio.ByteBuffer;
import java.util.regex.Pattern;

public class ISBN extends Barcode {

	public ISBN(final String code) {
		this.setCode(code);
	}

	@Override
	protected boolean validateCodeValue() {
		String code = this.getCode();
		return (Pattern.matches("[0-9][-]?[0-9]{5}[-]?[0-9]{3}[-]?[0-9X]", code) || Pattern.matches("[0-9][-]?[0-9]{5}[-]?[0-9]{3}[-]?[0-9X][ ][0-9]{5}", code));
	}

	@Override
	protected boolean validateCodeSize() {
		// Hyphens are dropped before counting, so the code must be 10 characters alone, or 16 with
		// the space and the five-digit suffix.
		String numbersOnly = this.getCode().replace("-", "");
		return numbersOnly.contains(" ") ? (numbersOnly.length() == 16) : (numbersOnly.length() == 10);
	}

	@Override
	protected byte[] getBarcode() {
		String code = this.getCode();
		byte[] printCode = null;
		if (code.length() <= 12) {
			code = code.replace("-", "");
			// Example: 0123456789 becomes 0-12345-678-9. Codes longer than 12 characters,
			// including any with the suffix, are sent as given.
			code = code.substring(0, 1) + "-" + code.substring(1, 6) + "-" + code.substring(6, 9) + "-" + code.substring(9);
		}
		ByteBuffer buffer = null;
		buffer = ByteBuffer.allocate(code.length() + 4);
		buffer.put(new byte[] { 29, 107 });
		buffer.put(this.getBarcodeCommand());
		if (!this.isNullTerminated()) {
			buffer.put((byte) code.length());
		}
		buffer.put(code.getBytes());
		if (this.isNullTerminated()) {
			buffer.put((byte) 0);
		}
		printCode = buffer.array();
		return printCode;
	}

	@Override
	protected byte getBarcodeCommand() {
		return 21;
	}

}
