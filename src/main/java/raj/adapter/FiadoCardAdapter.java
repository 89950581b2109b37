/*
 * Lists Fiado records as checkable cards and keeps the checked ones in listFiadosCheck. Each check
 * change updates that list and has CaixaActivity.calcularTotalFiado recompute the total from it.
 * Binding restores each box from the list, so selections survive view recycling. Records that are
 * null or lack a codigo_venda show an empty, unchecked card with no listener.
 */
package raj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import raj.controller.FuncoesGlobal;
import raj.model.Fiado;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

public class FiadoCardAdapter extends RecyclerView.Adapter<FiadoCardAdapter.ViewHolder> {

    private final Context mCtx;
    private final ArrayList<Fiado> fiadoList;
    /**
     * The selection is public and shared with the caller. Membership checks rely on Fiado's
     * equals, and newly checked records are inserted at the front.
     */
    public List<Fiado> listFiadosCheck;
    private String mClienteConexao;

    public FiadoCardAdapter(ArrayList<Fiado> fiadoList, Context mCtx, String mClienteConexao) {
        this.mCtx = mCtx;
        this.fiadoList = fiadoList;
        this.mClienteConexao = mClienteConexao;
        listFiadosCheck = new ArrayList<Fiado>();

        // A null connection string is stored as an empty string.
        if (this.mClienteConexao == null) this.mClienteConexao = "";
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.card_detalhes_fiado, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        final Fiado fiado = fiadoList.get(position);

        if (fiado != null && fiado.codigo_venda != null && !fiado.codigo_venda.trim().equals("")) {

            viewHolder.lblCliente.setText(fiado.cliente.codigo_cliente + " - " + fiado.cliente.nome);
            viewHolder.lblCodVendaContas.setText(fiado.codigo_venda + " / " + fiado.codigo_contas);
            viewHolder.lblValor.setText(FuncoesGlobal.doubleToReal(fiado.valor));
            viewHolder.lblData.setText(fiado.data);
            viewHolder.lblVencimento.setText(fiado.vencimento);

            // The listener is detached before setChecked so that restoring a recycled box does not
            // run the previous card's listener and change the selection.
            viewHolder.checkBox1.setOnCheckedChangeListener(null);

            if (listFiadosCheck.contains(fiadoList.get(position)))
                viewHolder.checkBox1.setChecked(true);
            else
                viewHolder.checkBox1.setChecked(false);

            viewHolder.checkBox1.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The loop only acts on its first pass (i = 0): unchecking removes the record and
                // breaks, and checking adds the record at index 0 if it is absent and breaks.
                // Checking a record that is already present runs every pass without changing
                // anything.
                for (int i = 0; i < fiadoList.size(); i++)
                    if (!isChecked) {
                        listFiadosCheck.remove(fiadoList.get(position));
                        break;
                    } else if (!listFiadosCheck.contains(fiadoList.get(position))) {
                        listFiadosCheck.add(i, fiadoList.get(position));
                        break;
                    }

                // The total is recomputed on every change, including a check that added nothing.
                CaixaActivity.calcularTotalFiado(listFiadosCheck);
            });
        } else {
            // Uses the same detach-then-clear order as above, so clearing the box does not fire a
            // listener left from an earlier binding.
            viewHolder.checkBox1.setOnCheckedChangeListener(null);
            viewHolder.checkBox1.setChecked(false);
            viewHolder.lblCliente.setText("");
            viewHolder.lblCodVendaContas.setText("");
            viewHolder.lblValor.setText("");
            viewHolder.lblData.setText("");
            viewHolder.lblVencimento.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return fiadoList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox1;
        TextView lblCliente;
        TextView lblCodVendaContas;
        TextView lblValor;
        TextView lblData;
        TextView lblVencimento;

        private ViewHolder(View itemView) {
            super(itemView);
            checkBox1 = itemView.findViewById(R.id.checkBox1);
            lblCliente = itemView.findViewById(R.id.lblCliente);
            lblCodVendaContas = itemView.findViewById(R.id.lblCodVendaContas);
            lblValor = itemView.findViewById(R.id.lblValor);
            lblData = itemView.findViewById(R.id.lblData);
            lblVencimento = itemView.findViewById(R.id.lblVencimento);
        }
    }

}
