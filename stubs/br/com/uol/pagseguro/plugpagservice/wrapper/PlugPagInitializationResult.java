/*
 * Stand-in for the PagSeguro PlugPag SDK's PlugPagInitializationResult (br.com.uol.pagseguro.plugpagservice.wrapper).
 * Not the vendor's code. Outcome of an activation or deactivation: result 0 when done, otherwise an error code and message (TransacaoPagSeguro.requestAuth shows the message).
 */
package br.com.uol.pagseguro.plugpagservice.wrapper;

public class PlugPagInitializationResult {

    private final int result;
    private final String errorCode;
    private final String errorMessage;

    PlugPagInitializationResult(int result, String errorCode, String errorMessage) {
        this.result = result;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getResult() {
        return result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
