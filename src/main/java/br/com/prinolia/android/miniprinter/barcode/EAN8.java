/*
 * EAN-8 barcode with type byte 3: both the value check and the size check require exactly seven
 * digits, sent null-terminated.
 */
package br.com.prinolia.android.miniprinter.barcode;

import java.util.regex.Pattern;

public class EAN8 extends Barcode {

	public EAN8(final String code) {
		this.setCode(code);
	}

	@Override
	protected boolean validateCodeValue() {
		return Pattern.matches("[0-9]{7}", this.getCode());
	}

	@Override
	protected boolean validateCodeSize() {
		return this.getCode().length() == 7;
	}

	@Override
	protected byte getBarcodeCommand() {
		return 3;
	}

}
