/*
 * Stand-in for ConnectionException, a class of the in-tree Prinolia mini-printer library that is
 * missing from the tree: the checked error Printer/Transmitter raise when the printer cannot be
 * reached or does not answer.
 */
package br.com.prinolia.android.miniprinter.exception;

public class ConnectionException extends java.io.IOException {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
