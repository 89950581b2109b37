/*
 * Binds channel (Canal) tiles in a RecyclerView and reacts to a tap. A tap may switch the price
 * table, then hides every check icon it has recorded, shows the tapped tile's check, clears the
 * product-type grid, stores the channel in Constantes and asks CaixaActivity to load that
 * channel's product types. canaisList and buscandoTipoProduto are static and shared by every
 * instance. This class only ever sets buscandoTipoProduto to true, so after the first accepted tap
 * every later tap returns early until something else sets it back to false.
 */
package raj.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.model.Canal;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

public class CanalAdapter extends RecyclerView.Adapter<CanalAdapter.ViewHolder> {

    /**
     * Static, so each new adapter replaces the list that getItemCount and onBindViewHolder read
     * for every instance.
     */
    public static List<Canal> canaisList;
    private final Context mCtx;
    private final GridView mGridTipoProdutos;
    public static boolean buscandoTipoProduto;
    /**
     * Holds the check icon last bound for each channel, so a tap can hide all of them before
     * showing the tapped one.
     */
    private final HashMap<Canal, ImageView> mapImgCheckCanal = new HashMap<>();
    /**
     * Remembered so a rebind can restore the check on the selected channel's tile.
     */
    private Canal canalSelecionado;

    public CanalAdapter(List<Canal> canais, Context context) {
        mCtx = context;
        canaisList = canais;
        // The grid is read once from CaixaActivity's static field when the adapter is created.
        mGridTipoProdutos = CaixaActivity.gridTipoProdutos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_gridview_canais, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Canal canal = canaisList.get(position);
        if (canal != null) {

            holder.lblCanal.setText(canal.descricao);
            // Color.parseColor throws IllegalArgumentException if canal.cor is not a color string
            // such as "#FF0000".
            holder.lblCanal.setTextColor(Color.parseColor(canal.cor));


            FuncoesGlobal.desfocarImageView(Constantes.getCtxAtual(), canal.desfocar_foto, holder.imgCanal, canal.dir_foto);

            holder.btnCanal.setOnClickListener(v -> {

                ((Activity) mCtx).runOnUiThread(() -> {
                    try {
                        // The price table only changes for a channel code above 0 with a non-blank
                        // entry in mapTabelaPreco; otherwise the previous selection stays. Any
                        // exception is printed and the tap goes on.
                        if (canal.codigo > 0 && CaixaActivity.mapTabelaPreco.get(canal.codigo) != null && !Objects.requireNonNull(CaixaActivity.mapTabelaPreco.get(canal.codigo)).trim().equals(""))
                            CaixaActivity.codTabelaPrecoSelecionada = CaixaActivity.mapTabelaPreco.get(canal.codigo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // While a load is marked as under way, further taps do nothing beyond the
                        // price-table step above.
                        if (buscandoTipoProduto)
                            return;
                        buscandoTipoProduto = true;

                        // Verifica canal selecionado e altera o ícone do canal selecionado
                        for (Map.Entry<Canal, ImageView> mapCanal : mapImgCheckCanal.entrySet()) {
                            if (mapCanal != null)
                                mapCanal.getValue().setVisibility(View.GONE);
                        }
                        holder.checkCanalAberto.setVisibility(View.VISIBLE);
                        canalSelecionado = canal;

                        // The grid is cleared and the channel and product type are stored globally
                        // before carregarTiposProdutos runs.
                        FuncoesGlobal.clearView(mGridTipoProdutos);
                        Constantes.GLCodigoCanal = canal.codigo;
                        try {
                            Constantes.codigo_tipo_produto = canal.codigo_tipo_produto;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((CaixaActivity) mCtx).carregarTiposProdutos(canal.codigo, canal.codigo_tipo_produto, canal.flag_canal_sorveteiro);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                System.gc();
            });


            // Holders are recycled, so the check is set explicitly on every bind; only the tile of
            // canalSelecionado shows it.
            holder.checkCanalAberto.setVisibility(canal == canalSelecionado ? View.VISIBLE : View.GONE);
            mapImgCheckCanal.put(canal, holder.checkCanalAberto);
        }
    }

    @Override
    public int getItemCount() {
        return canaisList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView checkCanalAberto;
        ImageView imgCanal;
        TextView lblCanal;
        LinearLayout btnCanal;

        private ViewHolder(View itemView) {
            super(itemView);
            btnCanal = itemView.findViewById(R.id.btnCanal);
            imgCanal = itemView.findViewById(R.id.imgCanal);
            checkCanalAberto = itemView.findViewById(R.id.checkCanalAberto);
            lblCanal = itemView.findViewById(R.id.lblCanal);
        }
    }
}
