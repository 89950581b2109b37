/*
 * Stand-in for the Epson ePOS2 SDK interface com.epson.epos2.printer.ReceiveListener (SDK not
 * served by any registry). Receives the outcome of Printer.sendData.
 */
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId);
}
