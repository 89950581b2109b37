/*
 * Runnable that carries a Cliente, an Endereco, seven strings, five TextViews and an AlertDialog
 * into CaixaActivity._lambda$editarEnderecoCliente$1109$raj_view_CaixaActivity when run.
 */
package raj.view;

import android.app.AlertDialog;
import android.widget.TextView;

import raj.model.Cliente;
import raj.model.Endereco;

public final class CaixaActivityEditarEnderecoClienteRunnable implements Runnable {
    public final CaixaActivity activity;
    public final Cliente cliente;
    /**
     * Cliente and Endereco are held by reference, so if the target mutates them, the caller's
     * objects change too.
     */
    public final Endereco endereco;
    public final String texto1;
    public final String texto2;
    public final String texto3;
    public final String texto4;
    public final String texto5;
    public final String texto6;
    public final String texto7;
    /**
     * The five TextViews are live views; any text changes the target makes to them must happen on
     * the main thread, so this Runnable should be posted there.
     */
    public final TextView textView1;
    public final TextView textView2;
    public final TextView textView3;
    public final TextView textView4;
    public final TextView textView5;
    public final AlertDialog dialog;

    public CaixaActivityEditarEnderecoClienteRunnable(CaixaActivity activity, Cliente cliente, Endereco endereco, String texto1, String texto2, String texto3, String texto4, String texto5, String texto6, String texto7, TextView textView1, TextView textView2, TextView textView3, TextView textView4, TextView textView5, AlertDialog dialog) {
        this.activity = activity;
        this.cliente = cliente;
        this.endereco = endereco;
        this.texto1 = texto1;
        this.texto2 = texto2;
        this.texto3 = texto3;
        this.texto4 = texto4;
        this.texto5 = texto5;
        this.texto6 = texto6;
        this.texto7 = texto7;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.textView5 = textView5;
        this.dialog = dialog;
    }

    /**
     * Positional forwarding with seven consecutive strings and five consecutive TextViews, so
     * reordering within either group compiles but mixes up values.
     */
    @Override
    public final void run() {
        activity._lambda$editarEnderecoCliente$1109$raj_view_CaixaActivity(cliente, endereco, texto1, texto2, texto3, texto4, texto5, texto6, texto7, textView1, textView2, textView3, textView4, textView5, dialog);
    }
}
