/*
 * Shows a daily inventory as group cards, each with the group's description over a nested
 * RecyclerView of that group's products, run by ProdutoInventarioDiarioAdapter. Each element of
 * the constructor's list stands for one group, and the warehouse AutoCompleteTextView is passed
 * unchanged down to every nested adapter.
 */
package raj.adapter;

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

import raj.model.ProdutoInventarioDiario;

import rajtecnologia.pdv.R;

public class GrupoInventarioDiarioAdapter extends RecyclerView.Adapter<GrupoInventarioDiarioAdapter.ViewHolder> {

    private final List<ProdutoInventarioDiario> prodList;
    private final Context mCtx;
    /**
     * Not read in this adapter; only forwarded to each nested product adapter.
     */
    private final AutoCompleteTextView aucArmazem;

    public GrupoInventarioDiarioAdapter(Context mCtx, List<ProdutoInventarioDiario> prodList, AutoCompleteTextView aucArmazem) {
        this.mCtx = mCtx;
        this.prodList = prodList;
        this.aucArmazem = aucArmazem;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView lblDescricaoGrupo;
        RecyclerView recyclerViewAreaInventario;

        private ViewHolder(View itemView) {
            super(itemView);
            lblDescricaoGrupo = itemView.findViewById(R.id.lblDescricaoGrupo);
            recyclerViewAreaInventario = itemView.findViewById(R.id.recyclerViewAreaInventario);
        }
    }

    @NonNull
    @Override
    public GrupoInventarioDiarioAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.list_item_grupo_inventorio, parent, false);
        return new GrupoInventarioDiarioAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GrupoInventarioDiarioAdapter.ViewHolder holder, int position) {
        ProdutoInventarioDiario produtoInventarioDiario = prodList.get(position);

        // A group without its grouping or its product list gets an empty label and no product
        // list, so a recycled card keeps nothing of the group it showed before.
        if (produtoInventarioDiario != null && produtoInventarioDiario.getGrupoOrdenacaoInventario() != null && produtoInventarioDiario.getArrProdutos() != null) {
            holder.lblDescricaoGrupo.setText(produtoInventarioDiario.getGrupoOrdenacaoInventario().getDescricao());
            // Keeps up to 20 off-screen product rows of the nested list before they must be
            // rebound.
            holder.recyclerViewAreaInventario.setItemViewCacheSize(20);
            // A grid with a span count of 1 lays the products out in one column; each bind sets a
            // new manager in place of the previous one.
            holder.recyclerViewAreaInventario.setLayoutManager(new GridLayoutManager(mCtx, 1));
            // A new nested adapter is built on every bind, so a recycled card shows only the
            // products of the group now at this position, with that group passed along to them.
            ProdutoInventarioDiarioAdapter produtoInventarioDiarioAdapter = new ProdutoInventarioDiarioAdapter(mCtx, produtoInventarioDiario.getArrProdutos(), produtoInventarioDiario.getGrupoOrdenacaoInventario(), aucArmazem);
            holder.recyclerViewAreaInventario.setAdapter(produtoInventarioDiarioAdapter);
        } else {
            holder.lblDescricaoGrupo.setText("");
            // Detaching the adapter drops the product rows left from the card's previous group.
            holder.recyclerViewAreaInventario.setAdapter(null);
        }

        System.gc();
    }

    @Override
    public int getItemCount() {
        return prodList.size();
    }
}
