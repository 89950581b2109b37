package raj.observable;

import java.io.Serializable;
import java.util.Observable;

/**
 * Tells the menu that the server has new data for the local database. value mirrors
 * Constantes.temAtualizacaoBanco: 1 means there is an update to fetch, any other value means there
 * is none. Observers may be called from any thread.
 */
public class ObservableAtualizarDados extends Observable implements Serializable {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        // Without setChanged first, java.util.Observable skips the notification.
        setChanged();
        notifyObservers(value);
    }
}
