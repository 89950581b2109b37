/*
 * Click listener that passes an EditText, three raw ArrayLists, a GridView and the clicked view to
 * CaixaActivity._lambda$montarDialogFinalizarComandas$299$raj_view_CaixaActivity.
 */
package raj.view;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.util.ArrayList;

public final class CaixaActivityMontarDialogFinalizarComandasGridListener implements View.OnClickListener {
    public final CaixaActivity activity;
    public final EditText edt;
    /**
     * list1, list2 and list3 are shared by reference and have the same raw type; list3 is
     * separated from the other two by grid, so positions must match the target exactly.
     */
    public final ArrayList list1;
    public final ArrayList list2;
    public final GridView grid;
    public final ArrayList list3;

    public CaixaActivityMontarDialogFinalizarComandasGridListener(CaixaActivity activity, EditText edt, ArrayList list1, ArrayList list2, GridView grid, ArrayList list3) {
        this.activity = activity;
        this.edt = edt;
        this.list1 = list1;
        this.list2 = list2;
        this.grid = grid;
        this.list3 = list3;
    }

    @Override
    public final void onClick(View view) {
        activity._lambda$montarDialogFinalizarComandas$299$raj_view_CaixaActivity(edt, list1, list2, grid, list3, view);
    }
}
