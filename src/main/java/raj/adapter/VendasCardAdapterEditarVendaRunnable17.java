package raj.adapter;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import raj.mascaras.EditTextMoeda;
import raj.model.Venda;

public final class VendasCardAdapterEditarVendaRunnable17 implements Runnable {
    public final VendasCardAdapter vendasCardAdapter;
    public final RadioGroup radioGroup;
    public final LinearLayout linearLayout;
    public final LinearLayout linearLayout2;
    public final LinearLayout linearLayout3;
    public final LinearLayout linearLayout4;
    public final LinearLayout linearLayout5;
    public final EditTextMoeda editTextMoeda;
    public final EditTextMoeda editTextMoeda2;
    public final EditTextMoeda editTextMoeda3;
    public final Spinner spinner;
    public final Spinner spinner2;
    public final Spinner spinner3;
    public final EditText editText;
    public final EditTextMoeda editTextMoeda4;
    public final EditText editText2;
    public final Venda venda;
    public final ArrayList arrayList;
    public final TextView textView;
    public final RecyclerView recyclerView;

    /**
     * Only references are stored. The widgets, the Venda and the list stay shared with the caller,
     * so run sees whatever state they hold at the moment it fires, not at construction.
     */
    public VendasCardAdapterEditarVendaRunnable17(VendasCardAdapter vendasCardAdapter, RadioGroup radioGroup, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5, EditTextMoeda editTextMoeda, EditTextMoeda editTextMoeda2, EditTextMoeda editTextMoeda3, Spinner spinner, Spinner spinner2, Spinner spinner3, EditText editText, EditTextMoeda editTextMoeda4, EditText editText2, Venda venda, ArrayList arrayList, TextView textView, RecyclerView recyclerView) {
        this.vendasCardAdapter = vendasCardAdapter;
        this.radioGroup = radioGroup;
        this.linearLayout = linearLayout;
        this.linearLayout2 = linearLayout2;
        this.linearLayout3 = linearLayout3;
        this.linearLayout4 = linearLayout4;
        this.linearLayout5 = linearLayout5;
        this.editTextMoeda = editTextMoeda;
        this.editTextMoeda2 = editTextMoeda2;
        this.editTextMoeda3 = editTextMoeda3;
        this.spinner = spinner;
        this.spinner2 = spinner2;
        this.spinner3 = spinner3;
        this.editText = editText;
        this.editTextMoeda4 = editTextMoeda4;
        this.editText2 = editText2;
        this.venda = venda;
        this.arrayList = arrayList;
        this.textView = textView;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        // The argument order must match limparCamposDesconto exactly. Neighbouring
        // EditTextMoeda, Spinner and LinearLayout slots share types, so a swap would still compile
        // and would go wrong only at run time.
        this.vendasCardAdapter.limparCamposDesconto(this.radioGroup, this.linearLayout, this.linearLayout2, this.linearLayout3, this.linearLayout4, this.linearLayout5, this.editTextMoeda, this.editTextMoeda2, this.editTextMoeda3, this.spinner, this.spinner2, this.spinner3, this.editText, this.editTextMoeda4, this.editText2, this.venda, this.arrayList, this.textView, this.recyclerView);
    }
}
