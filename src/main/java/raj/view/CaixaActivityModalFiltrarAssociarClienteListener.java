/*
 * Click listener that forwards an AlertDialog, two Spinners, cpfCnpj, telefone, edt1 to edt4, a
 * ListView and edt5, then the clicked view, to
 * CaixaActivity._lambda$modalFiltrarAssociarCliente$662$raj_view_CaixaActivity.
 */
package raj.view;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import raj.mascaras.EditTextCPF_CNPJ;
import raj.mascaras.EditTextTelefone;

public final class CaixaActivityModalFiltrarAssociarClienteListener implements View.OnClickListener {
    public final CaixaActivity activity;
    public final AlertDialog dialog;
    public final Spinner spinner1;
    public final Spinner spinner2;
    public final EditTextCPF_CNPJ cpfCnpj;
    public final EditTextTelefone telefone;
    public final EditText edt1;
    public final EditText edt2;
    public final EditText edt3;
    public final EditText edt4;
    public final ListView listView;
    /**
     * Here edt5 follows listView directly, whereas the cashback-points variant places its boolean
     * between them, so the two argument lists are not interchangeable.
     */
    public final EditText edt5;

    public CaixaActivityModalFiltrarAssociarClienteListener(CaixaActivity activity, AlertDialog dialog, Spinner spinner1, Spinner spinner2, EditTextCPF_CNPJ cpfCnpj, EditTextTelefone telefone, EditText edt1, EditText edt2, EditText edt3, EditText edt4, ListView listView, EditText edt5) {
        this.activity = activity;
        this.dialog = dialog;
        this.spinner1 = spinner1;
        this.spinner2 = spinner2;
        this.cpfCnpj = cpfCnpj;
        this.telefone = telefone;
        this.edt1 = edt1;
        this.edt2 = edt2;
        this.edt3 = edt3;
        this.edt4 = edt4;
        this.listView = listView;
        this.edt5 = edt5;
    }

    /**
     * Because the widgets are passed as references, the target sees their contents as they are at
     * the moment of the click.
     */
    @Override
    public final void onClick(View view) {
        activity._lambda$modalFiltrarAssociarCliente$662$raj_view_CaixaActivity(dialog, spinner1, spinner2, cpfCnpj, telefone, edt1, edt2, edt3, edt4, listView, edt5, view);
    }
}
