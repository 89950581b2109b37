/*
 * Lists RelacaoMesas entries in a RecyclerView as cards showing "#code - description" and the
 * virtual password. A tapped entry is handed to CaixaActivity.acaoBtnMesaSenha, so the context
 * given to the constructor must be a CaixaActivity for clicks to work.
 */
package raj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import raj.model.RelacaoMesas;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

public class MesasAdapter extends RecyclerView.Adapter<MesasAdapter.ViewHolder> {

    private final ArrayList<RelacaoMesas> MesasList;
    private final Context mCtx;

    // construtor da classe
    public MesasAdapter(Context mCtx, ArrayList<RelacaoMesas> mesas){
        this.mCtx = mCtx;
        MesasList = mesas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_mesas, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i){

        // The listener captures this position's entry, so a card acts on the row it currently
        // shows. A ClassCastException from a context that is not a CaixaActivity is caught and
        // printed.
        final RelacaoMesas mesas = MesasList.get(i);
        if (mesas != null) {
        	viewHolder.txtMesa.setText("#"+mesas.codigo_mesa+" - "+mesas.descricao);
        	viewHolder.txtSenha.setText(mesas.senha_virtual);

            viewHolder.layoutMesa.setOnClickListener(v -> {
                try {
                    ((CaixaActivity) mCtx).acaoBtnMesaSenha(mesas);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                System.gc();
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null entries are counted too; for them onBindViewHolder leaves the holder as it was.
        return MesasList.size();
    }

    // classe que extende RecyclerView.ViewHolder
    static class ViewHolder extends RecyclerView.ViewHolder{
        final LinearLayout layoutMesa;
        final TextView txtMesa;
        final TextView txtSenha;

        private ViewHolder(View itemView) {
            super(itemView);
            layoutMesa = (LinearLayout) itemView.findViewById(R.id.layoutMesa);
            txtMesa = (TextView) itemView.findViewById(R.id.txtMesa);
            txtSenha = (TextView) itemView.findViewById(R.id.txtSenha);
        }
    }

}
