/*
 * Backs an AutoCompleteTextView of Sorveteiro records. setupAutoCompleteSorveteiro binds the
 * adapter to the given field, stores the clicked suggestion in the static sorveteiroSelecionado
 * and wires an optional image to clear it. Typing drives mFilter, which matches the text on name
 * or CPF/CNPJ against the private copy mSorveteiros and hands the matches to publishResults;
 * getView then shows each match's name and document.
 */
package raj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import raj.model.Sorveteiro;

import rajtecnologia.pdv.R;

public class AutoCompleteSorveteiroAdapter extends ArrayAdapter<Sorveteiro> {

    private LayoutInflater layoutInflater;

    /**
     * Kept separate from the list held by the base adapter, which clear() empties on every
     * publish, so the full set stays available to search and to restore.
     */
    private List<Sorveteiro> mSorveteiros;

    /**
     * Static and shared by all instances; null means nothing has been chosen since the last setup
     * or clear.
     */
    public static Sorveteiro sorveteiroSelecionado = null;

    public AutoCompleteSorveteiroAdapter(Context context, int resource, List<Sorveteiro> mSorveteiros) {
        super(context, resource, mSorveteiros);

        this.mSorveteiros = new ArrayList<>(mSorveteiros.size());

        this.mSorveteiros.addAll(mSorveteiros);

        layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {

            // Only inflated when there is no recycled row; reused rows just get their labels
            // rebound.
            view = layoutInflater.inflate(R.layout.customer_autocomplete_sorveteiro, null);

        }

        Sorveteiro sorveteiro = getItem(position);

        TextView clienteLabel       = (TextView)view.findViewById(R.id.nomeLabel);
        TextView cpfLabel           = (TextView)view.findViewById(R.id.cpfLabel);

        if(sorveteiro != null){

            clienteLabel.setText(sorveteiro.getNome());
            // A missing CPF/CNPJ shows a fixed notice instead of leaving the label empty or
            // holding a recycled row's text.
            if(sorveteiro.getCpfCnpj() != null)
            {
                cpfLabel.setText(sorveteiro.getCpfCnpj());
            }
            else
            {
                cpfLabel.setText("CPF/CNPJ não informado.");
            }

        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private Filter mFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // The field shows the name of a chosen suggestion.
            return ((Sorveteiro)resultValue).getNome();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            // With a null constraint nothing is searched and count stays zero, which
            // publishResults treats as showing every record.
            if (constraint != null) {
                ArrayList<Sorveteiro> suggestions = new ArrayList<Sorveteiro>();

                for (Sorveteiro pojo:mSorveteiros){
                    // Name is compared case-insensitively as a substring; the document is tested
                    // only when the name misses and is non-null, so typing "123" finds a record
                    // whose CPF/CNPJ contains those digits without adding it twice.
                    if(pojo.getNome().toLowerCase().contains(constraint.toString().toLowerCase())){
                        suggestions.add(pojo);
                    }else if(pojo.getCpfCnpj() != null && pojo.getCpfCnpj().toLowerCase().contains(constraint.toString().toLowerCase())){
                        suggestions.add(pojo);
                    }
                }

                oReturn.values = suggestions;
                oReturn.count = suggestions.size();
            }
            return oReturn;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering, so this is where the displayed list is
            // replaced.
            clear();
            if (results != null && results.count > 0) {
                // we have filtered results
                addAll((ArrayList<Sorveteiro>) results.values);
            } else {
                // no results, add entire original list back in
                addAll(mSorveteiros);
            }

            notifyDataSetChanged();
        }
    };

    public static void setupAutoCompleteSorveteiro(final AutoCompleteTextView aucProduto, List<Sorveteiro> list, Context context, ImageView imgViewClear) {

        try {
            // Resets the shared selection before the new adapter is attached.
            sorveteiroSelecionado = null;
            AutoCompleteSorveteiroAdapter adapter = new AutoCompleteSorveteiroAdapter(context,
                    R.layout.customer_autocomplete_sorveteiro, list);
            aucProduto.setAdapter(adapter);
            aucProduto.setOnItemClickListener((parent, view, position, id) -> {
                try
                {
                    // Taken from the adapter behind the dropdown, so position refers to the
                    // filtered suggestions shown.
                    sorveteiroSelecionado = (Sorveteiro) parent.getAdapter().getItem(position);
                }catch (Exception e)
                {
                    e.printStackTrace();
                    sorveteiroSelecionado = null;
                }
            });
            if(imgViewClear != null)
            {
                imgViewClear.setOnClickListener(view -> {
                    aucProduto.setText("");
                    // Clearing the text alone would leave the previous choice recorded, so the
                    // selection is nulled too.
                    sorveteiroSelecionado = null;
                    System.gc();
                });
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

}
