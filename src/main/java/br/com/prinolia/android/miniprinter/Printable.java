package br.com.prinolia.android.miniprinter;

/**
 * Interface intended to be implemented by all printables classes
 */
public interface Printable{
    /**
     * Generates the byte array that carries the information that's meant to be printed
     * @return The Byte array
     * @throws Exception
     */
    byte[] toPrint() throws Exception;
}
