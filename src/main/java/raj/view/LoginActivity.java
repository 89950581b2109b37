/*
 * Logs a point-of-sale terminal into its web service. onCreate resets shared flags in Constantes,
 * warms a Flutter engine, reads a device id and wires the form. logar validates the form, ties the
 * local SQLite file to one client code and posts the credentials on a background thread. A
 * successful reply fills static Constantes fields and lists and goes to BD.atualizarDados, then
 * opens either the open-cashier dialog or MenuActivity. Three alternative modes, toggled in
 * dialogConfiguracoesApp, post to other web methods and open their own screens. The settings
 * dialog also reaches cashier closing, last-closing reprint, and printer, drawer and operator
 * choices.
 */
package raj.view;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import me.pushy.sdk.Pushy;
import raj.adapter.CustomProgressDialog;
import raj.caixa.CaixaTerminalHelper;
import raj.controller.BloqueioTeclasActivityLogin;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.GavetaUSB;
import raj.justa.JustaTerminalHelper;
import raj.mascaras.EditTextMoeda;
import raj.mercadopago.MercadoPagoTerminalHelper;
import raj.observable.ObservableCustomProgress;
import raj.rede.RedeTerminalHelper;
import rajtecnologia.pdv.R;
import stone.application.StoneStart;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.io.File;
import java.util.List;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import raj.banco.BD;
import raj.controller.TextosIdiomas;
import raj.model.CancelamentoDelivery;
import raj.model.CategoriaCliente;
import raj.model.GrupoCliente;
import raj.model.ImpressoraRede;
import raj.model.ModelConfigParcelaCartao;
import raj.model.ModelHappyHourProduto;
import raj.model.ModelMotorPromoAniverMes;
import raj.model.ModelMotorPromoBrinde;
import raj.model.ModelMotorPromoCompraDinheiro;
import raj.model.ModelMotorPromoCompreGanhe;
import raj.model.ModelMotorPromoDescontoGrupoSubgrupo;
import raj.model.ModelMotorPromoDescontoLojista;
import raj.model.ModelMotorPromoDescontoProgressivo;
import raj.model.ModelMotorPromoValorVenda;
import raj.model.ModelProdutoBrinde;
import raj.model.MotivoCancelamento;
import raj.model.MotivoFilaPedidoAtend;
import raj.model.Municipio;
import raj.model.TipoCliente;
import raj.model.TipoDelivery;
import raj.model.TipoFrete;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import org.json.JSONException;
import android.app.Activity;
import android.widget.CheckBox;






/**
 * Nearly everything this screen learns is written to static fields of Constantes, so it outlives
 * this activity once finish() runs and is still there when the next screen starts. The instance
 * fields only hold the form widgets, the progress dialog, the USB drawer helper and the login
 * stage shared by the two threads in logar.
 */
public class LoginActivity extends BloqueioTeclasActivityLogin {

    /**
     * Key of the Intent extra that carries the serial number back to this screen. onActivityResult
     * reads the same key as a literal string, so renaming one of them means changing the other as
     * well.
     */
    private final String ARG_NUM_SERIE = "numserie";
    /**
     * Request code that onActivityResult compares as the literal 1005 before it replaces
     * Constantes.imei. Both places must stay in step.
     */
    private final int REQUEST_CODE = 1005;
    /**
     * Main login button. logar dims it to alpha 0.5 and disables it when an attempt starts. The
     * main flow sets alpha 1.0 and enables it again on each return path: on validation failures,
     * right after the server reply, in the exception handler and when there is no connection. A
     * new early return in that flow must do the same, or the button stays locked.
     */
    Button btLogin;
    /**
     * Created once in onCreate and registered as an observer of the shared
     * ObservableCustomProgress. onDestroy dismisses it if it is still showing when the activity
     * goes away.
     */
    private CustomProgressDialog customProgressDialog;
    private EditText txtCliente;
    private EditText txtLogin;
    private EditText txtSenha;
    private EditTextMoeda txtValorAbrirCaixa;
    private TextView faleConosco;
    private EditText txtObservacaoAbrirCaixa;
    /**
     * Built during field initialization with this activity as its context. onPause and onResume
     * forward to it, except when Constantes.flagCartao holds the one operator value excluded
     * there.
     */
    private final GavetaUSB gavetaUSB = new GavetaUSB(this);
    private final String strWSFrisabor = "https://www.pdv-vendor.example/easyapplication/customer-one/";
    private final String strWSSterbom = "https://www.pdv-vendor.example/easyapplication/customer-two/";
    private final String strWSRAJ = "https://www.pdv-service.example";
    private final String strWSRAJ_7 = "https://ws.pdv-vendor.example/pdv";
    private final String strWSRAJ_7e = "https://203.0.113.10/pdv";
    /**
     * Stage of the current login, shared by the request thread and the progress ticker in logar.
     * It is 0 while waiting for the server and 1 once any reply, even null, has come back. The
     * ticker posts no further messages after it reads a value other than 0.
     */
    int etapaLogin = 0;
    boolean btnLoginHabilitado = true;

