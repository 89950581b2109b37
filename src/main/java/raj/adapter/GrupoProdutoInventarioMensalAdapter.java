/*
 * Shows the monthly inventory as a list of groups, each row holding a heading with the group's
 * description and a nested one-column list of that group's products. Entries are read from the
 * shared list by position. For each bound row, a fresh ProdutoInventarioMensalAdapter is built
 * over the entry's product list and given the entry's group and the same AutoCompleteTextView that
 * was handed to this adapter.
 */
package raj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import raj.model.GrupoProdutoInventarioMensal;

import rajtecnologia.pdv.R;

public class GrupoProdutoInventarioMensalAdapter extends RecyclerView.Adapter<GrupoProdutoInventarioMensalAdapter.ViewHolder> {

    private Context mCtx;
    private final List<GrupoProdutoInventarioMensal> prodList;
    /**
     * Not read here; it is only passed on to each nested product adapter created in
     * onBindViewHolder.
     */
    private final AutoCompleteTextView aucArmazem;

    public GrupoProdutoInventarioMensalAdapter(Context mCtx, List<GrupoProdutoInventarioMensal> prodList, AutoCompleteTextView aucArmazem) {
        this.mCtx = mCtx;
        this.prodList = prodList;
        this.aucArmazem = aucArmazem;
    }

    @NonNull
    @Override
    public GrupoProdutoInventarioMensalAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.list_item_grupo_inventorio, viewGroup, false);
        return new GrupoProdutoInventarioMensalAdapter.ViewHolder(view);
    }

    /**
     * Every call replaces the nested list's layout manager and adapter, so a recycled row never
     * keeps the products of the group it showed before.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull GrupoProdutoInventarioMensalAdapter.ViewHolder holder, int i) {
        // When the entry, its group or its product list is null, the row is cleared and binding
        // stops.
        GrupoProdutoInventarioMensal aux = prodList.get(i);

        if (aux == null || aux.getGrupoOrdenacaoInventario() == null || aux.getListProdutoInventarioMensal() == null) {
            holder.lblDescricaoGrupo.setText("");
            holder.recyclerViewAreaInventario.setAdapter(null);
            return;
        }

        // The empty-string prefix turns a null description into the text "null" instead of failing
        // on it.
        holder.lblDescricaoGrupo.setText("" + aux.getGrupoOrdenacaoInventario().getDescricao());

        // A grid with span count 1 lays the products out as a single vertical column.
        holder.recyclerViewAreaInventario.setLayoutManager(new GridLayoutManager(this.mCtx, 1));
        holder.recyclerViewAreaInventario.setHasFixedSize(true);
        ProdutoInventarioMensalAdapter adapter = new ProdutoInventarioMensalAdapter(this.mCtx, aux.getListProdutoInventarioMensal(), aux.getGrupoOrdenacaoInventario(), aucArmazem );
        holder.recyclerViewAreaInventario.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return prodList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView   lblDescricaoGrupo;
        RecyclerView recyclerViewAreaInventario;

        private ViewHolder(View itemView) {
            super(itemView);
            lblDescricaoGrupo = itemView.findViewById(R.id.lblDescricaoGrupo);
            recyclerViewAreaInventario = itemView.findViewById(R.id.recyclerViewAreaInventario);
        }
    }
}
