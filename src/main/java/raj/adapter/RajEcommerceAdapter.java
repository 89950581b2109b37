/*
 * Binds each PedidoRajEcommerce in the caller's list to a delivery card in a RecyclerView and
 * turns taps on the card into actions on the hosting CaixaActivity. onBindViewHolder fills the
 * labels and uses the order's status and flags to pick the handler for the accept button. Each
 * handler runs on the UI thread, asks for confirmation in an AlertDialog, and then passes the
 * order and mDialog to a CaixaActivity method. The reject button opens a cancellation dialog whose
 * spinner is filled from Constantes.arrMotivoCancelamentoRajEcommerce, so spinner positions match
 * list indexes. The constructor's context is cast to both Activity and CaixaActivity, so it must
 * be a CaixaActivity.
 */
package raj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import java.util.ArrayList;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.CancelamentoDelivery;
import raj.model.PedidoRajEcommerce;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

/**
 * The adapter keeps the caller's ArrayList reference rather than a copy, so changes the caller
 * makes to that list appear once the RecyclerView is notified.
 */
public class RajEcommerceAdapter extends RecyclerView.Adapter<RajEcommerceAdapter.ViewHolder> {

    //this context we will use to inflate the layout
    private final Context mCtx;

    //we are storing all the orders in a list
    private final ArrayList<PedidoRajEcommerce> rajEcommerceList;

    /**
     * Dialog that shows this list; it is passed along to each CaixaActivity callback below and
     * dismissed before the chat opens.
     */
    private final AlertDialog mDialog;

