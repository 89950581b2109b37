/*
 * Carries the properties of one table record: code, description, type flag, sale, notification and
 * two print flags. Only setValue marks the object changed and pushes the new int to registered
 * observers. Every other setter just stores its value, so observers learn of those changes only
 * when setValue is called afterwards.
 */
package raj.observable;

import java.io.Serializable;
import java.util.Observable;

public class ObservableMesa extends Observable implements Serializable {
    private int codigo;
    private String descricao;
    private int flag_tipo;
    private int venda;
    private int notificacao;
    private int value;

    /**
     * Explicitly starts at 0, which is the same as the int field default.
     */
    private int imprimir_cozinha=0;

    private int imprimir_frente_loja=0;

    public int getValue() {
        return value;
    }

    /**
     * setChanged must come before notifyObservers, or Observable skips the notification; value
     * reaches observers boxed as an Integer.
     */
    public void setValue(int value) {
        this.value = value;
        setChanged();
        notifyObservers(value);
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getFlagTipo() {
        return this.flag_tipo;
    }

    public void setFlagTipo(int flag_tipo) {
        this.flag_tipo = flag_tipo;
    }

    public int getNotificacao() {
        return notificacao;
    }

    public void setNotificacao(int notificacao) {
        this.notificacao = notificacao;
    }

    public int getVenda() {
        return venda;
    }

    public void setVenda(int venda) {
        this.venda = venda;
    }

    public int getImprimirCozinha() {
        return this.imprimir_cozinha;
    }

    public void setImprimirCozinha(int imprimir_cozinha) {
        this.imprimir_cozinha = imprimir_cozinha;
    }

    public int getImprimirFrenteLoja() {
        return this.imprimir_frente_loja;
    }

    public void setImprimirFrenteLoja(int imprimir_frente_loja) {
        this.imprimir_frente_loja = imprimir_frente_loja;
    }

}
