/*
 * Runnable that captures six strings, three ints, a raw ArrayList, a RecyclerView and two
 * AlertDialogs and hands them in order to
 * CaixaActivity._lambda$cadastrarClientePDV$1121$raj_view_CaixaActivity when run.
 */
package raj.view;

import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class CaixaActivityCadastrarClientePDVRunnable implements Runnable {
    public final CaixaActivity activity;
    public final String texto1;
    public final String texto2;
    public final String texto3;
    public final String texto4;
    public final String texto5;
    public final int numero1;
    public final String texto6;
    public final int numero2;
    public final int numero3;
    /**
     * Raw ArrayList shared by reference with the code that built this Runnable, so changes the
     * target makes to its contents are visible there too.
     */
    public final ArrayList list;
    public final RecyclerView recycler;
    public final AlertDialog dialog;
    public final AlertDialog dialogSecundario;

    public CaixaActivityCadastrarClientePDVRunnable(CaixaActivity activity, String texto1, String texto2, String texto3, String texto4, String texto5, int numero1, String texto6, int numero2, int numero3, ArrayList list, RecyclerView recycler, AlertDialog dialog, AlertDialog dialogSecundario) {
        this.activity = activity;
        this.texto1 = texto1;
        this.texto2 = texto2;
        this.texto3 = texto3;
        this.texto4 = texto4;
        this.texto5 = texto5;
        this.numero1 = numero1;
        this.texto6 = texto6;
        this.numero2 = numero2;
        this.numero3 = numero3;
        this.list = list;
        this.recycler = recycler;
        this.dialog = dialog;
        this.dialogSecundario = dialogSecundario;
    }

    /**
     * Strings and ints are interleaved (texto5, numero1, texto6, numero2, numero3), so any edit to
     * either side must preserve this exact order.
     */
    @Override
    public final void run() {
        activity._lambda$cadastrarClientePDV$1121$raj_view_CaixaActivity(texto1, texto2, texto3, texto4, texto5, numero1, texto6, numero2, numero3, list, recycler, dialog, dialogSecundario);
    }
}
