/*
 * Builds the add-on picker for one product: each card is a complement group with a title, a line
 * saying how many options to choose, a mandatory badge, and one row per option taken from the
 * product's map of items keyed by group code. Each option row has minus and plus buttons that
 * change a SubItemProduto quantity in the shared arrAdicionaisProdutos list, re-sum every entry's
 * quantity times unit value into valorAdicionais, and refresh the row's quantity label and the
 * total TextView passed in. The total always shows add-ons times catalogue quantity plus product
 * sale value times catalogue quantity. The plus button checks the group maximum, then the maximum
 * of distinct options, then the per-option maximum.
 */
package raj.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.model.GrupoComplemento;
import raj.model.ItemGrupoComplemento;
import raj.model.Produto;
import raj.model.SubItemProduto;

import rajtecnologia.pdv.R;

public class GrupoProdutoComplementoAdapter extends RecyclerView.Adapter<GrupoProdutoComplementoAdapter.ViewHolder> {

    /**
     * Public and read only while binding: when true the subtitle becomes a fixed caption and the
     * plus and minus buttons are hidden, so set it before the cards are bound or rebind them after
     * changing it.
     */
    public boolean isGrupoProdutoBonificacao = false;
    private final List<GrupoComplemento> grupoList;
    private final Context mCtx;
    private final Produto mProduto;
    /**
     * Sum of quantity times unit value over the entries of arrAdicionaisProdutos across all
     * groups; rewritten on each bind of an option row and by both buttons, and read by the total
     * label.
     */
    private double valorAdicionais;
    private final TextView mTextViewValorTotalSubItens;
    /**
     * List supplied by the caller and changed in place by the buttons; if it is null, the first
     * press creates a new list here, which the caller that passed null never sees.
     */
    private ArrayList<SubItemProduto> arrAdicionaisProdutos;

