/*
 * Backs a salesperson AutoCompleteTextView and chooses its starting value.
 * setupAutoCompleteVendedor posts all widget work to the UI thread of the Activity passed as
 * context: it attaches the adapter, records clicks in the static vendedorSelecionado, wires the
 * optional clear image, preselects the salesperson whose code equals Constantes.getCodUsuario(),
 * and for an occupied table under flag_usar_vendedor_mesa forces a fresh choice. mFilter matches
 * typed text on name or CPF against the private copy mVendedores, publishResults swaps in the
 * matches and getView draws each row.
 */
package raj.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import raj.controller.Constantes;
import raj.model.Vendedor;

import rajtecnologia.pdv.R;

public class AutoCompleteVendedorAdapter extends ArrayAdapter<Vendedor> {

    private final LayoutInflater layoutInflater;

    /**
     * Private copy of the full list; the base adapter's own list is emptied by clear() in
     * publishResults, so searching and restoring both use this copy.
     */
    private final List<Vendedor> mVendedores;

    /**
     * Static, shared by all instances; set by item clicks or by the preselection in setup, and
     * nulled by setup, the clear image and the table rule.
     */
    public static Vendedor vendedorSelecionado = null;

    public AutoCompleteVendedorAdapter(Context context, int resource, List<Vendedor> mVendedores) {
        super(context, resource, mVendedores);

        this.mVendedores = new ArrayList<>(mVendedores.size());

        this.mVendedores.addAll(mVendedores);

        layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {

            view = layoutInflater.inflate(R.layout.customer_autocomplete_vendedor, null);

        }

        Vendedor vendedor = getItem(position);

        TextView clienteLabel       = (TextView)view.findViewById(R.id.nomeLabel);
        TextView cpfLabel           = (TextView)view.findViewById(R.id.cpfLabel);

        if(vendedor != null){

            clienteLabel.setText(vendedor.getNome());
            // A missing CPF shows a fixed notice so a recycled row never keeps another
            // salesperson's number.
            if(vendedor.getCpf() != null)
            {
                cpfLabel.setText(vendedor.getCpf());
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

    private final Filter mFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((Vendedor)resultValue).getNome();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            // Null constraint returns zero results, and publishResults then shows the full list.
            if (constraint != null) {
                ArrayList<Vendedor> suggestions = new ArrayList<>();

                for (Vendedor pojo:mVendedores){
                    // Case-insensitive substring match on name first, then on a non-null CPF; the
                    // else-if adds each salesperson at most once.
                    if(pojo.getNome().toLowerCase().contains(constraint.toString().toLowerCase())){
                        suggestions.add(pojo);
                    }else if(pojo.getCpf() != null && pojo.getCpf().toLowerCase().contains(constraint.toString().toLowerCase())){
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
            // Runs on the UI thread, after the worker-thread performFiltering, so the adapter's
            // list changes only here.
            clear();
            if (results != null && results.count > 0) {
                // we have filtered results
                addAll((ArrayList<Vendedor>) results.values);
            } else {
                // no results, add entire original list back in
                addAll(mVendedores);
            }

            notifyDataSetChanged();
        }
    };

    public static void setupAutoCompleteVendedor(final AutoCompleteTextView aucVendedor, List<Vendedor> listVendedores, Context context, ImageView imgViewClear)
    {

        // Nulled before the posted work runs, so callers that read it right after this call see no
        // selection until the runnable has executed.
        vendedorSelecionado = null;
        try
        {
            ((Activity)context).runOnUiThread(() -> {
                // With a null field or list the runnable does nothing, leaving the selection null.
                if(aucVendedor != null && listVendedores != null)
                {
                    try {

                        AutoCompleteVendedorAdapter adapter = new AutoCompleteVendedorAdapter(context,
                                R.layout.customer_autocomplete_vendedor, listVendedores);
                        aucVendedor.setAdapter(adapter);
                        aucVendedor.setOnItemClickListener((parent, view, position, id) -> {
                            try
                            {
                                // Reads from the dropdown's adapter, so position indexes the
                                // filtered suggestions rather than listVendedores.
                                vendedorSelecionado = (Vendedor) parent.getAdapter().getItem(position);
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                                vendedorSelecionado = null;
                            }
                        });
                        if(imgViewClear != null)
                        {
                            imgViewClear.setOnClickListener(view -> {
                                aucVendedor.setText("");
                                vendedorSelecionado = null;
                                System.gc();
                            });
                        }
                        // Preselection: with a logged-in code of 7, the first non-null salesperson
                        // whose getCodigo() is 7 becomes the selection and its name fills the
                        // field; with no match, or a code of 0 or less, the field is left empty.
                        if(Constantes.getCodUsuario() > 0 && vendedorSelecionado == null)
                        {
                            for (Vendedor vendedor: listVendedores)
                            {
                                if(vendedor != null && vendedor.getCodigo() == Constantes.getCodUsuario())
                                {
                                    vendedorSelecionado = vendedor;
                                    break;
                                }
                            }
                            if(vendedorSelecionado != null)
                            {
                                aucVendedor.setText(vendedorSelecionado.getNome());
                            }
                            else
                            {
                                aucVendedor.setText("");
                            }
                        }
                        else
                        {
                            aucVendedor.setText("");
                        }
                        // This rule runs after preselection and overrides it: when the table in
                        // Constantes.mesaSelecionada has a status other than "0", the selection
                        // and text are cleared so a salesperson must be picked.
                        if(Constantes.flag_usar_vendedor_mesa== 1 )
                        {
                            if(Constantes.mesaSelecionada != null && !Constantes.mesaSelecionada.getStatusMesa().equals("0"))
                            {
                                aucVendedor.setText("");
                                vendedorSelecionado = null;
                                // Tapping the field opens the full dropdown at once; returning
                                // false lets the touch continue to the field's own handling so the
                                // cursor and keyboard still work.
                                aucVendedor.setOnTouchListener (new View.OnTouchListener() {
                                                                    @Override
                                                                    public boolean onTouch(View v, MotionEvent event) {
                                                                        aucVendedor.showDropDown();
                                                                        aucVendedor.requestFocus();
                                                                        return false;
                                                                    }
                                                                });
                            }
                        }
                    }catch (Exception e)
                    {
                        // Any failure while wiring leaves the field blank rather than showing a
                        // partial selection.
                        aucVendedor.setText("");
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e)
        {
            aucVendedor.setText("");
            e.printStackTrace();
        }
        // Runs right after posting, possibly before the posted work has executed.
        System.gc();
    }

}
