package br.com.prinolia.android.miniprinter;

import android.content.Context;
import android.util.Log;

import br.com.prinolia.android.miniprinter.barcode.Barcode;
import br.com.prinolia.android.miniprinter.barcode.PDF417;
import br.com.prinolia.android.miniprinter.barcode.QRCode;
import br.com.prinolia.android.miniprinter.exception.ConnectionException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 *
 * This class provides method to print printable and non-printable data to a printer
 *
 */
public class Printer {

	private final Transmitter connection;
	private LineSpacing lineSpacing;
	private PrinterModel model;
	private int timeout;

	/**
	 * Class constructor
     *
	 * @param context The application context
	 * @param printerInfo A NetworkPrinterInfo instance to identify the printer
	 */
	public Printer(Context context, NetworkPrinterInfo printerInfo) throws IllegalArgumentException {
		this.timeout = 5000;
		this.lineSpacing = LineSpacing.NONE;

		final String callerMethodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";

		if (context == null) {
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Application context is null");
			Log.e("BemaMiniprinterAndroid", "[Printer] " + callerMethodName, illegalArgumentException);
			throw illegalArgumentException;
		}

		if (printerInfo == null) {
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Printer info is null");
			Log.e("BemaMiniprinterAndroid", "[Printer] " + callerMethodName, illegalArgumentException);
			throw illegalArgumentException;
		}

		this.model = printerInfo.getModel();
		this.connection = new Transmitter(context, printerInfo, timeout);
	}

	/**
	 * Gets the printer timeout for send commands
	 * @return Timeout in milliseconds used in socket connections
	 */
	public int getTimeout(){
		return this.timeout;
	}

	/**
	 * Sets the printer timeout for send commands
     *
	 * @param timeout The instance timeout for send commands, between 1000 and 60000 milliseconds
	 */
	public void setTimeout(int timeout)
	{
		if (timeout < 1000 || timeout > 60000) {
			final String callerMethodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Timeout parameter must be between 1000 and 60.000 milliseconds.");
			Log.e("BemaMiniprinterAndroid", "[Printer] " + callerMethodName, illegalArgumentException);
			throw illegalArgumentException;
		}
		this.timeout = timeout;
		this.connection.setTimeout(timeout);
	}

	/**
	 * Sets the printer line spacing before printing
     *
	 * @param lineSpacing The printer line spacing. See {@link LineSpacing} for available values.
	 */
	public void setLineSpacing(LineSpacing lineSpacing){
		if (lineSpacing != null){
			this.lineSpacing = lineSpacing;
		}
	}	

	/**
	 * Sends a byte array containing printable data to the printer
     *
	 * @param data Byte array containing data to be printed
	 * @throws IllegalArgumentException
	 * @throws ConnectionException
	 */
	public void print(byte[] data) throws IllegalArgumentException, ConnectionException {
		if (data == null) {
			final String callerMethodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("data parameter is null");
			Log.e("BemaMiniprinterAndroid", "[Printer] " + callerMethodName, illegalArgumentException);
			throw illegalArgumentException;
		}

		this.connection.transmit(0, lineSpacing.getCommand(), PrinterCharset.UTF_8.getCommand(), data);
	}

	/**
	 * Prints a barcode
     * @see Barcode
	 *
	 * @param barcode A barcode instance
	 * @throws IllegalArgumentException
	 * @throws ConnectionException
	 */
	public void printBarcode(Barcode barcode) throws IllegalArgumentException, ConnectionException{
		if (barcode == null){
			final String callerMethodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("barcode parameter is null");
			Log.e("BemaMiniprinterAndroid", "[Printer] " + callerMethodName, illegalArgumentException);
			throw illegalArgumentException;
		}
		byte[] printableBarcode = barcode.toPrint();
		this.connection.transmit(0, printableBarcode);
	}

    /**
     * Prints a PDF417 2D barcode
     * @see PDF417
     *
     * @param barcode A PDF417 2D barcode instance
     * @throws IllegalArgumentException
     * @throws ConnectionException
     */
    public void printBarcode(PDF417 barcode) throws IllegalArgumentException, ConnectionException{
        if (barcode == null){
            final String callerMethodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
            IllegalArgumentException illegalArgumentException = new IllegalArgumentException("barcode parameter is null");
            Log.e("BemaMiniprinterAndroid", "[Printer] " + callerMethodName, illegalArgumentException);
            throw illegalArgumentException;
        }
        byte[] printableBarcode = barcode.toPrint();
        this.connection.transmit(0, printableBarcode);
    }

