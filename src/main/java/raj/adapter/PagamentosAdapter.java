/*
 * Shows the payments of a sale as cards with NSU, description, sale code, amount and installments.
 * Tapping a card copies its NSU_CORRESPONDENTE_BANCARIO to the clipboard through
 * FuncoesGlobal.setClipboard. Cancelled or null payments keep a card slot but show empty texts and
 * have no tap action.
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

public class PagamentosAdapter extends RecyclerView.Adapter<PagamentosAdapter.ViewHolder>{

    /**
     * Held by reference, not copied; getItemCount counts every entry, cancelled ones included.
     */
    private ArrayList<RelacaoFormaPagamento> pagamentosList;
    /**
     * Passed to FuncoesGlobal.setClipboard when a card is tapped.
     */
    private Context mCtx;

    public PagamentosAdapter(Context ctx, ArrayList<RelacaoFormaPagamento> pagamentosList) {
        this.mCtx = ctx;
        this.pagamentosList = pagamentosList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated from card_forma_pagamento without attaching, as RecyclerView adds the card
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_forma_pagamento, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        RelacaoFormaPagamento objFormaPagamento = this.pagamentosList.get(position);
        
        if (objFormaPagamento != null && objFormaPagamento.flagCancelado == 0){

            // The NSU is read when the card is tapped, not when it is bound; a null NSU copies an
            // empty string instead.
            holder.layoutCardFormaPagamento.setOnClickListener(view -> {
                // copiar NSU
                String numNSU = objFormaPagamento.NSU_CORRESPONDENTE_BANCARIO != null ? objFormaPagamento.NSU_CORRESPONDENTE_BANCARIO : "";
                FuncoesGlobal.setClipboard(mCtx, numNSU);
            });

            holder.txtNsuPagamento.setText("NSU: " + objFormaPagamento.NSU_CORRESPONDENTE_BANCARIO);
            holder.txtDescricaoFormaPagamento.setText(objFormaPagamento.descricaoFormaPagamento);
            holder.txtCodigoVenda.setText("" + objFormaPagamento.codigoVenda);
            holder.txtValorVenda.setText(FuncoesGlobal.doubleToFormatBrazil(objFormaPagamento.valorPago));
            // Concatenating with "" turns the numeric value into text; setText with a bare int
            // would be taken as a string resource id.
            holder.txtQtdParcelas.setText("" + objFormaPagamento.qtdParcelas);
        } else {
            // Every view the other branch sets is reset here, so a recycled card neither shows the
            // data nor copies the NSU of a payment bound to it earlier.
            holder.layoutCardFormaPagamento.setOnClickListener(null);
            holder.txtNsuPagamento.setText("");
            holder.txtDescricaoFormaPagamento.setText("");
            holder.txtCodigoVenda.setText("");
            holder.txtValorVenda.setText("");
            holder.txtQtdParcelas.setText("");
        }

    }

    private static void abrirModalCodigoAtivacao(RelacaoFormaPagamento objFormaPagamento){

        // armazenar dados da transacao
        CaixaActivity.edtNSUTemp = objFormaPagamento.NSU_CORRESPONDENTE_BANCARIO;
        CaixaActivity.edtDataTransacaoTemp = objFormaPagamento.data_fiscal;
        CaixaActivity.edtValorTransacaoTemp = FuncoesGlobal.doubleToReal(objFormaPagamento.valorPago).replace(" ", "").replace("R$", "");

        // fechar modal de pagamentos
        if (CaixaActivity.dialogAlertPagamentosTemp != null && CaixaActivity.dialogAlertPagamentosTemp.isShowing()) {
            CaixaActivity.dialogAlertPagamentosTemp.dismiss();
        }

        ((CaixaActivity)Constantes.getCtxAtual()).openModalCodigoAtivacaoPagseguro(7); // 7- codigo ativacao pagseguro

    }

    @Override
    public int getItemCount() {
        return this.pagamentosList.size();
    }

    /**
     * Each card view is looked up once when the card is inflated, so binding only writes texts and
     * the listener.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layoutCardFormaPagamento;
        TextView txtNsuPagamento, txtDescricaoFormaPagamento, txtCodigoVenda, txtValorVenda, txtQtdParcelas;

        private ViewHolder(View itemView){
            super(itemView);
            this.layoutCardFormaPagamento = itemView.findViewById(R.id.layoutCardFormaPagamento);

            this.txtNsuPagamento = itemView.findViewById(R.id.txtNsuPagamento);
            this.txtDescricaoFormaPagamento = itemView.findViewById(R.id.txtDescricaoFormaPagamento);
            this.txtCodigoVenda = itemView.findViewById(R.id.txtCodigoVenda);
            this.txtValorVenda = itemView.findViewById(R.id.txtValorVenda);
            this.txtQtdParcelas = itemView.findViewById(R.id.txtQtdParcelas);

        }
    }
}
