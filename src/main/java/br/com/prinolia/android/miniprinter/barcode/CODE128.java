package br.com.prinolia.android.miniprinter.barcode;

import java.util.regex.Pattern;

public class CODE128 extends Barcode {

	public CODE128(final String code) {
		this.setCode(code);
	}

	@Override
	protected boolean validateCodeValue() {
		return Pattern.matches("[\\u0001-\\u007f]*", this.getCode());
	}

	@Override
	protected byte getBarcodeCommand() {
		return (byte) 73;
	}

	@Override
	protected int getMaximumSizeThinBar() {
		return 42;
	}

	@Override
	protected int getMaximumSizeThickBar() {
		return 16;
	}

	@Override
	protected int getMaximumSizeMediumBar() {
		return 28;
	}

	@Override
	protected boolean isNullTerminated() {
		return false;
	}

}
