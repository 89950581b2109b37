/*
 * Backs a product AutoCompleteTextView. setupAutoCompleteProduto builds the adapter from a product
 * list, records clicked suggestions in the static prodSelecionado and lets an optional image clear
 * both the text and that selection. As the user types, the widget asks getFilter for mFilter:
 * performFiltering matches the text against the private copy mProdutos, and publishResults
 * replaces the adapter's contents with the matches, which getView then draws as rows.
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

import raj.controller.FuncoesGlobal;
import raj.model.Produto;

import rajtecnologia.pdv.R;

public class AutoCompleteProdutoAdapter extends ArrayAdapter<Produto> {

    private LayoutInflater layoutInflater;

    /**
     * Full product set, kept apart from the base adapter's list because publishResults empties
     * that list with clear(); filtering always scans this copy and restores from it.
     */
    private List<Produto> mProdutos;

    /**
     * Static, so it is shared by every instance of this adapter; it holds the last clicked
     * suggestion and is reset to null by setup and by the clear image.
     */
    public static Produto prodSelecionado = null;

    public AutoCompleteProdutoAdapter(Context context, int resource, List<Produto> mProdutos) {
        super(context, resource, mProdutos);

        this.mProdutos = new ArrayList<>(mProdutos.size());

        this.mProdutos.addAll(mProdutos);

        layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {

             view = layoutInflater.inflate(R.layout.customer_autocomplete_produto, null);

        }

        Produto produto = getItem(position);

        TextView descricaoLabel    = (TextView)view.findViewById(R.id.descricaoLabel);
        TextView codigoLabel       = (TextView)view.findViewById(R.id.codigoLabel);
        TextView qtdEstoqueLabel   = (TextView)view.findViewById(R.id.qtdEstoqueLabel);

        if(produto != null){

            // Strips every space, non-breaking space, 'R' and '$' from the text returned by
            // FuncoesGlobal.doubleToReal before it is shown after "Estoque: ".
            String estoque = FuncoesGlobal.doubleToReal(produto.qtd_estoque_loja).replace(" ", "").replace("R", "").replace("$", "").replace("\u00a0", "").trim();
            codigoLabel.setText(produto.codProduto);
            descricaoLabel.setText(produto.descricao_produto);
            qtdEstoqueLabel.setText("Estoque: "+estoque);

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
            // Once a suggestion is picked, the field is filled with its description, not its code.
            return ((Produto)resultValue).descricao_produto;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            // A null constraint leaves count at zero, so publishResults falls back to the whole
            // list.
            if (constraint != null) {
                ArrayList<Produto> suggestions = new ArrayList<Produto>();

                for (Produto prod:mProdutos){
                    // Case-insensitive substring test: "arr" matches a description "Arroz", and a
                    // code "00123" is reached by typing "12"; the else-if keeps a product that
                    // matches on both fields from being added twice.
                    if(prod.descricao_produto.toLowerCase().contains(constraint.toString().toLowerCase())){
                        suggestions.add(prod);
                    }else if(prod.codProduto.toLowerCase().contains(constraint.toString().toLowerCase())){
                        suggestions.add(prod);
                    }
                }

                oReturn.values = suggestions;
                oReturn.count = suggestions.size();
            }
            return oReturn;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs performFiltering on a worker thread and this method on the UI thread, so
            // the adapter's contents change only here.
            clear();
            if (results != null && results.count > 0) {
                // we have filtered results
                addAll((ArrayList<Produto>) results.values);
            } else {
                // no results, add entire original list back in
                addAll(mProdutos);
            }

            notifyDataSetChanged();
        }
    };

    public static void setupAutoCompleteProduto(final AutoCompleteTextView aucProduto, List<Produto> list, Context context, ImageView imgViewClear) {

        try {
            // Cleared first so a selection made against an earlier list does not outlive this
            // setup.
            prodSelecionado = null;
            AutoCompleteProdutoAdapter adapter = new AutoCompleteProdutoAdapter(context,
                    R.layout.customer_autocomplete_produto, list);
            aucProduto.setAdapter(adapter);
            aucProduto.setOnItemClickListener((parent, view, position, id) -> {
                try
                {
                    // Reads through parent's adapter so that position indexes the currently
                    // filtered suggestions rather than the original list.
                    prodSelecionado = (Produto) parent.getAdapter().getItem(position);
                }catch (Exception e)
                {
                    e.printStackTrace();
                    prodSelecionado = null;
                }
            });
            if(imgViewClear != null)
            {
                imgViewClear.setOnClickListener(view -> {
                    aucProduto.setText("");
                    prodSelecionado = null;
                    System.gc();
                });
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }


}
