/*
 * Stand-in for FormattedText, a class of the in-tree Prinolia mini-printer library that is missing
 * from the tree. A text printed with the double height / double width modes switched on around it
 * (PrinterCommands sequences), the text itself in UTF-8.
 */
package br.com.prinolia.android.miniprinter;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class FormattedText implements Printable {

    private final String text;
    private boolean doubleHeight = false;
    private boolean doubleWidth = false;

    public FormattedText(String text) {
        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException("text is null or empty");
        }
        this.text = text;
    }

    public void setDoubleHeightMode(boolean doubleHeight) {
        this.doubleHeight = doubleHeight;
    }

    public void setDoubleWidthMode(boolean doubleWidth) {
        this.doubleWidth = doubleWidth;
    }

    @Override
    public byte[] toPrint() throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (doubleHeight) {
            out.write(PrinterCommands.getDoubleHeightOn(), 0, 3);
        }
        if (doubleWidth) {
            out.write(PrinterCommands.getDoubleWidthOn(), 0, 3);
        }
        byte[] corpo = text.getBytes("UTF-8");
        out.write(corpo, 0, corpo.length);
        if (doubleWidth) {
            out.write(PrinterCommands.getDoubleWidthOff(), 0, 3);
        }
        if (doubleHeight) {
            out.write(PrinterCommands.getDoubleHeightOff(), 0, 3);
        }
        return out.toByteArray();
    }
}
