package br.com.prinolia.android.miniprinter;

/**
 * A container for bitmaps
 */
public final class PrintedBitmap implements Printable{

    private byte[] data;

    PrintedBitmap(byte[] bitmap){
        this.data = bitmap;
    }

    /**
     * Gets the byte array that holds the bitmap(s) data
     * @return Bitmap command
     */
    @Override
    public byte[] toPrint() {
        return data;
    }
}
