/*
 * Click listener that forwards edt1, a RecyclerView, edt2, cpfCnpj, telefone, edt3, edt4, a
 * Spinner, an AlertDialog and the clicked view to
 * CaixaActivity._lambda$modalCadastrarCliente$684$raj_view_CaixaActivity.
 */
package raj.view;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import raj.mascaras.EditTextCPF_CNPJ;
import raj.mascaras.EditTextTelefone;

public final class CaixaActivityModalCadastrarClienteListener implements View.OnClickListener {
    public final CaixaActivity activity;
    /**
     * The four EditTexts are interleaved with other types (edt1, recycler, edt2, the masked
     * fields, then edt3 and edt4), and the target tells them apart only by position.
     */
    public final EditText edt1;
    public final RecyclerView recycler;
    public final EditText edt2;
    public final EditTextCPF_CNPJ cpfCnpj;
    public final EditTextTelefone telefone;
    public final EditText edt3;
    public final EditText edt4;
    public final Spinner spinner;
    public final AlertDialog dialog;

    public CaixaActivityModalCadastrarClienteListener(CaixaActivity activity, EditText edt1, RecyclerView recycler, EditText edt2, EditTextCPF_CNPJ cpfCnpj, EditTextTelefone telefone, EditText edt3, EditText edt4, Spinner spinner, AlertDialog dialog) {
        this.activity = activity;
        this.edt1 = edt1;
        this.recycler = recycler;
        this.edt2 = edt2;
        this.cpfCnpj = cpfCnpj;
        this.telefone = telefone;
        this.edt3 = edt3;
        this.edt4 = edt4;
        this.spinner = spinner;
        this.dialog = dialog;
    }

    /**
     * No checks run here; empty or invalid input reaches the target as it is.
     */
    @Override
    public final void onClick(View view) {
        activity._lambda$modalCadastrarCliente$684$raj_view_CaixaActivity(edt1, recycler, edt2, cpfCnpj, telefone, edt3, edt4, spinner, dialog, view);
    }
}
