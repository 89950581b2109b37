/*
 * Click listener that forwards a cep field, edt1 to edt5, a Spinner, a Cliente, a RecyclerView and
 * two AlertDialogs, followed by the clicked view, to
 * CaixaActivity._lambda$modalCadastrarEndereco$1116$raj_view_CaixaActivity.
 */
package raj.view;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import raj.mascaras.EditTextCep;
import raj.model.Cliente;

public final class CaixaActivityModalCadastrarEnderecoListener implements View.OnClickListener {
    public final CaixaActivity activity;
    public final EditTextCep cep;
    public final EditText edt1;
    public final EditText edt2;
    public final EditText edt3;
    public final EditText edt4;
    public final EditText edt5;
    public final Spinner spinner;
    /**
     * Captured at construction; the listener keeps this Cliente object for every click, even if
     * the caller later works with a different one.
     */
    public final Cliente cliente;
    public final RecyclerView recycler;
    public final AlertDialog dialog;
    public final AlertDialog dialogSecundario;

    public CaixaActivityModalCadastrarEnderecoListener(CaixaActivity activity, EditTextCep cep, EditText edt1, EditText edt2, EditText edt3, EditText edt4, EditText edt5, Spinner spinner, Cliente cliente, RecyclerView recycler, AlertDialog dialog, AlertDialog dialogSecundario) {
        this.activity = activity;
        this.cep = cep;
        this.edt1 = edt1;
        this.edt2 = edt2;
        this.edt3 = edt3;
        this.edt4 = edt4;
        this.edt5 = edt5;
        this.spinner = spinner;
        this.cliente = cliente;
        this.recycler = recycler;
        this.dialog = dialog;
        this.dialogSecundario = dialogSecundario;
    }

    /**
     * Five consecutive EditTexts are passed by position, so reordering edt1 to edt5 anywhere along
     * the chain swaps fields without a compile error.
     */
    @Override
    public final void onClick(View view) {
        activity._lambda$modalCadastrarEndereco$1116$raj_view_CaixaActivity(cep, edt1, edt2, edt3, edt4, edt5, spinner, cliente, recycler, dialog, dialogSecundario, view);
    }
}
