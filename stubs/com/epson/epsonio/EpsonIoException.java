/*
 * Stand-in for the Epson epsonio class com.epson.epsonio.EpsonIoException (SDK not served by any
 * registry). Checked exception carrying a status code (the stand-in's own values).
 */
package com.epson.epsonio;

public class EpsonIoException extends Exception {

    public static final int ERR_PARAM = 1;
    public static final int ERR_ILLEGAL = 5;

    private final int status;

    public EpsonIoException(int status) {
        super("EpsonIoException status " + status);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
