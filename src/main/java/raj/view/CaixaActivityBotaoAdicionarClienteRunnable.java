/*
 * Lets a button click be scheduled for later, for example through a Handler or runOnUiThread, with
 * failures printed instead of thrown.
 */
package raj.view;

import android.widget.LinearLayout;

/**
 * Runnable que clica no btnAdicionarCliente.
 */
class CaixaActivityBotaoAdicionarClienteRunnable implements Runnable {
    final CaixaActivity activity;
    final LinearLayout btnAdicionarCliente;
    CaixaActivityBotaoAdicionarClienteRunnable(CaixaActivity activity, LinearLayout btnAdicionarCliente) {
        this.activity = activity;
        this.btnAdicionarCliente = btnAdicionarCliente;
    }

    @Override
    public void run() {
        // performClick runs the view's click listener synchronously, so an exception from that
        // handler is caught and printed here rather than reaching the thread that ran this
        // Runnable.
        try {
            btnAdicionarCliente.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
