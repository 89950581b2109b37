/*
 * Codabar barcode with type byte 6, limited to 20, 12 or 8 characters for thin, medium or thick
 * bars. It accepts digits and $+-./, either bare or led by a start letter a–d or A–D with optional
 * trailing letters of the same case, so "a123b" passes and "a123B" does not.
 */
package br.com.prinolia.android.miniprinter.barcode;

import java.util.regex.Pattern;

public class CODEBAR extends Barcode {

	public CODEBAR(final String code) {
		this.setCode(code);
	}

	@Override
	protected boolean validateCodeValue() {
		return Pattern.matches("[a-d][0-9$+\\-./]*[a-d]*", this.getCode()) || Pattern.matches("[A-D][0-9$+\\-./]*[A-D]*", this.getCode()) || Pattern.matches("[a-d][0-9$+\\-./]*", this.getCode()) || Pattern.matches("[A-D][0-9$+\\-./]", this.getCode()) || Pattern.matches("[0-9$+\\-./]*", this.getCode())
				|| Pattern.matches("[0-9$+\\-./]*", this.getCode());
	}

	@Override
	protected byte getBarcodeCommand() {
		return 6;
	}

	@Override
	protected int getMaximumSizeThinBar() {
		return 20;
	}

	@Override
	protected int getMaximumSizeThickBar() {
		return 8;
	}

	@Override
	protected int getMaximumSizeMediumBar() {
		return 12;
	}
}