	/**
	 * Prints a QR code
     * @see QRCode
     *
	 * @param qrCode A QR code object instance
	 * @throws IllegalArgumentException
	 * @throws ConnectionException
	 */
	public void printBarcode(QRCode qrCode) throws IllegalArgumentException, ConnectionException{
		if (qrCode == null){
			final String callerMethodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("qrCode parameter is null");
			Log.e("BemaMiniprinterAndroid", "[Printer] " + callerMethodName, illegalArgumentException);
			throw illegalArgumentException;
		}
		this.connection.transmit(0, qrCode.toPrint());		
	}

    /**
     * Prints a bitmap
     * @see PrintedBitmap
     *
     * @param printedBitmap A Bitmap instance
     * @param alignment The printer horizontal alignment.
     * @throws IllegalArgumentException
     * @throws ConnectionException
     */
    public void printBitmap(PrintedBitmap printedBitmap, Alignment alignment) throws IllegalArgumentException, ConnectionException{
        if (printedBitmap == null){
            final String callerMethodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
            IllegalArgumentException illegalArgumentException = new IllegalArgumentException("printedBitmap parameter is null");
            Log.e("BemaMiniprinterAndroid", "[Printer] " + callerMethodName, illegalArgumentException);
            throw illegalArgumentException;
        }

        this.connection.transmit(0, alignment.getCommand(), printedBitmap.toPrint(),Alignment.LEFT.getCommand());
    }

	/**
	 * Prints a single horizontal line
     * @see LineThickness
	 *
	 * @param thicknessLine Printed line thickness.
	 * @param horizontalOffset Horizontal offset
	 * @param lineWidth The line width.
	 * @throws ConnectionException
	 */
	public void printHorizontalLine(LineThickness thicknessLine, int horizontalOffset, int lineWidth) throws ConnectionException{
	    this.connection.transmit(0, PrinterCommands.getHorizontalLine(thicknessLine, horizontalOffset, lineWidth));
    }

	/**
	 * Prints a text
     * @see Printer#printText(String)
	 * @see Alignment
     *
	 * @param text String to be printed
	 * @throws IllegalArgumentException
	 * @throws ConnectionException
	 */
	public void printText(String text, Alignment alignment) throws IllegalArgumentException, ConnectionException
	{
		final String callerMethodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
		if (text == null || text.isEmpty()) {
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Text parameter is null or empty");
			Log.e("BemaMiniprinterAndroid", "[Printer] " + callerMethodName, illegalArgumentException);
			throw illegalArgumentException;
		}

		try {
            if (alignment == null) {
                connection.transmit(0, lineSpacing.getCommand(), PrinterCharset.UTF_8.getCommand(), text.getBytes("UTF-8"));
            }
            else{
                connection.transmit(0, lineSpacing.getCommand(), PrinterCharset.UTF_8.getCommand(), alignment.getCommand() , text.getBytes("UTF-8"), PrinterCommands.getAlignmentLeft());
            }
		}
		catch (UnsupportedEncodingException uee){
            //Never happens. Always passing UTF-8 parameter to getBytes(String)
		}
	}

    /**
     * Prints a text
     * @see Printer#printText(String, Alignment)
     * @see Alignment
     *
     * @param text String to be printed
     * @throws IllegalArgumentException
     * @throws ConnectionException
     */
    public void printText(String text) throws IllegalArgumentException, ConnectionException{
        this.printText(text, null);
    }

	/**
	 * Prints a formatted text
     * @see PrinterCommands
     *
	 * @param formattedText FormattedText to be printed in any charset at objects
	 * @throws IllegalArgumentException
	 * @throws ConnectionException
	 */
	public void printText(FormattedText formattedText) throws IllegalArgumentException, ConnectionException, UnsupportedEncodingException
	{
		final String callerMethodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";

		if (formattedText == null) {
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("FormattedText parameter is null");
			Log.e("BemaMiniprinterAndroid", "[Printer] " + callerMethodName, illegalArgumentException);
			throw illegalArgumentException;
		}
		
		connection.transmit(0, lineSpacing.getCommand(), formattedText.toPrint());
	}

