/*
 * Builds the byte sequences for printer commands as static factories, each starting with the ESC
 * or GS byte field. Every call returns a new array, which matters because Receipt.addCommand
 * stores the array it is given rather than copying it, and Receipt.addTextHtmlFormatting swaps its
 * tags for these sequences. Builders with parameters check for null and ranges first, log the
 * error and throw IllegalArgumentException, so no partial command is returned.
 */
package br.com.prinolia.android.miniprinter;

import android.util.Log;

public class PrinterCommands
{
	/**
	 * Package-private, unlike the other builders, so only code in this package can request these
	 * status bytes.
	 */
	static byte[] getPrinterStatus() { return new byte[] { GS, (byte) 248, 49 }; }
	/**
	 * The two variants differ only in their second byte; (byte)128 is -128 in Java but goes out as
	 * 0x80.
	 */
	public static byte[] getActivateDrawer(boolean activate) { return (activate) ? new byte[] { ESC, 118, (byte)200 } : new byte[] { ESC, ((byte)128), (byte)200 }; }
	
	/**
	 * Receipt maps both </center> and </right> to this command, so closing either tag returns to
	 * left alignment.
	 */
	public static byte[] getAlignmentLeft() { return new byte[] { ESC, 97, 48 }; }
	public static byte[] getAlignmentCenter() { return new byte[] { ESC, 97, 49 }; }
	public static byte[] getAlignmentRight() { return new byte[] { ESC, 97, 50 }; }
	
	public static byte[] getCondensedOn() { return new byte[] { ESC, 15 }; }
	public static byte[] getCondensedOff() { return new byte[] { ESC, 72 }; }
	
	/**
	 * The on/off pairs here and for double width differ only in the final byte, 49 versus 48.
	 */
	public static byte[] getDoubleHeightOn() { return new byte[] { ESC, 100, 49 }; }
	public static byte[] getDoubleHeightOff() { return new byte[] { ESC, 100, 48 }; }
	public static byte[] getDoubleHeightOneLine() { return new byte[] { ESC, 86 }; }
	
	public static byte[] getDoubleWidthOn() { return new byte[] { ESC, 87, 49 }; }
	public static byte[] getDoubleWidthOff() { return new byte[] { ESC, 87, 48 }; }
	public static byte[] getDoubleWidthOneLine() { return new byte[] { ESC, 14 }; }
	public static byte[] getPrintConfiguration() { return new byte[] { GS, (byte) 249, 41, 48 }; }
	public static byte[] getPartialPaperCut() { return new byte[] { ESC, 109 }; }
	public static byte[] getFullPaperCut() { return new byte[] { ESC, 119 }; }
	
	public static byte[] getItalicOn() { return new byte[] { ESC, 52 }; }
	public static byte[] getItalicOff() { return new byte[] { ESC, 53 }; }
	public static byte[] getBoldOn() { return new byte[] { ESC, 69 }; }
	public static byte[] getBoldOff() { return new byte[] { ESC, 70 }; }
	/**
	 * Subscript and superscript share ESC 83 and differ only in the last byte, 1 versus 0.
	 */
	public static byte[] getSubscriptOn() { return new byte[] { ESC, 83, 1 }; }
	/**
	 * Returns the same bytes as getSuperscriptOff.
	 */
	public static byte[] getSubscriptOff() { return new byte[] { ESC, 84 }; }
	public static byte[] getSuperscriptOn() { return new byte[] { ESC, 83, 0 }; }
	public static byte[] getSuperscriptOff() { return new byte[] { ESC, 84 }; }
	
	public static byte[] getUnderlineOn() { return new byte[] { ESC, 45, 1 }; }
	public static byte[] getUnderlineOff() { return new byte[] { ESC, 45, 0 }; }
	
	public static byte[] getInitializePrinter() { return new byte[] { ESC, 64 }; }
	/**
	 * Checks run in order: null thickness, then lineFeedBefore, then lineFeedAfter, and the first
	 * failure is the one thrown.
	 */
	public static byte[] getHorizontalLine(LineThickness lineThickness, int lineFeedBefore, int lineFeedAfter) throws IllegalArgumentException { 
		if (lineThickness == null) {
			IllegalArgumentException ex = new IllegalArgumentException("lineThickness parameter is null");
			String source = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			Log.e("BemaMiniprinterAndroid", "[PrinterCommands] " + source, ex);
			throw ex;
		}
		if (lineFeedBefore < 0 || lineFeedBefore > 10) {
			IllegalArgumentException ex = new IllegalArgumentException("lineFeedBefore parameter is outside the range: 0 - 10");
			String source = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			Log.e("BemaMiniprinterAndroid", "[PrinterCommands] " + source, ex);
			throw ex;
		}
		if (lineFeedAfter < 0 || lineFeedAfter > 10) {
			IllegalArgumentException ex = new IllegalArgumentException("lineFeedAfter parameter is outside the range: 0 - 10");
			String source = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			Log.e("BemaMiniprinterAndroid", "[PrinterCommands] " + source, ex);
			throw ex;
		}
		
		// Layout: GS, 45, lines to feed before, the thickness getValue cast to a byte, lines to
		// feed after; with before 2 and after 1 the third and fifth bytes are 2 and 1.
		return new byte[] { GS, 45, (byte) lineFeedBefore, (byte) lineThickness.getValue(), (byte) lineFeedAfter }; 
	}
	public static byte[] getRightDashLine() { return new byte[] { ESC, 126, 30 }; }
	public static byte[] getVerticalSkipping(int numberOfCharacters) throws IllegalArgumentException { 
		// 255 is accepted and cast to byte -1, which is still sent as 0xFF.
		if (numberOfCharacters < 1 || numberOfCharacters > 255) {
			IllegalArgumentException ex = new IllegalArgumentException("numberOfCharacters parameter is outside the range: 1 - 255");
			String source = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			Log.e("BemaMiniprinterAndroid", "[PrinterCommands] " + source, ex);
			throw ex;
		}
		
		return new byte[] { ESC, 102, 1, (byte) numberOfCharacters }; 
	}
	public static byte[] getHorizontalSkipping(int numberOfCharacters) throws IllegalArgumentException { 
		if (numberOfCharacters < 1 || numberOfCharacters > 255) {
			IllegalArgumentException ex = new IllegalArgumentException("numberOfCharacters parameter is outside de range: 1 - 255");
			String source = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			Log.e("BemaMiniprinterAndroid", "[PrinterCommands] " + source, ex);
			throw ex;
		}
		// Same as getVerticalSkipping except the third byte, 0 here and 1 there.
		return new byte[] { ESC, 102, 0, (byte) numberOfCharacters }; 
	}
	
