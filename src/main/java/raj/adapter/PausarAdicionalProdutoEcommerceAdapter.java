/*
 * Lists the add-on items of one complement group of an e-commerce product and lets the user pause
 * or reactivate each one on the delivery channel. Binding fills each row's description and status
 * views from the item's paused flag. A tap on the row's button opens a yes/no dialog worded from
 * the current flag, and a yes posts the inverted flag to the web service on a background thread.
 * Only when the reply marks the change valid is the item's flag updated and the same
 * status-drawing method rerun on the UI thread, so the row and the server stay in step.
 */
package raj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.ItemGrupoComplemento;
import raj.model.ProdutoEcommerce;

import rajtecnologia.pdv.R;

public class PausarAdicionalProdutoEcommerceAdapter extends RecyclerView.Adapter <PausarAdicionalProdutoEcommerceAdapter.ViewHolder>{

    /**
     * Used for resources, the connection check and runOnUiThread; the cast to Activity in
     * atualizarStatusAdicionalEcommerce requires this to be an Activity.
     */
    private final Context mCtx;
    /**
     * Items shown, one row each; the constructor keeps the caller's list by reference rather than
     * copying it.
     */
    private final ArrayList<ItemGrupoComplemento> prodList;

    /**
     * Parent product of every item in this list; only its code is read, sent as codigo_produto_pai
     * with each status change.
     */
    private ProdutoEcommerce produtoEcommerce;