    public GrupoProdutoComplementoAdapter(Context mCtx, List<GrupoComplemento> grupoList, Produto prod, TextView mTextViewValorTotalSubItens, ArrayList<SubItemProduto> arrAdicionaisProdutos) {
        this.mCtx = mCtx;
        this.grupoList = grupoList;
        this.mProduto = prod;
        this.mTextViewValorTotalSubItens = mTextViewValorTotalSubItens;
        this.arrAdicionaisProdutos = arrAdicionaisProdutos;
        this.valorAdicionais = 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView lblTituloGrupo, lblSubTituloGrupo;
        LinearLayout llObrigatorio, areaItens;

        private ViewHolder(View itemView) {
            super(itemView);
            areaItens = itemView.findViewById(R.id.areaItens);
            llObrigatorio = itemView.findViewById(R.id.llObrigatorio);
            lblTituloGrupo = itemView.findViewById(R.id.lblTituloGrupo);
            lblSubTituloGrupo = itemView.findViewById(R.id.lblSubTituloGrupo);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.card_grupo_complemento_produto, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        GrupoComplemento grupoComplemento = grupoList.get(position);

        if (grupoComplemento != null) {

            try {
                // A recycled card still holds the option rows of the group it showed before;
                // without clearing them, rows would pile up on each bind.
                holder.areaItens.removeAllViews();
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
            holder.lblTituloGrupo.setText(grupoComplemento.getDescricao());
            if (isGrupoProdutoBonificacao) {
                holder.lblSubTituloGrupo.setText("produto / quantidade");
            } else if (grupoComplemento.getQtdMax() > 1 && grupoComplemento.getQtdMax() == grupoComplemento.getQtdMin()) {
                holder.lblSubTituloGrupo.setText("Selecione " + (int) grupoComplemento.getQtdMax() + " opções.");
            } else if (grupoComplemento.getQtdMax() <= 1 && grupoComplemento.getQtdMax() == grupoComplemento.getQtdMin()) {
                holder.lblSubTituloGrupo.setText("Selecione 1 opção.");
            } else if (grupoComplemento.getQtdMin() > 0 && grupoComplemento.getQtdMax() > 1) {
                holder.lblSubTituloGrupo.setText("Selecione no mín. " + (int) grupoComplemento.getQtdMin() + " e no máx. " + (int) grupoComplemento.getQtdMax());
            } else if (grupoComplemento.getQtdMin() <= 0 && grupoComplemento.getQtdMax() > 0) {
                holder.lblSubTituloGrupo.setText("Selecione no máximo " + (int) grupoComplemento.getQtdMax());
            } else {
                holder.lblSubTituloGrupo.setText("Selecione ao menos 1 opção.");
            }

            // Only the value 1 shows the mandatory badge; any other value hides it, which also
            // resets the badge on a recycled card.
            if (grupoComplemento.getObrigatorio() == 1) {
                holder.llObrigatorio.setVisibility(View.VISIBLE);
            } else {
                holder.llObrigatorio.setVisibility(View.GONE);
            }

            // A group with no entry in the product's map, or a null list there, gets only its
            // header, and the total label is not refreshed for it.
            if (mProduto.mapSubItensGrupo.containsKey(grupoComplemento.getCodigoGrupo())) {

                if (mProduto.mapSubItensGrupo.get(grupoComplemento.getCodigoGrupo()) != null) {

                    ArrayList<ItemGrupoComplemento> arrItenComp = mProduto.mapSubItensGrupo.get(grupoComplemento.getCodigoGrupo());

                    if (arrItenComp != null) {

                        for (ItemGrupoComplemento item : arrItenComp) {

                            if (item != null) {
                                try {
                                    // A fresh row view is inflated for every option on every bind,
                                    // so quantity labels never carry over from another option.
                                    LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mCtx).inflate(R.layout.card_subitem_grupo_produto, null);
                                    TextView txtDesc = linearLayout.findViewById(R.id.txtDescProduto);
                                    txtDesc.setText(item.getDescricao());
                                    TextView txtValor = linearLayout.findViewById(R.id.txtValorProduto);
                                    txtValor.setText(FuncoesGlobal.doubleToReal(item.getValor()));

                                    TextView lblQtdProd = linearLayout.findViewById(R.id.lblQtdProd);
                                    LinearLayout btnRemoverQtdProd = linearLayout.findViewById(R.id.btnRemoverQtdProd);
                                    // Minus steps the option's quantity down by the group's
                                    // multiple, or by 1 when the multiple is 1 or less, and drops
                                    // the entry when it reaches zero; a step that would go below
                                    // zero returns with nothing changed.
                                    btnRemoverQtdProd.setOnClickListener(view -> {

                                        try {
                                            final int qtdItemUnidade = 1;
                                            final boolean usaMultiploOpcoes = grupoComplemento.getMultiploOpcoes() > 1;
                                            final int multiploItem = grupoComplemento.getMultiploOpcoes();
                                            int qtdRemovida = 0;

                                            // Assigns the adapter's field, since a lambda keeps
                                            // the adapter as this, so later presses and binds see
                                            // the same list.
                                            if (arrAdicionaisProdutos == null) {
                                                this.arrAdicionaisProdutos = new ArrayList<>();
                                            }

                                            // Starts from the value of everything already chosen
                                            // in every group; only this option's step is then
                                            // taken off.
                                            double valorNovo = 0;
                                            for (SubItemProduto subItemProduto : arrAdicionaisProdutos) {
                                                if (subItemProduto != null) {
                                                    valorNovo = valorNovo + (subItemProduto.getQuantidade() * subItemProduto.getItemGrupoComplemento().getValor());
                                                }
                                            }

                                            if (this.arrAdicionaisProdutos.size() > 0) {
                                                for (SubItemProduto subItemProduto : arrAdicionaisProdutos) {
                                                    if (subItemProduto != null) {
                                                        // Entries are matched to this option by
                                                        // getCodigoGrupoItem rather than by being the same
                                                        // object.
                                                        if (subItemProduto.getItemGrupoComplemento().getCodigoGrupoItem() == item.getCodigoGrupoItem()) {
                                                            if (usaMultiploOpcoes) {

                                                                // Example with multiple 2 and unit value 5.0:
                                                                // quantity 4 becomes 2 and 10.0 comes off the total;
                                                                // quantity 2 becomes 0 and the entry is dropped;
                                                                // quantity 1 would give -1, so the press returns
                                                                // without touching list or labels.
                                                                qtdRemovida = subItemProduto.getQuantidade() - multiploItem;
                                                                if (qtdRemovida < 0) {
                                                                    return;
                                                                }

                                                                valorNovo = valorNovo - (multiploItem * subItemProduto.getItemGrupoComplemento().getValor());
                                                            } else {
                                                                qtdRemovida = subItemProduto.getQuantidade() - qtdItemUnidade;
                                                                if (qtdRemovida < 0) {
                                                                    return;
                                                                }
                                                                valorNovo = valorNovo - (subItemProduto.getItemGrupoComplemento().getValor());
                                                            }


                                                            if (valorNovo < 0) {
                                                                valorNovo = 0;
                                                            }

                                                            final int qtdFinalRemovida = qtdRemovida;

                                                            // The break is needed: removing from the list inside
                                                            // its own for-each loop would make the next
                                                            // iteration throw ConcurrentModificationException.
                                                            if (qtdFinalRemovida <= 0) {
                                                                arrAdicionaisProdutos.remove(subItemProduto);
                                                                break;
                                                            } else {
                                                                subItemProduto.setQuantidade(qtdFinalRemovida);
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // If no entry matched, qtdRemovida stays 0, so the row
                                            // label is set to 0 while the total is just recomputed
                                            // from the list.
                                            valorAdicionais = valorNovo;
                                            // Click listeners run on the main thread, where
                                            // runOnUiThread runs the action at once; mCtx must be
                                            // an Activity, or the cast throws and is only printed
                                            // after the list has already changed.
                                            int finalQtdRemovida = qtdRemovida;

                                            ((Activity) mCtx).runOnUiThread(() -> {
                                                try {
                                                    mTextViewValorTotalSubItens.setText(FuncoesGlobal.doubleToReal((valorAdicionais * mProduto.qtd_catalogo) + (mProduto.valorVenda * mProduto.qtd_catalogo)));
                                                    lblQtdProd.setText("" + finalQtdRemovida);
                                                } catch (Exception ex1) {
                                                    ex1.printStackTrace();
                                                }
                                            });
                                        } catch (Exception ex1) {
                                            ex1.printStackTrace();
                                        }
                                        System.gc();
                                    });

                                    LinearLayout btnAdicionarQtdProd = linearLayout.findViewById(R.id.btnAdicionarQtdProd);
                                    // Plus works out the step and refuses it if one of the three
                                    // limits would be broken. It then either raises the matching
                                    // entry or adds a new one, and refreshes the labels.
                                    btnAdicionarQtdProd.setOnClickListener(view -> {

                                        try {
                                            if (arrAdicionaisProdutos == null) {
                                                this.arrAdicionaisProdutos = new ArrayList<>();
                                            }

                                            int multiploItem = grupoComplemento.getMultiploOpcoes();

                                            final int qtdItemUnidade = 1;
                                            final int qtdItemMultiplo = multiploItem;
                                            final boolean usaMultiploOpcoes = grupoComplemento.getMultiploOpcoes() > 1;
                                            int qtdAdicionada = 0;
                                            // The step is the group's multiple when above 1, else
                                            // 1; for example a multiple of 3 adds 3 per press.
                                            if (usaMultiploOpcoes) {
                                                qtdAdicionada = qtdItemUnidade * qtdItemMultiplo;
                                            } else {
                                                qtdAdicionada = qtdItemUnidade;
                                            }


                                            // The group maximum cut to int; with 0, nothing in the
                                            // group can be added, since even the first step
                                            // exceeds it.
                                            final int qtdMaxItem = (int) grupoComplemento.getQtdMax();
                                            double valorNovo = 0;
                                            boolean positivouProduto = false;
                                            int qtdTotalGrupo = 0;
                                            // qtdTotalGrupo sums quantities only of entries in
                                            // this group, compared by getCodigoGrupo, while
                                            // valorNovo sums the value of entries in all groups.
                                            for (SubItemProduto subItemProduto : arrAdicionaisProdutos) {
                                                if (subItemProduto != null) {
                                                    if (grupoComplemento.getCodigoGrupo() == subItemProduto.getItemGrupoComplemento().getCodigoGrupo()) {

                                                        qtdTotalGrupo = qtdTotalGrupo + subItemProduto.getQuantidade();

                                                    }
                                                    valorNovo = valorNovo + (subItemProduto.getQuantidade() * subItemProduto.getItemGrupoComplemento().getValor());
                                                }
                                            }

                                            // Example with maximum 3 and multiple 2: a group
                                            // already holding 2 would reach 4, so a toast is shown
                                            // and nothing changes; without a multiple the same
                                            // overflow returns with no message.
                                            if (usaMultiploOpcoes) {
                                                if (qtdTotalGrupo + (qtdAdicionada) > qtdMaxItem) {
                                                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                                        // The toast uses the context from
                                                        // Constantes.getCtxAtual(), not mCtx; the cast above
                                                        // needs it to be an Activity.
                                                        Toast.makeText(Constantes.getCtxAtual(), "Quantidade máxima por item atingida! Quantidade máxima: " + qtdMaxItem + (multiploItem > 1 ? " Multiplo item: x " + multiploItem : ""), Toast.LENGTH_SHORT).show();
                                                        System.gc();
                                                    });
                                                    return;
                                                }
                                            } else {
                                                if (qtdTotalGrupo + qtdItemUnidade > qtdMaxItem) {
                                                    return;
                                                }
                                            }

                                            // Limit on how many different options of the group may
                                            // be chosen; 0 or less turns this check off.
                                            final int qtdMaximaGrupoItemFim = grupoComplemento.getQtdMaximaGrupos();
                                            boolean produtoJaAdicionado = false;

                                            if (qtdMaximaGrupoItemFim > 0) {
                                                int qtdGrupos = 0;
                                                //verifica se a quantidade máxima do grupo foi atingida
                                                for (SubItemProduto subItemProduto : arrAdicionaisProdutos) {
                                                    if (subItemProduto != null) {
                                                        if (grupoComplemento.getCodigoGrupo() == subItemProduto.getItemGrupoComplemento().getCodigoGrupo()) {
                                                            qtdGrupos++;
                                                        }
                                                    }
                                                }

                                                // qtdGrupos counts entries, not units, in this
                                                // group. A new option is refused only when that
                                                // count equals the limit exactly, while more units
                                                // of an option already present always pass. Example
                                                // with limit 2: with two different options chosen a
                                                // third is refused with a toast, but another press
                                                // on either of the two is allowed.
                                                if (arrAdicionaisProdutos.size() > 0) {
                                                    //verifica se o item está no array de adicionais
                                                    for (SubItemProduto subItemProduto : arrAdicionaisProdutos) {
                                                        if (subItemProduto != null) {
                                                            if (subItemProduto.getItemGrupoComplemento().getCodigoGrupoItem() == item.getCodigoGrupoItem()) {
                                                                produtoJaAdicionado = true;
                                                            }
                                                        }
                                                    }
                                                }

                                                //se não incluir, verifica se a quantidade máxima do grupo não foi atingida
                                                if (qtdMaximaGrupoItemFim < qtdGrupos || produtoJaAdicionado) {
                                                    // item já incluído: segue sem alerta
                                                } else {
                                                    //alerta que o grupo atingiu a quantidade máxima e retorna uma mensagem para o usuário
                                                    if (qtdMaximaGrupoItemFim == qtdGrupos) {
                                                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                                            Toast.makeText(Constantes.getCtxAtual(), "Quantidade máxima de opções ultrapassada! Máximo de opções: " + qtdMaximaGrupoItemFim, Toast.LENGTH_SHORT).show();
                                                            System.gc();
                                                        });
                                                        return;
                                                    }
                                                }
                                            }

                                            // Per-option limit: refused only when the option's new
                                            // quantity and the group's new total both exceed
                                            // getQtdMaximaOpcoesItens and that limit is above 0.
                                            // Example with limit 2 and step 1: option and group at
                                            // 2 each would go to 3, so it is refused; option at 1
                                            // and group at 1 reach only 2, so it passes.
                                            if (arrAdicionaisProdutos.size() > 0) {
                                                for (SubItemProduto subItemProduto : arrAdicionaisProdutos) {
                                                    if (subItemProduto != null) {
                                                        if (subItemProduto.getItemGrupoComplemento().getCodigoGrupoItem() == item.getCodigoGrupoItem()) {
                                                            //verifico se quantidade é maior que a máxima por item do grupo e retorno mensagem para o usuário
                                                            final int qtdMaxOpcoesItem = grupoComplemento.getQtdMaximaOpcoesItens();
                                                            if (usaMultiploOpcoes) {

                                                                if ((subItemProduto.getQuantidade() + (qtdAdicionada) > qtdMaxOpcoesItem) && qtdMaxOpcoesItem > 0 && qtdTotalGrupo + qtdAdicionada > qtdMaxOpcoesItem) {
                                                                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                                                        Toast.makeText(Constantes.getCtxAtual(), "Quantidade máxima por item atingida! Quantidade máxima: " + qtdMaxOpcoesItem, Toast.LENGTH_SHORT).show();
                                                                        System.gc();
                                                                    });
                                                                    return;
                                                                }

                                                            } else {
                                                                if (subItemProduto.getQuantidade() + qtdItemUnidade > qtdMaxOpcoesItem && qtdMaxOpcoesItem > 0 && qtdTotalGrupo + qtdItemUnidade > qtdMaxOpcoesItem) {
                                                                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                                                        Toast.makeText(Constantes.getCtxAtual(), "Quantidade máxima por item atingida! Quantidade máxima: " + qtdMaxOpcoesItem, Toast.LENGTH_SHORT).show();
                                                                        System.gc();
                                                                    });
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // Marks the option as present, so no new entry is
                                            // created below; qtdAdicionada is reused to hold the
                                            // entry's new total, which the row label then shows.
                                            if (arrAdicionaisProdutos.size() > 0) {
                                                for (SubItemProduto subItemProduto : arrAdicionaisProdutos) {
                                                    if (subItemProduto != null) {
                                                        if (subItemProduto.getItemGrupoComplemento().getCodigoGrupoItem() == item.getCodigoGrupoItem()) {
                                                            positivouProduto = true;

                                                            if (usaMultiploOpcoes) {

                                                                // Example with multiple 3 and unit value 2.0:
                                                                // quantity 3 becomes 6, and the value line below
                                                                // adds (6 - 3) × 2.0 = 6.0.
                                                                qtdAdicionada = subItemProduto.getQuantidade() + qtdAdicionada;
                                                                if (qtdAdicionada < 0) {
                                                                    qtdAdicionada = qtdAdicionada * qtdItemMultiplo;
                                                                }

                                                                // soma apenas o acréscimo, pois a quantidade anterior já está em valorNovo
                                                                valorNovo = valorNovo + ((qtdAdicionada - subItemProduto.getQuantidade()) * subItemProduto.getItemGrupoComplemento().getValor());
                                                                subItemProduto.setQuantidade(qtdAdicionada);

                                                            } else {
                                                                // Without a multiple the entry grows by one and
                                                                // exactly one unit value is added.
                                                                qtdAdicionada = subItemProduto.getQuantidade() + qtdItemUnidade;
                                                                if (qtdAdicionada < 0) {
                                                                    qtdAdicionada = qtdItemUnidade;
                                                                }
                                                                valorNovo = valorNovo + (subItemProduto.getItemGrupoComplemento().getValor());
                                                                subItemProduto.setQuantidade(qtdAdicionada);

                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // No entry for this option yet: a new one is created
                                            // for this product with the step as its quantity, 3
                                            // for a multiple of 3 or 1 otherwise, and quantity
                                            // times unit value is added to the total.
                                            if (!positivouProduto) {
                                                if (usaMultiploOpcoes) {
                                                    SubItemProduto subItemProduto = new SubItemProduto();
                                                    subItemProduto.setItemGrupoComplemento(item);
                                                    subItemProduto.setProdutoPai(mProduto.codProduto);
                                                    subItemProduto.setQuantidade(qtdAdicionada);
                                                    valorNovo = valorNovo + (qtdAdicionada * item.getValor());
                                                    arrAdicionaisProdutos.add(subItemProduto);
                                                } else {
                                                    SubItemProduto subItemProduto = new SubItemProduto();
                                                    subItemProduto.setItemGrupoComplemento(item);
                                                    subItemProduto.setProdutoPai(mProduto.codProduto);
                                                    subItemProduto.setQuantidade(qtdItemUnidade);
                                                    valorNovo = valorNovo + (item.getValor());
                                                    arrAdicionaisProdutos.add(subItemProduto);
                                                    qtdAdicionada = qtdItemUnidade;
                                                }
                                            }

                                            // Stored in the shared field so the total label and
                                            // the next bind work from the same figure.
                                            valorAdicionais = valorNovo;

                                            int finalQtdAdicionada = qtdAdicionada;
                                            ((Activity) mCtx).runOnUiThread(() -> {
                                                try {
                                                    mTextViewValorTotalSubItens.setText(FuncoesGlobal.doubleToReal((valorAdicionais * mProduto.qtd_catalogo) + (mProduto.valorVenda * mProduto.qtd_catalogo)));
                                                    lblQtdProd.setText("" + finalQtdAdicionada);
                                                } catch (Exception ex1) {
                                                    ex1.printStackTrace();
                                                }
                                            });

                                        } catch (Exception ex1) {
                                            ex1.printStackTrace();
                                        }
                                        System.gc();
                                    });

                                    // Bonus groups show quantities only; the buttons keep their
                                    // listeners but are hidden.
                                    if (isGrupoProdutoBonificacao) {
                                        btnAdicionarQtdProd.setVisibility(View.GONE);
                                        btnRemoverQtdProd.setVisibility(View.GONE);
                                    }

                                    // On bind, the row label shows this option's saved quantity,
                                    // and valorAdicionais is re-summed over all entries with a
                                    // positive quantity; every option row repeats the same sum.
                                    if (arrAdicionaisProdutos != null) {
                                        double valor = 0;
                                        for (SubItemProduto subItemProduto : arrAdicionaisProdutos) {

                                            if (subItemProduto != null) {
                                                if (subItemProduto.getQuantidade() > 0) {
                                                    if (subItemProduto.getItemGrupoComplemento().getCodigoGrupoItem() == item.getCodigoGrupoItem()) {
                                                        // Only an entry with a positive quantity sets the
                                                        // label; otherwise the freshly inflated row keeps
                                                        // the layout's default text.
                                                        lblQtdProd.setText("" + subItemProduto.getQuantidade());
                                                    }
                                                }

                                                if (subItemProduto.getQuantidade() > 0) {
                                                    valor = valor + (subItemProduto.getItemGrupoComplemento().getValor() * subItemProduto.getQuantidade());
                                                }
                                            }
                                        }
                                        valorAdicionais = valor;
                                    } else {
                                        // With no list yet the add-on total is zero and the
                                        // product's arrSubProdutos is replaced by an empty list;
                                        // arrAdicionaisProdutos stays null until a button press
                                        // creates it.
                                        valorAdicionais = 0;
                                        mProduto.arrSubProdutos = new ArrayList<>();
                                    }

                                    // Rows are added in the order of the map's item list for this
                                    // group.
                                    holder.areaItens.addView(linearLayout);
                                } catch (Exception ex1) {
                                    ex1.printStackTrace();
                                }
                            }


                            System.gc();
                        }

                        // Example: add-ons 4.5, product price 20.0, catalogue quantity 2 gives
                        // (4.5 × 2) + (20.0 × 2) = 49.0; this runs once per bound group that has
                        // an item list.
                        mTextViewValorTotalSubItens.setText(FuncoesGlobal.doubleToReal((valorAdicionais * mProduto.qtd_catalogo) + (mProduto.valorVenda * mProduto.qtd_catalogo)));
                    }
                    System.gc();
                }
            }
        }

        System.gc();
    }

    @Override
    public int getItemCount() {
        return grupoList.size();
    }
}
