/*
 * Builds one row per CampanhaPdv, choosing which areas appear from tipo_campanha and from
 * isCampanhaSelecionada, the flag that tells whether the list shows campaigns already applied to
 * the sale. Type 1 fills cashback fields with currency values. Types 2 and 3 fill a coin name and
 * a value-per-point field, and type 2 also gets a button that lists its products so their codes
 * can be copied. The remove icon asks for confirmation, then closes the host dialog and hands the
 * campaign to CaixaActivity.funcaoAtualizarCampanhaVenda on the UI thread of the context held by
 * Constantes. Rows are recycled, so most views get a visibility or text on every bind.
 */
package raj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.model.CampanhaPdv;
import raj.model.ProdutoCampanha;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

public class CampanhasPdvListAdapter extends ArrayAdapter<CampanhaPdv> {

    private final int resourceLayout;
    private final Context mContext;
    private final List<CampanhaPdv> items;
    /**
     * Host dialog that holds this list; it is dismissed after a removal is confirmed, and may be
     * null, in which case only the confirmation dialog closes.
     */
    private final AlertDialog dialogOriginal;
    /**
     * True when the list shows campaigns already on the sale; then the row also shows the amount
     * the customer will receive (areaCashbackCliente).
     */
    private final boolean isCampanhaSelecionada;

