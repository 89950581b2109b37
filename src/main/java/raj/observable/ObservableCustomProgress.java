package raj.observable;

import java.io.Serializable;
import java.util.Observable;

/**
 * Drives a CustomProgressDialog. value: 0 = stop, 1 = start, 2 = continue. tipo: 0 = indeterminate,
 * 1 = progress of progress out of qtdTotal. Only setValue notifies observers, so set descricao, tipo,
 * progress and qtdTotal first.
 */
public class ObservableCustomProgress extends Observable implements Serializable {
    private int value;
    private int tipo;
    private int progress;
    private int qtdTotal;
    private String descricao;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        setChanged();
        notifyObservers(value);
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getQtdTotal() {
        return qtdTotal;
    }

    public void setQtdTotal(int qtdTotal) {
        this.qtdTotal = qtdTotal;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
