/*
 * EAN-13 barcode with type byte 2: both the value check and the size check require exactly twelve
 * digits, sent null-terminated.
 */
package br.com.prinolia.android.miniprinter.barcode;

import java.util.regex.Pattern;

public class EAN13 extends Barcode {

	public EAN13(final String code) {
		this.setCode(code);
	}

	@Override
	protected boolean validateCodeValue() {
		return Pattern.matches("[0-9]{12}", this.getCode());
	}

	@Override
	protected boolean validateCodeSize() {
		return this.getCode().length() == 12;
	}

	@Override
	protected byte getBarcodeCommand() {
		return 2;
	}

}
