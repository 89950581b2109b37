/*
 * Lists cashback history entries, each row showing an entry's display text on a background tinted
 * with that entry's own color string; rows are read from the list by position and its size is the
 * row count.
 */
package raj.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import raj.model.HistCashPontos;

import rajtecnologia.pdv.R;

public class HistoricoCashbackAdapter extends RecyclerView.Adapter<HistoricoCashbackAdapter.ViewHolder> {

    private final List<HistCashPontos> itemList;

    public HistoricoCashbackAdapter(List<HistCashPontos> itemList) {
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public HistoricoCashbackAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.list_item_historico_cashback, viewGroup, false);
        return new HistoricoCashbackAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoricoCashbackAdapter.ViewHolder holder, int i) {
        holder.texto_exibir.setText( itemList.get(i).textoExibir );
        // cor_exibir must be a color string that Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB"; a null or unrecognized value makes parseColor throw, and binding fails for
        // that row.
        holder.cardHistoricoCashback.setBackgroundColor(Color.parseColor(itemList.get(i).cor_exibir));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView  texto_exibir;
        LinearLayout cardHistoricoCashback;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            texto_exibir = itemView.findViewById(R.id.texto_exibir);
            cardHistoricoCashback = itemView.findViewById(R.id.cardHistoricoCashback);
        }
    }
}
