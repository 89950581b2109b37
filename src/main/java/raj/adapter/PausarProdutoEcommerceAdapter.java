/*
 * Lists e-commerce products so the user can pause or reactivate each one on the delivery channel,
 * and nests under each product its complement groups and their add-ons. Binding shows code, name
 * and status, wires the toggle button to a yes/no dialog, and builds the nested group list only
 * from groups that have at least one add-on. A yes posts the inverted paused flag to the web
 * service on a background thread; the product's flag and the row's status views change only after
 * the reply marks it valid. Pausing single add-ons is left to the nested adapters, which receive
 * the same product object.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.GrupoComplemento;
import raj.model.ItemGrupoComplemento;
import raj.model.ProdutoEcommerce;

import rajtecnologia.pdv.R;

public class PausarProdutoEcommerceAdapter extends RecyclerView.Adapter <PausarProdutoEcommerceAdapter.ViewHolder>{

    /**
     * Used for resources, the connection check and runOnUiThread; the casts to Activity require
     * this to be an Activity.
     */
    private final Context mCtx;
    /**
     * Products shown, one row each; the constructor keeps the caller's list by reference.
     */
    private final ArrayList<ProdutoEcommerce> prodList;

    public PausarProdutoEcommerceAdapter(Context mCtx, ArrayList<ProdutoEcommerce> nearbyList ) {
        this.mCtx = mCtx;
        this.prodList = nearbyList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_pausar_produto_ecommerce, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ProdutoEcommerce produto = prodList.get(position);
        if (produto == null) {
            System.gc();
            return;
        }

        holder.lblCodProduto.setText(produto.getCodigo());
        holder.lblDescProduto.setText(produto.getNome());
        // The flag is read at tap time, so after a successful toggle the next tap offers the
        // opposite action.
        holder.btnOcultarExibirEcommercer.setOnClickListener((View v) -> {
            try {
                String txt_msg = "Deseja pausar o produto: " + produto.getNome().toUpperCase() + ", no Raj delivery?";
                // Flag 1 becomes 0 and switches to the activate question; any other value, 0
                // included, becomes 1 and keeps the pause question.
                final int novo_status = produto.getPausado() == 1 ? 0 : 1;

                if (novo_status == 0) {
                    txt_msg = "Deseja ativar o produto: " + produto.getNome().toUpperCase() + ", no Raj delivery?";
                }

                final String txt_msg_final = txt_msg;
                // Built on Constantes.getCtxAtual() rather than mCtx and not cancelable, so the
                // user has to pick yes or no.
                new AlertDialog.Builder(Constantes.getCtxAtual())
                               .setCancelable(false)
                               .setMessage(txt_msg_final)
                               .setPositiveButton(TextosIdiomas.str_sim, (dialog, whichButton) -> {
                               try {
                                    // Only yes starts the update; the holder's views go along so
                                    // the worker can redraw this row after a valid reply.
                                    atualizarStatusProdutoEcommerce(produto, novo_status,
                                                                    holder.btnOcultarExibirEcommercer,
                                                                    holder.lblStatusProduto,
                                                                    holder.imgStatusProduto);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                System.gc();
                               })
                               .setNegativeButton(TextosIdiomas.str_nao, (dialog, whichButton) -> System.gc()).show();
            }catch (Exception e) {
                e.printStackTrace();
            }
            System.gc();
        });

        // Runs on each bind because a recycled holder still shows the previous product's status.
        alterarIconePausar(produto,
                           holder.btnOcultarExibirEcommercer, holder.lblStatusProduto,
                           holder.imgStatusProduto);


        // Stays null when the product has no add-on map or an empty one; null and an empty list
        // both hide the nested list below.
        ArrayList<GrupoComplemento> gruposArray = null;
        if (produto.getMapAdicionais() != null && produto.getMapAdicionais().size() > 0){
            gruposArray = new ArrayList<>();

            // Keeps only non-null groups whose item list is non-empty, so a map {A:[x,y], B:[]}
            // yields [A]; order follows the map's key iteration. The kept groups come from this
            // same map, so the group adapter's lookup finds their items.
            for (GrupoComplemento itemCreate : produto.getMapAdicionais().keySet()){
                ArrayList<ItemGrupoComplemento> listItens = produto.getMapAdicionais().get(itemCreate);
                if (itemCreate != null && listItens != null && listItens.size() > 0){
                    gruposArray.add(itemCreate);
                }
            }
        }

        final ArrayList<GrupoComplemento> finalGruposArray = gruposArray;
        ((Activity)mCtx).runOnUiThread(() -> {
            try {
                // With groups, a one-column list and a new group adapter are attached on each
                // bind; without, the list is set GONE so a recycled row does not keep showing
                // another product's groups.
                if (finalGruposArray != null && finalGruposArray.size() > 0) {
                    holder.recyclerViewGrupos.setVisibility(View.VISIBLE);
                    holder.recyclerViewGrupos.setLayoutManager(new GridLayoutManager(mCtx, 1));
                    PausarGrupoAdicionalProdutoEcommerceAdapter adapter = new PausarGrupoAdicionalProdutoEcommerceAdapter(mCtx, produto, finalGruposArray);
                    holder.recyclerViewGrupos.setAdapter(adapter);
                } else {
                    holder.recyclerViewGrupos.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        System.gc();
    }

    @Override
    public int getItemCount() {
        return prodList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView lblCodProduto;
        TextView lblDescProduto;
        LinearLayout btnOcultarExibirEcommercer;
        ImageView imgStatusProduto;
        TextView lblStatusProduto;

        RecyclerView recyclerViewGrupos;
        private ViewHolder(View itemView) {
            super(itemView);

            lblCodProduto = itemView.findViewById(R.id.lblCodProduto);
            lblDescProduto = itemView.findViewById(R.id.lblNomeProduto);

            btnOcultarExibirEcommercer = itemView.findViewById(R.id.btnOcultarExibirEcommercer);
            imgStatusProduto = itemView.findViewById(R.id.imgStatusProduto);

            lblStatusProduto = itemView.findViewById(R.id.lblStatusProduto);

            recyclerViewGrupos = itemView.findViewById(R.id.recyclerViewGrupos);
        }
    }


    /**
     * Draws the paused state: flag 0 gives a grey button, a pause icon and "Ativo" in the primary
     * dark color; any other value gives a primary dark button, a play icon and "Pausado" in grey.
     * Null views are skipped. It touches views, so it must run on the UI thread.
     */
    private void alterarIconePausar(ProdutoEcommerce produto,
                                    LinearLayout btnPausar, TextView lblStatus, ImageView img_status){
        if (produto == null){
            return;
        }

        if (produto.getPausado() == 0){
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
     * Sends a product's new paused flag to the web service and applies it locally only on a valid
     * reply. The progress dialog opens on the calling thread; the network work runs on a new
     * thread, and each outcome branch there closes the progress dialog (code 5) before showing a
     * message (code 1). Returns at once if the product is null.
     */
    private void atualizarStatusProdutoEcommerce(ProdutoEcommerce produto, int novo_status,
                                                 LinearLayout btnPausar, TextView lblStatus, ImageView img_status){
        if (produto == null){
            return;
        }

        // Exibe Progress Dialog
        FuncoesGlobal.AtivaDialogHandler(2, "",TextosIdiomas.str_aguarde + "...", 0, 0);

        //Executa em uma nova thread a sincronização
        new Thread(() -> {

            // Verifica se está conectado
            if (FuncoesGlobal.verificaConexao(mCtx)){

                // Request body: session and device values from Constantes, the product code, and
                // the new flag under pausar.
                List<Pair<String,String>> postDataParams = new ArrayList<>();
                postDataParams.add(new Pair<>("metodo", "atualizarStatusProdutoEcommerce"));
                postDataParams.add(new Pair<>("cliente_conexao", Constantes.clienteConexao));
                postDataParams.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                postDataParams.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                postDataParams.add(new Pair<>("codigo_loja",  Integer.toString(Constantes.codigo_loja)));
                postDataParams.add(new Pair<>("codigo_caixa_venda",  Integer.toString(Constantes.codigo_caixa_venda)));
                postDataParams.add(new Pair<>("imei_dispositivo",  Constantes.imei));
                postDataParams.add(new Pair<>("codigo_produto", produto.getCodigo()));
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
                    // Reached when the body is blank or the literal text null in any case; #002
                    // tells this apart from a null result.
                    return;
                }

                // Verifica url inexistente
                if(result.contains("<h1>Object not found!</h1>")){
                    //Fecha o Dialog
                    FuncoesGlobal.AtivaDialogHandler(5, "","", 0, 0);
                    // Exibe dialog de informação e retorna
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                    // Reached when the server sent its HTML not-found page, which JSON parsing
                    // would otherwise reject with a generic message.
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

                    // The message is shown whatever valido holds; only valido equal to 1 updates
                    // the product's flag, so a refused change leaves the row unchanged.
                    if(json_data.getInt("valido") == 1) {
                        produto.setPausado(novo_status);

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
