/*
 * Runs an inventory-count screen in three network steps, each on its own worker thread. onCreate
 * starts the warehouse query, which fills an autocomplete combo. Picking a warehouse stores it in
 * armazemSelec and loads that warehouse's products, grouped by ordering group, into
 * arrGrupoProdutoInventarioMensal and the RecyclerView, then attaches a text filter over the same
 * list. The save button turns every loaded product into JSON and, after a confirmation, posts it
 * with the observation, start and end times and the warehouse code. Worker threads post view
 * changes through runOnUiThread, and load failures go through mensagemErroConsultarArmazem, whose
 * OK button leaves the screen for MenuActivity.
 */
package raj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.adapter.GrupoProdutoInventarioMensalAdapter;
import raj.controller.BloqueioTeclasActivitySemBack;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.model.Armazem;
import raj.model.GrupoOrdenacaoInventario;
import raj.model.GrupoProdutoInventarioMensal;
import raj.model.Produto;
import raj.model.ProdutoInventarioMensal;

import rajtecnologia.pdv.R;

/**
 * Extends BloqueioTeclasActivitySemBack, so key and back handling come from that base class; this
 * class only adds its own back button, which goes to MenuActivity.
 */
public class InventarioActivity extends BloqueioTeclasActivitySemBack {

    /**
     * Kept as a field so the save-success block can disable it after the count is finished; the
     * filter watcher also reads its text directly.
     */
    private EditText edtFiltro;
    /**
     * Sent as cliente_conexao in all three requests; onCreate turns a null value into an empty
     * string before any request is built.
     */
    private String mClienteConexao = null;
    /**
     * Only the warehouse combo's item click sets this. carregarProdutosEstoque and
     * salvarContagemInventario both stop with a message while it is still null.
     */
    private Armazem armazemSelec = null;
    /**
     * Each product load swaps in a new list, and the save handler reads quantities from whichever
     * list is current, so a save always sends the last warehouse loaded.
     */
    private ArrayList<GrupoProdutoInventarioMensal> arrGrupoProdutoInventarioMensal;
    /**
     * Captured once in onCreate and sent as data_hora_inicio, so choosing another warehouse does
     * not reset the start time.
     */
    private String data_hora_inicio;
    // filtro do armazem carregado por ultimo
    private TextWatcher textWatcherFiltro;