    public CampanhasPdvListAdapter(Context context, int resource, List<CampanhaPdv> objects, AlertDialog dialogOriginal, boolean isCampanhaSelecionada) {
        super(context, resource, objects);
        this.resourceLayout = resource;
        this.mContext = context;
        this.items = objects;
        this.dialogOriginal = dialogOriginal;
        this.isCampanhaSelecionada = isCampanhaSelecionada;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView still holds the previous item's texts and visibilities, so every
        // check below sets both the shown and the hidden state rather than only one.
        View row = convertView;
        if (row == null)
            row = LayoutInflater.from(mContext).inflate(resourceLayout, null);

        final CampanhaPdv itemCampanha = getItem(position);

        if (itemCampanha != null) {

            final LinearLayout areaPercentualCashback = (LinearLayout) row.findViewById(R.id.areaPercentualCashback);
            final LinearLayout areaValorMinimoVendaCashback = (LinearLayout) row.findViewById(R.id.areaValorMinimoVendaCashback);
            final LinearLayout areaValorMaximoAcumuloCashback = (LinearLayout) row.findViewById(R.id.areaValorMaximoAcumuloCashback);

            final LinearLayout areaNomeMoedaPonto = (LinearLayout) row.findViewById(R.id.areaNomeMoedaPonto);
            final LinearLayout areaRelacaoValorPonto = (LinearLayout) row.findViewById(R.id.areaRelacaoValorPonto);


            final LinearLayout btnVerProdutos = (LinearLayout) row.findViewById(R.id.btnVerProdutosCampanha);

            // Cashback areas belong to type 1 only; any other type hides them with GONE so they
            // take no space.
            if (itemCampanha.tipo_campanha == 1) {
                areaPercentualCashback.setVisibility(View.VISIBLE);
                areaValorMinimoVendaCashback.setVisibility(View.VISIBLE);
                areaValorMaximoAcumuloCashback.setVisibility(View.VISIBLE);
            } else {
                areaPercentualCashback.setVisibility(View.GONE);
                areaValorMinimoVendaCashback.setVisibility(View.GONE);
                areaValorMaximoAcumuloCashback.setVisibility(View.GONE);
            }

            // Only type 2 gets the product list button; for other types it is made INVISIBLE here,
            // and the bottom-area block further down may change that to GONE.
            if (itemCampanha.tipo_campanha == 2) {
                btnVerProdutos.setVisibility(View.VISIBLE);
                btnVerProdutos.setOnClickListener(vve -> {
                    final ArrayList<ProdutoCampanha> listProdutosCampanha = itemCampanha.produtosList;
                    AlertDialog.Builder alertDialog;
                    alertDialog = new AlertDialog.Builder(mContext);
                    // The array is filled in list order so that the index passed to the item click
                    // points back to the same ProdutoCampanha; with 3 products, tapping the second
                    // entry reads listProdutosCampanha.get(1).codigo_produto.
                    String[] lstProds = new String[listProdutosCampanha.size()];
                    int i = 0;
                    for (ProdutoCampanha p: listProdutosCampanha) {
                        lstProds[i] = p.toString();
                        i++;
                    }
                    alertDialog.setTitle("Clique em um produto para cópiar o código");
                    // The empty handler is enough, because an AlertDialog button dismisses the
                    // dialog by default.
                    alertDialog.setNegativeButton("Voltar", (dialog, which) -> {
                    });
                    // Ao tocar num produto, copia o código dele
                    alertDialog.setItems(lstProds, (dialog, which) -> FuncoesGlobal.setClipboard(mContext, listProdutosCampanha.get(which).codigo_produto));

                    AlertDialog dialog = alertDialog.create();
                    dialog.show();
                });
            } else {
                btnVerProdutos.setVisibility(View.INVISIBLE);
            }

            // Types 2 and 3 both use points, so both show the coin name and value-per-point areas;
            // type 1 and unknown types hide them.
            if (itemCampanha.tipo_campanha == 3 || itemCampanha.tipo_campanha == 2) {
                areaNomeMoedaPonto.setVisibility(View.VISIBLE);
                areaRelacaoValorPonto.setVisibility(View.VISIBLE);
            } else {
                areaNomeMoedaPonto.setVisibility(View.GONE);
                areaRelacaoValorPonto.setVisibility(View.GONE);
            }

            final TextView lblNomeCampanha = (TextView) row.findViewById(R.id.lblNomeCampanha);
            final TextView lblDescCampanha = (TextView) row.findViewById(R.id.lblDescCampanha);
            final TextView tvValorCashback = (TextView) row.findViewById(R.id.tvValorCashback);
            final TextView tvValorMinimoVendaCashback = (TextView) row.findViewById(R.id.tvValorMinimoVendaCashback);
            final TextView tvValorMaximoAcumuloCashback = (TextView) row.findViewById(R.id.tvValorMaximoAcumuloCashback);

            final ImageView btnRemoverCampanha = (ImageView) row.findViewById(R.id.btnRemoverCampanha);
            final LinearLayout areaCashbackCliente = (LinearLayout) row.findViewById(R.id.areaCashbackCliente);
            final LinearLayout areaBaixo = (LinearLayout) row.findViewById(R.id.areaBaixo);
            final TextView tvValorCashbackCliente = (TextView) row.findViewById(R.id.tvValorCashbackCliente);

            final TextView tvNomeMoedaPonto = (TextView) row.findViewById(R.id.tvNomeMoedaPonto);
            final TextView tvRelacaoValorPonto = (TextView) row.findViewById(R.id.tvRelacaoValorPonto);

            final TextView tvValidadeDiasCashbackPontos = (TextView) row.findViewById(R.id.tvValidadeDiasCashbackPontos);
            final TextView tvValidadeDe = (TextView) row.findViewById(R.id.tvValidadeDe);
            final TextView tvValidoAte = (TextView) row.findViewById(R.id.tvValidoAte);

            final TextView lblValorRetornoCashbackPontosCliente = (TextView) row.findViewById(R.id.lblValorRetornoCashbackPontosCliente);

            final TextView lblRelacaoValorPonto = (TextView) row.findViewById(R.id.lblRelacaoValorPonto);
            // The layout's first caption is kept in the view tag, and the tag is only set while it
            // is empty, so a row relabelled for type 2 still holds the layout's caption for a
            // later type 3 bind.
            if (lblRelacaoValorPonto.getTag() == null)
                lblRelacaoValorPonto.setTag(lblRelacaoValorPonto.getText());

            // Bottom area rules: type 1 shows it only when selected; type 2 always shows it with
            // the product button and, when not selected, hides the remove icon and the customer
            // amount; type 3 shows it only when selected; any other type hides it.
            if (itemCampanha.tipo_campanha == 1 && isCampanhaSelecionada) {
                areaBaixo.setVisibility(View.VISIBLE);
                areaCashbackCliente.setVisibility(View.VISIBLE);
                if (itemCampanha.tipo_campanha == 2) {
                    btnVerProdutos.setVisibility(View.VISIBLE);
                } else {
                    btnVerProdutos.setVisibility(View.GONE);
                }
            } else if (itemCampanha.tipo_campanha == 2) {
                areaBaixo.setVisibility(View.VISIBLE);
                btnVerProdutos.setVisibility(View.VISIBLE);
                if (isCampanhaSelecionada) {
                    areaCashbackCliente.setVisibility(View.VISIBLE);
                } else {
                    btnRemoverCampanha.setVisibility(View.GONE);
                    areaCashbackCliente.setVisibility(View.GONE);
                }
            } else if (itemCampanha.tipo_campanha == 3) {
                btnVerProdutos.setVisibility(View.GONE);
                if (isCampanhaSelecionada) {
                    areaBaixo.setVisibility(View.VISIBLE);
                    areaCashbackCliente.setVisibility(View.VISIBLE);
                } else {
                    areaBaixo.setVisibility(View.GONE);
                }
            } else {
                areaBaixo.setVisibility(View.GONE);
            }

            // Currency formatter for the Brazilian locale, so every amount below prints with that
            // locale's currency symbol and decimal comma.
            NumberFormat nf = NumberFormat.getCurrencyInstance(FuncoesGlobal.localeBrasil);

            if (itemCampanha.tipo_campanha == 1) {
                final String strMinimoVendaCashback = nf.format(itemCampanha.minimo_venda_cashback);
                final String strMaximoRetornoCashback = nf.format(itemCampanha.maximo_retorno_cashback);
                final String strValorReceberVendaCashback = nf.format(itemCampanha.valorMaxReceberCalculado);
                tvValorCashbackCliente.setText(strValorReceberVendaCashback);
                // The percentage is printed with String.valueOf, so a value of 5.0 appears as
                // "5.0" without the currency formatter.
                tvValorCashback.setText(String.valueOf(itemCampanha.valor_percentual_cashback));
                tvValorMinimoVendaCashback.setText(strMinimoVendaCashback);
                tvValorMaximoAcumuloCashback.setText(strMaximoRetornoCashback);
                lblValorRetornoCashbackPontosCliente.setText("CASHBACK CLIENTE: ");
            }

            if (itemCampanha.tipo_campanha == 3) {
                tvNomeMoedaPonto.setText(itemCampanha.nome_moeda);
                tvRelacaoValorPonto.setText(nf.format(itemCampanha.relacao_valor_ponto));
                lblRelacaoValorPonto.setText((CharSequence) lblRelacaoValorPonto.getTag());

                // Points reuse the currency formatter to get two decimal places and the decimal
                // comma, then drop "R$"; valorMaxReceberCalculado feeds both the cashback text and
                // this points text, depending on the type.
                final String strValorReceberVendaPontuacao = nf.format(itemCampanha.valorMaxReceberCalculado).replace("R$", "");

                tvValorCashbackCliente.setText(strValorReceberVendaPontuacao);

                lblValorRetornoCashbackPontosCliente.setText("PONTOS RECEBER CLIENTE: ");
            }

            if (itemCampanha.tipo_campanha == 2) {
                tvNomeMoedaPonto.setText(itemCampanha.nome_moeda);
                // Type 2 shows valor_ponto here, while type 3 shows relacao_valor_ponto in the
                // same field.
                tvRelacaoValorPonto.setText(nf.format(itemCampanha.valor_ponto));

                final String strValorReceberVendaPontuacao = nf.format(itemCampanha.valorMaxReceberCalculado).replace("R$", "");

                // Only type 2 relabels this caption. Type 3 restores the label the layout first
                // had.
                lblRelacaoValorPonto.setText("R$ POR PONTO");
                tvValorCashbackCliente.setText(strValorReceberVendaPontuacao);

                lblValorRetornoCashbackPontosCliente.setText("PONTOS RECEBER CLIENTE: ");
            }


            lblNomeCampanha.setText(itemCampanha.nome_campanha);
            lblDescCampanha.setText(itemCampanha.descricao_campanha);
            // validade_bonificacao is printed as a plain number.
            tvValidadeDiasCashbackPontos.setText(String.valueOf(itemCampanha.validade_bonificacao));
            tvValidadeDe.setText(itemCampanha.validade_de);
            tvValidoAte.setText(itemCampanha.validade_ate);

            // The confirmation is built on Constantes.getCtxAtual() instead of mContext, and that
            // context must be a CaixaActivity, because the SIM handler casts it to one. SIM closes
            // the confirmation and the host dialog before the sale is updated with the campaign,
            // code 2 and the message.
            btnRemoverCampanha.setOnClickListener(v -> {
                AlertDialog dialog = new AlertDialog.Builder(Constantes.getCtxAtual()).create();
                dialog.setTitle("Remover");
                dialog.setMessage("Deseja remover a campanha?");
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (dialogOriginal != null)
                            dialogOriginal.dismiss();
                        // Chama função pra atualizar os valores da venda, removendo a campanha
                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                            CaixaActivity ca = (CaixaActivity) Constantes.getCtxAtual();
                            ca.funcaoAtualizarCampanhaVenda(itemCampanha, 2, "Campanha removida com sucesso!", false);
                        });
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NÃO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            });

            // Asks the JVM for a garbage collection after each row is bound; the request may be
            // ignored.
            System.gc();
        }
        return row;
    }
}
