/*
 * Stand-in for LineThickness, a class of the in-tree Prinolia mini-printer library that is missing
 * from the tree. The value is the thickness byte PrinterCommands.getHorizontalLine sends.
 */
package br.com.prinolia.android.miniprinter;

public enum LineThickness {
    THIN(1),
    MEDIUM(2),
    THICK(3);

    private final int value;

    LineThickness(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
