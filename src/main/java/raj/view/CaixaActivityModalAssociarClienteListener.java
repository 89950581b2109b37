/*
 * Click listener that keeps three booleans, telefone and cpfCnpj fields, three EditTexts, a
 * Spinner and two AlertDialogs. On click it passes them with the clicked view to
 * CaixaActivity._lambda$modalAssociarCliente$651$raj_view_CaixaActivity.
 */
package raj.view;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import raj.mascaras.EditTextCPF_CNPJ;
import raj.mascaras.EditTextTelefone;

public final class CaixaActivityModalAssociarClienteListener implements View.OnClickListener {
    public final CaixaActivity activity;
    public final boolean flag1;
    public final EditTextTelefone telefone;
    public final EditTextCPF_CNPJ cpfCnpj;
    public final EditText edt1;
    public final EditText edt2;
    public final EditText edt3;
    public final Spinner spinner;
    public final AlertDialog dialog;
    public final AlertDialog dialogSecundario;
    /**
     * flag1 comes before the widgets while flag2 and flag3 follow the dialogs; all three are
     * booleans, so transposing them compiles silently.
     */
    public final boolean flag2;
    public final boolean flag3;

    public CaixaActivityModalAssociarClienteListener(CaixaActivity activity, boolean flag1, EditTextTelefone telefone, EditTextCPF_CNPJ cpfCnpj, EditText edt1, EditText edt2, EditText edt3, Spinner spinner, AlertDialog dialog, AlertDialog dialogSecundario, boolean flag2, boolean flag3) {
        this.activity = activity;
        this.flag1 = flag1;
        this.telefone = telefone;
        this.cpfCnpj = cpfCnpj;
        this.edt1 = edt1;
        this.edt2 = edt2;
        this.edt3 = edt3;
        this.spinner = spinner;
        this.dialog = dialog;
        this.dialogSecundario = dialogSecundario;
        this.flag2 = flag2;
        this.flag3 = flag3;
    }

    /**
     * The view argument is the one that was clicked and comes after every captured value.
     */
    @Override
    public final void onClick(View view) {
        activity._lambda$modalAssociarCliente$651$raj_view_CaixaActivity(flag1, telefone, cpfCnpj, edt1, edt2, edt3, spinner, dialog, dialogSecundario, flag2, flag3, view);
    }
}
