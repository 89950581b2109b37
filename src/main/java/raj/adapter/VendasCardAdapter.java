/*
 * Shows a list of sales as cards in a RecyclerView and drives the payment dialogs reached from
 * each card. onBindViewHolder fills a card from a Venda and wires its buttons: printing, details,
 * kitchen print, e-commerce chat, invoice generation, change editing on long click, and payment
 * editing. The change flow runs consultarValorTroco on a worker thread, which then opens
 * dialogAtualizarTroco; each posts name/value pairs to the web service and parses a JSON array
 * reply. The payment-edit flow keeps its entries in a list local to modalEditarVenda and shares
 * the remaining balance through the static valorSaldoAPagar, which validarSaldo recomputes after
 * every added entry. editarPagamentoVenda then sends the list and removes the card on success.
 */
package raj.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.mascaras.EditTextMoeda;
import raj.model.RelacaoFormaPagamento;
import raj.model.Venda;
import raj.view.CaixaActivity;
import raj.view.RelatorioActivity;

import rajtecnologia.pdv.R;

/**
 * RecyclerView adapter whose cards all bind to the same vendasList passed in by the caller; the
 * list is not copied, so removals made here are seen by whoever owns that list.
 */
public class VendasCardAdapter extends RecyclerView.Adapter<VendasCardAdapter.ViewHolder> {

    /**
     * Remaining balance of the sale being edited, shared by every instance because it is static.
     * modalEditarVenda seeds it from the sale value, validarSaldo lowers it as entries are added,
     * and the watchers, prefilled fields and final check all read it, so opening a second edit
     * dialog resets the balance of the first.
     */
    public static float valorSaldoAPagar = 0;
    /**
     * Backing list for the cards; editarPagamentoVenda removes a sale from it after a successful
     * edit and notifies the adapter of that single removal.
     */
    private final ArrayList<Venda> vendasList;
    private final Context mCtx;
    /**
     * Chooses which card buttons onBindViewHolder enables; only the value 1 takes the open-sales
     * branch, any other value falls into the finished-sales branch.
     */
    private final int codigo_tela;
    /**
     * Connection value forwarded to the RelatorioActivity calls and to the payment-edit request;
     * the constructor replaces null with an empty string so those calls never receive null from
     * here.
     */
    private String mClienteConexao;
    /**
     * Outer dialog that hosts this list; it is dismissed before opening the chat and when the last
     * sale is removed after a payment edit.
     */
    private final AlertDialog alertDialogVendas;


    /**
     * Stores the references as given; mCtx must be an Activity, because the adapter later casts it
     * to Activity for runOnUiThread and getLayoutInflater.
     */
    public VendasCardAdapter(ArrayList<Venda> vendasList, Context mCtx,int codigo_tela, String cliente_conexao, AlertDialog alertDialogVendas){
        this.mCtx = mCtx;
        this.vendasList = vendasList;
        this.codigo_tela = codigo_tela; //1 tela vendas em aberto -- 0 vendas finalizadas
        this.mClienteConexao = cliente_conexao;
        this.alertDialogVendas = alertDialogVendas;
        // Normalising null to an empty string lets the value be put straight into a POST pair and
        // passed to the report calls without further checks.
        if(this.mClienteConexao == null){
            this.mClienteConexao = "";
        }
    }

    /**
     * Every card uses the same layout, so viewType is ignored; inflating with attachToRoot false
     * lets the RecyclerView attach the row itself.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.card_detalhes_venda,parent,false);
        return new ViewHolder(view);
    }

    /**
     * Builds and shows the change-editing dialog for one payment record. The whole body is posted
     * with runOnUiThread because consultarValorTroco calls it from a worker thread, and creating
     * or showing dialogs must happen on the UI thread. The save button starts another worker
     * thread that posts the new amount and closes the dialog only when the server reports it
     * valid.
     */
    private void dialogAtualizarTroco(int codigoVendaFormaPagamento, String valorTrocoAtual){
        try {
            ((Activity)mCtx).runOnUiThread(()->{
                try {
                    // The inflater and builder come from Constantes.getCtxAtual() rather than
                    // mCtx, so the dialog is attached to whatever context that call returns at the
                    // time the lambda runs.
                    LayoutInflater inflater = ( (Activity)Constantes.getCtxAtual() ).getLayoutInflater();
                    @SuppressLint("InflateParams") final View dialog_view = inflater.inflate(R.layout.dialog_alterar_valor_troco, null);
                    AlertDialog.Builder alertList = new AlertDialog.Builder(Constantes.getCtxAtual());

                    alertList.setView(dialog_view);
                    // Not cancelable: the dialog closes only through the close icon or after a
                    // successful save.
                    alertList.setCancelable(false);
                    final AlertDialog alert = alertList.create();

                    LinearLayout btnSalvarValor = dialog_view.findViewById(R.id.btnSalvarValorAbertura);
                    EditTextMoeda edtValorAbt = dialog_view.findViewById(R.id.edtValor);
                    ImageView btnFecharDialog = dialog_view.findViewById(R.id.btnFecharDialog);

                    // Dismisses without contacting the server; nothing typed is kept.
                    btnFecharDialog.setOnClickListener(p->{
                        System.gc();
                        alert.dismiss();
                    });

                    // The current change reported by the server is shown only when it is non-null
                    // and non-empty; otherwise the field keeps its layout default.
                    if(!(valorTrocoAtual == null) && !valorTrocoAtual.isEmpty()){
                        edtValorAbt.setText(valorTrocoAtual);
                    }

                    // Each press starts its own request thread, so pressing twice sends two
                    // requests; the worker reads edtValorAbt when it runs, not when the button is
                    // pressed.
                    btnSalvarValor.setOnClickListener(p->{
                        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Alterando troco ...",0,0);
                        new Thread() {
                            public void run() {
                                // Connectivity is checked inside the worker thread, so a slow
                                // check never blocks the UI; without connectivity the request is
                                // skipped and only the no-internet message appears.
                                if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                                    try {
                                        // A null client connection is sent as an empty string,
                                        // matching the rule the constructor applies to its own
                                        // copy.
                                        String cliente = Constantes.getClienteConexao();
                                        if(cliente == null){
                                            cliente="";
                                        }
                                        List<Pair<String, String>> values = new ArrayList<>();
                                        values.add(new Pair("metodo", "alterarValorTrocoVenda")); //nome do método do lado servidor (web services)
                                        values.add(new Pair("cliente_conexao", cliente));
                                        values.add(new Pair("idioma_cliente", Constantes.IdiomaCliente));
                                        values.add(new Pair("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));
                                        values.add(new Pair("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                                        values.add(new Pair("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                                        values.add(new Pair("codigo_venda_forma_pagamento", Integer.toString(codigoVendaFormaPagamento)));
                                        values.add(new Pair("codigo_caixa_venda", Integer.toString(Constantes.codigo_caixa_venda)));
                                        // The pos_pagseguro pair is always sent with the fixed
                                        // value 1 from both change requests in this file.
                                        values.add(new Pair("pos_pagseguro", Integer.toString(1)));
                                        values.add(new Pair("imei", Constantes.imei));
                                        // The field text is converted with realToDouble and sent
                                        // as Java's decimal representation of the double, so the
                                        // server receives a dot-separated number rather than the
                                        // formatted text.
                                        values.add(new Pair("valor_troco", String.valueOf(FuncoesGlobal.realToDouble(edtValorAbt.getText().toString()))));
                                        // Both timeouts are 60000 ms here, three times the 20000
                                        // ms used by the payment-edit request.
                                        String respostaServidor = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), values, 60000, 60000);
                                        // On every exit path the handler is called with 5 before
                                        // the message call with 1, the same pairing used after
                                        // each request in this file.
                                        if (respostaServidor == null) { //não houve resposta do servidor
                                            FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet,0,0);
                                            return;
                                        }
                                        // A reply containing this HTML heading is treated as a
                                        // missing endpoint and gets its own message instead of a
                                        // JSON parse error.
                                        if (respostaServidor.contains("<h1>Object not found!</h1>")) {
                                            FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente,0,0);
                                            return;
                                        }
                                        // The reply must be a JSON array whose first element is a
                                        // string holding a JSON object with an integer "valido";
                                        // any other shape throws and lands in the catch below,
                                        // which shows the exception message.
                                        JSONArray jArray = new JSONArray(respostaServidor);
                                        JSONObject json_data = new JSONObject(jArray.getString(0));
                                        // Only valido == 1 counts as success; any other value
                                        // shows the server's "mensagem" text and leaves the dialog
                                        // open so the amount can be corrected.
                                        if (json_data.getInt("valido") == 1) {
                                            FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                            ((Activity)mCtx).runOnUiThread(()->{
                                                // Dismissing and showing the toast are posted to the
                                                // UI thread because this code is still running on
                                                // the worker thread.
                                                alert.dismiss();
                                                Toast.makeText(Constantes.getCtxAtual(), "Troco alterado com successo.", Toast.LENGTH_SHORT).show();
                                            });
                                        } else {
                                            FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, json_data.getString("mensagem"),0,0);
                                        }
                                    } catch (Exception ex) {
                                        // Any failure, including JSON parsing or a missing key,
                                        // shows ex.getMessage(), which may be null for some
                                        // exception types.
                                        ex.printStackTrace();
                                        FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, ex.getMessage(),0,0);
                                    }
                                } else {
                                    FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet,0,0);
                                }
                            }
                        }.start();
                        // Runs right after the thread starts, not after the request finishes.
                        System.gc();
                    });
                    alert.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * First step of the change flow: asks the server for the current change of a sale on a worker
     * thread, then opens dialogAtualizarTroco with the values returned. codigoVenda is sent as
     * given, without parsing, so a non-numeric code reaches the server unchanged.
     */
    private void consultarValorTroco(String codigoVenda){
        try {
            // This call with 2 is paired with the call with 5 that every branch of the worker
            // makes before showing a result or opening the edit dialog.
            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Consultando troco atual ...",0,0);
            new Thread() {
                public void run() {
                    if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                        try {
                            String cliente = Constantes.getClienteConexao();
                            if(cliente == null){
                                cliente="";
                            }
                            List<Pair<String, String>> values = new ArrayList<>();
                            values.add(new Pair("metodo", "consultarValorTroco")); //nome do método do lado servidor (web services)
                            values.add(new Pair("cliente_conexao", cliente));
                            values.add(new Pair("idioma_cliente", Constantes.IdiomaCliente));
                            values.add(new Pair("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));
                            values.add(new Pair("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                            values.add(new Pair("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                            values.add(new Pair("codigo_venda", codigoVenda));
                            values.add(new Pair("codigo_caixa_venda", Integer.toString(Constantes.codigo_caixa_venda)));
                            values.add(new Pair("pos_pagseguro", Integer.toString(1)));
                            values.add(new Pair("imei", Constantes.imei));
                            String respostaServidor = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), values, 60000, 60000);
                            if (respostaServidor == null) { //não houve resposta do servidor
                                FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet,0,0);
                                return;
                            }
                            if (respostaServidor.contains("<h1>Object not found!</h1>")) {
                                FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente,0,0);
                                return;
                            }
                            JSONArray jArray = new JSONArray(respostaServidor);
                            JSONObject json_data = new JSONObject(jArray.getString(0));
                            if (json_data.getInt("valido") == 1) {
                                FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                // Both optional keys fall back to defaults: an empty change string
                                // leaves the edit field unfilled, and code 0 is sent as
                                // codigo_venda_forma_pagamento if the server omitted it.
                                String valorTrocoAtual = "";
                                if(json_data.has("valor_troco_atual")){
                                    valorTrocoAtual = json_data.getString("valor_troco_atual");
                                }
                                int codVendaFormPagamento = 0;
                                if (json_data.has("codigo_venda_forma_pagamento")){
                                    codVendaFormPagamento = json_data.getInt("codigo_venda_forma_pagamento");
                                }
                                // Called from the worker thread; dialogAtualizarTroco posts its
                                // own work to the UI thread, which is what makes this call legal
                                // here.
                                dialogAtualizarTroco(codVendaFormPagamento, valorTrocoAtual);
                            } else {
                                FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, json_data.getString("mensagem"),0,0);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, ex.getMessage(),0,0);
                        }
                    } else {
                        FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet,0,0);
                    }
                }
            }.start();
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds one sale to a recycled holder. Every listener is set again on each bind, so a reused
     * holder always acts on the sale now shown. Visibility of the conditional buttons is set in
     * both branches so no state leaks from the sale the holder showed before.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Venda venda = vendasList.get(position);

