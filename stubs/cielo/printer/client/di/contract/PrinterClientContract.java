/*
 * Stand-in for the Cielo LIO printer client's PrinterClientContract
 * (cielo.printer.client.di.contract). Not the vendor's code: only the nested listener that the
 * in-tree cielo.sdk.printer.PrinterManager.kt implements.
 */
package cielo.printer.client.di.contract;

public interface PrinterClientContract {

    interface PrinterServiceListener {
        void onPrintSuccess(int printedLines);

        void onError(Throwable e);

        void onWithoutPaper();
    }
}