	/**
	 * Returns the line feed command.
	 * 
	 * <b>Number of millimeters:</b> Accept values between 6 and 32
	 * <br/><b>Hex. values for line feed:</b>
	 * 6 mm – 11h <br/>
	 * 8 mm – HH value  8/0,375 = 0x15 <br/>
	 * 10 mm – HH value 10/0,375 = 0x1B <br/>
	 * 12 mm – HH value 12/0,375 = 0x20 <br/>
	 * 14 mm – HH value 14/0,375 = 0x25 <br/>
	 * 16 mm – HH value 16/0,375 = 0x2B <br/>
	 * 18 mm – HH value 18/0,375 = 0x30 <br/>
	 * 20 mm – HH value 20/0,375 = 0x35 <br/>
	 * 22 mm – HH value 22/0,375 = 0x3B <br/>
	 * 24 mm – HH value 24/0,375 = 0x40 <br/>
	 * 26 mm – HH value 26/0,375 = 0x45 <br/>
	 * 28 mm – HH value 28/0,375 = 0x4B <br/>
	 * 30 mm – HH value 30/0,375 = 0x50 <br/>
	 * 32 mm – HH value 32/0,375 = 0x55 <br/>
	 * 
	 * @param millimeters Number of millimeters
	 * @return
	 * @throws IllegalArgumentException
	 */
	public static byte[] getPaperFeedMillimeters(int millimeters) throws IllegalArgumentException {
		if (millimeters < 6 || millimeters > 32) {
			IllegalArgumentException ex = new IllegalArgumentException("millimeters parameter is outside the range: 6 - 32");
			String source = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			Log.e("BemaMiniprinterAndroid", "[PrinterCommands] " + source, ex);
			throw ex;
		}
		
		// 6 is fixed at 17, while round(6 / 0.375) would give 16; for 20 mm, 20 / 0.375 = 53.33
		// rounds to 53 (0x35), and the maximum, 32 mm, gives 85, well inside a byte.
		if (millimeters == 6)
			return new byte[] { ESC, 65, 17 };
		else
			return new byte[] { ESC, 65, (byte)Math.round(millimeters / 0.375) };
	}
	public static byte[] getFineLineFeed(LineFeed lineFeed) throws IllegalArgumentException { 
		if (lineFeed == null) {
			IllegalArgumentException ex = new IllegalArgumentException("lineFeed parameter is null");
			String source = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			Log.e("BemaMiniprinterAndroid", "[PrinterCommands] " + source, ex);
			throw ex;
		}
		
		// Adds the character code of '0' (48) to the value, so a getValue of 3 sends 51.
		return new byte[] { ESC, 74, (byte)(lineFeed.getValue() + '0') }; 
	}
	
	/**
	 * Each codepage builder differs only in the selector byte after ESC 116.
	 */
	public static byte[] getCodepage850() { return new byte[] { ESC, 116, 2 }; }
	public static byte[] getCodepage437() { return new byte[] { ESC, 116, 3 }; }
	public static byte[] getCodepage860() { return new byte[] { ESC, 116, 4 }; }
	public static byte[] getCodepage858() { return new byte[] { ESC, 116, 5 }; }
	public static byte[] getCodepage866() { return new byte[] { ESC, 116, 6 }; }
	public static byte[] getCodepage864() { return new byte[] { ESC, 116, 7 }; }
	public static byte[] getCodepageUTF8() { return new byte[] { ESC, 116, 8}; }
	public static byte[] getCodepageBig5E() { return new byte[] { ESC, 116, 9}; }
	public static byte[] getCodepageJIS() { return new byte[] { ESC, 116, 10}; }
	public static byte[] getCodepageShiftJIS() { return new byte[] { ESC, 116, 11}; }
	public static byte[] getCodepageGB2312() { return new byte[] { ESC, 116, 12}; }
	public static byte[] getCodepageEUC_CN() { return new byte[] { ESC, 116, 14}; }
	public static byte[] getCodepage862() { return new byte[] { ESC, 116, 21 }; }
	
	/**
	 * These fields are not final, so each builder reads them when called and any reassignment
	 * changes every command built afterwards.
	 */
	public static byte ESC = 0x1B;
	public static byte GS = 0x1D;
	public static byte LF = 0x0A;
}
