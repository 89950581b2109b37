/*
 * Dialog button listener that captures a CaixaActivity, several input widgets and fixed values. On
 * click it passes them, followed by the clicked DialogInterface and button index, to the
 * activity's _lambda$atualizarStatusVenda$587$raj_view_CaixaActivity method.
 */
package raj.view;

import android.content.DialogInterface;
import android.widget.EditText;

import raj.mascaras.EditTextCPF_CNPJ;
import raj.mascaras.EditTextCep;

public final class CaixaActivityAtualizarStatusVendaDialogListener implements DialogInterface.OnClickListener {
    public final CaixaActivity activity;
    public final EditText edt1;
    public final EditTextCPF_CNPJ cpfCnpj;
    public final EditText edt2;
    public final EditText edt3;
    public final EditText edt4;
    public final EditText edt5;
    public final EditTextCep cep;
    public final String texto1;
    public final int numero1;
    public final int numero2;
    public final String texto2;
    public final double valor;
    public final String texto3;

    /**
     * The widgets are kept as references rather than as their text, so whatever the activity
     * method reads from edt1 to edt5, cpfCnpj and cep reflects their state when the button is
     * pressed, not when this listener was built.
     */
    public CaixaActivityAtualizarStatusVendaDialogListener(CaixaActivity activity, EditText edt1, EditTextCPF_CNPJ cpfCnpj, EditText edt2, EditText edt3, EditText edt4, EditText edt5, EditTextCep cep, String texto1, int numero1, int numero2, String texto2, double valor, String texto3) {
        this.activity = activity;
        this.edt1 = edt1;
        this.cpfCnpj = cpfCnpj;
        this.edt2 = edt2;
        this.edt3 = edt3;
        this.edt4 = edt4;
        this.edt5 = edt5;
        this.cep = cep;
        this.texto1 = texto1;
        this.numero1 = numero1;
        this.numero2 = numero2;
        this.texto2 = texto2;
        this.valor = valor;
        this.texto3 = texto3;
    }

    /**
     * which is the button index supplied by the dialog; it is forwarded unchanged and left for the
     * activity method to interpret.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity._lambda$atualizarStatusVenda$587$raj_view_CaixaActivity(edt1, cpfCnpj, edt2, edt3, edt4, edt5, cep, texto1, numero1, numero2, texto2, valor, texto3, dialog, which);
    }
}
