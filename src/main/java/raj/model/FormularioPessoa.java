/*
 * Bundles EditText, Spinner and TextView references into one object with public fields, so callers
 * can pass a whole set of form widgets at once; it holds no logic.
 */
package raj.model;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class FormularioPessoa {

    public EditText edtCpf;
    public EditText edtNome;
    public Spinner spnTipoPessoa;
    public EditText edtTelefone;
    public EditText edtEmail;
    public EditText edtDtNasc;
    public TextView tvCpf, tvNome, tvTelefone, tvEmail, tvNascimento;

}
