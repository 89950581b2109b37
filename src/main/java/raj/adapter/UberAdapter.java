/*
 * Binds a list of Uber Eats orders to cards in a RecyclerView and sends each card's actions back
 * to the host CaixaActivity. onBindViewHolder fills each card and attaches up to three click
 * handlers. The accept button opens the order or confirms its delivery, depending on its status.
 * The remove button opens a cancellation dialog, and tapping the card shows the order IDs. Each
 * action is posted to the UI thread through mCtx cast to Activity, and the hand-offs cast it to
 * CaixaActivity. The cancellation reasons come from the shared list
 * Constantes.arrMotivoCancelamentoUber, which fills the spinner and is passed to the lookup of the
 * selected reason.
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
import raj.model.PedidoUber;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

//Adapter da lista de "pedidos da uber".
public class UberAdapter extends RecyclerView.Adapter<UberAdapter.ViewHolder> {
    //Variáveis.
    private final Context mCtx;
    private final List<PedidoUber> uberList;
    /**
     * The delivery-orders dialog that hosts this list. It is never shown or dismissed here, only
     * passed to the CaixaActivity callbacks that open, confirm or reject an order.
     */
    private final AlertDialog mDialog;

    /**
     * The list is kept by reference, so later changes the caller makes to it are what getItemCount
     * and binding see once the adapter is notified.
     */
    public UberAdapter(List<PedidoUber> uberList, Context mCtx, AlertDialog dialogPedidoDelivery) {
        this.mCtx = mCtx;
        this.uberList = uberList;
        this.mDialog = dialogPedidoDelivery;
    }

    @Override
    public UberAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated with attachToRoot false, as RecyclerView requires, while the parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.card_pedido_delivery, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UberAdapter.ViewHolder holder, int position) {
        //Recupera o pedido do Uber selecionado.
        final PedidoUber uberSelecionado = uberList.get(position);
        // An empty slot (a null order or a blank sale code) is made INVISIBLE rather than GONE. It
        // keeps its place in the list but shows nothing and gets no click handlers from this
        // binding.
        if ( (uberSelecionado == null) || (uberSelecionado.codigo_venda == null) || uberSelecionado.codigo_venda.trim().equals("") ) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        // Needed because holders are recycled: a holder hidden for an empty slot must be shown
        // again when it is reused for a real order.
        holder.itemView.setVisibility(View.VISIBLE);

        //Cor e descrição do tipo de delivery.
        holder.viewBg.setBackgroundColor( mCtx.getResources().getColor(com.library.R.color.black) );
        holder.lblDescDelivery.setTextColor(mCtx.getResources().getColor(com.library.R.color.black));
        holder.lblDescDelivery.setText("Uber Eats");
        //Código da Venda.
        holder.lblCodVenda.setText( uberSelecionado.codigo_venda );
        //Pedido do Uber.
        holder.lblPedidoDelivery.setText( uberSelecionado.codigo_pedido_uber );
        //Valor.
        String valorPedido = FuncoesGlobal.doubleToReal( uberSelecionado.valor );
        holder.lblValorPedido.setText( valorPedido );
        //Status do pedido.
        holder.lblStatusPedido.setText( uberSelecionado.status_descricao );
        //Com flagOrientacaoTela == 1, a data será somente o horário.
        if (Constantes.flagOrientacaoTela == 1) {
            // When flagOrientacaoTela is 1, only the second space-separated piece of data_venda is
            // shown; for example, "dia hora" shows just "hora". Otherwise the full string is
            // shown.
            String[] dataVenda = uberSelecionado.data_venda.split(" ");
            //Data.
            holder.lblDataPedido.setText(dataVenda[1]);
            //Descrição do tipo de delivery.
            holder.lblDescDelivery.setText("Uber Eats");
        }else {
            holder.lblDataPedido.setText( uberSelecionado.data_venda );
        }
        //Se a descrição do tipo de tempo de entrega não for nulo ou vazio, carrega o texto.
        if ( (uberSelecionado.desc_tipo_pedido != null) && !uberSelecionado.desc_tipo_pedido.trim().equals("") ) {
            holder.lblDescTipoDelivery.setText(uberSelecionado.desc_tipo_pedido);
        }else{
            // Cleared explicitly so a recycled card does not keep the previous order's
            // delivery-type text.
            holder.lblDescTipoDelivery.setText("");
        }

        //Click aceitar o pedido.
        holder.btnAceitarPedido.setOnClickListener(v -> {
            // The status is read when the button is clicked, from the PedidoUber captured at bind
            // time. Status 1 opens the order, 2 asks to confirm delivery, and any other value does
            // nothing.
            try {
                //Abre o pedido do Uber no caixa se o status for 1.
                if (uberSelecionado.status == 1) {
                    abrirPedidoUber(uberSelecionado);
                //Confirma a entrega do Uber no caixa se o status for 2.
                } else if (uberSelecionado.status == 2) {
                    confirmarEntregaUber(uberSelecionado);
                }
            } catch (Exception ex) {
                // Failures are only logged, so a failed action leaves the card as it was and shows
                // the user no message.
                ex.printStackTrace();
            }

            System.gc();
        });


        //Click remover o pedido.
        if (uberSelecionado.status == 1) {
            // Only orders with status 1 can be removed. For any other status the button is hidden
            // but still takes its space in the card.
            holder.btnRemoverPedido.setVisibility(View.VISIBLE);
            holder.btnRemoverPedido.setOnClickListener(v -> {
                try {
                    removerPedido(uberSelecionado);
                }catch (Exception ex){ ex.printStackTrace(); }
                System.gc();
            });
        }else {
            holder.btnRemoverPedido.setVisibility(View.INVISIBLE);
        }

        //Click no card do pedido.
        holder.cardPedidoDelivery.setOnClickListener(v -> {
            // Tapping the card shows the Uber order ID and the sale code through
            // FuncoesGlobal.AtivaDialogHandler, posted to the host Activity's UI thread.
            try {
                ((Activity) mCtx).runOnUiThread(() -> {
                    try {
                        //Ativa a dialog.
                        String codPedido = "ID: "+ uberSelecionado.codigo_pedido_uber+"\nCod. Venda: "+ uberSelecionado.codigo_venda;
                        FuncoesGlobal.AtivaDialogHandler(1, "", codPedido, 0, 0);
                    }catch (Exception ex){ ex.printStackTrace(); }
                });
            }catch (Exception ex){ ex.printStackTrace(); }
            System.gc();
        });
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including null or blank-code entries that are drawn as invisible
        // cards.
        return uberList.size();
    }

    /**
     * Looks up every card view once, when the holder is created, so binding only has to set
     * values. All IDs belong to card_pedido_delivery.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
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

        private ViewHolder(View itemView) {
            super(itemView);
            //IDs.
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
        }
    }

    //Recupera o objeto do tipo de pedido Uber na lista de pedidos do delivery.
    private static PedidoUber getObjectInList(Iterable<PedidoUber> uberList, String codPedidoUber) {
        if ((uberList == null) || (codPedidoUber == null))
            return null;

        try {
            for (PedidoUber uber : uberList) {
                if (uber == null) continue;
                if (codPedidoUber.equals(uber.codigo_pedido_uber)){
                    return uber; //Retorna o pedido.
                }
            }
        }catch (Exception ex){ ex.printStackTrace(); }
        return null;
    }

    /**
     * Hands the order to CaixaActivity.onClickUberCard on the UI thread. If the context is not a
     * CaixaActivity, the resulting exception is only logged.
     */
    private void abrirPedidoUber( PedidoUber uberSelecionado ) {
        if (uberSelecionado == null) {
            return;
        }

        ((Activity) mCtx).runOnUiThread(() -> {
            try {
                ((CaixaActivity) mCtx).onClickUberCard(mDialog, uberSelecionado);
            }catch (Exception ex){ ex.printStackTrace(); }
            System.gc();
        });
    }

    /**
     * Asks for confirmation first. Only the "sim" button calls CaixaActivity.confirmarEntregaUber,
     * while "não" just closes the prompt.
     */
    private void confirmarEntregaUber( PedidoUber uberSelecionado ) {
        if (uberSelecionado == null) {
            return;
        }

        ((Activity) mCtx).runOnUiThread(() -> {
            try {
                // Built with mCtx because an AlertDialog needs an Activity window to attach to.
                AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                builder.setMessage("Deseja realizar a entrega do pedido "+uberSelecionado.codigo_pedido_uber+"?");
                builder.setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> {
                    ((CaixaActivity) mCtx).confirmarEntregaUber(mDialog, uberSelecionado);

                    System.gc();
                });
                builder.setNeutralButton(TextosIdiomas.str_nao, (dialog, which) -> dialog.dismiss());
                builder.show();
            }catch (Exception ex){ ex.printStackTrace(); }
        });
    }

    /**
     * Opens a cancellation dialog where the user picks a reason and may type an observation. The
     * order is rejected only from this dialog's cancel button.
     */
    private void removerPedido( PedidoUber uberSelecionado ) {
        if (uberSelecionado == null) {
            return;
        }

        ((Activity) mCtx).runOnUiThread(() -> {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                LayoutInflater inflater = ((Activity) mCtx).getLayoutInflater();
                // Inflated with a null parent because the AlertDialog supplies the container once
                // setView is applied.
                View dialogView = inflater.inflate(R.layout.dialog_cancelamento_delivery, null);
                builder.setView(dialogView);
                // Created rather than shown straight from the builder, so the close and cancel
                // handlers can dismiss this exact instance.
                final AlertDialog dialog = builder.create();
                //Click fechar dialog.
                ImageView btnFecharDialog = dialogView.findViewById(R.id.btnFecharDialog);
                btnFecharDialog.setOnClickListener(v -> {
                    try {
                        dialog.dismiss();
                        System.gc();
                    }catch (Exception ex){ ex.printStackTrace(); }
                });

                //Título da dialog.
                TextView lblTituloDialog = dialogView.findViewById(R.id.lblTituloDialog);
                lblTituloDialog.setText("Cancelar pedido: Uber Eats.");

                //Observação.
                LinearLayout areaObservacao = dialogView.findViewById(R.id.areaObservacao);
                EditText edtObservacao = dialogView.findViewById(R.id.edtObservacao);

                //Spinner com os motivos de cancelamento.
                Spinner spnMotivoCancelamento = dialogView.findViewById(R.id.spnMotivoCancelamento);
                // Fills the spinner and wires it to show or hide areaObservacao according to the
                // selected reason.
                iniciarComboMotivoCancelamentoUber(spnMotivoCancelamento, areaObservacao);

                //Cancelar pedido de delivery.
                LinearLayout btnCancelarPedido = dialogView.findViewById(R.id.btnCancelarPedido);
                btnCancelarPedido.setOnClickListener(v -> {
                    try {
                        CancelamentoDelivery motivoCancelamento = FuncoesGlobal.getMotivoCancelamentoSelecionado(spnMotivoCancelamento, Constantes.arrMotivoCancelamentoUber);
                        // Only a reason with tipo_delivery 2 is accepted. Without one, the click
                        // returns and the dialog stays open.
                        if ( (motivoCancelamento == null) || ( motivoCancelamento.tipo_delivery != 2 ) ) {
                            return;
                        }

                        String observacaoCancelamento = edtObservacao.getText().toString();
                        observacaoCancelamento = observacaoCancelamento.trim();

                        // If exibir_observacao is 0, any typed text is dropped. If it is 1, the
                        // observation is required, so a blank one leaves the dialog open. Any
                        // other value sends the trimmed text as typed.
                        if (motivoCancelamento.exibir_observacao == 0) {
                            observacaoCancelamento = "";
                        } else if ( (motivoCancelamento.exibir_observacao == 1) && observacaoCancelamento.trim().equals("") ) {
                            //Observação obrigatória não preenchida.
                            return;
                        }
                        // The dialog is dismissed before the callback. CaixaActivity then rejects
                        // the order with the fixed value 1, the reason code and the observation.
                        dialog.dismiss();
                        ((CaixaActivity) mCtx).rejeitarPedidoUberCard(mDialog, uberSelecionado, 1, motivoCancelamento.codigo_motivo_delivery, observacaoCancelamento);
                    }catch (Exception ex){ ex.printStackTrace(); }
                    System.gc();
                });

                dialog.show();
            }catch (Exception ex){ ex.printStackTrace(); }
        });
    }

    //Carrega o combo de motivos de cancelamento.
    private void iniciarComboMotivoCancelamentoUber(final Spinner spinnerCaixa, final LinearLayout areaObservacao) {
        // With no spinner or an empty reason list, the spinner stays empty and areaObservacao
        // keeps its layout's default visibility.
        if ( (spinnerCaixa == null) || (Constantes.arrMotivoCancelamentoUber == null) || (Constantes.arrMotivoCancelamentoUber.size() == 0) ) {
            return;
        }

        //Preenche o arrayadapter com os motivos de cancelamento.
        String[] items = new String[Constantes.arrMotivoCancelamentoUber.size()];
        // items[i] holds the description of reason i, so a spinner position is also the index of
        // that reason in Constantes.arrMotivoCancelamentoUber. The selection listener relies on
        // this.
        for (int i = 0; i < Constantes.arrMotivoCancelamentoUber.size(); i++) {
            items[i] = Constantes.arrMotivoCancelamentoUber.get(i).descricao;
        }

        //Carrega o combo.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(Constantes.getCtxAtual(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCaixa.setAdapter(adapter);

        //Item selecionado.
        spinnerCaixa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When flagOrientacaoTela is 1, the selected item's text is shrunk to 10sp. The
                // cast relies on simple_spinner_item having a TextView as its root.
                if (Constantes.flagOrientacaoTela == 1) {
                    ((TextView) view).setTextSize(10f);
                }

                //Se o motivo de cancelamento não permitir exibir a área de observação, então a oculta.
                try {
                    // The list is read again on every selection. An exception from the lookup is
                    // only logged and leaves the area as it was.
                    if ( (Constantes.arrMotivoCancelamentoUber != null) && (Constantes.arrMotivoCancelamentoUber.size() > 0) ) {
                        CancelamentoDelivery motivoCancelamento = Constantes.arrMotivoCancelamentoUber.get(position);
                        // The observation area is shown only for a reason with tipo_delivery 2 and
                        // exibir_observacao 1. This is the same case in which the cancel button
                        // requires text.
                        if ( (motivoCancelamento.tipo_delivery == 2) && (motivoCancelamento.exibir_observacao == 1) ) {
                            areaObservacao.setVisibility(View.VISIBLE);
                        }else {
                            areaObservacao.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception ex){ ex.printStackTrace(); }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
