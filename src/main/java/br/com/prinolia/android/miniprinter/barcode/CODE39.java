/*
 * Code 39 barcode with type byte 4: accepts only digits, uppercase letters, space and $%+-./,
 * sends the data null-terminated, and limits its length to 15, 9 or 6 characters for thin, medium
 * or thick bars.
 */
package br.com.prinolia.android.miniprinter.barcode;

import java.util.regex.Pattern;

public class CODE39 extends Barcode {

	public CODE39(final String code) {
		this.setCode(code);
	}

	@Override
	protected byte getBarcodeCommand() {
		return 4;
	}

	@Override
	protected boolean validateCodeValue() {
		return Pattern.matches("[0-9A-Z $%+\\-./]*", this.getCode());
	}

	@Override
	protected int getMaximumSizeThinBar() {
		return 15;
	}

	@Override
	protected int getMaximumSizeThickBar() {
		return 6;
	}

	@Override
	protected int getMaximumSizeMediumBar() {
		return 9;
	}
}
