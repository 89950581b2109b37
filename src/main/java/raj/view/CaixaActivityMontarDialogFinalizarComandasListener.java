/*
 * Click listener that passes an AlertDialog, a GridView, a raw ArrayList, an EditTextMoeda field
 * and the clicked view to
 * CaixaActivity._lambda$montarDialogFinalizarComandas$310$raj_view_CaixaActivity.
 */
package raj.view;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

import raj.mascaras.EditTextMoeda;

public final class CaixaActivityMontarDialogFinalizarComandasListener implements View.OnClickListener {
    public final CaixaActivity activity;
    public final AlertDialog dialog;
    public final GridView grid;
    public final ArrayList list;
    public final EditTextMoeda moeda;

    public CaixaActivityMontarDialogFinalizarComandasListener(CaixaActivity activity, AlertDialog dialog, GridView grid, ArrayList list, EditTextMoeda moeda) {
        this.activity = activity;
        this.dialog = dialog;
        this.grid = grid;
        this.list = list;
        this.moeda = moeda;
    }

    /**
     * Holds no state besides these references, so repeated clicks invoke the target repeatedly
     * with the same objects.
     */
    @Override
    public final void onClick(View view) {
        activity._lambda$montarDialogFinalizarComandas$310$raj_view_CaixaActivity(dialog, grid, list, moeda, view);
    }
}
