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
 * Click listener that passes the dialog's widgets, the Venda, the list and the clicked view to
 * adicionarDesconto. Unlike the others it carries five EditTextMoeda fields.
 */
public final class VendasCardAdapterEditarVendaClickListener18 implements View.OnClickListener {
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
    public final EditTextMoeda editTextMoeda4;
    public final Spinner spinner;
    public final Spinner spinner2;
    public final Spinner spinner3;
    public final EditText editText;
    public final EditTextMoeda editTextMoeda5;
    public final EditText editText2;
    public final TextView textView;
    public final RecyclerView recyclerView;

    /**
     * The parameter order is not grouped by type. The EditTextMoeda arguments are split around the
     * list, the Venda and linearLayout5, so each one must go into the same-named field. A swap
     * would still compile.
     */
    public VendasCardAdapterEditarVendaClickListener18(VendasCardAdapter vendasCardAdapter, RadioGroup radioGroup, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, EditTextMoeda editTextMoeda, ArrayList arrayList, Venda venda, LinearLayout linearLayout5, EditTextMoeda editTextMoeda2, EditTextMoeda editTextMoeda3, EditTextMoeda editTextMoeda4, Spinner spinner, Spinner spinner2, Spinner spinner3, EditText editText, EditTextMoeda editTextMoeda5, EditText editText2, TextView textView, RecyclerView recyclerView) {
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
        this.editTextMoeda4 = editTextMoeda4;
        this.spinner = spinner;
        this.spinner2 = spinner2;
        this.spinner3 = spinner3;
        this.editText = editText;
        this.editTextMoeda5 = editTextMoeda5;
        this.editText2 = editText2;
        this.textView = textView;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onClick(View view) {
        // The clicked View goes last, after all captured fields. Field references are shared with
        // the caller, so current widget state is what the adapter method reads.
        this.vendasCardAdapter.adicionarDesconto(this.radioGroup, this.linearLayout, this.linearLayout2, this.linearLayout3, this.linearLayout4, this.editTextMoeda, this.arrayList, this.venda, this.linearLayout5, this.editTextMoeda2, this.editTextMoeda3, this.editTextMoeda4, this.spinner, this.spinner2, this.spinner3, this.editText, this.editTextMoeda5, this.editText2, this.textView, this.recyclerView, view);
    }
}
