/*
 * Binds a list of PedidoDelivery orders to cards in a RecyclerView and lets the user print a sale
 * from its card. onBindViewHolder first blanks the recycled card, then fills it only for orders
 * with a non-blank codigo_venda: a label and color chosen from tipo_delivery, the sale and
 * delivery numbers, the formatted value, the status, the date and the order-type text. The print
 * button opens a confirmation dialog through imprimirPedido, and confirming calls
 * CaixaActivity.imprimirVenda with the sale code and the dialog passed in at construction. The
 * context must be a CaixaActivity for the print path to work.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.PedidoDelivery;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

public class DeliveryAdapter extends RecyclerView.Adapter<DeliveryAdapter.ViewHolder> {

    /**
     * Used for colors, the UI thread and the confirmation dialog; imprimirPedido casts it to
     * Activity and then to CaixaActivity.
     */
    private final Context mCtx;
    private final List<PedidoDelivery> deliveryList;
    /**
     * Neither shown nor dismissed here; it is only handed on to CaixaActivity.imprimirVenda when
     * the user confirms a print.
     */
    private final AlertDialog mDialog;

    public DeliveryAdapter(List<PedidoDelivery> deliveries, Context mCtx, AlertDialog mDialog) {
        this.mCtx = mCtx;
        this.deliveryList = deliveries;
        this.mDialog = mDialog;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.card_pedido_delivery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // A null entry, or one without a codigo_venda, keeps the cleared card with the print
        // button hidden.
        final PedidoDelivery pedido = deliveryList.get(position);

        // The card is cleared first; only orders with a non-blank codigo_venda are bound.
        viewHolder.btnPrintPedido.setOnClickListener(null);
        viewHolder.btnPrintPedido.setVisibility(View.GONE);
        viewHolder.lblDescDelivery.setText("");
        viewHolder.lblCodVenda.setText("");
        viewHolder.lblPedidoDelivery.setText("");
        viewHolder.lblValorPedido.setText("");
        viewHolder.lblStatusPedido.setText("");
        viewHolder.lblDataPedido.setText("");
        viewHolder.lblDescTipoDelivery.setText("");
        if (pedido != null) {
            if (pedido.codigo_venda != null && !pedido.codigo_venda.trim().equals("")) {

                // The accept and remove buttons are hidden only in this branch, so a card for an
                // order without a codigo_venda keeps whatever visibility the layout or an earlier
                // binding left.
                viewHolder.btnAceitarPedido.setVisibility(View.GONE);
                viewHolder.btnRemoverPedido.setVisibility(View.GONE);
                viewHolder.btnPrintPedido.setVisibility(View.VISIBLE);

                // tipo_delivery picks the label text and one color that is shared by the
                // background strip and the label. Codes 1 to 6, 14 and 15 each have their own
                // label; any other code, including 0, falls through to the normal-order label in
                // blue_pdv.
                if (pedido.tipo_delivery == 1) {
                    viewHolder.lblDescDelivery.setText("IFood");
                    viewHolder.viewBg.setBackgroundColor(mCtx.getResources().getColor(R.color.red));
                    viewHolder.lblDescDelivery.setTextColor(mCtx.getResources().getColor(R.color.red));
                } else if (pedido.tipo_delivery == 2) {
                    viewHolder.lblDescDelivery.setText("Uber Eats");
                    viewHolder.viewBg.setBackgroundColor(mCtx.getResources().getColor(com.library.R.color.black));
                    viewHolder.lblDescDelivery.setTextColor(mCtx.getResources().getColor(com.library.R.color.black));
                } else if (pedido.tipo_delivery == 3) {
                    viewHolder.lblDescDelivery.setText("Rappi");
                    viewHolder.viewBg.setBackgroundColor(mCtx.getResources().getColor(R.color.rappi));
                    viewHolder.lblDescDelivery.setTextColor(mCtx.getResources().getColor(R.color.rappi));
                } else if (pedido.tipo_delivery == 4) {
                    viewHolder.lblDescDelivery.setText("James");
                    viewHolder.viewBg.setBackgroundColor(mCtx.getResources().getColor(R.color.james));
                    viewHolder.lblDescDelivery.setTextColor(mCtx.getResources().getColor(R.color.james));
                } else if (pedido.tipo_delivery == 5) {
                    viewHolder.lblDescDelivery.setText("Quero Delivery");
                    viewHolder.viewBg.setBackgroundColor(mCtx.getResources().getColor(R.color.quero_delivery));
                    viewHolder.lblDescDelivery.setTextColor(mCtx.getResources().getColor(R.color.quero_delivery));
                } else if (pedido.tipo_delivery == 6) {
                    viewHolder.lblDescDelivery.setText("CornerShop");
                    viewHolder.viewBg.setBackgroundColor(mCtx.getResources().getColor(R.color.corner_shop));
                    viewHolder.lblDescDelivery.setTextColor(mCtx.getResources().getColor(R.color.corner_shop));
                } else if (pedido.tipo_delivery == 14) {
                    viewHolder.lblDescDelivery.setText("Neemo");
                    viewHolder.viewBg.setBackgroundColor(mCtx.getResources().getColor(R.color.neemo));
                    viewHolder.lblDescDelivery.setTextColor(mCtx.getResources().getColor(R.color.neemo));
                } else if (pedido.tipo_delivery == 15) {
                    // Code 15 takes its label from Constantes.descricaoRAJEcommerce instead of a
                    // fixed text.
                    viewHolder.lblDescDelivery.setText(Constantes.descricaoRAJEcommerce);
                    viewHolder.viewBg.setBackgroundColor(mCtx.getResources().getColor(R.color.raj_logo));
                    viewHolder.lblDescDelivery.setTextColor(mCtx.getResources().getColor(R.color.raj_logo));
                } else {
                    viewHolder.lblDescDelivery.setText("Pedido Normal");
                    viewHolder.viewBg.setBackgroundColor(mCtx.getResources().getColor(R.color.blue_pdv));
                    viewHolder.lblDescDelivery.setTextColor(mCtx.getResources().getColor(R.color.blue_pdv));
                }

                viewHolder.lblCodVenda.setText(pedido.codigo_venda);
                viewHolder.lblPedidoDelivery.setText(pedido.numero_delivery);
                // FuncoesGlobal.doubleToReal turns the numeric valor into display text.
                viewHolder.lblValorPedido.setText(FuncoesGlobal.doubleToReal(pedido.valor));
                viewHolder.lblStatusPedido.setText(pedido.status_descricao);

                // When flagOrientacaoTela is 1, only the second space-separated token of
                // data_venda is shown, so a date and a time separated by one space display as just
                // the time. Any other flag shows the full text.
                if (Constantes.flagOrientacaoTela == 1) {
                    String[] result = pedido.data_venda.split(" ");
                    viewHolder.lblDataPedido.setText(result[1]);
                } else {
                    viewHolder.lblDataPedido.setText(pedido.data_venda);
                }

                // A null or blank desc_tipo_pedido leaves the label empty, the same as the initial
                // clearing.
                if (pedido.desc_tipo_pedido != null && !pedido.desc_tipo_pedido.trim().equals(""))
                    viewHolder.lblDescTipoDelivery.setText(pedido.desc_tipo_pedido);
                else
                    viewHolder.lblDescTipoDelivery.setText("");

                // The listener captures this pedido, so the button prints the order the card was
                // last bound to. Errors from the dialog are printed, not thrown.
                viewHolder.btnPrintPedido.setOnClickListener(v -> {
                    try {
                        imprimirPedido(pedido);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.gc();
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including null entries and those without codigo_venda, which show
        // an empty card.
        return deliveryList.size();
    }

    /**
     * Looks up each view of card_pedido_delivery once per inflated card, so binding makes no
     * findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout cardPedidoDelivery;
        View viewBg;
        TextView lblCodVenda;
        TextView lblPedidoDelivery;
        TextView lblDescTipoDelivery;
        TextView lblDescDelivery;
        TextView lblValorPedido;
        TextView lblStatusPedido;
        TextView lblDataPedido;
        LinearLayout btnAceitarPedido;
        LinearLayout btnRemoverPedido;
        LinearLayout btnPrintPedido;

        private ViewHolder(View itemView) {
            super(itemView);
            viewBg = itemView.findViewById(R.id.viewBg);
            cardPedidoDelivery = itemView.findViewById(R.id.cardPedidoDelivery);
            lblCodVenda = itemView.findViewById(R.id.lblCodVenda);
            lblPedidoDelivery = itemView.findViewById(R.id.lblPedidoDelivery);
            lblDescTipoDelivery = itemView.findViewById(R.id.lblDescTipoDelivery);
            lblDescDelivery = itemView.findViewById(R.id.lblDescDelivery);
            lblValorPedido = itemView.findViewById(R.id.lblValorPedido);
            lblStatusPedido = itemView.findViewById(R.id.lblStatusPedido);
            lblDataPedido = itemView.findViewById(R.id.lblDataPedido);
            btnAceitarPedido = itemView.findViewById(R.id.btnAceitarPedido);
            btnRemoverPedido = itemView.findViewById(R.id.btnRemoverPedido);
            btnPrintPedido = itemView.findViewById(R.id.btnPrintPedido);
        }
    }


    /**
     * Null orders are ignored; the confirmation dialog is built on the UI thread through the
     * Activity cast of mCtx.
     */
    private void imprimirPedido(final PedidoDelivery pedido) {
        if (pedido == null) return;

        ((Activity) mCtx).runOnUiThread(() -> {
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mCtx);
                alertDialogBuilder.setMessage("Deseja imprimir a venda: " + pedido.codigo_venda + "?");
                // Yes prints the sale by its codigo_venda, passing the adapter's mDialog and a
                // fixed 0 as the third argument; any exception from the call is printed.
                alertDialogBuilder.setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> {
                    try {
                        ((CaixaActivity) mCtx).imprimirVenda(pedido.codigo_venda, mDialog, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.gc();
                });

                // No sits in the neutral slot and only closes the confirmation; the dialog has no
                // negative button.
                alertDialogBuilder.setNeutralButton(TextosIdiomas.str_nao, (dialog, which) -> {
                    dialog.dismiss();
                });

                alertDialogBuilder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.gc();
        });
    }
}
