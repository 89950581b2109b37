/*
 * Stand-in for the PagSeguro PlugPag SDK's PlugPagPrintResult (br.com.uol.pagseguro.plugpagservice.wrapper).
 * Not the vendor's code. Outcome of a print (print-from-file, receipt reprints): result 0 when printed, otherwise an error code and message; steps = lines of paper fed.
 */
package br.com.uol.pagseguro.plugpagservice.wrapper;

public class PlugPagPrintResult {

    private final int result;
    private final String errorCode;
    private final String message;
    private final int steps;

    PlugPagPrintResult(int result, String errorCode, String message, int steps) {
        this.result = result;
        this.errorCode = errorCode;
        this.message = message;
        this.steps = steps;
    }

    public int getResult() {
        return result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getSteps() {
        return steps;
    }
}
