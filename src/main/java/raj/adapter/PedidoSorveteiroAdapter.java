/*
 * Binds a list of PedidoSorveteiro orders to RecyclerView cards that show the sale code, the name
 * from getSorveteiro(), the value and the sale date. Each card has two actions. Accepting closes
 * the dialog that holds the list and hands the order to the CaixaActivity. Printing first asks for
 * confirmation, then asks that activity to print the sale. The context must be a
 * raj.view.CaixaActivity, because both actions cast it to that type. A null order or one with a
 * blank sale code gets an empty card with no click actions.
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

import java.util.List;

import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.PedidoSorveteiro;

import rajtecnologia.pdv.R;

public class PedidoSorveteiroAdapter extends RecyclerView.Adapter<PedidoSorveteiroAdapter.ViewHolder> {

    //this context is the CaixaActivity that handles the card actions
    private Context mCtx;
    /**
     * Dialog that contains this list; accepting an order dismisses it, and printing passes it to
     * CaixaActivity.imprimirVenda.
     */
    private AlertDialog mDialog;

    //we are storing all the orders in a list
    private List<PedidoSorveteiro> pedidoSorveteiroList;

    //getting the order list, context and dialog with constructor
    public PedidoSorveteiroAdapter(List<PedidoSorveteiro> pedidoSorveteiroList, Context mCtx,AlertDialog mDialog) {
        // The click handlers cast this to raj.view.CaixaActivity; for any other context the
        // ClassCastException is caught and only printed.
        this.mCtx = mCtx;
        this.pedidoSorveteiroList = pedidoSorveteiroList;
        this.mDialog = mDialog;
    }

    @Override
    public PedidoSorveteiroAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflating and returning our view holder
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the card to the list itself; the parent
        // is still used for layout params.
        View view = inflater.inflate(R.layout.card_pedido_sorveteiro, parent, false);
        return new PedidoSorveteiroAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        //getting the order of the specified position
        final PedidoSorveteiro sorveteiro = pedidoSorveteiroList.get(position);
        // A card is filled only for a non-null order whose sale code is not blank after trimming;
        // for example "  " falls through to the empty-card branch.
        if(sorveteiro != null && sorveteiro.getCodigoVenda() != null && !sorveteiro.getCodigoVenda().trim().equals("")) {
            //binding the data with the viewholder views
            viewHolder.lblCodVenda.setText(sorveteiro.getCodigoVenda());
            viewHolder.lblNomeCliente.setText(sorveteiro.getSorveteiro().getNome());
            // Value and date go through FuncoesGlobal formatters for currency and date display
            // rather than raw toString.
            viewHolder.lblValorPedido.setText(FuncoesGlobal.doubleToReal(sorveteiro.getValor()));
            viewHolder.lblDataPedido.setText(FuncoesGlobal.formatarDataBR(sorveteiro.getDataVenda()));

            viewHolder.btnAceitarPedido.setOnClickListener(view -> {
                try {
                    // The list dialog is closed before the activity receives the order, so it does
                    // not stay open over whatever the activity does next.
                    mDialog.dismiss();
                    ((raj.view.CaixaActivity)mCtx).onClickPedidoSorveteiroCard(sorveteiro);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.gc();
            });

            viewHolder.btnPrintPedido.setOnClickListener(view -> {
                try {
                    imprimirPedido(sorveteiro);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.gc();
            });
        } else {
            // Holders are recycled, so text and listeners from an earlier order must be cleared;
            // otherwise a blank card would still act on the previous order.
            viewHolder.lblCodVenda.setText("");
            viewHolder.lblNomeCliente.setText("");
            viewHolder.lblValorPedido.setText("");
            viewHolder.lblDataPedido.setText("");
            viewHolder.btnAceitarPedido.setOnClickListener(null);
            viewHolder.btnPrintPedido.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // Null entries count too; each one shows up as an empty card.
        return pedidoSorveteiroList.size();
    }

    static
    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout btnAceitarPedido,btnPrintPedido;
        TextView lblCodVenda,lblNomeCliente,lblValorPedido,lblDataPedido;

        /**
         * Each view is looked up once per holder, so onBindViewHolder does not search the layout
         * on every bind.
         */
        private ViewHolder(View itemView) {
            super(itemView);
            btnAceitarPedido = itemView.findViewById(R.id.btnAceitarPedido);
            btnPrintPedido = itemView.findViewById(R.id.btnPrintPedido);
            lblCodVenda = itemView.findViewById(R.id.lblCodVenda);
            lblNomeCliente = itemView.findViewById(R.id.lblNomeCliente);
            lblValorPedido = itemView.findViewById(R.id.lblValorPedido);
            lblDataPedido = itemView.findViewById(R.id.lblDataPedido);
        }
    }

    /**
     * A null order returns without showing anything.
     */
    private void imprimirPedido(PedidoSorveteiro sorveteiro) {
        if(sorveteiro == null){
            return;
        }
        ((Activity) mCtx).runOnUiThread(() -> {
            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                builder.setMessage("Deseja imprimir o pedido do sorveteiro, N.: " + sorveteiro.getCodigoVenda()+"?");
                builder.setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> {
                    // "Yes" sends the sale code, the list dialog and the constant 1 to
                    // CaixaActivity.imprimirVenda; any exception there is only printed.
                    try {
                        ((raj.view.CaixaActivity)mCtx).imprimirVenda(sorveteiro.getCodigoVenda(), mDialog, 1);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    System.gc();
                });
                // "No" closes only the confirmation, and the list dialog stays open.
                builder.setNeutralButton(TextosIdiomas.str_nao, (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
            System.gc();
        });
    }

}
