/*
 * Wraps a non-cancelable loading AlertDialog for one activity; show and hide both post their work
 * to that activity's UI thread, so either may be called from a background thread.
 */
package raj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import rajtecnologia.pdv.R;

public class LoadingDialogNew {
    /**
     * Dialog created by the latest showLoadingDialog call; null until the first show.
     */
    private AlertDialog loadingDialog;
    private Activity activity;

    public LoadingDialogNew(Activity activity) {
        this.activity = activity;
    }

    public void showLoadingDialog() {
        this.activity.runOnUiThread(() -> {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                View rootView = activity.getLayoutInflater().inflate(R.layout.loading_dialog_new, null);

                builder.setView(rootView);
                // Back presses and outside touches do not close it, so it stays until
                // hideLoadingDialog or the next show dismisses it.
                builder.setCancelable(false);

                // Each show builds a new dialog; a previous one still showing is dismissed first,
                // so hide always closes the only visible dialog.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = builder.create();

                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    public void hideLoadingDialog() {
        this.activity.runOnUiThread(() -> {
            try {
                // Calling hide before any show, or twice in a row, does nothing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

}
