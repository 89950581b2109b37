/*
 * Holds order counters for four delivery sources named in the field comments, each with a total, a
 * pickup count and a delivery count. It also keeps a store status code and its text. Setters for
 * counters and status only store values; setValido alone marks the object changed and notifies
 * observers with the given int. Callers therefore fill the counters first and call setValido last,
 * so observers read the new values through the getters during the notification.
 */
package raj.observable;

import java.io.Serializable;
import java.util.Observable;

public class ObservableQtdPedidosDelivery extends Observable implements Serializable {

    //quantidade pedidos ifood
    private int qtdIfood;
    /**
     * Together with qtdIfoodEntregas this splits orders into pickup and delivery; nothing here
     * keeps the two summing to qtdIfood, and the same holds for the other sources.
     */
    private int qtdIfoodRetirada;
    private int qtdIfoodEntregas;

    //quantidade pedidos uber
    private int qtdUber;
    private int qtdUberRetirada;
    private int qtdUberEntregas;

    //quantidade pedidos neemo
    private int qtdNeemo;
    private int qtdNeemoRetirada;
    private int qtdNeemoEntregas;

    //quantidade pedidos raj ecommerce
    private int qtdRajEcommerce;
    private int qtdRajEcommerceRetirada;
    private int qtdRajEcommerceEntregas;

    //status loja ifood
    private int statusLojaIfood;
    /**
     * Text paired with statusLojaIfood; the two are set separately, and this stays null until set.
     */
    private String descStatusLojaIfood;

    /**
     * Acts as the notification trigger; its value is handed to observers but nothing else in this
     * class reads it.
     */
    private int valido;

    public int getValido() {
        return valido;
    }

    /**
     * Without the preceding setChanged, notifyObservers would do nothing; observers receive valido
     * as an Integer argument.
     */
    public void setValido(int valido) {
        this.valido = valido;
        setChanged();
        notifyObservers(valido);
    }




    public int getStatusLojaIfood() {
        return statusLojaIfood;
    }

    public void setStatusLojaIfood(int statusLojaIfood) {
        this.statusLojaIfood = statusLojaIfood;
    }

    public String getDescStatusLojaIfood() {
        return descStatusLojaIfood;
    }

    public void setDescStatusLojaIfood(String descStatusLojaIfood) {
        this.descStatusLojaIfood = descStatusLojaIfood;
    }

    public int getQtdIfood() {
        return qtdIfood;
    }

    /**
     * This setter, like every counter and status setter, fires no notification, so observers see
     * the change only on the next setValido.
     */
    public void setQtdIfood(int qtdIfood) {
        this.qtdIfood = qtdIfood;
    }

    public int getQtdIfoodRetirada() {
        return qtdIfoodRetirada;
    }

    public void setQtdIfoodRetirada(int qtdIfoodRetirada) {
        this.qtdIfoodRetirada = qtdIfoodRetirada;
    }

    public int getQtdIfoodEntregas() {
        return qtdIfoodEntregas;
    }

    public void setQtdIfoodEntregas(int qtdIfoodEntregas) {
        this.qtdIfoodEntregas = qtdIfoodEntregas;
    }

    public int getQtdUber() {
        return qtdUber;
    }

    public void setQtdUber(int qtdUber) {
        this.qtdUber = qtdUber;
    }

    public int getQtdUberRetirada() {
        return qtdUberRetirada;
    }

    public void setQtdUberRetirada(int qtdUberRetirada) {
        this.qtdUberRetirada = qtdUberRetirada;
    }

    public int getQtdUberEntregas() {
        return qtdUberEntregas;
    }

    public void setQtdUberEntregas(int qtdUberEntregas) {
        this.qtdUberEntregas = qtdUberEntregas;
    }

    public int getQtdNeemo() {
        return qtdNeemo;
    }

    public void setQtdNeemo(int qtdNeemo) {
        this.qtdNeemo = qtdNeemo;
    }

    public int getQtdNeemoRetirada() {
        return qtdNeemoRetirada;
    }

    public void setQtdNeemoRetirada(int qtdNeemoRetirada) {
        this.qtdNeemoRetirada = qtdNeemoRetirada;
    }

    public int getQtdNeemoEntregas() {
        return qtdNeemoEntregas;
    }

    public void setQtdNeemoEntregas(int qtdNeemoEntregas) {
        this.qtdNeemoEntregas = qtdNeemoEntregas;
    }

    public int getQtdRajEcommerce() {
        return qtdRajEcommerce;
    }

    public void setQtdRajEcommerce(int qtdRajEcommerce) {
        this.qtdRajEcommerce = qtdRajEcommerce;
    }

    public int getQtdRajEcommerceRetirada() {
        return qtdRajEcommerceRetirada;
    }

    public void setQtdRajEcommerceRetirada(int qtdRajEcommerceRetirada) {
        this.qtdRajEcommerceRetirada = qtdRajEcommerceRetirada;
    }

    public int getQtdRajEcommerceEntregas() {
        return qtdRajEcommerceEntregas;
    }

    public void setQtdRajEcommerceEntregas(int qtdRajEcommerceEntregas) {
        this.qtdRajEcommerceEntregas = qtdRajEcommerceEntregas;
    }



}
