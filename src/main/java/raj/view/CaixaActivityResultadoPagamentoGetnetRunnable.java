/*
 * Runnable that captures a string, a float, seven strings, an int, a string and an int and, when
 * run, passes them in that order to
 * CaixaActivity._lambda$resultadoPagamentoGetnet$79$raj_view_CaixaActivity.
 */
package raj.view;

public final class CaixaActivityResultadoPagamentoGetnetRunnable implements Runnable {
    public final CaixaActivity activity;
    public final String texto1;
    /**
     * Stored as a float, so a value such as 12345.67f is held as 12345.669921875; take that into
     * account before rounding to cents.
     */
    public final float valor;
    public final String texto2;
    public final String texto3;
    public final String texto4;
    public final String texto5;
    public final String texto6;
    public final String texto7;
    public final String texto8;
    public final int numero1;
    public final String texto9;
    public final int numero2;

    public CaixaActivityResultadoPagamentoGetnetRunnable(CaixaActivity activity, String texto1, float valor, String texto2, String texto3, String texto4, String texto5, String texto6, String texto7, String texto8, int numero1, String texto9, int numero2) {
        this.activity = activity;
        this.texto1 = texto1;
        this.valor = valor;
        this.texto2 = texto2;
        this.texto3 = texto3;
        this.texto4 = texto4;
        this.texto5 = texto5;
        this.texto6 = texto6;
        this.texto7 = texto7;
        this.texto8 = texto8;
        this.numero1 = numero1;
        this.texto9 = texto9;
        this.numero2 = numero2;
    }

    /**
     * numero1 and numero2 are both ints separated only by texto9, so swapping them compiles
     * unnoticed.
     */
    @Override
    public final void run() {
        activity._lambda$resultadoPagamentoGetnet$79$raj_view_CaixaActivity(texto1, valor, texto2, texto3, texto4, texto5, texto6, texto7, texto8, numero1, texto9, numero2);
    }
}