    /**
     * Sets up the header, back and settings buttons, the save handler and the list, then starts
     * the warehouse query; products stay empty until a warehouse is picked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventario);
        // Must come before anything that calls Constantes.getCtxAtual(), such as the Glide load
        // and the dialogs and intents built below.
        Constantes.setCtxAtual(this );
        // A value of 0 locks the screen to landscape; any other value locks it to portrait.
        if (Constantes.flagOrientacaoTela == 0)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // An empty string instead of null keeps the Pair parameters sent to the web service
        // non-null.
        mClienteConexao = Constantes.getClienteConexao();
        if (mClienteConexao == null)
            mClienteConexao = "";

        arrGrupoProdutoInventarioMensal = new ArrayList<>();;
        // Same format as data_hora_termino in salvarContagemInventario, so the server gets both
        // times in one layout, e.g. 2000-01-31 14:05:09.
        data_hora_inicio = FuncoesGlobal.getDataAtual( "yyyy-MM-dd HH:mm:ss" );

        //logo marca
        if (Constantes.logoCliente.exists()) {
            // Only attempted when the client logo file exists; otherwise the layout's default
            // image stays.
            ImageView imgLogoFranquia = (ImageView) findViewById(R.id.ImageView01);
            // If Glide fails to load the file, it shows img_marca instead.
            Glide.with(Constantes.getCtxAtual()).load(Constantes.logoCliente).error(R.drawable.img_marca)  .into(imgLogoFranquia);
        }

        //usuario logado
        TextView textUsuario = (TextView)  findViewById(R.id.textUsuario);
        // Shows the logged-in user's login from Constantes.
        textUsuario.setText(Constantes.getLoginUsuario());

        //loja conectada
        TextView textLoja = (TextView)  findViewById(R.id.txtLoja);
        // Shows the connected store's name from Constantes.
        textLoja.setText(Constantes.getNomeLoja());

        //data/hora atual
        TextView textDataHora = (TextView)  findViewById(R.id.textDataHora);
        // Shows the label followed by the date only (dd/MM/yyyy), with no time.
        textDataHora.setText(TextosIdiomas.str_data_hora+": "+FuncoesGlobal.getDataAtual("dd/MM/yyyy")+ " ");


        //botao voltar
        Button btVoltar = (Button)  findViewById(R.id.btnVoltar);
        // Goes back to MenuActivity with CLEAR_TOP and then finishes the current context, which
        // onCreate and onResume set to this activity.
        btVoltar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Constantes.getCtxAtual(), MenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Constantes.getCtxAtual().startActivity(intent);
                ((Activity) Constantes.getCtxAtual()).finish();
                ((Activity) Constantes.getCtxAtual()).overridePendingTransition(R.layout.anim_slide_in_right, R.layout.anim_slide_out_right);
            }
        });

        // Found here and passed into carregarComboArmazem, so the filter watcher built later works
        // on the same view.
        edtFiltro = (EditText) findViewById(R.id.edtFiltro);

        RecyclerView recyclerViewIventarioMensal = (RecyclerView) findViewById(R.id.recyclerViewIventarioMensal);
        // A span count of 1 makes the grid a single-column list of groups.
        RecyclerView.LayoutManager manager = new GridLayoutManager(this, 1);
        recyclerViewIventarioMensal.setLayoutManager(manager);

        // Filled by carregarComboArmazem once the warehouse query returns; until then it has no
        // adapter.
        AutoCompleteTextView  aucArmazem  = (AutoCompleteTextView ) findViewById(R.id.aucArmazem);

        // The query runs on a worker thread, so this returns before the combo has any items.
        carregarComboArmazem(aucArmazem, recyclerViewIventarioMensal, edtFiltro);

        EditText edtObservacao = (EditText)  findViewById(R.id.edtObservacao);
        // Applies the shared virtual-keyboard handling from FuncoesGlobal to the observation
        // field.
        FuncoesGlobal.verificarTecladoVirtualEditText(edtObservacao);

        // Captured by the confirmation dialog and handed to salvarContagemInventario, which hides
        // it after a successful save.
        Button btSalvar = (Button)  findViewById(R.id.btSalvar);

        // Builds the payload before asking for confirmation, so an empty or failed build never
        // shows the dialog.
        btSalvar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // One new object is made per product; this variable just holds the latest.
                JSONObject jObject = null;
                JSONArray jsonArray = new JSONArray();
                // Stays empty unless the array below ends up with at least one product.
                String dados = "";

                 try {
                    // Groups whose ordering group is null, or whose product list is null, are
                    // skipped along with null groups, so they add nothing to the payload.
                    for(int f = 0; f < arrGrupoProdutoInventarioMensal.size(); f++){
                       GrupoProdutoInventarioMensal grupoProdutoInventarioMensal = arrGrupoProdutoInventarioMensal.get(f);

                        if( grupoProdutoInventarioMensal == null || grupoProdutoInventarioMensal.getGrupoOrdenacaoInventario() == null){
                            continue;
                        }

                        if(  grupoProdutoInventarioMensal.getListProdutoInventarioMensal() == null){
                            continue;
                        }
                        for(int a = 0; a<  grupoProdutoInventarioMensal.getListProdutoInventarioMensal().size(); a++ ){
                            // Null products are skipped; every other product adds exactly one
                            // object.
                            ProdutoInventarioMensal produtoInventarioMensal =  grupoProdutoInventarioMensal.getListProdutoInventarioMensal().get(a);
                            if(produtoInventarioMensal != null){
                                jObject = new JSONObject();
                                // codProduto is the string read from codigo_produto when the
                                // products were loaded.
                                jObject.put("codigo_produto", produtoInventarioMensal.getProduto().codProduto );
                                // Products start at 0.00 when loaded, so an item left untouched is
                                // sent with qtd_loja 0.0.
                                jObject.put("qtd_loja", produtoInventarioMensal.getQtdLoja() );
                                // The load step stored the stock as String.valueOf(double), e.g. 7
                                // becomes "7.0", which parses back here to 7.0.
                                jObject.put("qtd_estoque", Double.parseDouble(produtoInventarioMensal.getProduto().qtd_estoque) );
                                jsonArray.put(jObject);
                            }
                        }
                    }

                } catch (Exception e) { // caso json nao esteja bem formatado
                    // Dropping the whole array means nothing partial is sent; the user gets the
                    // no-products message instead.
                    jsonArray = null;
                    e.printStackTrace();
                }


                // Only a non-null array with at least one element becomes the dados_produtos
                // string.
                dados = jsonArray!= null && jsonArray.length() > 0 ? jsonArray.toString() : "";


                if (!dados.equals("")) {
                    // Copied to a final local so the dialog's listener can capture it.
                    final String dadosProdutos =  dados;
                    {

                        // Not cancelable, so the user has to choose yes or no.
                        new AlertDialog.Builder(Constantes.getCtxAtual()).setCancelable(false)
                                .setTitle(TextosIdiomas.str_aviso)
                                .setMessage(TextosIdiomas.msg_deseja_finalizar_contagem_inventario)
                                .setPositiveButton(TextosIdiomas.str_sim, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The observation text is read when yes is pressed, not
                                        // when save was clicked.
                                        salvarContagemInventario(dadosProdutos, edtObservacao.getText().toString(), btSalvar, edtObservacao, aucArmazem);
                                    }
                                })
                                .setNegativeButton(TextosIdiomas.str_nao, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Choosing no sends nothing; the screen stays as it is and
                                        // save can be pressed again.
                                        System.gc();
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                } else {
                    // Calls the handler with code 5 and then code 1, the same sequence the worker
                    // threads use before showing a message.
                    FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                    // Reached when no group holds a usable product, or when building the JSON
                    // threw an exception.
                    FuncoesGlobal.AtivaDialogHandler(1,TextosIdiomas.str_aviso,"Ops! Não encontramos produtos para realizar a contagem do inventário.",0,0);
                }

            }
        });

        // Opens the system settings screen.
        ImageView imageViewConfig = (ImageView)  findViewById(R.id.imageViewConfig);
        imageViewConfig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                // NEW_TASK makes settings start in its own task, not on top of this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }
    /**
     * Resets the shared context after returning from another screen such as settings, because the
     * dialogs and the back button read Constantes.getCtxAtual().
     */
    @Override
    protected void onResume() {
        super.onResume();
        Constantes.setCtxAtual(this);
        // Stores a new MenuActivity as the back destination in Constantes.
        Constantes.setCtxVoltar(new MenuActivity());
    }

