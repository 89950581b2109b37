package raj.impressora.prinolia.generic;

import java.io.Serializable;
import java.util.Observable;

/**
 * State of one PrinoliaPrinter job. value is the printer state (0 pairing asked, 1 checking the
 * network, 2 printer found, 3 choose a printer, 4 none found, 5 paired, 6 printers associated,
 * 7 associated printer found); imprimir is 1 when the job prints once a printer is ready and 0
 * when it only pairs. Only setValue notifies the observers, so set imprimir first.
 */
public class ObservablePrint extends Observable implements Serializable {
    private int value;
    private int imprimir;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        setChanged();
        notifyObservers(value);
    }

    public int getImprimir() {
        return imprimir;
    }

    public void setImprimir(int imprimir) {
        this.imprimir = imprimir;
    }
}
