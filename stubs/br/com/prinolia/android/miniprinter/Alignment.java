/*
 * Stand-in for Alignment, a class of the in-tree Prinolia mini-printer library
 * (br.com.prinolia.android.miniprinter) that is missing from the tree. Horizontal alignment,
 * sent with the library's own PrinterCommands alignment sequences.
 */
package br.com.prinolia.android.miniprinter;

public enum Alignment {
    LEFT,
    CENTER,
    RIGHT;

    public byte[] getCommand() {
        switch (this) {
            case CENTER:
                return PrinterCommands.getAlignmentCenter();
            case RIGHT:
                return PrinterCommands.getAlignmentRight();
            default:
                return PrinterCommands.getAlignmentLeft();
        }
    }
}
