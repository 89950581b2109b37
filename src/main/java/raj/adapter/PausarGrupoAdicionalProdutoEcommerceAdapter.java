/*
 * Lists the complement groups of one e-commerce product, each row showing the group name above its
 * own nested list of that group's add-ons. Each bind looks the group up in the product's add-on
 * map and hands the item list found there, together with the product, to a new add-on adapter,
 * which does the pausing.
 */
package raj.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import raj.model.GrupoComplemento;
import raj.model.ProdutoEcommerce;

import rajtecnologia.pdv.R;

public class PausarGrupoAdicionalProdutoEcommerceAdapter extends RecyclerView.Adapter <PausarGrupoAdicionalProdutoEcommerceAdapter.ViewHolder>{

    private final Context mCtx;
    private final ArrayList<GrupoComplemento> grupoList;
    /**
     * Holds the add-on map used to find each group's items; the lookup needs the objects in
     * grupoList to be keys of that map.
     */
    private final ProdutoEcommerce produtoEcommerce;

    public PausarGrupoAdicionalProdutoEcommerceAdapter(Context mCtx, ProdutoEcommerce produtoEcommerce, ArrayList<GrupoComplemento> nearbyList ) {
        this.mCtx = mCtx;
        this.produtoEcommerce = produtoEcommerce;
        this.grupoList = nearbyList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_grupo_produto_ecommerce, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final GrupoComplemento grupo = grupoList.get(position);
        if (grupo == null) {
            System.gc();
            return;
        }

        holder.lblGrupo.setText(grupo.getDescricao());

        // A one-column grid, so add-ons stack vertically; a fresh manager and child adapter are
        // made on each bind.
        holder.recyclerViewAdicionais.setLayoutManager(new GridLayoutManager(mCtx, 1));
        // With a missing or empty map no child adapter is attached. The cast needs mCtx to be an
        // Activity; since binding runs on the UI thread, runOnUiThread runs the block at once.
        if (produtoEcommerce.getMapAdicionais() != null && produtoEcommerce.getMapAdicionais().size() > 0){

            ((Activity)mCtx).runOnUiThread(() -> {
                try {
                    PausarAdicionalProdutoEcommerceAdapter adapter = new PausarAdicionalProdutoEcommerceAdapter(mCtx, produtoEcommerce, produtoEcommerce.getMapAdicionais().get(grupo));
                    holder.recyclerViewAdicionais.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        System.gc();
    }

    @Override
    public int getItemCount() {
        return grupoList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView lblGrupo;
        RecyclerView recyclerViewAdicionais;
        private ViewHolder(View itemView) {
            super(itemView);

            lblGrupo = itemView.findViewById(R.id.lblGrupo);
            recyclerViewAdicionais = itemView.findViewById(R.id.recyclerViewAdicionais);

        }
    }
}
