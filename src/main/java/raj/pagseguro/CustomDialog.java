package raj.pagseguro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import rajtecnologia.pdv.R;

/**
 * Shows what the PagSeguro terminal asks or answers during an operation (insert the card, type the
 * password, approved...). Its button closes the operation: the dialog is cancelled, which fires the
 * owner's OnCancelListener (that aborts a transaction still running), and the owner screen finishes
 * so the operator goes back to the screen that started it.
 */
public class CustomDialog extends Dialog {

    private final TextView txtMensagem;

    public CustomDialog(Context context, Activity owner) {
        super(context);
        setOwnerActivity(owner);
        setCanceledOnTouchOutside(false);

        int margem = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(margem, margem, margem, margem);

        txtMensagem = new TextView(context);
        txtMensagem.setGravity(Gravity.CENTER);
        txtMensagem.setTextSize(20);
        txtMensagem.setTypeface(null, Typeface.BOLD);
        layout.addView(txtMensagem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button btnCancelar = new Button(context);
        btnCancelar.setId(R.id.btn_cancel);
        btnCancelar.setText("Fechar");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = margem;
        layout.addView(btnCancelar, lp);

        setContentView(layout);
        ButterKnife.bind(this);
    }

    public void setMessage(String mensagem) {
        txtMensagem.setText(mensagem);
    }

    /**
     * Bound to btn_cancel by CustomDialog_ViewBinding.
     */
    void mCancelBtnClicked() {
        cancel();
        Activity owner = getOwnerActivity();
        if (owner != null && !owner.isFinishing()) {
            owner.finish();
        }
    }
}
