/*
 * The form is built in code, and its field and button carry the ids edittext_input and
 * button_confirm so that ButterKnife.bind can wire mTextInputEditText and onConfirmClicked to
 * them. onDestroyView releases that binding. The typed code reaches the caller only through the
 * listener given to setOnDismissListener, and only after the dialog is dismissed.
 */
package raj.pagseguro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import rajtecnologia.pdv.R;

/**
 * Asks for the activation code of a PagSeguro terminal that is not authenticated yet. Confirming
 * with a code closes the dialog and hands the code to the DismissListener; confirming with an empty
 * field only marks the field.
 */
public class ActivationDialog extends DialogFragment {

    /**
     * Filled by the ButterKnife binding from the view with id edittext_input, so it is null until
     * onCreateView has run.
     */
    TextInputEditText mTextInputEditText;

    private DismissListener dismissListener;
    private Unbinder unbinder;

    /**
     * Set this before the user can confirm, or a valid code is read and then dropped.
     */
    public void setOnDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Converts 16 dp to pixels. For example, density 2.0 gives 32 px, and the cast truncates
        // any fraction.
        int margem = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(margem, margem, margem, margem);

        TextView titulo = new TextView(requireContext());
        titulo.setText("Ativação do terminal PagSeguro");
        titulo.setTextSize(18);
        layout.addView(titulo);

        TextInputEditText campo = new TextInputEditText(requireContext());
        // This id must match the one the binding looks up, or the field stays unbound.
        campo.setId(R.id.edittext_input);
        campo.setHint("Código de ativação");
        layout.addView(campo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button confirmar = new Button(requireContext());
        confirmar.setId(R.id.button_confirm);
        confirmar.setText("Confirmar");
        layout.addView(confirmar);

        // Binds against the layout built above, which is also the view the fragment shows; the
        // returned Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, layout);
        return layout;
    }

    /**
     * Bound to button_confirm by ActivationDialog_ViewBinding.
     */
    void onConfirmClicked() {
        // A null text counts as empty and spaces at both ends are dropped, so "  " is rejected and
        // " AB12 " is passed on as "AB12".
        String codigo = mTextInputEditText.getText() == null ? "" : mTextInputEditText.getText().toString().trim();
        if (codigo.isEmpty()) {
            mTextInputEditText.setError("Informe o código de ativação");
            return;
        }
        // The dialog is dismissed before the listener is told; with no listener set, the code goes
        // nowhere.
        dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(codigo);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset keep a later onDestroyView from unbinding twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
