/*
 * Feeds a RecyclerView of Neemo delivery orders shown inside a dialog owned by the checkout
 * screen, and turns taps on each card into order actions. onBindViewHolder fills a card from a
 * PedidoNeemo and wires click targets whose behaviour depends on the order's status field: 1 opens
 * the sale or lets the user reject it with a reason, 2 asks to confirm delivery, 3 asks to
 * dispatch with the store's own courier. Each action posts to the UI thread, shows a confirmation
 * or cancellation dialog where needed, and then hands the order and the enclosing dialog to
 * CaixaActivity, which does the actual work. The cancellation dialog reads its reasons from the
 * shared list Constantes.arrMotivoCancelamentoNeemo and uses the same index in the spinner and in
 * that list.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.CancelamentoDelivery;
import raj.model.PedidoNeemo;
import raj.view.CaixaActivity;

import rajtecnologia.pdv.R;

public class NeemoAdapter extends RecyclerView.Adapter<NeemoAdapter.ViewHolder>{

    /**
     * The list is kept by reference, not copied, so getItemCount and binding see the caller's
     * current contents; after changing it the caller has to notify the adapter as RecyclerView
     * requires.
     */
    private List<PedidoNeemo> neemoList;
    /**
     * Used as an Activity for runOnUiThread and cast to CaixaActivity for every order action, so
     * it must be a CaixaActivity instance.
     */
    private Context mCtx;
    /**
     * The dialog that holds this list; it is neither shown nor dismissed here, only passed on to
     * each CaixaActivity callback.
     */
    private AlertDialog mDialog;

    public NeemoAdapter(List<PedidoNeemo> neemosList, Context ctx, AlertDialog dialog) {
        this.mCtx = ctx;
        this.neemoList = neemosList;
        this.mDialog = dialog;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the card itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_pedido_delivery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // position indexes neemoList directly; a null entry falls into the clearing branch below.
        PedidoNeemo neemo = this.neemoList.get(position);

        // Only items with a non-blank codigo_venda get texts and listeners. Any other position has
        // its texts and listeners cleared by this bind.
        if (neemo != null && neemo.codigo_venda != null && !neemo.codigo_venda.trim().equals("")){

            // Background and channel label take the color resource neemo, marking the card as an
            // order from this channel.
            holder.viewBg.setBackgroundColor(mCtx.getResources().getColor(R.color.neemo));
            holder.lblDescDelivery.setTextColor(mCtx.getResources().getColor(R.color.neemo));
            holder.lblDescDelivery.setText("Neemo");
            holder.lblCodVenda.setText(neemo.codigo_venda);
            holder.lblPedidoDelivery.setText(neemo.codigo_pedido_neemo);
            holder.lblValorPedido.setText(FuncoesGlobal.doubleToReal(neemo.valor));
            holder.lblStatusPedido.setText(neemo.status_descricao);
            // On the vertical layout (flagOrientacaoTela 1) only the second space-separated token
            // of data_venda is shown, so a value of the form "<date> <time>" displays just
            // "<time>"; otherwise the full string is shown.
            if(Constantes.flagOrientacaoTela == 1){ // se for pdv vertical, exibir somente a hora
                String[] arrData = neemo.data_venda.split(" ");
                holder.lblDataPedido.setText(arrData[1]);
                holder.lblDescDelivery.setText("Neemo");
            }else {
                holder.lblDataPedido.setText(neemo.data_venda);
            }
            // A null or blank order type sets an empty string rather than skipping the call, so a
            // reused card does not keep the type of an earlier order.
            if (neemo.desc_tipo_pedido != null && !neemo.desc_tipo_pedido.trim().equals("")){
                holder.lblDescTipoDelivery.setText(neemo.desc_tipo_pedido);
            }else {
                holder.lblDescTipoDelivery.setText("");
            }

            // Dispatch reads neemo.status at click time, not at bind time: 1 opens the order on
            // the sale screen, 2 asks to confirm delivery, 3 asks to dispatch with the store's own
            // courier, and any other value does nothing. Exceptions are printed and do not leave
            // the click handler.
            holder.btnAceitarPedido.setOnClickListener(view -> {
                try {
                    if (neemo.status == 1){ // ir para tela da venda neemo
                        abrirPedidoNeemo(neemo);
                    } else if (neemo.status == 2) { // 2- Entrega em andamento, confirmar o pedido
                        confirmarEntregaNeemo(neemo);
                    } else if (neemo.status == 3) { // opEo entregador prOprio
                        confirmarEntregadorProprioNeemo(neemo);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                System.gc();
            });

            // The reject button exists only for new orders (status 1); for any other status it is
            // GONE and frees its space in the card. Its listener checks status 1 again and
            // removerPedido checks it a third time, so a status changed after binding keeps the
            // cancellation dialog from opening.
            if (neemo.status == 1){ // status 1: novo pedido
                holder.btnRemoverPedido.setVisibility(View.VISIBLE);
                holder.btnRemoverPedido.setOnClickListener(view -> {
                    try {
                        if (neemo.status == 1){
                            removerPedido(neemo);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    System.gc();
                });
            }else{
                holder.btnRemoverPedido.setVisibility(View.GONE);
            }

            // Tapping the card body shows the Neemo order ID and the sale code through
            // FuncoesGlobal.AtivaDialogHandler, posted to the UI thread of the context activity.
            holder.cardPedidoDelivery.setOnClickListener(view -> {
                try {
                    ((Activity) mCtx).runOnUiThread(()->{
                        try {
                            FuncoesGlobal.AtivaDialogHandler(1, "", "ID: " + neemo.codigo_pedido_neemo + "\nCod. Venda: " + neemo.codigo_venda, 0, 0);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                System.gc();
            });
        }else {
            holder.lblCodVenda.setText("");
            holder.lblPedidoDelivery.setText("");
            holder.lblValorPedido.setText("");
            holder.lblStatusPedido.setText("");
            holder.lblDataPedido.setText("");
            holder.lblDescTipoDelivery.setText("");
            holder.btnAceitarPedido.setOnClickListener(null);
            holder.btnRemoverPedido.setOnClickListener(null);
            holder.cardPedidoDelivery.setOnClickListener(null);
        }

    }
    /**
     * The count is the full list size, including null entries and orders without codigo_venda,
     * which are bound as empty cards.
     */
    @Override
    public int getItemCount() {
        return this.neemoList.size();
    }

    /**
     * Looks up each card view once per inflated row so binding does not search the hierarchy
     * again; btnAceitarPedido and btnRemoverPedido are layouts used as buttons.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View viewBg;
        LinearLayout cardPedidoDelivery;
        TextView lblCodVenda, lblPedidoDelivery, lblDescTipoDelivery, lblDescDelivery, lblValorPedido, lblStatusPedido, lblDataPedido;
        LinearLayout btnAceitarPedido, btnRemoverPedido;

        private ViewHolder(View itemView){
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
        }
    }

    // status
    // 1- Aguardando confirmaCAo pelo lojista
    // 2- Entrega em andamento, confirmar o pedido
    // 3- opEo entregador prOprio, despachar para entrega

    private void abrirPedidoNeemo(PedidoNeemo neemo){

        // A null order does nothing; otherwise the order and the enclosing dialog go to
        // CaixaActivity.onClickNeemoCard on the UI thread, and any exception there is printed, not
        // thrown.
        if (neemo == null) return;

        ((Activity)this.mCtx).runOnUiThread(()->{
            try {
                ((CaixaActivity)this.mCtx).onClickNeemoCard(mDialog, neemo);
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        });

    }

    // confirmar entrega do pedido neemo, passo 2
    private void confirmarEntregaNeemo(PedidoNeemo neemo){
        // Asks before any change: Yes calls CaixaActivity.confirmarEntregaNeemo with the enclosing
        // dialog and the order, No only dismisses the prompt. The builder is made inside
        // runOnUiThread since Android dialogs are built and shown on the UI thread.
        if (neemo == null) return;

        ((Activity)mCtx).runOnUiThread(()->{
            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                builder.setMessage("Deseja realizar a entrega do pedido " + neemo.codigo_pedido_neemo + "?");
                builder.setPositiveButton(TextosIdiomas.str_sim, (di, whichButton)->{

                    ((CaixaActivity)mCtx).confirmarEntregaNeemo(mDialog, neemo);

                    System.gc();
                });
                builder.setNeutralButton(TextosIdiomas.str_nao, (di, whichButton)->{
                    di.dismiss();
                });
                builder.show();

            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    private void removerPedido(PedidoNeemo neemo){

        // Rejection is offered only while the order is still new (status 1); a null order or any
        // other status returns before the dialog is built.
        if (neemo == null || neemo.status != 1) return;

        ((Activity)this.mCtx).runOnUiThread(()->{
            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);

                // The cancellation form is a custom layout inflated without a parent, as the
                // dialog supplies its own container.
                View viewDialog = ((Activity) this.mCtx).getLayoutInflater().inflate(R.layout.dialog_cancelamento_delivery, null);
                builder.setView(viewDialog);

                // The dialog is created before its buttons are wired so the close and cancel
                // handlers can capture it and dismiss it.
                AlertDialog dialogMotivoCancelamento = builder.create();

                // fechar
                ImageView btnFecharDialog = viewDialog.findViewById(R.id.btnFecharDialog);
                btnFecharDialog.setOnClickListener(view -> {

                    try {
                        dialogMotivoCancelamento.dismiss();
                        System.gc();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                });

                // definir titulo do dialog
                TextView lblTituloDialog = viewDialog.findViewById(R.id.lblTituloDialog);
                lblTituloDialog.setText("Cancelar pedido: Neemo.");

                // area observacao
                LinearLayout areaObservacao = viewDialog.findViewById(R.id.areaObservacao);
                EditText edtObservacao = viewDialog.findViewById(R.id.edtObservacao);

                Spinner spnMotivoCancelamento = viewDialog.findViewById(R.id.spnMotivoCancelamento);
                // Fills the reason spinner and ties its selection to the visibility of the
                // observation area.
                this.iniciarComboMotivoCancelamentoNeemo(spnMotivoCancelamento, areaObservacao);

                // btn cancelar pedido
                LinearLayout btnCancelarPedido = viewDialog.findViewById(R.id.btnCancelarPedido);
                // Submitting resolves the selected reason against the same shared list that filled
                // the spinner. Each failed check returns with the dialog still open: no reason, a
                // reason whose tipo_delivery is not 5, or a reason with exibir_observacao 1 while
                // the note is blank. The note is trimmed first, so "  " counts as blank.
                btnCancelarPedido.setOnClickListener(view -> {
                    try {
                        CancelamentoDelivery motivo = FuncoesGlobal.getMotivoCancelamentoSelecionado(spnMotivoCancelamento, Constantes.arrMotivoCancelamentoNeemo);

                        if (motivo == null) return;

                        // somente motivos do tipo delivery neemo
                        if (motivo.tipo_delivery != 5) return;

                        String observacao = edtObservacao.getText().toString().trim();

                        if (motivo.exibir_observacao == 1 && observacao.trim().equals("")){ // exibir campo observacao no layout, validar se OK
                            return;
                        }

                        // When exibir_observacao is 0 any typed text is dropped and an empty note
                        // is sent; the dialog is then dismissed and
                        // CaixaActivity.rejeitarPedidoNeemoCard receives the enclosing dialog, the
                        // order, the reason code and the note.
                        if(motivo.exibir_observacao == 0){ // nao exibe observacao no layout, desconsiderar edittext de observacao
                            observacao = "";
                        }

                        // ok, continuar
                        dialogMotivoCancelamento.dismiss();

                        ((CaixaActivity)mCtx).rejeitarPedidoNeemoCard(this.mDialog, neemo, 1, motivo.codigo_motivo_delivery, observacao);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    System.gc();
                });

                // Shown only after every listener has been set.
                dialogMotivoCancelamento.show();

            }catch (Exception e){
                e.printStackTrace();
            }
        });

    }

    // iniciar combo MotivoCancelamentoNeemo
    private void iniciarComboMotivoCancelamentoNeemo(Spinner spn, LinearLayout areaObservacao) {

        // A null spinner or a null or empty reason list returns early, leaving the spinner with no
        // adapter or listener, so the observation area keeps the visibility it has in the layout.
        if (spn == null) return;
        if (Constantes.arrMotivoCancelamentoNeemo == null || Constantes.arrMotivoCancelamentoNeemo.size() == 0 ) return;

        // a partir daqui o array de motivos possui item(s)
        String[] arrMotivos = new String[Constantes.arrMotivoCancelamentoNeemo.size()];
        // Labels are copied in list order, so spinner position k is
        // arrMotivoCancelamentoNeemo.get(k); the selection listener below relies on this
        // one-to-one mapping.
        for (int k = 0; k < Constantes.arrMotivoCancelamentoNeemo.size();k++){
            arrMotivos[k] = Constantes.arrMotivoCancelamentoNeemo.get(k).descricao;
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(Constantes.getCtxAtual(), android.R.layout.simple_spinner_item, arrMotivos);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(arrayAdapter);

        // exibir ou ocultar observacao conforme motivo selecionado
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A Spinner also reports its initial selection once it is laid out, so the observation
            // area matches the first reason before any touch.
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // para celular, diminuir tamanho do textview
                if (Constantes.flagOrientacaoTela == 1){
                    ((TextView) selectedItemView).setTextSize(10);
                }

                // a partir daqui, verificar se tipo delivery selecionado, e area de observacao deve exibir ou ocultar
                try {

                    // The area is shown only for a Neemo reason (tipo_delivery 5) that asks for an
                    // observation; for example tipo_delivery 5 with exibir_observacao 0 hides it,
                    // as does any other tipo_delivery.
                    if (Constantes.arrMotivoCancelamentoNeemo != null && Constantes.arrMotivoCancelamentoNeemo.size() > 0){
                        CancelamentoDelivery motivo = Constantes.arrMotivoCancelamentoNeemo.get(position);

                        if (motivo.tipo_delivery == 5 && motivo.exibir_observacao == 1){
                            // exibir layout de observacao
                            areaObservacao.setVisibility(View.VISIBLE);
                        }else {
                            // ocultar layout de observacao
                            areaObservacao.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

    }

    // confirmar entrega com entregador prOprio
    private void confirmarEntregadorProprioNeemo(PedidoNeemo neemo){

        // Only orders with status 3 get the dispatch prompt; Yes calls
        // CaixaActivity.confirmarEntregaPropriaNeemo with the enclosing dialog and the order, No
        // only dismisses.
        if (neemo == null || neemo.status != 3) return;

        ((Activity)mCtx).runOnUiThread(()->{
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                builder.setMessage("Deseja despachar o pedido " + neemo.codigo_pedido_neemo + ", para entrega?");
                builder.setPositiveButton(TextosIdiomas.str_sim, (di, whichButton)->{
                    ((CaixaActivity)mCtx).confirmarEntregaPropriaNeemo(mDialog, neemo);
                    System.gc();
                });
                builder.setNeutralButton(TextosIdiomas.str_nao, (di, whichButton)->{
                    di.dismiss();
                });
                builder.show();

            }catch (Exception e){
                e.printStackTrace();
            }
        });



        System.gc();

    }


}
