/*
 * Click listener that forwards edt1, a RecyclerView, edt2, cpfCnpj, telefone, edt3, edt4, a
 * Spinner, a raw ArrayList and two AlertDialogs, plus the clicked view, to
 * CaixaActivity._lambda$modalCadastrarClienteFiado$1237$raj_view_CaixaActivity.
 */
package raj.view;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import raj.mascaras.EditTextCPF_CNPJ;
import raj.mascaras.EditTextTelefone;

public final class CaixaActivityModalCadastrarClienteFiadoListener implements View.OnClickListener {
    public final CaixaActivity activity;
    public final EditText edt1;
    public final RecyclerView recycler;
    public final EditText edt2;
    public final EditTextCPF_CNPJ cpfCnpj;
    public final EditTextTelefone telefone;
    public final EditText edt3;
    public final EditText edt4;
    public final Spinner spinner;
    /**
     * The raw list is shared by reference, so additions or removals made by the target are visible
     * to the code that owns the list.
     */
    public final ArrayList list;
    public final AlertDialog dialog;
    /**
     * dialog and dialogSecundario share a type and sit next to each other; keep their order
     * matched to the target's parameters.
     */
    public final AlertDialog dialogSecundario;

    public CaixaActivityModalCadastrarClienteFiadoListener(CaixaActivity activity, EditText edt1, RecyclerView recycler, EditText edt2, EditTextCPF_CNPJ cpfCnpj, EditTextTelefone telefone, EditText edt3, EditText edt4, Spinner spinner, ArrayList list, AlertDialog dialog, AlertDialog dialogSecundario) {
        this.activity = activity;
        this.edt1 = edt1;
        this.recycler = recycler;
        this.edt2 = edt2;
        this.cpfCnpj = cpfCnpj;
        this.telefone = telefone;
        this.edt3 = edt3;
        this.edt4 = edt4;
        this.spinner = spinner;
        this.list = list;
        this.dialog = dialog;
        this.dialogSecundario = dialogSecundario;
    }

    @Override
    public final void onClick(View view) {
        activity._lambda$modalCadastrarClienteFiado$1237$raj_view_CaixaActivity(edt1, recycler, edt2, cpfCnpj, telefone, edt3, edt4, spinner, list, dialog, dialogSecundario, view);
    }
}
