/*
 * Click listener with no CaixaActivity instance. On click it calls the static
 * CaixaActivity._lambda$filtrarFiado$409 with two EditTexts, three Spinners, a raw List, three int
 * arrays, two strings, two AlertDialogs and the clicked view.
 */
package raj.view;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

public final class CaixaActivityFiltrarFiadoListener implements View.OnClickListener {
    public final EditText edt1;
    public final EditText edt2;
    public final Spinner spinner1;
    public final Spinner spinner2;
    public final List list;
    public final Spinner spinner3;
    /**
     * The arrays are shared by reference, so element writes made during a click are visible to
     * whoever created this listener and persist across later clicks.
     */
    public final int[] ints1;
    public final int[] ints2;
    public final int[] ints3;
    public final String texto1;
    public final String texto2;
    public final AlertDialog dialog1;
    public final AlertDialog dialog2;

    public CaixaActivityFiltrarFiadoListener(EditText edt1, EditText edt2, Spinner spinner1, Spinner spinner2, List list, Spinner spinner3, int[] ints1, int[] ints2, int[] ints3, String texto1, String texto2, AlertDialog dialog1, AlertDialog dialog2) {
        this.edt1 = edt1;
        this.edt2 = edt2;
        this.spinner1 = spinner1;
        this.spinner2 = spinner2;
        this.list = list;
        this.spinner3 = spinner3;
        this.ints1 = ints1;
        this.ints2 = ints2;
        this.ints3 = ints3;
        this.texto1 = texto1;
        this.texto2 = texto2;
        this.dialog1 = dialog1;
        this.dialog2 = dialog2;
    }

    /**
     * Because the target is static, it gets no activity instance from here; everything it needs
     * must come from these arguments or static state.
     */
    @Override
    public final void onClick(View view) {
        CaixaActivity._lambda$filtrarFiado$409(edt1, edt2, spinner1, spinner2, list, spinner3, ints1, ints2, ints3, texto1, texto2, dialog1, dialog2, view);
    }
}
