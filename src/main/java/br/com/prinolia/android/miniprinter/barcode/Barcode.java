package br.com.prinolia.android.miniprinter.barcode;

import android.util.Log;

import br.com.prinolia.android.miniprinter.Alignment;
import br.com.prinolia.android.miniprinter.Printable;
import br.com.prinolia.android.miniprinter.PrinterCommands;

import java.nio.ByteBuffer;

/**
 * Abstract class that provides mechanisms for enabling the barcode printing and its characteristics. In order to print a
 * barcode, you need one of its implementations, such as CODE128 or EAN13.
 */
public abstract class Barcode implements Printable {

	/**
	 * The value is the byte sent after widthCommand. It also selects which per-width size limit
	 * validateCodeSize applies.
	 */
	public static enum BarWidth {
		THIN(2), MEDIUM(3), THICK(4);
		private int value;

		BarWidth(final int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * The value is the byte sent after positionCommand.
	 */
	public static enum CharacterPosition {
		NONE(0), TOP(1), BOTTOM(2), TOP_BOTTOM(3);

		private int value;

		CharacterPosition(final int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * The value is the byte sent after fontCommand.
	 */
	public static enum FontSize {
		NORMAL(0), CONDENSED(1);

		private int value;

		FontSize(final int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	private String logTag = "BemaMiniprinterAndroid";
	private String code = null;
	private final byte groupSeparator = 29;
	/**
	 * In toPrint this is followed by two left-margin bytes, low byte first.
	 */
	private final byte[] barcodeStartCommand = new byte[] { this.groupSeparator, 107, -124 };
	private final byte[] fontCommand = new byte[] { this.groupSeparator, 102 };
	private final byte[] heightCommand = new byte[] { this.groupSeparator, 104 };
	private final byte[] widthCommand = new byte[] { this.groupSeparator, 119 };
	private final byte[] positionCommand = new byte[] { this.groupSeparator, 72 };
	/**
	 * Default 0xA2 = 162. It is sent as a single byte, hence the 1 to 255 range in setBarHeight.
	 */
	private short barHeight = 0xA2;
	private BarWidth barWidth = BarWidth.MEDIUM;
	private FontSize fontSize = FontSize.NORMAL;
	private CharacterPosition characterPosition = CharacterPosition.BOTTOM;

	private int leftMargin = 0;
	/**
	 * Caches a successful validate(). Setters that change code, width or margin reset it so the
	 * next toPrint validates again.
	 */
	private boolean validated = false;
	private Alignment alignment = Alignment.LEFT;

	/**
	 * Returns the command that represents the barcode implementation.
	 * 
	 * @return
	 */
	protected abstract byte getBarcodeCommand();

	/**
	 * Inheriting classes can override this method to perform an own validation
	 * 
	 * @return
	 */
	protected boolean validateCodeValue() {
		return true;
	}

	/**
	 * Returns final calculated barcode as byte array.
	 * 
	 * @return
	 */
	protected byte[] getBarcode() {
		ByteBuffer buffer = null;
		// Sized as code length + 4: two prefix bytes, the format byte, and either a length byte or
		// a trailing zero, never both. "ABC" gives 7 bytes, assuming one byte per character.
		buffer = ByteBuffer.allocate(this.code.length() + 4);
		buffer.put(new byte[] { this.groupSeparator, 107 });
		buffer.put(this.getBarcodeCommand());
		if (!this.isNullTerminated()) {
			// The length travels as one byte, so only formats that are not null-terminated carry
			// it.
			buffer.put((byte) this.code.length());
		}
		buffer.put(this.code.getBytes());
		if (this.isNullTerminated()) {
			buffer.put((byte) 0);
		}
		return buffer.array();
	}

	/**
	 * Getter that returns the height of the barcode.
	 * 
	 * @return
	 */
	public short getBarHeight() {
		return this.barHeight;
	}

	/**
	 * Setter for the barcode height.
	 * 
	 * @param height
	 *            values from 1 to 255
	 * @throws IllegalArgumentException
	 */
	public void setBarHeight(final short height) throws IllegalArgumentException {
		// The height is sent as one byte, so only 1 to 255 fit.
		if ((height < 1) || (height > 0xFF)) {
			String methodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			IllegalArgumentException iae = new IllegalArgumentException("Invalid value for height");
			Log.e(this.logTag, "[Barcode] " + methodName, iae);

			throw iae;
		}
		this.barHeight = height;
	}

	/**
	 * Getter that returns the width of the barcode.
	 * 
	 * @return
	 */
	public BarWidth getBarWidth() {
		return this.barWidth;
	}

	/**
	 * Setter to define the width of the barcode bars.
	 * 
	 * @param barWidth
	 */
	public void setBarWidth(final BarWidth barWidth) {
		this.barWidth = barWidth;
		this.validated = false;
	}

	/**
	 * Getter that returns the left margin that is set to this barcode.
	 * 
	 * @return
	 */
	public int getLeftMargin() {
		return this.leftMargin;
	}

	/**
	 * Setter for the left margin of this barcode, it's measured in dots, 0 being no margin.
	 * 
	 * @param leftMargin
	 *            values from 0 to 575
	 * @throws IllegalArgumentException
	 */
	public void setLeftMargin(final int leftMargin) throws IllegalArgumentException {
		// Sent as two bytes in toPrint. For example, 575 becomes 63, 2.
		if ((leftMargin < 0) || (leftMargin > 575)) {
			String methodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			IllegalArgumentException iae = new IllegalArgumentException("Invalid value for left margin");
			Log.e(this.logTag, "[Barcode] " + methodName, iae);

			throw iae;
		}
		this.leftMargin = leftMargin;
		this.validated = false;
	}

	/**
	 * Returns true if the barcode format requires the barcode text to be NULL terminated.
	 * 
	 * @return
	 */
	protected boolean isNullTerminated() {
		return true;
	}

	/**
	 * Getter for the position of the human-readable characters of the barcode.
	 * 
	 * @return
	 */
	public CharacterPosition getCharacterPosition() {
		return this.characterPosition;
	}

	/**
	 * Defines how the characters within this barcode should be displayed.
	 * 
	 * @param position
	 */
	public void setCharacterPosition(final CharacterPosition position) {
		this.characterPosition = position;
	}

	/**
	 * Returns the size of the font currently configured for this barcode.
	 * 
	 * @return
	 */
	public FontSize getFontSize() {
		return this.fontSize;
	}

	/**
	 * Setter for this barcode font size. One may set how the barcode text should be printed.
	 * 
	 * @param size
	 */
	public void setFontSize(final FontSize size) {
		this.fontSize = size;
	}

	/**
	 * Getter for the data encoded in the barcode.
	 * 
	 * @return
	 */
	public String getCode() {
		return this.code;
	}

	/**
	 * Setter for the data encoded in the barcode.
	 * 
	 * @param code
	 * @throws IllegalArgumentException
	 *             if code is null
	 */
	public void setCode(final String code) throws IllegalArgumentException {
		if (code == null) {
			String methodName = "[setCode] ";
			Log.e(this.logTag, "[Barcode] " + methodName + "Code is empty or null.");
			throw new IllegalArgumentException("Code is empty or null.");
		}
		this.code = code;
		this.validated = false;
	}

	/**
	 * Gets the alignment for this barcode.
	 * 
	 * @return
	 */
	public Alignment getAlignment() {
		return this.alignment;
	}

	/**
	 * Define which line alignment this barcode should use for printing.
	 * 
	 * @param alignment
	 */
	public void setAlignment(final Alignment alignment) {
		this.alignment = alignment;
	}

	/**
	 * Inheriting classes must override this method for an accurate validation.
	 * 
	 * @return
	 */
	protected int getMaximumSizeThinBar() {
		return 0;
	}

	/**
	 * Inheriting classes must override this method for an accurate validation.
	 * 
	 * @return
	 */
	protected int getMaximumSizeThickBar() {
		return 0;
	}

	/**
	 * Inheriting classes must override this method for an accurate validation.
	 * 
	 * @return
	 */
	protected int getMaximumSizeMediumBar() {
		return 0;
	}

	/**
	 * Verifies that the current code size does not exceed the limit of the current bar width.
	 * 
	 * @return
	 */
	protected boolean validateCodeSize() {
		// Uses the subclass limits. With the base limits of 0, only an empty code passes.
		switch (this.barWidth) {
		case THICK:
			if (this.code.length() > this.getMaximumSizeThickBar()) {
				return false;
			}
			break;
		case MEDIUM:
			if (this.code.length() > this.getMaximumSizeMediumBar()) {
				return false;
			}
			break;
		case THIN:
			if (this.code.length() > this.getMaximumSizeThinBar()) {
				return false;
			}
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Validates a bunch of properties in this barcode, no need to call this method manually, it's automatically called by toPrint().
	 * 
	 * @see BarcodeErrorCode
	 * @return
	 */
	public BarcodeErrorCode validate() {

		// Characters are checked before length, so a code that is both bad and too long reports
		// INVALID_BARCODE.
		if (!this.validateCodeValue()) {
			return BarcodeErrorCode.INVALID_BARCODE;
		}

		if (!this.validateCodeSize()) {
			return BarcodeErrorCode.SIZE_EXCEEDED;
		}

		if (this.leftMargin > 575) {
			return BarcodeErrorCode.MARGIN_EXCEEDED;
		}
		return BarcodeErrorCode.SUCCESS;
	}

	@Override
	public byte[] toPrint() throws IllegalArgumentException {
		String message = null;
		BarcodeErrorCode errorCode = BarcodeErrorCode.INVALID_BARCODE;

		if (!this.validated) {
			errorCode = this.validate();
			// Only success is cached; a failing barcode is revalidated on every call.
			this.validated = errorCode == BarcodeErrorCode.SUCCESS;
		}

		if (!this.validated) {
			switch (errorCode) {
			case HEIGHT_EXCEEDED:
				message = "Barcode maximum height exceeded";
				break;
			case INVALID_BARCODE:
				message = "Invalid barcode";
				break;
			case MARGIN_EXCEEDED:
				message = "Barcode maximum margin exceeded";
				break;
			case SIZE_EXCEEDED:
				message = "Barcode size exceeded";
				break;
			default:
				break;
			}

			String methodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			Log.e(this.logTag, "[Barcode] " + methodName + message);
			throw new IllegalArgumentException(message);
		}

		ByteBuffer buffer = null;
		final byte[] commandToPrintBarcode = this.getBarcode();
		// Each +1 is the parameter byte of the command before it, and +2 is the two margin bytes.
		buffer = ByteBuffer.allocate(this.alignment.getCommand().length + this.widthCommand.length + 1 + this.heightCommand.length + 1 + this.positionCommand.length + 1 + this.fontCommand.length + 1 + this.barcodeStartCommand.length + 2 + commandToPrintBarcode.length + PrinterCommands.getAlignmentLeft().length);
		buffer.put(this.alignment.getCommand());
		buffer.put(this.widthCommand);
		buffer.put((byte) this.barWidth.getValue());
		buffer.put(this.heightCommand);
		buffer.put((byte) this.barHeight);
		buffer.put(this.positionCommand);
		buffer.put((byte) this.getCharacterPosition().value);
		buffer.put(this.fontCommand);
		buffer.put((byte) this.fontSize.value);
		buffer.put(this.barcodeStartCommand);
		// Little-endian margin: 300 becomes 44, then 1.
		buffer.put((byte) (this.leftMargin % 0x100));
		buffer.put((byte) (this.leftMargin / 0x100));
		buffer.put(commandToPrintBarcode);
		// Alignment returns to left afterwards so that following content is not affected.
		buffer.put(PrinterCommands.getAlignmentLeft());
		return buffer.array();
	}
}