    /**
     * Initializes the Stone SDK with this activity as context. A null result from StoneStart.init
     * counts as a failed activation and shows an error toast; any other result shows the success
     * toast. Both toasts go to the crouton area of the current context for 4000 ms.
     */
    private void verificarAtivacaoPdvStone() {
        if (StoneStart.init(this) == null) {
            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Erro!", "Erro ao ativar o POS",
                    0, 4000);
        } else {
            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Sucesso", "POS ativado com sucesso",
                    1, 4000);
        }
    }

    // Pacote do app home conforme o modelo do terminal
    private android.content.ComponentName getHomeAppComponentName() {
        String strHomeAppPoe;
        // Matching on Build.MODEL is exact and case-sensitive. Each known model maps to a string
        // resource that holds the package name of that terminal's home app. Any model not listed,
        // including a new terminal, falls to the default resource, so supporting another model
        // means adding a case and its resource. The service class name in the returned
        // ComponentName stays the same for every model.
        switch (Build.MODEL) {
            case "L400":
                strHomeAppPoe = getString(R.string.positivo_L400);
                break;
            case "P2-B":
                strHomeAppPoe = getString(R.string.sunmi_P2);
                break;
            case "P2-A11":
                strHomeAppPoe = getString(R.string.sunmi_P2A11);
                break;
            case "DX4000":
                strHomeAppPoe = getString(R.string.ingenico_dx4000);
                break;
            case "EX4000":
                strHomeAppPoe = getString(R.string.ingenico_ex4000);
                break;
            case "EX6000":
                strHomeAppPoe = getString(R.string.ingenico_ex6000);
                break;
            case "T19":
                strHomeAppPoe = getString(R.string.tectoy_T19);
                break;
            case "T8":
                strHomeAppPoe = getString(R.string.tectoy_T8);
                break;
            case "T4":
                strHomeAppPoe = getString(R.string.tectoy_T4);
                break;
            case "GPOS720":
                strHomeAppPoe = getString(R.string.gertec_gpos720);
                break;
            case "GPOS760":
                strHomeAppPoe = getString(R.string.gertec_gpos760);
                break;
            case "GPOS780":
                strHomeAppPoe = getString(R.string.gertec_gpos780);
                break;
            default:
                strHomeAppPoe = getString(R.string.ingenico_dx8000);
                break;
        }
        return new ComponentName(strHomeAppPoe, "br.com.bin.service.DefineHomeAppService");
    }

    /**
     * SuppressLint covers the hardware id reads below. onCreate runs its steps in order: reset
     * global flags, start push listening, set the view, warm the Flutter engine, fix the
     * orientation, initialize the terminal helpers, read a device id, bind the form and install
     * the progress observer. Most of these write Constantes statics, so each re-creation repeats
     * all of them, for example the restart from the keyboard toggle in the settings dialog.
     */
    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Resets the JustaTerminalHelper reconnection counter to 3 each time this screen is
        // created. The helper's service is only started later, by startBrinetraSdkService, once a
        // login reply has supplied its activation data.
        JustaTerminalHelper.tentativasReconectar = 3;

        // Zeroes the shared product-update pause flag on every creation of the login screen,
        // whatever an earlier session left there.
        Constantes.flag_atualizacoes_produtos_pausada = 0;

        // Stays false until logar has finished BD.atualizarDados successfully; only that point
        // sets it to true.
        Constantes.permiteUsarFila = false;

        // Push listening starts before super.onCreate. The device token itself comes from the
        // registration threads further down and, if they have not produced one yet, from the retry
        // in logar.
        Pushy.listen(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Stores this activity as the shared current context. The Flutter engine, telephony
        // lookup, toasts and every dialog below read it back through getCtxAtual, so it must be
        // set before any of them run.
        Constantes.setCtxAtual(this);

        // Instanciate a FlutterEngine.
        Constantes.flutterEngine = new FlutterEngine(Constantes.getCtxAtual());

        // Start executing Dart code to pre-warm the FlutterEngine.
        Constantes.flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());

        // Cache the FlutterEngine to be used by FlutterActivity.
        FlutterEngineCache.getInstance().put("my_engine", Constantes.flutterEngine);

        // The channel named "channel" runs on the Dart executor of the engine created and cached
        // just above, so it can only be built after that engine exists. Other code reaches it
        // through Constantes.channel.
        Constantes.channel = new MethodChannel(Constantes.flutterEngine.getDartExecutor(), "channel");

        // A flagOrientacaoTela of 0 means landscape and any other value means portrait. The
        // settings dialog flips the flag between 0 and 1 and restarts through PermissionsActivity
        // so that this line runs again with the new value.
        if (Constantes.flagOrientacaoTela == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The payment-terminal helpers are initialized here, before any login attempt, and again
        // on every re-creation of the screen.
        RedeTerminalHelper.initializeTerminalRedeHelper();

        defineHomeAppCaixa();
        CaixaTerminalHelper.initializeSmartPosCaixaHelper();

        // MercadoPago
        MercadoPagoTerminalHelper.initializeTerminalMercadoPagoHelper();

        if (Build.MODEL.equals("P2-B")) {
            // Pushy.register does network I/O, so it runs on its own thread and does not block
            // onCreate. On success the token lands in Constantes.tokenFirebase. On failure the
            // error is only logged and the token keeps its previous value; logar registers again
            // when the token is still null or blank, and otherwise sends it empty.
            new Thread(() -> {
                try {
                    // Assign a unique token to this device
                    Constantes.tokenFirebase = Pushy.register(getApplicationContext());
                    // Log it for debugging purposes
                    Log.d("Pushy", "Pushy device token: " + Constantes.tokenFirebase);
                } catch (Exception exc) {
                    // Registration failed, output the error
                    Log.d("Pushy", "Erro: " + exc.toString());
                }
            }).start();
        } else {
            new Thread(() -> {
                try {
                    // Assign a unique token to this device
                    Constantes.tokenFirebase = Pushy.register(getApplicationContext());
                    // Log it for debugging purposes
                    Log.d("Pushy", "Pushy device token: " + Constantes.tokenFirebase);
                } catch (Exception exc) {
                    // Registration failed, output the error
                    Log.d("Pushy", "Erro: " + exc.toString());
                }
            }).start();
        }

        // Sets flagPrimeiroLogin and clears permiteAtualizarDadosFCM for the new session, before
        // any login has been attempted.
        Constantes.flagPrimeiroLogin = true;
        Constantes.permiteAtualizarDadosFCM = false;

        // Usa o IMEI; sem ele, cai para o ANDROID_ID
        String deviceId = "";
        // Tries the telephony device id first. If the TelephonyManager is missing, or it returns
        // null or blank, the ANDROID_ID from Settings.Secure is used. If a call throws, for
        // example a SecurityException when the phone-state permission is absent, the catch applies
        // the same fallback. In every case Constantes.imei holds the id that every request in this
        // class sends as "imei".
        try {
            TelephonyManager tel = (TelephonyManager) Constantes.getCtxAtual().getSystemService(Context.TELEPHONY_SERVICE);
            if (tel != null) {
                deviceId = tel.getDeviceId();
                Constantes.imei = deviceId;
            }
            if (deviceId == null || deviceId.trim().equals("")) {
                deviceId = Settings.Secure.getString(Constantes.getCtxAtual().getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                Constantes.imei = deviceId;
            }
        } catch (Exception e) {
            // deviceId is still empty here when getDeviceId itself threw, so the ANDROID_ID
            // fallback applies. If an id had already been read before the throw, the value stored
            // in Constantes.imei is kept.
            if (deviceId == null || deviceId.trim().equals("")) {
                Constantes.imei = Settings.Secure.getString(Constantes.getCtxAtual().getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.lblImei)).setText(Constantes.imei);

        // Called after the label already shows Constantes.imei. The helper receives the view
        // itself, so anything it writes there replaces the id text shown to the user.
        MercadoPagoTerminalHelper.getDeviceSerialNumber(((TextView) findViewById(R.id.lblImei)));

        // Uses the URL that Constantes holds when the screen is created. logar only chooses the
        // server from flagTipoServidor later, so this label can differ from the address actually
        // used by the next login.
        setLblVersao(Constantes.getURLWebService());

        txtCliente = findViewById(R.id.ClienteConexao);
        txtLogin = findViewById(R.id.Login);
        txtSenha = findViewById(R.id.Senha);

        // Applies the shared virtual-keyboard handling to the three login fields. Every text field
        // in the dialogs below goes through the same helper.
        FuncoesGlobal.verificarTecladoVirtualEditText(txtCliente, txtLogin, txtSenha);

        // Prefills the client code and the last user. logar writes both values to Constantes and
        // saves them with salvarTXTConfiguracoes once the server accepts them. The password field
        // is never prefilled.
        if (Constantes.clienteConexao != null) {
            txtCliente.setText(Constantes.clienteConexao);
        }

        if (Constantes.ultimoLogin != null) {
            txtLogin.setText(Constantes.ultimoLogin);
        }

        // Enter, numpad Enter and D-pad center on the password field all submit the form. Only
        // numpad Enter returns true and consumes the event. The other two keys fall out of the
        // switch and return false, so their event still reaches other handlers after logar has
        // started.
        txtSenha.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {

                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        logar();
                        if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {

                            System.gc();

                            return true;
                        }
                }

            }
            return false;
        });

        TextView textViewDataHora = findViewById(R.id.textDataHora);
        // Shows the date taken at creation time in dd/MM/yyyy, followed by a trailing space.
        // Nothing refreshes it while the screen stays open.
        textViewDataHora.setText(FuncoesGlobal.getDataAtual("dd/MM/yyyy") + " ");

        btLogin = (Button) findViewById(R.id.BtLogar);
        btLogin.setOnClickListener(v -> logar());

        //Botão de versão
        final TextView byId = (TextView) findViewById(R.id.textViewVersao);
        // The version text also opens the settings dialog. A tap calls dialogConfiguracoesApp, and
        // any exception thrown there is only printed.
        byId.setText("v.4.0.25");
        byId.setOnClickListener(view -> {
            try {
                dialogConfiguracoesApp();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.gc();
        });

        FuncoesGlobal.hideSoftKeyBoard(LoginActivity.this);
        // The soft-input mode is set twice in onCreate. The STATE_VISIBLE call further down
        // replaces this ALWAYS_HIDDEN one, so the window ends up asking for the keyboard to be
        // shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Replaces the shared arrPrinterPrinolia list with an empty one on every creation of the
        // login screen.
        Constantes.arrPrinterPrinolia = new ArrayList<>();
        customProgressDialog = new CustomProgressDialog(this);
        // A new observable is stored in Constantes on each creation and this dialog subscribes to
        // it. Progress published through it therefore reaches this screen's dialog, and observers
        // of an earlier instance are no longer attached.
        Constantes.observableCustomProgress = new ObservableCustomProgress();
        Constantes.observableCustomProgress.addObserver(customProgressDialog.observerProgress);
        // Clears the application cache each time the login screen is created.
        FuncoesGlobal.deleteCache(this);
        // Resets flagLogado to false on every creation of this screen.
        Constantes.flagLogado = false;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Sets the virtual-keyboard flag to 1. The settings dialog labels its keyboard toggle from
        // this value: 0 offers to show the keyboard and any other value offers to hide it.
        Constantes.tecladoVirtual = 1;

        System.gc();

    }

    /**
     * Runs on the UI thread, from the button or a key event. It validates the form, keeps the
     * local database tied to one client code, starts a progress ticker and then dispatches to one
     * of four login flows. The HTTP post and the parsing of the reply move to new threads. The
     * SQLite check, deletion and insert still run here, on the calling thread.
     */
    private void logar() {
        try {
            // Marks the attempt as waiting, so the ticker started below keeps posting messages
            // until the request thread sets the stage to 1.
            etapaLogin = 0;
            // Disables the button for the whole attempt to block double submission. Each
            // validation failure below enables it again before returning.
            runOnUiThread(() -> {
                try {
                    btLogin.setAlpha(0.5F);
                    btLogin.setEnabled(false);
                }
                catch(Exception e){
                    e.printStackTrace();
                    btLogin.setAlpha(1.0F);
                    btLogin.setEnabled(true);
                }
            });

            // cliente goes through tratarApostrofe and trim. novociente then removes single
            // quotes, double quotes and every space, and lowercases the rest; for example, " Minha
            // Loja " becomes "minhaloja". From here on only novociente is used, for the database
            // check, the request and the saved settings.
            final String cliente = FuncoesGlobal.tratarApostrofe(txtCliente.getText().toString().trim()).trim();
            final String login = txtLogin.getText().toString().trim();
            final String senha = txtSenha.getText().toString();

            String novociente = cliente.replace("'", "").replace("\"", "").replace(" ", "").toLowerCase();

            // The fields are checked in the order client, login, password, and only the first
            // empty one is reported. The password is not trimmed, so a password made only of
            // spaces passes this check, while a login made only of spaces fails it.
            if (novociente.equals("")) {
                runOnUiThread(() -> {
                    try {
                        btLogin.setAlpha(1.0F);
                        btLogin.setEnabled(true);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        btLogin.setAlpha(1.0F);
                        btLogin.setEnabled(true);
                    }
                });

                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atenção!", TextosIdiomas.msg_cliente_obrigatorio, 2, 4000);
                return;
            }

            if (login.equals("")) {
                runOnUiThread(() -> {
                    try {
                        btLogin.setAlpha(1.0F);
                        btLogin.setEnabled(true);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        btLogin.setAlpha(1.0F);
                        btLogin.setEnabled(true);
                    }
                });
                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atenção!", TextosIdiomas.msg_login_obrigatorio, 2, 4000);
                return;
            }

            if (senha.equals("")) {
                runOnUiThread(() -> {
                    try {
                        btLogin.setAlpha(1.0F);
                        btLogin.setEnabled(true);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        btLogin.setAlpha(1.0F);
                        btLogin.setEnabled(true);
                    }
                });
                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atenção!", TextosIdiomas.msg_senha_obrigatorio, 2, 4000);
                return;
            }

            FuncoesGlobal.hideSoftKeyBoard(LoginActivity.this);

            // CriarBanco is called before AbreBanco, so the query below runs against a prepared
            // database. The same pair runs again after the file deletion further down.
            BD.CriarBanco();

            SQLiteDatabase bd = BD.AbreBanco();
            boolean mExisteAtualmente = false;
            // Looks up the normalized client code in the cliente_conexao table; any matching row
            // sets mExisteAtualmente to true. This table records which client the local database
            // file belongs to.
            Cursor cursor_config = bd
                    .rawQuery(
                            "SELECT * FROM cliente_conexao WHERE cliente_conexao = '" + novociente.trim().toLowerCase()
                                    + "'", null);
            cursor_config.moveToFirst();
            try {
                if (cursor_config.moveToFirst()) {
                    do {
                        mExisteAtualmente = true;
                    } while (cursor_config.moveToNext());
                }
                cursor_config.close();
            } catch (Exception io) {
                io.printStackTrace();
            }
            BD.FechaBanco(bd);

            // If the typed client code is not in the table, the whole database file is deleted and
            // created again with only this code inserted. Switching to another client code
            // therefore starts from a fresh local database. A failed deletion is not reported, and
            // CriarBanco then runs on the file that is still there.
            if (mExisteAtualmente == false) {
                File databaseFile = new File(Constantes.getCaminhoArquivoBD());
                if (databaseFile.exists()) {
                    if (databaseFile.delete()) {
                        System.gc();
                    }
                }

                BD.CriarBanco();
                try {
                    bd = BD.AbreBanco();

                    bd.execSQL("INSERT INTO cliente_conexao (" + "cliente_conexao) VALUES ('"
                            + novociente.trim().toLowerCase() + "')");
                    BD.FechaBanco(bd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            CustomProgressDialog.startProgress(this, 0, "Validando dados na internet...");
            // Ticker thread. It waits 5 s and then, while etapaLogin stays 0, posts a message
            // every 5 s with i at 0, 5, …, 100. The first message, 0/100, appears at about 5 s;
            // the last, 100/100, at about 105 s; "Finalizando..." follows at about 110 s. When the
            // request thread sets etapaLogin to 1, the loop breaks and the final message is
            // skipped.
            new Thread(() -> {
                try {
                    Thread.sleep(5000);
                    if (etapaLogin == 0) {
                        for(int i = 0; i <= 100; i += 5) {
                            if(etapaLogin == 0) {
                                CustomProgressDialog.continueProgress(0, "Atualizando dados do terminal: por favor aguarde...(" + i + "/100)", 1, 100);
                                Thread.sleep(5000);
                            }
                            else {
                                break;
                            }
                        }

                        if(etapaLogin == 0) {
                            CustomProgressDialog.continueProgress(0, "Finalizando...", 16, 100);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();

            // The three alternative modes are checked in this order, and the first one that is on
            // wins. With both fast TEF mode and enrolment payment enabled, for example,
            // loginModoTefRapido runs. Each of those methods starts its own thread. Only the
            // default branch below loads the full configuration.
            if (Constantes.flag_modo_tef_rapido == 1) {
                loginModoTefRapido(novociente, login, senha);
            }else if (Constantes.flag_pagamento_autoatendimento == 1) {
                loginPagamentoAutoatendimento(novociente, login, senha);
            }else if (Constantes.flag_pagamento_matricula == 1) {
                loginPagamentoMatricula(novociente, login, senha);
            }else {

                // Main request thread. Without connectivity it goes straight to the else branch at
                // the end, which enables the button again, stops the progress dialog and shows the
                // no-internet toast.
                new Thread(() -> {
                    if (FuncoesGlobal.verificaConexao(LoginActivity.this)) {
                            try {
                                // Retries push registration when the onCreate thread has not
                                // produced a token yet. A failure is only printed, and the next
                                // block turns a null or blank token into an empty string, so the
                                // request is still sent.
                                if(Constantes.tokenFirebase == null || Constantes.tokenFirebase.trim().equals("")) {
                                    Constantes.tokenFirebase = Pushy.register(getApplicationContext());
                                }
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }

                            try {
                                if(Constantes.tokenFirebase == null || Constantes.tokenFirebase.trim().equals("")) {
                                    Constantes.tokenFirebase = "";
                                }

                                // Form parameters of the post. android_box is always "0".
                                // versao_app_pagseguro and the versao_android comparison further
                                // down both use the literal 287, so raising the build number means
                                // changing both places.
                                List params = new ArrayList<>();
                                params.add(new Pair<>("cliente_conexao", novociente));
                                params.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                                params.add(new Pair<>("login", login));
                                params.add(new Pair<>("senha", senha));
                                params.add(new Pair<>("imei", Constantes.imei));
                                params.add(new Pair<>("mobile_pagseguro", String.valueOf(1)));
                                params.add(new Pair<>("versao_app_pagseguro", "287"));
                                params.add(new Pair<>("token_firebase", Constantes.tokenFirebase));
                                params.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));
                                params.add(new Pair<>("android_box", "0"));

                                // Build.MODEL is added inside its own try, so a failure while
                                // adding it cannot stop the login.
                                try {
                                    params.add(new Pair<>("modelo_terminal", android.os.Build.MODEL));
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }

                                // Two specific client codes call the web method VerificarLogin;
                                // every other code calls VerificarCliente. In all three branches
                                // the URL comes from flagTipoServidor: "5", "7" and "7e" each
                                // select a fixed address. Any other value leaves the URL already
                                // stored in Constantes unchanged.
                                if (novociente.equals("frisaborerp"))  {
                                    params.add(new Pair<>("metodo", "VerificarLogin"));
                                    if (Constantes.flagTipoServidor.equals("5")) {
                                        Constantes.setURLWebService("https://www.rajpdv.com.br");
                                    } else if (Constantes.flagTipoServidor.equals("7")) {
                                        Constantes.setURLWebService("https://rajtecnologiaws.com.br/rajpdv");
                                    } else if (Constantes.flagTipoServidor.equals("7e")) {
                                        Constantes.setURLWebService("https://40.79.26.33/rajpdv");
                                    }
                                }else if (novociente.equals("sterbom"))  {
                                    params.add(new Pair<>("metodo", "VerificarLogin"));
                                    if (Constantes.flagTipoServidor.equals("5")) {
                                        Constantes.setURLWebService("https://www.rajpdv.com.br");
                                    } else if (Constantes.flagTipoServidor.equals("7")) {
                                        Constantes.setURLWebService("https://rajtecnologiaws.com.br/rajpdv");
                                    } else if (Constantes.flagTipoServidor.equals("7e")) {
                                        Constantes.setURLWebService("https://40.79.26.33/rajpdv");
                                    }
                                }else {
                                    params.add(new Pair<>("metodo", "VerificarCliente"));
                                    if(Constantes.flagTipoServidor.equals("5")) {
                                        Constantes.setURLWebService("https://www.rajpdv.com.br");
                                    }
                                    else if(Constantes.flagTipoServidor.equals("7")) {
                                        Constantes.setURLWebService("https://rajtecnologiaws.com.br/rajpdv");
                                    }
                                    else if(Constantes.flagTipoServidor.equals("7e")) {
                                        Constantes.setURLWebService("https://40.79.26.33/rajpdv");
                                    }
                                }

                                // Blocking post with 300000 ms, five minutes, as both timeouts.
                                // The ticker can therefore run its full 110 s and then rest on its
                                // final message while the request is still pending.
                                final String result = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), params, 300000, 300000);

                                // Set before any branch on the result, so the ticker stops for
                                // every outcome, including a null result or an error page.
                                etapaLogin = 1;
                                runOnUiThread(() -> {
                                    try {
                                        btLogin.setAlpha(1.0F);
                                        btLogin.setEnabled(true);
                                    }
                                    catch(Exception e){
                                        e.printStackTrace();
                                        btLogin.setAlpha(1.0F);
                                        btLogin.setEnabled(true);
                                    }
                                });

                                // A null result is shown as a connection failure. A body
                                // containing the literal not-found heading is treated as a wrong
                                // URL. Anything else must be a JSON array whose first element is
                                // an object or a string holding one. Any other shape throws and
                                // reaches the outer catch, which shows the generic web-service
                                // error.
                                if (result == null) {
                                    CustomProgressDialog.stopProgress();

                                    FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Ops!",
                                            TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet, 0, 4000);

                                    return;
                                }
                                else if (result.contains("<h1>Object not found!</h1>")) {
                                    CustomProgressDialog.stopProgress();

                                    FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Ops!",
                                            TextosIdiomas.msg_url_inexistente, 0, 4000);

                                    return;
                                }

                                // Element 0 of the reply carries the whole session payload. A
                                // valido of 0 means the login was rejected, and the server's
                                // mensagem is shown as received.
                                JSONArray aMensagens = new JSONArray(result);
                                JSONObject jResposta = new JSONObject(aMensagens.getString(0));
                                int valido = jResposta.getInt("valido");
                                String mensagem = jResposta.getString("mensagem");

                                if (valido == 0) {
                                    CustomProgressDialog.stopProgress();

                                    FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atenção!", mensagem, 2, 4000);
                                    return;
                                }

                                try {
                                    // flag_logar_qualquer_versao is optional. When the key is
                                    // absent, the flag keeps its previous value, which may come
                                    // from an earlier login in the same process.
                                    if (jResposta.has("flag_logar_qualquer_versao") == true) {
                                        Constantes.flag_logar_qualquer_versao = jResposta.getInt("flag_logar_qualquer_versao");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The server's versao_android is compared with the literal 287
                                // only when that flag is 0. A mismatch stops the login with an
                                // update toast shown for 8000 ms. If versao_android is missing,
                                // the throw inside the try is only printed and the login
                                // continues.
                                if (Constantes.flag_logar_qualquer_versao == 0) {
                                    try {
                                        if (!jResposta.getString("versao_android").equals("287")) {
                                            CustomProgressDialog.stopProgress();

                                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atenção!",
                                                    "Aplicativo desatualizado. Realize a atualização do RAJ PDV na loja de apps do pagseguro.", 2, 8000);
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Saves the client code and login to Constantes and to the
                                // settings file as soon as the server accepts them and the version
                                // check passes. This happens before the rest of the payload is
                                // read, so a later failure still leaves both values prefilled on
                                // the next creation.
                                try {
                                    Constantes.clienteConexao = novociente;
                                    Constantes.ultimoLogin = login;

                                    FuncoesGlobal.salvarTXTConfiguracoes();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // From here on, most keys are read only when present. An absent
                                // key keeps whatever value Constantes already had. The types still
                                // matter: getInt on a non-numeric value throws, and these blocks
                                // sit directly inside the outer try, so one bad value ends the
                                // whole login with the generic web-service error.
                                if (jResposta.has("permite_acumular_motor_promo_grupo_produto_desconto_atacado") == true) {
                                    Constantes.permite_acumular_motor_promo_grupo_produto_desconto_atacado = jResposta.getInt("permite_acumular_motor_promo_grupo_produto_desconto_atacado");
                                }

                                if (jResposta.has("flag_permite_desconto_no_item") == true) {
                                    Constantes.flag_permite_desconto_no_item = jResposta.getInt("flag_permite_desconto_no_item");
                                }

                                if (jResposta.has("flag_cancelamento_reversal_justa") == true) {
                                    Constantes.flag_cancelamento_reversal_justa = jResposta.getInt("flag_cancelamento_reversal_justa");
                                }

                                if (jResposta.has("justa_activation_code") == true) {
                                    Constantes.justa_activation_code = jResposta.getString("justa_activation_code");
                                }

                                if (jResposta.has("justa_aplication_token") == true) {
                                    Constantes.justa_aplication_token = jResposta.getString("justa_aplication_token");
                                }

                                // Started only after the three Justa keys above have been copied,
                                // so this call runs with this login's activation code and
                                // application token in Constantes.
                                JustaTerminalHelper.startBrinetraSdkService();

                                if (jResposta.has("flag_nao_carregar_imgs_clique_visualiza") == true) {
                                    Constantes.flag_nao_carregar_imgs_clique_visualiza = jResposta.getInt("flag_nao_carregar_imgs_clique_visualiza");
                                }

                                if (jResposta.has("flag_debug_validar_somatorio_desconto_carrinho") == true) {
                                    Constantes.flag_debug_validar_somatorio_desconto_carrinho = jResposta.getInt("flag_debug_validar_somatorio_desconto_carrinho");
                                }

                                if (jResposta.has("flag_desc_max_dialog_liberacao") == true) {
                                    Constantes.flag_desc_max_dialog_liberacao = jResposta.getInt("flag_desc_max_dialog_liberacao");
                                }

                                if (jResposta.has("flag_deletar_venda_item_offline_por_protocolo") == true) {
                                    Constantes.flag_deletar_venda_item_offline_por_protocolo = jResposta.getInt("flag_deletar_venda_item_offline_por_protocolo");
                                }

                                if (jResposta.has("flag_enviar_todos_itens_json_maquineta") == true) {
                                    Constantes.flag_enviar_todos_itens_json_maquineta = jResposta.getInt("flag_enviar_todos_itens_json_maquineta");
                                }

                                if (jResposta.has("flag_usar_motor_promocao_grupo_subgrupo") == true) {
                                    Constantes.flag_usar_motor_promocao_grupo_subgrupo = jResposta.getInt("flag_usar_motor_promocao_grupo_subgrupo");
                                }

                                if (jResposta.has("flag_desabilitar_selecao_automatica_cliente") == true) {
                                    Constantes.flag_desabilitar_selecao_automatica_cliente = jResposta.getInt("flag_desabilitar_selecao_automatica_cliente");
                                }

                                if (jResposta.has("flag_tipo_teclado_codigo_barra") == true) {
                                    Constantes.flag_tipo_teclado_codigo_barra = jResposta.getInt("flag_tipo_teclado_codigo_barra");
                                }

                                if (jResposta.has("usarNovaBiblioQrCode") == true) {
                                    Constantes.usarNovaBiblioQrCode = jResposta.getInt("usarNovaBiblioQrCode");
                                }

                                if (jResposta.has("novaFormaImprimirPresente") == true) {
                                    Constantes.novaFormaImprimirPresente = jResposta.getInt("novaFormaImprimirPresente");
                                }

                                if (jResposta.has("novaFormaConsultarBase") == true) {
                                    Constantes.novaFormaConsultarBase = jResposta.getInt("novaFormaConsultarBase");
                                }

                                if (jResposta.has("flag_usa_usuario_atendimento_fila") == true) {
                                    Constantes.flag_usa_usuario_atendimento_fila = jResposta.getInt("flag_usa_usuario_atendimento_fila");
                                }

                                try {
                                    // The happy-hour model is applied only when the key is present
                                    // and its text is not "null", which is what getString returns
                                    // for a JSON null. Otherwise the shared model is cleared. A
                                    // malformed nested object throws inside this try and is only
                                    // printed, leaving the model as it was before this login.
                                    if (jResposta.has("happyHourProduto") == true && !jResposta.getString("happyHourProduto").equals("null") && jResposta.getString("happyHourProduto") != null) {
                                        JSONObject jModelHappyHourProduto = new JSONObject(jResposta.getString("happyHourProduto"));

                                        ModelHappyHourProduto modelHappyHourProduto = new ModelHappyHourProduto();
                                        modelHappyHourProduto.codigo_produto = jModelHappyHourProduto.getString("codigo_produto");
                                        modelHappyHourProduto.dia_semana = jModelHappyHourProduto.getString("dia_semana");
                                        modelHappyHourProduto.horario_inicio = jModelHappyHourProduto.getString("horario_inicio");
                                        modelHappyHourProduto.horario_fim = jModelHappyHourProduto.getString("horario_fim");

                                        Constantes.modelHappyHourProduto = modelHappyHourProduto;
                                    }
                                    else {
                                        Constantes.modelHappyHourProduto = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // An absent key clears the birthday-month promotion model. A
                                    // present value must parse as a JSON object holding all three
                                    // fields, read as two ints and a double. Otherwise the catch
                                    // keeps the previous model.
                                    if (jResposta.has("motorPromoAniverMes") == true && jResposta.getString("motorPromoAniverMes") != null) {
                                        JSONObject jModelMotorPromoAniverMes = new JSONObject(jResposta.getString("motorPromoAniverMes"));

                                        ModelMotorPromoAniverMes modelMotorPromoAniverMes = new ModelMotorPromoAniverMes();
                                        modelMotorPromoAniverMes.codigo_motor_promocao = jModelMotorPromoAniverMes.getInt("codigo_motor_promocao");
                                        modelMotorPromoAniverMes.flag_recebe_cashback = jModelMotorPromoAniverMes.getInt("flag_recebe_cashback");
                                        modelMotorPromoAniverMes.percentual_aniversariante = jModelMotorPromoAniverMes.getDouble("percentual_aniversariante");

                                        Constantes.modelMotorPromoAniverMes = modelMotorPromoAniverMes;
                                    }
                                    else {
                                        Constantes.modelMotorPromoAniverMes = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Same rule for the sale-value promotion: an absent key clears
                                    // the model, and a present value must carry all four fields or
                                    // the previous model stays. getDouble also accepts integers
                                    // and numeric strings.
                                    if (jResposta.has("motorPromoValorVenda") == true && jResposta.getString("motorPromoValorVenda") != null) {
                                        JSONObject jModelMotorPromoValorVenda = new JSONObject(jResposta.getString("motorPromoValorVenda"));

                                        ModelMotorPromoValorVenda modelMotorPromoValorVenda = new ModelMotorPromoValorVenda();
                                        modelMotorPromoValorVenda.codigo_motor_promocao = jModelMotorPromoValorVenda.getInt("codigo_motor_promocao");
                                        modelMotorPromoValorVenda.valor_alvo_venda = jModelMotorPromoValorVenda.getDouble("valor_alvo_venda");
                                        modelMotorPromoValorVenda.percentual_desconto_alvo_venda = jModelMotorPromoValorVenda.getDouble("percentual_desconto_alvo_venda");
                                        modelMotorPromoValorVenda.flag_recebe_cashback = jModelMotorPromoValorVenda.getInt("flag_recebe_cashback");

                                        Constantes.modelMotorPromoValorVenda = modelMotorPromoValorVenda;
                                    }
                                    else {
                                        Constantes.modelMotorPromoValorVenda = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Cash-purchase promotion: the minimum sale value and the
                                    // discount percentage are doubles, and the code and the
                                    // cashback flag are ints. An absent key clears the model.
                                    if (jResposta.has("motorPromoCompraDinheiro") == true && jResposta.getString("motorPromoCompraDinheiro") != null) {
                                        JSONObject jModelMotorPromoCompraDinheiro = new JSONObject(jResposta.getString("motorPromoCompraDinheiro"));

                                        ModelMotorPromoCompraDinheiro modelMotorPromoCompraDinheiro = new ModelMotorPromoCompraDinheiro();
                                        modelMotorPromoCompraDinheiro.codigo_motor_promocao = jModelMotorPromoCompraDinheiro.getInt("codigo_motor_promocao");
                                        modelMotorPromoCompraDinheiro.valor_minimo_venda_dinheiro = jModelMotorPromoCompraDinheiro.getDouble("valor_minimo_venda_dinheiro");
                                        modelMotorPromoCompraDinheiro.percentual_desconto_venda_dinheiro = jModelMotorPromoCompraDinheiro.getDouble("percentual_desconto_venda_dinheiro");
                                        modelMotorPromoCompraDinheiro.flag_recebe_cashback = jModelMotorPromoCompraDinheiro.getInt("flag_recebe_cashback");

                                        Constantes.modelMotorPromoCompraDinheiro = modelMotorPromoCompraDinheiro;
                                    }
                                    else {
                                        Constantes.modelMotorPromoCompraDinheiro = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Cleared when the key is absent or its text is "null".
                                    // Otherwise the object must carry all six fields: three ints
                                    // and three strings, the weekday and the start and end times.
                                    if (jResposta.has("motorPromoCompreGanhe") == true && jResposta.getString("motorPromoCompreGanhe").equals("null") == false && jResposta.getString("motorPromoCompreGanhe") != null) {
                                        JSONObject jModelMotorPromoCompreGanhe = new JSONObject(jResposta.getString("motorPromoCompreGanhe"));

                                        ModelMotorPromoCompreGanhe modelMotorPromoCompreGanhe = new ModelMotorPromoCompreGanhe();
                                        modelMotorPromoCompreGanhe.codigo_motor_promocao = jModelMotorPromoCompreGanhe.getInt("codigo_motor_promocao");
                                        modelMotorPromoCompreGanhe.qtd_bonificacao = jModelMotorPromoCompreGanhe.getInt("qtd_bonificacao");
                                        modelMotorPromoCompreGanhe.qtd_itens_alvo = jModelMotorPromoCompreGanhe.getInt("qtd_itens_alvo");
                                        modelMotorPromoCompreGanhe.dia_semana = jModelMotorPromoCompreGanhe.getString("dia_semana");
                                        modelMotorPromoCompreGanhe.horario_inicio = jModelMotorPromoCompreGanhe.getString("horario_inicio");
                                        modelMotorPromoCompreGanhe.horario_fim = jModelMotorPromoCompreGanhe.getString("horario_fim");

                                        Constantes.modelMotorPromoCompreGanhe = modelMotorPromoCompreGanhe;
                                    }
                                    else {
                                        Constantes.modelMotorPromoCompreGanhe = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Gift promotion: an absent key clears the model. A present
                                    // value needs all three fields, with the target sale value
                                    // read as a double.
                                    if (jResposta.has("motorPromoBrinde") == true && jResposta.getString("motorPromoBrinde") != null) {
                                        JSONObject jModelMotorPromoBrinde = new JSONObject(jResposta.getString("motorPromoBrinde"));

                                        ModelMotorPromoBrinde modelMotorPromoBrinde = new ModelMotorPromoBrinde();
                                        modelMotorPromoBrinde.codigo_motor_promocao = jModelMotorPromoBrinde.getInt("codigo_motor_promocao");
                                        modelMotorPromoBrinde.valor_alvo_venda_brinde = jModelMotorPromoBrinde.getDouble("valor_alvo_venda_brinde");
                                        modelMotorPromoBrinde.flag_recebe_cashback = jModelMotorPromoBrinde.getInt("flag_recebe_cashback");

                                        Constantes.modelMotorPromoBrinde = modelMotorPromoBrinde;
                                    }
                                    else {
                                        Constantes.modelMotorPromoBrinde = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Read without has(). If the key is absent, getString throws, the
                                // catch prints it, and listaProdutoBrinde keeps its previous
                                // contents. A present array always replaces the list, which stays
                                // empty when the array is empty. The casts to int and String fail
                                // for any other JSON type, which ends the loop early and leaves
                                // only the elements added before the failure.
                                try {
                                    JSONArray arrayProdutosBrinde = new JSONArray(jResposta.getString("arrayProdutosBrinde"));

                                    if (arrayProdutosBrinde.length() > 0) {
                                        Constantes.listaProdutoBrinde = new ArrayList<>();

                                        for (int i = 0; i < arrayProdutosBrinde.length(); i++) {
                                            ModelProdutoBrinde modelProdutoBrinde = new ModelProdutoBrinde();

                                            JSONObject jProdutoBrinde = new JSONObject(arrayProdutosBrinde.getString(i));

                                            modelProdutoBrinde.codigo_produto = (int) jProdutoBrinde.get("codigo_produto");
                                            modelProdutoBrinde.descricao_produto = (String) jProdutoBrinde.get("descricao_produto");

                                            Constantes.listaProdutoBrinde.add(modelProdutoBrinde);
                                        }
                                    }
                                    else {
                                        Constantes.listaProdutoBrinde = new ArrayList<>();
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // When this key is absent, the list is replaced by an empty
                                    // one instead of keeping its old contents.
                                    // percentual_desconto_lojista goes through getDouble, while
                                    // the code and the description use direct casts that require
                                    // an Integer and a String.
                                    if (jResposta.has("arrayMotorPromoDescontoLojista") == true && jResposta.getString("arrayMotorPromoDescontoLojista") != null) {
                                        JSONArray arrayMotorPromoDescontoLojista = new JSONArray(jResposta.getString("arrayMotorPromoDescontoLojista"));

                                        if (arrayMotorPromoDescontoLojista.length() > 0) {
                                            Constantes.listaMotorPromoDescontoLojista = new ArrayList<>();

                                            for (int i = 0; i < arrayMotorPromoDescontoLojista.length(); i++) {
                                                ModelMotorPromoDescontoLojista modelMotorPromoDescontoLojista = new ModelMotorPromoDescontoLojista();

                                                JSONObject jMotorPromoDescontoLojista = new JSONObject(arrayMotorPromoDescontoLojista.getString(i));

                                                modelMotorPromoDescontoLojista.codigo_motor_promocao = (int) jMotorPromoDescontoLojista.get("codigo_motor_promocao");
                                                modelMotorPromoDescontoLojista.descricao = (String) jMotorPromoDescontoLojista.get("descricao");
                                                modelMotorPromoDescontoLojista.percentual_desconto_lojista = jMotorPromoDescontoLojista.getDouble("percentual_desconto_lojista");

                                                Constantes.listaMotorPromoDescontoLojista.add(modelMotorPromoDescontoLojista);
                                            }
                                        }
                                        else {
                                            Constantes.listaMotorPromoDescontoLojista = new ArrayList<>();
                                        }
                                    }
                                    else {
                                        Constantes.listaMotorPromoDescontoLojista = new ArrayList<>();
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Cd_grupo and Cd_sub_grupo are cast to String, so the server
                                    // must send them quoted; a numeric code throws and leaves the
                                    // list holding only the earlier elements. qtd_alvo_grupo is
                                    // read as a double, so fractional target quantities are kept.
                                    JSONArray arrayMotorPromoDescontoGrupoSubgrupo = new JSONArray(jResposta.getString("arrayMotorPromoDescontoGrupoSubgrupo"));

                                    if (arrayMotorPromoDescontoGrupoSubgrupo.length() > 0) {
                                        Constantes.listaMotorPromoDescontoGrupoSubgrupo = new ArrayList<>();

                                        for (int i = 0; i < arrayMotorPromoDescontoGrupoSubgrupo.length(); i++) {
                                            ModelMotorPromoDescontoGrupoSubgrupo modelMotorPromoDescontoGrupoSubgrupo = new ModelMotorPromoDescontoGrupoSubgrupo();

                                            JSONObject jMotorPromoDescontoGrupoSubgrupo = new JSONObject(arrayMotorPromoDescontoGrupoSubgrupo.getString(i));

                                            modelMotorPromoDescontoGrupoSubgrupo.codigo_motor_promocao = (int) jMotorPromoDescontoGrupoSubgrupo.get("codigo_motor_promocao");
                                            modelMotorPromoDescontoGrupoSubgrupo.qtd_alvo_grupo = jMotorPromoDescontoGrupoSubgrupo.getDouble("qtd_alvo_grupo");
                                            modelMotorPromoDescontoGrupoSubgrupo.descricao = (String) jMotorPromoDescontoGrupoSubgrupo.get("descricao");
                                            modelMotorPromoDescontoGrupoSubgrupo.Cd_grupo = (String) jMotorPromoDescontoGrupoSubgrupo.get("Cd_grupo");
                                            modelMotorPromoDescontoGrupoSubgrupo.Cd_sub_grupo = (String) jMotorPromoDescontoGrupoSubgrupo.get("Cd_sub_grupo");
                                            modelMotorPromoDescontoGrupoSubgrupo.percentual_desconto_grupo_produto = jMotorPromoDescontoGrupoSubgrupo.getDouble("percentual_desconto_grupo_produto");
                                            Constantes.listaMotorPromoDescontoGrupoSubgrupo.add(modelMotorPromoDescontoGrupoSubgrupo);
                                        }
                                    }
                                    else {
                                        Constantes.listaMotorPromoDescontoGrupoSubgrupo = new ArrayList<>();
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Each progressive-discount band carries a start value, an end
                                    // value, a discount and two type codes, whose meaning is set
                                    // by whoever reads listaMotorPromoDescontoProgressivo. The
                                    // bands are kept in the order the server sent them. A missing
                                    // key keeps the old list.
                                    JSONArray arrayMotorPromoDescontoProgressivo = new JSONArray(jResposta.getString("arrayMotorPromoDescontoProgressivo"));

                                    if (arrayMotorPromoDescontoProgressivo.length() > 0) {
                                        Constantes.listaMotorPromoDescontoProgressivo = new ArrayList<>();

                                        for (int i = 0; i < arrayMotorPromoDescontoProgressivo.length(); i++) {
                                            ModelMotorPromoDescontoProgressivo modelMotorPromoDescontoProgressivo = new ModelMotorPromoDescontoProgressivo();

                                            JSONObject jMotorPromoDescontoProgressivo = new JSONObject(arrayMotorPromoDescontoProgressivo.getString(i));

                                            modelMotorPromoDescontoProgressivo.codigo_config_desconto_progressivo = (int) jMotorPromoDescontoProgressivo.getInt("codigo_config_desconto_progressivo");
                                            modelMotorPromoDescontoProgressivo.codigo_motor_promocao = (int) jMotorPromoDescontoProgressivo.getInt("codigo_motor_promocao");
                                            modelMotorPromoDescontoProgressivo.valor_inicial_intervalo = jMotorPromoDescontoProgressivo.getDouble("valor_inicial_intervalo");
                                            modelMotorPromoDescontoProgressivo.valor_final_intervalo = jMotorPromoDescontoProgressivo.getDouble("valor_final_intervalo");
                                            modelMotorPromoDescontoProgressivo.valor_desconto_intervalo = jMotorPromoDescontoProgressivo.getDouble("valor_desconto_intervalo");
                                            modelMotorPromoDescontoProgressivo.tipo_faixa_desconto = (int) jMotorPromoDescontoProgressivo.getInt("tipo_faixa_desconto");
                                            modelMotorPromoDescontoProgressivo.tipo_intervalo_desconto = (int) jMotorPromoDescontoProgressivo.getInt("tipo_intervalo_desconto");

                                            Constantes.listaMotorPromoDescontoProgressivo.add(modelMotorPromoDescontoProgressivo);
                                        }
                                    }
                                    else {
                                        Constantes.listaMotorPromoDescontoProgressivo = new ArrayList<>();
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // An empty array resets the card-instalment configuration to
                                    // an empty list. An absent key throws in getString, so the
                                    // list from before this login is kept.
                                    JSONArray array_config_parcela_cartao_pdv = new JSONArray(jResposta.getString("array_config_parcela_cartao_pdv"));

                                    if (array_config_parcela_cartao_pdv.length() > 0) {
                                        Constantes.arrayConfigParcelaCartaoPdv = new ArrayList<>();

                                        for (int i = 0; i < array_config_parcela_cartao_pdv.length(); i++) {
                                            ModelConfigParcelaCartao modelConfigParcelaCartao = new ModelConfigParcelaCartao();

                                            JSONObject jConfigParcela = new JSONObject(array_config_parcela_cartao_pdv.getString(i));

                                            modelConfigParcelaCartao.codigo_config_parcela_cartao_pdv = (int) jConfigParcela.getInt("codigo_config_parcela_cartao_pdv");
                                            modelConfigParcelaCartao.valor_inicial_intervalo = jConfigParcela.getDouble("valor_inicial_intervalo");
                                            modelConfigParcelaCartao.valor_final_intervalo = jConfigParcela.getDouble("valor_final_intervalo");
                                            modelConfigParcelaCartao.qtd_parcelas = (int) jConfigParcela.getInt("qtd_parcelas");

                                            Constantes.arrayConfigParcelaCartaoPdv.add(modelConfigParcelaCartao);

                                            // Records the index of the last band whose
                                            // valor_final_intervalo is above zero. With end values
                                            // 100, 0 and 500, posValorMaxParcelaMax ends at 2;
                                            // with 100, 500 and 0 it ends at 1. If no band
                                            // qualifies, it keeps its previous value.
                                            if (0 < modelConfigParcelaCartao.valor_final_intervalo) {
                                                Constantes.posValorMaxParcelaMax = i;
                                            }
                                        }
                                    }
                                    else {
                                        Constantes.arrayConfigParcelaCartaoPdv = new ArrayList<>();
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Two lists of the same MotivoFilaPedidoAtend type are filled
                                    // from two separate keys with the same element shape; only the
                                    // destination list differs. A missing key keeps the old list.
                                    JSONArray arrayMotivoFilaPedidoAtend = new JSONArray(jResposta.getString("arrayMotivoFilaPedidoAtend"));

                                    if (arrayMotivoFilaPedidoAtend.length() > 0) {
                                        Constantes.arrayMotivoFilaPedidoAtend = new ArrayList<>();

                                        for (int i = 0; i < arrayMotivoFilaPedidoAtend.length(); i++) {
                                            MotivoFilaPedidoAtend modelMotivoFilaPedidoAtend = new MotivoFilaPedidoAtend();

                                            JSONObject jMotivoFilaPedidoAtend = new JSONObject(arrayMotivoFilaPedidoAtend.getString(i));

                                            modelMotivoFilaPedidoAtend.codigo_motivos_fila_usuario_atend = (int) jMotivoFilaPedidoAtend.getInt("codigo_motivos_fila_usuario_atend");
                                            modelMotivoFilaPedidoAtend.tipo_motivo = (int) jMotivoFilaPedidoAtend.getInt("tipo_motivo");
                                            modelMotivoFilaPedidoAtend.descricao = (String) jMotivoFilaPedidoAtend.get("descricao");

                                            Constantes.arrayMotivoFilaPedidoAtend.add(modelMotivoFilaPedidoAtend);
                                        }
                                    }
                                    else {
                                        Constantes.arrayMotivoFilaPedidoAtend = new ArrayList<>();
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    JSONArray arrayMotivoFilaPedidoAtendNaoVenda = new JSONArray(jResposta.getString("arrayMotivoFilaPedidoAtendNaoVenda"));

                                    if (arrayMotivoFilaPedidoAtendNaoVenda.length() > 0) {
                                        Constantes.arrayMotivoFilaPedidoAtendNaoVenda = new ArrayList<>();

                                        for (int i = 0; i < arrayMotivoFilaPedidoAtendNaoVenda.length(); i++) {
                                            MotivoFilaPedidoAtend modelMotivoFilaPedidoAtend = new MotivoFilaPedidoAtend();

                                            JSONObject jMotivoFilaPedidoAtend = new JSONObject(arrayMotivoFilaPedidoAtendNaoVenda.getString(i));

                                            modelMotivoFilaPedidoAtend.codigo_motivos_fila_usuario_atend = (int) jMotivoFilaPedidoAtend.getInt("codigo_motivos_fila_usuario_atend");
                                            modelMotivoFilaPedidoAtend.tipo_motivo = (int) jMotivoFilaPedidoAtend.getInt("tipo_motivo");
                                            modelMotivoFilaPedidoAtend.descricao = (String) jMotivoFilaPedidoAtend.get("descricao");

                                            Constantes.arrayMotivoFilaPedidoAtendNaoVenda.add(modelMotivoFilaPedidoAtend);
                                        }
                                    }
                                    else {
                                        Constantes.arrayMotivoFilaPedidoAtendNaoVenda = new ArrayList<>();
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (jResposta.has("flag_libera_todos_pedidos_impressao_cozinha") == true) {
                                    Constantes.flag_libera_todos_pedidos_impressao_cozinha = jResposta.getInt("flag_libera_todos_pedidos_impressao_cozinha");
                                }

                                if (jResposta.has("flag_visualiza_estoque_maquineta") == true) {
                                    Constantes.flag_visualiza_estoque_maquineta = jResposta.getInt("flag_visualiza_estoque_maquineta");
                                }

                                if (jResposta.has("flag_valida_estoque_adicao_produto") == true) {
                                    Constantes.flag_valida_estoque_adicao_produto = jResposta.getInt("flag_valida_estoque_adicao_produto");
                                }

                                if (jResposta.has("column_numbers_grid_comandas") == true) {
                                    Constantes.column_numbers_grid_comandas = jResposta.getInt("column_numbers_grid_comandas");
                                }

                                if (jResposta.has("qtd_max_parcelas_pos") == true) {
                                    Constantes.qtd_max_parcelas_pos = jResposta.getInt("qtd_max_parcelas_pos");
                                }

                                if (jResposta.has("flag_bipar_qr_finalizar_comanda") == true) {
                                    Constantes.flag_bipar_qr_finalizar_comanda = jResposta.getInt("flag_bipar_qr_finalizar_comanda");
                                }

                                if (jResposta.has("flag_usar_produtos_associado") == true) {
                                    Constantes.flag_usar_produtos_associado = jResposta.getInt("flag_usar_produtos_associado");
                                }

                                if (jResposta.has("flag_validar_telefone") == true) {
                                    Constantes.flag_validar_telefone = jResposta.getInt("flag_validar_telefone");
                                }

                                if (jResposta.has("flag_usar_camera_nativa") == true) {
                                    Constantes.flag_usar_camera_nativa = jResposta.getInt("flag_usar_camera_nativa");
                                }

                                if (jResposta.has("usar_reimpressao_antiga_stone") == true) {
                                    Constantes.usar_reimpressao_antiga_stone = jResposta.getInt("usar_reimpressao_antiga_stone");
                                }

                                if (jResposta.has("senha_gerente_abrir_gaveta") == true) {
                                    Constantes.senha_gerente_abrir_gaveta = jResposta.getInt("senha_gerente_abrir_gaveta");
                                }

                                if (jResposta.has("flag_forcar_gerar_nota_forma_pag") == true) {
                                    Constantes.flag_forcar_gerar_nota_forma_pag = jResposta.getInt("flag_forcar_gerar_nota_forma_pag");
                                }

                                if (jResposta.has("tempo_flash_automomatico") == true) {
                                    Constantes.tempo_flash_automomatico = jResposta.getInt("tempo_flash_automomatico");
                                }

                                if (jResposta.has("flag_flash_camera_continuo") == true) {
                                    Constantes.flag_flash_camera_continuo = jResposta.getInt("flag_flash_camera_continuo");
                                }

                                if (jResposta.has("flag_bipar_prod_camera_continuo") == true) {
                                    Constantes.flag_bipar_prod_camera_continuo = jResposta.getInt("flag_bipar_prod_camera_continuo");
                                }

                                if (jResposta.has("flag_editar_sangrias_nativo") == true) {
                                    Constantes.flag_editar_sangrias_nativo = jResposta.getInt("flag_editar_sangrias_nativo");
                                }

                                if (jResposta.has("flag_obrigatorio_foto_sangria") == true) {
                                    Constantes.flag_obrigatorio_foto_sangria = jResposta.getInt("flag_obrigatorio_foto_sangria");
                                }

                                if (jResposta.has("flag_novo_http_request") == true) {
                                    Constantes.flag_novo_http_request = jResposta.getInt("flag_novo_http_request");
                                }

                                if (jResposta.has("flag_consultar_preco_produto") == true) {
                                    Constantes.flag_consultar_preco_produto = jResposta.getInt("flag_consultar_preco_produto");
                                }

                                if (jResposta.has("flag_necessario_cliente_usar_cupom") == true) {
                                    Constantes.flag_necessario_cliente_usar_cupom = jResposta.getInt("flag_necessario_cliente_usar_cupom");
                                }

                                if (jResposta.has("flag_pagseg_credito") == true) {
                                    Constantes.flag_pagseg_credito = jResposta.getInt("flag_pagseg_credito");
                                }

                                if (jResposta.has("flag_pagseg_debito") == true) {
                                    Constantes.flag_pagseg_debito = jResposta.getInt("flag_pagseg_debito");
                                }

                                if (jResposta.has("flag_pagseg_voucher") == true) {
                                    Constantes.flag_pagseg_voucher = jResposta.getInt("flag_pagseg_voucher");
                                }

                                if (jResposta.has("flag_pagseg_pix") == true) {
                                    Constantes.flag_pagseg_pix = jResposta.getInt("flag_pagseg_pix");
                                }

                                if (jResposta.has("flag_cupom_fiscal_bold") == true) {
                                    Constantes.flag_cupom_fiscal_bold = jResposta.getInt("flag_cupom_fiscal_bold");
                                }

                                if (jResposta.has("tempo_sleep_atualizar_dados") == true) {
                                    Constantes.tempo_sleep_atualizar_dados = jResposta.getInt("tempo_sleep_atualizar_dados");
                                }

                                if (jResposta.has("flag_inativar_atualizacao_dados") == true) {
                                    Constantes.flag_inativar_atualizacao_dados = jResposta.getInt("flag_inativar_atualizacao_dados");
                                }

                                if (jResposta.has("flag_btn_viagem") == true) {
                                    Constantes.flag_btn_viagem = jResposta.getInt("flag_btn_viagem");
                                }

                                if (jResposta.has("flag_btn_cpfnota") == true) {
                                    Constantes.flag_btn_cpfnota = jResposta.getInt("flag_btn_cpfnota");
                                }

                                if (jResposta.has("flag_usa_presente") == true) {
                                    Constantes.flag_usa_presente = jResposta.getInt("flag_usa_presente");
                                }

                                if (jResposta.has("flag_btn_cod_barras_carrinho") == true) {
                                    Constantes.flag_btn_cod_barras_carrinho = jResposta.getInt("flag_btn_cod_barras_carrinho");
                                }

                                if (jResposta.has("flag_btn_troca") == true) {
                                    Constantes.flag_btn_troca = jResposta.getInt("flag_btn_troca");
                                }

                                if (jResposta.has("flag_tem_foto_canal") == true) {
                                    Constantes.flag_tem_foto_canal = jResposta.getInt("flag_tem_foto_canal");
                                }

                                if (jResposta.has("flag_tem_foto_logo") == true) {
                                    Constantes.flag_tem_foto_logo = jResposta.getInt("flag_tem_foto_logo");
                                }

                                if (jResposta.has("flag_tem_foto_produto") == true) {
                                    Constantes.flag_tem_foto_produto = jResposta.getInt("flag_tem_foto_produto");
                                }

                                if (jResposta.has("flag_tem_foto_tipo_produto") == true) {
                                    Constantes.flag_tem_foto_tipo_produto = jResposta.getInt("flag_tem_foto_tipo_produto");
                                }

                                if (jResposta.has("flag_usa_motor_promocao") == true) {
                                    Constantes.flag_usa_motor_promocao = jResposta.getInt("flag_usa_motor_promocao");
                                }

                                if (jResposta.has("baixar_imagens") == true) {
                                    Constantes.baixar_imagens = jResposta.getInt("baixar_imagens");
                                }

                                if (jResposta.has("flag_permite_associar_comanda_mesa") == true) {
                                    Constantes.flag_permite_associar_comanda_mesa = jResposta.getInt("flag_permite_associar_comanda_mesa");
                                }

                                if (jResposta.has("flag_usa_cartao_cliente_nfc") == true) {
                                    Constantes.flag_usa_cartao_cliente_nfc = jResposta.getInt("flag_usa_cartao_cliente_nfc");
                                }

                                if (jResposta.has("flag_usar_desconto_grupo_cliente") == true) {
                                    Constantes.flag_usar_desconto_grupo_cliente = jResposta.getInt("flag_usar_desconto_grupo_cliente");
                                }

                                if (jResposta.has("flag_usar_validacao_cliente_pontos_cashaback") == true) {
                                    Constantes.flag_usar_validacao_cliente_pontos_cashaback = jResposta.getInt("flag_usar_validacao_cliente_pontos_cashaback");
                                }

                                if (jResposta.has("flag_tempo_consulta_pagamento_auto") == true) {
                                    Constantes.flag_tempo_consulta_pagamento_auto = jResposta.getInt("flag_tempo_consulta_pagamento_auto");
                                }

                                if (jResposta.has("forma_pag_cartao_manual") == true) {
                                    Constantes.forma_pag_cartao_manual = jResposta.getInt("forma_pag_cartao_manual");
                                }

                                if (jResposta.has("esconderDialogBloquearTelaPorTempoImpressao") == true) {
                                    Constantes.esconderDialogBloquearTelaPorTempoImpressao = jResposta.getInt("esconderDialogBloquearTelaPorTempoImpressao");
                                }

                                if (jResposta.has("tefnovo_codigo_link") == true) {
                                    Constantes.tefnovo_codigo_link = jResposta.getInt("tefnovo_codigo_link");
                                }

                                if (jResposta.has("nome_tefnovo_codigo_link") == true) {
                                    Constantes.nome_tefnovo_codigo_link = jResposta.getString("nome_tefnovo_codigo_link");
                                }

                                // flag_equipamento_tectoy also sets flagIsTecToyBox: any value
                                // above zero makes it true, and zero or a negative value makes it
                                // false. If the key is absent, both keep their previous values.
                                if (jResposta.has("flag_equipamento_tectoy") == true) {
                                    Constantes.flag_equipamento_tectoy = jResposta.getInt("flag_equipamento_tectoy");

                                    if(Constantes.flag_equipamento_tectoy > 0) {
                                        Constantes.flagIsTecToyBox = true;
                                    }
                                    else {
                                        Constantes.flagIsTecToyBox = false;
                                    }
                                }

                                if (jResposta.has("impressora_termica_txt_altura") == true) {
                                    Constantes.impressora_termica_txt_altura = jResposta.getString("impressora_termica_txt_altura");
                                }

                                if (jResposta.has("impressora_termica_txt_largura") == true) {
                                    Constantes.impressora_termica_txt_largura = jResposta.getString("impressora_termica_txt_largura");
                                }

                                if (jResposta.has("impressora_termica_txt_bold") == true) {
                                    Constantes.impressora_termica_txt_bold = jResposta.getString("impressora_termica_txt_bold");
                                }

                                if (jResposta.has("impressora_termica_txt_altura_delivery") == true) {
                                    Constantes.impressora_termica_txt_altura_delivery = jResposta.getString("impressora_termica_txt_altura_delivery");
                                }

                                if (jResposta.has("impressora_termica_txt_largura_delivery") == true) {
                                    Constantes.impressora_termica_txt_largura_delivery = jResposta.getString("impressora_termica_txt_largura_delivery");
                                }

                                if (jResposta.has("impressora_termica_txt_bold_delivery") == true) {
                                    Constantes.impressora_termica_txt_bold_delivery = jResposta.getString("impressora_termica_txt_bold_delivery");
                                }

                                if (jResposta.has("flag_esconder_dialog_finalizar_sem_tarifa") == true) {
                                    Constantes.flag_esconder_dialog_finalizar_sem_tarifa = jResposta.getInt("flag_esconder_dialog_finalizar_sem_tarifa");
                                }

                                if (jResposta.has("codigo_equipamento_delivery") == true) {
                                    Constantes.codigo_equipamento_delivery = jResposta.getInt("codigo_equipamento_delivery");
                                }

                                if (jResposta.has("codigo_equipamento_nf_delivery") == true) {
                                    Constantes.codigo_equipamento_nf_delivery = jResposta.getInt("codigo_equipamento_nf_delivery");
                                }

                                if (jResposta.has("codigo_equipamento_cozinha_delivery") == true) {
                                    Constantes.codigo_equipamento_cozinha_delivery = jResposta.getInt("codigo_equipamento_cozinha_delivery");
                                }

                                if (jResposta.has("delay_milisegundos_impressao_delivery") == true) {
                                    Constantes.delay_milisegundos_impressao_delivery = jResposta.getInt("delay_milisegundos_impressao_delivery");
                                }

                                if (jResposta.has("flag_utiliza_caixa_unico") == true) {
                                    Constantes.flag_utiliza_caixa_unico = jResposta.getInt("flag_utiliza_caixa_unico");
                                }

                                if (jResposta.has("usar_fila") == true) {
                                    Constantes.usar_fila = jResposta.getInt("usar_fila");
                                }

                                if (jResposta.has("flag_is_pdv_sem_caixa") == true) {
                                    Constantes.flag_is_pdv_sem_caixa = jResposta.getInt("flag_is_pdv_sem_caixa");
                                }

                                if (jResposta.has("flag_usar_nfc") == true) {
                                    Constantes.flag_usar_nfc = jResposta.getInt("flag_usar_nfc");
                                }

                                if (jResposta.has("flag_usar_maquinetas_pagamento_android") == true) {
                                    Constantes.flag_usar_maquinetas_pagamento_android = jResposta.getInt("flag_usar_maquinetas_pagamento_android");
                                }

                                if (jResposta.has("flag_mostrar_header_pag_pendente_maquineta") == true) {
                                    Constantes.flag_mostrar_header_pag_pendente_maquineta = jResposta.getInt("flag_mostrar_header_pag_pendente_maquineta");
                                }

                                if (jResposta.has("flag_usar_bipagem_produto_maquineta") == true) {
                                    Constantes.flag_usar_bipagem_produto_maquineta = jResposta.getInt("flag_usar_bipagem_produto_maquineta");
                                }

                                if (jResposta.has("flag_exibir_btn_notificacoes") == true) {
                                    Constantes.flag_exibir_btn_notificacoes = jResposta.getInt("flag_exibir_btn_notificacoes");
                                }

                                if (jResposta.has("flag_rodar_consulta_chat_sempre") == true) {
                                    Constantes.flag_rodar_consulta_chat_sempre = jResposta.getInt("flag_rodar_consulta_chat_sempre");
                                }

                                if (jResposta.has("flag_exibir_btn_campanhas") == true) {
                                    Constantes.flag_exibir_btn_campanhas = jResposta.getInt("flag_exibir_btn_campanhas");
                                }

                                // The keys from here are read with getInt or getString and no
                                // has() check, so the server must always send them. The first
                                // missing key throws to the outer catch, which shows the
                                // web-service error. Constantes fields assigned before that key
                                // stay updated.
                                Constantes.flag_permite_status_produto = jResposta.getInt("flag_permite_status_produto");

                                Constantes.flag_imprimir_comprovante = jResposta.getInt("flag_imprimir_comprovante");

                                Constantes.flagLoginVoucherVale = jResposta.getInt("flag_login_voucher_vale");

                                Constantes.flagEscolheImpressao = jResposta.getInt("flag_escolhe_impressao");

                                // Reset to 0 on every accepted reply, whatever the payload
                                // contains.
                                Constantes.notaFiscalBloqueada = 0;

                                Constantes.flag_associar_comanda_venda = jResposta.getInt("flag_associar_comanda_venda");

                                // The setters receive the same normalized client code and login
                                // that were written directly to the fields at the save step above.
                                Constantes.setClienteConexao(novociente);
                                Constantes.setLoginUsuario(login);

                                Constantes.setCodUsuario(jResposta.getInt("codigo_usuario"));
                                Constantes.setNomeUsuario(jResposta.getString("nome_usuario"));
                                Constantes.setNomeLoja(jResposta.getString("nome_loja"));
                                Constantes.codigo_loja = jResposta.getInt("codigo_loja");
                                Constantes.flag_emite_cupom_pdv = jResposta.getInt("flag_emite_cupom_pdv");

                                // These terminal configuration strings are all mandatory keys and
                                // are stored exactly as received, so an empty string replaces the
                                // previous value.
                                Constantes.menuAdministrativoSitefCaixa = jResposta.getInt("menuAdministrativoSitefCaixa");
                                Constantes.empresaSitef = jResposta.getString("empresaSitef");
                                Constantes.enderecoSitef = jResposta.getString("enderecoSitef");
                                Constantes.cnpjCpfEmpresaSitef = jResposta.getString("cnpjCpfEmpresaSitef");
                                Constantes.cnpjCpfEstabelecimentoSitef = jResposta.getString("cnpjCpfEstabelecimentoSitef");
                                Constantes.enderecoSitefVpnSitef = jResposta.getString("enderecoSitefVpnSitef");
                                Constantes.otpGsurfSitef = jResposta.getString("otpGsurfSitef");
                                Constantes.comExternaSitef = jResposta.getString("comExternaSitef");
                                Constantes.tokenRegistroTls = jResposta.getString("tokenRegistroTls");
                                Constantes.ipSitef = jResposta.getString("ip_sitef");
                                Constantes.idLojaSitef = jResposta.getString("id_loja_sitef");
                                Constantes.idTerminalSitef = jResposta.getString("id_terminal_sitef");

                                Constantes.menu_caixa = jResposta.getInt("menu_caixa");
                                Constantes.menu_fechamento = jResposta.getInt("menu_fechamento");
                                Constantes.menu_relatorio = jResposta.getInt("menu_relatorio");
                                Constantes.menu_inventario = jResposta.getInt("menu_inventario");

                                Constantes.bt_gerenciar_tef = jResposta.getInt("bt_gerenciar_tef");
                                Constantes.bt_forma_pag_pos = jResposta.getInt("bt_forma_pag_pos");
                                Constantes.flag_adicionar_comanda = jResposta.getInt("flag_adicionar_comanda");
                                Constantes.forma_pag_transferencia_deposito_bancaria = jResposta.getInt("forma_pag_transferencia_deposito_bancaria");

                                Constantes.flag_registra_sangria = jResposta.getInt("flag_registra_sangria");

                                Constantes.flag_gerar_nota_pdv_nf = jResposta.getInt("flag_gerar_nota_pdv");

                                Constantes.flag_valor_abertura_fechamento = jResposta.getInt("flag_valor_abertura_fechamento");

                                Constantes.flag_adicionar_tarifa = jResposta.getInt("flag_adicionar_tarifa");

                                Constantes.flag_menu_sorveteiro = jResposta.getInt("flag_menu_sorveteiro");
                                Constantes.flag_bt_catalogo = jResposta.getInt("flag_bt_catalogo");
                                Constantes.flag_bt_tef_verificar_autenticacao = jResposta.getInt("flag_bt_tef_verificar_autenticacao");
                                Constantes.flag_bt_tef_solicitar_autenticacao = jResposta.getInt("flag_bt_tef_solicitar_autenticacao");
                                Constantes.flag_bt_tef_solicitar_desativacao = jResposta.getInt("flag_bt_tef_solicitar_desativacao");
                                Constantes.flag_bt_tef_estornar_pagamento = jResposta.getInt("flag_bt_tef_estornar_pagamento");
                                Constantes.flag_bt_tef_reimpressao_via_cliente = jResposta.getInt("flag_bt_tef_reimpressao_via_cliente");
                                Constantes.flag_bt_tef_reimpressao_via_estabelecimento = jResposta.getInt("flag_bt_tef_reimpressao_via_estabelecimento");
                                Constantes.flag_bt_tef_ultimas_transacoes = jResposta.getInt("flag_bt_tef_ultimas_transacoes");
                                Constantes.flag_bt_pdv = jResposta.getInt("flag_bt_pdv");
                                Constantes.flag_bt_pdv_cancelar_venda = jResposta.getInt("flag_bt_pdv_cancelar_venda");
                                Constantes.forma_pag_crmBonus = jResposta.getInt("forma_pag_crmbonus");
                                Constantes.flag_bt_pdv_calculadora = jResposta.getInt("flag_bt_pdv_calculadora");
                                Constantes.flag_bt_pdv_sangria = jResposta.getInt("flag_bt_pdv_sangria");
                                Constantes.flag_bt_pdv_faturamento_parcial_caixa = jResposta.getInt("flag_bt_pdv_faturamento_parcial_caixa");
                                Constantes.flag_bt_pdv_saida_estoque_avulso = jResposta.getInt("flag_bt_pdv_saida_estoque_avulso");
                                Constantes.flag_bt_pdv_inutilizar_nf = jResposta.getInt("flag_bt_pdv_inutilizar_nf");
                                Constantes.flag_bt_pdv_abrir_gaveta = jResposta.getInt("flag_bt_pdv_abrir_gaveta");
                                Constantes.flag_bt_pdv_reimpressao_delivery = jResposta.getInt("flag_bt_pdv_reimpressao_delivery");
                                Constantes.flag_bt_pdv_reimpressao_ultima_venda = jResposta.getInt("flag_bt_pdv_reimpressao_ultima_venda");
                                Constantes.flag_bt_pdv_configuracao_raj_ecommerce = jResposta.getInt("flag_bt_pdv_configuracao_raj_ecommerce");
                                Constantes.flag_bt_pdv_gestao_clientes = jResposta.getInt("flag_bt_pdv_gestao_clientes");
                                Constantes.flag_bt_pdv_alterar_valor_abertura = jResposta.getInt("flag_bt_pdv_alterar_valor_abertura");
                                Constantes.flag_bt_pdv_alterar_sangria = jResposta.getInt("flag_bt_pdv_alterar_sangria");
                                Constantes.flag_bt_pdv_validar_cupom = jResposta.getInt("flag_bt_pdv_validar_cupom");
                                Constantes.flag_bt_pdv_consultar_pedidos = jResposta.getInt("flag_bt_pdv_consultar_pedidos");
                                Constantes.flag_bt_pdv_pagar_fiado = jResposta.getInt("flag_bt_pdv_pagar_fiado");
                                Constantes.flag_bt_pdv_retirar_produto_ficha = jResposta.getInt("flag_bt_pdv_retirar_produto_ficha");
                                Constantes.flag_bt_pdv_senhas_mesas_pdv = jResposta.getInt("flag_bt_pdv_senhas_mesas_pdv");
                                Constantes.flag_bt_pdv_imprimir_venda = jResposta.getInt("flag_bt_pdv_imprimir_venda");

                                Constantes.flag_obrigatorio_informar_pessoas_mesa = jResposta.getInt("flag_obrigatorio_informar_pessoas_mesa");

                                if (jResposta.has("flag_verificar_existe_cupom_fidelidade") == true) {
                                    Constantes.flag_verificar_existe_cupom_fidelidade = jResposta.getInt("flag_verificar_existe_cupom_fidelidade");
                                }

                                // The three percentage limits are read as doubles, so both 10 and
                                // 10.5 are accepted. Each keeps its previous value when its key is
                                // absent.
                                if (jResposta.has("perc_max_venda_usar_credito_raj") == true) {
                                    Constantes.perc_max_venda_usar_credito_raj = jResposta.getDouble("perc_max_venda_usar_credito_raj");
                                }

                                if (jResposta.has("perc_max_venda_usar_cashback") == true) {
                                    Constantes.perc_max_venda_usar_cashback = jResposta.getDouble("perc_max_venda_usar_cashback");
                                }

                                if (jResposta.has("perc_max_venda_usar_pontos") == true) {
                                    Constantes.perc_max_venda_usar_pontos = jResposta.getDouble("perc_max_venda_usar_pontos");
                                }

                                if (jResposta.has("codigo_canal_usuario") == true) {
                                    Constantes.codigo_canal_usuario = jResposta.getString("codigo_canal_usuario");
                                }

                                if (jResposta.has("uuid_cashback_raj") == true) {
                                    Constantes.uuid_cashback_raj = jResposta.getString("uuid_cashback_raj");
                                }

                                // The printer list is rebuilt on every login and stays empty when
                                // arr_impressoras is absent.
                                Constantes.impressorasDisponivies = new ArrayList<>();

                                if (jResposta.has("arr_impressoras") == true) {
                                    // This array and the lists further down use getJSONArray,
                                    // which requires a real JSON array; a string that only
                                    // contains an array throws. The promotion arrays above are
                                    // read with getString and parsed again, so they accept either
                                    // form.
                                    JSONArray arrImpressoras = jResposta.getJSONArray("arr_impressoras");

                                    for (int i = 0; i < arrImpressoras.length(); i++) {
                                        // Each element is read with getString and parsed again,
                                        // which accepts an object or a string holding one. The
                                        // printer's MAC is taken from the element's imei field.
                                        JSONObject jImpressora = new JSONObject(arrImpressoras.getString(i));

                                        ImpressoraRede impressora = new ImpressoraRede();
                                        impressora.setModelo(jImpressora.getString("descricao"));
                                        impressora.setCodigoEquipamento(jImpressora.getInt("codigo_equipamento"));
                                        impressora.setcodigoLocalImpressao(jImpressora.getInt("codigo_local_impressao"));
                                        impressora.setMac(jImpressora.getString("imei"));
                                        Constantes.impressorasDisponivies.add(impressora);
                                    }
                                }

                                if (jResposta.has("flag_parcelas_dinamica_cartao") == true) {
                                    Constantes.flag_parcelas_dinamica_cartao = jResposta.getInt("flag_parcelas_dinamica_cartao");
                                }

                                if (jResposta.has("layoutQtdCarrinho") == true) {
                                    Constantes.layoutQtdCarrinho = jResposta.getInt("layoutQtdCarrinho");
                                }

                                if (jResposta.has("esconderFormasPagamentoDialogConsultaPedido") == true) {
                                    Constantes.esconderFormasPagamentoDialogConsultaPedido = jResposta.getInt("esconderFormasPagamentoDialogConsultaPedido");
                                }

                                if (jResposta.has("imprimeSegundaViaAutomatico") == true) {
                                    Constantes.imprimeSegundaViaAutomatico = jResposta.getInt("imprimeSegundaViaAutomatico");
                                }

                                if (jResposta.has("corTextoBitmap") == true) {
                                    Constantes.corTextoBitmap = jResposta.getString("corTextoBitmap");
                                }

                                if (jResposta.has("flag_habilitar_desc_por_tipo_prod") == true) {
                                    Constantes.flag_habilitar_desc_por_tipo_prod = jResposta.getInt("flag_habilitar_desc_por_tipo_prod");
                                }

                                if (jResposta.has("flag_exibir_cod_mesa") == true) {
                                    Constantes.flagExibirCodMesa = jResposta.getInt("flag_exibir_cod_mesa");
                                }

                                if (jResposta.has("flag_associar_cliente_comanda") == true) {
                                    Constantes.flag_associar_cliente_comanda = jResposta.getInt("flag_associar_cliente_comanda");
                                }

                                if (jResposta.has("flag_tem_multi_impressoras") == true) {
                                    Constantes.flag_tem_multi_impressoras = jResposta.getInt("flag_tem_multi_impressoras");
                                }

                                if (jResposta.has("tempo_impressao_multi_impressoras") == true) {
                                    Constantes.tempo_impressao_multi_impressoras = jResposta.getInt("tempo_impressao_multi_impressoras");
                                }

                                // The discounts per payment form are doubles and are each kept
                                // when their key is absent, so a reply can update only some of
                                // them.
                                if (jResposta.has("desc_form_pag_dinheiro") == true) {
                                    Constantes.desc_form_pag_dinheiro = jResposta.getDouble("desc_form_pag_dinheiro");
                                }

                                if (jResposta.has("desc_form_pag_pos") == true) {
                                    Constantes.desc_form_pag_pos = jResposta.getDouble("desc_form_pag_pos");
                                }

                                if (jResposta.has("desc_form_pag_boleto") == true) {
                                    Constantes.desc_form_pag_boleto = jResposta.getDouble("desc_form_pag_boleto");
                                }

                                if (jResposta.has("desc_form_pag_debito") == true) {
                                    Constantes.desc_form_pag_debito = jResposta.getDouble("desc_form_pag_debito");
                                }

                                if (jResposta.has("desc_form_pag_credito") == true) {
                                    Constantes.desc_form_pag_credito = jResposta.getDouble("desc_form_pag_credito");
                                }

                                if (jResposta.has("desc_form_pag_cart_ref") == true) {
                                    Constantes.desc_form_pag_cart_ref = jResposta.getDouble("desc_form_pag_cart_ref");
                                }

                                if (jResposta.has("desc_form_pag_pix") == true) {
                                    Constantes.desc_form_pag_pix = jResposta.getDouble("desc_form_pag_pix");
                                }

                                if (jResposta.has("desc_form_pag_pix_manual") == true) {
                                    Constantes.desc_form_pag_pix_manual = jResposta.getDouble("desc_form_pag_pix_manual");
                                }

                                if (jResposta.has("flag_justificativa_remover_item") == true) {
                                    Constantes.flag_justificativa_remover_item = jResposta.getInt("flag_justificativa_remover_item");
                                }

                                if (jResposta.has("label_raj_ecommerce") == true) {
                                    Constantes.descricaoRAJEcommerce = jResposta.getString("label_raj_ecommerce");

                                    if(Constantes.descricaoRAJEcommerce == null) {
                                        Constantes.descricaoRAJEcommerce = "Raj Delivery";
                                    }
                                }

                                if (jResposta.has("flag_valor_sangria_fechamento") == true) {
                                    Constantes.flag_valor_sangria_fechamento = jResposta.getInt("flag_valor_sangria_fechamento");
                                }

                                if (jResposta.has("flag_valor_dinheiro_fechamento") == true) {
                                    Constantes.flag_valor_dinheiro_fechamento = jResposta.getInt("flag_valor_dinheiro_fechamento");
                                }

                                if (jResposta.has("flag_valor_moeda_fechamento") == true) {
                                    Constantes.flag_valor_moeda_fechamento = jResposta.getInt("flag_valor_moeda_fechamento");
                                }

                                if (jResposta.has("flag_valor_pos_fechamento") == true) {
                                    Constantes.flag_valor_pos_fechamento = jResposta.getInt("flag_valor_pos_fechamento");
                                }

                                if (jResposta.has("flag_obs_fechamento") == true) {
                                    Constantes.flag_obs_fechamento = jResposta.getInt("flag_obs_fechamento");
                                }

                                if (jResposta.has("canal_comanda") == true) {
                                    Constantes.canalComandaDefault = jResposta.getInt("canal_comanda");
                                }

                                if (jResposta.has("forma_pag_dinheiro") == true) {
                                    Constantes.forma_pag_dinheiro = jResposta.getInt("forma_pag_dinheiro");
                                }

                                if (jResposta.has("forma_pag_cartao") == true) {
                                    Constantes.forma_pag_cartao = jResposta.getInt("forma_pag_cartao");
                                }

                                if (jResposta.has("forma_pag_desconto") == true) {
                                    Constantes.forma_pag_desconto = jResposta.getInt("forma_pag_desconto");
                                }

                                if (jResposta.has("forma_pag_voucher") == true) {
                                    Constantes.forma_pag_voucher = jResposta.getInt("forma_pag_voucher");
                                }

                                if (jResposta.has("desc_finalizar_item_comanda") == true) {
                                    Constantes.descFinalizarItemComanda = jResposta.getString("desc_finalizar_item_comanda");
                                }

                                if (jResposta.has("flag_login_gerente_cancelar_comanda") == true) {
                                    Constantes.flag_login_gerente_cancelar_comanda = jResposta.getInt("flag_login_gerente_cancelar_comanda");
                                }

                                if (jResposta.has("flag_login_remover_item") == true) {
                                    Constantes.flag_login_remover_item = jResposta.getInt("flag_login_remover_item");
                                }

                                if (jResposta.has("desc_canal_comanda") == true) {
                                    Constantes.descicaoComandaDefault = jResposta.getString("desc_canal_comanda");
                                }

                                if (jResposta.has("flag_validar_adicionais_obrigatorio") == true) {
                                    Constantes.flag_validar_adicionais_obrigatorio = jResposta.getInt("flag_validar_adicionais_obrigatorio");
                                }

                                if (jResposta.has("flag_fechamento_gerente_automatico") == true) {
                                    Constantes.flag_fechamento_gerente_automatico = jResposta.getInt("flag_fechamento_gerente_automatico");
                                }

                                if (jResposta.has("forma_pag_recebimento_entrega") == true) {
                                    Constantes.forma_pag_recebimento_entrega = jResposta.getInt("forma_pag_recebimento_entrega");
                                }

                                if (jResposta.has("flag_bt_pdv_recebimentos_entrega") == true) {
                                    Constantes.flag_bt_pdv_recebimentos_entrega = jResposta.getInt("flag_bt_pdv_recebimentos_entrega");
                                }

                                if (jResposta.has("flag_executar_fila_delivery") == true) {
                                    Constantes.flag_executar_fila_delivery = jResposta.getInt("flag_executar_fila_delivery");
                                }

                                if (jResposta.has("notificao_default") == true) {
                                    Constantes.notificao_default = jResposta.getInt("notificao_default");
                                }

                                if (jResposta.has("flag_buscar_codigobarras") == true) {
                                    Constantes.flag_buscar_codigobarras = jResposta.getInt("flag_buscar_codigobarras");
                                }

                                if (jResposta.has("codigobarras_adiciona_carrinho") == true) {
                                    Constantes.codigobarras_adiciona_carrinho = jResposta.getInt("codigobarras_adiciona_carrinho");
                                }

                                if (jResposta.has("flag_gerar_nota_fiscal") == true) {
                                    Constantes.flag_gerar_nota_fiscal = jResposta.getInt("flag_gerar_nota_fiscal");
                                }

                                if (jResposta.has("flag_dinheiro_gerar_nota_fiscal") == true) {
                                    Constantes.flag_dinheiro_gerar_nota_fiscal = jResposta.getInt("flag_dinheiro_gerar_nota_fiscal");
                                }

                                if (jResposta.has("flag_cartao_gerar_nota_fiscal") == true) {
                                    Constantes.flag_cartao_gerar_nota_fiscal = jResposta.getInt("flag_cartao_gerar_nota_fiscal");
                                }

                                if (jResposta.has("flag_pos_gerar_nota_fiscal") == true) {
                                    Constantes.flag_pos_gerar_nota_fiscal = jResposta.getInt("flag_pos_gerar_nota_fiscal");
                                }

                                if (jResposta.has("flag_desconto_gerar_nota_fiscal") == true) {
                                    Constantes.flag_desconto_gerar_nota_fiscal = jResposta.getInt("flag_desconto_gerar_nota_fiscal");
                                }

                                if (jResposta.has("flag_transferencia_bancaria_gerar_nota_fiscal") == true) {
                                    Constantes.flag_transferencia_bancaria_gerar_nota_fiscal = jResposta.getInt("flag_transferencia_bancaria_gerar_nota_fiscal");
                                }

                                if (jResposta.has("flag_deposito_bancario_gerar_nota_fiscal") == true) {
                                    Constantes.flag_deposito_bancario_gerar_nota_fiscal = jResposta.getInt("flag_deposito_bancario_gerar_nota_fiscal");
                                }

                                if (jResposta.has("flag_voucher_delivery_gerar_nota_fiscal") == true) {
                                    Constantes.flag_voucher_delivery_gerar_nota_fiscal = jResposta.getInt("flag_voucher_delivery_gerar_nota_fiscal");
                                }

                                if (jResposta.has("flag_recebimento_na_entrega_gerar_nota_fiscal") == true) {
                                    Constantes.flag_recebimento_na_entrega_gerar_nota_fiscal = jResposta.getInt("flag_recebimento_na_entrega_gerar_nota_fiscal");
                                }

                                if (jResposta.has("flag_cartao_pagseguro_manual_gerar_nota_fiscal") == true) {
                                    Constantes.flag_cartao_pagseguro_manual_gerar_nota_fiscal = jResposta.getInt("flag_cartao_pagseguro_manual_gerar_nota_fiscal");
                                }

                                if (jResposta.has("flag_voucher_cliente_vale_gerar_nota_fiscal") == true) {
                                    Constantes.flag_voucher_cliente_vale_gerar_nota_fiscal = jResposta.getInt("flag_voucher_cliente_vale_gerar_nota_fiscal");
                                }

                                if (jResposta.has("flag_voucher_crediario_gerar_nota_fiscal") == true) {
                                    Constantes.flag_voucher_crediario_gerar_nota_fiscal = jResposta.getInt("flag_voucher_crediario_gerar_nota_fiscal");
                                }

                                if (jResposta.has("flag_pix_manual_gerar_nota_fiscal") == true) {
                                    Constantes.flag_pix_manual_gerar_nota_fiscal = jResposta.getInt("flag_pix_manual_gerar_nota_fiscal");
                                }

                                if (jResposta.has("atualizar_imagens") == true) {
                                    Constantes.atualizarImagens = jResposta.getInt("atualizar_imagens");
                                }

                                if (jResposta.has("flag_exibir_sugestao_produto") == true) {
                                    Constantes.flag_exibir_sugestao_produto = jResposta.getInt("flag_exibir_sugestao_produto");
                                }

                                if (jResposta.has("flag_bloqueio_fiscal") == true) {
                                    Constantes.permiteBloqueioFiscal = jResposta.getInt("flag_bloqueio_fiscal");
                                }

                                if (jResposta.has("flag_adicionar_tipo_delivery") == true) {
                                    Constantes.flag_adicionar_tipo_delivery = jResposta.getInt("flag_adicionar_tipo_delivery");
                                }

                                if (jResposta.has("flag_permite_alterar_usuario_venda") == true) {
                                    Constantes.flag_permite_alterar_usuario_venda = jResposta.getInt("flag_permite_alterar_usuario_venda");
                                }

                                if (jResposta.has("permite_cliente_fiado") == true) {
                                    Constantes.permite_cliente_fiado = jResposta.getInt("permite_cliente_fiado");
                                }

                                if (jResposta.has("pagamento_cliente_crediario") == true) {
                                    Constantes.pagamento_cliente_crediario = jResposta.getInt("pagamento_cliente_crediario");
                                }

                                if (jResposta.has("pagamento_pix_manual") == true) {
                                    Constantes.pagamento_pix_manual = jResposta.getInt("pagamento_pix_manual");
                                }

                                if (jResposta.has("pagamento_boleto") == true) {
                                    Constantes.pagamento_boleto = jResposta.getInt("pagamento_boleto");
                                }

                                if (jResposta.has("selecionar_cliente_fiado") == true) {
                                    Constantes.selecionar_cliente_fiado = jResposta.getInt("selecionar_cliente_fiado");
                                }

                                if (jResposta.has("gerente_permissao_sangria") == true) {
                                    Constantes.gerente_permissao_sangria = jResposta.getInt("gerente_permissao_sangria");
                                }

                                if (jResposta.has("gerente_permissao_parcial_caixa") == true) {
                                    Constantes.gerente_permissao_parcial_caixa = jResposta.getInt("gerente_permissao_parcial_caixa");
                                }

                                if (jResposta.has("flag_adicionar_frete") == true) {
                                    Constantes.flag_adicionar_frete = jResposta.getInt("flag_adicionar_frete");
                                }

                                if (jResposta.has("flag_alterar_tipo_pagamento") == true) {
                                    Constantes.flag_alterar_tipo_pagamento = jResposta.getInt("flag_alterar_tipo_pagamento");
                                }

                                if (jResposta.has("flag_mesas") == true) {
                                    Constantes.flag_mesas = jResposta.getInt("flag_mesas");
                                }

                                if (jResposta.has("flag_associar_cliente") == true) {
                                    Constantes.flag_associar_cliente = jResposta.getInt("flag_associar_cliente");
                                }

                                if (jResposta.has("imprimir_segunda_via_cupom") == true) {
                                    Constantes.imprimir_segunda_via_cupom = jResposta.getInt("imprimir_segunda_via_cupom");
                                }

                                // Each of the four inventory labels is replaced only by text that
                                // is not blank and is not the word null in any letter case. For
                                // example, " NULL " and "" keep the previous label, while "Aberto"
                                // replaces it.
                                if (jResposta.has("lbl_fechado_inventario") == true && jResposta.getString("lbl_fechado_inventario").trim().toLowerCase().equals("null") == false && jResposta.getString("lbl_fechado_inventario").trim().equals("") == false) {
                                    Constantes.lbl_fechado_inventario = jResposta.getString("lbl_fechado_inventario");
                                }

                                if (jResposta.has("lbl_aberto_inventario") == true && jResposta.getString("lbl_aberto_inventario").trim().toLowerCase().equals("null") == false && jResposta.getString("lbl_aberto_inventario").trim().equals("") == false) {
                                    Constantes.lbl_aberto_inventario = jResposta.getString("lbl_aberto_inventario");
                                }

                                if (jResposta.has("lbl_cuba_fechado_inventario") == true && jResposta.getString("lbl_cuba_fechado_inventario").trim().toLowerCase().equals("null") == false && jResposta.getString("lbl_cuba_fechado_inventario").trim().equals("") == false) {
                                    Constantes.lbl_cuba_fechado_inventario = jResposta.getString("lbl_cuba_fechado_inventario");
                                }

                                if (jResposta.has("lbl_cuba_aberto_inventario") == true && jResposta.getString("lbl_cuba_aberto_inventario").trim().toLowerCase().equals("null") == false && jResposta.getString("lbl_cuba_aberto_inventario").trim().equals("") == false) {
                                    Constantes.lbl_cuba_aberto_inventario = jResposta.getString("lbl_cuba_aberto_inventario");
                                }

                                // Another block of mandatory keys: a missing printer logo size or
                                // delivery channel flag throws to the outer catch, just like the
                                // block above.
                                Constantes.widthImpressaoLogo = jResposta.getInt("width_impressao_logo");
                                Constantes.heightImpressaoLogo = jResposta.getInt("height_impressao_logo");
                                Constantes.flag_imprimir_detalhes_produto = jResposta.getInt("flag_imprimir_detalhes_produto");
                                Constantes.codigo_ativacao_pagseguro = jResposta.getString("codigo_ativacao_pagseguro");
                                Constantes.delivery_ifood = jResposta.getInt("delivery_ifood");
                                Constantes.delivery_ubereats = jResposta.getInt("delivery_ubereats");
                                Constantes.delivery_rappi = jResposta.getInt("delivery_rappi");
                                Constantes.delivery_james = jResposta.getInt("delivery_james");
                                Constantes.delivery_querodelivery = jResposta.getInt("delivery_querodelivery");
                                Constantes.delivery_cornershop = jResposta.getInt("delivery_cornershop");
                                Constantes.delivery_neemo = jResposta.getInt("delivery_neemo");
                                Constantes.delivery_raj_ecommerce = jResposta.getInt("delivery_raj_ecommerce");
                                Constantes.cardapio_virtual = jResposta.getInt("cardapio_virtual");

                                if (jResposta.has("flag_menu_prod_carrinho") == true) {
                                    Constantes.flag_menu_prod_carrinho = jResposta.getInt("flag_menu_prod_carrinho");
                                }

                                if (jResposta.has("flag_usar_bipagem_onde_camera") == true) {
                                    Constantes.flag_usar_bipagem_onde_camera = jResposta.getInt("flag_usar_bipagem_onde_camera");
                                }

                                if (jResposta.has("flag_nao_limpar_qtd_bipagem") == true) {
                                    Constantes.flag_nao_limpar_qtd_bipagem = jResposta.getInt("flag_nao_limpar_qtd_bipagem");
                                }

                                if (jResposta.has("flag_enter_bipagem_prod") == true) {
                                    Constantes.flag_enter_bipagem_prod = jResposta.getInt("flag_enter_bipagem_prod");
                                }

                                if (jResposta.has("flag_qtd_vem_preenchido") == true) {
                                    Constantes.flag_qtd_vem_preenchido = jResposta.getInt("flag_qtd_vem_preenchido");
                                }

                                if (jResposta.has("qtd_vias_detalhe_produtos") == true) {
                                    Constantes.qtd_vias_detalhe_produtos = jResposta.getInt("qtd_vias_detalhe_produtos");
                                }

                                if (jResposta.has("flag_impressao_cozinha") == true) {
                                    Constantes.flag_impressao_cozinha = jResposta.getInt("flag_impressao_cozinha");
                                }

                                if (jResposta.has("flag_permite_login_mesmo_caixa") == true) {
                                    Constantes.flag_permite_login_mesmo_caixa = jResposta.getInt("flag_permite_login_mesmo_caixa");
                                }

                                //Obrigatorio informar Maquineta, Tipo, Bandeira e N° da Transacao
                                if (jResposta.has("obrigatorio_pos_maquineta") == true) {
                                    Constantes.obrigatorio_pos_maquineta = jResposta.getInt("obrigatorio_pos_maquineta");
                                }

                                if (jResposta.has("obrigatorio_pos_tipo") == true) {
                                    Constantes.obrigatorio_pos_tipo = jResposta.getInt("obrigatorio_pos_tipo");
                                }

                                if (jResposta.has("obrigatorio_pos_bandeira") == true) {
                                    Constantes.obrigatorio_pos_bandeira = jResposta.getInt("obrigatorio_pos_bandeira");
                                }

                                if (jResposta.has("obrigatorio_pos_num_transacao") == true) {
                                    Constantes.obrigatorio_pos_num_transacao = jResposta.getInt("obrigatorio_pos_num_transacao");
                                }

                                if (jResposta.has("obrigatorio_pos_qtd_parcela") == true) {
                                    Constantes.obrigatorio_pos_qtd_parcela = jResposta.getInt("obrigatorio_pos_qtd_parcela");
                                }

                                if (jResposta.has("endereco_cliente_obrigatorio") == true) {
                                    Constantes.endereco_cliente_obrigatorio = jResposta.getInt("endereco_cliente_obrigatorio");
                                }

                                if (jResposta.has("gerente_permissao_desconto") == true) {
                                    Constantes.gerente_permissao_desconto = jResposta.getInt("gerente_permissao_desconto");
                                }

                                if (jResposta.has("permite_saida_avulsa") == true) {
                                    Constantes.permite_saida_avulsa = jResposta.getInt("permite_saida_avulsa");
                                }

                                if (jResposta.has("sangria_obs_obrigatorio") == true) {
                                    Constantes.sangria_obs_obrigatorio = jResposta.getInt("sangria_obs_obrigatorio");
                                }

                                if (jResposta.has("gerente_permissao_alterar_sangria") == true) {
                                    Constantes.gerente_permissao_alterar_sangria = jResposta.getInt("gerente_permissao_alterar_sangria");
                                }

                                if (jResposta.has("gerente_permissao_crediario_cliente") == true) {
                                    Constantes.gerente_permissao_crediario_cliente = jResposta.getInt("gerente_permissao_crediario_cliente");
                                }

                                if (jResposta.has("percentual_desconto") == true) {
                                    Constantes.percentual_desconto = jResposta.getDouble("percentual_desconto");
                                }

                                //Obrigatorio preencher informações do cliente
                                if (jResposta.has("obrigatorio_cliente_nome") == true) {
                                    Constantes.obrigatorio_cliente_nome = jResposta.getInt("obrigatorio_cliente_nome");
                                }

                                if (jResposta.has("obrigatorio_cliente_telefone") == true) {
                                    Constantes.obrigatorio_cliente_telefone = jResposta.getInt("obrigatorio_cliente_telefone");
                                }

                                if (jResposta.has("obrigatorio_cliente_email") == true) {
                                    Constantes.obrigatorio_cliente_email = jResposta.getInt("obrigatorio_cliente_email");
                                }

                                if (jResposta.has("obrigatorio_cliente_cpf") == true) {
                                    Constantes.obrigatorio_cliente_cpf = jResposta.getInt("obrigatorio_cliente_cpf");
                                }

                                if (jResposta.has("obrigatorio_cliente_cep") == true) {
                                    Constantes.obrigatorio_cliente_cep = jResposta.getInt("obrigatorio_cliente_cep");
                                }

                                if (jResposta.has("obrigatorio_cliente_logradouro") == true) {
                                    Constantes.obrigatorio_cliente_logradouro = jResposta.getInt("obrigatorio_cliente_logradouro");
                                }

                                if (jResposta.has("obrigatorio_cliente_bairro") == true) {
                                    Constantes.obrigatorio_cliente_bairro = jResposta.getInt("obrigatorio_cliente_bairro");
                                }

                                if (jResposta.has("obrigatorio_cliente_num_endereco") == true) {
                                    Constantes.obrigatorio_cliente_num_endereco = jResposta.getInt("obrigatorio_cliente_num_endereco");
                                }

                                if (jResposta.has("obrigatorio_cliente_complemento_endereco") == true) {
                                    Constantes.obrigatorio_cliente_complemento_endereco = jResposta.getInt("obrigatorio_cliente_complemento_endereco");
                                }

                                if (jResposta.has("obrigatorio_cliente_data_nasc") == true) {
                                    Constantes.obrigatorio_cliente_data_nasc = jResposta.getInt("obrigatorio_cliente_data_nasc");
                                }

                                if (jResposta.has("obrigatorio_cliente_tipo") == true) {
                                    Constantes.obrigatorio_cliente_tipo = jResposta.getInt("obrigatorio_cliente_tipo");
                                }

                                if (jResposta.has("cad_cli_campo_data_nasc") == true) {
                                    Constantes.cad_cli_campo_data_nasc = jResposta.getInt("cad_cli_campo_data_nasc");
                                }

                                if (jResposta.has("cad_cli_campo_tipo") == true) {
                                    Constantes.cad_cli_campo_tipo = jResposta.getInt("cad_cli_campo_tipo");
                                }

                                if (jResposta.has("cad_cli_campo_id_cartao") == true) {
                                    Constantes.cad_cli_campo_id_cartao = jResposta.getInt("cad_cli_campo_id_cartao");
                                }

                                if (jResposta.has("cad_cli_campo_email") == true) {
                                    Constantes.cad_cli_campo_email = jResposta.getInt("cad_cli_campo_email");
                                }

                                if (jResposta.has("exibir_dialog_endereco_cliente") == true) {
                                    Constantes.exibir_dialog_endereco_cliente = jResposta.getInt("exibir_dialog_endereco_cliente");
                                }

                                if (jResposta.has("flag_usar_views_nativa") == true) {
                                    Constantes.flag_usar_views_nativa = jResposta.getInt("flag_usar_views_nativa");
                                }

                                if (jResposta.has("flag_usar_vendedor_mesa") == true) {
                                    Constantes.flag_usar_vendedor_mesa = jResposta.getInt("flag_usar_vendedor_mesa");
                                }

                                if (jResposta.has("flag_selecionar_primeiro_canal") == true) {
                                    Constantes.flag_selecionar_primeiro_canal = jResposta.getInt("flag_selecionar_primeiro_canal");
                                }

                                if (jResposta.has("flag_som_produto_carrinho") == true) {
                                    Constantes.flag_som_produto_carrinho = jResposta.getInt("flag_som_produto_carrinho");
                                }

                                if (jResposta.has("flag_dialog_continuar_pag_cashback") == true) {
                                    Constantes.flag_dialog_continuar_pag_cashback = jResposta.getInt("flag_dialog_continuar_pag_cashback");
                                }

                                if (jResposta.has("flag_bipagem_estilo_mercado") == true) {
                                    Constantes.flag_bipagem_estilo_mercado = jResposta.getInt("flag_bipagem_estilo_mercado");
                                }

                                // Unlike most optional keys, relacao_pos and relacao_adm fall back
                                // to an empty string when absent, so a reply without them clears
                                // any earlier value.
                                if (jResposta.has("relacao_pos") == true) {
                                    Constantes.relacao_pos = jResposta.getString("relacao_pos");
                                }
                                else {
                                    Constantes.relacao_pos = "";
                                }

                                if (jResposta.has("relacao_adm") == true) {
                                    Constantes.relacao_adm = jResposta.getString("relacao_adm");
                                }
                                else {
                                    Constantes.relacao_adm = "";
                                }

                                // Municipalities arrive as one string: records are separated by
                                // *@@* and the fields inside a record by *@*. For example,
                                // "1*@*A*@*SP*@@*2*@*B*@*RJ" yields two entries, with code,
                                // description and state in that order.
                                Constantes.arrMunicipios = new ArrayList<>();

                                if (jResposta.has("string_municipios") == true) {
                                    String munici = jResposta.getString("string_municipios");

                                    // split takes a regex, hence Pattern.quote around the
                                    // separators. split drops trailing empty pieces, and any piece
                                    // that does not give exactly three fields is skipped, so a
                                    // malformed record costs only itself.
                                    String[] municipios = munici.split(Pattern.quote("*@@*"));

                                    for (String mun : municipios) {
                                        if (mun != null) {
                                            String[] dados = mun.split(Pattern.quote("*@*"));

                                            if(dados.length == 3)  {
                                                Municipio obj = new Municipio();
                                                obj.codigo = dados[0];
                                                obj.descricao = dados[1];
                                                obj.UF = dados[2];

                                                Constantes.arrMunicipios.add(obj);
                                            }
                                        }
                                    }
                                }

                                Constantes.arrTipoDelivery = new ArrayList<>();

                                if (jResposta.has("arr_tipos_delivery") == true) {
                                    JSONArray arrayTipoDelivery = jResposta.getJSONArray("arr_tipos_delivery");

                                    for (int i = 0; i < arrayTipoDelivery.length(); i++) {
                                        JSONObject jsonTipoDelivery = new JSONObject(arrayTipoDelivery.getString(i));

                                        int codigoDelivery = jsonTipoDelivery.getInt("codigo_delivery");
                                        String descricaoDelivery = jsonTipoDelivery.getString("descricao_delivery");

                                        TipoDelivery tipo = new TipoDelivery();
                                        tipo.setCodigo(codigoDelivery);
                                        tipo.setDescricao(descricaoDelivery);
                                        Constantes.arrTipoDelivery.add(tipo);
                                    }
                                }

                                // Cash-withdrawal reasons reuse the MotivoCancelamento model and
                                // fill only the code and the description.
                                Constantes.arrMotivoSangria = new ArrayList<>();

                                if (jResposta.has("arr_motivo_sangria") == true) {
                                    JSONArray arrayMotivos = jResposta.getJSONArray("arr_motivo_sangria");

                                    for (int i = 0; i < arrayMotivos.length(); i++) {
                                        JSONObject jsonMotivoCancelamento = new JSONObject(arrayMotivos.getString(i));

                                        MotivoCancelamento motivo = new MotivoCancelamento();
                                        motivo.setCodigo(jsonMotivoCancelamento.getInt("codigo"));
                                        motivo.setDescricao(jsonMotivoCancelamento.getString("descricao"));

                                        Constantes.arrMotivoSangria.add(motivo);
                                    }
                                }

                                Constantes.arrCategoriaCliente = new ArrayList<>();

                                // When the key is present, a placeholder with code 0, an empty
                                // name and situacao 1 goes in at index 0, ahead of the server's
                                // categories, so lists built from arrCategoriaCliente start with
                                // an empty choice. When the key is absent, the list stays empty
                                // and has no placeholder.
                                if (jResposta.has("arr_cluster") == true) {
                                    CategoriaCliente obj = new CategoriaCliente();
                                    obj.setCodigoCategoriaCliente(0);
                                    obj.setNome("");
                                    obj.setSituacao(1);
                                    Constantes.arrCategoriaCliente.add(obj);

                                    JSONArray arrayCategoriaCliente = jResposta.getJSONArray("arr_cluster");

                                    for (int i = 0; i < arrayCategoriaCliente.length(); i++) {
                                        JSONObject jsonCategoriaCliente = new JSONObject(arrayCategoriaCliente.getString(i));

                                        CategoriaCliente categoriaCliente = new CategoriaCliente();
                                        categoriaCliente.setCodigoCategoriaCliente(jsonCategoriaCliente.getInt("codigo_categoria_cliente"));
                                        categoriaCliente.setNome(jsonCategoriaCliente.getString("nome"));
                                        categoriaCliente.setSituacao(jsonCategoriaCliente.getInt("situacao"));

                                        Constantes.arrCategoriaCliente.add(categoriaCliente);
                                    }
                                }

                                Constantes.arrGrupoCliente = new ArrayList<>();

                                // Same rule as the categories: the code-0 placeholder with an
                                // empty description is added only when arr_grupo_cliente is
                                // present.
                                if (jResposta.has("arr_grupo_cliente") == true) {
                                    GrupoCliente obj = new GrupoCliente();
                                    obj.setCodigoGrupoCliente(0);
                                    obj.setDescricaoGrupoCliente("");
                                    obj.setSituacao(1);
                                    Constantes.arrGrupoCliente.add(obj);

                                    JSONArray arrayGrupoCliente = jResposta.getJSONArray("arr_grupo_cliente");

                                    for (int i = 0; i < arrayGrupoCliente.length(); i++) {
                                        JSONObject jsonGrupoCliente = new JSONObject(arrayGrupoCliente.getString(i));

                                        GrupoCliente grupoCliente = new GrupoCliente();
                                        grupoCliente.setCodigoGrupoCliente(jsonGrupoCliente.getInt("codigo_grupo_cliente"));
                                        grupoCliente.setDescricaoGrupoCliente(jsonGrupoCliente.getString("descricao_grupo_cliente"));
                                        grupoCliente.setSituacao(jsonGrupoCliente.getInt("situacao"));

                                        Constantes.arrGrupoCliente.add(grupoCliente);
                                    }
                                }

                                Constantes.arrTipoCliente = new ArrayList<>();

                                if (jResposta.has("arr_tipo_cliente") == true) {
                                    JSONArray arrayTipo = jResposta.getJSONArray("arr_tipo_cliente");

                                    for (int i = 0; i < arrayTipo.length(); i++) {
                                        JSONObject jsonTipoCliente = new JSONObject(arrayTipo.getString(i));

                                        TipoCliente tipo = new TipoCliente();
                                        tipo.setCodigo(jsonTipoCliente.getInt("codigo"));
                                        tipo.setDescricao(jsonTipoCliente.getString("descricao"));
                                        Constantes.arrTipoCliente.add(tipo);
                                    }
                                }

                                // Cancellation reasons for six delivery channels are built the
                                // same way. Each list gets a fixed tipo_delivery from 1 to 6, in
                                // the order of these blocks, and its code comes from a field named
                                // after the channel. Only this first list sets exibir_observacao
                                // to 0 itself; the other five read it from each element, where the
                                // key is required.
                                Constantes.arrMotivoCancelamentoIFood = new ArrayList<>();

                                if (jResposta.has("arr_motivo_cancelamento_ifood") == true) {
                                    JSONArray arrayMotivoCancelamentoIFood = jResposta.getJSONArray("arr_motivo_cancelamento_ifood");

                                    for (int i = 0; i < arrayMotivoCancelamentoIFood.length(); i++) {
                                        JSONObject jMotivoCancelamentoIFood = new JSONObject(arrayMotivoCancelamentoIFood.getString(i));

                                        CancelamentoDelivery cancelamentoDelivery = new CancelamentoDelivery();

                                        cancelamentoDelivery.tipo_delivery = 1;
                                        cancelamentoDelivery.codigo_motivo = jMotivoCancelamentoIFood.getInt("codigo_motivo");
                                        cancelamentoDelivery.codigo_motivo_delivery = jMotivoCancelamentoIFood.getString("motivo_ifood");
                                        cancelamentoDelivery.descricao = jMotivoCancelamentoIFood.getString("descricao");
                                        cancelamentoDelivery.exibir_observacao = 0;

                                        Constantes.arrMotivoCancelamentoIFood.add(cancelamentoDelivery);
                                    }
                                }

                                Constantes.arrMotivoCancelamentoUber = new ArrayList<>();

                                if (jResposta.has("arr_motivo_cancelamento_uber") == true) {
                                    JSONArray arrayMotivoCancelamentoUber = jResposta.getJSONArray("arr_motivo_cancelamento_uber");

                                    for (int i = 0; i < arrayMotivoCancelamentoUber.length(); i++) {
                                        JSONObject jMotivoCancelamentoUber = new JSONObject(arrayMotivoCancelamentoUber.getString(i));

                                        CancelamentoDelivery cancelamentoDelivery = new CancelamentoDelivery();

                                        // Tagged 2; here exibir_observacao comes from the element,
                                        // so an element without it throws to the outer catch and
                                        // ends the login.
                                        cancelamentoDelivery.tipo_delivery = 2;
                                        cancelamentoDelivery.codigo_motivo = jMotivoCancelamentoUber.getInt("codigo_motivo");
                                        cancelamentoDelivery.codigo_motivo_delivery = jMotivoCancelamentoUber.getString("motivo_uber");
                                        cancelamentoDelivery.descricao = jMotivoCancelamentoUber.getString("descricao");
                                        cancelamentoDelivery.exibir_observacao = jMotivoCancelamentoUber.getInt("exibir_observacao");

                                        Constantes.arrMotivoCancelamentoUber.add(cancelamentoDelivery);
                                    }
                                }

                                Constantes.arrMotivoCancelamentoRappi = new ArrayList<>();

                                if (jResposta.has("arr_motivo_cancelamento_rappi") == true) {
                                    JSONArray arrayMotivoCancelamentoRappi = jResposta.getJSONArray("arr_motivo_cancelamento_rappi");

                                    for (int i = 0; i < arrayMotivoCancelamentoRappi.length(); i++) {
                                        JSONObject jMotivoCancelamentoRappi = new JSONObject(arrayMotivoCancelamentoRappi.getString(i));

                                        CancelamentoDelivery cancelamentoDelivery = new CancelamentoDelivery();

                                        cancelamentoDelivery.tipo_delivery = 3;
                                        cancelamentoDelivery.codigo_motivo = jMotivoCancelamentoRappi.getInt("codigo_motivo");
                                        cancelamentoDelivery.codigo_motivo_delivery = jMotivoCancelamentoRappi.getString("motivo_rappi");
                                        cancelamentoDelivery.descricao = jMotivoCancelamentoRappi.getString("descricao");
                                        cancelamentoDelivery.exibir_observacao = jMotivoCancelamentoRappi.getInt("exibir_observacao");

                                        Constantes.arrMotivoCancelamentoRappi.add(cancelamentoDelivery);
                                    }
                                }

                                Constantes.arrMotivoCancelamentoJames = new ArrayList<>();

                                if (jResposta.has("arr_motivo_cancelamento_james") == true) {
                                    JSONArray arrayMotivoCancelamentoJames = jResposta.getJSONArray("arr_motivo_cancelamento_james");

                                    for (int i = 0; i < arrayMotivoCancelamentoJames.length(); i++) {
                                        JSONObject jMotivoCancelamentoJames = new JSONObject(arrayMotivoCancelamentoJames.getString(i));

                                        CancelamentoDelivery cancelamentoDelivery = new CancelamentoDelivery();

                                        cancelamentoDelivery.tipo_delivery = 4;
                                        cancelamentoDelivery.codigo_motivo = jMotivoCancelamentoJames.getInt("codigo_motivo");
                                        cancelamentoDelivery.codigo_motivo_delivery = jMotivoCancelamentoJames.getString("motivo_james");
                                        cancelamentoDelivery.descricao = jMotivoCancelamentoJames.getString("descricao");
                                        cancelamentoDelivery.exibir_observacao = jMotivoCancelamentoJames.getInt("exibir_observacao");

                                        Constantes.arrMotivoCancelamentoJames.add(cancelamentoDelivery);
                                    }
                                }

                                Constantes.arrMotivoCancelamentoNeemo = new ArrayList<>();

                                if (jResposta.has("arr_motivo_cancelamento_neemo") == true) {
                                    JSONArray arrayMotivoCancelamentoNeemo = jResposta.getJSONArray("arr_motivo_cancelamento_neemo");

                                    for (int i = 0; i < arrayMotivoCancelamentoNeemo.length(); i++) {
                                        JSONObject jMotivoCancelamentoNeemo = new JSONObject(arrayMotivoCancelamentoNeemo.getString(i));

                                        CancelamentoDelivery cancelamentoDelivery = new CancelamentoDelivery();

                                        cancelamentoDelivery.tipo_delivery = 5;
                                        cancelamentoDelivery.codigo_motivo = jMotivoCancelamentoNeemo.getInt("codigo_motivo");
                                        cancelamentoDelivery.codigo_motivo_delivery = jMotivoCancelamentoNeemo.getString("motivo_neemo");
                                        cancelamentoDelivery.descricao = jMotivoCancelamentoNeemo.getString("descricao");
                                        cancelamentoDelivery.exibir_observacao = jMotivoCancelamentoNeemo.getInt("exibir_observacao");

                                        Constantes.arrMotivoCancelamentoNeemo.add(cancelamentoDelivery);
                                    }
                                }

                                Constantes.arrMotivoCancelamentoRajEcommerce = new ArrayList<>();

                                if (jResposta.has("arr_motivo_cancelamento_raj_ecommerce") == true) {
                                    JSONArray arrayMotivoCancelamentoRajEcommerce = jResposta.getJSONArray("arr_motivo_cancelamento_raj_ecommerce");

                                    for (int i = 0; i < arrayMotivoCancelamentoRajEcommerce.length(); i++) {
                                        JSONObject jMotivoCancelamentoRajEcommerce = new JSONObject(arrayMotivoCancelamentoRajEcommerce.getString(i));

                                        CancelamentoDelivery cancelamentoDelivery = new CancelamentoDelivery();

                                        cancelamentoDelivery.tipo_delivery = 6;
                                        cancelamentoDelivery.codigo_motivo = jMotivoCancelamentoRajEcommerce.getInt("codigo_motivo");
                                        cancelamentoDelivery.codigo_motivo_delivery = jMotivoCancelamentoRajEcommerce.getString("motivo_raj_ecommerce");
                                        cancelamentoDelivery.descricao = jMotivoCancelamentoRajEcommerce.getString("descricao");
                                        cancelamentoDelivery.exibir_observacao = jMotivoCancelamentoRajEcommerce.getInt("exibir_observacao");

                                        Constantes.arrMotivoCancelamentoRajEcommerce.add(cancelamentoDelivery);
                                    }
                                }

                                // Freight types are rebuilt every login, with code and description
                                // required in each element.
                                Constantes.arrTipoFrete = new ArrayList<>();

                                if (jResposta.has("arr_tipo_frete") == true) {
                                    JSONArray arrayTipoFrete = jResposta.getJSONArray("arr_tipo_frete");

                                    for (int i = 0; i < arrayTipoFrete.length(); i++) {
                                        JSONObject jsonTipoFrete = new JSONObject(arrayTipoFrete.getString(i));

                                        TipoFrete frete = new TipoFrete();
                                        frete.setCodigo(jsonTipoFrete.getInt("codigo"));
                                        frete.setDescricao(jsonTipoFrete.getString("descricao"));

                                        Constantes.arrTipoFrete.add(frete);
                                    }
                                }

                                if (jResposta.has("flag_bloquear_impressao_venda_andamento") == true) {
                                    Constantes.flag_bloquear_impressao_venda_andamento = jResposta.getInt("flag_bloquear_impressao_venda_andamento");
                                }

                                if (jResposta.has("permite_acumular_desconto_compre_ganhe") == true) {
                                    Constantes.permite_acumular_desconto_compre_ganhe = jResposta.getInt("permite_acumular_desconto_compre_ganhe");
                                }

                                if (jResposta.has("flag_validacao_produtos_offline_carrinho") == true) {
                                    Constantes.flag_validacao_produtos_offline_carrinho = jResposta.getInt("flag_validacao_produtos_offline_carrinho");
                                }

                                if (jResposta.has("flag_necessario_item_carrinho_cupom") == true) {
                                    Constantes.flag_necessario_item_carrinho_cupom = jResposta.getInt("flag_necessario_item_carrinho_cupom");
                                }

                                if (jResposta.has("flag_btn_atualizar_vendedor_pedido") == true) {
                                    Constantes.flag_btn_atualizar_vendedor_pedido = jResposta.getInt("flag_btn_atualizar_vendedor_pedido");
                                }

                                if (jResposta.has("flag_btn_atualizar_venda_presente") == true) {
                                    Constantes.flag_btn_atualizar_venda_presente = jResposta.getInt("flag_btn_atualizar_venda_presente");
                                }

                                if (jResposta.has("flag_btn_pausar_atualizacao_produtos") == true) {
                                    Constantes.flag_btn_pausar_atualizacao_produtos = jResposta.getInt("flag_btn_pausar_atualizacao_produtos");
                                }

                                if (jResposta.has("flag_consultar_produto_base") == true) {
                                    Constantes.flag_consultar_produto_base = jResposta.getInt("flag_consultar_produto_base");
                                }

                                if (jResposta.has("flag_reimpressao_sangrias") == true) {
                                    Constantes.flag_reimpressao_sangrias = jResposta.getInt("flag_reimpressao_sangrias");
                                }

                                if (jResposta.has("flag_relatorio_faturamento_loja") == true) {
                                    Constantes.flag_relatorio_faturamento_loja = jResposta.getInt("flag_relatorio_faturamento_loja");
                                }

                                if (jResposta.has("flag_reimpressao_abertura_caixa") == true) {
                                    Constantes.flag_reimpressao_abertura_caixa = jResposta.getInt("flag_reimpressao_abertura_caixa");
                                }

                                if (jResposta.has("flag_autoatendimento") == true) {
                                    Constantes.flag_autoatendimento = jResposta.getInt("flag_autoatendimento");
                                }

                                if (jResposta.has("flag_pag_credito_auto") == true) {
                                    Constantes.flag_pag_credito_auto = jResposta.getInt("flag_pag_credito_auto");
                                }

                                if (jResposta.has("flag_pag_debito_auto") == true) {
                                    Constantes.flag_pag_debito_auto = jResposta.getInt("flag_pag_debito_auto");
                                }

                                if (jResposta.has("flag_pag_voucher_auto") == true) {
                                    Constantes.flag_pag_voucher_auto = jResposta.getInt("flag_pag_voucher_auto");
                                }

                                if (jResposta.has("flag_pag_pix_auto") == true) {
                                    Constantes.flag_pag_pix_auto = jResposta.getInt("flag_pag_pix_auto");
                                }

                                if (jResposta.has("valor_taxa_autoatendimento") == true) {
                                    Constantes.valor_taxa_autoatendimento = jResposta.getDouble("valor_taxa_autoatendimento");
                                }

                                if (jResposta.has("flag_user_reference_new") == true) {
                                    Constantes.flag_user_reference_new = jResposta.getInt("flag_user_reference_new");
                                }

                                if (jResposta.has("flag_usar_reenvio_pag_perdido") == true) {
                                    Constantes.flag_usar_reenvio_pag_perdido = jResposta.getInt("flag_usar_reenvio_pag_perdido");
                                }

                                if (jResposta.has("delay_milli_btn_delivery") == true) {
                                    Constantes.delay_milli_btn_delivery = jResposta.getInt("delay_milli_btn_delivery");
                                }

                                // The progress jumps to 33 of 100 before the local data refresh.
                                // etapaLogin is already 1 at this point, so the ticker posts
                                // nothing more after its next check.
                                CustomProgressDialog.continueProgress(0, "Atualizando dados locais.", 33, 100);

                                // BD.atualizarDados receives the whole reply. If it returns false,
                                // this thread ends here: permiteUsarFila stays false, the cashier
                                // check is skipped and the user remains on the login screen.
                                if(BD.atualizarDados(jResposta) == false) {
                                    return;
                                }

                                CustomProgressDialog.continueProgress(0, "Acesso autorizado, aguarde.", 33, 100);

                                // Queue use is enabled only after the local refresh has succeeded.
                                Constantes.permiteUsarFila = true;

                                // A valido_caixa of 0 leads to the dialog that collects an opening
                                // amount and a note for abrirCaixa. Any other value stores
                                // codigo_caixa_venda and moves to MenuActivity. The dialog is
                                // built inside runOnUiThread because this code runs on the request
                                // thread.
                                if (jResposta.getInt("valido_caixa") == 0) {
                                    try {
                                        this.runOnUiThread(() -> {
                                            try {
                                                AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                                                View alertView = getLayoutInflater().inflate(R.layout.dialog_abrir_caixa, null);

                                                alert.setView(alertView);

                                                // The close image dismisses the dialog without
                                                // calling abrirCaixa, so the user stays on the login
                                                // screen.
                                                final AlertDialog alertDialogAbrirCaixa = alert.create();

                                                ImageView imgQrFecharCaixa = (ImageView) alertView.findViewById(R.id.btnFecharDialog);

                                                imgQrFecharCaixa.setOnClickListener(view -> {
                                                    try {
                                                        alertDialogAbrirCaixa.dismiss();
                                                        System.gc();
                                                    }
                                                    catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                });//fim btn fechar

                                                // Kept in activity fields rather than locals, so the
                                                // click handler below reads their current text when
                                                // the button is pressed.
                                                txtValorAbrirCaixa = (EditTextMoeda) alertView.findViewById(R.id.edtValorAbrirCaixa);
                                                txtObservacaoAbrirCaixa = (EditText) alertView.findViewById(R.id.edtObservacaoAbrirCaixa);

                                                // This local btLogin shadows the activity's login
                                                // button inside the lambda. It is the dialog's
                                                // open-cashier layout, not the main button.
                                                LinearLayout btLogin = (LinearLayout) alertView.findViewById(R.id.btnAbrirCaixa);

                                                btLogin.setOnClickListener(v -> {
                                                    String valor = FuncoesGlobal.tratarApostrofe(txtValorAbrirCaixa.getText().toString().trim()).trim();

                                                    if (valor.trim().equals("")) {
                                                        valor = "0";
                                                    }
                                                    // remove o símbolo da moeda, espaços e separador de milhar; vírgula vira ponto decimal
                                                    valor = valor.replace("R$", "")
                                                            .replaceAll(Pattern.quote(" "), "")
                                                            .replace("\u00A0", "").replaceAll(Pattern.quote("."), "")
                                                            .replaceAll(Pattern.quote(","), ".");

                                                    // The cleanup above turns, for example, "R$
                                                    // 1.234,56" into "1234.56", which parses to 1234.56.
                                                    // An empty field was replaced by "0" and parses to
                                                    // 0.0.
                                                    float valor_abertura = Float.parseFloat(valor);

                                                    String observacao = FuncoesGlobal.tratarApostrofe(txtObservacaoAbrirCaixa.getText().toString().trim());

                                                    // abrirCaixa posts on its own thread, so this dialog
                                                    // stays open while the request runs. On success the
                                                    // login screen finishes, and the dialog goes with
                                                    // it.
                                                    abrirCaixa(valor_abertura, observacao);
                                                    System.gc();
                                                });

                                                try {
                                                    FuncoesGlobal.verificarTecladoVirtualEditTextMoeda(txtValorAbrirCaixa);
                                                    FuncoesGlobal.verificarTecladoVirtualEditText(txtObservacaoAbrirCaixa);
                                                }
                                                catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                alertDialogAbrirCaixa.show();
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        });
                                    }
                                    catch (Exception e) {
                                        // Only catches failures in posting the runnable itself.
                                        // Errors inside the dialog-building lambda are handled by
                                        // that lambda's own catch.
                                        e.printStackTrace();
                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_verificar_caixa + " - " + e.getMessage(), 0, 0);
                                    }

                                    // The progress stops and this thread returns once the dialog
                                    // has been queued; the UI thread shows it afterwards.
                                    CustomProgressDialog.stopProgress();

                                    return;
                                }
                                else {
                                    // Stores the cashier code from the reply, then starts
                                    // MenuActivity on the UI thread. finish() removes the login
                                    // screen from the back stack.
                                    Constantes.codigo_caixa_venda = jResposta.getInt("codigo_caixa_venda");

                                    runOnUiThread(() -> {
                                        Intent intent = new Intent(LoginActivity.this, MenuActivity.class);
                                        startActivity(intent);
                                        finish();
                                    });
                                }
                            }
                            catch (Exception e) {
                                // Any failure while parsing, or a missing mandatory key, ends
                                // here. The button is enabled again, the progress stops and the
                                // generic web-service error is shown. Constantes fields written
                                // before the failure keep their new values.
                                runOnUiThread(() -> {
                                    try {
                                        btLogin.setAlpha(1.0F);
                                        btLogin.setEnabled(true);
                                    }
                                    catch(Exception e2){
                                        e2.printStackTrace();
                                        btLogin.setAlpha(1.0F);
                                        btLogin.setEnabled(true);
                                    }
                                });

                                e.printStackTrace();
                                CustomProgressDialog.stopProgress();
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice, 0, 0);
                            }
                        }
                        else {
                            // No connectivity: the button comes back, the progress stops and a
                            // 3000 ms toast is shown. Nothing is sent.
                            runOnUiThread(() -> {
                                try {
                                    btLogin.setAlpha(1.0F);
                                    btLogin.setEnabled(true);
                                }
                                catch(Exception e2){
                                    e2.printStackTrace();
                                    btLogin.setAlpha(1.0F);
                                    btLogin.setEnabled(true);
                                }
                            });
                            CustomProgressDialog.stopProgress();
                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Ops!", TextosIdiomas.msg_sem_conexao_internet, 0, 3000);
                        }
                }).start();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    // Stops the progress, checks the app version and closes the login screen
    private void finalizarLogin(){
        // Order matters here: the progress stops first, then updateVersao is called with the
        // shared context, and only after that is finish() posted to the UI thread.
        CustomProgressDialog.stopProgress();

        FuncoesGlobal.updateVersao(Constantes.getCtxAtual());

        runOnUiThread(() -> {
            finish();
            System.gc();
        });

    }

    /**
     * Lighter login for fast TEF mode. It sends the same form parameters as the main flow but
     * calls the web method VerificarLogiTef with 60000 ms timeouts. From the reply it copies only
     * the store, user and activation data plus the Justa keys, then ModoTefRapidoActivity replaces
     * this screen. The large configuration parsing of the main flow does not run, so other
     * Constantes fields keep earlier values.
     */
    private void loginModoTefRapido(final String cliente, final String login, final String senha){
        new Thread(() -> {
            if(FuncoesGlobal.verificaConexao(LoginActivity.this)) {

                try {
                    try {
                        if (Constantes.tokenFirebase == null || Constantes.tokenFirebase.trim().equals(""))
                            Constantes.tokenFirebase = Pushy.register(getApplicationContext());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(Constantes.tokenFirebase == null || Constantes.tokenFirebase.trim().equals(""))
                        Constantes.tokenFirebase = "";

                    List<Pair<String, String>> params = new ArrayList<>();
                    params.add(new Pair<>("cliente_conexao", cliente));
                    params.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                    params.add(new Pair<>("login", login));
                    params.add(new Pair<>("senha", senha));
                    params.add(new Pair<>("imei", Constantes.imei));
                    params.add(new Pair<>("mobile_pagseguro", String.valueOf(1)));
                    params.add(new Pair<>("versao_app_pagseguro", "287"));
                    params.add(new Pair<>("token_firebase", Constantes.tokenFirebase));
                    params.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));

                    params.add(new Pair<>("android_box", "0"));

                    try {
                        params.add(new Pair<>("modelo_terminal", Build.MODEL));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    params.add(new Pair<>("metodo", "VerificarLogiTef"));

                    // The URL comes from flagTipoServidor alone, with no branch per client code;
                    // an unknown value leaves the stored URL unchanged.
                    if (Constantes.flagTipoServidor.equals("5"))
                        Constantes.setURLWebService("https://www.servidor-pdv.example");
                    else if (Constantes.flagTipoServidor.equals("7"))
                        Constantes.setURLWebService("https://servidor-ws.example/pdv");
                    else if (Constantes.flagTipoServidor.equals("7e"))
                        Constantes.setURLWebService("https://203.0.113.10/pdv");

                    String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), params, 60000, 60000);
                    runOnUiThread(() -> { btLogin.setAlpha(1.0F); btLogin.setEnabled(true); }); // como no login principal: o botão volta após a resposta

                    // A null reply shows a toast and the thread ends; no Constantes field is
                    // touched.
                    if (resposta == null) {
                        CustomProgressDialog.stopProgress();

                        FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                                R.id.areaCustomToastCrouton, "Ops!",
                                TextosIdiomas.msg_falha_conexao_servidor + " "+
                                        TextosIdiomas.msg_verifique_internet,
                                0, 4000);

                    } else {
                        if(resposta.contains("<h1>Object not found!</h1>")) {
                            CustomProgressDialog.stopProgress();

                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                                    R.id.areaCustomToastCrouton, "Ops!",
                                    TextosIdiomas.msg_url_inexistente,
                                    0, 4000);

                            return;
                        }

                        JSONArray arrayJSON = new JSONArray(resposta);
                        JSONObject object = new JSONObject(arrayJSON.getString(0));
                        int valido = object.getInt("valido");
                        String mensagem = object.getString("mensagem");

                        // A valido of 0 shows the server's message, and nothing is stored.
                        if (valido == 0) {
                            CustomProgressDialog.stopProgress();

                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                                    R.id.areaCustomToastCrouton, "Atenção!",
                                    mensagem,
                                    2, 4000);

                        } else {
                            // codigo_loja, codigo_usuario and codigo_ativacao_pagseguro are
                            // required; if any is missing, the catch below shows the web-service
                            // error. The three Justa keys are optional, and JustaTerminalHelper's
                            // service is started in either case.
                            Constantes.codigo_loja = object.getInt("codigo_loja");
                            Constantes.setClienteConexao(cliente);
                            Constantes.setLoginUsuario(login);
                            Constantes.setCodUsuario(object.getInt("codigo_usuario"));
                            Constantes.codigo_ativacao_pagseguro = object.getString("codigo_ativacao_pagseguro");
                            // como no login principal: a maquineta Justa ligada com os dados da loja
                            if (object.has("flag_cancelamento_reversal_justa")) Constantes.flag_cancelamento_reversal_justa = object.getInt("flag_cancelamento_reversal_justa");
                            if (object.has("justa_activation_code")) Constantes.justa_activation_code = object.getString("justa_activation_code");
                            if (object.has("justa_aplication_token")) Constantes.justa_aplication_token = object.getString("justa_aplication_token");
                            JustaTerminalHelper.startBrinetraSdkService();

                            // Saves the client code and login for prefilling, the same way the
                            // main flow does, just before the screen changes.
                            try {
                                Constantes.clienteConexao = cliente;
                                Constantes.ultimoLogin = login;
                                FuncoesGlobal.salvarTXTConfiguracoes();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            runOnUiThread(() -> {
                                startActivity(new Intent(LoginActivity.this, ModoTefRapidoActivity.class));
                                finish();
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CustomProgressDialog.stopProgress();
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                            TextosIdiomas.msg_erro_webservice, 0, 0);
                }

            }else {
                CustomProgressDialog.stopProgress();
                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                        R.id.areaCustomToastCrouton, "Ops!",
                        TextosIdiomas.msg_sem_conexao_internet,
                        0, 3000);

            }
        }).start();
    }

    /**
     * Same shape as loginModoTefRapido, but it calls verificarLoginPagamentoAutoatendimento and
     * opens PagamentoAutoActivity. It reads no Justa keys and does not start that service.
     */
    private void loginPagamentoAutoatendimento(final String cliente, final String login, final String senha){
        new Thread(() -> {
            if(FuncoesGlobal.verificaConexao(LoginActivity.this)) {

                try {
                    try {
                        if (Constantes.tokenFirebase == null || Constantes.tokenFirebase.trim().equals(""))
                            Constantes.tokenFirebase = Pushy.register(getApplicationContext());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(Constantes.tokenFirebase == null || Constantes.tokenFirebase.trim().equals(""))
                        Constantes.tokenFirebase = "";

                    List<Pair<String, String>> params = new ArrayList<>();
                    params.add(new Pair<>("cliente_conexao", cliente));
                    params.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                    params.add(new Pair<>("login", login));
                    params.add(new Pair<>("senha", senha));
                    params.add(new Pair<>("imei", Constantes.imei));
                    params.add(new Pair<>("mobile_pagseguro", String.valueOf(1)));
                    params.add(new Pair<>("versao_app_pagseguro", "287"));
                    params.add(new Pair<>("token_firebase", Constantes.tokenFirebase));
                    params.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));

                    params.add(new Pair<>("android_box", "0"));

                    try {
                        params.add(new Pair<>("modelo_terminal", Build.MODEL));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The web method name differs only in its initial lowercase letter from the
                    // style of the other methods; the server must match it exactly.
                    params.add(new Pair<>("metodo", "verificarLoginPagamentoAutoatendimento"));

                    if (Constantes.flagTipoServidor.equals("5"))
                        Constantes.setURLWebService("https://www.servidor-pdv.example");
                    else if (Constantes.flagTipoServidor.equals("7"))
                        Constantes.setURLWebService("https://servidor-ws.example/pdv");
                    else if (Constantes.flagTipoServidor.equals("7e"))
                        Constantes.setURLWebService("https://203.0.113.10/pdv");

                    String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), params, 60000, 60000);
                    runOnUiThread(() -> { btLogin.setAlpha(1.0F); btLogin.setEnabled(true); }); // como no login principal: o botão volta após a resposta

                    if (resposta == null) {
                        CustomProgressDialog.stopProgress();

                        FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                                R.id.areaCustomToastCrouton, "Ops!",
                                TextosIdiomas.msg_falha_conexao_servidor + " "+
                                TextosIdiomas.msg_verifique_internet,
                                0, 4000);

                    } else {
                        if(resposta.contains("<h1>Object not found!</h1>")) {
                            CustomProgressDialog.stopProgress();

                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                                    R.id.areaCustomToastCrouton, "Ops!",
                                    TextosIdiomas.msg_url_inexistente,
                                    0, 4000);

                            return;
                        }

                        JSONArray arrayJSON = new JSONArray(resposta);
                        JSONObject object = new JSONObject(arrayJSON.getString(0));
                        int valido = object.getInt("valido");
                        String mensagem = object.getString("mensagem");

                        if (valido == 0) {
                            CustomProgressDialog.stopProgress();

                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                                    R.id.areaCustomToastCrouton, "Atenção!",
                                    mensagem,
                                    2, 4000);

                        } else {
                            // Only store, user and activation code are taken from the reply;
                            // everything else in Constantes keeps the values from defaults or an
                            // earlier login in this process.
                            Constantes.codigo_loja = object.getInt("codigo_loja");
                            Constantes.setClienteConexao(cliente);
                            Constantes.setLoginUsuario(login);
                            Constantes.setCodUsuario(object.getInt("codigo_usuario"));
                            Constantes.codigo_ativacao_pagseguro = object.getString("codigo_ativacao_pagseguro");

                            try {
                                Constantes.clienteConexao = cliente;
                                Constantes.ultimoLogin = login;
                                FuncoesGlobal.salvarTXTConfiguracoes();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            runOnUiThread(() -> {
                                startActivity(new Intent(LoginActivity.this, PagamentoAutoActivity.class));
                                finish();
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CustomProgressDialog.stopProgress();
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                            TextosIdiomas.msg_erro_webservice, 0, 0);
                }

            }else {

                CustomProgressDialog.stopProgress();
                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                        R.id.areaCustomToastCrouton, "Ops!",
                        TextosIdiomas.msg_sem_conexao_internet,
                        0, 3000);
            }
        }).start();
    }

    /**
     * Third alternative mode. It posts VerificarLoginPagMatricula with 60000 ms timeouts and, on
     * success, opens PagMatriculaActivity after storing the same minimal fields as the other two
     * alternative flows.
     */
    private void loginPagamentoMatricula(final String cliente, final String login, final String senha){
        new Thread(() -> {
            if(FuncoesGlobal.verificaConexao(LoginActivity.this)) {

                try {
                    try {
                        if (Constantes.tokenFirebase == null || Constantes.tokenFirebase.trim().equals(""))
                            Constantes.tokenFirebase = Pushy.register(getApplicationContext());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(Constantes.tokenFirebase == null || Constantes.tokenFirebase.trim().equals(""))
                        Constantes.tokenFirebase = "";

                    List<Pair<String, String>> params = new ArrayList<>();
                    params.add(new Pair<>("cliente_conexao", cliente));
                    params.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                    params.add(new Pair<>("login", login));
                    params.add(new Pair<>("senha", senha));
                    params.add(new Pair<>("imei", Constantes.imei));
                    params.add(new Pair<>("mobile_pagseguro", String.valueOf(1)));
                    params.add(new Pair<>("versao_app_pagseguro", "287"));
                    params.add(new Pair<>("token_firebase", Constantes.tokenFirebase));
                    params.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));

                    params.add(new Pair<>("android_box", "0"));

                    try {
                        params.add(new Pair<>("modelo_terminal", Build.MODEL));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Method name sent to the server for enrolment payment; the remaining
                    // parameters are identical to the other two alternative flows.
                    params.add(new Pair<>("metodo","VerificarLoginPagMatricula"));

                    if (Constantes.flagTipoServidor.equals("5"))
                        Constantes.setURLWebService("https://www.servidor-pdv.example");
                    else if(Constantes.flagTipoServidor.equals("7"))
                        Constantes.setURLWebService("https://servidor-ws.example/pdv");
                    else if(Constantes.flagTipoServidor.equals("7e"))
                        Constantes.setURLWebService("https://203.0.113.10/pdv");

                    String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), params, 60000, 60000);
                    runOnUiThread(() -> { btLogin.setAlpha(1.0F); btLogin.setEnabled(true); }); // como no login principal: o botão volta após a resposta

                    if (resposta == null){
                        CustomProgressDialog.stopProgress();

                        FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Ops!",
                                TextosIdiomas.msg_falha_conexao_servidor + " "+
                                TextosIdiomas.msg_verifique_internet, 0, 4000);

                    }else {
                        if(resposta.contains("<h1>Object not found!</h1>")) {
                            CustomProgressDialog.stopProgress();

                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                                    R.id.areaCustomToastCrouton, "Ops!",
                                    TextosIdiomas.msg_url_inexistente,
                                    0, 4000);

                            return;
                        }

                        JSONArray arrayJSON = new JSONArray(resposta);
                        JSONObject object = new JSONObject(arrayJSON.getString(0));
                        int valido = object.getInt("valido");
                        String mensagem = object.getString("mensagem");

                        if (valido == 0) {
                            CustomProgressDialog.stopProgress();
                            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Atenção!",
                                    mensagem, 2, 4000);

                        } else{
                            // codigo_ativacao_pagseguro is mandatory here as well; a reply without
                            // it goes to the catch and shows the web-service error.
                            Constantes.codigo_loja = object.getInt("codigo_loja");
                            Constantes.setClienteConexao(cliente);
                            Constantes.setLoginUsuario(login);
                            Constantes.setCodUsuario(object.getInt("codigo_usuario"));
                            Constantes.codigo_ativacao_pagseguro = object.getString("codigo_ativacao_pagseguro");

                            try {
                                Constantes.clienteConexao = cliente;
                                Constantes.ultimoLogin = login;
                                FuncoesGlobal.salvarTXTConfiguracoes();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            runOnUiThread(() -> {
                                startActivity(new Intent(LoginActivity.this, PagMatriculaActivity.class));
                                finish();
                            });
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    CustomProgressDialog.stopProgress();
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                            TextosIdiomas.msg_erro_webservice, 0, 0);
                }

            }else{
                CustomProgressDialog.stopProgress();
                FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(),
                        R.id.areaCustomToastCrouton, "Ops!",
                        TextosIdiomas.msg_sem_conexao_internet,
                        0, 3000);

            }
        }).start();
    }

    /**
     * Posts the opening amount and note for the logged-in user and store. It uses the URL, user
     * code and store code that logar left in Constantes, so it only makes sense after a successful
     * main login. With valido 1 it stores the cashier code and terminal number, optionally prints
     * the opening receipt, then opens MenuActivity. Every failure shows a message and leaves the
     * open-cashier dialog in place for another try.
     */
    private void abrirCaixa(final float valorAbertura, final String observacao){

        // Shows the wait text through the dialog handler before the thread starts. Each outcome
        // below calls the handler with 5 and then with 1 and its message.
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde,
                TextosIdiomas.msg_registrando_caixa + "...", 0, 0);

        new Thread(() -> {
            if(FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())){
                try {
                    // A null client code is sent as an empty string instead of failing.
                    String cliente = Constantes.getClienteConexao();
                    if(cliente == null)
                        cliente = "";

                    List<Pair<String, String>> parm = new ArrayList<>();
                    parm.add(new Pair<>("metodo", "abrirCaixa"));
                    parm.add(new Pair<>("cliente_conexao", cliente));
                    parm.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                    parm.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));
                    parm.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                    parm.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                    // qtd_cartoes_abertura is always sent as 0 from this screen.
                    parm.add(new Pair<>("qtd_cartoes_abertura", "0"));

                    parm.add(new Pair<>("imei", Constantes.imei));

                    // Forwards the flag_permite_login_mesmo_caixa value that logar read from the
                    // login reply.
                    parm.add(new Pair<>("permite_login_mesmo_caixa", Integer.toString(Constantes.flag_permite_login_mesmo_caixa)));
                    // Float.toString gives "1234.56" for 1234.56f and "0.0" for an empty field.
                    // From 10^7 upward it switches to exponent form, for example "1.0E7".
                    parm.add(new Pair<>("valor_abertura", Float.toString(valorAbertura)));

                    String strObservacaoCaixaAbertura = observacao;
                    strObservacaoCaixaAbertura = FuncoesGlobal.tratarApostrofe(strObservacaoCaixaAbertura);
                    strObservacaoCaixaAbertura = strObservacaoCaixaAbertura.trim();

                    parm.add(new Pair<>("observacao_abertura", strObservacaoCaixaAbertura));

                    String response = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), parm, 60000, 60000);
                    if(response == null){
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                TextosIdiomas.msg_falha_conexao_servidor + " "+
                                TextosIdiomas.msg_verifique_internet, 0, 0);

                    }else {
                        if(response.contains("<h1>Object not found!</h1>")) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                    TextosIdiomas.msg_url_inexistente, 0, 0);

                        } else {
                            JSONArray arr = new JSONArray(response);
                            final JSONObject obj = new JSONObject(arr.getString(0));

                            int valido = obj.getInt("valido");

                            if (valido == 1) {
                                Constantes.codigo_caixa_venda = obj.getInt("codigo_caixa_venda");
                                // numero_pdv overwrites idTerminalSitef, which logar had just
                                // filled from id_terminal_sitef.
                                Constantes.idTerminalSitef = obj.getString("numero_pdv");

                                // With opening reprint enabled, printing runs on another thread: a
                                // wait message, then the opening text (empty when the reply lacks
                                // txtImprimirAbertura), then a fixed 3000 ms pause, the handler
                                // call with 5, and the menu. If printing throws, the exception is
                                // only printed and the menu is not opened.
                                if(Constantes.flag_reimpressao_abertura_caixa == 1){
                                    new Thread(() -> {
                                        try {
                                            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.str_imprimindo + "...", 0, 0);

                                            String txtImprimir = "";
                                            if(obj.has("txtImprimirAbertura"))
                                                txtImprimir = obj.getString("txtImprimirAbertura");
                                            JSONObject jAux = new JSONObject();
                                            FuncoesGlobal.impressaoPagseguro(Constantes.getCtxAtual(), "EasyPDV", txtImprimir, -1, false, "", jAux);

                                            Thread.sleep(3000);
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                            runOnUiThread(() -> {
                                                startActivity(new Intent(LoginActivity.this, MenuActivity.class));
                                                finish();
                                            });

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }).start();
                                }else{
                                    runOnUiThread(() -> {
                                        startActivity(new Intent(LoginActivity.this, MenuActivity.class));
                                        finish();
                                    });
                                }
                            }else{
                                // Any valido other than 1 shows the server's mensagem; the cashier
                                // dialog stays open for another try.
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                                        obj.getString("mensagem"), 0, 0);

                            }
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                            TextosIdiomas.msg_falha_registrar_caixa + " - " + e.getMessage(), 0, 0);

                }
            }else {
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso,
                        TextosIdiomas.msg_sem_conexao_internet + " - " +
                                TextosIdiomas.msg_operacao_nao_permitida, 0, 0);

            }
        }).start();
    }

    /**
     * Static wrapper that forwards to FuncoesGlobal.impressaoAndroidBOX with the shared context
     * and catches any exception, so a print failure never reaches its caller.
     */
    private static void imprimirAndroidBox(String Texto, boolean semMensagemPagamento, String logo, JSONObject jsonParceiros){
        try {
            FuncoesGlobal.impressaoAndroidBOX(Constantes.getCtxAtual(), Texto, semMensagemPagamento, logo, jsonParceiros);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, then JustaTerminalHelper disposes its service and any
        // progress dialog still showing is dismissed. The dismiss sits in its own try, so a
        // failure there is only printed.
        super.onDestroy();

        JustaTerminalHelper.disposeService();

        try {
            if (customProgressDialog != null && customProgressDialog.isShowing())
                customProgressDialog.dismiss();

        }catch (Exception e){
            e.printStackTrace();
        }

        System.gc();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1005 with RESULT_OK is handled. The serial number in the numserie
        // extra replaces Constantes.imei and the label. A null Intent throws inside the try and is
        // only printed; a missing extra sets both to null, and the label then shows empty.
        if (1005 == requestCode) {
            if (resultCode == RESULT_OK) {
                try {

                    Constantes.imei = data.getStringExtra("numserie");
                    ((TextView)findViewById(R.id.lblImei)).setText(Constantes.imei);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    }
    /**
     * Labels the screen from the web-service URL. The URL is trimmed, lowercased and cut at the
     * fixed script path. Two exact prefixes select fixed labels; any other URL shows the generic
     * name with the client code in upper case, so client "minhaloja" gives "SISTEMA PDV
     * (MINHALOJA)". A null, blank or literal "null" URL shows the bare name.
     */
    private void setLblVersao(String urlWebservice) {
        String cliente_conexao_atual = Constantes.getClienteConexao();
        if (cliente_conexao_atual == null) {
            cliente_conexao_atual = "";
        }

        TextView lblVersao = findViewById(R.id.lblVersaoWS);

        // menu irá selecionar dinamicamente o nome do sistema conforme o
        // endereço do WebService
        if (urlWebservice != null && !urlWebservice.trim().equals("null") && !urlWebservice.trim().equals("")) {
            // split reads its argument as a regex, so each dot in the path matches any character.
            // When the path does not occur, url[0] is the whole string and the generic label is
            // used.
            String[] url = urlWebservice.trim().toLowerCase().split("/webservices/ws_pdv_raj.php");
            if (url[0].equals("https://www.erp.example/app/clientea/")) {
                lblVersao.setText("CLIENTE A ERP");
            } else if (url[0].equals("https://www.erp.example/app/clienteb/")) {
                lblVersao.setText("CLIENTE B ERP");
            } else {
                lblVersao.setText("SISTEMA PDV (" + cliente_conexao_atual.toUpperCase() + ")");
            }
        } else {
            lblVersao.setText("SISTEMA PDV");
        }
    }
    /**
     * Builds a non-cancelable dialog on the UI thread asking for client, login and password, with
     * the saved client code prefilled. Its proceed button removes quotes and spaces and lowercases
     * the client code, without the tratarApostrofe step that logar applies first. It then passes
     * the dialog to imprimirUltimoFechamentoCaixa, which dismisses it only after a successful
     * print.
     */
    private void modalImprimirUltimoFechamentoCaixa() {
        this.runOnUiThread(() -> {
            try {
                final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(LoginActivity.this);
                LayoutInflater inflate = getLayoutInflater();
                View dialogIMPRIMIR = inflate.inflate(R.layout.dialog_login_cliente_conexao_caixa, null);
                dialog.setView(dialogIMPRIMIR);
                dialog.setCancelable(false);

                final AlertDialog dialog_renomear = dialog.create();

                ImageView ibtnFecharDialog = dialogIMPRIMIR.findViewById(R.id.btnFecharDialog);
                ibtnFecharDialog.setOnClickListener(view -> {
                    try {
                        dialog_renomear.dismiss();
                        System.gc();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                EditText txtClienteModal = dialogIMPRIMIR.findViewById(R.id.edtCliente);
                if (Constantes.clienteConexao != null) {
                    txtClienteModal.setText(Constantes.clienteConexao);
                } else {
                    txtClienteModal.setText("");
                }


                EditText edtLogin = dialogIMPRIMIR.findViewById(R.id.edtLogin);
                EditText edtSenha = dialogIMPRIMIR.findViewById(R.id.edtSenha);
                FuncoesGlobal.verificarTecladoVirtualEditText(txtClienteModal, edtLogin, edtSenha);

                LinearLayout btnProsseguir = dialogIMPRIMIR.findViewById(R.id.btnProseguir);
                btnProsseguir.setOnClickListener(view -> {
                    try {
                        String cliente = txtClienteModal.getText().toString().trim();
                        String login = edtLogin.getText().toString().trim();
                        String senha = edtSenha.getText().toString();

                        imprimirUltimoFechamentoCaixa(cliente.replace("'", "").replace("\"", "").replace(" ", "").toLowerCase(), login, senha, dialog_renomear);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.gc();
                });

                dialog_renomear.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        System.gc();
    }

    /**
     * Posts the credentials along with the card operator and printer settings, using 20000 ms
     * timeouts. The web method depends on the client code, and the URL comes from flagTipoServidor
     * as in logar. With valido 1 it prints textoImprimir when present and dismisses the dialog. On
     * any other result or failure the dialog stays open for a retry.
     */
    private void imprimirUltimoFechamentoCaixa(final String cliente, final String login, final String senha, final AlertDialog dialog) {
        try {
            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Imprimindo arquivo...", 0, 0);
            new Thread(() -> {
                if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                    try {
                        List<Pair<String, String>> list = new ArrayList<>();

                        list.add(new Pair<>("cliente_conexao", cliente));
                        list.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
                        list.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
                        list.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));

                        list.add(new Pair<>("login", login));
                        list.add(new Pair<>("senha", senha));
                        list.add(new Pair<>("imei", Constantes.imei));

                        // **************************************************************************
                        // Para cada cliente existe o método especifico para impressao
                        // **************************************************************************
                        if (cliente.equals("frisaborerp")) {
                            list.add(new Pair<>("metodo", "imprimirUltimoFechamentoCaixa"));

                            if (Constantes.flagTipoServidor.equals("5")) {
                                Constantes.setURLWebService("https://www.pdv.example");
                            } else if (Constantes.flagTipoServidor.equals("7")) {
                                Constantes.setURLWebService("https://ws.pdv.example/pdv");
                            } else if (Constantes.flagTipoServidor.equals("7e")) {
                                Constantes.setURLWebService("https://203.0.113.10/pdv");
                            }
                        } else if (cliente.equals("sterbom")) {
                            list.add(new Pair<>("metodo", "imprimirUltimoFechamentoCaixa"));

                            if (Constantes.flagTipoServidor.equals("5")) {
                                Constantes.setURLWebService("https://www.pdv.example");
                            } else if (Constantes.flagTipoServidor.equals("7")) {
                                Constantes.setURLWebService("https://ws.pdv.example/pdv");
                            } else if (Constantes.flagTipoServidor.equals("7e")) {
                                Constantes.setURLWebService("https://203.0.113.10/pdv");
                            }
                        } else {
                            list.add(new Pair<>("metodo", "imprimirUltimoFechamentoCaixaRAJPdv"));

                            if (Constantes.flagTipoServidor.equals("5")) {
                                Constantes.setURLWebService("https://www.pdv.example");
                            } else if (Constantes.flagTipoServidor.equals("7")) {
                                Constantes.setURLWebService("https://ws.pdv.example/pdv");
                            } else if (Constantes.flagTipoServidor.equals("7e")) {
                                Constantes.setURLWebService("https://203.0.113.10/pdv");
                            }
                        }

                        String httpResult = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), list, 20000, 20000);
                        if (httpResult == null) {
                            // Desativando ProgressDialog
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            // Atualizando UI - Exibir
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet, 0, 0);
                            return;
                        }

                        // Objeto HTML 404
                        if (httpResult.contains("<h1>Object not found!</h1>")) {
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                            return;
                        }

                        // Convertendo a String para um Objeto
                        // JSONArray:
                        JSONArray jsonArray = new JSONArray(httpResult);

                        // Capturando o JSONObject:
                        JSONObject PosicaoJSON = new JSONObject(jsonArray.getString(0));

                        // Convertendo o código de autenticação para Integer
                        int codigo_valido = PosicaoJSON.getInt("valido");
                        if (codigo_valido == 1) {

                            try {
                                if (PosicaoJSON.has("textoImprimir")) {
                                    // Prints with the logo unless the reply sends logoImprimir as
                                    // 0: an absent key or 1 gives true, and 0 gives false.
                                    boolean isLogo = !PosicaoJSON.has("logoImprimir") || PosicaoJSON.getInt("logoImprimir") != 0;
                                    String textoImprimir = PosicaoJSON.getString("textoImprimir");

                                    // Impressao PagSeguro
                                    FuncoesGlobal.impressaoPagseguro(Constantes.getCtxAtual(), "EasyPDV", textoImprimir, -1, isLogo, "", PosicaoJSON);
                                }

                                // Desativando ProgressDialog
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                // The dialog is dismissed only on this success path. A valido of 1
                                // without textoImprimir prints nothing but still closes it.
                                if (dialog != null) {
                                    runOnUiThread(() -> {
                                        dialog.dismiss();
                                        System.gc();
                                    });
                                }

                            } catch (JSONException e) {
                                // Only JSONExceptions from this block land here and show print
                                // error 001. Other exceptions from the print call go to the outer
                                // catch and show the web-service error.
                                e.printStackTrace();

                                // Desativando ProgressDialog
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_imprimir + " 001.", 0, 0);
                            }

                        } else {

                            // Desativando ProgressDialog
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, PosicaoJSON.getString("mensagem"), 0, 0);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                        // Desativando ProgressDialog
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice, 0, 0);
                    }
                } else {
                    // Desativando ProgressDialog
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                    // Solicitant para que a Activity exiba o AlertDialog
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        // The USB drawer is paused with the activity, except when Constantes.flagCartao holds the
        // operator value excluded here. Errors are only printed.
        super.onPause();
        try {
            if (!Constantes.flagCartao.equals("pagseguro")) {
                gavetaUSB.onPauseGaveta();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Mirrors onPause: the drawer resumes with the activity under the same operator condition,
        // and its call has its own try.
        super.onResume();
        try {
            if (!Constantes.flagCartao.equals("pagseguro")) {
                try {
                    gavetaUSB.onResumeGaveta();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Manager-login dialog for closing a cashier from the login screen. It rejects a blank login
     * or password, dismisses itself, picks the URL from flagTipoServidor, then posts
     * verificarLoginGerencia with acao_login 19 on a background thread. A valido of 1 opens
     * FechamentoActivity; 2 first asks through a close button; any other value shows the message.
     * Most failure paths rebuild this dialog on the UI thread so the manager can retry.
     */
    private void montarDialogLoginFecharCaixa() {
        try {
            android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(LoginActivity.this);
            LayoutInflater inflate = getLayoutInflater();
            View dialogLoginGerencia = inflate.inflate(R.layout.dialog_login_gerencia, null);

            LinearLayout layoutClienteLoginGerente = dialogLoginGerencia.findViewById(R.id.layoutClienteLoginGerente);
            // The client-code row is made visible here. Its field edtLoginCliente, not the main
            // form's client field, is what the request and FechamentoActivity receive.
            layoutClienteLoginGerente.setVisibility(View.VISIBLE);

            dialog.setCancelable(false);

            dialog.setView(dialogLoginGerencia);
            final AlertDialog dialog_login = dialog.create();

            ImageView ibtnFecharDialog = dialogLoginGerencia.findViewById(R.id.btnFecharDialog);
            ibtnFecharDialog.setOnClickListener(view -> {
                dialog_login.dismiss();
                System.gc();
            });

            EditText edtLoginCliente = dialogLoginGerencia.findViewById(R.id.edtLoginCliente);

            final EditText edtLoginGerente = dialogLoginGerencia.findViewById(R.id.edtLoginGerente);
            final EditText edtSenhaGerente = dialogLoginGerencia.findViewById(R.id.edtSenhaGerente);
            FuncoesGlobal.verificarTecladoVirtualEditText(edtLoginGerente, edtSenhaGerente);

            LinearLayout btnLogarGerencia = dialogLoginGerencia.findViewById(R.id.btnLogar);
            btnLogarGerencia.setOnClickListener(view -> {
                try {
                    // Both checks trim, so a password made only of spaces is rejected here. The
                    // password is also sent trimmed further down.
                    if (edtLoginGerente.getText().toString().trim().equals("")) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_login_obrigatorio, 0, 0);
                        return;
                    }

                    if (edtSenhaGerente.getText().toString().trim().equals("")) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_senha_obrigatorio, 0, 0);
                        return;
                    }

                    dialog_login.dismiss();

                    FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_validar_usuario + "...", 0, 0);

                    // The main form's client code only steers the URL selection below; the request
                    // itself carries the dialog's client field.
                    String cliente = raj.controller.FuncoesGlobal.tratarApostrofe(txtCliente.getText().toString().trim()).trim();

                    if (cliente.equals("frisaborerp")) {
                        if (Constantes.flagTipoServidor.equals("5")) {
                            Constantes.setURLWebService("https://www.pdv.example");
                        } else if (Constantes.flagTipoServidor.equals("7")) {
                            Constantes.setURLWebService("https://ws.pdv.example/pdv");
                        } else if (Constantes.flagTipoServidor.equals("7e")) {
                            Constantes.setURLWebService("https://203.0.113.10/pdv");
                        }
                    } else if (cliente.equals("sterbom")) {
                        if (Constantes.flagTipoServidor.equals("5")) {
                            Constantes.setURLWebService("https://www.pdv.example");
                        } else if (Constantes.flagTipoServidor.equals("7")) {
                            Constantes.setURLWebService("https://ws.pdv.example/pdv");
                        } else if (Constantes.flagTipoServidor.equals("7e")) {
                            Constantes.setURLWebService("https://203.0.113.10/pdv");
                        }
                    } else {
                        if (Constantes.flagTipoServidor.equals("5")) {
                            Constantes.setURLWebService("https://www.pdv.example");
                        } else if (Constantes.flagTipoServidor.equals("7")) {
                            Constantes.setURLWebService("https://ws.pdv.example/pdv");
                        } else if (Constantes.flagTipoServidor.equals("7e")) {
                            Constantes.setURLWebService("https://203.0.113.10/pdv");
                        }
                    }

                    // *******************************
                    // INICIANDO AUTENTICAÇÃO
                    // *******************************
                    new Thread(() -> {
                        if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                            try {
                                List<Pair<String, String>> list = new ArrayList<>();
                                list.add(new Pair<>("metodo", "verificarLoginGerencia"));
                                list.add(new Pair<>("cliente_conexao", edtLoginCliente.getText().toString().trim()));
                                list.add(new Pair<>("login", FuncoesGlobal.tratarApostrofe(edtLoginGerente.getText().toString().trim()).trim()));
                                list.add(new Pair<>("senha", edtSenhaGerente.getText().toString().trim()));
                                list.add(new Pair<>("imei", Constantes.imei));
                                list.add(new Pair<>("acao_login", Integer.toString(19)));

                                String httpResult = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), list, 20000, 20000);
                                if (httpResult == null) {
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #010", 0, 0);
                                    // The original dialog was dismissed before the request, so a
                                    // fresh copy is built on the UI thread after the error
                                    // message.
                                    runOnUiThread(this::montarDialogLoginFecharCaixa);
                                    return;
                                }

                                // Objeto HTML 404
                                if (httpResult.contains("<h1>Object not found!</h1>")) {
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                                    runOnUiThread(this::montarDialogLoginFecharCaixa);
                                    return;
                                }

                                // Convertendo a String para um Objeto
                                // JSONArray:
                                JSONArray jsonArray = new JSONArray(httpResult);

                                // Capturando o JSONObject:
                                final JSONObject PosicaoJSON = new JSONObject(jsonArray.getString(0));

                                // Convertendo o código de autenticação para Integer
                                final int codigo_valido = PosicaoJSON.getInt("valido");
                                if (codigo_valido == 1) {
                                    runOnUiThread(() -> {
                                        try {
                                            // Desativando ProgressDialog
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            // Each code is read in its own try, so a missing key
                                            // leaves only that extra null instead of aborting. All
                                            // five go out as strings, while acao_login is an int
                                            // extra.
                                            new Thread(() -> {
                                                String codigo_caixa_venda = null;
                                                String codigo_usuario_gerencia = null;
                                                String codigo_pdv = null;
                                                String codigo_usuario = null;
                                                String codigo_loja = null;

                                                try {
                                                    codigo_caixa_venda = PosicaoJSON.getString("codigo_caixa_venda");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    codigo_pdv = PosicaoJSON.getString("codigo_pdv");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    codigo_loja = PosicaoJSON.getString("codigo_loja");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    codigo_usuario = PosicaoJSON.getString("codigo_usuario");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    codigo_usuario_gerencia = PosicaoJSON.getString("codigo_usuario_gerencia");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // FechamentoActivity is started from this background
                                                // thread, and finish() then removes the login
                                                // screen, so going back from the closing screen does
                                                // not return here.
                                                Intent intentPrincipalActivity = new Intent(LoginActivity.this, FechamentoActivity.class);
                                                intentPrincipalActivity.putExtra("codigo_caixa_venda", codigo_caixa_venda);
                                                intentPrincipalActivity.putExtra("codigo_usuario_gerencia", codigo_usuario_gerencia);
                                                intentPrincipalActivity.putExtra("codigo_pdv", codigo_pdv);
                                                intentPrincipalActivity.putExtra("codigo_usuario", codigo_usuario);
                                                intentPrincipalActivity.putExtra("codigo_loja", codigo_loja);
                                                intentPrincipalActivity.putExtra("cliente_conexao", edtLoginCliente.getText().toString());
                                                intentPrincipalActivity.putExtra("acao_login", 19);
                                                startActivity(intentPrincipalActivity);
                                                finish();
                                            }).start();
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                            // Desativando ProgressDialog
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #006", 0, 0);
                                            montarDialogLoginFecharCaixa();
                                        }
                                    });
                                } else if (codigo_valido == 2) {
                                    // PERGUNTAR AO USUÁRIO SE DESEJA
                                    // FECHAR AGORA O CAIXA.
                                    runOnUiThread(() -> {
                                        try {
                                            // Desativando ProgressDialog
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                            // A plain AlertDialog with a single neutral button.
                                            // Dismissing it any other way leaves the user on the
                                            // login screen without reopening the manager dialog.
                                            AlertDialog alerta = new AlertDialog.Builder(this).create();
                                            alerta.setTitle("Ops");
                                            alerta.setMessage(PosicaoJSON.getString("mensagem"));
                                            alerta.setButton(AlertDialog.BUTTON_NEUTRAL, "Fechar caixa", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog1, int whichButton) {
                                                    dialog1.dismiss();
                                                    new Thread(() -> {
                                                        String codigo_caixa_venda = null;
                                                        String codigo_usuario_gerencia = null;
                                                        String codigo_pdv = null;
                                                        String codigo_usuario = null;
                                                        String codigo_loja = null;

                                                        try {
                                                            codigo_caixa_venda = PosicaoJSON.getString("codigo_caixa_venda");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            codigo_pdv = PosicaoJSON.getString("codigo_pdv");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            codigo_loja = PosicaoJSON.getString("codigo_loja");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            codigo_usuario = PosicaoJSON.getString("codigo_usuario");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            codigo_usuario_gerencia = PosicaoJSON.getString("codigo_usuario_gerencia");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        Intent intentPrincipalActivity = new Intent(LoginActivity.this, FechamentoActivity.class);
                                                        intentPrincipalActivity.putExtra("codigo_caixa_venda", codigo_caixa_venda);
                                                        intentPrincipalActivity.putExtra("codigo_usuario_gerencia", codigo_usuario_gerencia);
                                                        intentPrincipalActivity.putExtra("codigo_pdv", codigo_pdv);
                                                        intentPrincipalActivity.putExtra("codigo_usuario", codigo_usuario);
                                                        intentPrincipalActivity.putExtra("codigo_loja", codigo_loja);
                                                        intentPrincipalActivity.putExtra("cliente_conexao", edtLoginCliente.getText().toString());
                                                        intentPrincipalActivity.putExtra("acao_login", 19);
                                                        startActivity(intentPrincipalActivity);
                                                        finish();
                                                    }).start();
                                                }
                                            });

                                            alerta.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                            // Desativando ProgressDialog
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #006", 0, 0);
                                            montarDialogLoginFecharCaixa();
                                        }
                                    });
                                } else {
                                    // Se for retornado código
                                    // 0, significa que ocorreu algum
                                    // erro na autenticação do
                                    // usuário.
                                    // Verificar resposta do servidor:
                                    runOnUiThread(() -> {
                                        try {
                                            // Desativando ProgressDialog
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, PosicaoJSON.getString("mensagem"), 0, 0);
                                            montarDialogLoginFecharCaixa();

                                        } catch (Exception e) {
                                            e.printStackTrace();

                                            // Desativando ProgressDialog
                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #007", 0, 0);
                                            montarDialogLoginFecharCaixa();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Desativando ProgressDialog
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

                            // Solicitant para que a Activity exiba o AlertDialog
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet + " - " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
                            runOnUiThread(this::montarDialogLoginFecharCaixa);
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                    montarDialogLoginFecharCaixa();
                }
            });

            dialog_login.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }


   /**
    * Settings dialog, opened from the version text. Each control writes a Constantes setting, and
    * most save at once with salvarTXTConfiguracoes. The keyboard and orientation actions restart a
    * screen so the new value takes effect through onCreate.
    */
   private void dialogConfiguracoesApp() {
      try {
         // Inflates and builds through the current context cast to Activity, which assumes
         // getCtxAtual still returns this activity, as set in onCreate.
         View view = ((Activity) Constantes.getCtxAtual()).getLayoutInflater()
                 .inflate(R.layout.dialog_config_login, null);
         AlertDialog.Builder builder = new AlertDialog.Builder(Constantes.getCtxAtual());
         builder.setView(view);
         builder.setCancelable(true);
         AlertDialog dialog = builder.create();
         ((LinearLayout) view.findViewById(R.id.btConfig)).setOnClickListener(v -> {
            dialog.dismiss();
            // Opens the system settings screen in a new task, after the dialog has been dismissed.
            Intent intent = new Intent("android.settings.SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
         });
         LinearLayout btVersao = (LinearLayout) view.findViewById(R.id.btVersao);
         LinearLayout operadoraTefView = (LinearLayout) view.findViewById(R.id.operadoraTefView);
         LinearLayout campoSuporte = (LinearLayout) view.findViewById(R.id.campoSuporte);
         // campoSuporte is hidden here and shown again a few lines down, so it ends up visible.
         // The version button and the operator row end up hidden.
         campoSuporte.setVisibility(View.GONE);
         btVersao.setOnClickListener(v -> avisarAtualizacaoPagseguro(dialog, v));
         btVersao.setVisibility(View.GONE);
         operadoraTefView.setVisibility(View.GONE);
         campoSuporte.setVisibility(View.VISIBLE);
         ((LinearLayout) view.findViewById(R.id.btFecharPdv))
                 .setOnClickListener(v -> montarDialogLoginFecharCaixa());

         // The three mode checkboxes are independent, so more than one can be on at once. logar
         // checks fast TEF, then self-service payment, then enrolment payment, and uses only the
         // first that is on.
         CheckBox checkPagamentoAutoatendimento = (CheckBox) view.findViewById(R.id.checkPagamentoAutoatendimento);
         if (Constantes.flag_pagamento_autoatendimento == 1) {
            checkPagamentoAutoatendimento.setChecked(true);
         } else {
            checkPagamentoAutoatendimento.setChecked(false);
         }
         checkPagamentoAutoatendimento.setOnClickListener(v -> {
            if (checkPagamentoAutoatendimento.isChecked()) {
               Constantes.flag_pagamento_autoatendimento = 1;
            } else {
               Constantes.flag_pagamento_autoatendimento = 0;
            }
            FuncoesGlobal.salvarTXTConfiguracoes();
         });

         CheckBox checkModoTefRapido = (CheckBox) view.findViewById(R.id.checkModoTefRapido);
         if (Constantes.flag_modo_tef_rapido == 1) {
            checkModoTefRapido.setChecked(true);
         } else {
            checkModoTefRapido.setChecked(false);
         }
         checkModoTefRapido.setOnClickListener(v -> {
            if (checkModoTefRapido.isChecked()) {
               Constantes.flag_modo_tef_rapido = 1;
            } else {
               Constantes.flag_modo_tef_rapido = 0;
            }
            FuncoesGlobal.salvarTXTConfiguracoes();
         });

         CheckBox checkPagamentoMatricula = (CheckBox) view.findViewById(R.id.checkPagamentoMatricula);
         if (Constantes.flag_pagamento_matricula == 1) {
            checkPagamentoMatricula.setChecked(true);
         } else {
            checkPagamentoMatricula.setChecked(false);
         }
         checkPagamentoMatricula.setOnClickListener(v -> {
            if (checkPagamentoMatricula.isChecked()) {
               Constantes.flag_pagamento_matricula = 1;
            } else {
               Constantes.flag_pagamento_matricula = 0;
            }
            FuncoesGlobal.salvarTXTConfiguracoes();
         });

         // Toggles the flag for the integrated printer and saves it on each click. The box starts
         // from the current value of flagUsarImpressaoEmbarcadaTecToy.
         CheckBox checkUsarImpressoraIntegrada = (CheckBox) view.findViewById(R.id.checkUsarImpressoraIntegrada);
         if (Constantes.flagUsarImpressaoEmbarcadaTecToy) {
            checkUsarImpressoraIntegrada.setChecked(true);
         } else {
            checkUsarImpressoraIntegrada.setChecked(false);
         }
         checkUsarImpressoraIntegrada.setOnClickListener(v -> {
            if (checkUsarImpressoraIntegrada.isChecked()) {
               Constantes.flagUsarImpressaoEmbarcadaTecToy = true;
            } else {
               Constantes.flagUsarImpressaoEmbarcadaTecToy = false;
            }
            FuncoesGlobal.salvarTXTConfiguracoes();
         });

         ((LinearLayout) view.findViewById(R.id.btEncerrar))
                 .setOnClickListener(v -> new AlertDialog.Builder(Constantes.getCtxAtual())
                 .setIcon(android.R.drawable.ic_dialog_alert).setTitle(TextosIdiomas.str_pergunta)
                 .setMessage("Deseja finalizar o aplicativo?")
                 .setPositiveButton(TextosIdiomas.str_sim, (di, i) -> System.exit(0))
                 .setNegativeButton(TextosIdiomas.str_nao, (di, i) -> {}).show());

         // Escolha do tipo de servidor: "7", "5" ou "7e"
         ((LinearLayout) view.findViewById(R.id.btServidor))
                 .setOnClickListener(v -> new AlertDialog.Builder(Constantes.getCtxAtual())
                 .setIcon(android.R.drawable.ic_dialog_alert).setTitle(TextosIdiomas.str_pergunta)
                 .setMessage("Definir servidor:")
                 .setPositiveButton("7", (di, i) -> Constantes.flagTipoServidor = "7")
                 .setNegativeButton("5", (di, i) -> Constantes.flagTipoServidor = "5")
                 .setNeutralButton("7e", (di, i) -> Constantes.flagTipoServidor = "7e").show());

         TextView lblHideShowKeyboard = (TextView) view.findViewById(R.id.lblHideShowKeyboard);
         LinearLayout btHideShowKeyboard = (LinearLayout) view.findViewById(R.id.btHideShowKeyboard);
         // The label offers the opposite of the current state: 0 shows the option to display the
         // keyboard, and any other value the option to hide it.
         if (Constantes.tecladoVirtual == 0) {
            lblHideShowKeyboard.setText("Exibir Teclado Virtual");
         } else {
            lblHideShowKeyboard.setText("Ocultar Teclado Virtual");
         }
         // Calls hideSoftKeyboard with 1 and then restarts this screen, so onCreate runs again;
         // onCreate sets tecladoVirtual back to 1 at its end.
         btHideShowKeyboard.setOnClickListener(v -> {
            FuncoesGlobal.hideSoftKeyboard(this, 1);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            dialog.dismiss();
         });

         TextView lblOrientacaoTela = (TextView) view.findViewById(R.id.lblOrientacaoTela);
         LinearLayout btOrientacaoTela = (LinearLayout) view.findViewById(R.id.btOrientacaoTela);
         // The label names the orientation the button switches to: flag 0, which onCreate treats
         // as landscape, shows the vertical option.
         if (Constantes.flagOrientacaoTela == 0) {
            lblOrientacaoTela.setText("Tela Vertical");
         } else {
            lblOrientacaoTela.setText("Tela Horizontal");
         }
         // Alterna a orientação da tela e reinicia pelo fluxo de permissões
         btOrientacaoTela.setOnClickListener(v -> {
            // Values other than 0 and 1 are left unchanged, but the save and the restart through
            // PermissionsActivity still happen.
            if (Constantes.flagOrientacaoTela == 0) {
               Constantes.flagOrientacaoTela = 1;
            } else if (Constantes.flagOrientacaoTela == 1) {
               Constantes.flagOrientacaoTela = 0;
            }
            FuncoesGlobal.salvarTXTConfiguracoes();
            startActivity(new Intent(this, PermissionsActivity.class));
            finish();
         });

         ((LinearLayout) view.findViewById(R.id.btImprimirUltimoFechamento)).setOnClickListener(v -> {
            try {
               modalImprimirUltimoFechamentoCaixa();
               System.gc();
            } catch (Exception e1) {
               e1.printStackTrace();
            }
         });

         TextView lblSitef = (TextView) view.findViewById(R.id.lblSitef);
         LinearLayout btnSitef = (LinearLayout) view.findViewById(R.id.btnSitef);
         TextView lblPagseguro = (TextView) view.findViewById(R.id.lblPagseguro);
         LinearLayout btnPagseguro = (LinearLayout) view.findViewById(R.id.btnPagseguro);
         TextView lblPaygo = (TextView) view.findViewById(R.id.lblPaygo);
         LinearLayout btnPaygo = (LinearLayout) view.findViewById(R.id.btnPaygo);
         // Highlights the operator button that matches the current Constantes.flagCartao before
         // any click, so the dialog opens showing the saved choice.
         FuncoesGlobal.checkCustomOperadorTEF(this, btnSitef, lblSitef, btnPaygo, lblPaygo, btnPagseguro, lblPagseguro);
         // The first operator button delegates to LoginActivityConfiguracoesAppOnClickListener,
         // which is built with the same six views. The other two buttons set flagCartao inline,
         // highlight again through checkCustomOperadorTEF and save.
         btnSitef.setOnClickListener(new LoginActivityConfiguracoesAppOnClickListener(this, btnSitef, lblSitef,
                 btnPaygo, lblPaygo, btnPagseguro, lblPagseguro));
         btnPaygo.setOnClickListener(v -> {
            try {
               Constantes.flagCartao = "paygo";
               FuncoesGlobal.checkCustomOperadorTEF(this, btnSitef, lblSitef, btnPaygo, lblPaygo, btnPagseguro, lblPagseguro);
               FuncoesGlobal.salvarTXTConfiguracoes();
            } catch (Exception e1) {
               e1.printStackTrace();
            }
         });
         btnPagseguro.setOnClickListener(v -> {
            try {
               Constantes.flagCartao = "pagseguro";
               FuncoesGlobal.checkCustomOperadorTEF(this, btnSitef, lblSitef, btnPaygo, lblPaygo, btnPagseguro, lblPagseguro);
               FuncoesGlobal.salvarTXTConfiguracoes();
            } catch (Exception e1) {
               e1.printStackTrace();
            }
         });

         ((LinearLayout) view.findViewById(R.id.btnTestarSom)).setOnClickListener(v -> {
            // Plays the bell sound on the UI thread; a failure is only printed.
            runOnUiThread(() -> {
               try {
                  FuncoesGlobal.playSound(R.raw.sino);
               } catch (Exception e1) {
                  e1.printStackTrace();
               }
            });
            System.gc();
         });
         ((LinearLayout) view.findViewById(R.id.btnImpressora))
                 .setOnClickListener(v -> dialogSelecionarImpressora());
         ((LinearLayout) view.findViewById(R.id.btnInformarGaveta))
                 .setOnClickListener(v -> dialogInformarGaveta());
         try {
            // Hides the Justa code button when the layout contains it. findViewById returns null
            // otherwise, hence the check.
            LinearLayout btnInformarCodigoJusta = (LinearLayout) view.findViewById(R.id.btnInformarCodigoJusta);
            if (btnInformarCodigoJusta != null) {
               btnInformarCodigoJusta.setVisibility(View.GONE);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         ((ImageView) view.findViewById(R.id.imgFechar)).setOnClickListener(v -> dialog.dismiss());

         TextView lblPermiteEnvioEmailSim = (TextView) view.findViewById(R.id.lblPermiteEnvioEmailSim);
         LinearLayout btnPermiteEnvioEmailSim = (LinearLayout) view.findViewById(R.id.btnPermiteEnvioEmailSim);
         TextView lblPermiteEnvioEmailNao = (TextView) view.findViewById(R.id.lblPermiteEnvioEmailNao);
         LinearLayout btnPermiteEnvioEmailNao = (LinearLayout) view.findViewById(R.id.btnPermiteEnvioEmailNao);
         btnPermiteEnvioEmailSim.setOnClickListener(v -> {
            try {
               Constantes.permiteEnvioEmailImpressao = 1;
               FuncoesGlobal.checkCustomPermiteEnvioEmail(this, btnPermiteEnvioEmailSim, lblPermiteEnvioEmailSim,
                       btnPermiteEnvioEmailNao, lblPermiteEnvioEmailNao);
               FuncoesGlobal.salvarTXTConfiguracoes();
            } catch (Exception e1) {
               e1.printStackTrace();
            }
         });
         btnPermiteEnvioEmailNao.setOnClickListener(v -> {
            try {
               Constantes.permiteEnvioEmailImpressao = 0;
               FuncoesGlobal.checkCustomPermiteEnvioEmail(this, btnPermiteEnvioEmailSim, lblPermiteEnvioEmailSim,
                       btnPermiteEnvioEmailNao, lblPermiteEnvioEmailNao);
               FuncoesGlobal.salvarTXTConfiguracoes();
            } catch (Exception e1) {
               e1.printStackTrace();
            }
         });
         // Applies the current permiteEnvioEmailImpressao highlight when the dialog opens. Both
         // buttons repeat this call after changing and saving the value.
         FuncoesGlobal.checkCustomPermiteEnvioEmail(this, btnPermiteEnvioEmailSim, lblPermiteEnvioEmailSim,
                 btnPermiteEnvioEmailNao, lblPermiteEnvioEmailNao);
         dialog.show();
      } catch (Exception e) {
         e.printStackTrace();
      }
      System.gc();
   }

   private void avisarAtualizacaoPagseguro(AlertDialog dialog, View view) {
      dialog.dismiss();
      // Closes the settings dialog and shows the update toast for 8000 ms in the shared crouton
      // area.
      FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton, "Aten\u00e7\u00e3o!",
              "Realize a atualiza\u00e7\u00e3o do RAJ PDV na loja de apps do pagseguro.", 2, 8000);
   }

   private void atualizarVersao() {
      // Runs FuncoesGlobal.updateVersao with this activity, then posts a garbage-collection hint
      // to the UI thread.
      FuncoesGlobal.updateVersao(this);
      runOnUiThread(() -> System.gc());
   }

   void selecionarOperadorSitef(LinearLayout btnSitef, TextView lblSitef,
           LinearLayout btnPaygo, TextView lblPaygo, LinearLayout btnPagseguro, TextView lblPagseguro, View view) {
      try {
         // Makes the first TEF operator the saved choice: it writes flagCartao, highlights the
         // three buttons again and saves the settings. Its parameters mirror the views given to
         // LoginActivityConfiguracoesAppOnClickListener.
         Constantes.flagCartao = "sitef";
         FuncoesGlobal.checkCustomOperadorTEF(this, btnSitef, lblSitef, btnPaygo, lblPaygo, btnPagseguro, lblPagseguro);
         FuncoesGlobal.salvarTXTConfiguracoes();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void abrirInformarCodigoJusta(View view) {
      dialogInformarCodigoJusta();
   }

   /**
    * Printer chooser, built on the UI thread with the three buttons highlighted from
    * Constantes.impressora_utilizada through checkCustomImpressora.
    */
   private void dialogSelecionarImpressora() {
      runOnUiThread(() -> {
         try {
            View view = ((Activity) Constantes.getCtxAtual()).getLayoutInflater()
                    .inflate(R.layout.dialog_selecionar_impressora, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(Constantes.getCtxAtual());
            builder.setView(view);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            ((ImageView) view.findViewById(R.id.imgFechar)).setOnClickListener(v -> {
               dialog.dismiss();
               System.gc();
            });
            LinearLayout btnEpsonTMT20 = (LinearLayout) view.findViewById(R.id.btnEpsonTMT20);
            TextView lblEpsonTMT20 = (TextView) view.findViewById(R.id.lblEpsonTMT20);
            LinearLayout btnPrinoliaMP4200TH = (LinearLayout) view.findViewById(R.id.btnPrinoliaMP4200TH);
            TextView lblPrinoliaMP4200TH = (TextView) view.findViewById(R.id.lblPrinoliaMP4200TH);
            LinearLayout btnImpressaoVirtualPDV = (LinearLayout) view.findViewById(R.id.btnImpressaoVirtualPDV);
            TextView lblImpressaoVirtualPDV = (TextView) view.findViewById(R.id.lblImpressaoVirtualPDV);
            checkCustomImpressora(this, Constantes.impressora_utilizada, btnEpsonTMT20, lblEpsonTMT20,
                    btnPrinoliaMP4200TH, lblPrinoliaMP4200TH, btnImpressaoVirtualPDV, lblImpressaoVirtualPDV);
            btnEpsonTMT20.setOnClickListener(v -> {
               // Choosing Epson also clears the MAC, the Prinolia network printer and the virtual
               // flag. This stops settings from an earlier choice from being saved alongside it.
               Constantes.impressora_utilizada = 0;
               Constantes.macImpressora = "";
               Constantes.printerPrinoliaRede = null;
               Constantes.flagImpressaoVirtual = 0;
               FuncoesGlobal.salvarTXTConfiguracoes();
               checkCustomImpressora(this, Constantes.impressora_utilizada, btnEpsonTMT20, lblEpsonTMT20,
                       btnPrinoliaMP4200TH, lblPrinoliaMP4200TH, btnImpressaoVirtualPDV, lblImpressaoVirtualPDV);
               System.gc();
            });
            // This handler does not change impressora_utilizada. It hands off to
            // parearImpressoraPrinoliaRede and closes the dialog instead of refreshing the
            // highlight.
            btnPrinoliaMP4200TH.setOnClickListener(v -> {
               FuncoesGlobal.parearImpressoraPrinoliaRede(this, null);
               dialog.dismiss();
               System.gc();
            });
            // The virtual-printing button delegates to LoginActivityImpressoraOnClickListener,
            // which is built with the same six views used for the highlight.
            btnImpressaoVirtualPDV.setOnClickListener(new LoginActivityImpressoraOnClickListener(this, btnEpsonTMT20, lblEpsonTMT20,
                    btnPrinoliaMP4200TH, lblPrinoliaMP4200TH, btnImpressaoVirtualPDV, lblImpressaoVirtualPDV));
            dialog.show();
         } catch (Exception e) {
            e.printStackTrace();
         }
      });
      System.gc();
   }

   /**
    * Mirror of the first printer's handler with code 2: it clears the MAC and the network printer,
    * sets flagImpressaoVirtual to 1, saves, and highlights the third button.
    */
   void selecionarImpressaoVirtual(LinearLayout btnEpsonTMT20, TextView lblEpsonTMT20,
           LinearLayout btnPrinoliaMP4200TH, TextView lblPrinoliaMP4200TH, LinearLayout btnImpressaoVirtualPDV,
           TextView lblImpressaoVirtualPDV, View view) {
      Constantes.impressora_utilizada = 2;
      Constantes.macImpressora = "";
      Constantes.printerPrinoliaRede = null;
      Constantes.flagImpressaoVirtual = 1;
      FuncoesGlobal.salvarTXTConfiguracoes();
      checkCustomImpressora(this, Constantes.impressora_utilizada, btnEpsonTMT20, lblEpsonTMT20,
              btnPrinoliaMP4200TH, lblPrinoliaMP4200TH, btnImpressaoVirtualPDV, lblImpressaoVirtualPDV);
      System.gc();
   }

   /**
    * Dialog for the drawer IP address, built on the UI thread from the shared context.
    */
   private void dialogInformarGaveta() {
      runOnUiThread(() -> {
         try {
            View view = ((Activity) Constantes.getCtxAtual()).getLayoutInflater()
                    .inflate(R.layout.dialog_informar_gaveta, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(Constantes.getCtxAtual());
            builder.setView(view);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            ((ImageView) view.findViewById(R.id.btnFecharDialog)).setOnClickListener(v -> {
               dialog.dismiss();
               System.gc();
            });
            EditText edtIp = (EditText) view.findViewById(R.id.edtIp);
            LinearLayout btnSalvar = (LinearLayout) view.findViewById(R.id.btnSalvar);
            // Prefills only a non-null, non-empty saved address.
            if (Constantes.ip_gaveta != null && !Constantes.ip_gaveta.isEmpty()) {
               edtIp.setText(Constantes.ip_gaveta);
            }
            btnSalvar.setOnClickListener(v -> {
               try {
                  // Stores the text exactly as typed; an empty field saves an empty address.
                  Constantes.ip_gaveta = edtIp.getText().toString();
                  FuncoesGlobal.salvarTXTConfiguracoes();
                  FuncoesGlobal.showToast("Salvo com sucesso");
                  dialog.dismiss();
                  System.gc();
               } catch (Exception e1) {
                  e1.printStackTrace();
               }
            });
            dialog.show();
         } catch (Exception e) {
            e.printStackTrace();
         }
      });
      System.gc();
   }

   /**
    * Dialog for the Justa activation code, prefilled with the current code when it is not null and
    * not empty. Save stores the typed text as is and writes the settings file.
    */
   private void dialogInformarCodigoJusta() {
      runOnUiThread(() -> {
         try {
            View view = ((Activity) Constantes.getCtxAtual()).getLayoutInflater()
                    .inflate(R.layout.dialog_informar_codigo_justa, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(Constantes.getCtxAtual());
            builder.setView(view);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            ((ImageView) view.findViewById(R.id.btnFecharDialog)).setOnClickListener(v -> {
               dialog.dismiss();
               System.gc();
            });
            EditText edtCodigoJusta = (EditText) view.findViewById(R.id.edtCodigoJusta);
            LinearLayout btnSalvar = (LinearLayout) view.findViewById(R.id.btnSalvar);
            if (Constantes.justa_activation_code != null && !Constantes.justa_activation_code.isEmpty()) {
               edtCodigoJusta.setText(Constantes.justa_activation_code);
            }
            btnSalvar.setOnClickListener(v -> {
               try {
                  Constantes.justa_activation_code = edtCodigoJusta.getText().toString();
                  FuncoesGlobal.salvarTXTConfiguracoes();
                  FuncoesGlobal.showToast("Salvo com sucesso");
                  dialog.dismiss();
                  System.gc();
               } catch (Exception e1) {
                  e1.printStackTrace();
               }
            });
            dialog.show();
         } catch (Exception e) {
            e.printStackTrace();
         }
      });
      System.gc();
   }

   // Destaca o botão da impressora selecionada (0 = Epson, 1 = Prinolia, 2 = impressão virtual)
   public static void checkCustomImpressora(Context context, int impressora, LinearLayout btnEpson, TextView lblEpson,
           LinearLayout btnPrinolia, TextView lblPrinolia, LinearLayout btnVirtual, TextView lblVirtual) {
      ((Activity) context).runOnUiThread(() -> {
         try {
            // An impressora of 0 or less highlights the first button, 1 the second and 2 the
            // third. Any value of 3 or more leaves every background and color as it was.
            if (impressora <= 0) {
               btnEpson.setBackgroundResource(R.drawable.rounded_checkbox_custom_check);
               lblEpson.setTextColor(context.getResources().getColor(R.color.white));
               btnPrinolia.setBackgroundResource(R.drawable.rounded_checkbox_custom);
               lblPrinolia.setTextColor(context.getResources().getColor(com.library.R.color.black));
               btnVirtual.setBackgroundResource(R.drawable.rounded_checkbox_custom);
               lblVirtual.setTextColor(context.getResources().getColor(com.library.R.color.black));
            } else if (impressora == 1) {
               btnEpson.setBackgroundResource(R.drawable.rounded_checkbox_custom);
               lblEpson.setTextColor(context.getResources().getColor(com.library.R.color.black));
               btnPrinolia.setBackgroundResource(R.drawable.rounded_checkbox_custom_check);
               lblPrinolia.setTextColor(context.getResources().getColor(R.color.white));
               btnVirtual.setBackgroundResource(R.drawable.rounded_checkbox_custom);
               lblVirtual.setTextColor(context.getResources().getColor(com.library.R.color.black));
            } else if (impressora == 2) {
               btnEpson.setBackgroundResource(R.drawable.rounded_checkbox_custom);
               lblEpson.setTextColor(context.getResources().getColor(com.library.R.color.black));
               btnPrinolia.setBackgroundResource(R.drawable.rounded_checkbox_custom);
               lblPrinolia.setTextColor(context.getResources().getColor(com.library.R.color.black));
               btnVirtual.setBackgroundResource(R.drawable.rounded_checkbox_custom_check);
               lblVirtual.setTextColor(context.getResources().getColor(R.color.white));
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      });
      System.gc();
   }

   private void defineHomeAppCaixa() {}
}
