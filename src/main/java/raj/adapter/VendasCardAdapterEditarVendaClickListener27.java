package raj.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import raj.mascaras.EditTextMoeda;
import raj.model.Venda;

/**
 * Click listener carrying the dialog's widgets, three int arrays, the list and the Venda into
 * adicionarPOS, together with the clicked view.
 */
public final class VendasCardAdapterEditarVendaClickListener27 implements View.OnClickListener {
    public final VendasCardAdapter vendasCardAdapter;
    public final RadioGroup radioGroup;
    public final LinearLayout linearLayout;
    public final LinearLayout linearLayout2;
    public final LinearLayout linearLayout3;
    public final LinearLayout linearLayout4;
    public final EditText editText;
    public final EditText editText2;
    public final Spinner spinner;
    public final Spinner spinner2;
    public final Spinner spinner3;
    public final EditTextMoeda editTextMoeda;
    /**
     * The arrays are held by reference, not copied. Values written into them elsewhere before a
     * click are what the adapter method sees, and element writes made through them persist from
     * one click to the next.
     */
    public final int[] valores;
    public final int[] valores2;
    public final int[] valores3;
    public final ArrayList arrayList;
    public final Venda venda;
    public final LinearLayout linearLayout5;
    public final EditTextMoeda editTextMoeda2;
    public final EditTextMoeda editTextMoeda3;
    public final EditTextMoeda editTextMoeda4;
    public final TextView textView;
    public final RecyclerView recyclerView;

    /**
     * This constructor has its own field order, with EditText and Spinner before the EditTextMoeda
     * and the arrays. Each argument must land in its same-named field, because int[] and view
     * slots of equal type swap silently.
     */
    public VendasCardAdapterEditarVendaClickListener27(VendasCardAdapter vendasCardAdapter, RadioGroup radioGroup, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, EditText editText, EditText editText2, Spinner spinner, Spinner spinner2, Spinner spinner3, EditTextMoeda editTextMoeda, int[] valores, int[] valores2, int[] valores3, ArrayList arrayList, Venda venda, LinearLayout linearLayout5, EditTextMoeda editTextMoeda2, EditTextMoeda editTextMoeda3, EditTextMoeda editTextMoeda4, TextView textView, RecyclerView recyclerView) {
        this.vendasCardAdapter = vendasCardAdapter;
        this.radioGroup = radioGroup;
        this.linearLayout = linearLayout;
        this.linearLayout2 = linearLayout2;
        this.linearLayout3 = linearLayout3;
        this.linearLayout4 = linearLayout4;
        this.editText = editText;
        this.editText2 = editText2;
        this.spinner = spinner;
        this.spinner2 = spinner2;
        this.spinner3 = spinner3;
        this.editTextMoeda = editTextMoeda;
        this.valores = valores;
        this.valores2 = valores2;
        this.valores3 = valores3;
        this.arrayList = arrayList;
        this.venda = venda;
        this.linearLayout5 = linearLayout5;
        this.editTextMoeda2 = editTextMoeda2;
        this.editTextMoeda3 = editTextMoeda3;
        this.editTextMoeda4 = editTextMoeda4;
        this.textView = textView;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onClick(View view) {
        // The clicked View is appended after all captured fields. Its position is fixed by
        // adicionarPOS's signature.
        this.vendasCardAdapter.adicionarPOS(this.radioGroup, this.linearLayout, this.linearLayout2, this.linearLayout3, this.linearLayout4, this.editText, this.editText2, this.spinner, this.spinner2, this.spinner3, this.editTextMoeda, this.valores, this.valores2, this.valores3, this.arrayList, this.venda, this.linearLayout5, this.editTextMoeda2, this.editTextMoeda3, this.editTextMoeda4, this.textView, this.recyclerView, view);
    }
}
