/*
 * Stand-in for the PagSeguro PlugPag SDK's PlugPagPrinterData (br.com.uol.pagseguro.plugpagservice.wrapper).
 * Not the vendor's code. Print-from-file request (image path, print quality, paper steps fed after it). For the missing raj.pagseguro.impressao.PrinterUseCase.
 */
package br.com.uol.pagseguro.plugpagservice.wrapper;

public class PlugPagPrinterData {

    private final String filePath;
    private final int printerQuality;
    private final int steps;

    public PlugPagPrinterData(String filePath, int printerQuality, int steps) {
        this.filePath = filePath;
        this.printerQuality = printerQuality;
        this.steps = steps;
    }

    String getFilePath() {
        return filePath;
    }

    int getPrinterQuality() {
        return printerQuality;
    }

    int getSteps() {
        return steps;
    }
}
