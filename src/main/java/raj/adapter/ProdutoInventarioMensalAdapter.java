/*
 * Shows a monthly inventory list as rows with the product code zero-padded to eight characters,
 * description, product type, unit and an editable store quantity. Each row's EditTextMoeda writes
 * every edit back into the ProdutoInventarioMensal at the holder's adapter position, so prodList
 * carries the typed quantities for whatever code reads it afterwards. Binding fills that field
 * with the stored quantity formatted by FuncoesGlobal.doubleToFormatBrazil. The setText call also
 * fires the watcher, which parses the text back with realToDouble and stores it.
 */
package raj.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import raj.controller.FuncoesGlobal;
import raj.mascaras.EditTextMoeda;
import raj.model.GrupoOrdenacaoInventario;
import raj.model.ProdutoInventarioMensal;

import rajtecnologia.pdv.R;

public class ProdutoInventarioMensalAdapter extends RecyclerView.Adapter<ProdutoInventarioMensalAdapter.ViewHolder> {

    private final List<ProdutoInventarioMensal> prodList;
    private final Context mCtx;
    private final GrupoOrdenacaoInventario grupoOrdenacaoInventario;
    private final AutoCompleteTextView aucArmazem;

    public ProdutoInventarioMensalAdapter(Context mCtx, List<ProdutoInventarioMensal> prodList, GrupoOrdenacaoInventario grupoOrdenacaoInventario, AutoCompleteTextView aucArmazem) {
        this.mCtx = mCtx;
        this.prodList = prodList;
        this.grupoOrdenacaoInventario = grupoOrdenacaoInventario;
        this.aucArmazem = aucArmazem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_inventorio, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        ProdutoInventarioMensal produto = prodList.get(position);

        // With a null sort group nothing is bound, so recycled rows keep the values of the item
        // they last showed.
        if (produto != null && grupoOrdenacaoInventario != null) {

            // The code is right-aligned to width 8 and every space becomes '0': "123" gives
            // "00000123"; codes longer than eight characters pass unchanged, and spaces inside a
            // code also turn into zeros.
            holder.lblCodProduto.setText("" + String.format("%8s", produto.getProduto().codProduto).replace(' ', '0'));
            holder.lblDescProduto.setText("" + produto.getProduto().descricao_produto);
            holder.lblTipoProd.setText("" + produto.getDescricaoTipoProduto());
            holder.lblUnMedida.setText("" + produto.getProduto().unidade_medida);
            double quantidade = produto.getQtdLoja();
            holder.edtQtdLoja.setText(FuncoesGlobal.doubleToFormatBrazil(quantidade));
        }
    }

    @Override
    public int getItemCount() {
        return prodList.size();
    }

    /**
     * Non-static so the watcher can reach prodList of the enclosing adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView lblCodProduto;
        TextView lblDescProduto;
        TextView lblTipoProd;
        TextView lblUnMedida;
        EditTextMoeda edtQtdLoja;

        private ViewHolder(View itemView) {
            super(itemView);

            lblCodProduto = itemView.findViewById(R.id.lblCodProduto);
            lblDescProduto = itemView.findViewById(R.id.lblDescProduto);
            lblTipoProd = itemView.findViewById(R.id.lblTipoProd);
            lblUnMedida = itemView.findViewById(R.id.lblUnMedida);

            edtQtdLoja = itemView.findViewById(R.id.edtQtdLoja);

            // Added once per holder rather than per bind, so a recycled row keeps a single watcher
            // that always writes to the holder's current position.
            edtQtdLoja.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {
                        String qtdLoja = edtQtdLoja.getText().toString();
                        // When the holder is not bound, getAdapterPosition returns NO_POSITION
                        // (-1); get then throws, and the catch only prints it, leaving every item
                        // unchanged.
                        ProdutoInventarioMensal prod = prodList.get(getAdapterPosition());
                        prod.setQtdLoja(FuncoesGlobal.realToDouble(qtdLoja));

                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                    System.gc();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }
}
