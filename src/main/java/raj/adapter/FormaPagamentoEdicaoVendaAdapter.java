/*
 * Lists the payment entries of a sale, one row each with description, amount in Brazilian format
 * and number of installments, and lets the user remove an entry after a yes/no dialog. Confirming
 * marks the entry cancelled and takes it out of the list shared with the caller. It then notifies
 * the removed position, passes the shortened list and the sale total to
 * VendasCardAdapter.validarSaldo, and writes VendasCardAdapter.valorSaldoAPagar into the balance
 * TextView given to the constructor.
 */
package raj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.RelacaoFormaPagamento;
import raj.model.Venda;

import rajtecnologia.pdv.R;

public class FormaPagamentoEdicaoVendaAdapter extends RecyclerView.Adapter<FormaPagamentoEdicaoVendaAdapter.ViewHolder> {

    /**
     * The caller's own list, kept by reference: removals here change that list too, and
     * getItemCount reads its size, so null or cancelled entries still take a (blank) row.
     */
    private final ArrayList<RelacaoFormaPagamento> pagamentosList;
    private final Context mCtx;
    private final Venda mVenda;
    private final TextView mTxtValorSaldo;

    public FormaPagamentoEdicaoVendaAdapter(Context mCtx, Venda mVenda, ArrayList<RelacaoFormaPagamento> pagamentosList, TextView txtValorSaldo) {
        this.mCtx = mCtx;
        this.mVenda = mVenda;
        this.pagamentosList = pagamentosList;
        this.mTxtValorSaldo = txtValorSaldo;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtDescricao, txtValor, txtQtdParcelas;
        LinearLayout btnRemoverPagamento;

        private ViewHolder(View itemView) {
            super(itemView);

            btnRemoverPagamento = itemView.findViewById(R.id.btnRemoverPagamento);
            this.txtDescricao = itemView.findViewById(R.id.colunaDescFP);
            this.txtValor = itemView.findViewById(R.id.colunaValorFP);
            this.txtQtdParcelas = itemView.findViewById(R.id.coluna04);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.table_row_forma_pagamento, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        RelacaoFormaPagamento fp = pagamentosList.get(position);

        // Null or cancelled entries get empty text and no click handler.
        if (fp != null && fp.flagCancelado == 0) {
            // Exibe dados dentro dos espaços no card
            holder.txtDescricao.setText(fp.descricaoFormaPagamento);
            holder.txtValor.setText(FuncoesGlobal.doubleToFormatBrazil(fp.valorPago));
            // Concatenating with an empty string hands setText text, so the count shows as digits
            // whatever the field's numeric type.
            holder.txtQtdParcelas.setText(fp.qtdParcelas + "");

            // The listener closes over this entry object rather than the bound position, so it
            // still acts on the right payment after other rows have moved.
            holder.btnRemoverPagamento.setOnClickListener(v -> {
                try {
                    new AlertDialog.Builder(mCtx)
                            .setMessage("Deseja remover a forma de pagamento?")
                            .setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> {
                                try {
                                    // Set on the shared object itself, so any other code holding
                                    // it sees it as cancelled even after it leaves this list.
                                    fp.flagCancelado = 1;
                                    // posição atual do item, pois a lista pode ter mudado desde o bind
                                    int posicaoAtual = pagamentosList.indexOf(fp);
                                    pagamentosList.remove(fp);
                                    // A second confirmation for the same entry finds it gone:
                                    // indexOf returns -1, remove changes nothing and no removal is
                                    // notified.
                                    if (posicaoAtual >= 0) {
                                        notifyItemRemoved(posicaoAtual);
                                    }
                                    // The sale total is narrowed to float; the label below reads
                                    // the static valorSaldoAPagar only after this call has been
                                    // given the shortened list.
                                    VendasCardAdapter.validarSaldo((float) mVenda.getValor(), pagamentosList);
                                    ((Activity) mCtx).runOnUiThread(() -> {
                                        try {
                                            // Reached only when mCtx is an Activity; with any
                                            // other Context the cast throws, is printed below, and
                                            // the label keeps its old text while the entry stays
                                            // removed.
                                            if (mTxtValorSaldo != null) {
                                                mTxtValorSaldo.setText(FuncoesGlobal.doubleToReal(VendasCardAdapter.valorSaldoAPagar));
                                            }
                                        } catch (Exception ex1) {
                                            ex1.printStackTrace();
                                        }
                                    });
                                } catch (Exception ex1) {
                                    ex1.printStackTrace();
                                }
                                System.gc();
                            })
                            .setNegativeButton(TextosIdiomas.str_nao, (dialog, which) -> {
                                System.gc();
                            })
                            .show();
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }

                System.gc();
            });
        } else {
            // Recycled rows keep the text and listener of what they showed before, so both are
            // cleared; otherwise a blank row could still remove an earlier entry.
            holder.txtDescricao.setText("");
            holder.txtValor.setText("");
            holder.txtQtdParcelas.setText("");
            holder.btnRemoverPagamento.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return pagamentosList.size();
    }
}
