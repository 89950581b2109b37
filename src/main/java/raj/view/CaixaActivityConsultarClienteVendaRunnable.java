/*
 * Runnable that captures an int, four strings, edt1, telefone, cpfCnpj, edt2 to edt5, a Spinner
 * and a RecyclerView, and passes them in that order to
 * CaixaActivity._lambda$consultarClienteVenda$1188$raj_view_CaixaActivity when run.
 */
package raj.view;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import raj.mascaras.EditTextCPF_CNPJ;
import raj.mascaras.EditTextTelefone;

public final class CaixaActivityConsultarClienteVendaRunnable implements Runnable {
    public final CaixaActivity activity;
    /**
     * Same shape as the campaign runnable of this flow minus its trailing LinearLayout; the two
     * call different target methods.
     */
    public final int numero;
    public final String texto1;
    public final String texto2;
    public final String texto3;
    public final String texto4;
    public final EditText edt1;
    public final EditTextTelefone telefone;
    public final EditTextCPF_CNPJ cpfCnpj;
    public final EditText edt2;
    public final EditText edt3;
    public final EditText edt4;
    public final EditText edt5;
    public final Spinner spinner;
    public final RecyclerView recycler;

    public CaixaActivityConsultarClienteVendaRunnable(CaixaActivity activity, int numero, String texto1, String texto2, String texto3, String texto4, EditText edt1, EditTextTelefone telefone, EditTextCPF_CNPJ cpfCnpj, EditText edt2, EditText edt3, EditText edt4, EditText edt5, Spinner spinner, RecyclerView recycler) {
        this.activity = activity;
        this.numero = numero;
        this.texto1 = texto1;
        this.texto2 = texto2;
        this.texto3 = texto3;
        this.texto4 = texto4;
        this.edt1 = edt1;
        this.telefone = telefone;
        this.cpfCnpj = cpfCnpj;
        this.edt2 = edt2;
        this.edt3 = edt3;
        this.edt4 = edt4;
        this.edt5 = edt5;
        this.spinner = spinner;
        this.recycler = recycler;
    }

    /**
     * The target runs on the thread that executes this Runnable, so post it to the main thread if
     * the target updates any of the captured widgets.
     */
    @Override
    public final void run() {
        activity._lambda$consultarClienteVenda$1188$raj_view_CaixaActivity(numero, texto1, texto2, texto3, texto4, edt1, telefone, cpfCnpj, edt2, edt3, edt4, edt5, spinner, recycler);
    }
}
