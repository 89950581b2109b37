/*
 * Runnable that captures a string, a raw ArrayList, an AlertDialog, a ListView, the cpfCnpj, edt1
 * to edt3, telefone, edt4, Spinner, RecyclerView and edt5 widgets, and a LinearLayout. When run,
 * it forwards them in this order to
 * CaixaActivity._lambda$consultarClienteVenda$1185$raj_view_CaixaActivity.
 */
package raj.view;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import raj.mascaras.EditTextCPF_CNPJ;
import raj.mascaras.EditTextTelefone;

public final class CaixaActivityConsultarClienteVendaListaRunnable implements Runnable {
    public final CaixaActivity activity;
    public final String texto;
    public final ArrayList list;
    /**
     * The dialog and ListView are passed as live objects, so the target acts on whatever state
     * they are in at run time, including a dialog that has already been dismissed.
     */
    public final AlertDialog dialog;
    public final ListView listView;
    public final EditTextCPF_CNPJ cpfCnpj;
    public final EditText edt1;
    public final EditText edt2;
    public final EditText edt3;
    public final EditTextTelefone telefone;
    public final EditText edt4;
    public final Spinner spinner;
    public final RecyclerView recycler;
    public final EditText edt5;
    public final LinearLayout layout;

    public CaixaActivityConsultarClienteVendaListaRunnable(CaixaActivity activity, String texto, ArrayList list, AlertDialog dialog, ListView listView, EditTextCPF_CNPJ cpfCnpj, EditText edt1, EditText edt2, EditText edt3, EditTextTelefone telefone, EditText edt4, Spinner spinner, RecyclerView recycler, EditText edt5, LinearLayout layout) {
        this.activity = activity;
        this.texto = texto;
        this.list = list;
        this.dialog = dialog;
        this.listView = listView;
        this.cpfCnpj = cpfCnpj;
        this.edt1 = edt1;
        this.edt2 = edt2;
        this.edt3 = edt3;
        this.telefone = telefone;
        this.edt4 = edt4;
        this.spinner = spinner;
        this.recycler = recycler;
        this.edt5 = edt5;
        this.layout = layout;
    }

    /**
     * The argument order matches the field order exactly; several neighbours share a type, so a
     * reorder compiles but passes the wrong widget.
     */
    @Override
    public final void run() {
        activity._lambda$consultarClienteVenda$1185$raj_view_CaixaActivity(texto, list, dialog, listView, cpfCnpj, edt1, edt2, edt3, telefone, edt4, spinner, recycler, edt5, layout);
    }
}