    //getting the context, order list and dialog with constructor
    public RajEcommerceAdapter(Context mCtx, ArrayList<PedidoRajEcommerce> rajEcommerceList, AlertDialog dialog) {
        this.mCtx = mCtx;
        this.rajEcommerceList = rajEcommerceList;
        this.mDialog = dialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_pedido_delivery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The entry can be null, since getItemCount counts every slot in the list; the check below
        // handles that case.
        final PedidoRajEcommerce rajEcommerce = rajEcommerceList.get(position);

        // Entries with a null or blank codigo_venda are not bound and their card is hidden, since
        // chat and the sale label depend on it.
        if (rajEcommerce == null || rajEcommerce.codigo_venda == null || rajEcommerce.codigo_venda.trim().equals("")) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        // Visibility is set back to VISIBLE because a recycled holder may still be hidden from an
        // earlier binding of a null or blank entry.
        holder.itemView.setVisibility(View.VISIBLE);

        //binding the data with the viewholder views
        holder.viewBg.setBackgroundColor(mCtx.getResources().getColor(R.color.raj_logo));
        holder.lblDescDelivery.setTextColor(mCtx.getResources().getColor(R.color.raj_logo));
        holder.lblDescDelivery.setText(Constantes.descricaoRAJEcommerce);

        holder.lblCodVenda.setText(rajEcommerce.codigo_venda);
        holder.lblPedidoDelivery.setText(rajEcommerce.codigo_pedido_raj_ecommerce);
        holder.lblValorPedido.setText(FuncoesGlobal.doubleToReal(rajEcommerce.valor));
        holder.lblStatusPedido.setText(rajEcommerce.status_descricao);

        String descPedido;

        // The scheduled-time label, its value and its container are shown or hidden together; null
        // and empty both hide them, while a string of spaces still shows them.
        if (rajEcommerce.hora_agendamento_delivery_retirada != null && !rajEcommerce.hora_agendamento_delivery_retirada.isEmpty()) {
            holder.lblHoraAgendaDelivery.setVisibility(View.VISIBLE);
            holder.lblHoraAgendadaDeliveryValor.setVisibility(View.VISIBLE);
            holder.areaHoraAgendadaDeliveryValor.setVisibility(View.VISIBLE);

            descPedido = rajEcommerce.hora_agendamento_delivery_retirada;

            holder.lblHoraAgendadaDeliveryValor.setText(descPedido);
        } else {
            holder.lblHoraAgendaDelivery.setVisibility(View.GONE);
            holder.lblHoraAgendadaDeliveryValor.setVisibility(View.GONE);
            holder.areaHoraAgendadaDeliveryValor.setVisibility(View.GONE);
        }

        // When Constantes.flagOrientacaoTela is 1, only the part of data_venda after its first
        // space is shown, so a value "A B" displays as "B"; otherwise the full string is shown.
        if (Constantes.flagOrientacaoTela == 1) {
            String[] arrDataCompleta = rajEcommerce.data_venda.split(" ");
            String data = arrDataCompleta[1];

            holder.lblDataPedido.setText(data);
            holder.lblDescDelivery.setText(Constantes.descricaoRAJEcommerce);
        } else {
            holder.lblDataPedido.setText(rajEcommerce.data_venda);
        }

        // A blank or null desc_tipo_pedido sets an empty text instead of skipping the label, so a
        // recycled card does not keep the previous order's type.
        if (rajEcommerce.desc_tipo_pedido != null && !rajEcommerce.desc_tipo_pedido.trim().equals("")) {
            holder.lblDescTipoDelivery.setText(rajEcommerce.desc_tipo_pedido);
        } else {
            holder.lblDescTipoDelivery.setText("");
        }

        //setando que o botão de chat está visível
        holder.btnChatPedido.setVisibility(View.VISIBLE);

        //setando que está tem menssagem nova
        if (rajEcommerce.flag_nova_msg_cliente_delivery == 1) {
            // Yellow marks a new client message; any other flag value restores bgPadraoChat, the
            // background captured when the holder was built, which removes yellow left over from a
            // recycled card.
            holder.btnChatPedido.setBackground(new ColorDrawable(Color.YELLOW));
        } else {
            holder.btnChatPedido.setBackground(holder.bgPadraoChat);
        }

        //definindo um clLister para o botao de chat
        holder.btnChatPedido.setOnClickListener(v -> {
            try {
                // The list dialog is closed first, then the chat for this codigo_venda is opened
                // through CaixaActivity's static method.
                mDialog.dismiss();
                CaixaActivity.dialogChatPedidoEcommerce(rajEcommerce.codigo_venda);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        //definindo um clLister para o botao de aceitar
        holder.btnAceitarPedido.setOnClickListener(v -> {
            // Branches are tested in order and the first match wins, so the online-payment cases
            // take precedence over plain status 1. Example: status 1, flag_pagamento_online 0,
            // flag_retirada_local 1 and flag_pronto_aguardando_retirada_ecom 0 fails the first two
            // tests and reaches confirmarProntoRajEcommerce; the same order with the ready flag 1
            // falls through to abrirPedidoRajEcommerce. Status 2 and 3 go to the delivery and
            // own-courier confirmations, 92 shows a waiting message, and any other status does
            // nothing.
            try {
                //pedidos online recebido, aguardando confirmação de entrega dele
                if (rajEcommerce.status == 1 && rajEcommerce.flag_pagamento_online == 1 && rajEcommerce.codigo_status_delivery == 7)
                    confirmarEntregaRajEcommerce(rajEcommerce);
                else if (rajEcommerce.status == 1 && rajEcommerce.flag_pagamento_online == 1 && rajEcommerce.flag_retirada_local == 1 && rajEcommerce.flag_pronto_aguardando_retirada_ecom == 1)
                    confirmarRetiradaPagOnlineRajEcommerce(rajEcommerce);
                else if (rajEcommerce.status == 1 && rajEcommerce.flag_pronto_aguardando_retirada_ecom == 0 && rajEcommerce.flag_retirada_local == 1)
                    confirmarProntoRajEcommerce(rajEcommerce);
                else if (rajEcommerce.status == 1)
                    abrirPedidoRajEcommerce(rajEcommerce);
                else if (rajEcommerce.status == 2)
                    confirmarEntregaRajEcommerce(rajEcommerce);
                else if (rajEcommerce.status == 3)
                    confirmarEntregadorProprioRajEcommerce(rajEcommerce);
                else if (rajEcommerce.status == 92) {
                    // Status 92 only informs the user; the order is not sent to CaixaActivity.
                    try {
                        ((Activity) mCtx).runOnUiThread(() -> {
                            try {
                                FuncoesGlobal.AtivaDialogHandler(1, "",
                                        "O pedido foi recebido. Aguardando confirmação de pagamento na Pagseguro", 0, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.gc();
        });

        // The reject button appears only for status 1 and 92 and is hidden for every other status,
        // so a recycled card does not keep it; the listener checks the status again when clicked.
        if (rajEcommerce.status == 1 || rajEcommerce.status == 92) {
            holder.btnRemoverPedido.setVisibility(View.VISIBLE);
            //definindo um clLister para o botao de negar pedido
            holder.btnRemoverPedido.setOnClickListener(v -> {
                try {
                    if (rajEcommerce.status == 1 || rajEcommerce.status == 92)
                        removerPedido(rajEcommerce);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                System.gc();
            });
        } else {
            //removendo o botao de rejeitar
            holder.btnRemoverPedido.setVisibility(View.GONE);
        }

        //adicionando um onClickListener no card para visualizar em um alertdialog
        holder.cardPedidoDelivery.setOnClickListener(v -> {
            try {
                ((Activity) mCtx).runOnUiThread(() -> {
                    try {
                        // The detail text puts ID, sale code, client name, phone and email on
                        // separate lines; a null field appears as the word null through string
                        // concatenation.
                        String textoDialog = "ID: " + rajEcommerce.codigo_pedido_raj_ecommerce +
                                "\nCod. Venda: " + rajEcommerce.codigo_venda +
                                "\nCliente: " + rajEcommerce.nome_cliente +
                                "\nTelefone: " + rajEcommerce.telefone +
                                "\nEmail: " + rajEcommerce.email;

                        FuncoesGlobal.AtivaDialogHandler(1, "", textoDialog, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.gc();
        });
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including null or blank-code ones that onBindViewHolder hides.
        return rajEcommerceList.size();
    }

    //chamando a main para de fato aceitar o pedido ecommerce
    //baseado no botão que foi feito o click
    private void abrirPedidoRajEcommerce(final PedidoRajEcommerce rajEcommerce) {
        // A null order is ignored; otherwise the order and the list dialog are passed to
        // CaixaActivity.onClickRajEcommerceCard on the UI thread.
        if (rajEcommerce == null)
            return;

        ((Activity) mCtx).runOnUiThread(() -> {
            try {
                ((CaixaActivity) mCtx).onClickRajEcommerceCard(mDialog, rajEcommerce);
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.gc();
        });
    }

    //chamando a main para de fato confirmar a entrega ecommerce
    //baseado no botão que foi feito o click
    private void confirmarEntregaRajEcommerce(PedidoRajEcommerce rajEcommerce) {
        // Used for status 2 and for status 1 orders with online payment and codigo_status_delivery
        // 7. Only the Sim button sends the order and list dialog to
        // CaixaActivity.confirmarEntregaRajEcommerce; Não closes just this confirmation and leaves
        // the list open.
        if (rajEcommerce == null)
            return;

        ((Activity) mCtx).runOnUiThread(() -> {
            try {
                final PedidoRajEcommerce rajEcom = rajEcommerce;

                AlertDialog.Builder dialog = new AlertDialog.Builder(mCtx);

                dialog.setMessage("Deseja realizar a entrega do pedido " + rajEcommerce.codigo_pedido_raj_ecommerce + "?");

                dialog.setPositiveButton(TextosIdiomas.str_sim, (dialoginterface, i) -> {
                    ((CaixaActivity) mCtx).confirmarEntregaRajEcommerce(mDialog, rajEcom);

                    System.gc();
                });

                dialog.setNeutralButton(TextosIdiomas.str_nao, (dialogInterface, i) -> dialogInterface.dismiss());

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    //chamando a main para de fato confirmar se o pedido está pronto ou não
    //baseado no botão que foi feito o click
    private void confirmarProntoRajEcommerce(PedidoRajEcommerce rajEcommerce) {
        // Used for status 1 orders with flag_retirada_local 1 that are not yet flagged ready;
        // confirming sends the order to CaixaActivity.confirmarProntoRajEcommerce along with the
        // list dialog.
        if (rajEcommerce == null)
            return;

        ((Activity) mCtx).runOnUiThread(() -> {
            try {
                final PedidoRajEcommerce rajEcom = rajEcommerce;

                AlertDialog.Builder dialog = new AlertDialog.Builder(mCtx);

                dialog.setMessage("Deseja mudar o status do pedido " + rajEcommerce.codigo_pedido_raj_ecommerce + " para pronto?");

                dialog.setPositiveButton(TextosIdiomas.str_sim, (dialoginterface, i) -> {
                    ((CaixaActivity) mCtx).confirmarProntoRajEcommerce(mDialog, rajEcom);

                    System.gc();
                });

                dialog.setNeutralButton(TextosIdiomas.str_nao, (dialogInterface, i) -> dialogInterface.dismiss());

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    //chamando a main para de fato confirmar a retirada no balcao do pedido (que já foi pago online)
    //baseado no botão que foi feito o click
    private void confirmarRetiradaPagOnlineRajEcommerce(PedidoRajEcommerce rajEcommerce) {
        // Used for status 1 orders whose flag_pagamento_online, flag_retirada_local and
        // flag_pronto_aguardando_retirada_ecom are all 1; confirming sends the order to
        // CaixaActivity.confirmarRetiradaPagOnlineRajEcommerce.
        if (rajEcommerce == null)
            return;

        ((Activity) mCtx).runOnUiThread(() -> {
            try {
                final PedidoRajEcommerce rajEcom = rajEcommerce;

                AlertDialog.Builder dialog = new AlertDialog.Builder(mCtx);

                dialog.setMessage("Deseja mudar o status do pedido " + rajEcommerce.codigo_pedido_raj_ecommerce + " para retirado?");

                dialog.setPositiveButton(TextosIdiomas.str_sim, (dialoginterface, i) -> {
                    ((CaixaActivity) mCtx).confirmarRetiradaPagOnlineRajEcommerce(mDialog, rajEcom);

                    System.gc();
                });

                dialog.setNeutralButton(TextosIdiomas.str_nao, (dialogInterface, i) -> dialogInterface.dismiss());

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    //chamando a tela de cancelamento para nega-lo
    //baseado no botão que foi feito o click
    private void removerPedido(PedidoRajEcommerce rajEcommerce) {
        if (rajEcommerce == null)
            return;
        // The status is checked again so that rejection stays limited to status 1 and 92, the only
        // statuses for which the reject button is shown.
        if (rajEcommerce.status != 1 && rajEcommerce.status != 92)
            return;

        ((Activity) mCtx).runOnUiThread(() -> {
            try {
                AlertDialog.Builder builder;
                AlertDialog dialog;

                final PedidoRajEcommerce rajEcom = rajEcommerce;
                builder = new AlertDialog.Builder(mCtx);

                LayoutInflater inflater = ((Activity) mCtx).getLayoutInflater();
                // Inflated with a null parent because the AlertDialog supplies the container
                // through setView.
                View view = inflater.inflate(R.layout.dialog_cancelamento_delivery, null);
                builder.setView(view);

                dialog = builder.create();

                final AlertDialog finalDialog = dialog;

                ImageView btnFecharDialog = view.findViewById(R.id.btnFecharDialog);

                btnFecharDialog.setOnClickListener(v -> {
                    try {
                        finalDialog.dismiss();

                        System.gc();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                TextView lblTituloDialog = view.findViewById(R.id.lblTituloDialog);
                lblTituloDialog.setText("Cancelar pedido: " + Constantes.descricaoRAJEcommerce + ".");

                final LinearLayout areaObservacao = view.findViewById(R.id.areaObservacao);
                final EditText edtObservacao = view.findViewById(R.id.edtObservacao);
                final Spinner spnMotivoCancelamento = view.findViewById(R.id.spnMotivoCancelamento);

                // Filling the spinner also installs the listener that shows or hides
                // areaObservacao for the chosen reason.
                iniciarComboMotivoCancelamentoRajEcommerce(spnMotivoCancelamento, areaObservacao);

                LinearLayout btnCancelarPedido = view.findViewById(R.id.btnCancelarPedido);

                btnCancelarPedido.setOnClickListener(v -> {
                    try {
                        // The selected reason is looked up through
                        // FuncoesGlobal.getMotivoCancelamentoSelecionado against the same list the
                        // spinner was filled from.
                        CancelamentoDelivery motivoCancelamento = FuncoesGlobal.getMotivoCancelamentoSelecionado(spnMotivoCancelamento, Constantes.arrMotivoCancelamentoRajEcommerce);

                        String descricaoStatus = "";

                        // If the reason is missing or its tipo_delivery is not 6, the method
                        // returns without closing the dialog, so no rejection is sent.
                        if (motivoCancelamento == null || motivoCancelamento.tipo_delivery != 6)
                            return;

                        descricaoStatus = edtObservacao.getText().toString().trim();

                        // With exibir_observacao 0 any typed text is discarded; with 1 the text is
                        // required, and a blank text returns with the dialog still open; any other
                        // value keeps the trimmed text. Example: a reason with 1 and the text "  "
                        // trims to empty, so the click is ignored.
                        if (motivoCancelamento.exibir_observacao == 0)
                            descricaoStatus = "";
                        else if (motivoCancelamento.exibir_observacao == 1 && descricaoStatus.trim().equals(""))
                            return;

                        // The dialog closes only after validation passes. The rejection then goes
                        // to CaixaActivity.rejeitarPedidoRajEcommerceCard with the fixed argument
                        // 1, the reason code and the note.
                        finalDialog.dismiss();

                        ((CaixaActivity) mCtx).rejeitarPedidoRajEcommerceCard(mDialog, rajEcom, 1, motivoCancelamento.codigo_motivo_delivery, descricaoStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    System.gc();
                });

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * If the spinner is null or the reason list is null or empty, the method returns without
     * setting an adapter, leaving the spinner empty and areaObservacao in its inflated state.
     */
    private void iniciarComboMotivoCancelamentoRajEcommerce(Spinner spinnerMotivoCancelamento, LinearLayout areaObservacao) {
        if (spinnerMotivoCancelamento == null || Constantes.arrMotivoCancelamentoRajEcommerce == null || Constantes.arrMotivoCancelamentoRajEcommerce.size() == 0)
            return;

        // Items copy each reason's descricao in list order, so spinner position pos is the same
        // index used to read Constantes.arrMotivoCancelamentoRajEcommerce in onItemSelected.
        String[] arrItems = new String[Constantes.arrMotivoCancelamentoRajEcommerce.size()];

        for (int i = 0; i < Constantes.arrMotivoCancelamentoRajEcommerce.size(); i++) {
            arrItems[i] = Constantes.arrMotivoCancelamentoRajEcommerce.get(i).descricao;
        }

        ArrayAdapter<String> _adapter = new ArrayAdapter<>(Constantes.getCtxAtual(), android.R.layout.simple_spinner_item, arrItems);
        _adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerMotivoCancelamento.setAdapter(_adapter);

        spinnerMotivoCancelamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> av, View arg1, int pos, long arg3) {
                // When flagOrientacaoTela is 1, the selected item's text is set to size 10; arg1
                // is the row view built from simple_spinner_item, cast to TextView.
                if (Constantes.flagOrientacaoTela == 1)
                    ((TextView) arg1).setTextSize(10f);

                try {
                    // The shared Constantes list is read again at selection time rather than
                    // through a copy, so an emptied list makes the selection do nothing.
                    if (Constantes.arrMotivoCancelamentoRajEcommerce == null || Constantes.arrMotivoCancelamentoRajEcommerce.size() <= 0)
                        return;

                    CancelamentoDelivery motivoCancelamento = Constantes.arrMotivoCancelamentoRajEcommerce.get(pos);

                    // The observation field is shown only for reasons with tipo_delivery 6 and
                    // exibir_observacao 1.
                    if (motivoCancelamento.tipo_delivery == 6 && motivoCancelamento.exibir_observacao == 1)
                        areaObservacao.setVisibility(View.VISIBLE);
                    else
                        areaObservacao.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    //chamando a main para de fato confirmar a entrega com entregador próprio
    //baseado no botão que foi feito o click, aplicavel se o pedido estiver PRONTO
    private void confirmarEntregadorProprioRajEcommerce(PedidoRajEcommerce rajEcommerce) {
        // Only status 3 is accepted; confirming sends the order to
        // CaixaActivity.confirmarEntregaPropriaRajEcommerce along with the list dialog.
        if (rajEcommerce == null || rajEcommerce.status != 3)
            return;

        ((Activity) mCtx).runOnUiThread(() -> {
            try {
                final PedidoRajEcommerce rajEcom = rajEcommerce;

                AlertDialog.Builder dialog = new AlertDialog.Builder(mCtx);

                dialog.setMessage("Deseja despachar o pedido " + rajEcommerce.codigo_pedido_raj_ecommerce + ", para entrega?");

                dialog.setPositiveButton(TextosIdiomas.str_sim, (dialoginterface, i) -> {
                    ((CaixaActivity) mCtx).confirmarEntregaPropriaRajEcommerce(mDialog, rajEcom);

                    System.gc();
                });

                dialog.setNeutralButton(TextosIdiomas.str_nao, (dialogInterface, i) -> dialogInterface.dismiss());

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        System.gc();
    }

    //classe viewholder que estará se referindo a cada item da lista
    static class ViewHolder extends RecyclerView.ViewHolder {

        View viewBg;
        LinearLayout cardPedidoDelivery;
        TextView lblCodVenda, lblPedidoDelivery, lblDescTipoDelivery, lblDescDelivery, lblValorPedido, lblStatusPedido, lblDataPedido;
        LinearLayout btnAceitarPedido, btnRemoverPedido, btnChatPedido;
        TextView lblHoraAgendaDelivery, lblHoraAgendadaDeliveryValor;
        LinearLayout areaHoraAgendadaDeliveryValor;
        /**
         * The chat button's background as inflated, kept so that onBindViewHolder can restore it
         * after painting the button yellow.
         */
        Drawable bgPadraoChat;

        /**
         * Each card view is looked up once per inflated layout, so every later bind reuses these
         * references.
         */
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
            btnChatPedido = itemView.findViewById(R.id.btnChatPedido);
            bgPadraoChat = btnChatPedido.getBackground();

            lblHoraAgendaDelivery = itemView.findViewById(R.id.lblHoraAgendaDelivery);
            lblHoraAgendadaDeliveryValor = itemView.findViewById(R.id.lblHoraAgendadaDeliveryValor);
            areaHoraAgendadaDeliveryValor = itemView.findViewById(R.id.areaHoraAgendadaDeliveryValor);
        }
    }
}
