/*
 * When run, calls onPaymentCielo on the stored activity with every captured value in declaration
 * order, adding no logic of its own.
 */
package raj.view;

/**
 * Runnable that delivers payment values to CaixaActivity.onPaymentCielo (the Cielo LIO payment result). valor (a
 * float) and numero (an int) are the only non-strings among fourteen texts.
 */
public final class CaixaActivityOnPaymentRunnable implements Runnable {
    /**
     * Named callback rather than activity, but it is the CaixaActivity whose onPaymentCielo
     * receives the values.
     */
    public final CaixaActivity callback;
    public final String texto1;
    public final String texto2;
    /**
     * Held as a float, which keeps about seven significant digits; e.g. 12345.67f is stored as the
     * nearest float, 12345.669921875.
     */
    public final float valor;
    public final String texto3;
    public final String texto4;
    public final String texto5;
    public final String texto6;
    public final String texto7;
    public final int numero;
    public final String texto8;
    public final String texto9;
    public final String texto10;
    public final String texto11;
    public final String texto12;
    public final String texto13;
    public final String texto14;

    public CaixaActivityOnPaymentRunnable(CaixaActivity callback, String texto1, String texto2, float valor, String texto3, String texto4, String texto5, String texto6, String texto7, int numero, String texto8, String texto9, String texto10, String texto11, String texto12, String texto13, String texto14) {
        this.callback = callback;
        this.texto1 = texto1;
        this.texto2 = texto2;
        this.valor = valor;
        this.texto3 = texto3;
        this.texto4 = texto4;
        this.texto5 = texto5;
        this.texto6 = texto6;
        this.texto7 = texto7;
        this.numero = numero;
        this.texto8 = texto8;
        this.texto9 = texto9;
        this.texto10 = texto10;
        this.texto11 = texto11;
        this.texto12 = texto12;
        this.texto13 = texto13;
        this.texto14 = texto14;
    }

    /**
     * The thread is chosen by whoever posts this; posting it through runOnUiThread puts
     * onPaymentCielo on the main thread.
     */
    @Override
    public final void run() {
        callback.onPaymentCielo(texto1, texto2, valor, texto3, texto4, texto5, texto6, texto7, numero, texto8, texto9, texto10, texto11, texto12, texto13, texto14);
    }
}
