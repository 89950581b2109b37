/*
 * Item click listener that stores a ListView, a raw ArrayList, an AlertDialog and a group of input
 * widgets (cpfCnpj, edt1 to edt3, telefone, edt4, a Spinner, a RecyclerView and edt5). On each
 * click it passes them, followed by the four AdapterView arguments, to
 * CaixaActivity._lambda$consultarClienteVendaCampanha$1192$raj_view_CaixaActivity.
 */
package raj.view;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import raj.mascaras.EditTextCPF_CNPJ;
import raj.mascaras.EditTextTelefone;

public final class CaixaActivityConsultarClienteVendaCampanhaItemClickListener implements AdapterView.OnItemClickListener {
    public final CaixaActivity activity;
    public final ListView listView;
    /**
     * This is the creator's own list object, not a snapshot, so changes to its contents after
     * construction are what the target sees at click time.
     */
    public final ArrayList list;
    public final AlertDialog dialog;
    public final EditTextCPF_CNPJ cpfCnpj;
    public final EditText edt1;
    public final EditText edt2;
    public final EditText edt3;
    public final EditTextTelefone telefone;
    public final EditText edt4;
    public final Spinner spinner;
    public final RecyclerView recycler;
    public final EditText edt5;

    public CaixaActivityConsultarClienteVendaCampanhaItemClickListener(CaixaActivity activity, ListView listView, ArrayList list, AlertDialog dialog, EditTextCPF_CNPJ cpfCnpj, EditText edt1, EditText edt2, EditText edt3, EditTextTelefone telefone, EditText edt4, Spinner spinner, RecyclerView recycler, EditText edt5) {
        this.activity = activity;
        this.listView = listView;
        this.list = list;
        this.dialog = dialog;
        this.cpfCnpj = cpfCnpj;
        this.edt1 = edt1;
        this.edt2 = edt2;
        this.edt3 = edt3;
        this.telefone = telefone;
        this.edt4 = edt4;
        this.spinner = spinner;
        this.recycler = recycler;
        this.edt5 = edt5;
    }

    /**
     * position and id are appended after the captured values and are neither read nor
     * range-checked here; any check against list is left to the target.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        activity._lambda$consultarClienteVendaCampanha$1192$raj_view_CaixaActivity(listView, list, dialog, cpfCnpj, edt1, edt2, edt3, telefone, edt4, spinner, recycler, edt5, parent, view, position, id);
    }
}
