/*
 * Closes the open cash session of a point-of-sale terminal. onCreate copies the launching extras
 * into the shared Constantes state, shows or hides each amount field by configuration flags, and
 * starts carregarDadosResumo. That background request stores the session code in codigoCaixaVenda
 * and may prefill the opening and withdrawal amounts. The close button needs that code to be
 * positive, asks for confirmation and runs fecharCaixa, which posts the typed amounts on a worker
 * thread; on success the reply may be printed or emailed, and the final dialog clears local data
 * and opens LoginActivity, while a failed load sends the user back to MenuActivity. Dialogs built
 * here are shown through runOnUiThread, while AtivaDialogHandler and showToast are called straight
 * from the worker threads, and most calls take their context from Constantes, so onCreate and
 * onResume point that context at this screen.
 */
package raj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raj.banco.BD;
import raj.caixa.CaixaTerminalHelper;
import raj.controller.BloqueioTeclasActivitySemBack;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.justa.JustaTerminalHelper;
import raj.mascaras.EditTextMoeda;
import raj.mercadopago.MercadoPagoTerminalHelper;

import rajtecnologia.pdv.R;

/**
 * Keeps the typed closing amounts in EditTextMoeda fields, and keeps the server-issued
 * codigoCaixaVenda in a field that both the worker threads and the click listeners read.
 */
public class FechamentoActivity extends BloqueioTeclasActivitySemBack {

    /**
     * Free-text note for the closing. Its text is trimmed, passed through tratarApostrofe, trimmed
     * again and sent as observacao_fechamento.
     */
    private EditText edtObservacao;
    /**
     * Amount fields. Each starts at 0,00. At send time realToDouble turns its text into a double
     * and String.valueOf turns that double into text, so the server receives the Java double form,
     * such as 0.0 for a zero double, not the comma form shown on screen. Hidden fields are still
     * read and sent.
     */
    private EditTextMoeda edtValorDinheiro, edtValorMoeda, edtValorPOS, edtValorAbertura, edtValorSangria, edtValorPix;
    /**
     * Tenant value sent as cliente_conexao in the summary and closing requests. onCreate either
     * copies it from Constantes or, when Constantes holds null, sets it to an empty string, so
     * these requests never carry a null value for it.
     */
    private String mClienteConexao = null;
    /**
     * codigoCaixaVenda stays 0 until carregarDadosResumo gets a reply with valido 1. The close
     * button refuses to go on while it is 0 or below, and fecharCaixa sends it as
     * codigo_caixa_venda. acao_login comes from the extras and is sent with the summary request;
     * the value 19 changes how a rejected summary is handled.
     */
    private int codigoCaixaVenda = 0, acao_login = 0;