    public PausarAdicionalProdutoEcommerceAdapter(Context mCtx, ProdutoEcommerce produtoEcommerce, ArrayList<ItemGrupoComplemento> nearbyList ) {
        this.mCtx = mCtx;
        this.produtoEcommerce = produtoEcommerce;
        this.prodList = nearbyList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_adicional_produto_ecommerce, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // A null entry still counts in getItemCount, but its row is left without text, listener or
        // status.
        final ItemGrupoComplemento produto = prodList.get(position);
        if (produto == null) {
            System.gc();
            return;
        }

        holder.lblAdicional.setText(produto.getDescricao());
        // The listener reads the item's flag when tapped, not when bound, so after a successful
        // toggle the next dialog already offers the opposite action.
        holder.btnOcultarExibirEcommercer.setOnClickListener((View v) -> {
            try {
                String txt_msg = "Deseja pausar o adicional: " + produto.getDescricao().toUpperCase() + ", no Raj delivery?";
                // Flag 1 becomes 0 and switches the text to the activate question; any other
                // value, 0 included, becomes 1 and keeps the pause question.
                final int novo_status = produto.getPausadoEcommerce() == 1 ? 0 : 1;
                if (novo_status == 0) {
                    txt_msg = "Deseja ativar o adicional: " + produto.getDescricao().toUpperCase() + ", no Raj delivery?";
                }
                final String txt_msg_final = txt_msg;

                // The dialog is built on Constantes.getCtxAtual() rather than mCtx and is not
                // cancelable, so it closes only through yes or no.
                new AlertDialog.Builder(Constantes.getCtxAtual())
                        .setCancelable(false)
                        .setMessage(txt_msg_final)
                        .setPositiveButton(TextosIdiomas.str_sim, (dialog, whichButton) -> {
                            try {
                                // Only yes starts the server update; the holder's views are passed
                                // along so the worker can redraw this row once the reply is valid.
                                atualizarStatusAdicionalEcommerce(produtoEcommerce, produto, novo_status,
                                        holder.btnOcultarExibirEcommercer, holder.lblStatusAdicional,
                                        holder.imgStatusProduto);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            System.gc();
                        })
                        .setNegativeButton(TextosIdiomas.str_nao, (dialog, whichButton) -> {
                            System.gc();
                        }).show();
            }catch (Exception e) {
                e.printStackTrace();
            }
            System.gc();
        });

        // Runs on every bind because a recycled holder still shows the status of the item it held
        // before.
        alterarIconePausar(produto,
                           holder.btnOcultarExibirEcommercer, holder.lblStatusAdicional,
                           holder.imgStatusProduto);

        System.gc();
    }

    @Override
    public int getItemCount() {
        return prodList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView lblAdicional;
        TextView lblStatusAdicional;
        LinearLayout btnOcultarExibirEcommercer;
        ImageView imgStatusProduto;

        private ViewHolder(View itemView) {
            super(itemView);

            lblAdicional = itemView.findViewById(R.id.lblAdicional);
            lblStatusAdicional = itemView.findViewById(R.id.lblStatusAdicional);

            btnOcultarExibirEcommercer = itemView.findViewById(R.id.btnOcultarExibirEcommercer);
            imgStatusProduto = itemView.findViewById(R.id.imgStatusProduto);

        }
    }


    /**
     * Draws the paused state: flag 0 gives a grey button, a pause icon and "Ativo" in the primary
     * dark color; any other value gives a primary dark button, a play icon and "Pausado" in grey.
     * Each view may be null and is then skipped. It touches views, so it must run on the UI
     * thread.
     */
    private void alterarIconePausar(ItemGrupoComplemento produto,
                                    LinearLayout btnPausar, TextView lblStatus, ImageView img_status){
        if (produto == null){
            return;
        }

        if (produto.getPausadoEcommerce() == 0){
            if (btnPausar != null) btnPausar.setBackgroundTintList(mCtx.getResources().getColorStateList(R.color.gray_dark_accent));
            if (img_status != null) img_status.setImageResource(R.drawable.ic_baseline_pause_24);
            if (lblStatus != null) {
                lblStatus.setText("Ativo");
                lblStatus.setTextColor(mCtx.getResources().getColor(com.library.R.color.colorPrimaryDark));
            }
        } else {
            if (btnPausar != null) btnPausar.setBackgroundTintList(mCtx.getResources().getColorStateList(com.library.R.color.colorPrimaryDark));
            if (img_status != null) img_status.setImageResource(R.drawable.ic_baseline_play_arrow_24);
            if (lblStatus != null) {
                lblStatus.setText("Pausado");
                lblStatus.setTextColor(mCtx.getResources().getColor(R.color.gray_dark_accent));
            }
        }

        System.gc();
    }



    /**
     * Sends one add-on's new paused flag to the web service and applies it locally only on a valid
     * reply. The progress dialog opens on the calling thread; the network work runs on a new
     * thread, and each outcome branch there closes the progress dialog (code 5) before showing a
     * message (code 1). Returns at once, with no dialog, if either model is null.
     */
    private void atualizarStatusAdicionalEcommerce(ProdutoEcommerce produtoEcommerce, ItemGrupoComplemento produto, int novo_status,
                                                   LinearLayout btnPausar, TextView lblStatus, ImageView img_status){
        if (produtoEcommerce == null || produto == null){
            return;
        }

        // Exibe Progress Dialog
        FuncoesGlobal.AtivaDialogHandler(2, "",TextosIdiomas.str_aguarde + "...", 0, 0);

        //Executa em uma nova thread a sincronização
        new Thread(() -> {

            // Verifica se está conectado
            if (FuncoesGlobal.verificaConexao(mCtx)){

                // Request body: session and device values from Constantes, then the keys that pick
                // out this add-on (parent product code, group code, group item code) and the new
                // flag under pausar.
                List<Pair<String,String>> postDataParams = new ArrayList<>();
                postDataParams.add(new Pair<>("metodo", "atualizarStatusAdicionalEcommerce"));
                postDataParams.add(new Pair<>("cliente_conexao", Constantes.clienteConexao));
                postDataParams.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                postDataParams.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                postDataParams.add(new Pair<>("codigo_loja",  Integer.toString(Constantes.codigo_loja)));
                postDataParams.add(new Pair<>("codigo_caixa_venda",  Integer.toString(Constantes.codigo_caixa_venda)));
                postDataParams.add(new Pair<>("imei_dispositivo",  Constantes.imei));
                postDataParams.add(new Pair<>("codigo_produto_pai", produtoEcommerce.getCodigo()));
                postDataParams.add(new Pair<>("codigo_grupo", Integer.toString(produto.getCodigoGrupo())));
                postDataParams.add(new Pair<>("codigo_grupo_item", Integer.toString(produto.getCodigoGrupoItem())));
                postDataParams.add(new Pair<>("pausar",  Integer.toString(novo_status)));

                //Executa o método post no servidor
                String result = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), postDataParams, 20000, 20000);

                // Verifica se veio algo do servidor
                if(result==null){
                    //Fecha o Dialog
                    FuncoesGlobal.AtivaDialogHandler(5, "","", 0, 0);
                    // Exibe dialog de informação e retorna
                    FuncoesGlobal.AtivaDialogHandler(1,
                            TextosIdiomas.str_aviso,
                            TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #001", 0, 0);
                    // Reached when the post returned nothing at all, reported as #001.
                    return;
                }

                // Verifica se veio uma resposta válida
                if(result.trim().equals("") || result.trim().toLowerCase().equals("null")){
                    //Fecha o Dialog
                    FuncoesGlobal.AtivaDialogHandler(5, "","", 0, 0);
                    // Exibe dialog de informação e retorna
                    FuncoesGlobal.AtivaDialogHandler(1,
                            TextosIdiomas.str_aviso,
                            TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #002", 0, 0);
                    // Reached when the body is blank or the literal text null in any case; the
                    // #002 suffix tells this apart from a null result.
                    return;
                }

                // Verifica url inexistente
                if(result.contains("<h1>Object not found!</h1>")){
                    //Fecha o Dialog
                    FuncoesGlobal.AtivaDialogHandler(5, "","", 0, 0);
                    // Exibe dialog de informação e retorna
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                    // Reached when the server sent its HTML not-found page, which would otherwise
                    // only fail JSON parsing with a generic message.
                    return;
                }

                try {

                    // The reply is expected as a JSON array whose first element, read as text and
                    // parsed again, is an object with mensagem and valido; a parse failure or
                    // missing key goes to the catch below.
                    JSONArray jArray = new JSONArray(result);
                    JSONObject json_data = new JSONObject(jArray.getString(0));

                    // Fecha Progress Dialog
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                    // Exibe dialog de informação
                    FuncoesGlobal.AtivaDialogHandler(1, "", json_data.getString("mensagem"), 0, 0);

                    // The server's message is shown whatever valido holds; only valido equal to 1
                    // changes the item's flag, so a refused change leaves the row as it was.
                    if(json_data.getInt("valido") == 1) {
                        produto.setPausadoEcommerce(novo_status);

                        // Altera Status Icone
                        ((Activity)mCtx).runOnUiThread(() -> {
                            try {
                                // Posted to the UI thread because this code runs on the worker
                                // thread.
                                alterarIconePausar(produto,
                                                   btnPausar, lblStatus,
                                                   img_status);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        });
                    }

                    System.gc();

                }catch (Exception ex) {
                    ex.printStackTrace();

                    // Fecha Progress Dialog
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    // Exibe dialog de informação
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha ao adicionar pagamentos!", 0, 0);
                }

            } else {
                // Fecha Progress Dialog
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                // Exibe dialog de informação
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
            }
        }).start();
    }

}
