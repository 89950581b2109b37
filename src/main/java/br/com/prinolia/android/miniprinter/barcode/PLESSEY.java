/*
 * Plessey barcode with type byte 23: accepts hex digits that are all lowercase or all uppercase,
 * but not mixed, and caps the length at 13, 7 or 4 characters for thin, medium or thick bars.
 */
package br.com.prinolia.android.miniprinter.barcode;

import java.util.regex.Pattern;

public class PLESSEY extends Barcode {

	public PLESSEY(final String code) {
		this.setCode(code);
	}

	@Override
	protected boolean validateCodeValue() {
		return Pattern.matches("[0-9a-f]*", this.getCode()) || Pattern.matches("[0-9A-F]*", this.getCode());
	}

	@Override
	protected byte getBarcodeCommand() {
		return 23;
	}

	@Override
	protected int getMaximumSizeThinBar() {
		return 13;
	}

	@Override
	protected int getMaximumSizeThickBar() {
		return 4;
	}

	@Override
	protected int getMaximumSizeMediumBar() {
		return 7;
	}

}
