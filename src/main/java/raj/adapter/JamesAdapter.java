/*
 * Shows a list of PedidoJames orders as delivery cards in a RecyclerView and attaches each order's
 * actions to its card. onBindViewHolder fills a ViewHolder from the order at a position and wires
 * three click targets. The accept button branches on the order's status, the remove button opens a
 * cancellation dialog, and the card itself shows the order's ID and sale code. Every dialog is
 * built inside runOnUiThread on mCtx, so the context passed in must be an Activity. The
 * cancellation dialog fills its spinner from the shared list Constantes.arrMotivoCancelamentoJames
 * and checks the chosen reason against it.
 */
package raj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.CancelamentoDelivery;
import raj.model.PedidoJames;

import rajtecnologia.pdv.R;

public class JamesAdapter extends RecyclerView.Adapter<JamesAdapter.ViewHolder> {

    /**
     * Read by position on every bind and by getItemCount. The adapter holds the caller's list
     * reference, so later changes to it appear only after the RecyclerView is told to rebind.
     */
    private List<PedidoJames> jamesList;
    private Context mCtx;
    private AlertDialog mDialog;

    // construtor da classe
    public JamesAdapter(List<PedidoJames> jamesList, Context mCtx, AlertDialog mDialog){
        this.mCtx = mCtx;
        this.jamesList = jamesList;
        this.mDialog = mDialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_pedido_delivery, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position){

        // There is no bounds check here because RecyclerView only passes positions below
        // getItemCount, which is jamesList.size().
        PedidoJames pedido = jamesList.get(position);

        // A null order or a blank codigo_venda clears the holder's texts and listeners, so a
        // recycled card keeps nothing of the row it showed before.
        if (pedido != null && pedido.codigo_venda != null && !pedido.codigo_venda.trim().equals("")) {

            viewHolder.viewBg.setBackgroundColor(mCtx.getResources().getColor(R.color.james));
            viewHolder.lblDescDelivery.setTextColor(mCtx.getResources().getColor(R.color.james));

            viewHolder.lblDescDelivery.setText("James Delivery");
            viewHolder.lblCodVenda.setText(pedido.codigo_venda);
            viewHolder.lblPedidoDelivery.setText(pedido.codigo_pedido_james);
            viewHolder.lblValorPedido.setText(FuncoesGlobal.doubleToReal(pedido.valor));
            viewHolder.lblStatusPedido.setText(pedido.status_descricao);

            // In mode 1, data_venda is split on spaces and its first two pieces are used. For a
            // value "A B", the date label shows B and the header becomes "James Delivery (A)". The
            // value needs at least one space, since arrDados[1] is read.
            if (Constantes.flagOrientacaoTela == 1) {
                String[] arrDados = pedido.data_venda.split(" ");
                viewHolder.lblDataPedido.setText(arrDados[1]);
                viewHolder.lblDescDelivery.setText("James Delivery" + " (" + arrDados[0] + ")");
            }
            else {
                viewHolder.lblDataPedido.setText(pedido.data_venda);
            }

            // The listener closes over this bind's pedido, so it acts on the order shown when the
            // card was bound. Status 1 goes to abrirPedidoJames, status 2 goes to
            // confirmarEntregaJames, and any other status does nothing. Exceptions are printed and
            // swallowed so a failing action does not end the click handler abruptly.
            viewHolder.btnAceitarPedido.setOnClickListener(v -> {
                try {

                    if (pedido.status == 1)
                        abrirPedidoJames(pedido);

                    else if (pedido.status == 2) {
                        confirmarEntregaJames(pedido);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                System.gc();
            });

            // The remove button is shown and wired only for status 1. For any other status it is
            // made INVISIBLE, which keeps its space in the card's layout.
            if (pedido.status == 1) {
                viewHolder.btnRemoverPedido.setVisibility(View.VISIBLE);
                viewHolder.btnRemoverPedido.setOnClickListener((v) -> {
                    try {
                        removerPedido(pedido);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    System.gc();
                });
            }
            else {
                viewHolder.btnRemoverPedido.setVisibility(View.INVISIBLE);
            }

            // Tapping the card builds a two-line text with the James order ID and the sale code
            // and passes it to FuncoesGlobal.AtivaDialogHandler on the UI thread.
            viewHolder.cardPedidoDelivery.setOnClickListener((v) -> {
                try {

                    // mensagem para o usuario
                    ((Activity) mCtx).runOnUiThread(() -> {
                        try {
                            StringBuilder strBuild = new StringBuilder();
                            strBuild.append("ID: ").append(pedido.codigo_pedido_james).append("\n");
                            strBuild.append("Cod. Venda: ").append(pedido.codigo_venda);

                            FuncoesGlobal.AtivaDialogHandler(1, "", strBuild.toString(), 0,0);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                System.gc();
            });
        }
        else {
            viewHolder.lblDescDelivery.setText("James Delivery");
            viewHolder.lblCodVenda.setText("");
            viewHolder.lblPedidoDelivery.setText("");
            viewHolder.lblValorPedido.setText("");
            viewHolder.lblStatusPedido.setText("");
            viewHolder.lblDataPedido.setText("");
            viewHolder.btnAceitarPedido.setOnClickListener(null);
            viewHolder.btnRemoverPedido.setOnClickListener(null);
            viewHolder.btnRemoverPedido.setVisibility(View.INVISIBLE);
            viewHolder.cardPedidoDelivery.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // Null and blank entries are counted too; onBindViewHolder shows them as emptied cards.
        return jamesList.size();
    }

    // classe que extende RecyclerView.ViewHolder
    static class ViewHolder extends RecyclerView.ViewHolder{
        View viewBg;
        LinearLayout cardPedidoDelivery;
        TextView lblCodVenda;
        TextView lblPedidoDelivery;
        TextView lblDescTipoDelivery;
        TextView lblDescDelivery;
        TextView lblValorPedido;
        TextView lblStatusPedido;
        TextView lblDataPedido;
        LinearLayout btnAceitarPedido;
        LinearLayout btnRemoverPedido;

        /**
         * Each view is looked up once per holder so binding does not repeat findViewById. An id
         * missing from the inflated layout leaves its field null.
         */
        private ViewHolder(View itemView) {
            super(itemView);
            viewBg = itemView.findViewById(R.id.viewBg);
            cardPedidoDelivery = (LinearLayout) itemView.findViewById(R.id.cardPedidoDelivery);
            lblCodVenda = (TextView) itemView.findViewById(R.id.lblCodVenda);
            lblPedidoDelivery = (TextView) itemView.findViewById(R.id.lblPedidoDelivery);
            lblDescTipoDelivery = (TextView) itemView.findViewById(R.id.lblDescTipoDelivery);
            lblDescDelivery = (TextView) itemView.findViewById(R.id.lblDescDelivery);
            lblValorPedido = (TextView) itemView.findViewById(R.id.lblValorPedido);
            lblStatusPedido = (TextView) itemView.findViewById(R.id.lblStatusPedido);
            lblDataPedido = (TextView) itemView.findViewById(R.id.lblDataPedido);
            btnAceitarPedido = (LinearLayout) itemView.findViewById(R.id.btnAceitarPedido);
            btnRemoverPedido = (LinearLayout) itemView.findViewById(R.id.btnRemoverPedido);
        }
    }

    /**
     * Walks the list and returns the first non-null order whose codigo_pedido_james equals
     * codigoPedido exactly, a case-sensitive match. A null list or code, no match, or an exception
     * while iterating all give null.
     */
    private static PedidoJames getObjectInList(Iterable<PedidoJames> list, String codigoPedido){
        if (list == null || codigoPedido == null)
            return null;

        try {
            for (PedidoJames item : list){
                if (item != null && codigoPedido.equals(item.codigo_pedido_james)) {
                    return item;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private void abrirPedidoJames(PedidoJames pedido) {
        if (pedido == null)
            return;

        ((Activity) mCtx).runOnUiThread(() -> System.gc());
    }

    /**
     * Posts a confirmation to the UI thread that names the order's James ID. The neutral "no"
     * button dismisses it.
     */
    private void confirmarEntregaJames(PedidoJames pedido) {
        if (pedido == null)
            return;

        ((Activity)mCtx).runOnUiThread(() -> {
            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                builder.setMessage("Deseja realizar a entrega do pedido " + pedido.codigo_pedido_james + "?");
                builder.setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> System.gc());

                builder.setNeutralButton(TextosIdiomas.str_nao,(dialog, which) -> {
                    dialog.dismiss();
                });

                builder.show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Opens the cancellation dialog inflated from dialog_cancelamento_delivery. builder.create()
     * is used instead of show() so the close and cancel listeners can capture the dialog and
     * dismiss it. The dialog is shown only after every listener is in place.
     */
    private void removerPedido(PedidoJames pedido) {
        if (pedido == null)
            return;

        ((Activity)mCtx).runOnUiThread(() -> {
            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                Activity ctx = (Activity) mCtx;
                View view = ctx.getLayoutInflater().inflate(R.layout.dialog_cancelamento_delivery, null);

                builder.setView(view);
                AlertDialog dialog = builder.create();
                ImageView btnFecharDialog = (ImageView) view.findViewById(R.id.btnFecharDialog);
                btnFecharDialog.setOnClickListener(v -> {
                    try {
                        dialog.dismiss();
                        System.gc();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });

                TextView lblTituloDialog = (TextView) view.findViewById(R.id.lblTituloDialog);
                lblTituloDialog.setText("Cancelar pedido: James Delivery.");

                final LinearLayout areaObservacao = (LinearLayout) view.findViewById(R.id.areaObservacao);
                final EditText edtObservacao = (EditText) view.findViewById(R.id.edtObservacao);

                final Spinner spnMotivoCancelamento = (Spinner) view.findViewById(R.id.spnMotivoCancelamento);

                // carregar o spinner do motivo de cancelamento
                iniciarComboMotivoCancelamentoJames(spnMotivoCancelamento, areaObservacao);

                LinearLayout btnCancelarPedido = (LinearLayout) view.findViewById(R.id.btnCancelarPedido);
                btnCancelarPedido.setOnClickListener((v) -> {
                    try {

                        // The selected position is resolved against
                        // Constantes.arrMotivoCancelamentoJames, the same list the spinner was
                        // filled from. The indexes line up only while that list stays unchanged
                        // during the dialog.
                        final CancelamentoDelivery itemSelecionado = FuncoesGlobal.getMotivoCancelamentoSelecionado(spnMotivoCancelamento, Constantes.arrMotivoCancelamentoJames);
                        // The dialog closes only for a reason with tipo_delivery 4. With no reason
                        // found (null) or any other type, the click leaves it open.
                        if (itemSelecionado != null && itemSelecionado.tipo_delivery == 4) {

                            final String strObservacao = edtObservacao.getText().toString().trim();
                            // observacao obrigatoria para este motivo
                            if (itemSelecionado.exibir_observacao == 1) {
                                // When an observation is required, blank text returns before
                                // dismiss. That keeps the dialog open so the user can type one.
                                if (strObservacao.trim().equals(""))
                                    return;
                            }

                            dialog.dismiss();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    System.gc();
                });

                dialog.show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Fills the reason spinner with each entry's descricao in list order, so a spinner position is
     * also an index into Constantes.arrMotivoCancelamentoJames. With a null spinner or a null or
     * empty list, it returns and the spinner gets no adapter.
     */
    private void iniciarComboMotivoCancelamentoJames(Spinner spnMotivoCancelamento, final LinearLayout areaObservacao) {
        if (spnMotivoCancelamento == null || Constantes.arrMotivoCancelamentoJames == null || Constantes.arrMotivoCancelamentoJames.size() == 0)
            return;

        String[] arrItems = new String[Constantes.arrMotivoCancelamentoJames.size()];
        for (int i = 0; i < Constantes.arrMotivoCancelamentoJames.size(); i++) {
            arrItems[i] = Constantes.arrMotivoCancelamentoJames.get(i).descricao;
        }

        // The spinner adapter is built from Constantes.getCtxAtual(), not from mCtx.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Constantes.getCtxAtual(), android.R.layout.simple_spinner_item, arrItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnMotivoCancelamento.setAdapter(adapter);
        spnMotivoCancelamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // In mode 1 the selected item's text is set to size 10. The view here is the
                // TextView from simple_spinner_item, which is why the cast holds.
                if (Constantes.flagOrientacaoTela == 1)
                    ((TextView) view).setTextSize(10f);

                try {

                    if (Constantes.arrMotivoCancelamentoJames != null && Constantes.arrMotivoCancelamentoJames.size() > 0) {
                        // The observation area becomes VISIBLE only when the chosen reason has
                        // tipo_delivery 4 and exibir_observacao 1, the same pair the cancel button
                        // checks before requiring text. Every other reason hides it with GONE.
                        final CancelamentoDelivery cancelamento = Constantes.arrMotivoCancelamentoJames.get(position);
                        if (cancelamento.tipo_delivery == 4 && cancelamento.exibir_observacao == 1) {
                            areaObservacao.setVisibility(View.VISIBLE);
                        }
                        else
                            areaObservacao.setVisibility(View.GONE);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
