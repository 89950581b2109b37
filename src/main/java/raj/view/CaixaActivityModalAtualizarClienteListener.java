/*
 * Click listener that forwards edt1, a RecyclerView, a Cliente, edt2, cpfCnpj, telefone, edt3,
 * edt4, a Spinner, an AlertDialog and the clicked view to
 * CaixaActivity._lambda$modalAtualizarCliente$698$raj_view_CaixaActivity.
 */
package raj.view;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import raj.mascaras.EditTextCPF_CNPJ;
import raj.mascaras.EditTextTelefone;
import raj.model.Cliente;

public final class CaixaActivityModalAtualizarClienteListener implements View.OnClickListener {
    public final CaixaActivity activity;
    public final EditText edt1;
    public final RecyclerView recycler;
    /**
     * Fixed to the Cliente object given at construction; reassigning the creator's variable later
     * has no effect here, while changes to that same object's fields do show up.
     */
    public final Cliente cliente;
    public final EditText edt2;
    public final EditTextCPF_CNPJ cpfCnpj;
    public final EditTextTelefone telefone;
    public final EditText edt3;
    public final EditText edt4;
    public final Spinner spinner;
    public final AlertDialog dialog;

    public CaixaActivityModalAtualizarClienteListener(CaixaActivity activity, EditText edt1, RecyclerView recycler, Cliente cliente, EditText edt2, EditTextCPF_CNPJ cpfCnpj, EditTextTelefone telefone, EditText edt3, EditText edt4, Spinner spinner, AlertDialog dialog) {
        this.activity = activity;
        this.edt1 = edt1;
        this.recycler = recycler;
        this.cliente = cliente;
        this.edt2 = edt2;
        this.cpfCnpj = cpfCnpj;
        this.telefone = telefone;
        this.edt3 = edt3;
        this.edt4 = edt4;
        this.spinner = spinner;
        this.dialog = dialog;
    }

    /**
     * Each click makes a fresh call with the same captured references, so repeated taps reach the
     * target repeatedly; this class does nothing to suppress them.
     */
    @Override
    public final void onClick(View view) {
        activity._lambda$modalAtualizarCliente$698$raj_view_CaixaActivity(edt1, recycler, cliente, edt2, cpfCnpj, telefone, edt3, edt4, spinner, dialog, view);
    }
}
