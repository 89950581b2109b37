package br.com.prinolia.android.miniprinter;

import br.com.prinolia.android.miniprinter.barcode.Barcode;
import br.com.prinolia.android.miniprinter.barcode.PDF417;
import br.com.prinolia.android.miniprinter.barcode.QRCode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Collects command chunks in insertion order. The size field lets toPrint allocate its output
 * once.
 */
public class Receipt	
implements Printable
{
	/**
	 * Invariant: size equals the summed length of every array in receipt. addCommand and clear are
	 * the only writers that keep both in step.
	 */
	int size;
	
	ArrayList<byte[]> receipt = null;
	
	public Receipt()
	{
		receipt = new ArrayList<byte[]>(50);
		size = 0;
	}
	
	/**
	 * A capacity of 0 is allowed; only negative values throw.
	 */
	public Receipt(int initialCapacity) {
	    if(initialCapacity < 0) {
	        throw new IllegalArgumentException(
	                "capacity < 0: " + initialCapacity);
	    }
	    receipt = new ArrayList<byte[]>(initialCapacity);
	    size = 0;
	}
	
	/**
	 * Clear receipt.
	 */
	public void clear()
	{
		// Both the list and the byte count must be reset together, or toPrint would allocate an
		// array of the wrong length.
		receipt.clear();
		size = 0;
	}
	
	/**
	 * Add a barcode to receipt.
	 * @param barcode An instance of {@link Barcode} class.
	 * @throws IllegalArgumentException if barcode is null
	 */
	public void addBarcode(Barcode barcode) throws IllegalArgumentException
	{
		if (barcode == null)
			throw new IllegalArgumentException("barcode == null");
		addCommand(barcode.toPrint());
	}
	/**
	 * Add a QRCode to receipt.
	 * @param qrCode An instance of {@link QRCode} class
	 * @throws IllegalArgumentException if qrCode is null
	 */
	public void addBarcode(QRCode qrCode)
	{
		if (qrCode == null)
			throw new IllegalArgumentException("qrCode == null");
		addCommand(qrCode.toPrint());
	}
	
	/**
	 * Add a barcode to receipt.
	 * @param barcodePDF417 An instance of {@link PDF417} class.
	 * @throws IllegalArgumentException if barcode is null
	 */
	public void addBarcode(PDF417 barcodePDF417)
	{
		if (barcodePDF417 == null)
			throw new IllegalArgumentException("barcode == null");
		addCommand(barcodePDF417.toPrint());
	}
	
	/**
	 * Add a text to receipt.
	 * @param text A string to be added
	 * @throws IllegalArgumentException if string is null or empty
	 */
	public void addText(String text)
	{
		if (text == null || text.isEmpty()) {
			throw new IllegalArgumentException("text is null or empty");
		}
		try {
			// Java always supports UTF-8, so the catch never runs. Non-ASCII characters become
			// several bytes; for example, 'ç' becomes two.
			byte[] buffer =	text.getBytes("UTF-8");
			addCommand(buffer);
		} catch (UnsupportedEncodingException e) {
		}
		
	}
	
	/**
	 * Add a formatted text to receipt.
	 * @param formattedText {@link FormattedText} to be added
	 * @throws UnsupportedEncodingException 
	 * @throws IllegalArgumentException if formattedText is null
	 */
	public void addText(FormattedText formattedText) throws UnsupportedEncodingException {
		if (formattedText == null)
			throw new IllegalArgumentException("formattedText == null");
		addCommand(formattedText.toPrint());
	}
	
	/**
	 * Add a formatted text to be printed according to HTML tags.
	 * @param text string to be printed
	 * @throws IllegalArgumentException text is null or empty
	 */
	public void addTextHtmlFormatting(String text)
	{
		if (text == null || text.isEmpty()) {
			throw new IllegalArgumentException("barcode == null");
		}
				
			// Every byte these commands produce is below 0x80, so each one passes through new
			// String and the UTF-8 encoding in addText unchanged. Tags are matched literally and
			// case-sensitively, so "<B>" stays as text. An unmatched tag still inserts its
			// command.
			text = text.replace("<b>",       		new String(PrinterCommands.getBoldOn()));
			text = text.replace("</b>",      		new String(PrinterCommands.getBoldOff()));
			text = text.replace("<i>",       		new String(PrinterCommands.getItalicOn()));
			text = text.replace("</i>",      		new String(PrinterCommands.getItalicOff()));
			
			text = text.replace("<u>", 				new String(PrinterCommands.getUnderlineOn()));
			text = text.replace("</u>",				new String(PrinterCommands.getUnderlineOff()));
			text = text.replace("<sub>",        	new String(PrinterCommands.getSubscriptOn()));
			text = text.replace("</sub>",			new String(PrinterCommands.getSubscriptOff()));
			text = text.replace("<sup>",        	new String(PrinterCommands.getSuperscriptOn()));
			text = text.replace("</sup>",       	new String(PrinterCommands.getSuperscriptOff()));
			text = text.replace("<small>",      	new String(PrinterCommands.getCondensedOn()));
			text = text.replace("</small>",     	new String(PrinterCommands.getCondensedOff()));
			text = text.replace("<bigh>",			new String(PrinterCommands.getDoubleHeightOn()));
			text = text.replace("</bigh>",      	new String(PrinterCommands.getDoubleHeightOff()));
			text = text.replace("<bigw>",			new String(PrinterCommands.getDoubleWidthOn()));
			text = text.replace("</bigw>",			new String(PrinterCommands.getDoubleWidthOff()));
			text = text.replace("<center>",			new String(PrinterCommands.getAlignmentCenter()));
			// Both </center> and </right> restore left alignment rather than the previous
			// alignment. After a right block nested inside a center block, the text is therefore
			// left-aligned.
			text = text.replace("</center>",		new String(PrinterCommands.getAlignmentLeft()));
			text = text.replace("<right>",			new String(PrinterCommands.getAlignmentRight()));
			text = text.replace("</right>",			new String(PrinterCommands.getAlignmentLeft()));		
			
			addText(text);
		
	}
	
	/**
	 * Add a byte command to receipt.
	 * @param command Accepts any byte that represents a command
	 */
	public void addCommand(byte command)
	{
		addCommand(new byte[] { (byte) command });
	}
	
	/**
	 * Add a byte array command to receipt.
	 * @param command Accepts any byte array that represents a command 
	 * similar an {@link PrinterCommands} structure
	 */
	public void addCommand(byte[] command) 
	{
		if (command == null) {
			throw new IllegalArgumentException("command == null");
		} else {
		
		// The array is stored by reference, not copied. Changing its contents after adding alters
		// the output; its length cannot change, so size stays correct.
		receipt.add(command);
		size += command.length;
		}
		
	}
	
	/**
	 * Add a bitmap as rasterized image to receipt.
	 * @param bitmap {@link PrintedBitmap} to be added
	 */
	public void addBitmap(PrintedBitmap bitmap)
	{
		if (bitmap == null)
			throw new IllegalArgumentException("printedBitmap == null");
		addCommand(bitmap.toPrint());
	}
	
	/**
	 * Insert a {@link Printable} into current construction.
	 * @param printable {@link Printable} to be added
	 * @throws Exception
	 */
	public void add(Printable printable) throws Exception {		
		// There is no null check here. A null printable throws NullPointerException, and a null
		// result from toPrint throws IllegalArgumentException in addCommand.
		addCommand(printable.toPrint());
	}
	
	/**
	 * Sends the escape command sequence to end line mode and print a horizontal line.
	 * 
	 * @param lineThickness 	Thickness of the line.
	 * @param lineFeedBefore	Number of lines, in the range (0 - 10), to skip before printing.
	 * @param lineFeedAfter		Number of lines, in the range (0 - 10), to skip after printing.
	 * 
	 * @throws IllegalArgumentException	If an invalid parameter was provided
	 */
	public void printHorizontalLine(LineThickness lineThickness, int lineFeedBefore, int lineFeedAfter) throws IllegalArgumentException
	{
		this.addCommand(PrinterCommands.getHorizontalLine(lineThickness, lineFeedBefore, lineFeedAfter));
	}
	
	@Override
	public byte[] toPrint()
	{
		// Chunks are copied in insertion order into one array of exactly size bytes. An empty
		// receipt gives a zero-length array, and every call builds a fresh array.
		byte[] receb = new byte[size];
		
		int pos = 0;
		int l = 0;
		
		for (int i = 0; i < receipt.size(); i++)
		{
			l = receipt.get(i).length;
			System.arraycopy(receipt.get(i), 0, receb, pos, l);
			pos += l;
		}
		
		return receb;
	}
}
