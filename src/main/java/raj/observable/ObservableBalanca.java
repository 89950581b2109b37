package raj.observable;

import java.io.Serializable;
import java.util.Observable;

/**
 * A reading pushed from a scale: the product code and the weight, both as sent in the push
 * message. setValue with a value above 0 tells the observers that a new reading arrived; the other
 * setters change state silently, so set them first.
 */
public class ObservableBalanca extends Observable implements Serializable {
    private String codigo;
    private String peso;
    private int value;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getPeso() {
        return peso;
    }

    public void setPeso(String peso) {
        this.peso = peso;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        setChanged();
        notifyObservers(value);
    }
}
