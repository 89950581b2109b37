/*
 * Wraps a printer client that binds on construction and forwards text, column, bitmap, barcode and
 * QR jobs to it. Before each job, an adapter is installed that relays success, error or
 * out-of-paper events to the caller's PrinterListener and then unbinds the client. Every print
 * path therefore shares the client's bound state, which ends at the first terminal event.
 */
package cielo.sdk.printer

import android.content.Context
import android.graphics.Bitmap
import cielo.printer.client.PrinterClientImpl
import cielo.printer.client.di.contract.PrinterClientContract
import cielo.sdk.order.PrinterListener

class PrinterManager(context: Context) {

    /**
     * This is public and mutable, and if it is set to null, every print call and listener install
     * does nothing and the caller's listener never hears back.
     */
    var printerClient: PrinterClientImpl? = null

    /**
     * Binds as soon as the manager is constructed, and the binding is released when the print job
     * reports its outcome: each caller makes one manager per job. Every print call below is
     * skipped while printerClient is null.
     */
    init {
        printerClient = PrinterClientImpl(context)
        printerClient?.bind()
    }

    fun printText(text: String, style: MutableMap<String, Int>, printerListener: PrinterListener) {
        // The adapter is installed before the job is submitted, so it is in place when the job
        // reports its outcome.
        configPrinterListener(printerListener)
        printerClient?.printText(text, style)
    }

    fun printMultipleColumnText(stringArray: Array<String>, style: List<Map<String, Int>>, printerListener: PrinterListener) {
        configPrinterListener(printerListener)
        printerClient?.printText(stringArray, style)
    }

    fun printImage(image: Bitmap, style: MutableMap<String, Int>, printerListener: PrinterListener) {
        configPrinterListener(printerListener)
        printerClient?.printBitmap(image, style)
    }

    fun printBarCode(text: String, align: Int, width: Int, height: Int, showContent: Boolean, printerListener: PrinterListener) {
        configPrinterListener(printerListener)
        printerClient?.printBarCode(text, align, width, height, showContent)
    }

    fun printQrCode(text: String, align: Int, size: Int, printerListener: PrinterListener) {
        configPrinterListener(printerListener)
        printerClient?.printQrCode(text, align, size)
    }

    // Forwards the printer service events to the caller's listener
    private fun configPrinterListener(printerListener: PrinterListener) {
        try {
            printerClient?.setPrinterListener(object : PrinterClientContract.PrinterServiceListener {
                // The caller is notified before the unbind, so its handler runs while the client
                // is still bound.
                override fun onPrintSuccess(printedLines: Int) {
                    printerListener.onPrintSuccess(printedLines)
                    printerClient?.unbind()
                }

                override fun onError(e: Throwable?) {
                    printerListener.onError(e)
                    printerClient?.unbind()
                }

                override fun onWithoutPaper() {
                    printerListener.onWithoutPaper()
                    printerClient?.unbind()
                }
            })
        } catch (e: Exception) {
            // Any exception from installing the listener reaches the caller as an
            // UnsupportedOperationException, and the original is dropped. The print call that
            // follows still runs.
            printerListener.onError(UnsupportedOperationException())
        }
    }
}
