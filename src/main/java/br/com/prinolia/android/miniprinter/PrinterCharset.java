package br.com.prinolia.android.miniprinter;

/**
 * Contains the list of supported printer charsets by the library
 */
public enum PrinterCharset {
    /**
     * Extra
     */
    CODEPAGE_850("", new byte[]{}),

    /**
     * English (ASCII)
     */
    CODEPAGE_437("", new byte[]{}),

    /**
     * Portuguese
     */
    CODEPAGE_860("", new byte[]{}),

    /**
     * English, Portuguese and Spanish
     */
    CODEPAGE_858("", new byte[]{}),

    /**
     * Russian
     */
    CODEPAGE_866("", new byte[]{}),

    /**
     * Arabic
     */
    CODEPAGE_864("", new byte[]{}),

    /**
     * Unicode.
     */
    UTF_8("UTF8", new byte[]{}),

    /**
     * Traditional Chinese (Taiwan, Hong Kong, Macao)
     */
    BIG_5E("", new byte[]{}),

    /**
     * Japanese
     */
    JIS("", new byte[]{}),

    /**
     * Japanese shift_jis encoding
     */
    SHIFT_JIS("SJIS", new byte[]{}),

    /**
     * Simplified Chinese
     */
    GB2312("", new byte[]{}),

    /**
     * Simplified Chinese
     */
    EUC_CN("", new byte[]{}),

    /**
     * Israeli
     */
    CODEPAGE_862("", new byte[]{});

    private byte[] command;
    private String charsetName;

    PrinterCharset(String charsetName, byte[] command){
        this.charsetName = charsetName;
        this.command = command;
    }

    /**
     * Returns the charset command that should be sent to the printer for the intended printer mode
     * when a charset update is needed
     * @return Byte array containing printer command for the charset change
     */
    public byte[] getCommand(){
        return this.command;
    }

    /**
     * Returns the encoding to be used by the library data treatment
     * @return Charset name that should be used when a charset change is needed
     */
    public String getCharsetName(){
        return this.charsetName;
    }
}