    /**
     * Fetches the warehouse list and wires the combo's click and selection listeners. The
     * RecyclerView and filter field are only passed through to carregarProdutosEstoque when a
     * warehouse is picked.
     */
    private void carregarComboArmazem(final AutoCompleteTextView comboArmazem, final RecyclerView areaInventario, final EditText edtFiltro){
        try {
            // Calls the handler with code 2 before starting the thread; every exit path of the
            // thread then calls it with code 5.
            FuncoesGlobal.AtivaDialogHandler(2,TextosIdiomas.str_aguarde,"Bsucando armazens...",0,0);
            new Thread() {
                public void run() {
                    // The connectivity check runs on the worker thread; with no connection, the
                    // thread shows the no-internet message and never sends a request.
                    boolean conexaoInternet = FuncoesGlobal.verificaConexao(InventarioActivity.this);
                    if (conexaoInternet) {
                        try {
                            String recebeDados = "";

                            // These seven parameters open all three requests on this screen; the
                            // product load adds codigo_armazem, and the save adds the times,
                            // observation, products and warehouse.
                            List<Pair< String, String >> nameValuePairs = new ArrayList<Pair< String, String >>();
                            nameValuePairs.add(new Pair< String, String >("metodo", "ConsultarArmazemInventario"));
                            nameValuePairs.add(new Pair< String, String >("cliente_conexao", mClienteConexao));
                            nameValuePairs.add(new Pair< String, String >("idioma_cliente", Constantes.IdiomaCliente));
                            nameValuePairs.add(new Pair< String, String >("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                            nameValuePairs.add(new Pair< String, String >("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                            nameValuePairs.add(new Pair< String, String >("codigo_caixa", Integer.toString(Constantes.codigo_caixa_venda)));
                            nameValuePairs.add(new Pair< String, String >("imei", Constantes.imei));


                            // Passes 20000 for both timeout arguments; the product load uses
                            // 60000.
                            recebeDados = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nameValuePairs, 20000, 20000);
                            // A null response and a blank response each get their own message, and
                            // an HTML "Object not found" page gets a third one.
                            if (recebeDados == null) {
                                FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                mensagemErroConsultarArmazem(TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet);
                                return;
                            }

                            if (recebeDados.trim().equals("")) {
                                FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                mensagemErroConsultarArmazem(TextosIdiomas.msg_verifique_internet);
                                return;
                            } else if (recebeDados.contains("<h1>Object not found!</h1>")) {
                                FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                mensagemErroConsultarArmazem(TextosIdiomas.msg_url_inexistente);
                                return;
                            }


                            // Calls the handler with code 5 before parsing, so the catch below and
                            // the valido check show their messages after that call.
                            FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);

                            // The response is a JSON array whose first element is an object
                            // holding valido, mensagem and arr_armazem; if any of these is
                            // missing, parsing throws and the user sees error #001.
                            JSONArray jRay = new JSONArray(recebeDados);
                            JSONObject jLocalObj = new JSONObject(jRay.getString(0));
                            int valido = jLocalObj.getInt("valido");
                            String mensagem = jLocalObj.getString("mensagem");

                            // When valido is 0, the server's own message is shown, and its OK
                            // button leaves the screen.
                            if (valido==0) {
                                mensagemErroConsultarArmazem(mensagem);
                                return;
                            }

                            // listas locais para eu trabalhar no adapter, tem k ser dinamismo(final)
                            final   ArrayList<Armazem> arrArmazem = new ArrayList<>();;
                            // Parallel to arrArmazem: index i in both lists refers to the same
                            // warehouse, which the item click depends on.
                            final   ArrayList< String > nomeArmazem = new ArrayList<>();;

                            JSONArray arrJsonLocal = new JSONArray(jLocalObj.getString("arr_armazem"));
                            for (int f=0; f<arrJsonLocal.length(); f++) {

                                // A bad entry is skipped on its own. Both lists are added to only
                                // after every field has parsed, so they stay the same length.
                                try {
                                    JSONObject jLocal = new JSONObject(arrJsonLocal.getString(f));
                                    int codigo_armazem = jLocal.getInt("codigo_armazem");
                                    String descricao = jLocal.getString("descricao");

                                    Armazem armazem = new Armazem();
                                    armazem.setCodigo(codigo_armazem);
                                    armazem.setDescricao(descricao);

                                    arrArmazem.add(armazem);
                                    nomeArmazem.add(armazem.getDescricao());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            InventarioActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {

                                        // The combo shows only descriptions; the Armazem objects
                                        // stay in arrArmazem.
                                        ArrayAdapter adaptadorArmazem = new ArrayAdapter(InventarioActivity.this, android.R.layout.simple_spinner_dropdown_item, nomeArmazem);
                                        comboArmazem.setAdapter(adaptadorArmazem);
                                        // A tap opens the full dropdown without any typing.
                                        comboArmazem.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View view) {
                                                comboArmazem.showDropDown();
                                                System.gc();
                                            }
                                        });
                                        comboArmazem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // Maps the chosen text back to a warehouse with
                                                // indexOf. If two warehouses share a description,
                                                // the first one in the list is taken.
                                                Armazem itemArmazem = arrArmazem.get(nomeArmazem.indexOf(comboArmazem.getText().toString()));

                                                if (itemArmazem != null) {
                                                    // The selection is stored before loading, because
                                                    // carregarProdutosEstoque reads armazemSelec for
                                                    // both its guard and its request.
                                                    armazemSelec = itemArmazem;
                                                    // Each new pick reloads the products and replaces
                                                    // the previous filter watcher.
                                                    carregarProdutosEstoque(areaInventario, edtFiltro);
                                                    FuncoesGlobal.hideSoftKeyBoard(InventarioActivity.this);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    System.gc();
                                }
                            });

                            // Returns only after the UI work has been posted; the combo is set up
                            // later on the main thread.
                            return;

                        } catch (Exception e) {
                            e.printStackTrace();
                            FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                            // Malformed JSON, a missing field, or any other exception in the
                            // request shows this numbered error; the product load uses #002 and
                            // the save uses #003.
                            mensagemErroConsultarArmazem(TextosIdiomas.msg_erro_webservice + " #001");
                            return;
                        }
                    } else {
                        FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                        mensagemErroConsultarArmazem(TextosIdiomas.msg_sem_conexao_internet);
                        return;
                    }
                }
            }.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Used for every failure while loading warehouses or products. Posting to the UI thread lets
     * the worker threads call it. Confirming the dialog always leaves for MenuActivity, so the
     * user starts over; the save step shows its messages through AtivaDialogHandler instead, so
     * that screen stays open.
     */
    private void mensagemErroConsultarArmazem(final String mensagem) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Not cancelable, so the only way out is the OK button, which leaves the
                        // screen.
                        new AlertDialog.Builder(InventarioActivity.this).setCancelable(
                                false).setMessage(mensagem).setPositiveButton(TextosIdiomas.str_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Builds the same kind of menu intent and finish sequence as
                                    // the back button.
                                    Intent intent = new Intent(Constantes.getCtxAtual(), MenuActivity.class);
                                    intent.addFlags(67108864);
                                    Constantes.getCtxAtual().startActivity(intent);
                                    ((Activity) Constantes.getCtxAtual()).finish();
                                    ((Activity) Constantes.getCtxAtual()).overridePendingTransition(R.layout.anim_slide_in_right, R.layout.anim_slide_out_right);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the selected warehouse's products by group, fills the list, and builds the filter
     * strings and watcher. It is called from the combo's item click, on the main thread; the
     * request runs on a new worker thread.
     */
    private void carregarProdutosEstoque(final RecyclerView areaInventario, final EditText edtFiltro){

            // Emptying the list first means a save pressed while a load is running, or after one
            // has failed, finds no products from the previous warehouse.
            arrGrupoProdutoInventarioMensal = new   ArrayList<>();

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if(areaInventario != null) {
                            // Clears the rows already on screen while the new request runs.
                            areaInventario.removeAllViews();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.gc();
                }
            });

