/*
 * Stand-in for the Cielo LIO SDK's PrinterListener (cielo.sdk.order). Not the vendor's code.
 * The app's Java listeners (FuncoesGlobal printFileCielo and the comanda / QR prints) override
 * onPrintSuccess() with no argument, while the in-tree cielo.sdk.printer.PrinterManager.kt calls
 * onPrintSuccess(printedLines); the count form is a default method that hands on to the no-argument
 * one, so both sides compile unchanged.
 */
package cielo.sdk.order;

public interface PrinterListener {
    void onPrintSuccess();

    default void onPrintSuccess(int printedLines) {
        onPrintSuccess();
    }

    void onError(Throwable throwable);

    void onWithoutPaper();
}
