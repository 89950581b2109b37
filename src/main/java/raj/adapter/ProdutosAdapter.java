/*
 * Shows product cards in a RecyclerView and lets the operator give each product a unit count or a
 * weight with three decimals. The chosen items are kept in the static produtosSelecionadosList,
 * and a running total is written to the TextView passed in. Buttons, an integer dialog, a weight
 * dialog, a scale dialog and an inline field all change quantities; each path then updates that
 * list and the totals valorTotalCatalogo and valorTotalAdicionaisCatalogo. Products priced in
 * points go through a confirmation dialog and a background POST instead, after which CaixaActivity
 * adds them to the sale. The shared quantity dialogs act on whichever card prodSelecDialogPos and
 * holderProdDialog name, so both are set before each show.
 */
package raj.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.banco.BD;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.mascaras.EditTextMoeda;
import raj.mascaras.EditTextQtdProdPeso;
import raj.model.GrupoComplemento;
import raj.model.Produto;
import raj.model.ProdutoCampanha;
import raj.model.RelacaoProdutos;
import raj.model.SubItemProduto;
import raj.view.CaixaActivity;
import raj.view.LayoutFullImage;

import rajtecnologia.pdv.R;

/**
 * Each instance owns the reusable dialogs, guard flags and running totals. prodList,
 * produtosSelecionadosList, the catalogue dialog and the activity are static, so building a new
 * adapter repoints them for every existing instance, and the selection survives from one adapter
 * to the next.
 */
public class ProdutosAdapter extends RecyclerView.Adapter<ProdutosAdapter.ViewHolder> {

    /**
     * Reused input widgets. The first takes a whole unit count for alert1. The second is an
     * EditTextQtdProdPeso that takes a weight with three implied decimals for alert2.
     */
    private final EditText quantidadeDigitada, quantidadeDigitada2;
    private final AlertDialog.Builder alertBuilder, alertBuilder2;
    /**
     * Built once in the constructor and shown for whichever card a long-press selects.
     */
    private final AlertDialog alert1, alert2;
    /**
     * Rebuilt on every long-press choice and every points-product tap, so they only ever hold the
     * latest dialog.
     */
    private AlertDialog alert3, alert4;
    private AlertDialog.Builder alertBuilder3, alertBuilder4;
    /**
     * Index in prodList of the card the integer or weight dialog was opened for. It is set right
     * before show and reset to -1 on cancel and on dismiss. The Save handler runs before dismiss,
     * so it still sees the index.
     */
    private int prodSelecDialogPos = -1;
    /**
     * ViewHolder of that same card; the Save handlers change its widgets directly.
     */
    private ViewHolder holderProdDialog;
    /**
     * Public slot reassigned by every ViewHolder constructor, so it ends up holding the watcher of
     * the last holder created; each holder's field keeps its own watcher regardless.
     */
    public TextWatcher textWatcher;
    private final Context mCtx;
    /**
     * Text of the weight dialog field before the latest edit; a shorter text afterwards marks a
     * deletion.
     */
    public String beforeChangeText2 = "";
    /**
     * One-shot guards for setText calls made by code. updatePesoToModal covers
     * quantidadeDigitada2; updatePesoFromModal covers the inline field of whichever holder changes
     * next. While a flag is true, the watcher does not shift digits, and it clears the flag on
     * that change. updatePesoFromModal is a single field shared by all holders.
     */
    public Boolean updatePesoFromModal, updatePesoToModal;
    /**
     * Label receiving the catalogue total: the sum of the two totals below, formatted as currency.
     */
    private final TextView mTxtValorTotal;
    /**
     * Sum of valorVenda times qtd_catalogo over the selected list. It is kept as a float, so each
     * recompute casts the sum back down.
     */
    private float valorTotalCatalogo;
    /**
     * Sum of valorAdicionais times qtd_catalogo, where valorAdicionais is the add-on value for one
     * unit.
     */
    private double valorTotalAdicionaisCatalogo;
    /**
     * Both lists are static. prodList is replaced by each constructor and is what the cards show.
     * produtosSelecionadosList is created once and holds the chosen entries, matched by
     * codProduto. For non-wholesale products the entry is the prodList object itself. Wholesale
     * products get a clone, so their card item and their selected entry hold separate counts and
     * prices.
     */
    public static List<Produto> prodList, produtosSelecionadosList = new ArrayList<>();
    /**
     * Static so the static points-redemption method can reach the catalogue dialog and the
     * activity.
     */
    private static AlertDialog mDialogAlert;
    private static CaixaActivity caixActivityVar;


    /**
     * Stores the collaborators, zeroes the totals and builds the two quantity dialogs with their
     * inputs and watcher. Nothing is tied to a card until a long-press sets the dialog position.
     */
    public ProdutosAdapter(List<Produto> prodListParam, Context ctx, AlertDialog dialogAlert,TextView txtValorTotal, CaixaActivity caixActivityParam) {
        caixActivityVar = caixActivityParam;
        mCtx = ctx;
        prodList = prodListParam;
        mDialogAlert = dialogAlert;
        mTxtValorTotal = txtValorTotal;
        valorTotalCatalogo = 0;
        valorTotalAdicionaisCatalogo = 0;
        // Both guards start lowered, so the first typed changes are shifted normally.
        updatePesoToModal = updatePesoFromModal = false;

        // config. inputQtdProd 1:
        quantidadeDigitada = new EditText(Constantes.getCtxAtual());
        // config. inputQtdProd 2:
        quantidadeDigitada2 = new EditTextQtdProdPeso(Constantes.getCtxAtual());

        // The unit dialog accepts whole numbers only. The weight field is limited to digits by the
        // key listener, so no comma can be typed; its watcher places the comma by shifting digits.
        // The 7-character filter counts the comma, which caps values at forms like 999,999.
        quantidadeDigitada.setInputType(InputType.TYPE_CLASS_NUMBER);
        quantidadeDigitada2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        quantidadeDigitada2.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        quantidadeDigitada2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        quantidadeDigitada2.setGravity(Gravity.END);

        // Integer quantity dialog. Saving turns the typed count into repeated single-unit adds or
        // removes, so limits, wholesale price changes and bonuses follow the same rules as the
        // plus and minus buttons.
        alertBuilder = new AlertDialog.Builder(ctx);
        alertBuilder.setTitle("Quantidade")
                .setPositiveButton("Salvar", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {

                        try {

                            // Empty input saves nothing; the dialog just closes.
                            if (!quantidadeDigitada.getText().toString().equals("")) {

                                // A number too large for int throws here and is swallowed by the
                                // catch below, leaving the quantity unchanged.
                                int qtdDigitadaModal = Integer.parseInt(quantidadeDigitada.getText().toString());
                                Produto prodSelecModal = getObjectInList(produtosSelecionadosList, prodList.get(prodSelecDialogPos).codProduto);
                                // Wholesale products keep their count on the cloned entry in the
                                // selected list, so the current count is read from there.
                                // Otherwise the prodList item is read, which for other products is
                                // the same object as any selected entry. Example: typing 5 with 2
                                // current gives three calls to addQtdItemProd.
                                double qtdAtualModal = (prodSelecModal != null && prodList.get(prodSelecDialogPos).quantidade_atacado > 0) ? prodSelecModal.qtd_catalogo : prodList.get(prodSelecDialogPos).qtd_catalogo;

                                if (qtdDigitadaModal > qtdAtualModal) {

                                    // The difference is cut to a whole number of steps, e.g. a
                                    // current 3,5 with 1 typed gives 2 removals.
                                    int qtdChoices = (int) (qtdDigitadaModal - qtdAtualModal);

                                    // The sales limit inside addQtdItemProd can refuse each step.
                                    // With a limit of 3, the count silently stops at 3 even if 10
                                    // was typed.
                                    for (int y = 0; y < qtdChoices; y++) {
                                        addQtdItemProd(prodList.get(prodSelecDialogPos), holderProdDialog);
                                    }

                                } else if (qtdDigitadaModal < qtdAtualModal) {

                                    int qtdChoices = (int) (qtdAtualModal - qtdDigitadaModal);

                                    for (int y = 0; y < qtdChoices; y++) {
                                        removeQtdItemProd(prodList.get(prodSelecDialogPos), holderProdDialog);
                                    }

                                }

                                // Only matters when the card also shows the inline weight field.
                                // While a count is present, the field is dimmed and disabled along
                                // with the scale button, so one product does not carry both a
                                // count and a typed weight; at zero both are enabled again.
                                if (holderProdDialog.edtQtdProduto.getVisibility() == View.VISIBLE) {
                                    if (prodList.get(prodSelecDialogPos).qtd_catalogo > 0 || qtdDigitadaModal > 0) { // qtd>0

                                        holderProdDialog.areaInputQtdProdutos.setAlpha((float) 0.5);
                                        prodList.get(prodSelecDialogPos).flag_qtd_peso_digitado_manualmente = false;

                                        holderProdDialog.edtQtdProduto.setEnabled(false);
                                        holderProdDialog.btnBalancaProdQtd.setClickable(false);

                                    } else { // qtd=0

                                        holderProdDialog.areaInputQtdProdutos.setAlpha((float) 1);
                                        prodList.get(prodSelecDialogPos).flag_qtd_peso_digitado_manualmente = false;

                                        holderProdDialog.edtQtdProduto.setEnabled(true);
                                        holderProdDialog.btnBalancaProdQtd.setClickable(true);

                                    }
                                }
                            }

                        } catch (Exception ignored) {
                        }

                    }
                }).setNegativeButton("Cancelar", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        prodSelecDialogPos = -1;
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).setOnDismissListener((v) -> prodSelecDialogPos = -1);

        // The same EditText is the view of every showing; callers clear it before each show.
        alertBuilder.setView(quantidadeDigitada);
        alert1 = alertBuilder.create();