        // -1 marks the case where no warehouse has been selected.
        int codigo_armazem = armazemSelec != null ? armazemSelec.getCodigo() : -1;

        if(codigo_armazem == -1){
            // Shows this message without starting a request; its OK button leaves the screen.
            mensagemErroConsultarArmazem("Ops! Armazém não identificado.");
            return;
        }

            // Calls the handler with code 2; each exit of the thread below calls it with code 5.
            FuncoesGlobal.AtivaDialogHandler(2,TextosIdiomas.str_aguarde,"Buscando produtos",0,0);

            new Thread() {
                public void run() {

                    boolean conexaoInternet = FuncoesGlobal.verificaConexao(InventarioActivity.this);
                    if (conexaoInternet) {
                        try {
                            String recebeDados = "";

                            List<Pair< String, String >> nameValuePairs = new ArrayList<Pair< String, String >>();
                            nameValuePairs.add(new Pair< String, String >("metodo", "CarregarProdutosEstoqueMensal"));
                            nameValuePairs.add(new Pair< String, String >("cliente_conexao", mClienteConexao));
                            nameValuePairs.add(new Pair< String, String >("idioma_cliente", Constantes.IdiomaCliente));
                            nameValuePairs.add(new Pair< String, String >("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                            nameValuePairs.add(new Pair< String, String >("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                            nameValuePairs.add(new Pair< String, String >("codigo_caixa", Integer.toString(Constantes.codigo_caixa_venda)));
                            nameValuePairs.add(new Pair< String, String >("imei", Constantes.imei));
                            // Adds the chosen warehouse's code to the shared parameters.
                            nameValuePairs.add(new Pair< String, String >("codigo_armazem", Integer.toString( armazemSelec.getCodigo())));


                            // The product list uses 60000 for both timeout arguments, against
                            // 20000 for the other two calls.
                            recebeDados = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nameValuePairs, 60000, 60000);
                            // Here a null response and a blank response share one message, unlike
                            // the warehouse query.
                            if (recebeDados == null || recebeDados.trim().equals("")) {
                                FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                mensagemErroConsultarArmazem(TextosIdiomas.msg_falha_conexao_servidor + " - " + TextosIdiomas.msg_verifique_internet);
                                return;
                            } else if (recebeDados.contains("<h1>Object not found!</h1>")) {
                                FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                mensagemErroConsultarArmazem(TextosIdiomas.msg_url_inexistente);
                                return;
                            }

                            JSONArray jRay= null ;
                            JSONObject jLocalObj = null;
                            jRay = new JSONArray(recebeDados);
                            // Same envelope as the warehouse query; the payload is in
                            // grupo_inventario and produtos.
                            jLocalObj = new JSONObject(jRay.getString(0));
                            int valido = jLocalObj.getInt("valido");
                            String mensagem = jLocalObj.getString("mensagem");

                            // A valido of 0 from the server shows its message and then leaves the
                            // screen.
                            if(valido==0) {
                                FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                mensagemErroConsultarArmazem(mensagem);
                                return;
                            }


                            // Holds the ordering groups, looked up below by each product group's
                            // key.
                            ArrayList<GrupoOrdenacaoInventario> arrGruposOrdenacaoInventario = new  ArrayList<>();;

                            JSONArray arrJsonLocal = new JSONArray(jLocalObj.getString("grupo_inventario"));
                            for (int f=0; f<arrJsonLocal.length(); f++) {
                                JSONObject jLocal = new JSONObject(arrJsonLocal.getString(f));
                                // The code is cleaned by
                                // tratarStringCodigoGrupoOrdenacaoInventario and then parsed. A
                                // value that still is not an integer throws, which ends the whole
                                // load with error #002.
                                int codigo = Integer.parseInt(FuncoesGlobal.tratarStringCodigoGrupoOrdenacaoInventario(jLocal.getString("codigo")));
                                String descricao = jLocal.getString("descricao");

                                GrupoOrdenacaoInventario grupoOrdenacaoInventario = new GrupoOrdenacaoInventario();
                                grupoOrdenacaoInventario.setCodigo(codigo);
                                grupoOrdenacaoInventario.setDescricao(descricao);

                                arrGruposOrdenacaoInventario.add(grupoOrdenacaoInventario);
                            }

                            JSONObject jLocalObjProdutos;
                            double qtd_estoque = 0;
                            String codigo_produto="", descricao_produto = "",descricao_tipo_produto = "", unidade_medida = "";
                            // These defaults are overwritten for each product; a product missing
                            // any field throws before they are used.
                            int utiliza_estoque= 1, situacao=1, codigo_tipo_produto = 0;

                            Produto produto;
                            ProdutoInventarioMensal produtoInventarioMensal;

                            // The list is replaced again here, so products are added to a new list
                            // while the old adapter keeps showing the previous one.
                            arrGrupoProdutoInventarioMensal = new   ArrayList<>();
                            try {
                                // produtos is an object with one key per group, whose value is an
                                // array of product objects.
                                jLocalObjProdutos = new JSONObject(jLocalObj.getString("produtos"));
                                Iterator<String> keys    = jLocalObjProdutos.keys();
                                while (keys.hasNext()) {

                                    String currentKey    = keys.next();

                                    // Keys that are blank or the literal text null (in any case)
                                    // are skipped, so they get no group.
                                    if(currentKey == null || currentKey.trim().toLowerCase().equals("") || currentKey.trim().toLowerCase().equals("null")){
                                        continue;
                                    }

                                    Object arrObj = jLocalObjProdutos.get(currentKey);

                                    if(arrObj == null){
                                        continue;
                                    }

                                    GrupoProdutoInventarioMensal grupoProdutoInventarioMensal = new GrupoProdutoInventarioMensal();
                                    // The ordering group is found by this key in the list parsed
                                    // above. If it comes back null, the group is still added, but
                                    // the filter and the save both skip it.
                                    grupoProdutoInventarioMensal.setGrupoOrdenacaoInventario(FuncoesGlobal.getGrupoOrdenacaoInventarioInList(currentKey, arrGruposOrdenacaoInventario));
                                    ArrayList<ProdutoInventarioMensal> listProdutoInventarioMensal = new  ArrayList<>();;


                                    JSONArray arrJsonObjProdutos = new JSONArray(String.valueOf(arrObj));
                                    for (int f=0; f< arrJsonObjProdutos.length(); f++) {

                                        // Unlike the warehouse loop, one bad product ends the
                                        // whole load with a message, so only complete lists are
                                        // ever shown.
                                        try {
                                            JSONObject jLocal = new JSONObject(arrJsonObjProdutos.getString(f));
                                            codigo_produto = jLocal.getString("codigo_produto");
                                            descricao_produto  = jLocal.getString("descricao_produto");
                                            descricao_tipo_produto  = jLocal.getString("descricao_tipo_produto");
                                            // Read as a double and kept on Produto as text, e.g.
                                            // 12.5 becomes "12.5", which the save handler parses
                                            // back.
                                            qtd_estoque  = jLocal.getDouble("quantidade");
                                            unidade_medida = jLocal.getString("unidade_medida");
                                            utiliza_estoque = jLocal.getInt("utiliza_estoque");
                                            situacao = jLocal.getInt("situacao");
                                            codigo_tipo_produto = jLocal.getInt("codigo_tipo_produto");

                                            // A blank unit or the literal text null becomes an
                                            // empty string, so no "null" reaches the product.
                                            unidade_medida = (unidade_medida == null || unidade_medida.toLowerCase().trim().equals("null") || unidade_medida.toLowerCase().trim().equals("") ? "" : unidade_medida );

                                            produto = new Produto();
                                            produto.codProduto = codigo_produto;
                                            produto.descricao_produto = descricao_produto;
                                            produto.unidade_medida = unidade_medida;
                                            produto.qtd_estoque = String.valueOf(qtd_estoque);
                                            produto.utiliza_estoque = utiliza_estoque;
                                            // Each product records the warehouse it was loaded
                                            // for.
                                            produto.codigo_armazem = armazemSelec.getCodigo();
                                            produto.situacao = situacao;
                                            produto.codigo_tipo_produto = codigo_tipo_produto;

                                            produtoInventarioMensal = new ProdutoInventarioMensal();
                                            produtoInventarioMensal.setProduto(produto);
                                            // Every count starts at 0.00; the save handler sends
                                            // getQtdLoja from these objects.
                                            produtoInventarioMensal.setQtdLoja(0.00);
                                            produtoInventarioMensal.setDescricaoTipoProduto( descricao_tipo_produto);

                                            listProdutoInventarioMensal.add(produtoInventarioMensal);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                            mensagemErroConsultarArmazem("Ops! Não foi possível listar os produtos do estoque.");
                                            return;
                                        }
                                    }

                                    grupoProdutoInventarioMensal.setListProdutoInventarioMensal(listProdutoInventarioMensal);
                                    // Groups are added in the order the keys were iterated.
                                    arrGrupoProdutoInventarioMensal.add(grupoProdutoInventarioMensal);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                                mensagemErroConsultarArmazem("Ops! Não foi possível listar as informações do estoque.");
                                return;
                            }

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        // Shows the full list; a filter later swaps in a new
                                        // adapter holding only the matching groups.
                                        GrupoProdutoInventarioMensalAdapter adapter = new GrupoProdutoInventarioMensalAdapter(InventarioActivity.this, arrGrupoProdutoInventarioMensal, null);
                                        areaInventario.setAdapter(adapter);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    System.gc();
                                }
                            });

                            // Same length as the group list, with index x describing group x;
                            // getMatchingStringsProdutos relies on this to map a match back to its
                            // group.
                            final String [] arrStrFiltro = new String[arrGrupoProdutoInventarioMensal.size()];
                            int x=0;
                            for(GrupoProdutoInventarioMensal  grupoProdutoInventarioMensal : arrGrupoProdutoInventarioMensal){

                                if(grupoProdutoInventarioMensal == null || grupoProdutoInventarioMensal.getGrupoOrdenacaoInventario() == null || grupoProdutoInventarioMensal.getListProdutoInventarioMensal() == null){
                                    // An unusable group gets an empty string, so x still moves
                                    // forward and the later entries stay aligned.
                                    arrStrFiltro[x] = "";
                                    x++;
                                    continue;
                                }

                                // Starts with the group description, then adds each product's code
                                // and description, joined by ###. For example, group Drinks with
                                // products 10 Water and 11 Juice gives
                                // Drinks###10###Water###11###Juice.
                                arrStrFiltro[x] = grupoProdutoInventarioMensal.getGrupoOrdenacaoInventario().getDescricao() ;

                                for(int a = 0 ; a < grupoProdutoInventarioMensal.getListProdutoInventarioMensal().size(); a++  ){
                                    arrStrFiltro[x] = arrStrFiltro[x] + "###" +  grupoProdutoInventarioMensal.getListProdutoInventarioMensal().get(a).getProduto().codProduto;
                                    arrStrFiltro[x] = arrStrFiltro[x] + "###" +  grupoProdutoInventarioMensal.getListProdutoInventarioMensal().get(a).getProduto().descricao_produto;
                                }

                                x++;
                            }


                            // remove o filtro do armazem anterior, que usa outra lista
                            if (textWatcherFiltro != null) {
                                edtFiltro.removeTextChangedListener(textWatcherFiltro);
                            }

                            // Only afterTextChanged does anything: each edit rebuilds the visible
                            // list from the strings and groups built above.
                            textWatcherFiltro = new TextWatcher() {

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int c) {
                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int c, int after) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Reads the field itself, not the Editable argument; the text
                                    // is wrapped in a one-item list for buildRegex.
                                    String filtro = edtFiltro.getText().toString();
                                    ArrayList<String> arrTextFiltro = new ArrayList<String>();
                                    arrTextFiltro.add(filtro);
                                    final String regex = FuncoesGlobal.buildRegex(arrTextFiltro);

                                    // A group is kept when its whole search string matches, so a
                                    // match on the group name or on any one product shows the
                                    // whole group.
                                    final   GrupoProdutoInventarioMensal[] filterList = getMatchingStringsProdutos(arrStrFiltro, arrGrupoProdutoInventarioMensal, regex);

                                    ArrayList<GrupoProdutoInventarioMensal> arrFiltro = new ArrayList<>();
                                    // Nulls are dropped before the list is handed to the adapter.
                                    for (GrupoProdutoInventarioMensal grupoProdutoInventarioMensal : filterList) {
                                        if(grupoProdutoInventarioMensal != null)
                                        arrFiltro.add(grupoProdutoInventarioMensal);
                                    }

                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {

                                                // A new adapter is set on every edit; clearing the
                                                // field shows every group whose string matches the
                                                // regex built from empty text.
                                                GrupoProdutoInventarioMensalAdapter adapter = new GrupoProdutoInventarioMensalAdapter(InventarioActivity.this, arrFiltro, null);
                                                areaInventario.setAdapter(adapter);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    System.gc();

                                }
                            };
                            // Registered on the field passed in; the watcher of the warehouse
                            // loaded before has already been removed above.
                            edtFiltro.addTextChangedListener(textWatcherFiltro);

                            // Calls the handler with code 5 only after the list, filter and
                            // watcher are all in place.
                            FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);

                            return;

                        } catch (Exception e) {
                            e.printStackTrace();
                            FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                            // Malformed JSON, a missing field, or any other exception outside the
                            // inner try blocks ends here with error #002.
                            mensagemErroConsultarArmazem(TextosIdiomas.msg_erro_webservice + " #002");
                            return;
                        }
                    } else {
                        FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                        mensagemErroConsultarArmazem(TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida);
                        return;
                    }
                }
            }.start();


    }

    /**
     * Posts the counted products for the selected warehouse. It is called from the confirmation
     * dialog with the payload already built. Failures are shown through AtivaDialogHandler code 1,
     * so the screen stays open and save can be tried again.
     */
    private void salvarContagemInventario(final String dadosProdutos, final String observacao, final   Button btSalvar, final EditText edtObservacao, final AutoCompleteTextView armazemCombo){

        // With no warehouse selected, nothing is sent; this is checked before the worker thread
        // starts.
        if(armazemSelec == null){
            FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
            FuncoesGlobal.AtivaDialogHandler(1,TextosIdiomas.str_aviso,"Ops! Armazém não identificado.",0,0);
            return;
        }

        // Single quotes, double quotes and non-breaking spaces are replaced with spaces, then the
        // ends are trimmed. For example, Box 'A' becomes Box  A, with the inner double space kept.
        String observacaoPadraoCliente = observacao != null    ?
                observacao.replace("'", " ")
                        .replace("\"", " ")
                        .replace("\u00a0"," ")
                        .trim()
                : "";


        // Calls the handler with code 2; every exit of the thread calls it with code 5 before its
        // message.
        FuncoesGlobal.AtivaDialogHandler(2,TextosIdiomas.str_aguarde,"Salvando contagem de inventário...",0,0);

        new Thread() {
            public void run() {

                boolean conexaoInternet = FuncoesGlobal.verificaConexao(InventarioActivity.this);
                if (conexaoInternet) {
                    try {
                        // Taken when the request is sent, so the count covers data_hora_inicio up
                        // to this moment.
                        String data_hora_termino = FuncoesGlobal.getDataAtual("yyyy-MM-dd HH:mm:ss");

                        String recebeDados = "";

                        List<Pair< String, String >> nameValuePairs = new ArrayList<Pair< String, String >>();
                        nameValuePairs.add(new Pair< String, String >("metodo", "SalvarContagemInventarioMensal"));
                        nameValuePairs.add(new Pair< String, String >("cliente_conexao", mClienteConexao));
                        nameValuePairs.add(new Pair< String, String >("idioma_cliente", Constantes.IdiomaCliente));
                        nameValuePairs.add(new Pair< String, String >("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                        nameValuePairs.add(new Pair< String, String >("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                        nameValuePairs.add(new Pair< String, String >("codigo_caixa", Integer.toString(Constantes.codigo_caixa_venda)));
                        nameValuePairs.add(new Pair< String, String >("imei", Constantes.imei));
                        nameValuePairs.add(new Pair< String, String >("data_hora_inicio", data_hora_inicio));
                        nameValuePairs.add(new Pair< String, String >("data_hora_termino", data_hora_termino ));
                        nameValuePairs.add(new Pair< String, String >("observacao", observacaoPadraoCliente));
                        // The JSON array text built by the save button, one object per product.
                        nameValuePairs.add(new Pair< String, String >("dados_produtos", dadosProdutos));
                        nameValuePairs.add(new Pair< String, String >("codigo_armazem", Integer.toString(armazemSelec.getCodigo())));

                        // Uses 20000 for both timeout arguments, like the warehouse query.
                        recebeDados = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nameValuePairs, 20000, 20000);
                        if (recebeDados == null) {
                            FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet, 0, 0);
                            return;
                        }

                        // A blank response gets only the server-failure text, without the internet
                        // hint used for a null response.
                        if (recebeDados.trim().equals("")) {
                            FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,TextosIdiomas.msg_falha_conexao_servidor, 0, 0);
                            return;
                        } else if (recebeDados.contains("<h1>Object not found!</h1>")) {
                            FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,TextosIdiomas.msg_url_inexistente, 0, 0);
                            return;
                        }

                        // Same envelope as the two queries: the first element of the array holds
                        // valido and mensagem.
                        JSONArray jRay = new JSONArray(recebeDados);
                        JSONObject jLocalObj = new JSONObject(jRay.getString(0));
                        int valido = jLocalObj.getInt("valido");
                        String mensagem = jLocalObj.getString("mensagem");


                        FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                        // The server's message is shown whether or not the count was accepted.
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,mensagem, 0, 0);

                        // desabilita demais botoes e edittiexts qdo a finalizacao for concluida
                        if (valido != 0) {
                            // On success, disables the combo, the observation and the filter, and
                            // disables and hides the save button; the count list itself is not
                            // changed.
                            runOnUiThread(new Runnable() {
                                public void run() {

                                   try {

                                       if(armazemCombo != null)
                                           armazemCombo.setEnabled(false);

                                       if(edtObservacao != null)
                                        edtObservacao.setEnabled(false);

                                       if(btSalvar != null) {
                                           btSalvar.setEnabled(false);
                                           // INVISIBLE keeps the button's space in the layout
                                           // while hiding it.
                                           btSalvar.setVisibility(View.INVISIBLE);
                                       }

                                       if(edtFiltro != null)
                                           edtFiltro.setEnabled(false);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }

                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                        // Malformed JSON, a missing valido or mensagem, or any other exception in
                        // the request shows error #003; the screen stays open.
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,TextosIdiomas.msg_erro_webservice + " #003", 0, 0);
                        return;
                    }
                } else {
                    FuncoesGlobal.AtivaDialogHandler(5,"","",0,0);
                    // With no connection, nothing is sent and the user can try again.
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                    return;
                }
            }
        }.start();

    }

    /**
     * myArray[i] must describe arr.get(i); the two are read with the same index. matches() tests
     * the whole string, not a substring, so the regex has to span a full group string. For
     * example, three strings of which the first and third match give an array holding groups 0 and
     * 2, in that order.
     */
    private static GrupoProdutoInventarioMensal[] getMatchingStringsProdutos(String[] myArray, ArrayList<GrupoProdutoInventarioMensal> arr, String regex) {
        ArrayList<GrupoProdutoInventarioMensal> matches = new ArrayList();
        Pattern pattern = Pattern.compile(regex);
           for (int i  = 0; i < myArray.length; i++) {
            String s = myArray[i];
            // A group is kept only when its string matches and the group at the same index is not
            // null.
            if (pattern.matcher(s).matches() && arr.get(i) != null) {
                matches.add( arr.get(i));
            }
        }
        // Sized to the number of matches, so the caller's loop sees only the groups that passed.
        GrupoProdutoInventarioMensal[] results = new GrupoProdutoInventarioMensal[matches.size()];
        for(int i = 0; i < matches.size(); i++){
            if( matches.get(i) != null){
                results[i] = matches.get(i);
            }
        }

        // Returns the matches in the order they appear in the list; an empty array when nothing
        // matches.
        return results;
    }
}
