/*
 * Binds each Produto of a daily inventory list to a row with its code, description, unit and two
 * quantity labels, and nests a one-column RecyclerView that lists the product's count entries
 * through ProdutoContagemInventarioDiarioAdapter. The row's add button appends a new
 * ProdutoFilhoInventarioDiario, filled from the product, the sort group and the current user and
 * cash register, to produto.produtosFilhosContagem. It then rebuilds the nested adapter on the UI
 * thread. The sort group, the warehouse field and the row's header view are handed to every nested
 * adapter this class creates.
 */
package raj.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.model.GrupoOrdenacaoInventario;
import raj.model.Produto;
import raj.model.ProdutoFilhoInventarioDiario;

import rajtecnologia.pdv.R;

public class ProdutoInventarioDiarioAdapter extends RecyclerView.Adapter<ProdutoInventarioDiarioAdapter.ViewHolder> {

    private final List<Produto> prodList;
    private final Context mCtx;
    private final GrupoOrdenacaoInventario grupoOrdenacaoInventario;
    private final AutoCompleteTextView aucArmazem;

    public ProdutoInventarioDiarioAdapter(Context mCtx, List<Produto> prodList, GrupoOrdenacaoInventario grupoOrdenacaoInventario, AutoCompleteTextView aucArmazem) {
        this.mCtx = mCtx;
        this.prodList = prodList;
        this.aucArmazem = aucArmazem;
        this.grupoOrdenacaoInventario = grupoOrdenacaoInventario;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_inventario_diario, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final Produto produto = prodList.get(position);

        // A null entry skips all binding, so a recycled row keeps the texts and click listener of
        // whatever product it showed before.
        if (produto != null) {

            holder.lblCodProduto.setText(produto.codProduto);
            holder.lblDescProduto.setText(produto.descricao_produto);
            holder.lblUnMedida.setText(produto.unidade_medida);

            // Any flag_aberto other than 1, zero included, gets the
            // lbl_fechado_inventario/lbl_aberto_inventario pair; only exactly 1 selects the
            // lbl_cuba_ pair.
            if (produto.flag_aberto != 1) {

                holder.lblQtdFechado.setText(Constantes.lbl_fechado_inventario);
                holder.lblQtdAberto.setText(Constantes.lbl_aberto_inventario);
            } else {
                holder.lblQtdFechado.setText(Constantes.lbl_cuba_fechado_inventario);
                holder.lblQtdAberto.setText(Constantes.lbl_cuba_aberto_inventario);
            }

            // A fresh layout manager and nested adapter are set on every bind because a recycled
            // holder may still be showing another product's counts.
            holder.recyclerViewProdutosContagem.setLayoutManager(new GridLayoutManager(mCtx, 1));

            // The header starts hidden when the product has no counts yet; it is also passed to
            // the nested adapter, which receives it as a view it can work with.
            if (produto.produtosFilhosContagem.size() > 0) {

                holder.headerFilhosContagem.setVisibility(View.VISIBLE);
            } else {
                holder.headerFilhosContagem.setVisibility(View.GONE);
            }

            ProdutoContagemInventarioDiarioAdapter adapter = new ProdutoContagemInventarioDiarioAdapter(
                    mCtx,
                    produto,
                    produto.produtosFilhosContagem,
                    grupoOrdenacaoInventario,
                    aucArmazem,
                    holder.headerFilhosContagem);

            holder.recyclerViewProdutosContagem.setAdapter(adapter);

            // The listener is replaced on each bind and captures the final produto, so a recycled
            // row's button always adds to the product bound last.
            holder.btnAdicionarProdutoContagem.setOnClickListener(view -> {

                try {

                    ProdutoFilhoInventarioDiario prodFilhoInvDiario = new ProdutoFilhoInventarioDiario();

                    prodFilhoInvDiario.codigo_produto = produto.codProduto;
                    prodFilhoInvDiario.descricao = produto.descricao_produto;
                    prodFilhoInvDiario.unidade_medida = produto.unidade_medida;

                    // The key is plain string concatenation of the list size before the add, a
                    // yyyyMMddHHmmss timestamp, the user code and the product code; with two
                    // existing counts it begins with "2" followed by the fourteen timestamp
                    // digits.
                    prodFilhoInvDiario.protocolo_contagem = produto.produtosFilhosContagem.size() + FuncoesGlobal.getDataAtual("yyyyMMddHHmmss") + Constantes.getCodUsuario() + produto.codProduto;

                    prodFilhoInvDiario.codigo_armazem = produto.codigo_armazem;
                    prodFilhoInvDiario.codigo_grupo_ordenacao = grupoOrdenacaoInventario.getCodigo();

                    prodFilhoInvDiario.codigo_usuario = Constantes.getCodUsuario();
                    prodFilhoInvDiario.codigo_caixa_venda = Constantes.codigo_caixa_venda;
                    prodFilhoInvDiario.data_hora_contagem = FuncoesGlobal.getDataAtual("yyyy-MM-dd HH:mm:ss");

                    // The entry lives in the product's own list, so it reappears whenever this
                    // product is bound again.
                    produto.produtosFilhosContagem.add(prodFilhoInvDiario);

                    try {
                        ((Activity) mCtx).runOnUiThread(() -> {

                            try {

                                // Old child views are cleared before the new adapter over the
                                // updated list is attached.
                                holder.recyclerViewProdutosContagem.removeAllViews();

                                ProdutoContagemInventarioDiarioAdapter adapter1 = new ProdutoContagemInventarioDiarioAdapter(
                                        mCtx,
                                        produto,
                                        produto.produtosFilhosContagem,
                                        grupoOrdenacaoInventario,
                                        aucArmazem,
                                        holder.headerFilhosContagem);

                                holder.recyclerViewProdutosContagem.setAdapter(adapter1);

                                // The list now holds at least one entry, so the header is shown
                                // even if it was hidden at bind time.
                                if (holder.headerFilhosContagem.getVisibility() != View.VISIBLE) {

                                    holder.headerFilhosContagem.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception ex) {

                                ex.printStackTrace();
                            }
                        });
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }

                } catch (Exception ex) {

                    ex.printStackTrace();
                }

                System.gc();
            });
        }

        System.gc();
    }

    @Override
    public int getItemCount() {
        return prodList.size();
    }

    /**
     * Static, so it holds no adapter reference; the view lookups run once per inflated row and are
     * reused on every rebind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView lblCodProduto;
        TextView lblDescProduto;
        TextView lblUnMedida;
        TextView lblQtdFechado;
        TextView lblQtdAberto;

        ImageButton btnAdicionarProdutoContagem;

        LinearLayout headerFilhosContagem;

        RecyclerView recyclerViewProdutosContagem;

        private ViewHolder(View itemView) {
            super(itemView);

            lblCodProduto = itemView.findViewById(R.id.lblCodProduto);
            lblDescProduto = itemView.findViewById(R.id.lblDescProduto);
            lblUnMedida = itemView.findViewById(R.id.lblUnMedida);
            lblQtdFechado = itemView.findViewById(R.id.lblQtdFechado);
            lblQtdAberto = itemView.findViewById(R.id.lblQtdAberto);

            btnAdicionarProdutoContagem = itemView.findViewById(R.id.btnAdicionarProdutoContagem);

            headerFilhosContagem = itemView.findViewById(R.id.headerFilhosContagem);

            recyclerViewProdutosContagem = itemView.findViewById(R.id.recyclerViewProdutosContagem);
        }
    }
}