        // Returns before touching any view, so a null entry or blank sale code leaves the holder
        // showing whatever sale it displayed last.
        if (venda == null){
            return;
        }
        // A blank code is rejected here because several listeners below call Integer.parseInt on
        // it.
        if(venda.getCodigoVenda() == null || venda.getCodigoVenda().trim().equals("")){
            return;
        }

        // The chat button appears only when the flag equals 1, and is highlighted when the
        // new-message flag also equals 1.
        if(venda.getFlagBtnChatEcommerce() == 1){
            holder.btnChatEcomVenda.setVisibility(View.VISIBLE);
            if(venda.getFlagNovaMsgClienteDelivery() == 1){
                // getColorStateList(int) without a theme is deprecated on newer API levels but
                // still returns the resource colour.
                holder.btnChatEcomVenda.setBackgroundTintList(mCtx.getResources().getColorStateList(R.color.yellow_pdv));
            }else{
                // Restores the tint captured when the holder was created; without this a recycled
                // holder would keep the highlight of a previous sale.
                holder.btnChatEcomVenda.setBackgroundTintList(holder.tintBtnChatEcom);
            }
            // The outer sales dialog is closed before the chat opens, so the chat is not shown on
            // top of the list.
            holder.btnChatEcomVenda.setOnClickListener(v->{
                try {
                    alertDialogVendas.dismiss();
                    CaixaActivity.dialogChatPedidoEcommerce(venda.getCodigoVenda());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        }else{
            holder.btnChatEcomVenda.setVisibility(View.GONE);
        }

        // getCorStatus and getCorStatusNF must return strings Color.parseColor accepts, such as
        // "#RRGGBB"; these calls sit outside any try block.
        holder.viewBg.setBackgroundColor(Color.parseColor(venda.getCorStatus()));
        holder.lblStatusVenda.setTextColor(Color.parseColor(venda.getCorStatus()));
        holder.lblStatusNF.setTextColor(Color.parseColor(venda.getCorStatusNF()));

        holder.lblCodigoVenda.setText(venda.getCodigoVenda());
        holder.lblStatusVenda.setText(venda.getDescricaoStatus());
        holder.lblTipoVenda.setText(venda.getDescricaoTipoVenda());
        // The value is formatted with doubleToReal before display; the same formatter shows the
        // balance in the payment-edit dialog.
        holder.lblValorVenda.setText(FuncoesGlobal.doubleToReal(venda.getValor()));
        holder.lblDataVenda.setText(venda.getData());
        holder.lblStatusNF.setText(venda.getDescricaoStatusNf());

        try {
            // Both print buttons are made invisible, keeping their space in the layout, only when
            // the store flag is 1 and the sale status is 0; any other combination shows both.
            if ((Constantes.flag_bloquear_impressao_venda_andamento == 1) && (venda.getStatus() == 0)){
                holder.btnPrintVenda.setVisibility(View.INVISIBLE);
                holder.btnPrintVendaForcado.setVisibility(View.INVISIBLE);
            }else{
                holder.btnPrintVenda.setVisibility(View.VISIBLE);
                holder.btnPrintVendaForcado.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        // Opening details parses the sale code to int; a failure there or inside the report call
        // shows a toast instead of crashing the list.
        holder.btnDetalhesVenda.setOnClickListener(v -> {
            try {
                RelatorioActivity.consultarDetalhesVenda(Integer.parseInt(venda.getCodigoVenda()), mClienteConexao);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(mCtx, "Ops! Não é possível exibir os detalhes da venda.", Toast.LENGTH_SHORT).show();
            }
            System.gc();
        });
        
        // Normal print: calls gerarResumoVenda with arguments that differ from the forced print
        // only in the sixth position (0 here, 1 there).
        holder.btnPrintVenda.setOnClickListener(v->{
            try {
                RelatorioActivity.gerarResumoVenda(Integer.parseInt(venda.getCodigoVenda()), mClienteConexao,0,true,0,0,0);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(mCtx, "Ops! Não é possível imprimir os dados da venda.", Toast.LENGTH_SHORT).show();
            }
            System.gc();
        });

        // The kitchen print receives the sale code as a string, not parsed, unlike the report
        // calls.
        holder.btnPrintProdutosCozinha.setOnClickListener(v->{
            try {
                CaixaActivity.getImpressaoVirtualCozinhaComDialog(venda.getCodigoVenda());
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(mCtx, "Ops! Não é possível imprimir os produtos da venda.", Toast.LENGTH_SHORT).show();
            }
            System.gc();
        });

        // Forced print: same call as the normal print with the sixth argument set to 1.
        holder.btnPrintVendaForcado.setOnClickListener(v->{
            try {
                RelatorioActivity.gerarResumoVenda(Integer.parseInt(venda.getCodigoVenda()), mClienteConexao,0,true,0,1,0);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(mCtx, "Ops! Não é possível imprimir os dados da venda.", Toast.LENGTH_SHORT).show();
            }
            System.gc();
        });
        
        // Black text marks real data; the grey fallback text marks a sale with no client or no
        // address.
        if(venda.getCliente() != null){
            holder.lblClienteVenda.setText(venda.getCliente().nome);
            holder.lblClienteVenda.setTextColor(Color.parseColor("#000000"));
        }else{
            holder.lblClienteVenda.setText("Não.");
            holder.lblClienteVenda.setTextColor(Color.parseColor("#7A8080"));
        }

        // Built as "logradouro, numero. bairro"; null parts inside a non-null address are
        // concatenated as the text "null".
        if(venda.getEnderecoCliente() != null){
            holder.lblEnderecoVenda.setText(venda.getEnderecoCliente().getLogradouro() + ", " + venda.getEnderecoCliente().getNumero() +". "+ venda.getEnderecoCliente().getBairro());
            holder.lblEnderecoVenda.setTextColor(Color.parseColor("#000000"));
        }else{
            holder.lblEnderecoVenda.setText("Não informado.");
            holder.lblEnderecoVenda.setTextColor(Color.parseColor("#7A8080"));
        }

        // Open sales get the long-click options menu and the edit button; the invoice button is
        // always hidden in this branch.
        if(this.codigo_tela == 1){//Vendas em aberto
            try {
                // The long-click listener is only set in this branch, so a holder reused from the
                // open-sales screen by an adapter with another codigo_tela still keeps it; within
                // one adapter codigo_tela is final, so every card gets the same branch.
                holder.cardDetalhesVenda.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ((Activity) mCtx).runOnUiThread(() -> {
                            try {
                                AlertDialog.Builder ltemActivities = new AlertDialog.Builder(mCtx);
                                ltemActivities.setTitle("OPÇÕES VENDA " + venda.getCodigoVenda());
                                ArrayAdapter<String> arrayAdapter=new ArrayAdapter<>(mCtx,android.R.layout.select_dialog_singlechoice);
                                // The menu holds a single entry, so item index 0 is the only
                                // choice and maps to the change flow.
                                arrayAdapter.add("Alterar Troco");
                                ltemActivities.setNegativeButton("Voltar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                // The menu is dismissed before the query starts, so the server
                                // wait indicator is not stacked on this menu.
                                ltemActivities.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        dialog.dismiss();
                                        if (item == 0){//Alterar Troco
                                            consultarValorTroco(venda.getCodigoVenda());
                                        }
                                    }
                                });
                                ltemActivities.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        });
                        // Returning false reports the long click as not consumed.
                        return false;
                    }
                });
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // The bound position is forwarded to modalEditarVenda; the removal after a successful
            // edit looks the sale up in the list again instead of trusting this position.
            holder.btnEditarVenda.setOnClickListener(v->{
                try {
                    modalEditarVenda(venda,position);
                }catch (Exception er) {
                    er.printStackTrace();
                }
                System.gc();
            });

            // The edit button is shown only when the sale allows editing; modalEditarVenda checks
            // the same flag again, so a stale button still cannot open the dialog.
            if(venda.getPermiteEditar() == 1){
                holder.btnEditarVenda.setVisibility(View.VISIBLE);
            }else{
                holder.btnEditarVenda.setVisibility(View.GONE);
            }

            holder.btnGerarNFVenda.setVisibility(View.GONE);

        }else{//vendas finalizadas
            // Finished sales can never be edited here, so the edit button is hidden regardless of
            // the sale flag.
            holder.btnEditarVenda.setVisibility(View.GONE);
            // The invoice button appears only when the sale flag and the store flag both equal 1;
            // otherwise it is hidden.
            if((venda.getBloqueiaGerarNF() == 1) && (Constantes.flag_gerar_nota_fiscal == 1)){
                holder.btnGerarNFVenda.setVisibility(View.VISIBLE);
                holder.btnGerarNFVenda.setOnClickListener(v->{
                    try {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mCtx);
                        // Confirmation is required before generating the invoice; "no" only
                        // triggers a garbage collection request.
                        builder.setMessage("Deseja gerar a NF da venda: "+venda.getCodigoVenda()+"?")
                                .setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> {
                                    try {
                                        // Invoice generation reuses gerarResumoVenda with the
                                        // fifth argument set to 1 instead of 0.
                                        RelatorioActivity.gerarResumoVenda(Integer.parseInt(venda.getCodigoVenda()), mClienteConexao, 0, true, 1,0,0);
                                    }catch (Exception er){
                                        er.printStackTrace();
                                    }
                                }).setNegativeButton(TextosIdiomas.str_nao, (dialog, which) -> System.gc()).show();
                    }catch (Exception er) {
                        er.printStackTrace();
                    }
                    System.gc();
                });
            }else{
                holder.btnGerarNFVenda.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The count comes straight from vendasList, so removals there must be followed by a notify
     * call, as editarPagamentoVenda does.
     */
    @Override
    public int getItemCount() {
        return vendasList.size();
    }

    /**
     * Recomputes valorSaldoAPagar as the order value minus the sum of every non-cancelled entry,
     * clamped at zero. Example: order 100.00 with a discount entry of -10.00 and cash of 50.00
     * gives a paid sum of 60.00 and a balance of 40.00.
     */
    public static void validarSaldo(float valorPedido, ArrayList<RelacaoFormaPagamento> relacaoFormaPagamento) {
        float valorPagSaldo = 0;
        if (relacaoFormaPagamento != null) {
            for (RelacaoFormaPagamento obj : relacaoFormaPagamento) {
                // Null entries and entries with flagCancelado other than 0 are ignored, so
                // cancelling an entry raises the balance again the next time this runs.
                if (obj != null && obj.flagCancelado == 0){
                    // The absolute value is summed because discounts are stored negative; taking
                    // it makes a discount lower the balance exactly like a payment of the same
                    // size.
                    valorPagSaldo = valorPagSaldo + (obj.valorPago < 0 ? (obj.valorPago * -1) : obj.valorPago);
                }
            }
        }

        // Both terms pass through convertDecimal2 before subtracting, so the balance is derived
        // from the converted amounts rather than the raw floats.
        valorSaldoAPagar = (FuncoesGlobal.convertDecimal2(valorPedido) - FuncoesGlobal.convertDecimal2(valorPagSaldo));
        // Overpayment never produces a negative balance; the confirm button and every add method
        // treat zero as fully paid.
        if (valorSaldoAPagar <= 0)
            valorSaldoAPagar = 0;
    }

    /**
     * The two discount watchers are kept in fields because each must remove and re-add the other
     * while writing its paired field, and twValor is created before twPerc exists; both are
     * overwritten each time the edit dialog opens.
     */
    private TextWatcher twValor;
    private TextWatcher twPerc;
    /**
     * Opens the payment-edit dialog for one sale. It seeds the shared balance from the sale value,
     * builds the four entry panels (discount, cash, manual PIX, card terminal), and collects
     * entries into relacaoPagamentos, a list captured by all button handlers. Each add method
     * validates input, appends an entry, calls validarSaldo and resets the panels; the confirm
     * button sends the list through editarPagamentoVenda only when the balance reaches zero.
     */
    private void modalEditarVenda(Venda venda, int position) {

        // Re-checks the edit permission so a call from a stale card cannot open the dialog for a
        // sale that may not be edited.
        if (venda == null || venda.getPermiteEditar() != 1){
            return;
        }

        // The entry list lives only as long as this dialog; closing it discards every entry added
        // so far.
        ArrayList<RelacaoFormaPagamento> relacaoPagamentos = new ArrayList<>();
        // The balance is reset to the full sale value, so each opening starts from an empty
        // payment list. Example: a sale of 85.50 starts with valorSaldoAPagar 85.50.
        valorSaldoAPagar = FuncoesGlobal.convertDecimal2((float)venda.getValor());

        try {
            ((Activity) mCtx).runOnUiThread(()-> {
                try {
                    AlertDialog.Builder alert = new AlertDialog.Builder(mCtx);
                    LayoutInflater inflater = (((Activity) mCtx).getLayoutInflater());

                    @SuppressLint("InflateParams") final View dialog_view = inflater.inflate(R.layout.dialog_editar_pagamento_venda, null);
                    alert.setView(dialog_view);
                    // Not cancelable, so entries are discarded only through the close icon.
                    alert.setCancelable(false);
                    final AlertDialog alertDialog = alert.create();

                    ImageView btnFecharDialog = dialog_view.findViewById(R.id.btnFecharDialog);
                    btnFecharDialog.setOnClickListener(p->{
                        try {
                            alertDialog.dismiss();
                            System.gc();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });

                    TextView lblTitulo = dialog_view.findViewById(R.id.lblTituloDialog);
                    lblTitulo.setText("Editar pagamento da venda: "+venda.getCodigoVenda());

                    TextView lblValorPedido= dialog_view.findViewById(R.id.lblValorPagamentoEntrega);
                    // Shows the full sale value, while lblSaldoPagamento below shows the balance
                    // that changes as entries are added.
                    lblValorPedido.setText("Valor pago na entrega: " + FuncoesGlobal.doubleToReal(venda.getValor()));

                    RadioGroup radioGroup = dialog_view.findViewById(R.id.radioGroupTipoPagamento);
                    LinearLayout areaSubOpcoes = dialog_view.findViewById(R.id.areaPagamentos);

                    RecyclerView recyclerPagamentos = dialog_view.findViewById(R.id.recyclerPagamentos);
                    recyclerPagamentos.setLayoutManager(new LinearLayoutManager(mCtx,RecyclerView.VERTICAL,false));

                    LinearLayout areaDesconto = dialog_view.findViewById(R.id.areaPagamentoDesconto);
                    EditTextMoeda edtValorDesconto = dialog_view.findViewById(R.id.edtValorDesconto);
                    EditTextMoeda edtPercentual = dialog_view.findViewById(R.id.edtPorcentagemDesconto);
                    Button btnAdicionarDesconto = dialog_view.findViewById(R.id.btnAdicionarPagamentoDesconto);

                    // The discount field starts at zero, which is also what the percentage is
                    // derived from on first edit.
                    edtValorDesconto.setText(FuncoesGlobal.doubleToFormatBrazil(0));

                    // Keeps the percentage in step with the amount: percent = amount × 100 /
                    // balance. Example: balance 80.00 and amount 8.00 give 10.
                    twValor = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) { }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                // An empty field is parsed as "0", so clearing the amount writes
                                // zero to the percentage field.
                                float valorDesconto = (float) FuncoesGlobal.realToDouble(!edtValorDesconto.getText().toString().equals("") ? edtValorDesconto.getText().toString() : "0");
                                float percDesconto = (valorDesconto * 100) / valorSaldoAPagar;
                                // The percentage watcher is detached while its field is written;
                                // otherwise that write would fire twPerc, which writes the amount,
                                // which fires this watcher again, endlessly.
                                edtPercentual.removeTextChangedListener(twPerc);
                                edtPercentual.setText(FuncoesGlobal.doubleToFormatBrazil(percDesconto));
                                edtPercentual.addTextChangedListener(twPerc);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            System.gc();
                        }
                    };

                    // The inverse of twValor: amount = percent × balance / 100. Example: 25
                    // percent of a balance of 80.00 gives 20.00.
                    twPerc = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) { }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                float percentualDesconto = (float) FuncoesGlobal.realToDouble(!edtPercentual.getText().toString().equals("") ? edtPercentual.getText().toString() : "0");
                                float valorDesconto = (percentualDesconto * valorSaldoAPagar) / 100;
                                // Same detach and reattach as in twValor, in the other direction,
                                // to stop the two watchers from triggering each other.
                                edtValorDesconto.removeTextChangedListener(twValor);
                                edtValorDesconto.setText(FuncoesGlobal.doubleToFormatBrazil(valorDesconto));
                                edtValorDesconto.addTextChangedListener(twValor);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            System.gc();
                        }
                    };

                    // Registered only after both watchers exist, so the initial setText on the
                    // discount field above fires neither of them.
                    edtPercentual.addTextChangedListener(twPerc);
                    edtValorDesconto.addTextChangedListener(twValor);

                    LinearLayout areaPagamentoDinheiro = dialog_view.findViewById(R.id.areaPagamentoDinheiro);
                    EditTextMoeda edtValor = dialog_view.findViewById(R.id.edtValorDinheiro);
                    EditTextMoeda edtTroco = dialog_view.findViewById(R.id.edtTrocoDinheiro);
                    Button btnAdicionarPagamentoDinheiro = dialog_view.findViewById(R.id.btnAdicionarPagamentoDinheiro);

                    // The cash amount starts at the current balance, so confirming without typing
                    // pays the balance exactly with zero change.
                    edtValor.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
                    // Change is derived on every edit as received minus balance, floored at zero.
                    // Example: balance 40.00 and 60.00 received gives change 20.00; 30.00 received
                    // gives 0.
                    edtValor.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) { }

                        @Override
                        public void afterTextChanged(Editable s) {
                            float valorRecebido = FuncoesGlobal.convertDecimal2((float) FuncoesGlobal.realToDouble(edtValor.getText().toString()));
                            float troco = valorRecebido - valorSaldoAPagar;
                            if(troco < 0){
                                troco = 0;
                            }
                            edtTroco.setText(FuncoesGlobal.doubleToReal(troco));
                        }
                    });

                    LinearLayout areaPIX = dialog_view.findViewById(R.id.areaPagamentoPIX);
                    EditTextMoeda edtValorPIXManual = dialog_view.findViewById(R.id.edtValorPIX);
                    Button btnAdicionarPagamentoPIX= dialog_view.findViewById(R.id.btnAdicionarPagamentoPIX);

                    // The manual PIX amount also starts at the current balance.
                    edtValorPIXManual.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));

                    LinearLayout areaPOS = dialog_view.findViewById(R.id.areaPagamentoPOS);
                    EditTextMoeda edtRecebido = dialog_view.findViewById(R.id.edtValorRecebido);

                    // Each of these five labels is rewritten only when its field is not mandatory;
                    // for mandatory fields the layout text is kept.
                    if(Constantes.obrigatorio_pos_maquineta != 1){
                        TextView txtMaquineta = dialog_view.findViewById(R.id.txtMaquineta);
                        txtMaquineta.setText("Maquineta");
                    }

                    if(Constantes.obrigatorio_pos_tipo != 1){
                        TextView txtMaquineta = dialog_view.findViewById(R.id.txtTipo);
                        txtMaquineta.setText("Tipo");
                    }

                    if(Constantes.obrigatorio_pos_bandeira != 1){
                        TextView txtMaquineta = dialog_view.findViewById(R.id.txtBandeira);
                        txtMaquineta.setText("Bandeira");
                    }

                    if(Constantes.obrigatorio_pos_num_transacao != 1){
                        TextView txtMaquineta = dialog_view.findViewById(R.id.txtNumTransacao);
                        txtMaquineta.setText("Núm. transação");
                    }

                    if(Constantes.obrigatorio_pos_qtd_parcela != 1){
                        TextView txtMaquineta = dialog_view.findViewById(R.id.txtQtdParcelas);
                        txtMaquineta.setText("Qtd. parcelas");
                    }

                    // Builds the terminal spinner from Constantes.relacao_pos, whose entries are
                    // separated by "****" and whose code and name are separated by "@@@@".
                    Spinner spinnerMaquineta = dialog_view.findViewById(R.id.spinnerMaquineta);//spinner maquineta
                    int[] codigosMaquineta;
                    List<String> nomesMaquineta = new ArrayList<>();
                    // An empty list shows a message and returns from the UI-thread lambda before
                    // alertDialog.show(), so the edit dialog never appears.
                    if (Constantes.relacao_pos == null || Constantes.relacao_pos.equals("")) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_atencao_cadastre_pos,0,0);
                        return;
                    }
                    // Pattern.quote is needed because '*' is a regex metacharacter and split takes
                    // a regex. Example: "3@@@@Alpha****7@@@@Beta" gives names [" ", "Alpha",
                    // "Beta"] and codes [-1, 3, 7].
                    String[] mConstMaquineta = Constantes.relacao_pos.split(Pattern.quote("****"));
                    // One extra slot holds the blank placeholder, so a spinner position indexes
                    // the code array directly and position 0 means nothing selected.
                    codigosMaquineta = new int[mConstMaquineta.length + 1];
                    nomesMaquineta.add(" ");
                    codigosMaquineta[0] = -1;
                    for (int i = 0; i < mConstMaquineta.length; i++) {
                        String[] desmontar_pos_item = mConstMaquineta[i].split(Pattern.quote("@@@@"));
                        // Each entry must contain a numeric code followed by a name; a malformed
                        // entry throws out of this loop and the catch below suppresses the dialog.
                        codigosMaquineta[i + 1] = Integer.parseInt(desmontar_pos_item[0]);
                        nomesMaquineta.add(desmontar_pos_item[1]);
                    }
                    ArrayAdapter<String> adapterMaq = new ArrayAdapter<>(Constantes.getCtxAtual(), android.R.layout.simple_spinner_item, nomesMaquineta);
                    adapterMaq.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerMaquineta.setAdapter(adapterMaq);
                    spinnerMaquineta.setFocusable(true);
                    spinnerMaquineta.requestFocus();

                    // The card type spinner is fixed: positions 1 to 4 map to codes 0 to 3 in the
                    // order debit, credit, "Voucher Delivery", "PIX", with position 0 as the blank
                    // placeholder mapped to -1.
                    Spinner spinnerTipo = dialog_view.findViewById(R.id.spinnerTipoPOS);
                    int[] tipoCartoes;

                    List<String> nomesTipos = new ArrayList<>();
                    tipoCartoes = new int[5];
                    nomesTipos.add(" ");
                    tipoCartoes[0] = -1;
                    nomesTipos.add(TextosIdiomas.str_debito);
                    tipoCartoes[1] = 0;
                    nomesTipos.add(TextosIdiomas.str_credito);
                    tipoCartoes[2] = 1;
                    nomesTipos.add("Voucher Delivery");
                    tipoCartoes[3] = 2;
                    nomesTipos.add("PIX");
                    tipoCartoes[4] = 3;
                    ArrayAdapter<String> adapter2Tipo = new ArrayAdapter<>(Constantes.getCtxAtual(), android.R.layout.simple_spinner_item, nomesTipos);
                    adapter2Tipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerTipo.setAdapter(adapter2Tipo);
                    spinnerTipo.setFocusable(true);
                    spinnerTipo.requestFocus();

                    // The card brand spinner follows the same "****" and "@@@@" format and
                    // placeholder rule as the terminal spinner, using Constantes.relacao_adm.
                    Spinner spinnerAdm = dialog_view.findViewById(R.id.spinnerAdministradora);
                    int[] codigosAdm;
                    List<String> nomesAdm = new ArrayList<>();
                    // Same rule as the terminal list: an empty brand list aborts before the dialog
                    // is shown.
                    if (Constantes.relacao_adm == null || Constantes.relacao_adm.equals("")) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_nao_existe_adm_cartao,0,0);
                        return;
                    }
                    String[] mConstAdm = Constantes.relacao_adm.split(Pattern.quote("****"));
                    codigosAdm = new int[mConstAdm.length + 1];
                    nomesAdm.add(" ");
                    codigosAdm[0] = -1;

                    for (int i = 0; i < mConstAdm.length; i++) {
                        String[] desmontar_adm_item = mConstAdm[i].split(Pattern.quote("@@@@"));
                        codigosAdm[i + 1] = Integer.parseInt(desmontar_adm_item[0]);
                        nomesAdm.add(desmontar_adm_item[1]);
                    }
                    ArrayAdapter<String> adapterAdm = new ArrayAdapter<>(Constantes.getCtxAtual(), android.R.layout.simple_spinner_item, nomesAdm);
                    adapterAdm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerAdm.setAdapter(adapterAdm);
                    spinnerAdm.setFocusable(true);
                    spinnerAdm.requestFocus();

                    // Transaction number and installment count accept digits only; adicionarPOS
                    // still fills defaults when they are left empty.
                    EditText edtNumTransacao = dialog_view.findViewById(R.id.edtNumTransacao);
                    edtNumTransacao.setInputType(InputType.TYPE_CLASS_NUMBER);

                    // The received amount starts at the balance, like the cash and PIX fields.
                    edtRecebido.setInputType(InputType.TYPE_CLASS_NUMBER);
                    edtRecebido.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));

                    EditText edtQtdParcela  = dialog_view.findViewById(R.id.edtQtdParcela);
                    edtQtdParcela.setInputType(InputType.TYPE_CLASS_NUMBER);

                    LinearLayout btnAdicionarPOS = dialog_view.findViewById(R.id.btnAdicionarPagamentoPOS);

                    // The balance label is refreshed by each limparCampos method after an entry is
                    // added.
                    TextView lblSaldoPagamento = dialog_view.findViewById(R.id.lblSaldoPagamentoEntrega);
                    lblSaldoPagamento.setText(FuncoesGlobal.doubleToReal(valorSaldoAPagar));

                    // Every add button hands all panel views to its method, because each add
                    // method ends by resetting every panel, not just its own.
                    btnAdicionarDesconto.setOnClickListener(p -> {
                            adicionarDesconto(radioGroup,areaSubOpcoes,areaDesconto,areaPagamentoDinheiro,areaPIX,edtValorDesconto,
                            relacaoPagamentos,venda,areaPOS,edtValorPIXManual,edtValor,edtTroco,
                            spinnerMaquineta,spinnerTipo,spinnerAdm,edtNumTransacao,edtRecebido,edtQtdParcela,lblSaldoPagamento,recyclerPagamentos,p);
                    });

                    btnAdicionarPagamentoDinheiro.setOnClickListener(p->{
                        adicionarDinheiro(radioGroup,areaSubOpcoes,areaDesconto,areaPagamentoDinheiro,areaPIX,
                        edtValor,relacaoPagamentos,venda,areaPOS,edtTroco,edtValorPIXManual,
                        spinnerMaquineta,spinnerTipo,spinnerAdm,edtNumTransacao,edtRecebido,edtQtdParcela,lblSaldoPagamento,recyclerPagamentos,p);
                    });

                    btnAdicionarPagamentoPIX.setOnClickListener(p->{
                        adicionarPixManual(radioGroup,areaSubOpcoes,areaDesconto,areaPagamentoDinheiro,areaPIX,
                        edtValorPIXManual,relacaoPagamentos,venda,areaPOS,edtValor,edtTroco,
                        spinnerMaquineta,spinnerTipo,spinnerAdm,edtNumTransacao,edtRecebido,edtQtdParcela,lblSaldoPagamento,recyclerPagamentos,p);
                    });

                    // The terminal handler also receives the three code arrays so the selected
                    // spinner positions can be turned into codes.
                    btnAdicionarPOS.setOnClickListener(p->{
                        adicionarPOS(radioGroup,areaSubOpcoes,areaDesconto,areaPagamentoDinheiro,areaPIX,
                        edtNumTransacao,edtQtdParcela,spinnerMaquineta,spinnerTipo,spinnerAdm,edtRecebido,
                        codigosMaquineta,tipoCartoes,codigosAdm,relacaoPagamentos,venda,areaPOS,edtValorPIXManual,
                        edtValor,edtTroco,lblSaldoPagamento,recyclerPagamentos,p);
                    });

                    // Selecting a payment type shows only its panel and rewrites the cash and card
                    // amounts with the current balance, so amounts typed before switching are
                    // lost.
                    radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                        switch (checkedId) {
                            case R.id.radioDinheiro: {
                                ((Activity) mCtx).runOnUiThread(()-> {
                                    try {
                                        areaDesconto.setVisibility(View.GONE);
                                        areaPOS.setVisibility(View.GONE);
                                        areaPIX.setVisibility(View.GONE);
                                        areaPagamentoDinheiro.setVisibility(View.VISIBLE);
                                        edtValor.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
                                        edtRecebido.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                });
                                System.gc();
                            }
                            break;

                            case R.id.radioDesconto: {

                                ((Activity) mCtx).runOnUiThread(()-> {
                                    try {
                                        areaPOS.setVisibility(View.GONE);
                                        areaPIX.setVisibility(View.GONE);
                                        areaPagamentoDinheiro.setVisibility(View.GONE);
                                        areaDesconto.setVisibility(View.VISIBLE);
                                        edtValor.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
                                        edtRecebido.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                });

                                System.gc();
                            }
                            break;

                            case R.id.radioPOS: {

                                ((Activity) mCtx).runOnUiThread(()-> {
                                    try {
                                        areaDesconto.setVisibility(View.GONE);
                                        areaPagamentoDinheiro.setVisibility(View.GONE);
                                        areaPIX.setVisibility(View.GONE);
                                        areaPOS.setVisibility(View.VISIBLE);
                                        edtValor.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
                                        edtRecebido.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                });

                                System.gc();
                            }
                            break;

                            case R.id.radioPixManual: {

                                ((Activity) mCtx).runOnUiThread(()-> {
                                    try {
                                        areaDesconto.setVisibility(View.GONE);
                                        areaPagamentoDinheiro.setVisibility(View.GONE);
                                        areaPOS.setVisibility(View.GONE);
                                        areaPIX.setVisibility(View.VISIBLE);
                                        edtValor.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
                                        edtRecebido.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                });

                                System.gc();
                            }
                            break;
                        }
                    });

                    // The online-payment box starts checked when the sale flag is 1; when the
                    // store flag is 0 it is hidden but still read on confirm, so its initial state
                    // is what gets sent.
                    CheckBox chkContaOnline = dialog_view.findViewById(R.id.checkboxPagamentoOnline);
                    if (venda.getFlagPagamentoOnline() == 1){
                        chkContaOnline.setChecked(true);
                    }

                    if(Constantes.flag_alterar_tipo_pagamento == 0){
                        chkContaOnline.setVisibility(View.GONE);
                    }

                    // Confirm requires at least one non-cancelled entry and a balance of exactly
                    // zero before anything is sent.
                    LinearLayout btnLancarPagamento = dialog_view.findViewById(R.id.btnPagamentoPedido);
                    btnLancarPagamento.setOnClickListener(p->{
                        try {
                            if (relacaoPagamentos.size() > 0){
                                int pagamentoOnline = chkContaOnline.isChecked() ? 1 : 0;
                                int flagTodosItensRemovido = 0;
                                // Counts cancelled entries; if that count equals the list size, no
                                // live entry remains. Example: two entries both cancelled gives 2
                                // == 2 and the confirm is refused.
                                for (RelacaoFormaPagamento pg : relacaoPagamentos){
                                    if(pg != null && pg.flagCancelado == 1){
                                        flagTodosItensRemovido++;
                                    }
                                }
                                if (flagTodosItensRemovido == relacaoPagamentos.size()) {
                                    FuncoesGlobal.AtivaDialogHandler(1, "", "Ops! Não existe pagamentos adicionados.",0,0);
                                } else if (valorSaldoAPagar > 0) {
                                    FuncoesGlobal.AtivaDialogHandler(1, "", "Existe um saldo no valor de: " + FuncoesGlobal.doubleToReal(valorSaldoAPagar) + ".",0,0);
                                } else {//pedido totalmente quitado
                                    // The dialog reference is passed so editarPagamentoVenda can
                                    // close it after a successful reply.
                                    editarPagamentoVenda(venda,relacaoPagamentos,position,alertDialog,pagamentoOnline);
                                }
                            }else{
                                FuncoesGlobal.AtivaDialogHandler(1, "", "Ops! Não existe pagamentos adicionados.",0,0);
                            }
                        }catch (Exception er) {
                            er.printStackTrace();
                        }
                        System.gc();
                    });

                    FuncoesGlobal.verificarTecladoVirtualEditTextMoeda(edtValor,edtTroco);
                    // The dialog is shown only after every panel, spinner and listener is
                    // prepared; an exception before this line means it never appears.
                    alertDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                System.gc();
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
        System.gc();
    }

    /**
     * Adds a discount entry from the amount field. With no balance left it clears the panels
     * instead. The amount must be greater than zero and strictly below the balance; zero is
     * ignored silently.
     */
    void adicionarDesconto(RadioGroup radio,LinearLayout areaSubOpcoes,LinearLayout areaDesconto,LinearLayout areaPagamentoDinheiro,
                           LinearLayout areaPIX, EditTextMoeda edtValorDesconto,
                           ArrayList<RelacaoFormaPagamento> relacaoPagamentos, Venda venda,
                           LinearLayout areaPOS, EditTextMoeda edtValorPIXManual, EditTextMoeda edtValor, EditTextMoeda edtTroco,
                           Spinner spinnerMaquineta, Spinner spinnerTipo, Spinner spinnerAdm,
                           EditText edtNumTransacao,EditTextMoeda edtRecebido, EditText edtQtdParcela,TextView lblSaldoPagamento,RecyclerView recyclerPagamentos,View view) {
        try {
            // With nothing left to pay, a message is shown and all panels are hidden with the
            // radio selection cleared.
            if (valorSaldoAPagar <= 0) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_nao_existe_saldo_para_inserir_forma_pagamento, 0, 0);
                ((Activity) mCtx).runOnUiThread(()-> {
                    try {
                        radio.clearCheck();
                        areaDesconto.setVisibility(View.GONE);
                        areaPagamentoDinheiro.setVisibility(View.GONE);
                        areaPOS.setVisibility(View.GONE);
                        areaPIX.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    System.gc();
                });
                return;
            }
            double valorInformado = FuncoesGlobal.realToDouble(edtValorDesconto.getText().toString());
            // Equal counts as too much: with a balance of 50.00, a discount of 50.00 is refused
            // while 49.99 is accepted.
            if (valorInformado >= valorSaldoAPagar) { //não pode dar desconto de 100%
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,"Não é possível aplicar desconto total no pedido",0,0);
                return;
            }

            if (valorInformado > 0) {//inseri o desconto
                RelacaoFormaPagamento formaPagamento = new RelacaoFormaPagamento();
                formaPagamento.codigoFormaPagamento = 4;
                formaPagamento.descricaoFormaPagamento = "Desconto";
                formaPagamento.qtdParcelas = 1;
                // Stored negative for both paid and received; validarSaldo takes the absolute
                // value, so the balance still drops by the discount.
                formaPagamento.valorPago = -FuncoesGlobal.convertDecimal2((float) valorInformado);
                formaPagamento.valorRecebido = -FuncoesGlobal.convertDecimal2((float) valorInformado);
                formaPagamento.valorTroco = 0;
                formaPagamento.flagCancelado = 0;
                formaPagamento.percDesconto = 0;
                formaPagamento.observacao = "";
                relacaoPagamentos.add(formaPagamento);
                // The balance is recomputed from the whole list before the panels are reset, so
                // the reset writes the new balance into every amount field.
                validarSaldo((float) venda.getValor(),relacaoPagamentos);
                ((Activity) mCtx).runOnUiThread(() -> {
                    limparCamposDesconto(radio,areaSubOpcoes,areaDesconto,areaPagamentoDinheiro,areaPIX,
                            areaPOS,edtValorPIXManual,edtValor,edtTroco,spinnerMaquineta,spinnerTipo,
                            spinnerAdm,edtNumTransacao,edtRecebido,edtQtdParcela,venda,relacaoPagamentos,lblSaldoPagamento,recyclerPagamentos);
                });
            }
        }catch (Exception er) {
            er.printStackTrace();
        }
        System.gc();
    }

    /**
     * Clears the radio selection, hides every panel, refills the amount fields with the new
     * balance and rebuilds the entries list. The four limparCampos methods do identical work.
     */
    void limparCamposDesconto(RadioGroup radio,LinearLayout areaSubOpcoes,LinearLayout areaDesconto,
    LinearLayout areaPagamentoDinheiro,LinearLayout areaPIX,LinearLayout areaPOS,EditTextMoeda edtValorPIXManual,
    EditTextMoeda edtValor,EditTextMoeda edtTroco,
    Spinner spinnerMaquineta,Spinner spinnerTipo,Spinner spinnerAdm,EditText edtNumTransacao,EditTextMoeda edtRecebido,
    EditText edtQtdParcela,Venda venda,ArrayList<RelacaoFormaPagamento> relacaoPagamentos,TextView lblSaldoPagamento,
    RecyclerView recyclerPagamentos){
        try {
            // Clearing the radio selection fires its change listener with no matching case, so no
            // panel is reopened.
            radio.clearCheck();
            areaDesconto.setVisibility(View.GONE);
            areaPagamentoDinheiro.setVisibility(View.GONE);
            areaPIX.setVisibility(View.GONE);
            areaPOS.setVisibility(View.GONE);
            areaSubOpcoes.setVisibility(View.VISIBLE);
            edtValorPIXManual.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
            edtValor.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
            // Change is written as the literal "0,00", matching the comma-decimal text that
            // doubleToFormatBrazil appears to produce for the other fields.
            edtTroco.setText("0,00");
            spinnerMaquineta.setSelection(0);
            spinnerTipo.setSelection(0);
            spinnerAdm.setSelection(0);
            edtNumTransacao.setText("");
            edtRecebido.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
            // Installments reset to 1, the same default adicionarPOS uses for an empty field.
            edtQtdParcela.setText("1");

            //recarregar lista e saldo a pagar
            recyclerPagamentos.setAdapter(new FormaPagamentoEdicaoVendaAdapter(mCtx,venda,relacaoPagamentos,lblSaldoPagamento));
            // A new adapter is created on each reset with the same list and balance label, so the
            // visible entries always reflect the list after the addition.
            lblSaldoPagamento.setText(FuncoesGlobal.doubleToReal(valorSaldoAPagar));
        }catch (Exception er){
            er.printStackTrace();
        }
        System.gc();
    }

    /**
     * Adds a cash entry. When change is present, only the amount minus change counts as paid.
     * Example: balance 40.00, 60.00 received, change 20.00 gives paid 40.00, received 60.00,
     * change 20.00, and a new balance of 0.
     */
    void adicionarDinheiro(RadioGroup radio,LinearLayout areaSubOpcoes,LinearLayout areaDesconto,
                           LinearLayout areaPagamentoDinheiro,LinearLayout areaPIX,EditTextMoeda edtValor,
                           ArrayList<RelacaoFormaPagamento> relacaoPagamentos,Venda venda,
                           LinearLayout areaPOS, EditTextMoeda edtTroco,EditTextMoeda edtValorPIXManual,
                           Spinner spinnerMaquineta,Spinner spinnerTipo,Spinner spinnerAdm,EditText edtNumTransacao,EditTextMoeda edtRecebido,
                           EditText edtQtdParcela,TextView lblSaldoPagamento,RecyclerView recyclerPagamentos,View view) {
        try {
            if (valorSaldoAPagar <= 0) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_nao_existe_saldo_para_inserir_forma_pagamento,0,0);
                ((Activity) mCtx).runOnUiThread(() -> {
                    try{
                        radio.clearCheck();
                        areaDesconto.setVisibility(View.GONE);
                        areaPagamentoDinheiro.setVisibility(View.GONE);
                        areaPOS.setVisibility(View.GONE);
                        areaPIX.setVisibility(View.GONE);
                    }catch (Exception er) {
                        er.printStackTrace();
                    }
                    System.gc();
                });
                return;
            }
            // Both amounts are read from field text; the change field was filled by the cash
            // watcher, so it reflects the balance at the time of typing.
            double valorPago = FuncoesGlobal.realToDouble(edtValor.getText().toString());
            double valorTroco = FuncoesGlobal.realToDouble(edtTroco.getText().toString());
            double valorParaDebito = valorPago;
            // Zero or negative amounts add nothing and show no message.
            if (valorPago > 0) {//Dinheiro
                if (valorTroco > 0){
                    valorParaDebito = (valorPago - valorTroco);
                }
                RelacaoFormaPagamento formaPagamento = new RelacaoFormaPagamento();
                formaPagamento.codigoFormaPagamento = 0;
                formaPagamento.descricaoFormaPagamento = TextosIdiomas.str_dinheiro;
                formaPagamento.qtdParcelas = 1;
                // The debit is what validarSaldo sums, so change never reduces the balance.
                formaPagamento.valorPago = FuncoesGlobal.convertDecimal2((float) (valorParaDebito));
                formaPagamento.valorRecebido = FuncoesGlobal.convertDecimal2((float) valorPago);
                formaPagamento.valorTroco = FuncoesGlobal.convertDecimal2((float) valorTroco);
                formaPagamento.flagCancelado = 0;
                relacaoPagamentos.add(formaPagamento);
                validarSaldo((float) venda.getValor(), relacaoPagamentos);
                ((Activity) mCtx).runOnUiThread(() -> {
                    limparCamposDinheiro(radio,areaSubOpcoes,areaDesconto,areaPagamentoDinheiro,areaPIX,areaPOS,
                            edtValorPIXManual,edtValor,edtTroco,spinnerMaquineta,spinnerTipo,spinnerAdm,edtNumTransacao,
                            edtRecebido,edtQtdParcela,venda,relacaoPagamentos,lblSaldoPagamento,recyclerPagamentos);
                });
            }
        }catch (Exception er) {
            er.printStackTrace();
        }
        System.gc();
    }

    /**
     * Same reset as limparCamposDesconto, run after a cash entry.
     */
    void limparCamposDinheiro(RadioGroup radio,LinearLayout areaSubOpcoes,LinearLayout areaDesconto,LinearLayout areaPagamentoDinheiro,
                              LinearLayout areaPIX,LinearLayout areaPOS,EditTextMoeda edtValorPIXManual,EditTextMoeda edtValor,EditTextMoeda edtTroco,
                              Spinner spinnerMaquineta,Spinner spinnerTipo,Spinner spinnerAdm,EditText edtNumTransacao,EditTextMoeda edtRecebido,
                              EditText edtQtdParcela,Venda venda,ArrayList<RelacaoFormaPagamento> relacaoPagamentos,TextView lblSaldoPagamento,
                              RecyclerView recyclerPagamentos){
        try {
            radio.clearCheck();
            areaDesconto.setVisibility(View.GONE);
            areaPagamentoDinheiro.setVisibility(View.GONE);
            areaPIX.setVisibility(View.GONE);
            areaPOS.setVisibility(View.GONE);
            areaSubOpcoes.setVisibility(View.VISIBLE);
            edtValorPIXManual.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
            edtValor.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
            edtTroco.setText("0,00");
            spinnerMaquineta.setSelection(0);
            spinnerTipo.setSelection(0);
            spinnerAdm.setSelection(0);
            edtNumTransacao.setText("");
            edtRecebido.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
            edtQtdParcela.setText("1");

            //recarregar lista e saldo a pagar
            recyclerPagamentos.setAdapter(new FormaPagamentoEdicaoVendaAdapter(mCtx,venda,relacaoPagamentos,lblSaldoPagamento));
            lblSaldoPagamento.setText(FuncoesGlobal.doubleToReal(valorSaldoAPagar));
        }catch (Exception er){
            er.printStackTrace();
        }
        System.gc();
    }

    /**
     * Adds a manual PIX entry of the typed amount with no change and no upper limit, so an amount
     * above the balance is accepted and validarSaldo clamps the balance to zero.
     */
    void adicionarPixManual(RadioGroup radio, LinearLayout areaSubOpcoes, LinearLayout areaDesconto, LinearLayout areaPagamentoDinheiro,
                                LinearLayout areaPIX,EditTextMoeda edtValorPIXManual,ArrayList<RelacaoFormaPagamento> relacaoPagamentos,Venda venda,
                                LinearLayout areaPOS,EditTextMoeda edtValor,EditTextMoeda edtTroco,Spinner spinnerMaquineta,Spinner spinnerTipo,Spinner spinnerAdm,
                                EditText edtNumTransacao,EditTextMoeda edtRecebido,EditText edtQtdParcela,TextView lblSaldoPagamento,
                                RecyclerView recyclerPagamentos,View view) {
        try {
            if (valorSaldoAPagar <= 0) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_nao_existe_saldo_para_inserir_forma_pagamento,0,0);
                ((Activity) mCtx).runOnUiThread(() -> {
                    try{
                        radio.clearCheck();
                        areaDesconto.setVisibility(View.GONE);
                        areaPagamentoDinheiro.setVisibility(View.GONE);
                        areaPOS.setVisibility(View.GONE);
                        areaPIX.setVisibility(View.GONE);
                    } catch (Exception er) {
                        er.printStackTrace();
                    }
                    System.gc();
                });
                return;
            }
            double valorEnviar = FuncoesGlobal.realToDouble(edtValorPIXManual.getText().toString());
            // Zero or negative amounts add nothing and show no message.
            if (valorEnviar > 0) { //PIX Manual
                RelacaoFormaPagamento formaPagamento = new RelacaoFormaPagamento();
                formaPagamento.codigoFormaPagamento = 5;
                formaPagamento.descricaoFormaPagamento = "PIX (Manual)";
                formaPagamento.qtdParcelas = 1;
                formaPagamento.valorPago = FuncoesGlobal.convertDecimal2((float) (valorEnviar));
                formaPagamento.valorRecebido = FuncoesGlobal.convertDecimal2((float) valorEnviar);
                formaPagamento.valorTroco = 0;
                formaPagamento.flagCancelado = 0;
                relacaoPagamentos.add(formaPagamento);
                validarSaldo((float) venda.getValor(), relacaoPagamentos);
                ((Activity) mCtx).runOnUiThread(() -> {
                    limparCamposPixManual(radio,areaSubOpcoes,areaDesconto,areaPagamentoDinheiro,areaPIX,areaPOS,
                            edtValorPIXManual,edtValor,edtTroco,spinnerMaquineta,spinnerTipo,spinnerAdm,edtNumTransacao,
                            edtRecebido,edtQtdParcela,venda,relacaoPagamentos,lblSaldoPagamento,recyclerPagamentos);
                });
            }
        }catch (Exception er) {
            er.printStackTrace();
        }
        System.gc();
    }

    /**
     * Same reset as limparCamposDesconto, run after a manual PIX entry.
     */
    void limparCamposPixManual(RadioGroup radio,LinearLayout areaSubOpcoes,LinearLayout areaDesconto,LinearLayout areaPagamentoDinheiro,
                              LinearLayout areaPIX,LinearLayout areaPOS,EditTextMoeda edtValorPIXManual,EditTextMoeda edtValor,EditTextMoeda edtTroco,
                              Spinner spinnerMaquineta,Spinner spinnerTipo,Spinner spinnerAdm,EditText edtNumTransacao,EditTextMoeda edtRecebido,
                              EditText edtQtdParcela,Venda venda,ArrayList<RelacaoFormaPagamento> relacaoPagamentos,TextView lblSaldoPagamento,
                              RecyclerView recyclerPagamentos){
        try {
            radio.clearCheck();
            areaDesconto.setVisibility(View.GONE);
            areaPagamentoDinheiro.setVisibility(View.GONE);
            areaPIX.setVisibility(View.GONE);
            areaPOS.setVisibility(View.GONE);
            areaSubOpcoes.setVisibility(View.VISIBLE);
            edtValorPIXManual.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
            edtValor.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
            edtTroco.setText("0,00");
            spinnerMaquineta.setSelection(0);
            spinnerTipo.setSelection(0);
            spinnerAdm.setSelection(0);
            edtNumTransacao.setText("");
            edtRecebido.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
            edtQtdParcela.setText("1");

            //recarregar lista e saldo a pagar
            recyclerPagamentos.setAdapter(new FormaPagamentoEdicaoVendaAdapter(mCtx,venda,relacaoPagamentos,lblSaldoPagamento));
            lblSaldoPagamento.setText(FuncoesGlobal.doubleToReal(valorSaldoAPagar));

        }catch (Exception er){
            er.printStackTrace();
        }
        System.gc();
    }

    /**
     * Adds a card terminal entry. Each of terminal, type and brand may stay on the placeholder
     * only when its mandatory flag is not 1; empty transaction number and installments get the
     * defaults "000" and "1" when not mandatory. The amount must be positive and exceed the
     * balance by less than 0.05.
     */
    void adicionarPOS(RadioGroup radio,LinearLayout areaSubOpcoes,LinearLayout areaDesconto,
                      LinearLayout areaPagamentoDinheiro,LinearLayout areaPIX,EditText edtNumTransacao,
                      EditText edtQtdParcela,Spinner spinnerMaquineta,Spinner spinnerTipo,Spinner spinnerAdm,
                      EditTextMoeda edtRecebido,int[]codigosMaquineta,int[]tipoCartoes,int[]codigosAdm,ArrayList<RelacaoFormaPagamento> relacaoPagamentos,Venda venda,
                      LinearLayout areaPOS,EditTextMoeda edtValorPIXManual, EditTextMoeda edtValor, EditTextMoeda edtTroco,TextView lblSaldoPagamento,
                      RecyclerView recyclerPagamentos,View view) {
        try {
            if (valorSaldoAPagar <= 0) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_nao_existe_saldo_para_inserir_forma_pagamento,0,0);
                ((Activity) mCtx).runOnUiThread(() -> {
                    try{
                        radio.clearCheck();
                        areaDesconto.setVisibility(View.GONE);
                        areaPagamentoDinheiro.setVisibility(View.GONE);
                        areaPIX.setVisibility(View.GONE);
                        areaPOS.setVisibility(View.GONE);
                    } catch (Exception er) {
                        er.printStackTrace();
                    }
                    System.gc();
                });
                return;
            }
            String numeroTransacao = edtNumTransacao.getText().toString();
            String qtdParcelamento = edtQtdParcela.getText().toString();
            // Position 0 of each spinner is the blank placeholder added in modalEditarVenda.
            int posMaquineta = spinnerMaquineta.getSelectedItemPosition();
            int posTipo = spinnerTipo.getSelectedItemPosition();
            int posAdm = spinnerAdm.getSelectedItemPosition();

            // Placeholder selections are allowed through when not mandatory, in which case the
            // entry is stored with code -1.
            if(posMaquineta == 0){
                if (Constantes.obrigatorio_pos_maquineta == 1) {
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_maquineta_obrigatorio,0,0);
                    return;
                }
            }

            if(posTipo == 0){
                if (Constantes.obrigatorio_pos_tipo == 1) {
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_tipo_obrigatorio,0,0);
                    return;
                }
            }

            if(posAdm == 0){
                if (Constantes.obrigatorio_pos_bandeira == 1) {
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_bandeira_obrigatorio,0,0);
                    return;
                }
            }

            // A blank number is refused only when mandatory; otherwise it becomes "000", which
            // also appears in the entry description.
            if ((numeroTransacao.trim().equals("") && Constantes.obrigatorio_pos_num_transacao == 1)) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_numero_transacao_obrigatorio,0,0);
                return;
            } else if (numeroTransacao.trim().equals("")){
                numeroTransacao = "000";
            }


            // Blank installments are refused only when mandatory; otherwise they default to "1".
            if ((qtdParcelamento.trim().equals("") && Constantes.obrigatorio_pos_qtd_parcela == 1)) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_qtd_parcela_obrigatorio,0,0);
                return;
            } else if (qtdParcelamento.trim().equals("")){
                qtdParcelamento = "1";
            }

            // The amount comes from the received field, which the reset and radio handlers prefill
            // with the current balance.
            double valorEnviar = FuncoesGlobal.realToDouble(edtRecebido.getText().toString());
            double saldo = valorEnviar - valorSaldoAPagar;

            // Small overpayments are tolerated: with a balance of 40.00, 40.04 is accepted while
            // 40.10 is refused with the amount message.
            if (valorEnviar > 0 && saldo < 0.05) {
                RelacaoFormaPagamento formaPagamento = new RelacaoFormaPagamento();
                formaPagamento.codigoFormaPagamento = 2;
                formaPagamento.descricaoFormaPagamento = "POS\n(" + numeroTransacao + ")";
                // Integer.parseInt fails on values beyond int range; the catch below then
                // suppresses the addition with no message.
                formaPagamento.qtdParcelas = Integer.parseInt(qtdParcelamento);
                formaPagamento.valorPago = FuncoesGlobal.convertDecimal2((float) (valorEnviar));
                formaPagamento.valorRecebido = FuncoesGlobal.convertDecimal2((float) valorEnviar);
                formaPagamento.valorTroco = 0;
                formaPagamento.flagCancelado = 0;
                formaPagamento.numeroTransacaoPOS = numeroTransacao;
                // The spinner positions index the code arrays directly, which works because each
                // array reserves index 0 for the placeholder.
                formaPagamento.codigo_adm_cartao = codigosAdm[posAdm];
                formaPagamento.codigo_pos = codigosMaquineta[posMaquineta];
                formaPagamento.tipo_cartao_pos = tipoCartoes[posTipo];
                relacaoPagamentos.add(formaPagamento);
                validarSaldo((float) venda.getValor(), relacaoPagamentos);
                ((Activity) mCtx).runOnUiThread(() -> {
                    limparCamposPOS(radio,areaSubOpcoes,areaDesconto,areaPagamentoDinheiro,areaPIX,areaPOS,
                            edtValorPIXManual,edtValor,edtTroco,spinnerMaquineta,spinnerTipo,spinnerAdm,edtNumTransacao,
                            edtRecebido,edtQtdParcela,venda,relacaoPagamentos,lblSaldoPagamento,recyclerPagamentos);
                });

            } else {
                // The same message covers both a non-positive amount and one too far above the
                // balance.
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Informe o valor para prosseguir.",0,0);
            }
            System.gc();
        } catch (Exception er) {
            er.printStackTrace();
        }
        System.gc();
    }

    /**
     * Same reset as limparCamposDesconto, run after a terminal entry.
     */
    void limparCamposPOS(RadioGroup radio,LinearLayout areaSubOpcoes,LinearLayout areaDesconto,LinearLayout areaPagamentoDinheiro,
    LinearLayout areaPIX,LinearLayout areaPOS,EditTextMoeda edtValorPIXManual,EditTextMoeda edtValor,EditTextMoeda edtTroco,
    Spinner spinnerMaquineta,Spinner spinnerTipo,Spinner spinnerAdm,EditText edtNumTransacao,EditTextMoeda edtRecebido,
    EditText edtQtdParcela,Venda venda,ArrayList<RelacaoFormaPagamento> relacaoPagamentos,TextView lblSaldoPagamento,
    RecyclerView recyclerPagamentos){
        try {
            radio.clearCheck();
            areaDesconto.setVisibility(View.GONE);
            areaPagamentoDinheiro.setVisibility(View.GONE);
            areaPIX.setVisibility(View.GONE);
            areaPOS.setVisibility(View.GONE);
            areaSubOpcoes.setVisibility(View.VISIBLE);
            edtValorPIXManual.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
            edtValor.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
            edtTroco.setText("0,00");
            spinnerMaquineta.setSelection(0);
            spinnerTipo.setSelection(0);
            spinnerAdm.setSelection(0);
            edtNumTransacao.setText("");
            edtRecebido.setText(FuncoesGlobal.doubleToFormatBrazil(valorSaldoAPagar));
            edtQtdParcela.setText("1");

            //recarregar lista e saldo a pagar
            recyclerPagamentos.setAdapter(new FormaPagamentoEdicaoVendaAdapter(mCtx,venda,relacaoPagamentos,lblSaldoPagamento));
            lblSaldoPagamento.setText(FuncoesGlobal.doubleToReal(valorSaldoAPagar));
        }catch (Exception er){
            er.printStackTrace();
        }
        System.gc();
    }

    /**
     * Sends the non-cancelled entries of a sale to the server as a JSON array on a worker thread.
     * On a reply with valido 1 it removes the sale's card, closes the edit dialog, and closes the
     * outer sales dialog when no sale is left. The server message is shown for both valid and
     * invalid replies.
     */
    private void editarPagamentoVenda(Venda venda, ArrayList<RelacaoFormaPagamento> relacaoFormaPagamento, final int position, AlertDialog alertDialog,int pagamentoOnline) {

        // A null or empty list sends nothing and shows nothing.
        if(relacaoFormaPagamento == null || relacaoFormaPagamento.size() == 0){
            return;
        }

        JSONArray jsArray = new JSONArray();
        // Only entries with flagCancelado 0 are serialised, so cancelled lines never reach the
        // server.
        for (RelacaoFormaPagamento obj : relacaoFormaPagamento) {
            if (obj != null && obj.flagCancelado == 0){
                try {
                    JSONObject jsItem = new JSONObject();
                    jsItem.put("codigo_forma_pagamento", obj.codigoFormaPagamento);
                    jsItem.put("descricao", obj.descricaoFormaPagamento);
                    jsItem.put("qtd_parcela", obj.qtdParcelas);
                    jsItem.put("valor_pago", obj.valorPago);
                    jsItem.put("valor_recebido", obj.valorRecebido);
                    jsItem.put("valor_troco", obj.valorTroco);
                    jsItem.put("numero_transacao", obj.numeroTransacaoPOS);
                    jsItem.put("codigo_adm_cartao", obj.codigo_adm_cartao);
                    jsItem.put("codigo_pos", obj.codigo_pos);
                    jsItem.put("tipo_cartao_pos", obj.tipo_cartao_pos);
                    jsArray.put(jsItem);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // Any JSONException discards the whole array, so a partial list is never sent.
                    jsArray = null;
                    break;
                }
            }
        }

        // A list with only cancelled entries produces an empty array and stops here without a
        // request.
        if (jsArray == null || jsArray.length() <= 0) {
            return;
        }

        // Serialised before the thread starts, so later changes to the list do not affect the
        // request.
        String jsonRequest = jsArray.toString();

        FuncoesGlobal.AtivaDialogHandler(2, "", TextosIdiomas.str_aguarde + "...",0,0);

        // The handler call with 2 above and every exit of this worker pair up with a call using 5.
        new Thread(()->{
            if (FuncoesGlobal.verificaConexao(mCtx)) {
                List<Pair<String, String>> values = new ArrayList<>();
                values.add(new Pair("metodo", "EditarPagamentoVenda")); //nome do método do lado servidor (web services)
                // Uses the adapter's own connection value, while the change requests read
                // Constantes.getClienteConexao() instead.
                values.add(new Pair("cliente_conexao", mClienteConexao)); // cliente conexão
                values.add(new Pair("idioma_cliente", Constantes.IdiomaCliente));
                values.add(new Pair("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));
                values.add(new Pair("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                values.add(new Pair("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                values.add(new Pair("codigo_caixa_venda", Integer.toString(Constantes.codigo_caixa_venda)));
                values.add(new Pair("imei_dispositivo", Constantes.imei));
                values.add(new Pair("cartao_tipo_pdv", Constantes.flagCartao));
                values.add(new Pair("codigo_venda", venda.getCodigoVenda()));
                values.add(new Pair("json_pagamentos", jsonRequest));
                values.add(new Pair("pagamento_online", Integer.toString(pagamentoOnline)));
                // Both timeouts are 20000 ms; the three failure checks below distinguish a null
                // reply, an empty reply and a missing endpoint by the code appended to the
                // message.
                String respostaServidor = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), values, 20000, 20000);
                if (respostaServidor == null) { //nâo houve resposta do servidor
                    FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #001",0,0);
                    return;
                }
                if (respostaServidor.equals("")) {
                    FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,TextosIdiomas.msg_falha_conexao_servidor + " "+ TextosIdiomas.msg_verifique_internet + " #002",0,0);
                    return;
                }
                if (respostaServidor.contains("<h1>Object not found!</h1>")) {
                    FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente,0,0);
                    return;
                }

                try {
                    JSONArray jArray = new JSONArray(respostaServidor);
                    JSONObject json_data = new JSONObject(jArray.getString(0));

                    // The message is shown before valido is examined, so the user sees the server
                    // text on both success and failure.
                    FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, json_data.getString("mensagem"),0,0);

                    // Any valido other than 1 leaves the card and the edit dialog open, allowing
                    // another attempt with the same entries.
                    if (json_data.getInt("valido") == 1) {
                        // The sale's card is removed at the sale's current index in the list.
                        // Once the list is empty, the outer sales dialog is closed too.
                        ((Activity)mCtx).runOnUiThread(()->{
                            try {
                                // indexOf is used instead of the bound position because earlier
                                // removals may have shifted indices since the card was bound; a
                                // sale no longer in the list is skipped.
                                int indice = vendasList.indexOf(venda);
                                if (indice >= 0) {
                                    vendasList.remove(indice);
                                    notifyItemRemoved(indice);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // The edit dialog closes even if the list lookup above failed.
                            if(alertDialog!= null){
                                alertDialog.dismiss();
                            }
                            // The outer list dialog closes only when it exists and no sale
                            // remains.
                            if(alertDialogVendas != null && vendasList.size() <= 0){
                                //fechar vendas em aberto
                                alertDialogVendas.dismiss();
                            }
                        });
                    }
                    System.gc();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Falha ao adicionar pagamentos!",0,0);
                }
            } else { //NÃO EXISTE CONEXÃO COM A INTERNET
                FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " " + TextosIdiomas.msg_operacao_nao_permitida,0,0);
            }
        }).start();
    }

    /**
     * Caches the card's views once per inflated row so each bind avoids repeated findViewById
     * calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardDetalhesVenda;
        LinearLayout btnPrintVenda;
        LinearLayout btnPrintProdutosCozinha;
        LinearLayout btnPrintVendaForcado;
        LinearLayout btnDetalhesVenda;
        LinearLayout btnEditarVenda;
        LinearLayout btnGerarNFVenda;
        TextView lblCodigoVenda;
        TextView lblStatusVenda;
        TextView lblTipoVenda;
        TextView lblValorVenda;
        TextView lblDataVenda;
        TextView lblStatusNF;
        TextView lblClienteVenda;
        TextView lblEnderecoVenda;
        View viewBg;
        LinearLayout btnChatEcomVenda;
        /**
         * The chat button's original background tint, kept so a highlighted button can be restored
         * when the holder is reused.
         */
        ColorStateList tintBtnChatEcom;

        private ViewHolder(View itemView) {
            super(itemView);
            this.cardDetalhesVenda = itemView.findViewById(R.id.cardDetalhesVenda);
            this.viewBg = itemView.findViewById(R.id.viewBg);
            this.btnPrintVenda = itemView.findViewById(R.id.btnPrintVenda);
            this.btnPrintProdutosCozinha = itemView.findViewById(R.id.btnPrintProdutosCozinha);
            this.btnPrintVendaForcado = itemView.findViewById(R.id.btnPrintVendaForcado);
            this.btnDetalhesVenda = itemView.findViewById(R.id.btnDetalhesVenda);
            this.btnEditarVenda = itemView.findViewById(R.id.btnEditarVenda);
            this.btnGerarNFVenda = itemView.findViewById(R.id.btnGerarNFVenda);
            this.lblCodigoVenda = itemView.findViewById(R.id.lblCodigoVenda);
            this.lblStatusVenda = itemView.findViewById(R.id.lblStatusVenda);
            this.lblTipoVenda = itemView.findViewById(R.id.lblTipoVenda);
            this.lblValorVenda = itemView.findViewById(R.id.lblValorVenda);
            this.lblDataVenda = itemView.findViewById(R.id.lblDataVenda);
            this.lblStatusNF = itemView.findViewById(R.id.lblStatusNF);
            this.lblClienteVenda = itemView.findViewById(R.id.lblClienteVenda);
            this.lblEnderecoVenda = itemView.findViewById(R.id.lblEnderecoVenda);
            this.btnChatEcomVenda = itemView.findViewById(R.id.btnChatEcomVenda);
            // Captured before any bind changes the tint; reading it later could return the yellow
            // highlight from an earlier sale.
            this.tintBtnChatEcom = this.btnChatEcomVenda.getBackgroundTintList();
            // The forced print button starts visible; onBindViewHolder sets it again on every bind
            // according to the print flags.
            this.btnPrintVendaForcado.setVisibility(View.VISIBLE);
        }

    }
}
