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
 * Click listener that passes its captured widgets, the Venda, the list and the clicked view to
 * adicionarPixManual each time the view is clicked.
 */
public final class VendasCardAdapterEditarVendaClickListener24 implements View.OnClickListener {
    public final VendasCardAdapter vendasCardAdapter;
    public final RadioGroup radioGroup;
    public final LinearLayout linearLayout;
    public final LinearLayout linearLayout2;
    public final LinearLayout linearLayout3;
    public final LinearLayout linearLayout4;
    public final EditTextMoeda editTextMoeda;
    public final ArrayList arrayList;
    public final Venda venda;
    public final LinearLayout linearLayout5;
    public final EditTextMoeda editTextMoeda2;
    public final EditTextMoeda editTextMoeda3;
    public final Spinner spinner;
    public final Spinner spinner2;
    public final Spinner spinner3;
    public final EditText editText;
    public final EditTextMoeda editTextMoeda4;
    public final EditText editText2;
    public final TextView textView;
    public final RecyclerView recyclerView;

    /**
     * Only references are stored, so later changes to these views, the Venda or the list are seen
     * on click. Same-typed parameters must arrive in this exact order, since the compiler cannot
     * tell them apart.
     */
    public VendasCardAdapterEditarVendaClickListener24(VendasCardAdapter vendasCardAdapter, RadioGroup radioGroup, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, EditTextMoeda editTextMoeda, ArrayList arrayList, Venda venda, LinearLayout linearLayout5, EditTextMoeda editTextMoeda2, EditTextMoeda editTextMoeda3, Spinner spinner, Spinner spinner2, Spinner spinner3, EditText editText, EditTextMoeda editTextMoeda4, EditText editText2, TextView textView, RecyclerView recyclerView) {
        this.vendasCardAdapter = vendasCardAdapter;
        this.radioGroup = radioGroup;
        this.linearLayout = linearLayout;
        this.linearLayout2 = linearLayout2;
        this.linearLayout3 = linearLayout3;
        this.linearLayout4 = linearLayout4;
        this.editTextMoeda = editTextMoeda;
        this.arrayList = arrayList;
        this.venda = venda;
        this.linearLayout5 = linearLayout5;
        this.editTextMoeda2 = editTextMoeda2;
        this.editTextMoeda3 = editTextMoeda3;
        this.spinner = spinner;
        this.spinner2 = spinner2;
        this.spinner3 = spinner3;
        this.editText = editText;
        this.editTextMoeda4 = editTextMoeda4;
        this.editText2 = editText2;
        this.textView = textView;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onClick(View view) {
        // The argument order follows adicionarPixManual's signature, with the clicked View
        // last.
        this.vendasCardAdapter.adicionarPixManual(this.radioGroup, this.linearLayout, this.linearLayout2, this.linearLayout3, this.linearLayout4, this.editTextMoeda, this.arrayList, this.venda, this.linearLayout5, this.editTextMoeda2, this.editTextMoeda3, this.spinner, this.spinner2, this.spinner3, this.editText, this.editTextMoeda4, this.editText2, this.textView, this.recyclerView, view);
    }
}
