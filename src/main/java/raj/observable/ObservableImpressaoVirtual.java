/*
 * Holds a sale code and a validity int. Only setValido marks the object changed and notifies
 * observers, passing the new int; setting the sale code notifies no one.
 */
package raj.observable;

import java.io.Serializable;
import java.util.Observable;

public class ObservableImpressaoVirtual extends Observable implements Serializable {
    private int codigo_venda;
    private int valido;

    public int getValido() {
        return valido;
    }

    public void setValido(int valido) {
        this.valido = valido;
        setChanged();
        notifyObservers(valido);
    }

    public int getCodigoVenda() {
        return codigo_venda;
    }

    public void setCodigoVenda(int codigoVenda) {
        this.codigo_venda = codigoVenda;
    }

}
