/*
 * Stand-in for LineSpacing, a class of the in-tree Prinolia mini-printer library that is missing
 * from the tree. NONE (the only spacing the code uses) keeps the printer's default line spacing:
 * ESC '2'.
 */
package br.com.prinolia.android.miniprinter;

public enum LineSpacing {
    NONE;

    public byte[] getCommand() {
        return new byte[] { PrinterCommands.ESC, 50 };
    }
}
