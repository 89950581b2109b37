package br.com.prinolia.android.miniprinter.barcode;

import java.util.regex.Pattern;

public class CODE93 extends Barcode {

	public CODE93(final String code) {
		this.setCode(code);
	}

	@Override
	protected boolean validateCodeValue() {
		return Pattern.matches("[\\u0001-\\u007F]*", this.getCode());
	}

	@Override
	protected byte getBarcodeCommand() {
		return (byte) 72;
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

	@Override
	protected boolean isNullTerminated() {
		return false;
	}
}
