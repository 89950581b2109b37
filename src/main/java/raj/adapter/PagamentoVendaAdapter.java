/*
 * Binds the payments of the current sale to table rows showing description, amount and number of
 * installments, each with a remove button. Whether that button shows depends on the payment and on
 * the shared flag Constantes.flag_integracao_delivery. A tap passes the bound
 * RelacaoFormaPagamento to CaixaActivity.acaoBtnRemoverPagamento, which does the removal.
 * Cancelled payments stay in the list and in getItemCount but render as blank rows.
 */
package raj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.model.RelacaoFormaPagamento;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

public class PagamentoVendaAdapter extends RecyclerView.Adapter<PagamentoVendaAdapter.ViewHolder>{

    /**
     * Held by reference, not copied; the caller notifies the adapter after changing it.
     */
    private ArrayList<RelacaoFormaPagamento> pagamentosList;
    /**
     * Cast to CaixaActivity when the remove button is tapped, so it must be that activity.
     */
    private Context mCtx;

    public PagamentoVendaAdapter(Context ctx, ArrayList<RelacaoFormaPagamento> pagamentosList) {
        this.mCtx = ctx;
        this.pagamentosList = pagamentosList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_row_forma_pagamento, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        RelacaoFormaPagamento objFormaPagamento = this.pagamentosList.get(position);
        
        // Cancelled payments (flagCancelado not 0) get an empty row with no remove action.
        if (objFormaPagamento != null && objFormaPagamento.flagCancelado == 0){

            // The remove button is hidden in three cases: when delivery integration is on, when
            // the payment has a coupon number, or when it is linked to a parent payment
            // (codigoVendaFormaPagPai > 0). Otherwise it is shown.
            holder.btnRemoverPagamento.setVisibility(View.VISIBLE);
            // The VISIBLE call above runs on every bind because holders are reused; without it a
            // row hidden for an earlier payment would stay hidden. INVISIBLE, unlike GONE, keeps
            // the button's space in the row.
            if (Constantes.flag_integracao_delivery == 1){ // integracao delivery ativa, ocultar btnRemover
                holder.btnRemoverPagamento.setVisibility(View.INVISIBLE);
            }else {
                // pagamento com cupom ou vinculado a um pagamento pai nao pode ser removido
                if (objFormaPagamento.numeroCupom == null || objFormaPagamento.numeroCupom.trim().equals("")) {
                    // With no coupon number a payment is still locked when codigoVendaFormaPagPai
                    // is positive: blank numeroCupom with parent 12 hides the button, while parent
                    // 0 keeps it visible.
                    if (objFormaPagamento.codigoVendaFormaPagPai > 0) {
                        holder.btnRemoverPagamento.setVisibility(View.INVISIBLE);
                    }
                }else {
                    holder.btnRemoverPagamento.setVisibility(View.INVISIBLE);
                }
            }


            holder.txtDescricaoFormaPagamento.setText(objFormaPagamento.descricaoFormaPagamento);
            holder.txtValorFormaPagamento.setText(FuncoesGlobal.doubleToFormatBrazil(objFormaPagamento.valorPago));
            // Installments are shown as a plain integer, so 3 shows "3".
            holder.txtQtdParcelasFormaPagamento.setText(Integer.toString(objFormaPagamento.qtdParcelas));

            // remover pagamento da venda
            holder.btnRemoverPagamento.setOnClickListener(view -> {
                // The listener is attached even when the button is INVISIBLE; Android does not
                // deliver touches to invisible views, so only a visible button starts a removal.
                try {
                    ((CaixaActivity)this.mCtx).acaoBtnRemoverPagamento(objFormaPagamento);
                }catch (Exception e){
                    e.printStackTrace();
                }
                System.gc();
            });

        }else {
            // Cancelled or null payments get empty texts, no listener and a hidden button, so a
            // reused row shows nothing of its previous payment.
            holder.txtDescricaoFormaPagamento.setText("");
            holder.txtValorFormaPagamento.setText("");
            holder.txtQtdParcelasFormaPagamento.setText("");
            holder.btnRemoverPagamento.setOnClickListener(null);
            holder.btnRemoverPagamento.setVisibility(View.INVISIBLE);
        }
        System.gc();
    }

    @Override
    public int getItemCount() {
        return this.pagamentosList.size();
    }

    /**
     * Each row view is looked up once when the row is inflated; the installments column is the
     * view with id coluna04.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout btnRemoverPagamento;
        TextView txtDescricaoFormaPagamento, txtValorFormaPagamento, txtQtdParcelasFormaPagamento;

        private ViewHolder(View itemView){
            super(itemView);
            this.btnRemoverPagamento = itemView.findViewById(R.id.btnRemoverPagamento);

            this.txtDescricaoFormaPagamento = itemView.findViewById(R.id.colunaDescFP);
            this.txtValorFormaPagamento = itemView.findViewById(R.id.colunaValorFP);
            this.txtQtdParcelasFormaPagamento = itemView.findViewById(R.id.coluna04);

        }
    }
}