	/**
	 * Prints a formatted HTML-like text
	 *
	 * @param text Text with formatting, using HTML-like tags as delimiters:
	 *             <table>
	 *             <tr>
	 *             <td>Tag</td>
	 *             <td>Result</td>
	 *             </tr>
	 *             <tr>
	 *             <td>Bold text</td>
	 *             <td>Make all characters printed bold</td>
	 *             </tr>
	 *             <tr>
	 *             <td>Italic text.</td>
	 *             <td>Make all characters printed italic</td>
	 *             </tr>
	 *             <tr>
	 *             <td>Underlined text.</td>
	 *             <td>Make all characters printed underlined</td>
	 *             </tr>
	 *             <tr>
	 *             <td>Condensed text.</td>
	 *             <td>Make all characters printed condensed</td>
	 *             </tr>
	 *             <tr>
	 *             <td>Double height</td>
	 *             <td>Make all characters printed with double height</td>
	 *             </tr>
	 *             <tr>
	 *             <td>Double width</td>
	 *             <td>Make all characters printed with double width</td>
	 *             </tr>
	 *             <tr>
	 *             <td>Subscripted</td>
	 *             <td>Make all characters printed subscripted</td>
	 *             </tr>
	 *             <tr>
	 *             <td>Superscripted</td>
	 *             <td>Make all characters printed superscripted</td>
	 *             </tr>
	 *             </table>
	 * @throws IllegalArgumentException
	 * @throws ConnectionException
	 */
	public void printTextHtmlFormatting(String text) throws IllegalArgumentException, ConnectionException
	{
		final String callerMethodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
		if (text == null || text.isEmpty()) {
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Text parameter is null or empty");
			Log.e("BemaMiniprinterAndroid", "[Printer] " + callerMethodName, illegalArgumentException);
			throw illegalArgumentException;
		}
		String formattedText = text;		
	
		formattedText = formattedText.replace("", new String(PrinterCommands.getBoldOn()));
		formattedText = formattedText.replace("", new String(PrinterCommands.getBoldOff()));
		formattedText = formattedText.replace("", new String(PrinterCommands.getItalicOn()));
		formattedText = formattedText.replace("", new String(PrinterCommands.getItalicOff()));
		formattedText = formattedText.replace("", new String(PrinterCommands.getUnderlineOn()));
		formattedText = formattedText.replace("", new String(PrinterCommands.getUnderlineOff()));
		formattedText = formattedText.replace("<sub>", new String(PrinterCommands.getSubscriptOn()));
		formattedText = formattedText.replace("</sub>", new String(PrinterCommands.getSubscriptOff()));
		formattedText = formattedText.replace("", new String(PrinterCommands.getSuperscriptOn()));
		formattedText = formattedText.replace("", new String(PrinterCommands.getSuperscriptOff()));
		formattedText = formattedText.replace("<small>", new String(PrinterCommands.getCondensedOn()));
		formattedText = formattedText.replace("</small>", new String(PrinterCommands.getCondensedOff()));
		formattedText = formattedText.replace("<bigh>", new String(PrinterCommands.getDoubleHeightOn()));
		formattedText = formattedText.replace("</bigh>", new String(PrinterCommands.getDoubleHeightOff()));
		formattedText = formattedText.replace("", new String(PrinterCommands.getDoubleWidthOn()));
		formattedText = formattedText.replace("", new String(PrinterCommands.getDoubleWidthOff()));
		formattedText = formattedText.replace("<center>", new String(PrinterCommands.getAlignmentCenter()));
		formattedText = formattedText.replace("</center>", new String(PrinterCommands.getAlignmentLeft()));
		formattedText = formattedText.replace("<right>", new String(PrinterCommands.getAlignmentRight()));
		formattedText = formattedText.replace("</right>", new String(PrinterCommands.getAlignmentLeft()));
		
		try {
			connection.transmit(0, lineSpacing.getCommand(), PrinterCharset.UTF_8.getCommand(), formattedText.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException uee){
            //Never happens. Always passing UTF-8 parameter to getBytes(String)
            return;
		}
	}

	/**
	 * Sends a byte array to the printer as it is, without line spacing or charset commands
     *
	 * @param data Byte array containing data to be printed
	 * @throws IllegalArgumentException
	 * @throws ConnectionException
	 */
	public void printRawData(byte[] data) throws IllegalArgumentException, ConnectionException {
		if (data == null) {
			final String callerMethodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("data parameter is null");
			Log.e("BemaMiniprinterAndroid", "[Printer] " + callerMethodName, illegalArgumentException);
			throw illegalArgumentException;
		}

		this.connection.transmit(0, data);
	}

	/**
	 * Prints a receipt
     * @see Receipt
     *
	 * @param receipt A receipt instance
	 * @throws IllegalArgumentException
	 * @throws ConnectionException
	 */
	public void printReceipt(Receipt receipt) throws IllegalArgumentException, ConnectionException {
		if (receipt == null) {
			final String callerMethodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("receipt parameter is null");
			Log.e("BemaMiniprinterAndroid", "[Printer] " + callerMethodName, illegalArgumentException);
			throw illegalArgumentException;
		}

		connection.transmit(0, lineSpacing.getCommand(), PrinterCharset.UTF_8.getCommand(), receipt.toPrint());
	}

	/**
	 * Prints printer configuration
     *
	 * @throws ConnectionException
	 */
	public void printConfiguration() throws ConnectionException{
		final String callerMethodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";

		if (model == PrinterModel.MP4200THHUB) {
			UnsupportedOperationException unsupportedOperationException = new UnsupportedOperationException("Printer " + model.getName() + "does not support the command for print user configuration.");
			Log.e("BemaMiniprinterAndroid", "[Printer] " + callerMethodName, unsupportedOperationException);
			throw unsupportedOperationException;
		}

		connection.transmit(0, PrinterCommands.getPrintConfiguration());
	}

	/**
	 * Cuts the paper with a feed
     *
	 * @param partialCut If true, does a partial cut. Otherwise, does a full cut.
	 * @throws IllegalArgumentException
	 * @throws ConnectionException
	 * @throws UnsupportedOperationException
	 */
	public void cutPaper(boolean partialCut) throws IllegalArgumentException, ConnectionException, UnsupportedOperationException
	{
		final String callerMethodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
		if (model == PrinterModel.MP100STH)
		{
			UnsupportedOperationException unsupportedOperationException = new UnsupportedOperationException("Printer " + model.getName() + "does not support the cut paper operation");
			Log.e("BemaMiniprinterAndroid", "[Printer] " + callerMethodName, unsupportedOperationException);
			throw unsupportedOperationException;
		}

		if (partialCut){
			connection.transmit(0, PrinterCommands.getPartialPaperCut());
		}
		else{
			connection.transmit(0, PrinterCommands.getFullPaperCut());
		}
	}

	/**
	 * Sends an "open drawer" request to the Printer
	 * 
	 * @throws ConnectionException
	 */
	public void openDrawer() throws ConnectionException{
		connection.transmit(0, PrinterCommands.getActivateDrawer(true));
	}

	/**
	 * Checks printer status
     * @see PrinterStatus
     *
	 * @return Status of printer
	 * @throws ConnectionException
	 */
	public PrinterStatus getStatus() throws ConnectionException{
		byte[] status = connection.transmit(1, new byte[][] {{(byte)5}});

		//coverOpenned
		if ((status[0] & 8) == 8){
			return PrinterStatus.COVER_OPENED;
		}

		//paperOut
		if ((status[0] & 2) == 2){
			return PrinterStatus.PAPER_OUT;
		}

		//paperNearEnd
		if ((status[0] & 0x10) == 16){
			return PrinterStatus.PAPER_NEAR_END;
		}

		return PrinterStatus.PRINTER_OK;
	}

	/**
	 * Checks the drawer status
     * @see DrawerStatus
     *
	 * @return DrawerStatus that contains the drawer L/H
	 * @throws ConnectionException
	 */
	public DrawerStatus getDrawerStatus() throws ConnectionException{
		ByteBuffer sendBuffer = ByteBuffer.allocate(7);
		sendBuffer.put(new byte[]{});
		sendBuffer.put((byte)5);
		sendBuffer.put(new byte[]{});

		byte[] status = connection.transmit(1, sendBuffer.array());

		if((status[0] & 4) == 4){
			return DrawerStatus.DRAWER_PIN_HIGH;
		}
		return DrawerStatus.DRAWER_PIN_LOW;
	}
}
