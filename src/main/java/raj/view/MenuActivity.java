/*
 * Builds the main menu screen and wires it to the shared static state in Constantes. Creation
 * first records this activity as the current context, fixes the orientation and, when
 * baixar_imagens is 1, starts a background thread. That thread downloads and unpacks image zips
 * and then tells the web service the images arrived, so the flag is cleared. The rest of onCreate
 * fills the user and date labels, loads the logo and attaches handlers for logout, exit, password
 * change and the cash, closing, report and inventory screens. An observable kept in Constantes
 * re-runs verificaBtnAtualizarDados whenever it notifies, showing or hiding the data-update
 * button.
 */
package raj.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

import raj.banco.BD;
import raj.controller.BloqueioTeclasActivityMenu;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.TextosIdiomas;
import raj.observable.ObservableAtualizarDados;

import rajtecnologia.pdv.R;

/**
 * Menu screen. Its behaviour is driven almost entirely by static flags in Constantes that are read
 * during onCreate, so changing a flag after creation does not alter buttons that are already
 * shown.
 */
public class MenuActivity extends BloqueioTeclasActivityMenu {
    /**
     * Each navigation click handler disables all four icons before leaving, so a second tap cannot
     * start a second screen while the first one is opening. All four are assigned in onCreate
     * before any click can arrive.
     */
    private ImageView ivFechamento, ivCaixa, ivInventario, ivRelatorio;
    private RelativeLayout areaBtnFechamento;
    private EditText txtSenha;
    private LinearLayout blockScreenTouch;
    /**
     * Set to true only by the outer download thread when it catches an exception.
     */
    private boolean falhaDownload = false;
    /**
     * Sent as the cliente_conexao parameter in every web service call made from this screen.
     */
    private String mClienteConexao = null;
    private Button btnAtualizarDados;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Must run before anything else, because the dialog handler, the download thread, Glide
        // and the inventory dialog's inflater all take the context from Constantes.getCtxAtual().
        Constantes.setCtxAtual(this);
        blockScreenTouch = findViewById(R.id.blockScreenTouch);
        // A value of 0 selects landscape; any other value selects portrait.
        if (Constantes.flagOrientacaoTela == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        System.gc();
        mClienteConexao = Constantes.getClienteConexao();
        // Normalized to an empty string so the POST parameter built from it is never null.
        if (mClienteConexao == null) {
            mClienteConexao = "";
        }
        //fechar o dialog
        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

        // Both counters restart at zero each time the menu is created.
        Constantes.qtdAnteriorIFOOD = 0;
        Constantes.qtdAnteriorUBER = 0;

        // Image download runs only when baixar_imagens is exactly 1. Otherwise the else branch
        // simply hides the touch-blocking overlay right away.
        if (Constantes.baixar_imagens == 1) {
            new Thread(() -> {
                try {
                    // Starts out optimistic. Every failure path below sets it to false, and the
                    // final check reads it to decide whether the server should be told the
                    // download finished.
                    Constantes.imagensBaixadasSucesso = true;
                    if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                        //BAIXAR ARQUIVOS
                        if (Constantes.flag_tem_foto_produto == 1 && Constantes.flag_nao_carregar_imgs_clique_visualiza == 0) {
                            // The server file name is built from the user code, so user 42 fetches
                            // "zip_prod_42.zip". It is saved under the temporary name that
                            // unpackZip reads below, and the two names must stay in step.
                            FuncoesGlobal.baixarArquivoImagensProduto("zip_prod_" + Constantes.getCodUsuario() + ".zip",
                                    "zip_temp_img_prod.zip", true);
                        }
                        // Category images depend only on flag_tem_foto_tipo_produto. Each
                        // extraction step below repeats the same condition as its download, so a
                        // zip is unpacked only if it was fetched.
                        if (Constantes.flag_tem_foto_tipo_produto == 1) {
                            FuncoesGlobal.baixarArquivoImagensCategoriasProduto("zip_categ_prod_" + Constantes.getCodUsuario() + ".zip",
                                    "zip_temp_img_categ_prod.zip", true);
                        }
                        // Channel images follow the same pattern: a per-user server file saved
                        // under a fixed temporary name.
                        if (Constantes.flag_tem_foto_canal == 1) {
                            FuncoesGlobal.baixarArquivoImagensCanal("zip_canal_prod_" + Constantes.getCodUsuario() + ".zip",
                                    "zip_temp_img_canal.zip", true);
                        }
                        System.gc();
                        //descompactar arquivos
                        try {
                            //ATIVA DIALOG
                            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_extraindo_arquivos, 0, 0);
                            //EXTRAIR
                            if (Constantes.flag_tem_foto_produto == 1 && Constantes.flag_nao_carregar_imgs_clique_visualiza == 0) {
                                // Each archive is unpacked into its own folder: product, product
                                // type or channel images.
                                FuncoesGlobal.unpackZip(Constantes.getPathImagemProduto(), "zip_temp_img_prod.zip");
                            }
                            if (Constantes.flag_tem_foto_tipo_produto == 1) {
                                FuncoesGlobal.unpackZip(Constantes.getPathImagemTipoProduto(), "zip_temp_img_categ_prod.zip");
                            }
                            if (Constantes.flag_tem_foto_canal == 1) {
                                FuncoesGlobal.unpackZip(Constantes.getPathImagemCanal(), "zip_temp_img_canal.zip");
                            }
                        } catch (Exception e) {
                            // A failed extraction keeps baixar_imagens at 1, because the success
                            // check below is skipped. The download is therefore attempted again
                            // the next time the menu is created.
                            e.printStackTrace();
                            Constantes.imagensBaixadasSucesso = false;
                            //fechar o dialog
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Falha ao extrair imagens.", 0, 0);
                        }
                        //fechar o dialog
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        System.gc();
                    } else {
                        // With no connection nothing is downloaded, and the flag stays set for a
                        // later attempt.
                        Constantes.imagensBaixadasSucesso = false;
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet, 0, 0);
                    }
                    //limpar o cache
                    FuncoesGlobal.deleteCache(this);
                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> blockScreenTouch.setVisibility(View.GONE));
                    //DISPARAR A ATUALIZAR FLAG IMAGENS CASO ELA TENHA SIDO BAIXADA COM SUCESSO
                    if (Constantes.imagensBaixadasSucesso && Constantes.baixar_imagens == 1) {
                        //fechar o dialog
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        //ATIVA DIALOG
                        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando + "...", 0, 0);
                        //disparar a atualização da flag
                        new Thread(() -> {
                            // This nested thread sends atualizarFlagImagensBaixadas. It only runs
                            // after the downloads and extractions in the enclosing thread have
                            // finished.
                            if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                                String result_metodo;
                                try {
                                    List<Pair<String, String>> nameValuePairs = new ArrayList<>();
                                    nameValuePairs.add(new Pair<>("metodo", "atualizarFlagImagensBaixadas"));
                                    nameValuePairs.add(new Pair<>("cliente_conexao", mClienteConexao));
                                    nameValuePairs.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                                    nameValuePairs.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                                    nameValuePairs.add(new Pair<>("imei_dispositivo", Constantes.imei));
                                    // The request is posted with two timeout values of 20000. The
                                    // result is null on a connection failure, which is the first
                                    // case checked below.
                                    result_metodo = FuncoesGlobal.executeHttptPostDataTimeOut(
                                            Constantes.getURLWebService(), nameValuePairs, 20000, 20000);
                                    // The reply is handled in three cases: null means no server
                                    // reply, a body holding the HTML not-found heading means the
                                    // service URL does not exist, and anything else is parsed as
                                    // JSON.
                                    if (result_metodo == null) {
                                        //fechar o dialog
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                                TextosIdiomas.msg_falha_conexao_servidor + " - " + TextosIdiomas.msg_verifique_internet, 0, 0);
                                    } else if (result_metodo.contains("<h1>Object not found!</h1>")) {
                                        //fechar o dialog
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                                TextosIdiomas.msg_url_inexistente, 0, 0);
                                    } else {
                                        // The reply is a JSON array whose first element is itself
                                        // the text of an object. For example, ["{\"valido\":1}"]
                                        // gives an inner object with valido 1.
                                        JSONArray jsonArray = new JSONArray(result_metodo);
                                        JSONObject jsonObject_metodo = new JSONObject(jsonArray.getString(0));
                                        //fechar o dialog
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        // Only valido equal to 1 clears baixar_imagens. That makes
                                        // the next onCreate skip the whole download block; any
                                        // other value shows the server's mensagem.
                                        if (jsonObject_metodo.getInt("valido") == 1) {
                                            //colocar a flag no false
                                            Constantes.baixar_imagens = 0;
                                        } else {
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonObject_metodo.getString("mensagem"), 0, 0);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Invalid JSON, an empty array or a missing valido or mensagem
                                    // key all end here with the generic web service error.
                                    e.printStackTrace();
                                    //fechar o dialog
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                            TextosIdiomas.msg_erro_webservice + " - " + TextosIdiomas.msg_tente_novamente, 0, 0);
                                }
                            } else {
                                //fechar o dialog
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                        TextosIdiomas.msg_sem_conexao_internet, 0, 0);
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    // Any exception in the download thread hides the overlay, marks the failure
                    // and recreates this activity. The new instance runs onCreate again with
                    // baixar_imagens still 1.
                    Constantes.imagensBaixadasSucesso = false;
                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> blockScreenTouch.setVisibility(View.GONE));
                    e.printStackTrace();
                    falhaDownload = true;
                    // startActivity and finish are posted to the UI thread, because this code runs
                    // on the background download thread.
                    runOnUiThread(() -> {
                        startActivity(new Intent(MenuActivity.this, MenuActivity.class));
                        finish();
                    });
                }
            }).start();
        } else {
            ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> blockScreenTouch.setVisibility(View.GONE));
        }
        // Reads the field as it stands when onCreate reaches this point, without waiting for the
        // download thread; on a new instance it still holds its initial false.
        if (falhaDownload) {
            startActivity(new Intent(this,MenuActivity.class));
            finish();
        } else {
            //FLAG -> NÃO É MAIS O PRIMEIRO LOGIN APÓS A ATIVAÇÃO
            Constantes.flagPrimeiroLogin = false;
            // The screen settings run whether or not the image download is still in progress.
            Constantes.permiteAtualizarDadosFCM = true;
            TextView usuario = findViewById(R.id.textUsuario);
            usuario.setText(TextosIdiomas.str_usuario + ": " + Constantes.getLoginUsuario());
            TextView data = findViewById(R.id.textDataHora);
            // Only the date is shown, in day/month/year form, even though the label names date and
            // time.
            data.setText(TextosIdiomas.str_data_hora + ": " + FuncoesGlobal.getDataAtual("dd/MM/yyyy") + " ");

            // The logo is loaded only if its file exists. With disk and memory caching turned off,
            // Glide re-reads the file each time, so a replaced logo shows up, and a failed load
            // falls back to img_marca.
            if (Constantes.logoCliente.exists()) {
                ImageView img = findViewById(R.id.imageView2);
                Glide.with(Constantes.getCtxAtual())
                        .load(Constantes.logoCliente)
                        .error(R.drawable.img_marca)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(img);

            }
            // The close button asks for confirmation and then logs out, which clears the local
            // database and opens LoginActivity.
            ImageView btn = findViewById(R.id.imageFechar);
            btn.setOnClickListener(arg0 -> {
                new AlertDialog.Builder(MenuActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(TextosIdiomas.str_pergunta)
                        .setMessage(TextosIdiomas.msg_sair_sistema)
                        .setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> {
                            // With a single shared cashier on a point of sale without a cash
                            // register, the server must confirm the logout before local data is
                            // erased. In every other setup the database is cleared at once.
                            if (Constantes.flag_utiliza_caixa_unico == 1 && Constantes.flag_is_pdv_sem_caixa == 1) {
                                //ATIVA DIALOG
                                FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando + "...", 0, 0);
                                //deslogar o PDV no servidor
                                new Thread(() -> {
                                    if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                                        String result_metodo;
                                        try {
                                            List<Pair<String, String>> nameValuePairs = new ArrayList<>();
                                            // The server call is named
                                            // deslogarPdvSemCaixaAssociado; its parameters match
                                            // the other calls plus the device identifier.
                                            nameValuePairs.add(new Pair<>("metodo", "deslogarPdvSemCaixaAssociado"));
                                            nameValuePairs.add(new Pair<>("cliente_conexao", mClienteConexao));
                                            nameValuePairs.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                                            nameValuePairs.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                                            nameValuePairs.add(new Pair<>("imei_dispositivo", Constantes.imei));
                                            result_metodo = FuncoesGlobal.executeHttptPostDataTimeOut(
                                                    Constantes.getURLWebService(), nameValuePairs, 20000, 20000);
                                            if (result_metodo == null) {
                                                //fechar o dialog
                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                                        TextosIdiomas.msg_falha_conexao_servidor + " - " + TextosIdiomas.msg_verifique_internet, 0, 0);
                                            } else if (result_metodo.contains("<h1>Object not found!</h1>")) {
                                                //fechar o dialog
                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                                        TextosIdiomas.msg_url_inexistente, 0, 0);
                                            } else {
                                                JSONArray jsonArray = new JSONArray(result_metodo);
                                                JSONObject jsonObject_metodo = new JSONObject(jsonArray.getString(0));
                                                //fechar o dialog
                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                // Only valido 1 clears the database and leaves the
                                                // menu. On any other value, or on any failure path,
                                                // the user stays here with local data untouched.
                                                if (jsonObject_metodo.getInt("valido") == 1) {
                                                    //Limpar Banco de Dados
                                                    BD.limparBanco(this);
                                                    MenuActivity.this.startActivity(new Intent(MenuActivity.this, LoginActivity.class));
                                                    finish();
                                                } else {
                                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, jsonObject_metodo.getString("mensagem"), 0, 0);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            //fechar o dialog
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                                    TextosIdiomas.msg_erro_webservice + " - " + TextosIdiomas.msg_tente_novamente, 0, 0);
                                        }
                                    } else {
                                        //fechar o dialog
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                                TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                                    }
                                }).start();
                            } else {
                                //Limpar Banco de Dados
                                BD.limparBanco(this);
                                MenuActivity.this.startActivity(new Intent(MenuActivity.this, LoginActivity.class));
                                finish();
                            }
                        })
                        .setNegativeButton(TextosIdiomas.str_nao, (dialog, which) -> {
                            // Declining only closes the dialog, and the session continues.
                            System.gc();
                        }).show();
            });
            // The version label is built from fixed text, and tapping it offers to end the
            // application.
            String text = "v.";
            text += "4.0.25";
            TextView txtVersao = findViewById(R.id.textViewVersao);
            txtVersao.setText(text);
            txtVersao.setOnClickListener(arg0 -> {
                new AlertDialog.Builder(MenuActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(TextosIdiomas.str_pergunta)
                        .setMessage("Deseja finalizar o aplicativo?")
                        .setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> {
                            // System.exit(0) ends the whole process immediately without finishing
                            // activities, so nothing from onPause or onDestroy is guaranteed to
                            // run.
                            System.exit(0);
                        })
                        .setNegativeButton(TextosIdiomas.str_nao, (dialog, which) -> {
                            System.gc();
                        }).show();
            });
            // The password dialog is built in code: a bold prompt, a password field and a blank
            // spacer line stacked vertically.
            ImageView btnSenha = findViewById(R.id.imageSenha);
            btnSenha.setOnClickListener(v -> {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MenuActivity.this);
                alertDialogBuilder.setTitle(TextosIdiomas.str_alterar_senha.toUpperCase());
                LinearLayout layout = new LinearLayout(MenuActivity.this);
                layout.setOrientation(LinearLayout.VERTICAL);
                // CENTER already covers both horizontal and vertical centering, so the other two
                // gravity flags add nothing further.
                layout.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                TextView txtNumero = new TextView(MenuActivity.this);
                txtNumero.setText(Html.fromHtml("<b>" + TextosIdiomas.msg_informe_nova_senha + ":</b>"));
                txtNumero.setTextSize(22);
                layout.addView(txtNumero, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // The field is replaced each time the dialog opens. The OK handler reads the
                // field, so it always sees the EditText of the most recent dialog.
                txtSenha = new EditText(MenuActivity.this);
                // The password variation flag combined with the text class masks the typed
                // characters.
                txtSenha.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                txtSenha.setHint("");
                txtSenha.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                // Applies the shared on-screen keyboard handling to this field.
                FuncoesGlobal.verificarTecladoVirtualEditText(txtSenha);
                layout.addView(txtSenha, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView txtEspaco = new TextView(MenuActivity.this);
                txtEspaco.setText(" ");
                txtEspaco.setTextSize(18);
                layout.addView(txtEspaco, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                alertDialogBuilder.setView(layout);
                alertDialogBuilder.setPositiveButton(TextosIdiomas.str_ok, (dialog, arg1) -> {
                    // The text is read on the UI thread before any background work starts, and the
                    // captured string is what gets sent later.
                    String textSenha = txtSenha.getText().toString();
                    //Validar Dados
                    if (textSenha.equals("")) {
                        // An empty entry is refused without contacting the server. Only the exact
                        // empty string is caught, so a password made only of spaces passes this
                        // check.
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                TextosIdiomas.msg_informe_senha + " - " + TextosIdiomas.msg_operacao_nao_realizada, 0, 0);
                        dialog.dismiss();
                    } else {
                        // A second confirmation dialog appears before the new password is sent.
                        new AlertDialog.Builder(MenuActivity.this)
                                .setTitle(TextosIdiomas.str_pergunta)
                                .setMessage(TextosIdiomas.msg_confirmar_alterar_senha)
                                .setPositiveButton(TextosIdiomas.str_sim, (dialog1, arg11) -> {
                                    //ATIVA DIALOG
                                    FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando + "...", 0, 0);
                                    //enviar a nova senha ao servidor
                                    new Thread(() -> {
                                        if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                                            String result_metodo;
                                            try {
                                                List<Pair<String, String>> nameValuePairs = new ArrayList<>();
                                                nameValuePairs.add(new Pair<>("metodo", "atualizarSenha"));
                                                nameValuePairs.add(new Pair<>("cliente_conexao", mClienteConexao));
                                                nameValuePairs.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                                                // The new password travels as the "senha" parameter
                                                // alongside the usual connection, language, user and
                                                // device fields.
                                                nameValuePairs.add(new Pair<>("senha", textSenha));
                                                nameValuePairs.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                                                nameValuePairs.add(new Pair<>("imei_dispositivo", Constantes.imei));
                                                result_metodo = FuncoesGlobal.executeHttptPostDataTimeOut(
                                                        Constantes.getURLWebService(), nameValuePairs, 20000, 20000);
                                                if (result_metodo == null) {
                                                    //fechar o dialog
                                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                                            TextosIdiomas.msg_falha_conexao_servidor + " - " + TextosIdiomas.msg_verifique_internet, 0, 0);
                                                } else if (result_metodo.contains("<h1>Object not found!</h1>")) {
                                                    //fechar o dialog
                                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                                            TextosIdiomas.msg_url_inexistente, 0, 0);
                                                } else {
                                                    // Unlike the other calls, this one does not check
                                                    // valido. Any reply that parses as JSON simply shows
                                                    // the server's mensagem, whether the change
                                                    // succeeded or not.
                                                    JSONArray jsonArray = new JSONArray(result_metodo);
                                                    JSONObject jsonObject_metodo = new JSONObject(jsonArray.getString(0));
                                                    //fechar o dialog
                                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                                            jsonObject_metodo.getString("mensagem"), 0, 0);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                //fechar o dialog
                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                                        TextosIdiomas.msg_erro_webservice + " - " + TextosIdiomas.msg_tente_novamente, 0, 0);
                                            }
                                        } else {
                                            //fechar o dialog
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                                    TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                                        }
                                    }).start();
                                })
                                .setNegativeButton(TextosIdiomas.str_nao, (dialog1, which) -> {
                                    // do nothing!
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                });
                // The back button only closes the dialog, so nothing is sent.
                alertDialogBuilder.setNeutralButton(TextosIdiomas.str_voltar, (dialog, arg1) -> dialog.dismiss());
                alertDialogBuilder.show();
            });
            // Opening the cash screen first clears the current sale data on a background thread,
            // then starts CaixaActivity and finishes the menu.
            ivCaixa = findViewById(R.id.ivCaixa);
            ivCaixa.setOnClickListener(v -> {
                //ATIVA DIALOG
                FuncoesGlobal.AtivaDialogHandler(2, "", TextosIdiomas.str_aguarde, 0, 0);
                //bloquear botões
                ivCaixa.setEnabled(false);
                ivFechamento.setEnabled(false);
                ivRelatorio.setEnabled(false);
                ivInventario.setEnabled(false);
                new Thread(() -> {
                    // limparDadosVenda(true) finishes before the new activity is requested, so
                    // CaixaActivity starts with the sale data already reset.
                    CaixaActivity.limparDadosVenda(true);
                    startActivity(new Intent(MenuActivity.this, CaixaActivity.class));
                    finish();
                }).start();
                System.gc();
            });
            // The icon stays visible only when menu_caixa is exactly 1; any other value hides it.
            if (Constantes.menu_caixa != 1) {
                ivCaixa.setVisibility(View.GONE);
            }
            // The closing icon skips the waiting dialog that the other icons show, and just
            // disables the buttons and opens FechamentoActivity.
            ivFechamento = findViewById(R.id.ivFechamento);
            ivFechamento.setOnClickListener(v -> {
                //bloquear botões
                ivCaixa.setEnabled(false);
                ivFechamento.setEnabled(false);
                ivRelatorio.setEnabled(false);
                ivInventario.setEnabled(false);
                new Thread(() -> {
                    startActivity(new Intent(MenuActivity.this, FechamentoActivity.class));
                    finish();
                }).start();
            });
            // menu_fechamento hides only the icon. The surrounding area is handled separately
            // below.
            if (Constantes.menu_fechamento != 1) {
                ivFechamento.setVisibility(View.GONE);
            }
            //BOTÃO FECHAMENTO DE CAIXA
            areaBtnFechamento = findViewById(R.id.areaBtnFechamento);
            // On a point of sale without a cash register, the whole closing area is hidden
            // regardless of menu_fechamento.
            if (Constantes.flag_is_pdv_sem_caixa == 1) {
                areaBtnFechamento.setVisibility(View.GONE);
            }
            //RELATORIOS
            ivRelatorio = findViewById(R.id.ivRelatorio);
            // The reports icon shows the waiting dialog, disables all four icons and opens
            // RelatorioActivity.
            ivRelatorio.setOnClickListener(v -> {
                //ATIVA DIALOG
                FuncoesGlobal.AtivaDialogHandler(2, "", TextosIdiomas.str_aguarde, 0, 0);
                //bloquear botões
                ivCaixa.setEnabled(false);
                ivFechamento.setEnabled(false);
                ivRelatorio.setEnabled(false);
                ivInventario.setEnabled(false);
                new Thread(() -> {
                    startActivity(new Intent(MenuActivity.this, RelatorioActivity.class));
                    finish();
                }).start();
            });
            // Both the area and the icon are hidden when menu_relatorio is not 1.
            if (Constantes.menu_relatorio != 1) {
                RelativeLayout btnRelatorio = findViewById(R.id.areaBtnRelatorio);
                btnRelatorio.setVisibility(View.GONE);
                ivRelatorio.setVisibility(View.GONE);
            }
            //INVENTARIO CONTAGEM
            ivInventario = findViewById(R.id.ivInventario);
            // The inventory icon opens a dialog from dialog_selecionar_tipo_inventario. There the
            // daily button opens InventarioDiarioActivity, the monthly button opens
            // InventarioActivity, and the X button only closes the dialog.
            ivInventario.setOnClickListener(v -> {
                //Inflate the dialog with custom view
                Activity activity = (Activity) Constantes.getCtxAtual();
                LayoutInflater inflater = activity.getLayoutInflater();
                // The view is inflated with no parent and then handed to the dialog builder, which
                // places it in the dialog.
                View mView = inflater.inflate(R.layout.dialog_selecionar_tipo_inventario, null);
                //Alert Dialog Builder
                AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
                builder.setView(mView);
                builder.setCancelable(true);
                //Create AlertDialog
                AlertDialog dialog = builder.create();
                //Botão Diário
                Button btnDiario = mView.findViewById(R.id.btnDiario);
                // The daily choice closes the selection dialog before disabling the icons, so that
                // dialog is gone before the screen changes.
                btnDiario.setOnClickListener(v1 -> {
                    //ATIVA DIALOG
                    FuncoesGlobal.AtivaDialogHandler(2, "", TextosIdiomas.str_aguarde, 0, 0);
                    //fechar dialog
                    dialog.dismiss();
                    //bloquear botões
                    ivCaixa.setEnabled(false);
                    ivFechamento.setEnabled(false);
                    ivRelatorio.setEnabled(false);
                    ivInventario.setEnabled(false);
                    new Thread(() -> {
                        startActivity(new Intent(MenuActivity.this, InventarioDiarioActivity.class));
                        finish();
                    }).start();
                });
                //Botão Mensal
                Button btnMensal = mView.findViewById(R.id.btnMensal);
                // The monthly choice follows the same steps as the daily one but opens
                // InventarioActivity.
                btnMensal.setOnClickListener(v12 -> {
                    //ATIVA DIALOG
                    FuncoesGlobal.AtivaDialogHandler(2, "", TextosIdiomas.str_aguarde, 0, 0);
                    //fechar dialog
                    dialog.dismiss();
                    //bloquear botões
                    ivCaixa.setEnabled(false);
                    ivFechamento.setEnabled(false);
                    ivRelatorio.setEnabled(false);
                    ivInventario.setEnabled(false);
                    new Thread(() -> {
                        startActivity(new Intent(MenuActivity.this, InventarioActivity.class));
                        finish();
                    }).start();
                });
                //Botão X (fechar)
                ImageView imgFechar = mView.findViewById(R.id.imgFechar);
                // Closing with X leaves every icon enabled, because nothing was started.
                imgFechar.setOnClickListener(v1 -> dialog.dismiss());
                //showing the AlertDialog
                dialog.show();
            });
            // Only the area is hidden, and the icon goes with it because it sits inside.
            if (Constantes.menu_inventario != 1) {
                RelativeLayout btnInventario = findViewById(R.id.areaBtnInventario);
                btnInventario.setVisibility(View.GONE);
            }
            // The button must be assigned before verificaBtnAtualizarDados and before the observer
            // is registered, because both touch it.
            btnAtualizarDados = findViewById(R.id.btnAtualizarDados);
            //verificar se o botão será exibido ou não
            verificaBtnAtualizarDados();
            btnAtualizarDados.setOnClickListener(arg0 -> {
                try {
                    // Pressing the button starts a data update only when temAtualizacaoBanco is
                    // exactly 1. Otherwise any open dialog is closed and a no-data warning is
                    // shown.
                    if (Constantes.temAtualizacaoBanco == 1) {
                        // The connection string, 0 and this activity are passed to the shared
                        // update routine.
                        FuncoesGlobal.metodoAtualizarDadosPDV(mClienteConexao, 0, this);
                    } else {
                        //fechar o dialog
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Não existe dados disponiveis para atualização.", 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.gc();
            });
            //FORÇAR O PAREAMENTO
            if (Constantes.impressora_utilizada == 1 && Constantes.printerPrinoliaRede == null) {
                // Printer pairing is forced only when impressora_utilizada is 1 and no network
                // printer object exists yet, using the stored MAC address.
                FuncoesGlobal.parearImpressoraPrinoliaRede(Constantes.getCtxAtual(), Constantes.macImpressora);
            }
            //OBSERVABLE
            Constantes.observableAtualizarDados = new ObservableAtualizarDados();
            // Each onCreate replaces the shared observable with a new one holding only this
            // activity's observer. Observers attached by earlier instances are then no longer
            // reached through Constantes.
            Constantes.observableAtualizarDados.addObserver(observerAtualizarDados);
            // The other shared observables are cleared, so anything that notifies through them
            // finds null while the menu is in front.
            Constantes.observableMesa = null;
            Constantes.observableQtdPedidosDelivery = null;
            Constantes.observableImpressaoVirtual = null;
            Constantes.observableCustomProgress = null;
            //GUARDAR INFORMAÇÃO E USUARIO LOGADO
            Constantes.flagLogado = true;
            // The user is marked as logged in only after the whole screen has been set up.
            System.gc();
        }
    }
    /**
     * Ignores the observable and the argument it receives. Every notification simply re-checks
     * temAtualizacaoBanco and updates the button.
     */
    private final Observer observerAtualizarDados = (observable, o) -> {
        try {
            verificaBtnAtualizarDados();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    };
    /**
     * The visibility change is posted to the UI thread, because notifications can come from any
     * thread. The button is VISIBLE only when temAtualizacaoBanco is exactly 1 and GONE for any
     * other value.
     */
    private void verificaBtnAtualizarDados() {
        try {
            runOnUiThread(() -> {
                try {
                    if (Constantes.temAtualizacaoBanco == 1) {
                        btnAtualizarDados.setVisibility(View.VISIBLE);
                    } else {
                        btnAtualizarDados.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.gc();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the current context again on every return to this screen, so dialogs and helpers
        // that read Constantes.getCtxAtual() attach to this activity.
        Constantes.setCtxAtual(this);
    }
}