        // config. TextWatcher qtdProduto inputModal2:
        try {
            // Weight entry with three fixed decimals, done by shifting digits. Typing 7 after
            // 0,125 gives 0,1257, read as 0.1257 and multiplied by 10 to show 1,257. Deleting from
            // 1,250 takes the previous text, 1.25, and divides by 10 to show 0,125. The watcher
            // removes itself around its own setText so it does not react to that change.
            quantidadeDigitada2.addTextChangedListener(new TextWatcher() {// inicio textwatcher qtdProduto inputModal2

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Saved for the deletion check in afterTextChanged.
                    beforeChangeText2 = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    System.gc();

                    try {

                        // A shorter text means a character was deleted. The value is rebuilt from
                        // the old text so the digits move one place to the right.
                        if (beforeChangeText2.length() > quantidadeDigitada2.getText().toString().length() && !updatePesoToModal) {

                            DecimalFormat df = new DecimalFormat("0.000");
                            // A comma in the saved text becomes a dot so parseDouble accepts it.
                            double valorEntradaModal2 = Double.parseDouble(beforeChangeText2.replace(",", "."));

                            String valorAtualizado = df.format(valorEntradaModal2 / 10).toString();

                            // The shown value always uses a comma, whatever decimal sign the
                            // default locale gives DecimalFormat.
                            valorAtualizado = valorAtualizado.replace(".", ",");
                            
                            // realiza a atualizacao:
                            quantidadeDigitada2.removeTextChangedListener(this);
                            quantidadeDigitada2.setText(valorAtualizado);
                            quantidadeDigitada2.addTextChangedListener(this);

                            } else {

                            // A digit was typed. The preset 0,000 and texts under 4 characters are
                            // left alone.
                            if (!quantidadeDigitada2.getText().toString().equals("0,000") && quantidadeDigitada2.getText().toString().length() >= 4 && !updatePesoToModal) {

                                try {

                                    DecimalFormat df = new DecimalFormat("0.000");
                                    double valorEntradaModal2 = Double.parseDouble(quantidadeDigitada2.getText().toString().replace(",", "."));

                                    String valorAtualizado = df.format(valorEntradaModal2 * 10).toString();

                                    valorAtualizado = valorAtualizado.replace(".", ",");

                                    // realiza a atualizacao:
                                    quantidadeDigitada2.removeTextChangedListener(this);
                                    quantidadeDigitada2.setText(valorAtualizado);
                                    quantidadeDigitada2.addTextChangedListener(this);

                                } catch (Exception ignored) {
                                }

                            } else {
                                // Reached by the 0,000 preset written on open; clearing the flag
                                // here makes the guard cover exactly that one setText.
                                updatePesoToModal = false;
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    System.gc();

                }

            }); // fim textwatcher quantidadeDigitada2

        } catch (Exception e) {
            e.printStackTrace();
        }
        // fim config. TextWatcher inputModal2

        alertBuilder2 = new AlertDialog.Builder(mCtx);
        // Weight dialog. Save copies the typed weight into the card's inline field and lets that
        // field's watcher update the selected list.
        alertBuilder2.setTitle("Peso")
                .setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        try {

                            // The inline watcher ignores changes while its field lacks focus.
                            // Focus is therefore requested first, or the weight would never reach
                            // the selected list.
                            holderProdDialog.edtQtdProduto.requestFocus();

                            // Makes the inline watcher keep the text as written instead of
                            // shifting its digits; that watcher clears the flag again.
                            updatePesoFromModal = true;
                            ((Activity) mCtx).runOnUiThread(() -> {

                                holderProdDialog.edtQtdProduto.setText(quantidadeDigitada2.getText().toString());

                            });


                        } catch (Exception ignored) {
                        }


                    }
                }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prodSelecDialogPos = -1;
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).setOnDismissListener((v) -> prodSelecDialogPos = -1);

        alertBuilder2.setView(quantidadeDigitada2);
        alert2 = alertBuilder2.create();


    } // fim construtor

    // passar produto > 0 qtd
    public static void atualizarQtdItensBonificacao(Produto prodCatalogo, int qtdProd){

        // Works out the bonus for a product that gives Quantidade_bonificada free for every
        // Quantidade_itens_bonificar bought. The count is qtdProd when it is 0 or more; otherwise
        // the current qtd_catalogo is used (callers pass -1). Example, 1 free per 3: a count of 2
        // zeroes both new fields. A count of 7 gives 7*1/3 = 2,33; stepping by 1 from 1 up to 2,33
        // leaves nova_qtd_bonificada at 2.
        try {

            float itemClick = 0;
            float qtdAtualCatalogo = (float)(prodCatalogo.qtd_catalogo);

            if(qtdProd > -1) // se diferente do valor padrao (-1), atualiza o '0' com o valor da quantidade recebida! *agrupamento
                itemClick = itemClick + qtdProd;
            else
                itemClick = itemClick + qtdAtualCatalogo;

            // abaixo do minimo para bonificar, zera a bonificacao:
            if(itemClick < prodCatalogo.Quantidade_itens_bonificar){
                prodCatalogo.nova_qtd_itens_bonificar = 0;
                prodCatalogo.nova_qtd_bonificada = 0;
                return;
            }

            // With no free quantity configured, counts at or above the threshold leave the stored
            // values as they are.
            if(itemClick >= prodCatalogo.Quantidade_itens_bonificar && prodCatalogo.Quantidade_bonificada > 0){


                // At exactly the threshold the configured values are copied, e.g. 3 bought with 1
                // free per 3 gives 1 free.
                if(itemClick == prodCatalogo.Quantidade_itens_bonificar){

                    prodCatalogo.nova_qtd_itens_bonificar = prodCatalogo.Quantidade_itens_bonificar;
                    prodCatalogo.nova_qtd_bonificada = prodCatalogo.Quantidade_bonificada;


                }else {

                    // guarda referencia base prodCatalogo:
                    if(prodCatalogo.nova_qtd_itens_bonificar == 0)
                        prodCatalogo.nova_qtd_itens_bonificar = prodCatalogo.Quantidade_itens_bonificar;

                    if(prodCatalogo.nova_qtd_bonificada == 0)
                        prodCatalogo.nova_qtd_bonificada = prodCatalogo.Quantidade_bonificada;


                    /*
                     * define qtd offerta
                     */

                    float novaQtdBonificada = itemClick * prodCatalogo.Quantidade_bonificada;
                            novaQtdBonificada = novaQtdBonificada / prodCatalogo.Quantidade_itens_bonificar;

                    // When the count is above the threshold, the scaled amount is larger than one
                    // bonus step, so the loop runs at least once and always replaces the old
                    // value. It settles on the largest multiple of Quantidade_bonificada not above
                    // the scaled amount.
                    for(float i = prodCatalogo.Quantidade_bonificada; i <= novaQtdBonificada; i = i + prodCatalogo.Quantidade_bonificada){

                        prodCatalogo.nova_qtd_bonificada = i;

                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public ProdutosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the card layout without attaching it; RecyclerView attaches it itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        @SuppressLint("InflateParams") View view =
                inflater.inflate(R.layout.card_produto_catalogo, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Redeems a points product. It shows a wait dialog on the UI thread, then posts the redemption
     * to the web service on a worker thread. On success it debits the local balance and adds the
     * product to the sale. Lost connection, an empty or not-found reply, a refusal or a parse
     * error each end in a warning with no change.
     */
    public static void atualizarSaldoPontosResgate(android.content.DialogInterface dialog, float ValorCobrarPontos, Produto produto) {

        ((Activity) Constantes.getCtxAtual()).runOnUiThread( () -> {

            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Resgatando item...", 0, 0);

            // Network work runs off the UI thread; every widget change afterwards is posted back
            // with runOnUiThread.
            new Thread(() -> {

                if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {

                    try {

                        // prepara POST
                        final List<Pair<String, String>> params = new ArrayList<>();
                        // Sends device, store, user and sale identifiers, the amount in points,
                        // and the client's CPF and campaign code.
                        params.add(new Pair<>("metodo", "atualizarSaldoPontosAcumulados"));
                        params.add(new Pair<>("cliente_conexao", Constantes.clienteConexao));
                        params.add(new Pair<>("imei_dispositivo", Constantes.imei));
                        params.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                        params.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));

                        params.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                        params.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                        params.add(new Pair<>("flag_android_pagseguro", Integer.toString(1)));
                        params.add(new Pair<>("versao_app", "4.0.25"));

                        params.add(new Pair<>("valorResgate", Float.toString(ValorCobrarPontos)));
                        params.add(new Pair<>("codigo_venda", Integer.toString(CaixaActivity.codigoVenda)));
                        params.add(new Pair<>("uuid_cashback_raj", Constantes.uuid_cashback_raj));

                        params.add(new Pair<>("cpf_cliente_cashback", CaixaActivity.clienteVenda.CPF));
                        params.add(new Pair<>("codigo_cliente_campanha", CaixaActivity.clienteVenda.codigo_cliente));

                        String response = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), params, 20000, 20000);

                        // processa resposta POST
                        if (response == null) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #074",0, 0);
                            return;
                        } else if (response.equals("")) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #075",0, 0);
                            return;
                        } else if (response.contains("<h1>Object not found!</h1>")) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                            return;
                        }

                        // The reply is a JSON array whose first element is itself the JSON text of
                        // the result object. Both keys are read before valido is checked, so a
                        // reply missing either one lands in the catch and shows the exception
                        // message.
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObj = new JSONObject(jsonArray.getString(0));

                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                        int valido = jsonObj.getInt("valido");
                        String codigosCashbackEstorno = jsonObj.getString("codigos_cashback_estorno");

                        // Only valido 1 changes anything; otherwise the server's mensagem is
                        // shown.
                        if (valido == 1){

                            ((Activity) Constantes.getCtxAtual()).runOnUiThread( () -> {

                                dialog.dismiss(); // fecha modal de confirmacao

                                // The local balance follows the server without a reload and is
                                // floored at zero.
                                CaixaActivity.clienteVenda.saldo_cashback_pontos =  CaixaActivity.clienteVenda.saldo_cashback_pontos - ValorCobrarPontos;

                                if(CaixaActivity.clienteVenda.saldo_cashback_pontos < 0)
                                    CaixaActivity.clienteVenda.saldo_cashback_pontos = 0;


                                // With a count already set, the product is sent straight to the
                                // activity as a one-element RelacaoProdutos array. The send only
                                // happens when the selected list has entries, and the catalogue
                                // dialog is closed afterwards.
                                if(produto.qtd_catalogo > 0){

                                    // add produto de resgate no catalogo
                                    produto.codigos_cashback_estorno = codigosCashbackEstorno;

                                    if(produtosSelecionadosList != null && produtosSelecionadosList.size() > 0){
                                        RelacaoProdutos[] relacao = new RelacaoProdutos[1];

                                        RelacaoProdutos item = new RelacaoProdutos();
                                        if(produto.flag_aplicou_desconto_produto_proximo == 1) {
                                            item.flag_aplicou_desconto_produto_proximo = 1;
                                        }
                                        item.codigos_cashback_estorno = produto.codigos_cashback_estorno;
                                        item.permiteVendaCrmBonus = produto.permite_cupom;
                                        item.codigoProduto = produto.codProduto;
                                        item.descricaoProduto = produto.descricao_produto;
                                        item.qtd =  produto.qtd_catalogo;
                                        item.vlUnitario = produto.valorVenda;
                                        item.flag_cpf_obrigatorio = produto.flag_cpf_obrigatorio;
                                        item.codTabelaPreco = (produto.codigo_tabela_preco);
                                        item.codTabelaPrecoProduto = produto.codigo_tabela_preco_produto;;
                                        item.codigo_canal = Constantes.GLCodigoCanal;
                                        // Marked offline and tagged with the current channel,
                                        // which the channel check on tap compares against.
                                        item.flag_offline = 1;

                                        relacao[0] = item;

                                        caixActivityVar.validarAdicionarProdutos(relacao);

                                        // Closes the catalogue dialog once the product has been
                                        // handed over.
                                        if (mDialogAlert != null && mDialogAlert.isShowing()) {
                                            mDialogAlert.dismiss();
                                        }

                                    }

                                } else {

                                    // With no count yet, one unit is selected. The activity's add
                                    // button is then clicked by code, so the normal add-products
                                    // path takes the list.
                                    produto.qtd_catalogo = 1;
                                    produto.codigos_cashback_estorno = codigosCashbackEstorno;

                                    produtosSelecionadosList.add(produto);

                                    CaixaActivity.btnAdicionarProdutosStatic.performClick();

                                }

                            });

                        } else {
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonObj.getString("mensagem"), 0, 0);
                        }

                        System.gc();

                    } catch (Exception e) {
                        // Any exception, JSON parsing included, closes the wait state and shows
                        // its message as a warning.
                        e.printStackTrace();
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, e.getMessage(), 0, 0);
                    }

                } else { // se começou como sem conexao e encerrada apos perder//voltar conexao

                    // Without a connection the redemption is refused with a warning.
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);

                }

            }).start(); // finaliza thread
            System.gc();


        });

    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Binds one card from prodList. Holders are recycled, so most branches set a widget both
        // ways. The listeners capture this position's produto and holder.
        final Produto produto = prodList.get(position);
        if (produto != null) {

            // ajusta layout de campanha de resgate, se houver:
            if (!CaixaActivity.listCampanhasEscolhidas.isEmpty()) {

                // Only the first chosen campaign is checked. Each non-matching entry hides the
                // points label, and a matching one shows it and breaks, so the label stays
                // visible. With no campaign chosen, the label is left as it was.
                for (ProdutoCampanha itemCampanha : (CaixaActivity.listCampanhasEscolhidas.get(0)).produtosList) {

                    if (itemCampanha.codigo_produto.equals(produto.codProduto)) {

                        holder.areaPontosLabelsProd.setVisibility(View.VISIBLE);

                        // Formats the points in the Brazilian currency format and strips the R$
                        // symbol, leaving only the grouped amount with two decimals.
                        String label = NumberFormat.getCurrencyInstance(FuncoesGlobal.localeBrasil).format(itemCampanha.qtd_pontos_produto).replace("R$", "");

                        holder.lblPontosProdQtd.setText(label);

                        break;

                    }else{

                        holder.areaPontosLabelsProd.setVisibility(View.GONE);

                    }
                }


            }
            // fim da config. layout campanha

            // regra para preco atacado param3
            if(produto.quantidade_atacado > 0){

                holder.areaQtdValorAtacado.setVisibility(View.VISIBLE);
                holder.lblPrecoAtacado.setText(FuncoesGlobal.doubleToReal(produto.valor_venda_atacado));

                try {

                    // Drops a trailing .0 from the wholesale threshold: 3.0 shows as 3, while 2.5
                    // stays 2.5.
                    String[] arr = String.valueOf(produto.quantidade_atacado).split("\\.");
                    if(arr.length >= 2){

                        if(arr[1].equals("0"))
                            holder.lblQtdAtacado.setText(arr[0]);
                        else
                            holder.lblQtdAtacado.setText(String.valueOf(produto.quantidade_atacado));

                    } else
                        holder.lblQtdAtacado.setText(String.valueOf(produto.quantidade_atacado));

                }catch (Exception e){
                    holder.lblQtdAtacado.setText(String.valueOf(produto.quantidade_atacado));
                    e.printStackTrace();
                }
            } else {
                holder.areaQtdValorAtacado.setVisibility(View.GONE);
            }

            // regra para qtd limite de vendas param2
            if(produto.flag_limite_vendas > 0){
                holder.lblQtdMaximaProd.setVisibility(View.VISIBLE);
                holder.lblQtdMaximaProd.setText("Qtd. máx: " + String.valueOf(produto.qtd_limite_vendas));
            } else {
                holder.lblQtdMaximaProd.setVisibility(View.GONE);
            }

            // ajusta valor alterado caso seja modal aberto em alterar valor e depois altere qtde diretamente (2 modais);
            if(produto.flagValorVendaFixo == 0){

                // Keeps a price edited through the change-price modal. When the selected entry
                // carries a different price, the card shows that price instead of the catalogue
                // one. This applies only to non-fixed-price, non-wholesale items.
                Produto prodAux = getObjectInList(produtosSelecionadosList, produto.codProduto);

                if(prodAux != null && produto.valorVenda != prodAux.valorVenda && prodAux.flagValorVendaFixo == 0 && produto.quantidade_atacado <= 0)
                    produto.valorVenda  = prodAux.valorVenda;

                // fim da regra --------------------------------------------------------
                holder.btnAlterarValor.setVisibility(View.VISIBLE);

            }else{
                holder.btnAlterarValor.setVisibility(View.GONE);
            }

            // Falls back to the description when no display name is set.
            if(produto.nomeProduto == null || produto.nomeProduto.trim().equals(""))
                produto.nomeProduto = produto.descricao_produto;

            // Negative counts are clamped to zero on the shared item.
            if (produto.qtd_catalogo <= 0)
                produto.qtd_catalogo = 0;

            // Image
            FuncoesGlobal.desfocarImageViewProduto(Constantes.getCtxAtual(), 0, holder.imgProd, Constantes.getPathImagemProduto() + "/res_" + produto.codProduto + ".png", produto);


            holder.lblCodProduto.setText(produto.codProduto);
            holder.lblDescProduto.setText(produto.descricao_produto);
            holder.lblPrecoProduto.setText(FuncoesGlobal.doubleToReal(produto.valorVenda));

            // LISTENERS:

            // quantidade manual no produto
            holder.cardProduto.setOnLongClickListener(v -> {

                /*
                * o comando abaixo verifica se existe outro produto de resgate selecionado no catalogo,
                * pois nesse caso não será possível ter outros produtos selecionados;
                * */
                for(Produto outroProd : prodList)
                {
                    // Long-press is refused while another unblocked points product has a count;
                    // the scale and plus buttons use the same check.
                    if(outroProd.qtd_catalogo > 0 && outroProd.flag_bloqueado == 0 && outroProd.valor_produto_pontos > 0.0f && !produto.codProduto.equals(outroProd.codProduto)){
                        Toast.makeText(mCtx, "Existe um produto aguardando resgate selecionado", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }

                // A points product's count is never edited by hand.
                if (produto.valor_produto_pontos > 0.0f) {
                    Toast.makeText(mCtx, "Não é possível alterar qtd desse produto", Toast.LENGTH_LONG).show();
                    return false;
                }


                // Unblocked products only. The visible widgets pick the dialog: buttons alone open
                // the integer dialog, the inline field alone opens the weight dialog, and both
                // visible asks Peso or Quantidade first. Every path returns false, leaving the
                // event unconsumed.
                if(produto.flag_bloqueado == 0){
                    if (holder.areaBtnQtdProdutos.getVisibility() == View.VISIBLE && (holder.areaInputQtdProdutos.getVisibility() == View.INVISIBLE ||holder.areaInputQtdProdutos.getVisibility() == View.GONE)) {
                        // Clears old input and records this card before show, so Save acts on it.
                        quantidadeDigitada.setText("");

                        prodSelecDialogPos = position;
                        holderProdDialog = holder;

                        alert1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        alert1.show();

                        return false;

                    } else if ((holder.areaBtnQtdProdutos.getVisibility() == View.INVISIBLE ||holder.areaBtnQtdProdutos.getVisibility() == View.GONE) && holder.areaInputQtdProdutos.getVisibility() == View.VISIBLE) {
                        updatePesoToModal = true; // desativa qualquer engin da modal e executa somente a voce-humana

                        // The preset 0,000 passes the dialog watcher unchanged because the guard
                        // was raised just above.
                        quantidadeDigitada2.setText("0,000");
                        prodSelecDialogPos = position;
                        holderProdDialog = holder;

                        alert2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        alert2.show();

                        return false;
                    }

                    // caso o produto seja flag_balanca == 1
                    alertBuilder3 = new AlertDialog.Builder(mCtx);
                    // Peso is refused while the unit label shows a count above zero. Quantidade is
                    // refused while the inline field holds a weight above zero. A product thus
                    // keeps one kind of quantity at a time.
                    alertBuilder3.setTitle("Escolha peso/Quantidade")
                            .setPositiveButton("Peso", new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(android.content.DialogInterface dialog, int which)
                                {


                                    if(holder.lblQtdProd.getVisibility() == View.VISIBLE){

                                        double qtdQtdValue = 0;

                                        try {
                                            // Text that cannot be parsed counts as zero.
                                            qtdQtdValue = FuncoesGlobal.realToDouble(Objects.requireNonNull(holder.lblQtdProd.getText().toString()));
                                        } catch (Exception ignored) { }

                                        if(qtdQtdValue > 0){
                                            Toast.makeText(mCtx, "Por favor remova a quantidade para inserir o peso.", Toast.LENGTH_LONG).show();
                                            System.gc();
                                            return;
                                        }
                                    }

                                    updatePesoToModal = true; // desativa qualquer engin da modal e executa somente a voce-humana
                                    quantidadeDigitada2.setText("0,000");
                                    prodSelecDialogPos = position;
                                    holderProdDialog = holder;

                                    alert2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                    alert2.show();

                                }
                            }).setNegativeButton("Quantidade", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which)
                        {

                            if(holder.areaInputQtdProdutos.getVisibility() == View.VISIBLE){

                                double qtdEdtValue = 0;

                                try {
                                    qtdEdtValue = FuncoesGlobal.realToDouble(Objects.requireNonNull(holder.edtQtdProduto.getText().toString()));
                                } catch (Exception ignored) { }

                                if(qtdEdtValue > 0){
                                    Toast.makeText(mCtx, "Por favor remova o peso para inserir quantidade.", Toast.LENGTH_LONG).show();
                                    System.gc();
                                    return;
                                }
                            }

                            quantidadeDigitada.setText("");
                            prodSelecDialogPos = position;
                            holderProdDialog = holder;

                            alert1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            alert1.show();

                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).setOnDismissListener((d) -> {});

                    alert3 = alertBuilder3.create();

                    alert3.show();

                }

                System.gc();


                return false;
            });

            // A tap only acts on unblocked points products. Before confirming, it requires: a
            // count if the product is sold by weight, no other product with a count, a client on
            // the sale, enough points, and no sale item from a different non-zero channel. Each
            // failure shows a toast and stops.
            holder.cardProduto.setOnClickListener(v -> {

                if(produto.flag_bloqueado == 0){

                    if(produto.valor_produto_pontos > 0.0f){

                        // verifica se o item é do tipo peso:
                        if(produto.qtd_catalogo <= 0 && produto.flag_balanca == 1) {
                            Toast.makeText(mCtx, "Adicione uma quantidade do item", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // verifica se ja existe outro produto selecionado no catalogo:
                        for(Produto item : prodList){

                            // Any other product with a count blocks the redemption, whether priced
                            // in points or not.
                            if(item.qtd_catalogo > 0){

                                if(!produto.codProduto.equals(item.codProduto)){
                                    Toast.makeText(mCtx, "Não é possível resgatar esse produto com outros itens selecionado.", Toast.LENGTH_LONG).show();
                                    return;
                                }

                            }

                        }

                        // verifica se o cliente associado possui saque disponivel:
                        if(CaixaActivity.clienteVenda == null || CaixaActivity.clienteVenda.codigo_cliente.isEmpty()){
                            Toast.makeText(mCtx, "Associe um cliente à venda para selecionar esse item", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // verifica se possui saldo disponivel para saque:
                        if(CaixaActivity.clienteVenda.saldo_cashback_pontos < produto.valor_produto_pontos){
                            Toast.makeText(mCtx, "Saldo de pontos insuficiente", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // verifica se o produto adicionado é de outro canal
                        if(CaixaActivity.arrRelacaoProdutos != null){

                            for(RelacaoProdutos item : CaixaActivity.arrRelacaoProdutos){
                                // Channel 0 is not treated as a different channel.
                                if(item.codigo_canal != Constantes.GLCodigoCanal && item.codigo_canal != 0){
                                    Toast.makeText(mCtx, "Existe produto de outro canal adicionado!", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }

                        }


                        // exibe modal de confirmacao de saque:
                        alertBuilder4 = new AlertDialog.Builder(mCtx);
                        // The title shows the client's current point balance as a raw float.
                        alertBuilder4.setTitle("Saldo de pontos atual: " + CaixaActivity.clienteVenda.saldo_cashback_pontos)
                                .setMessage("Deseja resgatar esse produto?")
                                .setPositiveButton("Sim!", new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(android.content.DialogInterface dialog, int which) {

                                        // With client validation switched on, the activity runs
                                        // its own check in mode 2 and receives the same dialog,
                                        // amount and product. Otherwise the redemption starts at
                                        // once.
                                        if (Constantes.flag_usar_validacao_cliente_pontos_cashaback == 1) {
                                            ((CaixaActivity) Constantes.getCtxAtual()).dialogValidacaoUsuarioCashbackPontos(2, dialog, produto.valor_produto_pontos, produto, 0);
                                        } else {
                                            atualizarSaldoPontosResgate(dialog, produto.valor_produto_pontos, produto);
                                        }

                                    }
                                }).setNegativeButton("Voltar", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).setOnDismissListener((d) -> {
                        });

                        alert4 = alertBuilder4.create();

                        alert4.show();

                    }

                }
                System.gc();

            });

            // qtd do produto ---------------------------------------------------
            if (produto.input_decimal == 1) { // usa campo de entrada de quantidade em vez do combo qtd

                // Decimal products show the inline field, with the scale button only when
                // flag_balanca is 1. The guard is raised before setText, so the watcher leaves the
                // three-decimal text as written. The field lacks focus during binding, so the
                // watcher also leaves the selected list alone.
                holder.areaBtnQtdProdutos.setVisibility(View.GONE);
                holder.areaInputQtdProdutos.setVisibility(View.VISIBLE);

                if(produto.flag_balanca == 1){
                    holder.btnBalancaProdQtd.setVisibility(View.VISIBLE);
                }else{
                    holder.btnBalancaProdQtd.setVisibility(View.GONE);
                }

                DecimalFormat df = new DecimalFormat("0.000");
                updatePesoFromModal = true;
                holder.edtQtdProduto.setText(df.format(produto.qtd_catalogo));

                FuncoesGlobal.verificarTecladoVirtualEditText(holder.edtQtdProduto);

            } else {

                // Other products show only the unit count label.
                holder.areaBtnQtdProdutos.setVisibility(View.VISIBLE);
                holder.areaInputQtdProdutos.setVisibility(View.GONE);

                holder.lblQtdProd.setText(FuncoesGlobal.decimalToFormatString(produto.qtd_catalogo));

            }
            // fim da qtd do produto ---------------------------------------------------

            holder.btnBalancaProdQtd.setOnClickListener(v -> {

                /*
                * o comando abaixo verifica se existe outro produto de resgate selecionado no catalogo,
                * pois nesse caso não será possível ter outros produtos selecionados;
                * */
                for(Produto outroProd : prodList)
                {
                    // Same pending-points check as long-press. The activity's scale dialog then
                    // receives this product, field and holder, and writes the weight into the
                    // field.
                    if(outroProd.qtd_catalogo > 0 && outroProd.flag_bloqueado == 0 && outroProd.valor_produto_pontos > 0.0f && !produto.codProduto.equals(outroProd.codProduto)){
                        Toast.makeText(mCtx, "Existe um produto aguardando resgate selecionado", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // abre modal de balanca
                CaixaActivity.dialogBalanca(produto, holder.edtQtdProduto, holder);

            });

            // Plus button. Without the inline field it just adds a unit. With the field, a unit is
            // added only when the typed weight is zero: the field and scale button are dimmed and
            // disabled, both buttons are enabled, and the first tap switches the card to counting.
            // A weight above zero makes the tap do nothing.
            holder.btnAdicionarQtdProd.setOnClickListener(v -> {

                /*
                * o comando abaixo verifica se existe outro produto de resgate selecionado no catalogo,
                * pois nesse caso não será possível ter outros produtos selecionados;
                * */
                for(Produto outroProd : prodList)
                {
                    if(outroProd.qtd_catalogo > 0 && outroProd.flag_bloqueado == 0 && outroProd.valor_produto_pontos > 0.0f && !produto.codProduto.equals(outroProd.codProduto)){
                        Toast.makeText(mCtx, "Existe um produto aguardando resgate selecionado", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // verifica se o botao adicionar atual do produto é pra digitar a qtd
                if(holder.areaInputQtdProdutos.getVisibility() == View.INVISIBLE || holder.areaInputQtdProdutos.getVisibility() == View.GONE)
                    addQtdItemProd(produto, holder); //se nao, adiciona qtd normalmente
                else{ // se sim, so adiciona qtd se o peso digitado estiver zerado

                    double qtdEdtValue = 0;

                    try {
                        qtdEdtValue = FuncoesGlobal.realToDouble(Objects.requireNonNull(holder.edtQtdProduto.getText().toString()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    String[] qtdEdtValueArr;

                    try {

                        // Keeps at most three decimals by cutting the text, e.g. 1.23456 becomes
                        // 1.234; the value is cut, not rounded.
                        qtdEdtValueArr = Double.toString(qtdEdtValue).split("\\.");
                        if(qtdEdtValueArr.length == 2){

                            String trueDecimal;
                            if(qtdEdtValueArr[1].trim().length() >= 4)
                                trueDecimal = qtdEdtValueArr[1].trim().substring(0,3); // limitamos a 3 caract decimais
                            else
                                trueDecimal = qtdEdtValueArr[1];

                            if(trueDecimal.trim().equals(""))
                                trueDecimal = "0"; // forca num para evitar erros apos concatenar o resultado de zero

                            qtdEdtValue = Double.parseDouble(qtdEdtValueArr[0] + "." + trueDecimal); // soma de volta

                            if(holder.areaInputQtdProdutos.getVisibility() == View.VISIBLE && qtdEdtValue == 0 ){


                                /*ativa o alpha da barra d entrada qtd com primeiro click
                                    o click na lixeira desfaz a sobra da flag 'qtd_peso_digitado_manualmente'
                                */

                                holder.areaInputQtdProdutos.setAlpha((float) 0.5);
                                produto.flag_qtd_peso_digitado_manualmente = false;

                                holder.edtQtdProduto.setEnabled(false);
                                holder.btnBalancaProdQtd.setClickable(false);


                                // sobreescreve comportamento padrao:
                                holder.btnRemoverQtdProd.setEnabled(true);
                                holder.btnAdicionarQtdProd.setEnabled(true);

                                addQtdItemProd(produto, holder);

                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });

            // Minus button. runOnUiThread runs at once when called on the UI thread, so the label
            // already shows the new count when the check below reads it. Back at 0 with no typed
            // weight, the inline field and scale button are enabled again.
            holder.btnRemoverQtdProd.setOnClickListener(v -> {

                removeQtdItemProd(produto, holder);

                // verifica se o botao lixeira se qtd_catalogo continua igual a 0 e desfaz flag 'qtd_peso_digitado_manualmente'
                if(holder.areaInputQtdProdutos.getVisibility() == View.VISIBLE && !produto.flag_qtd_peso_digitado_manualmente && holder.lblQtdProd.getText().equals("0")){

                        holder.areaInputQtdProdutos.setAlpha((float) 1);
                        produto.flag_qtd_peso_digitado_manualmente = false;

                        holder.edtQtdProduto.setEnabled(true);
                        holder.btnBalancaProdQtd.setClickable(true);

                }

            });

            // Opens the price editor. The button is hidden for fixed-price products, and the modal
            // also returns early for them.
            holder.btnAlterarValor.setOnClickListener(v -> {

                try {

                    if(produto.flagValorVendaFixo == 0){ // o botao ficar escondido em produtos de valor_fixo_venda
                        abrirModalAlterarPrecoProduto(produto, holder.lblPrecoProduto);
                    }

                }catch (Exception e){
                  e.printStackTrace();
                }

                System.gc();

            });

            // A tap on the image opens the add-ons modal for this product's selected entry, and
            // the last matching entry wins. With no match a blank Produto is used. The modal only
            // opens when the entry has complement groups and a count above zero.
            holder.imgProd.setOnClickListener(v -> {

                try {

                    Produto prodCatalogo = new Produto();
                    for(Produto item : produtosSelecionadosList){
                        if(item.codProduto.equals(produto.codProduto)){
                            prodCatalogo = item;
                        }
                    }

                    if(prodCatalogo.arrGrupoComplemento != null && prodCatalogo.arrGrupoComplemento.size() > 0 && prodCatalogo.qtd_catalogo > 0){
                        abrirModalProdutosAssociados(prodCatalogo, holder.lblValorAdicionaisProduto, holder.btnProdutosFilhos);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                System.gc();
            });

            // A long-press on the image opens the full-size view with request code 20. The
            // high-resolution URL is used unless it is absent or contains sem_foto, then the
            // normal one; with neither, an empty URL is passed along with the product code.
            // Returning true means no tap follows.
            holder.imgProd.setOnLongClickListener(v -> {

                try {

                    String urlImg = "";
                    try {

                        if(produto.foto_produto_alta_res_web != null && !produto.foto_produto_alta_res_web.contains("sem_foto"))
                            urlImg = produto.foto_produto_alta_res_web;
                        else if(produto.foto_produto_web != null)
                            urlImg = produto.foto_produto_web;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(Constantes.getCtxAtual(), LayoutFullImage.class);
                    Bundle params = new Bundle();

                    params.putString("urlImg", urlImg);
                    params.putString("codigo_produto", produto.codProduto);

                    intent.putExtras(params);

                    ((Activity) Constantes.getCtxAtual()).startActivityForResult(intent, 20);

                }catch (Exception e){
                    e.printStackTrace();
                }

                return true;
            });

            // Same lookup and conditions as the image tap.
            holder.btnProdutosFilhos.setOnClickListener(v -> {

                try {

                    Produto prodCatalogo = new Produto();
                    for(Produto item : produtosSelecionadosList){
                        if(item.codProduto.equals(produto.codProduto)){
                            prodCatalogo = item;
                        }
                    }

                    if(prodCatalogo.arrGrupoComplemento != null && prodCatalogo.arrGrupoComplemento.size() > 0 && prodCatalogo.qtd_catalogo > 0){
                        abrirModalProdutosAssociados(prodCatalogo, holder.lblValorAdicionaisProduto, holder.btnProdutosFilhos);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                System.gc();
            });

            holder.btnBonifProdutosFilhos.setOnClickListener(v -> {

                try {

                    // Shows the bonus rule as text built from the two configured numbers.
                    Toast.makeText(mCtx, "A cada " + produto.Quantidade_itens_bonificar + " produtos, ganhe " + produto.Quantidade_bonificada, Toast.LENGTH_SHORT).show();


                }catch (Exception e){
                    e.printStackTrace();
                }

                System.gc();
            });

            holder.btnProdutosIndicados.setOnClickListener(v -> {

                try {

                    abrirModalProdutosIndicados(produto);

                }catch (Exception e){
                    e.printStackTrace();
                }

                System.gc();
            });


            // The indicated-products button appears only for a non-blank list of codes.
            if(produto.produtos_indicados == null || produto.produtos_indicados.trim().equals("")){
                holder.btnProdutosIndicados.setVisibility(View.GONE);
            }else{
                holder.btnProdutosIndicados.setVisibility(View.VISIBLE);
            }


            if(produto.flag_cpf_obrigatorio == 1){
                holder.btnCpfObrigatorio.setVisibility(View.VISIBLE);
                holder.btnCpfObrigatorio.setOnClickListener(v -> ((Activity) mCtx).runOnUiThread( () -> {

                    try {

                        Toast.makeText(mCtx, "CPF obrigatório!", Toast.LENGTH_SHORT).show();

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    System.gc();

                }));
            }else{
                holder.btnCpfObrigatorio.setVisibility(View.GONE);
            }

            try {

                // The recommended-products button shows when the product lists codes and the
                // activity's recommended-products flag is off. Tapping it closes the catalogue
                // dialog and asks the activity to load those codes.
                if (produto.codsProdutosRecomendados != null && !produto.codsProdutosRecomendados.isEmpty() && !caixActivityVar.flagDialogProdutoRecomendado) {

                    holder.btnProdutosRecomendados.setVisibility(View.VISIBLE);

                    holder.btnProdutosRecomendados.setOnClickListener((v) -> {

                        try {

                            mDialogAlert.dismiss();

                            caixActivityVar.ConsultarProdutosCatalogo(produto.codsProdutosRecomendados);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        System.gc();

                    });

                } else {
                    holder.btnProdutosRecomendados.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (produto.arrGrupoComplemento != null && produto.arrGrupoComplemento.size() > 0) {

                try {


                    // The add-ons button is hidden when the first group's code is 791. Otherwise
                    // it is shown and tinted by whether add-ons are chosen, and it is also shown
                    // if reading the code throws.
                    if (produto.arrGrupoComplemento.get(0).getCodigoGrupo() == 791) {
                        holder.btnProdutosFilhos.setVisibility(View.GONE);
                    } else {
                        holder.btnProdutosFilhos.setVisibility(View.VISIBLE);
                        setColorBtnAdicionais(produto, holder.btnProdutosFilhos);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    holder.btnProdutosFilhos.setVisibility(View.VISIBLE);
                    setColorBtnAdicionais(produto, holder.btnProdutosFilhos);
                }

            } else {
                holder.btnProdutosFilhos.setVisibility(View.GONE);
            }

            // caso possua bonificação associada:
            if (produto.Quantidade_bonificada > 0 || produto.Quantidade_itens_bonificar > 0) {
                // The bonus area appears when either bonus number is set. Its counter appears only
                // once a bonus has been earned.
                holder.areaBonificacaoProduto.setVisibility(View.VISIBLE);

                if(produto.nova_qtd_bonificada > 0){ // caso possua bonificacao no catalogo, exiba a qtd bonificada
                    holder.lblbtnBonifProdutosFilhos.setVisibility(View.VISIBLE);
                }else{
                    holder.lblbtnBonifProdutosFilhos.setVisibility(View.GONE);
                }

            }else{
                holder.areaBonificacaoProduto.setVisibility(View.GONE);
            }

            // Shows the add-on value for one unit in the form + value *.
            if(produto.valorAdicionais > 0){
                holder.lblValorAdicionaisProduto.setVisibility(View.VISIBLE);
                holder.lblValorAdicionaisProduto.setText(" + " + FuncoesGlobal.doubleToFormatBrazil(produto.valorAdicionais) + " *");
            }else{
                holder.lblValorAdicionaisProduto.setVisibility(View.GONE);
                holder.lblValorAdicionaisProduto.setText("");
            }

            // The discount label drops zero decimals: 15,00 becomes -15%, while 12,50 stays
            // -12,50%.
            if(produto.perc_promocao > 0){ // exibe a area do preço antigo
                String label = FuncoesGlobal.doubleToFormatBrazil(produto.perc_promocao);
                String[] labelArr = label.split(",");
                if(labelArr.length > 1 && labelArr[1].equals("00")){
                    label = labelArr[0];
                }
                holder.lblPercentualDesconto.setText("-" + label + "%");
                holder.areaPrecoAntigo.setVisibility(View.VISIBLE);
            }else{
                holder.areaPrecoAntigo.setVisibility(View.GONE);
            }


            // This runs after the quantity block, so unblocked input_decimal products get the
            // button row next to the inline field. That is the both-visible case that long-press
            // turns into a Peso or Quantidade choice. Blocked products lose the buttons and show
            // the blocked notice.
            if(produto.flag_bloqueado == 1){ // bloqueia a alteração da qtd manual, e remove click listener:

                holder.areaBtnQtdProdutos.setVisibility(View.GONE);
                holder.areaItemBloqueado.setVisibility(View.VISIBLE);

            }else{

                holder.areaBtnQtdProdutos.setVisibility(View.VISIBLE);
                holder.areaItemBloqueado.setVisibility(View.GONE);

            }

            // regra para ajsutar espacamento superior entre edit e qtd fixa quando os dois visible:
            if(holder.areaInputQtdProdutos.getVisibility() == View.VISIBLE && holder.areaBtnQtdProdutos.getVisibility() == View.VISIBLE){
                // Adds a 15-pixel top margin when both the field and the buttons show; the params
                // object is changed in place.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.areaInputQtdProdutos.getLayoutParams();
                params.setMargins(0, 15, 0, 0);
            }

            // Only whether this product is in the selected list matters here, not which entry.
            boolean flagProdValido = false;
            for(Produto itemCatalogo : produtosSelecionadosList){
                if(itemCatalogo.codProduto.equals(produto.codProduto)){
                    flagProdValido = true;
                }
            }

            // atualiza o valor da qtd do item ao atualizar lista (utilizando input quantidade):
            if (flagProdValido) {

                // Refreshes the card from the selected entry, which for wholesale products is a
                // clone whose count and bonus differ from the prodList item. The guard flag again
                // keeps the inline watcher from shifting digits.
                DecimalFormat df = new DecimalFormat("0.000");

                ((Activity) mCtx).runOnUiThread( () -> {

                    try {

                        for (Produto itemCatalogo : produtosSelecionadosList) {
                            if (itemCatalogo.codProduto.equals(produto.codProduto)) {

                                if(holder.lblQtdProd.getVisibility() == View.VISIBLE){

                                    holder.lblQtdProd.setText(FuncoesGlobal.decimalToFormatString(itemCatalogo.qtd_catalogo));

                                }

                                if(holder.edtQtdProduto.getVisibility() == View.VISIBLE) {
                                    updatePesoFromModal = true;
                                    holder.edtQtdProduto.setText(df.format(itemCatalogo.qtd_catalogo));
                                }


                                if(itemCatalogo.nova_qtd_bonificada > 0){ // caso possua bonificacao no catalogo, exiba a qtd bonificada
                                    holder.lblbtnBonifProdutosFilhos.setVisibility(View.VISIBLE);
                                   holder.lblbtnBonifProdutosFilhos.setText(FuncoesGlobal.decimalToFormatString(itemCatalogo.nova_qtd_bonificada));
                                }else{
                                    holder.lblbtnBonifProdutosFilhos.setVisibility(View.GONE);
                                }

                                if(itemCatalogo.arrGrupoComplemento != null && itemCatalogo.arrGrupoComplemento.size() > 0){

                                    try {

                                        if (itemCatalogo.arrGrupoComplemento.get(0).getCodigoGrupo() != 791) {
                                            holder.btnProdutosFilhos.setVisibility(View.VISIBLE);
                                            setColorBtnAdicionais(itemCatalogo, holder.btnProdutosFilhos);
                                        } else {
                                            holder.btnProdutosFilhos.setVisibility(View.GONE);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        holder.btnProdutosFilhos.setVisibility(View.VISIBLE);
                                        setColorBtnAdicionais(itemCatalogo, holder.btnProdutosFilhos);
                                    }

                                }else{
                                    holder.btnProdutosFilhos.setVisibility(View.GONE);
                                }

                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                });


            }



            // Points products hide the quantity buttons, show the point price and get a tinted
            // background. Other products get back the background captured when the holder was
            // created, which recycled holders need.
            if(produto.valor_produto_pontos > 0.0f){

                holder.areaBtnQtdProdutos.setVisibility(View.GONE);
                holder.areaPontosValorProduto.setVisibility(View.VISIBLE);

                holder.cardProduto.setBackground(new ColorDrawable(Color.parseColor("#e6df97")));

                // Same formatting as the campaign label, with the currency symbol removed.
                String label = NumberFormat.getCurrencyInstance(FuncoesGlobal.localeBrasil).format(produto.valor_produto_pontos).replace("R$", "");
                holder.lblValorPontosProdQtd.setText(label);

            } else {

                holder.areaPontosValorProduto.setVisibility(View.GONE);
                holder.cardProduto.setBackground(holder.bgPadraoCard);

            }

        }

        System.gc();
    }

    /**
     * Adds one unit. Wholesale products work on a clone or on the existing selected entry, which
     * switches to valor_venda_atacado when the new count reaches the threshold. With a threshold
     * of 6 and 5 already chosen, 5+1 >= 6 changes the price. Other products use the prodList item
     * directly.
     */
    private void addQtdItemProd(Produto produtoRecebido, ViewHolder holder) {

        Produto produto = new Produto();
        if(produtoRecebido.quantidade_atacado > 0){

            Produto produtoParam = FuncoesGlobal.clonarProduto(produtoRecebido);

            Produto prodCatExistente = getObjectInList(produtosSelecionadosList, produtoParam.codProduto);
            if(prodCatExistente != null){ // se ja existe, acrescente +1 na qtd do item

                if(prodCatExistente.qtd_catalogo  + 1 >= produtoParam.quantidade_atacado)
                    prodCatExistente.valorVenda = produtoRecebido.valor_venda_atacado;

                produto = prodCatExistente;

            }else { // se nao, adicione o novo item:

                produto = produtoParam;

            }

        }else
            produto = produtoRecebido;


        // At or above the sales limit the call changes nothing, the label and totals included.
        if ((produto.qtd_catalogo >= produto.qtd_limite_vendas) && (produto.flag_limite_vendas == 1)) {
            return;
        }

        // The totals are rebuilt from the list before the increment, and then the unit just added
        // is added on top. A recompute of 20,00 plus a unit at 5,00 shows 25,00.
        setValorTotalCatalogo();

        try {

            produto.qtd_catalogo = produto.qtd_catalogo  + 1;

            // For non-wholesale products the found entry is the same object, so copying the count
            // back changes nothing. A first unit adds the object to the list.
            Produto prodCatExistente = getObjectInList(produtosSelecionadosList, produto.codProduto);

            if(prodCatExistente != null){ // se ja existe, acrescente +1 na qtd do item
                prodCatExistente.qtd_catalogo = produto.qtd_catalogo;
            }else{ // se nao, adicione o novo item:
                produtosSelecionadosList.add(produto);
            }


            // Running float total. Each unit adds its current price, which for a wholesale entry
            // may have just switched.
            valorTotalCatalogo = valorTotalCatalogo + produto.valorVenda;
            if (valorTotalCatalogo <= 0)
                valorTotalCatalogo = 0;

            valorTotalAdicionaisCatalogo = valorTotalAdicionaisCatalogo + produto.valorAdicionais;
            if (valorTotalAdicionaisCatalogo <= 0)
                valorTotalAdicionaisCatalogo = 0;


            // regra Bonificacao
            if(produto.Quantidade_bonificada > 0 && produto.Quantidade_itens_bonificar > 0){

                // -1 tells the bonus method to use the product's own count.
                atualizarQtdItensBonificacao(produto, -1); // atualiza quantidades base e ofertadas de cada item

                if(produto.nova_qtd_bonificada > 0) {

                    holder.lblbtnBonifProdutosFilhos.setVisibility(View.VISIBLE);

                    Produto prodFinal = produto;
                    ((Activity) mCtx).runOnUiThread(() -> {

                        try {

                            holder.lblbtnBonifProdutosFilhos.setText(FuncoesGlobal.decimalToFormatString(prodFinal.nova_qtd_bonificada));

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    });

                }else{

                    // esconde a label de bonificacao:
                    holder.lblbtnBonifProdutosFilhos.setVisibility(View.GONE);

                }



            }
            // fim bonificacao

            Produto finalProd = produto;
            ((Activity) mCtx).runOnUiThread(() -> {

                try {

                    holder.lblQtdProd.setText(FuncoesGlobal.decimalToFormatString(finalProd.qtd_catalogo));

                    mTxtValorTotal.setText(FuncoesGlobal.doubleToReal(valorTotalCatalogo + valorTotalAdicionaisCatalogo));

                } catch (Exception e){
                    e.printStackTrace();
                }

            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the count straight from the integer dialog text and refuses values above the sales
     * limit. The totals are rebuilt, then price and add-ons are added once per unit: 3 units at
     * 2,50 add 7,50.
     */
    private void alterarQtdItemProdDigitacao(Produto produto, ViewHolder holder) {

        if(!quantidadeDigitada.getText().toString().equals("")){

            if ((Integer.parseInt(quantidadeDigitada.getText().toString()) > produto.qtd_limite_vendas) && (produto.flag_limite_vendas == 1)) {
                return;
            }

            setValorTotalCatalogo();

            try {

                produto.qtd_catalogo = Integer.parseInt(quantidadeDigitada.getText().toString());

                Produto prodCatExistente = getObjectInList(produtosSelecionadosList, produto.codProduto);

                if(prodCatExistente != null){ // se ja existe, atualiza a qtd do item
                    prodCatExistente.qtd_catalogo = produto.qtd_catalogo;
                }else{ // se nao, adicione o novo item:
                    produtosSelecionadosList.add(produto);
                }

                if (produto.qtd_catalogo >= 1) {
                    for (int iAux = 0; iAux < produto.qtd_catalogo; iAux++) {
                        valorTotalCatalogo += produto.valorVenda;
                    }
                }
                if (valorTotalCatalogo <= 0)
                    valorTotalCatalogo = 0;

                if (produto.qtd_catalogo >= 1) {
                    for (int iAux2 = 0; iAux2 < produto.qtd_catalogo; iAux2++) {
                        valorTotalAdicionaisCatalogo += produto.valorAdicionais;
                    }
                }
                if (valorTotalAdicionaisCatalogo <= 0)
                    valorTotalAdicionaisCatalogo = 0;

                ((Activity) mCtx).runOnUiThread( () -> {

                    try {

                        holder.lblQtdProd.setText(FuncoesGlobal.decimalToFormatString(produto.qtd_catalogo));

                        mTxtValorTotal.setText(FuncoesGlobal.doubleToReal(valorTotalCatalogo + valorTotalAdicionaisCatalogo));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Removes one unit. Wholesale products act on their selected entry and drop back to the
     * prodList price when the count falls below the threshold: a threshold of 6 with 6 chosen
     * gives 5 < 6. With no selected entry, produto stays null, the dereference below throws inside
     * the try, and nothing visible changes.
     */
    private void removeQtdItemProd(Produto produtoRecebido, ViewHolder holder) {

        Produto produto = null;
        if(produtoRecebido.quantidade_atacado > 0){

            Produto prodCatExistente = getObjectInList(produtosSelecionadosList, produtoRecebido.codProduto);
            if(prodCatExistente != null){ // se ja existe, usa o item do catalogo

                if(prodCatExistente.qtd_catalogo - 1  < produtoRecebido.quantidade_atacado)
                    prodCatExistente.valorVenda = produtoRecebido.valorVenda;

                produto = prodCatExistente;

            }else{ // se nao, nao ha item para remover:

                produto = null;

            }

        }else
            produto = produtoRecebido;

        // The totals are rebuilt before the decrement, and the removed unit is then subtracted.
        setValorTotalCatalogo();

        try {

            // Zero counts are left as they are.
            if (produto.qtd_catalogo > 0) {

                produto.qtd_catalogo = produto.qtd_catalogo - 1;

                Produto prodCatExistente = getObjectInList(produtosSelecionadosList, produto.codProduto);

                if(prodCatExistente != null){ // se ja existe, remova -1 na qtd do item
                    prodCatExistente.qtd_catalogo = produto.qtd_catalogo;

                    // At zero the entry leaves the list, but its price and add-ons are still
                    // subtracted just below.
                    if(produto.qtd_catalogo <= 0)
                        produtosSelecionadosList.remove(prodCatExistente);

                    if(prodCatExistente.qtd_catalogo >= 0){
                        valorTotalCatalogo -= prodCatExistente.valorVenda;
                        valorTotalAdicionaisCatalogo -= prodCatExistente.valorAdicionais;
                    }

                }

                if (valorTotalCatalogo <= 0)
                    valorTotalCatalogo = 0;

                if (valorTotalAdicionaisCatalogo <= 0)
                    valorTotalAdicionaisCatalogo = 0;


                // regra Bonificacao
                if(produto.Quantidade_bonificada > 0 && produto.Quantidade_itens_bonificar > 0){

                    atualizarQtdItensBonificacao(produto, -1); // atualiza quantidades base e ofertadas de cada item

                    if(produto.nova_qtd_bonificada > 0) {

                        holder.lblbtnBonifProdutosFilhos.setVisibility(View.VISIBLE);

                        Produto prodFinal = produto;
                        ((Activity) mCtx).runOnUiThread(() -> {

                            try {

                                holder.lblbtnBonifProdutosFilhos.setText(FuncoesGlobal.decimalToFormatString(prodFinal.nova_qtd_bonificada));

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        });

                    }else{

                        // esconde a label de bonificacao:
                        holder.lblbtnBonifProdutosFilhos.setVisibility(View.GONE);

                    }

                }
                // fim bonificacao


                Produto finalProd = produto;
                ((Activity) mCtx).runOnUiThread( () -> {

                    try {

                        holder.lblQtdProd.setText(FuncoesGlobal.decimalToFormatString(finalProd.qtd_catalogo));

                        // zerou a qtd: descarta os adicionais do item
                        if (finalProd.qtd_catalogo <= 0) {
                            finalProd.valorAdicionais = 0;
                            finalProd.arrSubProdutos = new ArrayList<>();
                            holder.lblValorAdicionaisProduto.setVisibility(View.GONE);
                            holder.lblValorAdicionaisProduto.setText("");
                            setColorBtnAdicionais(finalProd, holder.btnProdutosFilhos);
                        }

                        mTxtValorTotal.setText(FuncoesGlobal.doubleToReal(valorTotalCatalogo + valorTotalAdicionaisCatalogo));

                    } catch (Exception e){
                        e.printStackTrace();
                    }

                });


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return prodList.size();
    }

    /**
     * Holds one card's views and sets up the inline field's focus, Enter-key and text listeners
     * once per holder. The listeners look up the current product through getAdapterPosition, so
     * they follow whatever product the holder is bound to.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Text of this holder's inline field before the latest edit.
         */
        String beforeChangeText = "";

        public LinearLayout cardProduto;
        public ImageView imgProd;
        public TextView lblCodProduto, lblPrecoProduto, lblValorAdicionaisProduto, lblDescProduto, lblQtdProd, lblPercentualDesconto, lblQtdMaximaProd, lblPrecoAtacado, lblQtdAtacado, lblbtnBonifProdutosFilhos;
        public LinearLayout areaBtnQtdProdutos;
        public ImageButton btnAdicionarQtdProd, btnBalancaProdQtd, btnRemoverQtdProd, btnProdutosFilhos, btnAlterarValor, btnCpfObrigatorio, btnProdutosIndicados, btnBonifProdutosFilhos;
        public LinearLayout areaInputQtdProdutos;
        public EditText edtQtdProduto;
        public LinearLayout areaPrecoAntigo, areaItemBloqueado, areaQtdValorAtacado, areaBonificacaoProduto, areaPontosLabelsProd, areaPontosValorProduto;
        public TextView lblPontosProd, lblPontosProdQtd, lblValorPontosProdQtd;

        public LinearLayout btnProdutosRecomendados;

        /**
         * The original card background, kept so onBindViewHolder can undo the points tint after
         * recycling.
         */
        private Drawable bgPadraoCard;

        private ViewHolder(View itemView) {
            super(itemView);

            cardProduto = (LinearLayout) itemView.findViewById(R.id.cardProduto);
            bgPadraoCard = cardProduto.getBackground();

            imgProd = (ImageView) itemView.findViewById(R.id.imgProd);
            lblCodProduto = (TextView) itemView.findViewById(R.id.lblCodProduto);
            lblPrecoProduto = (TextView) itemView.findViewById(R.id.lblPrecoProduto);
            lblValorAdicionaisProduto = (TextView) itemView.findViewById(R.id.lblValorAdicionaisProduto);
            // lblDescProduto is bound to the view with id lblNomeProduto.
            lblDescProduto = (TextView) itemView.findViewById(R.id.lblNomeProduto);
            lblQtdProd = (TextView) itemView.findViewById(R.id.lblQtdProd);
            areaBtnQtdProdutos = (LinearLayout) itemView.findViewById(R.id.areaBtnQtdProdutos);

            btnAdicionarQtdProd = (ImageButton) itemView.findViewById(R.id.btnAdicionarQtdProd);
            btnBalancaProdQtd = (ImageButton) itemView.findViewById(R.id.btnBalancaProdQtd);
            btnRemoverQtdProd = (ImageButton) itemView.findViewById(R.id.btnRemoverQtdProd);

            areaInputQtdProdutos = (LinearLayout) itemView.findViewById(R.id.areaInputQtdProdutos);
            edtQtdProduto =  (EditText) itemView.findViewById(R.id.edtQtdProduto);

            btnProdutosFilhos =  (ImageButton) itemView.findViewById(R.id.btnProdutosFilhos);
            btnProdutosIndicados =  (ImageButton) itemView.findViewById(R.id.btnProdutosIndicados);
            btnAlterarValor =  (ImageButton) itemView.findViewById(R.id.btnAlterarValor);
            btnCpfObrigatorio =  (ImageButton) itemView.findViewById(R.id.btnCpfObrigatorio);
            areaPrecoAntigo =  (LinearLayout) itemView.findViewById(R.id.areaPrecoAntigo);
            lblPercentualDesconto = (TextView) itemView.findViewById(R.id.lblPercentualDesconto);

            areaItemBloqueado =  (LinearLayout) itemView.findViewById(R.id.areaItemBloqueado);

            lblQtdMaximaProd =  (TextView) itemView.findViewById(R.id.lblQtdMaximaProd);

            areaQtdValorAtacado =  (LinearLayout) itemView.findViewById(R.id.areaQtdValorAtacado);
            lblPrecoAtacado = (TextView) itemView.findViewById(R.id.lblPrecoAtacado);
            lblQtdAtacado = (TextView) itemView.findViewById(R.id.lblQtdAtacado);

            btnBonifProdutosFilhos = (ImageButton) itemView.findViewById(R.id.btnBonifProdutosFilhos);
            areaBonificacaoProduto =  (LinearLayout) itemView.findViewById(R.id.areaBonificacaoProduto);
            lblbtnBonifProdutosFilhos = (TextView) itemView.findViewById(R.id.lblbtnBonifProdutosFilhos);

            areaPontosLabelsProd = itemView.findViewById(R.id.areaPontosLabelsProd);
            lblPontosProd = itemView.findViewById(R.id.lblPontosProd);
            lblPontosProdQtd = itemView.findViewById(R.id.lblPontosProdQtd);

            areaPontosValorProduto = itemView.findViewById(R.id.areaPontosValorProduto);
            lblValorPontosProdQtd = itemView.findViewById(R.id.lblValorPontosProdQtd);

            // modal isolada de produtos substitutos:
            btnProdutosRecomendados = itemView.findViewById(R.id.btnProdutosRecomendados);

            // listener ao obter focus:
            try {

                // When the inline field gains focus, it checks prodList. It gives focus up if
                // another points product has a count, or if this is a points product and any other
                // unblocked product has a count. Only the first conflict found is reported.
                edtQtdProduto.setOnFocusChangeListener((v, hasFocus) -> {

                    if(hasFocus){ // modo verificador de foco:

                        // A holder that is not bound to a position gives -1, whose get throws and
                        // is caught.
                        try {

                            // verificador de bloqueio de outros produtos no catalogo:
                            Produto produtoFocus = prodList.get(getAdapterPosition());

                            for (Produto item : prodList) {

                                // verifica de existe outro produto selecionado:
                                if (item.qtd_catalogo > 0 && item.flag_bloqueado == 0 && item.valor_produto_pontos > 0.0f && !produtoFocus.codProduto.equals(item.codProduto)) {

                                    edtQtdProduto.clearFocus();
                                    Toast.makeText(mCtx, "Existe um produto aguardando resgate selecionado.", Toast.LENGTH_LONG).show();
                                    break;

                                } else if(produtoFocus.flag_bloqueado == 0 && produtoFocus.valor_produto_pontos > 0.0f && (item.qtd_catalogo > 0 && item.flag_bloqueado == 0 && !produtoFocus.codProduto.equals(item.codProduto))){

                                    edtQtdProduto.clearFocus();
                                    Toast.makeText(mCtx, "Existe um produto do tipo não resgate selecionado: remova antes de adicionar um produto para resgate.", Toast.LENGTH_LONG).show();
                                    break;

                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });

            } catch (Exception e) {
                e.printStackTrace();
            }


            try {

                // Enter drops focus and hides the keyboard; returning true keeps Enter out of the
                // field. Once focus is gone, later setText calls by code no longer reach the
                // selected list.
                edtQtdProduto.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        try {
                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

                                if (edtQtdProduto.isFocused()) {
                                    edtQtdProduto.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                }

                                return true;

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return false;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }


            // config. TextWatcher qtdProduto:
            try {

                // Inline field watcher, with the same digit shifting as the weight dialog but
                // guarded by updatePesoFromModal. For input_decimal products it then writes the
                // value into the selected list, chooses the retail or wholesale price, and
                // refreshes the totals, bonus and button states. The watcher removes itself around
                // its own setText, so a single call handles the reformatted text.
                textWatcher = new TextWatcher() {// inicio textwatcher qtdProduto

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        beforeChangeText = s.toString();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        System.gc();

                        try {

                            // Deletion: shortening 1,250 gives 0,125, computed from the old text.
                            if (beforeChangeText.length() > edtQtdProduto.getText().toString().length() && !updatePesoFromModal) {

                                DecimalFormat df = new DecimalFormat("0.000");
                                double valorEntradaModal = Double.parseDouble(beforeChangeText.replace(",", "."));

                                String valorAtualizado = df.format(valorEntradaModal / 10).toString();

                                valorAtualizado = valorAtualizado.replace(".", ",");

                                // realiza a atualizacao:
                                edtQtdProduto.removeTextChangedListener(this);
                                edtQtdProduto.setText(valorAtualizado);
                                edtQtdProduto.addTextChangedListener(this);


                            } else if (!edtQtdProduto.getText().toString().equals("0,000") && edtQtdProduto.getText().toString().length() >= 4 && !updatePesoFromModal) {

                                try {

                                    DecimalFormat df = new DecimalFormat("0.000");
                                    double valorEntradaModal = Double.parseDouble(edtQtdProduto.getText().toString().replace(",", "."));

                                    String valorAtualizado = df.format(valorEntradaModal * 10).toString();

                                    valorAtualizado = valorAtualizado.replace(".", ",");

                                    // realiza a atualizacao:
                                    edtQtdProduto.removeTextChangedListener(this);
                                    edtQtdProduto.setText(valorAtualizado);
                                    edtQtdProduto.addTextChangedListener(this);

                                } catch (Exception ignored) {
                                }

                            } else if (updatePesoFromModal) {
                                // A setText by code: the guard is cleared and the text kept as
                                // written.
                                updatePesoFromModal = false;
                            }

                            // Wholesale products are edited as a clone, which replaces or joins
                            // the selected list below.
                            Produto produtoRecebido = prodList.get(getAdapterPosition());

                            Produto produto;
                            if (produtoRecebido.quantidade_atacado > 0)
                                produto = FuncoesGlobal.clonarProduto(produtoRecebido);
                            else
                                produto = produtoRecebido;

                            if (produto != null && produto.input_decimal == 1) {

                                double qtdEdtValue = 0;

                                try {
                                    qtdEdtValue = FuncoesGlobal.realToDouble(Objects.requireNonNull(edtQtdProduto.getText()).toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                String[] qtdEdtValueArr;

                                try {

                                    // Same three-decimal cut as the plus button.
                                    qtdEdtValueArr = Double.toString(qtdEdtValue).split("\\.");
                                    if (qtdEdtValueArr.length == 2) {

                                        String trueDecimal;
                                        if (qtdEdtValueArr[1].trim().length() >= 4)
                                            trueDecimal = qtdEdtValueArr[1].trim().substring(0, 3); // limitamos a 3 caract decimais
                                        else
                                            trueDecimal = qtdEdtValueArr[1];

                                        if (trueDecimal.trim().equals(""))
                                            trueDecimal = "0"; // forca num para evitar erros apos concatenar o resultado de zero

                                        qtdEdtValue = Double.parseDouble(qtdEdtValueArr[0] + "." + trueDecimal); // soma de volta

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Only typing while the field has focus reaches the selected
                                    // list; setText calls during binding or after Enter return
                                    // here. The weight dialog requests focus before writing for
                                    // this reason.
                                    if (!edtQtdProduto.hasFocus()) {
                                        System.gc();
                                        return;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                produto.qtd_catalogo = qtdEdtValue;

                                Produto prodCatExistente = getObjectInList(produtosSelecionadosList, produto.codProduto);

                                // A positive value replaces the selected entry at its index,
                                // keeping the list order; zero removes the entry.
                                if (prodCatExistente != null) { // se ja existe, substitui o item pela qtd digitada

                                    if (qtdEdtValue > 0){

                                        // The threshold check adds 0.001 to the count. With a
                                        // threshold of 2, typing 2,000 takes valor_venda_atacado
                                        // and 1,500 keeps valorVenda. A product added for the
                                        // first time is compared without that margin.
                                        if (produto.qtd_catalogo + 0.001 >= produto.quantidade_atacado && produtoRecebido.quantidade_atacado > 0)
                                            produto.valorVenda = produtoRecebido.valor_venda_atacado;
                                        else
                                            produto.valorVenda = produtoRecebido.valorVenda;

                                        int prodIndexExistente = produtosSelecionadosList.indexOf(prodCatExistente); // obtem o indice existente do produto

                                        produtosSelecionadosList.set(prodIndexExistente, produto);

                                    } else
                                        produtosSelecionadosList.remove(prodCatExistente);

                                } else { // se nao, adicione o novo item:

                                    if (produto.qtd_catalogo >= produto.quantidade_atacado && produtoRecebido.quantidade_atacado > 0)
                                        produto.valorVenda = produtoRecebido.valor_venda_atacado;
                                    else
                                        produto.valorVenda = produtoRecebido.valorVenda;

                                    produtosSelecionadosList.add(produto);

                                }


                                // Here the totals are rebuilt after the list changed, so they
                                // already include the new value.
                                setValorTotalCatalogo();



                                // regra Bonificacao
                                if(produto.Quantidade_bonificada > 0 && produto.Quantidade_itens_bonificar > 0){

                                    atualizarQtdItensBonificacao(produto, -1); // atualiza quantidades base e ofertadas de cada item

                                    if(produto.nova_qtd_bonificada > 0) {

                                        lblbtnBonifProdutosFilhos.setVisibility(View.VISIBLE);

                                        Produto prodFinal = produto;
                                        ((Activity) mCtx).runOnUiThread(() -> {

                                            try {

                                                lblbtnBonifProdutosFilhos.setText(FuncoesGlobal.decimalToFormatString(prodFinal.nova_qtd_bonificada));

                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        });

                                    }else{

                                        // esconde a label de bonificacao:
                                        lblbtnBonifProdutosFilhos.setVisibility(View.GONE);

                                    }



                                }
                                // fim bonificacao




                                Produto finalProduto = produto;
                                ((Activity) mCtx).runOnUiThread(() -> {

                                    try {

                                        // Shows both sums as one total. While the inline field is
                                        // visible, a typed weight above zero dims and disables the
                                        // plus and minus buttons and marks the weight as manual.
                                        // Zero enables them again, and so does a hidden field.
                                        mTxtValorTotal.setText(FuncoesGlobal.doubleToReal(valorTotalCatalogo + valorTotalAdicionaisCatalogo));

                                        /* regra desabilitar os botoes proximo da alteração da qtd,
                                         * ou somente a desabilitar o elemento ancorado */
                                        if (areaInputQtdProdutos.getVisibility() == View.VISIBLE && finalProduto.qtd_catalogo > 0) {

                                            areaBtnQtdProdutos.setAlpha((float) 0.5);

                                            btnRemoverQtdProd.setEnabled(false);
                                            btnAdicionarQtdProd.setEnabled(false);

                                            finalProduto.flag_qtd_peso_digitado_manualmente = true;

                                        }

                                        if (areaInputQtdProdutos.getVisibility() == View.VISIBLE && finalProduto.qtd_catalogo == 0) {

                                            areaBtnQtdProdutos.setAlpha((float) 1);

                                            btnRemoverQtdProd.setEnabled(true);
                                            btnAdicionarQtdProd.setEnabled(true);

                                            finalProduto.flag_qtd_peso_digitado_manualmente = false;

                                        }

                                        if (areaInputQtdProdutos.getVisibility() == View.GONE || areaInputQtdProdutos.getVisibility() == View.INVISIBLE) {

                                            areaBtnQtdProdutos.setAlpha((float) 1);
                                            btnRemoverQtdProd.setEnabled(true);
                                            btnAdicionarQtdProd.setEnabled(true);

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                });

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        System.gc();

                    }

                }; // fim textwatcher qtdProduto
                edtQtdProduto.addTextChangedListener(textWatcher); // seta o textwatcher qtdProduto

            } catch (Exception e) {
                e.printStackTrace();
            }
            // fim da configuracao do textwatcher qtdProduto

        }

    }

    /**
     * Returns the first non-null item whose codProduto equals the code. It returns null for a null
     * list, a null code or no match, and also when iteration throws.
     */
    public static Produto getObjectInList(Iterable<Produto> prodList, String codProduto) {

        try {

            if(prodList != null && codProduto != null){

                for (Produto item : prodList) {
                    if (item != null && codProduto.equals(item.codProduto))
                        return item;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Rebuilds both totals from scratch over the selected list. Example: entries of 2 at 3,50 and
     * 0,750 at 10,00 give 14,50; add-on values are multiplied by each count the same way.
     */
    private void setValorTotalCatalogo() {

        valorTotalCatalogo = 0;
        valorTotalAdicionaisCatalogo = 0;

        for (Produto prod : produtosSelecionadosList) {

            if (prod != null) {

                valorTotalCatalogo = (float) (valorTotalCatalogo + (prod.valorVenda * prod.qtd_catalogo));
                valorTotalAdicionaisCatalogo = (valorTotalAdicionaisCatalogo + (prod.valorAdicionais * prod.qtd_catalogo));

            }

        }

    }

    private void recalcularValoresProdutosVarejo(Produto produtoRecebido){

        Produto produtoAux = null;
        for(Produto itemAux : prodList){

            if(itemAux.codProduto.equals(produtoRecebido.codProduto)){

                produtoAux = itemAux;

            }

        }

        if(produtoAux != null){

            for (Produto item : produtosSelecionadosList) {

                if (item != null) {
                    if (item.qtd_catalogo >= item.quantidade_atacado) {
                        item.valorVenda = produtoAux.valorVenda;
                    } else {
                        item.valorVenda = produtoAux.valor_venda_atacado;
                    }
                    break;
                }

            }

        }


    }


    /**
     * Price editor for products without a fixed price. Save parses the field as a currency amount
     * into a float and writes it to the card product and its selected entry. It then updates the
     * card label, rebuilds the totals and closes. If parsing throws, nothing is written and the
     * dialog stays open. onBindViewHolder later keeps this price when rebinding.
     */
    @SuppressLint({"UseSwitchCompatOrMaterialCode", "SetTextI18n"})
    private void abrirModalAlterarPrecoProduto(Produto produto, TextView lblPrecoProduto) {
        if (produto == null || produto.flagValorVendaFixo == 1)
            return;

        try {

            AlertDialog alertContainer;
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mCtx);
            LayoutInflater layoutInflater = ((Activity) mCtx).getLayoutInflater();
            @SuppressLint("InflateParams") View parentViewProdUpdate = layoutInflater.inflate(R.layout.dialog_alterar_valor_produto, null);

            // Tapping outside does not close it; only the close icon or Save dismiss it.
            alertBuilder.setCancelable(false);
            alertBuilder.setView(parentViewProdUpdate);
            alertContainer = alertBuilder.create();

            ImageView btnFecharDialog = parentViewProdUpdate.findViewById(R.id.btnFecharDialog);
            btnFecharDialog.setOnClickListener(v -> {

                try {
                    alertContainer.dismiss();
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

            TextView lblCodProduto = parentViewProdUpdate.findViewById(R.id.lblCodProduto);
            // The header shows the code with a # prefix, followed by the description.
            lblCodProduto.setText("#" + produto.codProduto);

            TextView lblDescProduto = parentViewProdUpdate.findViewById(R.id.lblDescProduto);
            lblDescProduto.setText(produto.descricao_produto);

            EditTextMoeda edtValorProduto = parentViewProdUpdate.findViewById(R.id.edtValorProduto);

            FuncoesGlobal.verificarTecladoVirtualEditTextMoeda(edtValorProduto);

            // The field starts with the current price in Brazilian format.
            edtValorProduto.setText(FuncoesGlobal.doubleToFormatBrazil(produto.valorVenda));

            LinearLayout btnSalvarValor = parentViewProdUpdate.findViewById(R.id.btnSalvarValor);
            btnSalvarValor.setOnClickListener(v -> {

                try {

                    // Currency text from the field is turned into a number and narrowed to float.
                    produto.valorVenda = (float) FuncoesGlobal.realToDouble(Objects.requireNonNull(edtValorProduto.getText()).toString()); // atualiza o valor de referencia

                    Produto prodAux = getObjectInList(produtosSelecionadosList, produto.codProduto);

                    if (prodAux != null) { // atualiza o item do catalogo

                        prodAux.valorVenda = produto.valorVenda;

                    }

                    lblPrecoProduto.setText(FuncoesGlobal.doubleToReal(produto.valorVenda));

                    setValorTotalCatalogo(); // recalcula o catalogo:

                    // atualiza na view:
                    ((Activity) mCtx).runOnUiThread(() -> {

                        try {

                            // verifica se o total ainda esta disponivel na view
                            if (mTxtValorTotal != null) {
                                mTxtValorTotal.setText(FuncoesGlobal.doubleToReal(valorTotalCatalogo + valorTotalAdicionaisCatalogo));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    });

                    alertContainer.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

            alertContainer.show();

        }catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();

    }

    /**
     * Working list of chosen add-ons, shared with the group adapter while the modal is open. When
     * the product already has add-ons, it is that same list object, so changes made in the modal
     * are changes to the product's add-ons.
     */
    private ArrayList<SubItemProduto> arrAdicionaisProdutos;
    /**
     * Opens the add-ons modal for a selected entry with a count and complement groups. The close
     * icon asks before discarding whenever any add-ons exist or a list is null. Confirming checks
     * each group's minimum and maximum, drops zero-quantity items, stores the add-on value per
     * unit and refreshes the totals.
     */
    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged", "UseCompatLoadingForDrawables", "UseSwitchCompatOrMaterialCode", "UseCompatLoadingForColorStateLists"})
    private void abrirModalProdutosAssociados(Produto prodCatalogo, TextView lblValorAdicionaisProduto, ImageButton btnProdutosFilhos) {

        if(prodCatalogo == null || prodCatalogo.qtd_catalogo <= 0)
            return;

        if(prodCatalogo.arrGrupoComplemento == null || prodCatalogo.arrGrupoComplemento.size() <= 0)
            return;

        try {

            // Starts empty, or takes the product's existing add-ons list.
            arrAdicionaisProdutos = new ArrayList<>(); // instancia a lista permanente
            if(prodCatalogo.arrSubProdutos != null && prodCatalogo.arrSubProdutos.size() > 0){
                arrAdicionaisProdutos = prodCatalogo.arrSubProdutos;
            }

            LayoutInflater layoutInflater = ((Activity) mCtx).getLayoutInflater();
            @SuppressLint("InflateParams") View parentViewDialog = layoutInflater.inflate(R.layout.dialog_grupo_complemento_produto, null);

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mCtx);
            alertBuilder.setView(parentViewDialog);
            alertBuilder.setCancelable(false);
            AlertDialog dialogContainer = alertBuilder.create();

            ImageView btnFechar = parentViewDialog.findViewById(R.id.btnFechar);
            btnFechar.setOnClickListener(v -> {

                try{

                    // Answering yes clears both lists and the add-on value, rebuilds the totals,
                    // retints the button and closes the modal; answering no keeps the modal open.
                    if (arrAdicionaisProdutos == null || prodCatalogo.arrSubProdutos == null || arrAdicionaisProdutos.size() > 0 || prodCatalogo.arrSubProdutos.size() > 0) {

                        // constroi a caixa de dialog e exibe presente na tela:
                        AlertDialog caixaDeDialog = new AlertDialog.Builder(Constantes.getCtxAtual())
                                .setCancelable(false)
                                .setMessage("Deseja descartar os adicionais?")
                                .setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> {

                                    try {

                                        arrAdicionaisProdutos = new ArrayList<>(); // redefine a list de adicionais
                                        prodCatalogo.arrSubProdutos = new ArrayList<>();
                                        prodCatalogo.valorAdicionais = 0;

                                        setValorTotalCatalogo(); // atualiza o total do catalogo;

                                        setColorBtnAdicionais(prodCatalogo, btnProdutosFilhos); // atualiza color do btn;

                                        dialogContainer.dismiss();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    System.gc();

                                })
                                .setNegativeButton(TextosIdiomas.str_nao, (dialog, which) -> {
                                    System.gc();
                                })
                                .show();

                    } else {
                        dialogContainer.dismiss();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                System.gc();

            });

            TextView lblTitulo = parentViewDialog.findViewById(R.id.lblTitulo);
            lblTitulo.setText(prodCatalogo.qtd_catalogo + "x " + prodCatalogo.descricao_produto);

            TextView lblValorTotal = parentViewDialog.findViewById(R.id.lblValorTotalSubItens);
            // Starts the modal's total at count times unit price.
            lblValorTotal.setText(FuncoesGlobal.doubleToReal(prodCatalogo.qtd_catalogo * prodCatalogo.valorVenda));

            RecyclerView recycleViewAdicionais = parentViewDialog.findViewById(R.id.recyclerView);
            GridLayoutManager gridLayoutManager1 = new GridLayoutManager(Constantes.getCtxAtual(), 1);
            recycleViewAdicionais.setLayoutManager(gridLayoutManager1);

            // btn adicionar adicionais proximo de da validacao!
            LinearLayout btnAdicionarSubItens = parentViewDialog.findViewById(R.id.btnAdicionarSubItens);
            btnAdicionarSubItens.setOnClickListener(v -> {

                try{

                    // utilizando loop percorrendo os tipos, verifica se atende à regra:
                    String msValidacao = null;
                    // Quantities of chosen items are summed per group. Example, a required group
                    // with minimum 1 and maximum 3: 0 chosen fails the minimum, 4 fails the
                    // maximum, and 2 passes. The first failing group stops the check.
                    for(GrupoComplemento itemGrupo : prodCatalogo.arrGrupoComplemento){

                        if(itemGrupo == null)
                            continue;

                        // ------------- regra para trabalhar com a soma das quantidades em modo Acumulativo:
                        int pedidoAtualQtd = 0;
                        for(SubItemProduto item : arrAdicionaisProdutos){
                            if(item != null){
                                if(item.getItemGrupoComplemento().getCodigoGrupo() == itemGrupo.getCodigoGrupo())
                                    pedidoAtualQtd  = pedidoAtualQtd  + item.getQuantidade();
                            }
                        }

                        // tipo obrigatorio
                        if(itemGrupo.getObrigatorio() == 1 && pedidoAtualQtd < itemGrupo.getQtdMin()){ // msg do falha validação
                            msValidacao = "Selecione os adicionais obrigatórios.";
                            break;
                        }

                        if(pedidoAtualQtd > itemGrupo.getQtdMax()){ // msg do falha validação
                            msValidacao = "Ops! Falha ao validar adicionais.";
                            break;
                        }

                    }

                    // caso alguem do loop impacte no else, exiba a mensagem
                    if(msValidacao != null){
                        String finalMsValidacao = msValidacao;
                        ((Activity) mCtx).runOnUiThread(() -> {

                            try {

                                Toast.makeText(mCtx, finalMsValidacao, Toast.LENGTH_SHORT).show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            System.gc();

                        });

                        return;
                    }

                    // --------------------------------------------------------------------------------------------------------------------------
                    // -------------- se chegou aqui significa que está valido -------------------------------------

                    prodCatalogo.valorAdicionais = 0;

                    // percorre um loop na arr de adocionais e remove as zerada:
                    int cont = 0;
                    // Counts the zero-quantity items, then removes one per pass and breaks right
                    // after. The for-each therefore never goes on over a list it has just changed;
                    // the extra pass finds nothing left to remove.
                    for (SubItemProduto item : arrAdicionaisProdutos) {
                        if (item != null && item.getQuantidade() <= 0) {
                            cont++;
                        }
                    }
                    for (int i = 0; i <= cont; i++) {
                        for (SubItemProduto item : arrAdicionaisProdutos) {
                            if (item != null && item.getQuantidade() <= 0) {
                                arrAdicionaisProdutos.remove(item);
                                break;
                            }
                        }
                    }

                    // atualiza a sub arr produtos:
                    for(SubItemProduto itemAdicional : arrAdicionaisProdutos){ // a cada click, recalcula o total do item do catalogo

                        if(itemAdicional == null)
                            continue;

                        if(itemAdicional.getQuantidade() > 0) { // apenas considera a soma se for > 0

                            // Add-on value for one unit: 1 item at 2,00 plus 2 at 1,50 gives 5,00,
                            // which setValorTotalCatalogo then multiplies by the count.
                            prodCatalogo.valorAdicionais = prodCatalogo.valorAdicionais + (itemAdicional.getQuantidade() * itemAdicional.getItemGrupoComplemento().getValor()); // atualiza referencia do total de valor adicionais

                        }

                    }


                    // The product now holds the working list, with zero-quantity items removed.
                    prodCatalogo.arrSubProdutos = arrAdicionaisProdutos;

                    setValorTotalCatalogo(); // atualiza o total do catalogo;

                    setColorBtnAdicionais(prodCatalogo, btnProdutosFilhos); // atualiza color do btn;


                    // exibe o valor dos adicionais e atualiza o total do catalogo;
                    ((Activity) mCtx).runOnUiThread( () -> {

                        try {

                            if(prodCatalogo.valorAdicionais > 0){
                                lblValorAdicionaisProduto.setVisibility(View.VISIBLE);
                                lblValorAdicionaisProduto.setText(" + " + FuncoesGlobal.doubleToFormatBrazil(prodCatalogo.valorAdicionais) + " *");
                            }else{
                                lblValorAdicionaisProduto.setVisibility(View.GONE);
                                lblValorAdicionaisProduto.setText("");
                            }

                            mTxtValorTotal.setText(FuncoesGlobal.doubleToReal(valorTotalCatalogo + valorTotalAdicionaisCatalogo));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    });


                    // Points the field at a fresh list; the product keeps the list just saved.
                    arrAdicionaisProdutos = new ArrayList<>();

                    System.gc();


                    dialogContainer.dismiss();

                }catch (Exception e){
                    e.printStackTrace();
                }

                System.gc();

            });

            // The group adapter receives the working list and the total label, so it must be
            // created after the working list is set above.
            GrupoProdutoComplementoAdapter grupoProdutoComplementoAdapter = new GrupoProdutoComplementoAdapter(mCtx, prodCatalogo.arrGrupoComplemento, prodCatalogo, lblValorTotal, arrAdicionaisProdutos);
            recycleViewAdicionais.setAdapter(grupoProdutoComplementoAdapter);

            dialogContainer.show();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Tints the add-ons button with the primary dark colour when the product has chosen add-ons,
     * and grey otherwise; the change is posted to the UI thread.
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    private void setColorBtnAdicionais(Produto produto, ImageButton btnAdicionais) {
        ((Activity) mCtx).runOnUiThread( () -> {

            try {

                if (produto.arrSubProdutos != null && produto.arrSubProdutos.size() > 0) {
                    btnAdicionais.setBackgroundTintList(mCtx.getResources().getColorStateList(com.library.R.color.colorPrimaryDark));
                } else {
                    btnAdicionais.setBackgroundTintList(mCtx.getResources().getColorStateList(R.color.gray_dark_accent));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        System.gc();
    }

    /**
     * Shows the names of the indicated products. The comma list is split, literal null entries are
     * dropped, and one ? per remaining code is built for the IN clause with the trailing comma
     * cut. For example 7,12,null gives ?,? with 7 and 12 as arguments. Only rows with situacao '1'
     * are returned, one per code.
     */
    private void abrirModalProdutosIndicados(Produto produto) {

        if(produto == null)
            return;

        if(produto.produtos_indicados == null || produto.produtos_indicados.trim().equals(""))
            return;

        try {

            String[] produtosIndicadosArr = produto.produtos_indicados.split(",");
            StringBuilder codigos = new StringBuilder();
            ArrayList<String> codigosArgs = new ArrayList<>();

            for(String codigo : produtosIndicadosArr){

                // Entries that read null in any letter case, with or without surrounding spaces,
                // are skipped.
                if(codigo != null && !codigo.trim().toLowerCase().equals("null")) {
                    codigos.append("?,");
                    codigosArgs.add(codigo);
                }

            }

            if(codigos.length() > 0) {
                codigos = new StringBuilder(codigos.substring(0, codigos.length() - 1));
            }

            SQLiteDatabase db = BD.AbreBanco();
            ArrayList<Produto> produtoArrayListAux = new ArrayList<>();
            // The codes are bound as arguments rather than joined into the SQL text; only the
            // number of placeholders varies.
            Cursor result = db.rawQuery(" SELECT p.*  FROM produto p  WHERE p.codigo_produto IN(" + codigos + ")  AND p.situacao = '1'  GROUP BY p.codigo_produto; ", codigosArgs.toArray(new String[0]));
            result.moveToFirst();

            try {

                // Products with no active row are left out of the list.
                if (result.moveToFirst()) {

                    do {

                        Produto prodIndicado = new Produto();
                        prodIndicado.codProduto = result.getString(result.getColumnIndex("codigo_produto"));
                        prodIndicado.nomeProduto = result.getString(result.getColumnIndex("nome_produto"));
                        prodIndicado.descricao_produto = result.getString(result.getColumnIndex("nome_produto"));

                        produtoArrayListAux.add(prodIndicado);

                    } while (result.moveToNext());
                }
                result.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The database is closed before the dialog is built, because the names are already
            // copied into the list.
            BD.FechaBanco(db);

            ((Activity) mCtx).runOnUiThread(() -> {

                try {

                    // One product name per line.
                    String msg = "";
                    for (Produto pro : produtoArrayListAux) {

                        if (pro != null) {
                            msg = msg + pro.descricao_produto + "\n";
                        }

                    }

                    AlertDialog alert = new AlertDialog.Builder(Constantes.getCtxAtual())
                            .setCancelable(true)
                            .setTitle("Sugestão.")
                            .setMessage(msg)
                            .setPositiveButton("OK", (dialog, which) -> {

                                System.gc();

                            }).show();


                } catch (Exception e) {
                    e.printStackTrace();
                }

                System.gc();

            });


        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
