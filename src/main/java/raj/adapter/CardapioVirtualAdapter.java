/*
 * Shows digital-menu orders (CardapioVirtual) as cards, reusing the delivery order card layout.
 * Each bound card shows the customer name, the order code, the value as currency, the status and a
 * date that is shortened when flagOrientacaoTela is 1. The remove button passes the order to
 * removerPedido, which builds a SIM/NÃO confirmation dialog on the UI thread. A card whose order
 * has no menu sale code is hidden.
 */
package raj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.CardapioVirtual;

import rajtecnologia.pdv.R;

public class CardapioVirtualAdapter extends RecyclerView.Adapter<CardapioVirtualAdapter.ViewHolder>{

    private List<CardapioVirtual> cardapioList;
    private Context mCtx;
    /**
     * Kept from the constructor but not read by the code shown here.
     */
    private AlertDialog mDialog;

    public CardapioVirtualAdapter(List<CardapioVirtual> gifts, Context context, AlertDialog alertDialog) {
        mCtx = context;
        cardapioList = gifts;
        mDialog = alertDialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_pedido_delivery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CardapioVirtual cv = cardapioList.get(position);
        if (cv != null) {
            // An item without a menu sale code is hidden, and none of the holder's views
            // or listeners are updated.
            if (cv.codigo_venda_cardapio == null || cv.codigo_venda_cardapio.trim().equals("")) {
                holder.itemView.setVisibility(View.INVISIBLE);
                return;
            }
            // A recycled holder may have been hidden for a blank item, so visibility is restored
            // before binding.
            holder.itemView.setVisibility(View.VISIBLE);

            // The background and the description text both use the library's colorPrimaryDark
            // resource.
            holder.viewBg.setBackgroundColor(mCtx.getResources().getColor(com.library.R.color.colorPrimaryDark));
            holder.lblDescDelivery.setTextColor(mCtx.getResources().getColor(com.library.R.color.colorPrimaryDark));
            holder.lblDescDelivery.setText("CARDÁPIO DIGITAL (" + cv.nome_cliente + ")");
            // The generic sale-code label is hidden, and the menu order code goes in
            // lblPedidoDelivery instead.
            holder.lblCodVenda.setVisibility(View.GONE);
            holder.lblPedidoDelivery.setText(cv.codigo_venda_cardapio);
            holder.lblValorPedido.setText(FuncoesGlobal.doubleToReal(cv.valor));
            holder.lblStatusPedido.setText(cv.status_descricao);
            String dataPedido;
            // When flagOrientacaoTela is 1, only the second space-separated piece of data_venda is
            // shown; data_venda must then contain a space, or index 1 is out of bounds. Otherwise
            // the whole value is shown.
            if (Constantes.flagOrientacaoTela == 1) {
                String[] strDatas = cv.data_venda.split(" ");
                dataPedido = strDatas[1];
                holder.lblDataPedido.setText(dataPedido);
            } else {
                dataPedido = cv.data_venda;
                holder.lblDataPedido.setText(dataPedido);
            }

            holder.cardPedidoDelivery.setOnClickListener(v -> {
                ((Activity) mCtx).runOnUiThread(() -> {});
                System.gc();
            });

            // Exceptions from removerPedido are printed, so a failure does not escape the click
            // handler.
            holder.btnRemoverPedido.setOnClickListener(v -> {
                try {
                    removerPedido(cv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.gc();
            });
        }
    }

    @Override
    public int getItemCount() {
        return cardapioList.size();
    }

    /**
     * Linear search that returns the first non-null entry whose codigo_venda_cardapio equals
     * codigo. It returns null for a null list, a null code or no match.
     */
    private static CardapioVirtual getObjectInList(Iterable<CardapioVirtual> lstDelivery, String codigo) {
        if (lstDelivery == null || codigo == null)
            return null;

        try {
            for (CardapioVirtual d : lstDelivery) {
                if (d != null && codigo.equals(d.codigo_venda_cardapio))
                    return d;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        View viewBg;
        LinearLayout cardPedidoDelivery;
        TextView lblCodVenda;
        TextView lblPedidoDelivery;
        TextView lblDescDelivery;
        TextView lblValorPedido;
        TextView lblStatusPedido;
        TextView lblDataPedido;
        LinearLayout btnRemoverPedido;

        private ViewHolder(View itemView) {
            super(itemView);
            viewBg = itemView.findViewById(R.id.viewBg);
            cardPedidoDelivery = itemView.findViewById(R.id.cardPedidoDelivery);
            lblCodVenda = itemView.findViewById(R.id.lblCodVenda);
            lblPedidoDelivery = itemView.findViewById(R.id.lblPedidoDelivery);
            lblDescDelivery = itemView.findViewById(R.id.lblDescDelivery);
            lblValorPedido = itemView.findViewById(R.id.lblValorPedido);
            lblStatusPedido = itemView.findViewById(R.id.lblStatusPedido);
            lblDataPedido = itemView.findViewById(R.id.lblDataPedido);
            btnRemoverPedido = itemView.findViewById(R.id.btnRemoverPedido);
        }
    }

    /**
     * A null order returns without showing anything. The dialog is built inside runOnUiThread, so
     * the call is safe to make from a non-UI thread. NÃO dismisses it.
     */
    private void removerPedido(CardapioVirtual cardapioVirtual) {
        if (cardapioVirtual == null)
            return;

        ((Activity) mCtx).runOnUiThread(() -> {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                builder.setMessage("Deseja rejeitar o pedido do Cardápio Digital, N° " + cardapioVirtual.codigo_venda_cardapio + "?");
                builder.setPositiveButton(TextosIdiomas.str_sim, (dialogInterface, i) -> System.gc());
                builder.setNeutralButton(TextosIdiomas.str_nao, (dialogInterface, i) -> dialogInterface.dismiss());
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
