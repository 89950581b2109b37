/*
 * Pairs a printer's MAC address string with a Printer object in two plain settable fields; there
 * are no checks, and either field stays null until it is set.
 */
package raj.impressora.prinolia.model;

import br.com.prinolia.android.miniprinter.Printer;

public class ImpressoraPrinolia {

    private String mac;
    private Printer printer;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public Printer getPrinter() {
        return printer;
    }

    public void setPrinter(Printer printer) {
        this.printer = printer;
    }
}
