/*
 * Runnable that captures two booleans, an int, nine strings, an AlertDialog and a ListView and,
 * when run, passes them unchanged and in order to
 * CaixaActivity._lambda$buscarClientesVenda$1233$raj_view_CaixaActivity.
 */
package raj.view;

import android.app.AlertDialog;
import android.widget.ListView;

public final class CaixaActivityBuscarClientesVendaRunnable implements Runnable {
    public final CaixaActivity activity;
    public final boolean flag1;
    public final int numero;
    public final String texto1;
    public final String texto2;
    public final String texto3;
    public final String texto4;
    public final String texto5;
    public final String texto6;
    public final String texto7;
    public final String texto8;
    public final String texto9;
    /**
     * The dialog and list view are live references, so if this runs after the dialog has been
     * dismissed, the target still receives that same dismissed dialog object.
     */
    public final AlertDialog dialog;
    public final ListView listView;
    public final boolean flag2;

    public CaixaActivityBuscarClientesVendaRunnable(CaixaActivity activity, boolean flag1, int numero, String texto1, String texto2, String texto3, String texto4, String texto5, String texto6, String texto7, String texto8, String texto9, AlertDialog dialog, ListView listView, boolean flag2) {
        this.activity = activity;
        this.flag1 = flag1;
        this.numero = numero;
        this.texto1 = texto1;
        this.texto2 = texto2;
        this.texto3 = texto3;
        this.texto4 = texto4;
        this.texto5 = texto5;
        this.texto6 = texto6;
        this.texto7 = texto7;
        this.texto8 = texto8;
        this.texto9 = texto9;
        this.dialog = dialog;
        this.listView = listView;
        this.flag2 = flag2;
    }

    /**
     * flag1 and flag2 have the same type and sit at opposite ends of the argument list; keep both
     * ends matched to the target signature, because a swap compiles without complaint.
     */
    @Override
    public final void run() {
        activity._lambda$buscarClientesVenda$1233$raj_view_CaixaActivity(flag1, numero, texto1, texto2, texto3, texto4, texto5, texto6, texto7, texto8, texto9, dialog, listView, flag2);
    }
}
