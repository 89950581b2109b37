/*
 * MSI barcode with type byte 22: accepts digits only and caps the length at 16, 10 or 7 characters
 * for thin, medium or thick bars.
 */
package br.com.prinolia.android.miniprinter.barcode;

import java.util.regex.Pattern;

public class MSI extends Barcode {

	public MSI(final String code) {
		this.setCode(code);
	}

	@Override
	protected boolean validateCodeValue() {
		return Pattern.matches("[0-9]*", this.getCode());
	}

	@Override
	protected byte getBarcodeCommand() {
		return 22;
	}

	@Override
	protected int getMaximumSizeThinBar() {
		return 16;
	}

	@Override
	protected int getMaximumSizeThickBar() {
		return 7;
	}

	@Override
	protected int getMaximumSizeMediumBar() {
		return 10;
	}
}
