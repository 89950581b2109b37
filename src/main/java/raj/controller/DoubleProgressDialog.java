package raj.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog with two horizontal bars, each with its own message line: the first counts the
 * main steps, the second the sub-steps of the current one and can be hidden. Like ProgressDialog,
 * the increments add to the current value and are kept within 0..max. Call it on the UI thread.
 */
public class DoubleProgressDialog extends AlertDialog {

    private final TextView txtMensagem1;
    private final TextView txtMensagem2;
    private final ProgressBar progress1;
    private final ProgressBar progress2;

    public DoubleProgressDialog(Context context) {
        super(context);

        int margem = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(margem, margem, margem, margem);

        txtMensagem1 = new TextView(context);
        progress1 = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        txtMensagem2 = new TextView(context);
        progress2 = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

        layout.addView(txtMensagem1);
        layout.addView(progress1);
        layout.addView(txtMensagem2);
        layout.addView(progress2);
        setView(layout);
    }

    public void setMax(int max) {
        progress1.setMax(max);
    }

    public void setMax2(int max) {
        progress2.setMax(max);
    }

    public void setMessageProgress1(String mensagem) {
        txtMensagem1.setText(mensagem);
    }

    public void setMessageProgress2(String mensagem) {
        txtMensagem2.setText(mensagem);
    }

    public void incrementProgressBy(int diff) {
        progress1.incrementProgressBy(diff);
    }

    /**
     * Moves the second bar, the sub-step progress.
     */
    public void incrementSecondaryProgressBy(int diff) {
        progress2.incrementProgressBy(diff);
    }

    public void setSecondaryProgress(int valor) {
        progress2.setProgress(valor);
    }

    public void esconderProgress2() {
        txtMensagem2.setVisibility(View.GONE);
        progress2.setVisibility(View.GONE);
    }

    public void exibirProgress2() {
        txtMensagem2.setVisibility(View.VISIBLE);
        progress2.setVisibility(View.VISIBLE);
    }
}
