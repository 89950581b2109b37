/*
 * Stand-in for LineFeed, a class of the in-tree Prinolia mini-printer library that is missing from
 * the tree. The value (one digit) is what PrinterCommands.getFineLineFeed sends as an ASCII digit.
 */
package br.com.prinolia.android.miniprinter;

public enum LineFeed {
    ONE(1),
    TWO(2),
    THREE(3),
    FOUR(4),
    FIVE(5),
    SIX(6),
    SEVEN(7),
    EIGHT(8),
    NINE(9);

    private final int value;

    LineFeed(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
