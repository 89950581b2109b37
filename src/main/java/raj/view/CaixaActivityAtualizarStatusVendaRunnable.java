/*
 * Runnable that holds two ints, nine strings and a double captured at construction and, when run,
 * hands them in field order to
 * CaixaActivity._lambda$atualizarStatusVenda$586$raj_view_CaixaActivity; it runs on whatever
 * thread the poster chooses.
 */
package raj.view;

public final class CaixaActivityAtualizarStatusVendaRunnable implements Runnable {
    public final CaixaActivity activity;
    public final int numero1;
    public final int numero2;
    public final String texto1;
    public final String texto2;
    public final String texto3;
    public final String texto4;
    public final String texto5;
    public final String texto6;
    public final String texto7;
    public final String texto8;
    public final double valor;
    public final String texto9;

    public CaixaActivityAtualizarStatusVendaRunnable(CaixaActivity activity, int numero1, int numero2, String texto1, String texto2, String texto3, String texto4, String texto5, String texto6, String texto7, String texto8, double valor, String texto9) {
        this.activity = activity;
        this.numero1 = numero1;
        this.numero2 = numero2;
        this.texto1 = texto1;
        this.texto2 = texto2;
        this.texto3 = texto3;
        this.texto4 = texto4;
        this.texto5 = texto5;
        this.texto6 = texto6;
        this.texto7 = texto7;
        this.texto8 = texto8;
        this.valor = valor;
        this.texto9 = texto9;
    }

    /**
     * Forwarding is purely positional and nine arguments share the String type, so reordering
     * fields or constructor parameters would still compile but hand the target swapped values.
     */
    @Override
    public final void run() {
        activity._lambda$atualizarStatusVenda$586$raj_view_CaixaActivity(numero1, numero2, texto1, texto2, texto3, texto4, texto5, texto6, texto7, texto8, valor, texto9);
    }
}