    public FechamentoActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fechamento3_smart);

        // The shared context must name this activity before the summary thread, the Glide call and
        // the dialogs read it.
        Constantes.setCtxAtual(this);
        Constantes.setCtxVoltar(new MenuActivity());

        // Without extras, the user code, store code and connection that an earlier screen left in
        // Constantes stay in effect.
        Bundle b = getIntent().getExtras();

        if( b != null ){
            Integer.valueOf(b.getString("codigo_caixa_venda"));
            mClienteConexao = b.getString("cliente_conexao");
            b.getString("codigo_pdv");
            // Integer.valueOf throws NumberFormatException when codigo_usuario is missing or not a
            // number, and the same holds for codigo_loja a few lines below. Nothing in this block
            // catches either, so both extras must be present and numeric.
            int cod_usu = Integer.valueOf(b.getString("codigo_usuario"));
            b.getString("codigo_usuario_gerencia");
            // Bundle.getInt returns 0 when acao_login is absent or stored with another type, so
            // acao_login normally falls back to 0 rather than reaching the catch.
            try {
                acao_login = b.getInt("acao_login");
            } catch (Exception e) {
                e.printStackTrace();

            }

            // Stores the connection globally, then reads it back so the local copy matches what
            // Constantes holds.
            Constantes.setClienteConexao(mClienteConexao);
            mClienteConexao = Constantes.getClienteConexao();

            Constantes.setCodUsuario(cod_usu);
            Constantes.codigo_loja = Integer.valueOf(b.getString("codigo_loja"));
        }

        // A flagOrientacaoTela of 0 locks landscape; any other value locks portrait.
        if( Constantes.flagOrientacaoTela == 0 ){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Re-reads the shared value after the extras block, so a missing or null connection is
        // turned into an empty string before any request is built.
        if( Constantes.getClienteConexao() == null ){
            mClienteConexao = "";
        }else{
            mClienteConexao = Constantes.getClienteConexao();
        }

        // Glide is asked to load the logo only when the file exists. If loading fails, the bundled
        // img_marca drawable is shown; if the file is absent, the layout's own image stays.
        if (Constantes.logoCliente.exists()) {
            ImageView b2fp = (ImageView) findViewById(R.id.ImageView01);
            Glide
                    .with(Constantes.getCtxAtual())
                    .load(Constantes.logoCliente)
                    .error(R.drawable.img_marca)
                    .into(b2fp);
        }

        TextView tvUsuario = (TextView) findViewById(R.id.textUsuario);
        tvUsuario.setText(Constantes.getLoginUsuario());

        TextView txtLojaCompleto = (TextView) findViewById(R.id.txtLoja);
        txtLojaCompleto.setText(Constantes.getNomeLoja());

        TextView txtLoja = (TextView) findViewById(R.id.textDataHora);
        // Shows the label followed by the current date in the dd/MM/yyyy pattern and a trailing
        // space.
        txtLoja.setText(TextosIdiomas.str_data_hora + ": " + FuncoesGlobal.getDataAtual("dd/MM/yyyy") + " ");

        edtValorDinheiro = (EditTextMoeda)findViewById(R.id.edtValorDinheiro);
        edtValorPix = (EditTextMoeda)findViewById(R.id.edtValorPix);
        edtValorMoeda = (EditTextMoeda)findViewById(R.id.edtValorMoeda);
        edtValorPOS = (EditTextMoeda)findViewById(R.id.edtValorPOS);
        edtValorAbertura = (EditTextMoeda)findViewById(R.id.edtValorAbertura);
        edtValorSangria = (EditTextMoeda)findViewById(R.id.edtValorSangria);
        edtObservacao = (EditText)findViewById(R.id.edtObservacao);

        Button btnFecharCaixa = (Button) findViewById(R.id.btFecharCaixa);
        Button btnVoltar = (Button) findViewById(R.id.btnVoltar);

        // Every money field starts at 0,00, so a hidden field that the server does not fill is
        // sent with that starting text converted.
        edtValorDinheiro.setText("0,00");
        edtValorPix.setText("0,00");
        edtValorMoeda.setText("0,00");
        edtValorPOS.setText("0,00");
        edtValorAbertura.setText("0,00");
        edtValorSangria.setText("0,00");

        FuncoesGlobal.verificarTecladoVirtualEditTextMoeda(edtValorDinheiro,edtValorPix,edtValorMoeda, edtValorPOS, edtValorAbertura, edtValorSangria);
        FuncoesGlobal.verificarTecladoVirtualEditText(edtObservacao);

        // With flag_valor_abertura_fechamento at 0, the opening row is hidden and reset to 0,00.
        // carregarDadosResumo can still write vl_abertura into it later when
        // flag_fechamento_gerente_automatico is 1, and that value is sent on closing.
        if( Constantes.flag_valor_abertura_fechamento == 0 ){
            ((LinearLayout)findViewById(R.id.llValorAbertura)).setVisibility(View.GONE);
            edtValorAbertura.setText("0,00");
        }

        // The sangria, dinheiro, moeda, POS and note rows below are shown only when their flag is
        // exactly 1. Any other value hides the row, while its field still takes part in the
        // closing request with its current text.
        if( Constantes.flag_valor_sangria_fechamento == 1 ){
            // Exibe o valor de sangria.
        }else{
            ((LinearLayout)findViewById(R.id.llValorSangria)).setVisibility(View.GONE);
        }

        if( Constantes.flag_valor_dinheiro_fechamento == 1 ){
            // Exibe o valor de dinheiro.
        }else{
            ((LinearLayout)findViewById(R.id.llValorDinheiro)).setVisibility(View.GONE);
        }

        if( Constantes.flag_valor_moeda_fechamento == 1 ){
            // Exibe o valor de moeda.
        }else{
            ((LinearLayout)findViewById(R.id.llValorMoeda)).setVisibility(View.GONE);
        }

        if( Constantes.flag_valor_pos_fechamento == 1 ){
            // Exibe o valor de pos.
        }else{
            ((LinearLayout)findViewById(R.id.llValorPOS)).setVisibility(View.GONE);
        }

        if( Constantes.flag_obs_fechamento == 1 ){
            // Exibe o campo observação.
        }else{
            ((LinearLayout)findViewById(R.id.llObservacao)).setVisibility(View.GONE);
        }

        // Runs asynchronously, so the listeners below are attached before codigoCaixaVenda is
        // known. A click before the reply arrives sees 0 and gets the no-caixa warning.
        carregarDadosResumo();

        // Closing needs a positive codigoCaixaVenda and a Yes in the confirmation dialog. No does
        // nothing apart from the gc request.
        btnFecharCaixa.setOnClickListener(v -> {
            if( codigoCaixaVenda <= 0 ){
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_nao_existe_caixa_para_fechar, 0, 0);
            }else{
                new AlertDialog.Builder(FechamentoActivity.this).setMessage(TextosIdiomas.msg_realizar_fechamento_caixa).setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> {

                    // Reads all six amounts and the note when Yes is pressed and hands them to
                    // fecharCaixa as already-converted strings.
                    fecharCaixa(String.valueOf(FuncoesGlobal.realToDouble(edtValorDinheiro.getText().toString().trim())),
                            String.valueOf(FuncoesGlobal.realToDouble(edtValorPix.getText().toString().trim())),
                            String.valueOf(FuncoesGlobal.realToDouble(edtValorMoeda.getText().toString().trim())),
                            String.valueOf(FuncoesGlobal.realToDouble(edtValorPOS.getText().toString().trim())),
                            String.valueOf(FuncoesGlobal.realToDouble(edtValorAbertura.getText().toString().trim())),
                            String.valueOf(FuncoesGlobal.realToDouble(edtValorSangria.getText().toString().trim())),
                            FuncoesGlobal.tratarApostrofe(edtObservacao.getText().toString().trim()).trim());
                    System.gc();

                }).setNegativeButton(TextosIdiomas.str_nao, (dialog, which) -> {
                    System.gc();
                }).show();
            }
            System.gc();
        });

        btnVoltar.setOnClickListener(v -> {
            Intent myIntent = new Intent(FechamentoActivity.this, MenuActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MenuActivity in the
            // task, and finish closes this screen as well.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            finish();
            ((Activity) Constantes.getCtxAtual()).overridePendingTransition(R.layout.anim_slide_in_right, R.layout.anim_slide_out_right);
        });

        ImageView imageViewConfig = (ImageView)findViewById(R.id.imageViewConfig);
        // The gear icon opens the system Settings screen; FLAG_ACTIVITY_NEW_TASK starts it in its
        // own task.
        imageViewConfig.setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        // The terminal helpers start only after the views and listeners exist. The helper service
        // released in onDestroy is the one disposed there.
        CaixaTerminalHelper.initializeSmartPosCaixaHelper();

        verificarJustaInicializado();

        MercadoPagoTerminalHelper.initializeTerminalMercadoPagoHelper();

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Releases the terminal service through disposeService whenever this screen is destroyed,
        // whichever path finished it.
        JustaTerminalHelper.disposeService();

    }

    @Override
    protected void onResume(){
        super.onResume();

        // Another screen may have replaced the shared context while this one was paused, so it is
        // set back here. The connection check, the email dialog and the printing calls all take
        // their context from Constantes.getCtxAtual().
        Constantes.setCtxAtual(this);
        Constantes.setCtxVoltar(new MenuActivity());

    }

    /**
     * Loads the open session summary with the resumoCaixa method. It shows a wait message, then on
     * a worker thread checks connectivity and posts. A reply with valido 1 sets codigoCaixaVenda
     * and prefills fields on the UI thread. Every other outcome ends in
     * dialogErroCarregarDadosCaixa, which leaves for MenuActivity, except a rejected reply while
     * acao_login is 19, which opens LoginActivity.
     */
    private void carregarDadosResumo(){
        // Called with code 2 and the loading text before the thread starts. Every path of the
        // thread later calls it again with code 5 and empty texts, directly or inside
        // dialogErroCarregarDadosCaixa.
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando_dados + "...", 0, 0);

        new Thread ( () -> {
            // Connectivity is checked against the shared context before any request. Without a
            // connection the user gets msg_sem_conexao_internet and is sent back to the menu.
            if( FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()) == true ){
                try {
                    // The raw list of Pair name/value entries is what executeHttptPostDataTimeOut
                    // receives. The server selects the operation by metodo, and the numeric
                    // settings are passed as decimal strings built with Integer.toString.
                    List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new Pair("metodo", "resumoCaixa"));
                    nameValuePairs.add(new Pair("cliente_conexao", mClienteConexao));
                    nameValuePairs.add(new Pair("versao_app", "4.0.25"));
                    nameValuePairs.add(new Pair("cartao_tipo_pdv", Constantes.flagCartao));
                    nameValuePairs.add(new Pair("idioma_cliente", Constantes.IdiomaCliente));
                    nameValuePairs.add(new Pair("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));
                    nameValuePairs.add(new Pair("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    nameValuePairs.add(new Pair("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    nameValuePairs.add(new Pair("imei_dispositivo", Constantes.imei));
                    nameValuePairs.add(new Pair("acao_login", Integer.toString(acao_login)));
                    nameValuePairs.add(new Pair("flag_utiliza_caixa_unico", Integer.toString(Constantes.flag_utiliza_caixa_unico)));

                    // Both timeout arguments are 30 * 1000, that is 30000, half the 60 * 1000 used
                    // by the closing and email requests.
                    String responseHttp = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nameValuePairs, 30 * 1000, 30 * 1000);

                    // A null reply is reported as msg_falha_conexao_servidor. A body containing
                    // the Object not found heading is reported as a missing URL, so that HTML page
                    // is never handed to the JSON parser.
                    if( responseHttp == null ){
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                        dialogErroCarregarDadosCaixa(TextosIdiomas.msg_falha_conexao_servidor);
                    }else if (responseHttp.contains("<h1>Object not found!</h1>")) {

                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                        dialogErroCarregarDadosCaixa(TextosIdiomas.msg_url_inexistente);
                    }else {

                        // The reply is a JSON array whose first element holds the result object.
                        // arr.getString(0) turns that element into text, which works both for a
                        // nested object and for a string holding JSON, before it is parsed again.
                        // Invalid JSON, an empty array or a missing valido throws and lands in the
                        // catch below with msg_erro_webservice.
                        JSONArray arr = new JSONArray(responseHttp);

                        JSONObject jsonObj = new JSONObject(arr.getString(0));
                        if (jsonObj.getInt("valido") == 1) {

                            // Assigned on the worker thread before the UI work is posted. This
                            // assignment is what lets the close button get past its positive-code
                            // check.
                            codigoCaixaVenda = jsonObj.getInt("codigo_caixa_venda");

                            // Field updates must run on the UI thread, so they are posted together
                            // with the code 5 handler call that follows them.
                            runOnUiThread(() -> {

                                try {
                                    // Both field blocks share one try, so an exception while
                                    // filling the opening amount skips the sangria updates. The
                                    // handler call in the second try still runs.
                                    if (edtValorAbertura != null) {
                                        // vl_abertura is copied only when
                                        // flag_fechamento_gerente_automatico is 1 and the key
                                        // exists; doubleToFormatBrazil formats the double for the
                                        // field.
                                        if( Constantes.flag_fechamento_gerente_automatico == 1 ) {
                                            if( jsonObj.has("vl_abertura") ) {
                                                edtValorAbertura.setText(FuncoesGlobal.doubleToFormatBrazil(jsonObj.getDouble("vl_abertura")));
                                            }
                                        }

                                        // desabilitar_valor_abertura equal to 1 locks the field,
                                        // so whatever it holds is sent unchanged. A missing key or
                                        // any other value leaves it editable.
                                        if( jsonObj.has("desabilitar_valor_abertura") &&
                                            jsonObj.getInt("desabilitar_valor_abertura") == 1 ){
                                            edtValorAbertura.setEnabled(false);
                                        }
                                    }

                                    if (edtValorSangria != null) {
                                        // Unlike the opening value, vl_sangria is copied whenever
                                        // the key exists, with no configuration flag, even when
                                        // its row is hidden.
                                        if( jsonObj.has("vl_sangria") ) {
                                            edtValorSangria.setText(FuncoesGlobal.doubleToFormatBrazil(jsonObj.getDouble("vl_sangria")));
                                        }

                                        if( jsonObj.has("desabilitar_valor_sangria") &&
                                                jsonObj.getInt("desabilitar_valor_sangria") == 1 ){
                                            edtValorSangria.setEnabled(false);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            });

                            System.gc();
                        } else {
                            // For a rejected summary, acao_login 19 shows the server's mensagem as
                            // a toast and opens LoginActivity without CLEAR_TOP; if mensagem is
                            // missing there, the inner catch swallows the error and the screen
                            // stays. Any other value shows mensagem in the blocking dialog that
                            // returns to the menu, and a missing mensagem in that branch falls to
                            // the outer catch instead.
                            if( acao_login == 19 ) {
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                try {
                                    FuncoesGlobal.showToast(jsonObj.getString("mensagem"));
                                    startActivity(new Intent( FechamentoActivity.this, LoginActivity.class));
                                    finish();
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }else{
                                dialogErroCarregarDadosCaixa(jsonObj.getString("mensagem"));
                            }

                        }
                    }

                } catch (Exception e) {
                    // Any exception from building, sending or parsing ends here and goes to the
                    // same menu-returning dialog with msg_erro_webservice.
                    e.printStackTrace();

                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                    dialogErroCarregarDadosCaixa(TextosIdiomas.msg_erro_webservice);

                }
            } else {
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                dialogErroCarregarDadosCaixa(TextosIdiomas.msg_sem_conexao_internet);

            }

        } ).start();

    }

    /**
     * Shows a message whose only button leaves this screen for MenuActivity with CLEAR_TOP and
     * finishes it, so after a failed load the only way forward is back to the menu. It can be
     * called from any thread because the dialog work is posted to the UI thread; the outer try
     * guards only the posting itself.
     */
    private void dialogErroCarregarDadosCaixa(final String mensagem){

        try {

            runOnUiThread( () -> {

                try {
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                    // setCancelable(false) stops back and outside touches from dismissing the
                    // message, leaving OK as the only way out.
                    new AlertDialog.Builder(FechamentoActivity.this).setTitle(TextosIdiomas.str_aviso)
                            .setMessage(mensagem).setCancelable(false)
                            .setPositiveButton(TextosIdiomas.str_ok, (dialog, which) -> {

                                Intent myIntent = new Intent(FechamentoActivity.this, MenuActivity.class);
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(myIntent);
                                finish();

                            }).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();

    }

    /**
     * Posts the closing with metodo fecharCaixa on a worker thread, using amounts the click
     * handler has already converted. With valido 1, missing or blank print text goes straight to
     * mostrarFechamentoRealizado; other print text is printed, or, when permiteEnvioEmailImpressao
     * is 1, the user first picks print or email. Each confirmation dialog runs the local cleanup
     * on OK and opens LoginActivity. A rejected closing may still print or offer the same choice
     * before its mensagem is shown, while connection and parse failures only show a warning and
     * keep this screen open.
     */
    private void fecharCaixa(final String vlReceberDinheiro, final String vlReceberPix, final String vlReceberMoeda, final String vlReceberPOS,
                             final String vlAbertura, final String vlSangria, final String mObservacao) {
        // Code 2 with the closing text comes before the thread; each path later calls the handler
        // with code 5, either directly or inside a posted confirmation.
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_fechando_caixa + "...", 0, 0);

        new Thread ( () -> {

            // Without a connection nothing is sent, and the warning adds
            // msg_operacao_nao_permitida to the no-internet text.
            if( FuncoesGlobal.verificaConexao(Constantes.getCtxAtual()) == true ){

                try {

                    List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new Pair("metodo", "fecharCaixa"));
                    nameValuePairs.add(new Pair("cliente_conexao", mClienteConexao));
                    nameValuePairs.add(new Pair("versao_app", "4.0.25"));
                    nameValuePairs.add(new Pair("imei_dispositivo", Constantes.imei));
                    nameValuePairs.add(new Pair("cartao_tipo_pdv", Constantes.flagCartao));
                    nameValuePairs.add(new Pair("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));
                    nameValuePairs.add(new Pair("idioma_cliente", Constantes.IdiomaCliente));
                    // The code from the summary load. It is positive here because fecharCaixa is
                    // only called from the click handler that checked it.
                    nameValuePairs.add(new Pair("codigo_caixa_venda", Integer.toString(codigoCaixaVenda)));
                    nameValuePairs.add(new Pair("observacao_fechamento", mObservacao));
                    nameValuePairs.add(new Pair("valor_fechamento_dinheiro", vlReceberDinheiro));
                    nameValuePairs.add(new Pair("valor_fechamento_pix", vlReceberPix));
                    nameValuePairs.add(new Pair("valor_fechamento_moeda", vlReceberMoeda));
                    nameValuePairs.add(new Pair("valor_fechamento_pos", vlReceberPOS));
                    // qtd_cartao_fechamento is sent as 0 whatever the fields hold.
                    nameValuePairs.add(new Pair("qtd_cartao_fechamento", "0"));
                    nameValuePairs.add(new Pair("valor_abertura_fechamento", vlAbertura));
                    nameValuePairs.add(new Pair("valor_sangria_fechamento", vlSangria));
                    nameValuePairs.add(new Pair("imei_dispositivo", Constantes.imei));
                    nameValuePairs.add(new Pair("permite_login_mesmo_caixa", Integer.toString(Constantes.flag_permite_login_mesmo_caixa)));
                    nameValuePairs.add(new Pair("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    nameValuePairs.add(new Pair("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    nameValuePairs.add(new Pair("flag_utiliza_caixa_unico", Integer.toString(Constantes.flag_utiliza_caixa_unico)));

                    // Closing passes 60 * 1000, that is 60000, for both timeouts, twice the value
                    // used by the summary request.
                    String responseHttp = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nameValuePairs, 60 * 1000, 60 * 1000);

                    // Unlike the summary load, a null or not-found reply here only shows a
                    // warning; the screen stays and the close button remains usable.
                    if( responseHttp == null ){
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet, 0, 0);

                    } else if( responseHttp.contains("<h1>Object not found!</h1>") ){
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);

                    } else {

                        JSONArray arr = new JSONArray(responseHttp);
                        JSONObject jsonObj = new JSONObject(arr.getString(0));
                        // With valido 1, nothing is printed unless the reply carries
                        // textoImprimir.
                        if (jsonObj.getInt("valido") == 1) {

                            try {

                                // Trecho para a Impressão//

                                if (jsonObj.has("textoImprimir") ) {

                                    // The logo is printed unless logoImprimir is present and equal
                                    // to 0; for example, logoImprimir 2 still prints it. A
                                    // non-numeric logoImprimir makes getInt throw, and the
                                    // JSONException catch below reports it as msg_erro_imprimir
                                    // #001.
                                    boolean gerarLogo = true;
                                    if ( jsonObj.has("logoImprimir") ) {

                                        if( jsonObj.getInt("logoImprimir") == 0 ){
                                            gerarLogo = false;
                                        }

                                    }

                                    // getString returns the word null for a JSON null value, which
                                    // is why the check below also compares against that text.
                                    String mensagemImpressora = jsonObj.getString("textoImprimir");

                                    // A blank or literal "null" print text skips printing and goes
                                    // straight to the closure confirmation.
                                    if ( mensagemImpressora == null || mensagemImpressora.trim().equals("") || mensagemImpressora.trim().toLowerCase().equals("null") ) {
                                        mostrarFechamentoRealizado();
                                        return;
                                    }

                                    jsonObj.getString("mensagem");

                                    // permiteEnvioEmailImpressao equal to 1 shows the
                                    // print-or-email dialog on the UI thread and lets this worker
                                    // thread end. Any other value prints right here on the worker
                                    // thread and then shows the confirmation.
                                    if( Constantes.permiteEnvioEmailImpressao == 1 ) {
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                        // The lambdas below need an effectively final copy because
                                        // gerarLogo is reassigned above.
                                        boolean finalGerarLogo = gerarLogo;
                                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // The dialog is inflated and built from
                                                // Constantes.getCtxAtual(), so it attaches to the
                                                // activity the shared context names, which onCreate
                                                // and onResume set to this one.
                                                View viewDialog = ((Activity) Constantes.getCtxAtual()).getLayoutInflater().inflate(R.layout.dialog_envio_email_impressao, null);
                                                AlertDialog.Builder builder = new AlertDialog.Builder(Constantes.getCtxAtual());
                                                builder.setView(viewDialog);
                                                // Not cancelable, so back or an outside touch cannot
                                                // dismiss it. In this branch only the print and
                                                // email buttons are wired, and one of them must be
                                                // used.
                                                builder.setCancelable(false);

                                                AlertDialog dialog = builder.create();

                                                EditText edtEmail = (EditText) viewDialog.findViewById(R.id.edtEmail);
                                                LinearLayout btnImprimir = (LinearLayout) viewDialog.findViewById(R.id.btnImprimir);
                                                LinearLayout btnEnviarEmail = (LinearLayout) viewDialog.findViewById(R.id.btnEnviarEmail);

                                                // Printing can block, so after the choice dialog is
                                                // dismissed and the code 2 call shows the printing
                                                // text, it runs on a new thread. The confirmation is
                                                // posted back to the UI thread only after the print
                                                // call returns.
                                                btnImprimir.setOnClickListener( v -> {
                                                    System.gc();

                                                    dialog.dismiss();

                                                    FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.str_imprimindo + "...", 0, 0);

                                                    new Thread( new Runnable() {

                                                        @Override
                                                        public void run() {

                                                            FuncoesGlobal.impressaoPagseguro(Constantes.getCtxAtual(), "EasyPDV", mensagemImpressora, -1, finalGerarLogo, "", jsonObj);

                                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                                            FechamentoActivity.this.runOnUiThread(new Runnable() {

                                                                @Override
                                                                public void run() {

                                                                    try {

                                                                        FechamentoActivity.this.runOnUiThread( () -> {

                                                                            try {

                                                                                new AlertDialog.Builder(FechamentoActivity.this).setCancelable(false).setMessage(TextosIdiomas.msg_fechamento_caixa_realizado).setPositiveButton(TextosIdiomas.str_ok, (dialog, which) -> {

                                                                                    try {

                                                                                        // OK on the confirmation runs BD.limparBanco and
                                                                                        // deleteImagesFromApp before LoginActivity starts;
                                                                                        // CLEAR_TOP drops any screens above an existing
                                                                                        // LoginActivity, and finish closes this one.
                                                                                        Intent myIntent = new Intent(FechamentoActivity.this, LoginActivity.class);
                                                                                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                                                        BD.limparBanco(Constantes.getCtxAtual());
                                                                                        FuncoesGlobal.deleteImagesFromApp();
                                                                                        startActivity(myIntent);
                                                                                        finish();
                                                                                        ((Activity) Constantes.getCtxAtual()).overridePendingTransition(R.layout.anim_slide_in_right, R.layout.anim_slide_out_right);

                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }

                                                                                    System.gc();

                                                                                }).show();

                                                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }

                                                                        });


                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                }

                                                            });

                                                        }

                                                        private static void imprimirBox(String mensagem, boolean gerarLogo, JSONObject jsonObj) {

                                                            try {
                                                                FuncoesGlobal.impressaoAndroidBOX(Constantes.getCtxAtual(), mensagem, gerarLogo, "", jsonObj);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).start();
                                                });

                                                // Sending by email needs a non-empty address. An
                                                // empty field only shows a toast and keeps the
                                                // dialog open; the text is not trimmed, so an
                                                // address made only of spaces passes the check.
                                                btnEnviarEmail.setOnClickListener( v -> {
                                                    System.gc();

                                                    String email = edtEmail.getText().toString();

                                                    if( email.equals("") ){
                                                        FuncoesGlobal.showToast("Informe o Email para prosseguir.");
                                                    }else{

                                                        dialog.dismiss();

                                                        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Enviando Email...", 0, 0);

                                                        new Thread ( () -> {

                                                            // The logo choice is sent as the string 1 or 0.
                                                            String flagGerarLogoEnviarEmail = "0";

                                                            if( finalGerarLogo == true ){
                                                                flagGerarLogoEnviarEmail = "1";
                                                            }

                                                            // The email request reads the connection straight
                                                            // from Constantes rather than from mClienteConexao,
                                                            // and sends the print text, an empty qr_code,
                                                            // tipo_ambiente A and a subject built from the store
                                                            // name.
                                                            List nameValuePairs = new ArrayList();
                                                            nameValuePairs.add(new Pair("metodo", "impressaoEmail"));
                                                            nameValuePairs.add(new Pair("cliente_conexao", Constantes.getClienteConexao()));
                                                            nameValuePairs.add(new Pair("versao_app", "4.0.25"));
                                                            nameValuePairs.add(new Pair("imei_dispositivo", Constantes.imei));
                                                            nameValuePairs.add(new Pair("cartao_tipo_pdv", Constantes.flagCartao));
                                                            nameValuePairs.add(new Pair("idioma_cliente", Constantes.IdiomaCliente));
                                                            nameValuePairs.add(new Pair("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                                                            nameValuePairs.add(new Pair("tipo_ambiente", "A"));
                                                            nameValuePairs.add(new Pair("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                                                            nameValuePairs.add(new Pair("assunto", "Fechamento Caixa - " + Constantes.getNomeLoja()));
                                                            nameValuePairs.add(new Pair("email", email));
                                                            nameValuePairs.add(new Pair("texto_impressao", mensagemImpressora));
                                                            nameValuePairs.add(new Pair("qr_code", ""));
                                                            nameValuePairs.add(new Pair("gerar_logo", flagGerarLogoEnviarEmail));

                                                            // Uses the same 60000 values for both timeouts as
                                                            // the closing request.
                                                            String responseHttpEmail = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nameValuePairs, 60 * 1000, 60 * 1000);

                                                            // A null reply, an empty or null body after trimming
                                                            // and lowercasing, and the not-found page each end
                                                            // with a warning, the first two carrying the
                                                            // suffixes #004 and #005. No confirmation follows
                                                            // any of them, so the screen stays open with the
                                                            // choice dialog already closed.
                                                            if (responseHttpEmail == null) {
                                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #004", 0, 0);

                                                            } else {
                                                                if ( responseHttpEmail.trim().toLowerCase().equals("") || responseHttpEmail.trim().toLowerCase().equals("null")) {
                                                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #005", 0, 0);

                                                                } else if ( responseHttpEmail.contains("<h1>Object not found!</h1>") ) {
                                                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);

                                                                } else {
                                                                    // Any other body is parsed like the closing reply,
                                                                    // and its mensagem is shown as a toast. A parse
                                                                    // failure shows msg_erro_webservice #001, but in
                                                                    // both cases the confirmation dialog below is still
                                                                    // posted.
                                                                    try {

                                                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                                                        JSONArray arrImprimir = new JSONArray(responseHttpEmail);
                                                                        JSONObject jsonObjImprimir = new JSONObject(arrImprimir.getString(0));

                                                                        FuncoesGlobal.showToast(jsonObjImprimir.getString("mensagem"));

                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();

                                                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #001.", 0, 0);
                                                                    }

                                                                    FechamentoActivity.this.runOnUiThread( () -> {

                                                                        try {

                                                                            new AlertDialog.Builder(FechamentoActivity.this).setCancelable(false).setMessage(TextosIdiomas.msg_fechamento_caixa_realizado).setPositiveButton(TextosIdiomas.str_ok, (dialog1, which) -> {

                                                                                try {

                                                                                    Intent myIntent = new Intent(FechamentoActivity.this, LoginActivity.class);
                                                                                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                                                    BD.limparBanco(Constantes.getCtxAtual());
                                                                                    FuncoesGlobal.deleteImagesFromApp();
                                                                                    startActivity(myIntent);
                                                                                    finish();
                                                                                    ((Activity) Constantes.getCtxAtual()).overridePendingTransition(R.layout.anim_slide_in_right, R.layout.anim_slide_out_right);

                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();
                                                                                }

                                                                                System.gc();

                                                                            }).show();

                                                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                    });

                                                                }
                                                            }
                                                        }).start();
                                                    }

                                                });

                                                // After this dialog is posted, the closing thread
                                                // reaches the end of its branch and ends without
                                                // waiting for the choice.
                                                dialog.show();

                                            }

                                        });

                                    }else{

                                        // Prints on the closing worker thread itself; the
                                        // confirmation is posted only after the call returns.
                                        FuncoesGlobal.impressaoPagseguro(Constantes.getCtxAtual(), "EasyPDV", mensagemImpressora, -1, gerarLogo, "", jsonObj);

                                        runOnUiThread( () -> {

                                            try {

                                                new AlertDialog.Builder(FechamentoActivity.this).setCancelable(false).setMessage(TextosIdiomas.msg_fechamento_caixa_realizado).setPositiveButton(TextosIdiomas.str_ok, (dialog, which) -> {

                                                    try {

                                                        Intent myIntent = new Intent(FechamentoActivity.this, LoginActivity.class);
                                                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                        BD.limparBanco(Constantes.getCtxAtual());
                                                        FuncoesGlobal.deleteImagesFromApp();
                                                        startActivity(myIntent);
                                                        finish();
                                                        ((Activity) Constantes.getCtxAtual()).overridePendingTransition(R.layout.anim_slide_in_right, R.layout.anim_slide_out_right);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    System.gc();

                                                }).show();

                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        });

                                    }

                                } else {
                                    // A successful closing without textoImprimir skips printing
                                    // entirely.
                                    mostrarFechamentoRealizado();
                                }

                                // Fim Trecho para a Impressão//

                            } catch (JSONException e) {
                                // Catches JSON errors from the print block only. The suffix #001
                                // separates this branch from the #002 used when the closing is
                                // rejected.
                                e.printStackTrace();

                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_imprimir + " #001", 0, 0);

                            }

                        } else {
                            // A rejected closing, with valido other than 1, can still carry
                            // textoImprimir. That text is then printed or offered through the same
                            // choice dialog.
                            try {

                                // Trecho para a Impressão//

                                if (jsonObj.has("textoImprimir") ) {

                                    boolean gerarLogo = true;
                                    if ( jsonObj.has("logoImprimir") ) {

                                        if( jsonObj.getInt("logoImprimir") == 0 ){
                                            gerarLogo = false;
                                        }

                                    }

                                    String mensagemImpressora = jsonObj.getString("textoImprimir");

                                    // Same switch as in the accepted branch: 1 posts the choice
                                    // dialog, and any other value prints directly on this thread.
                                    if( Constantes.permiteEnvioEmailImpressao == 1 ) {
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                        boolean finalGerarLogo = gerarLogo;
                                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                View viewDialog = ((Activity) Constantes.getCtxAtual()).getLayoutInflater().inflate(R.layout.dialog_envio_email_impressao, null);
                                                AlertDialog.Builder builder = new AlertDialog.Builder(Constantes.getCtxAtual());
                                                builder.setView(viewDialog);
                                                builder.setCancelable(false);

                                                AlertDialog dialog = builder.create();

                                                EditText edtEmail = (EditText) viewDialog.findViewById(R.id.edtEmail);
                                                LinearLayout btnImprimir = (LinearLayout) viewDialog.findViewById(R.id.btnImprimir);
                                                // btnNaoImprimir is bound only in this branch; it
                                                // closes the dialog without printing or sending
                                                // anything.
                                                LinearLayout btnNaoImprimir = (LinearLayout) viewDialog.findViewById(R.id.btnNaoImprimir);
                                                LinearLayout btnEnviarEmail = (LinearLayout) viewDialog.findViewById(R.id.btnEnviarEmail);

                                                btnImprimir.setOnClickListener( v -> {
                                                    System.gc();

                                                    dialog.dismiss();

                                                    FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.str_imprimindo + "...", 0, 0);

                                                    new Thread( new Runnable() {

                                                        @Override
                                                        public void run() {

                                                            FuncoesGlobal.impressaoPagseguro(Constantes.getCtxAtual(), "EasyPDV", mensagemImpressora, -1, finalGerarLogo, "", jsonObj);

                                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                                            try {

                                                                FechamentoActivity.this.runOnUiThread( () -> {

                                                                    try {

                                                                        new AlertDialog.Builder(FechamentoActivity.this).setCancelable(false).setMessage(TextosIdiomas.msg_fechamento_caixa_realizado).setPositiveButton(TextosIdiomas.str_ok, (dialog, which) -> {

                                                                            try {

                                                                                Intent myIntent = new Intent(FechamentoActivity.this, LoginActivity.class);
                                                                                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                                                BD.limparBanco(Constantes.getCtxAtual());
                                                                                FuncoesGlobal.deleteImagesFromApp();
                                                                                startActivity(myIntent);
                                                                                finish();
                                                                                ((Activity) Constantes.getCtxAtual()).overridePendingTransition(R.layout.anim_slide_in_right, R.layout.anim_slide_out_right);

                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }

                                                                            System.gc();

                                                                        }).show();

                                                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                });

                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                        }

                                                        private static void imprimirBox(String mensagem, boolean gerarLogo, JSONObject jsonObj) {

                                                            try {
                                                                FuncoesGlobal.impressaoAndroidBOX(Constantes.getCtxAtual(), mensagem, gerarLogo, "", jsonObj);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).start();

                                                });

                                                btnNaoImprimir.setOnClickListener( v -> {
                                                    System.gc();

                                                    dialog.dismiss();

                                                });

                                                btnEnviarEmail.setOnClickListener( v -> {
                                                    System.gc();

                                                    String email = edtEmail.getText().toString();

                                                    if( email.equals("") ){
                                                        FuncoesGlobal.showToast("Informe o Email para prosseguir.");
                                                    }else{

                                                        dialog.dismiss();

                                                        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Enviando Email...", 0, 0);

                                                        new Thread ( () -> {

                                                            String flagGerarLogoEnviarEmail = "0";

                                                            if( finalGerarLogo == true ){
                                                                flagGerarLogoEnviarEmail = "1";
                                                            }

                                                            List nameValuePairs = new ArrayList();
                                                            nameValuePairs.add(new Pair("metodo", "impressaoEmail"));
                                                            nameValuePairs.add(new Pair("cliente_conexao", Constantes.getClienteConexao()));
                                                            nameValuePairs.add(new Pair("versao_app", "4.0.25"));
                                                            nameValuePairs.add(new Pair("imei_dispositivo", Constantes.imei));
                                                            nameValuePairs.add(new Pair("cartao_tipo_pdv", Constantes.flagCartao));
                                                            nameValuePairs.add(new Pair("idioma_cliente", Constantes.IdiomaCliente));
                                                            nameValuePairs.add(new Pair("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                                                            nameValuePairs.add(new Pair("tipo_ambiente", "A"));
                                                            nameValuePairs.add(new Pair("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                                                            nameValuePairs.add(new Pair("assunto", "Fechamento Caixa - " + Constantes.getNomeLoja()));
                                                            nameValuePairs.add(new Pair("email", email));
                                                            nameValuePairs.add(new Pair("texto_impressao", mensagemImpressora));
                                                            nameValuePairs.add(new Pair("qr_code", ""));
                                                            nameValuePairs.add(new Pair("gerar_logo", flagGerarLogoEnviarEmail));

                                                            String responseHttpEmail = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), nameValuePairs, 60 * 1000, 60 * 1000);

                                                            if (responseHttpEmail == null) {
                                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #004", 0, 0);

                                                            } else {
                                                                if ( responseHttpEmail.trim().toLowerCase().equals("") || responseHttpEmail.trim().toLowerCase().equals("null")) {
                                                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #005", 0, 0);

                                                                } else if (responseHttpEmail.contains("<h1>Object not found!</h1>")) {
                                                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);

                                                                } else {
                                                                    try {

                                                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                                                        JSONArray arrImprimir = new JSONArray(responseHttpEmail);
                                                                        JSONObject jsonObjImprimir = new JSONObject(arrImprimir.getString(0));

                                                                        FuncoesGlobal.showToast(jsonObjImprimir.getString("mensagem"));

                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();

                                                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #001.", 0, 0);
                                                                    }

                                                                    FechamentoActivity.this.runOnUiThread( () -> {

                                                                        try {

                                                                            new AlertDialog.Builder(FechamentoActivity.this).setCancelable(false).setMessage(TextosIdiomas.msg_fechamento_caixa_realizado).setPositiveButton(TextosIdiomas.str_ok, (dialog1, which) -> {

                                                                                try {

                                                                                    Intent myIntent = new Intent(FechamentoActivity.this, LoginActivity.class);
                                                                                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                                                    BD.limparBanco(Constantes.getCtxAtual());
                                                                                    FuncoesGlobal.deleteImagesFromApp();
                                                                                    startActivity(myIntent);
                                                                                    finish();
                                                                                    ((Activity) Constantes.getCtxAtual()).overridePendingTransition(R.layout.anim_slide_in_right, R.layout.anim_slide_out_right);

                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();
                                                                                }

                                                                                System.gc();

                                                                            }).show();

                                                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                    });

                                                                }
                                                            }
                                                        }).start();
                                                    }

                                                });

                                                dialog.show();

                                            }

                                        });

                                    }else {

                                        // Without the email option, the text is printed here on
                                        // the worker thread, and the thread then goes on to show
                                        // the server's mensagem.
                                        FuncoesGlobal.impressaoPagseguro(Constantes.getCtxAtual(), "EasyPDV", mensagemImpressora, -1, gerarLogo, "", jsonObj);

                                    }

                                }

                                // Fim Trecho para a Impressão//

                            } catch (JSONException e) {
                                // Reports msg_erro_imprimir #002 and returns, so the mensagem
                                // warning below is not shown after a print-block failure.
                                e.printStackTrace();

                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_imprimir + " #002", 0, 0);

                                return;
                            }

                            // Runs right after the choice dialog is posted, without waiting for
                            // the user's pick, or after a direct print, or when no print text
                            // came. The server's mensagem is then shown as a warning, and a
                            // missing mensagem throws and falls to the outer catch.
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonObj.getString("mensagem"), 0, 0);

                        }

                    }

                } catch (Exception e) {
                    // Catches everything else from the request and its parsing, such as invalid
                    // JSON or a missing valido, and shows msg_erro_webservice.
                    e.printStackTrace();

                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice, 0, 0);

                }

            }else{
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);

            }

        } ).start();

    }

    /**
     * Shared confirmation for a successful closing with no usable print text. It posts itself to
     * the UI thread, so the worker thread in fecharCaixa can call it directly. OK runs
     * BD.limparBanco and deleteImagesFromApp, then opens LoginActivity with CLEAR_TOP and finishes
     * this screen.
     */
    private void mostrarFechamentoRealizado(){
        runOnUiThread( () -> {
            try {
                new AlertDialog.Builder(FechamentoActivity.this).setCancelable(false).setMessage(TextosIdiomas.msg_fechamento_caixa_realizado).setPositiveButton(TextosIdiomas.str_ok, (dialog, which) -> {
                    try {
                        Intent myIntent = new Intent(FechamentoActivity.this, LoginActivity.class);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        BD.limparBanco(Constantes.getCtxAtual());
                        FuncoesGlobal.deleteImagesFromApp();
                        startActivity(myIntent);
                        finish();
                        ((Activity) Constantes.getCtxAtual()).overridePendingTransition(R.layout.anim_slide_in_right, R.layout.anim_slide_out_right);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.gc();
                }).show();
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void verificarJustaInicializado(){
    }

}
