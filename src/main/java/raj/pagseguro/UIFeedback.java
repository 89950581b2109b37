/*
 * Shows two kinds of AlertDialog: a cancelable message with an OK button, and a spinner with the
 * localized wait text that the user cannot cancel. The spinner is held in a static field so that
 * dismissProgress can close whatever showProgress last opened.
 */
package raj.pagseguro;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import raj.controller.TextosIdiomas;

/**
 * Message and "please wait" dialogs of the PagSeguro screen. Call on the UI thread. Only one
 * progress dialog is kept: showProgress replaces the one showing.
 */
public class UIFeedback {

    private static AlertDialog progresso;

    public static void showDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void showProgress(Context context) {
        dismissProgress();
        // Converts 16 dp to pixels using the screen density, e.g. 32 px at density 2.0. The result
        // is used as padding around the layout and as the gap before the text.
        int margem = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(margem, margem, margem, margem);
        layout.addView(new ProgressBar(context));
        TextView texto = new TextView(context);
        texto.setText(TextosIdiomas.str_aguarde);
        texto.setPadding(margem, 0, 0, 0);
        layout.addView(texto);
        progresso = new AlertDialog.Builder(context).setView(layout).setCancelable(false).show();
    }

    public static void dismissProgress() {
        if (progresso != null) {
            try {
                progresso.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The field is cleared even when dismiss throws, so a later call does not try to close
            // the same dialog again.
            progresso = null;
        }
    }
}
