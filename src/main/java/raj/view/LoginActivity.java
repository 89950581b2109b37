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

/**
 * Login screen of the POS. Its onCreate resets the session-wide state kept in Constantes, starts
 * the payment-terminal helpers and the Flutter engine, and fills in the device identifier.
 */
public class LoginActivity extends BloqueioTeclasActivityLogin {

    private final String ARG_NUM_SERIE = "numserie";
    private final int REQUEST_CODE = 1005;
    Button btLogin;
    private CustomProgressDialog customProgressDialog;
    private EditText txtCliente;
    private EditText txtLogin;
    private EditText txtSenha;
    private EditTextMoeda txtValorAbrirCaixa;
    private TextView faleConosco;
    private EditText txtObservacaoAbrirCaixa;
    private final GavetaUSB gavetaUSB = new GavetaUSB(this);
    private final String strWSFrisabor = "https://www.pdv-vendor.example/easyapplication/customer-one/";
    private final String strWSSterbom = "https://www.pdv-vendor.example/easyapplication/customer-two/";
    private final String strWSRAJ = "https://www.pdv-service.example";
    private final String strWSRAJ_7 = "https://ws.pdv-vendor.example/pdv";
    private final String strWSRAJ_7e = "http://203.0.113.10/pdv";
    int etapaLogin = 0;
    boolean btnLoginHabilitado = true;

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
        // Build.MODEL must match exactly, including case. Any model not listed falls to the DX8000
        // package.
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

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        JustaTerminalHelper.tentativasReconectar = 3;

        Constantes.flag_atualizacoes_produtos_pausada = 0;

        Constantes.permiteUsarFila = false;

        Pushy.listen(this);

        // The static flags above are reset each time this screen is created, before the activity
        // itself is set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Register this activity as the current context first. The Flutter engine, the device-id
        // lookup and the toasts below all read it through Constantes.getCtxAtual().
        Constantes.setCtxAtual(this);

        // Instanciate a FlutterEngine.
        Constantes.flutterEngine = new FlutterEngine(Constantes.getCtxAtual());

        // Start executing Dart code to pre-warm the FlutterEngine.
        Constantes.flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());

        // Cache the FlutterEngine to be used by FlutterActivity.
        FlutterEngineCache.getInstance().put("my_engine", Constantes.flutterEngine);

        // The channel is bound to the executor of the engine just created and cached. The Dart
        // side must listen on the same channel name for calls to arrive.
        Constantes.channel = new MethodChannel(Constantes.flutterEngine.getDartExecutor(), "channel");

        // Only 0 gives landscape; any other value gives portrait.
        if (Constantes.flagOrientacaoTela == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        RedeTerminalHelper.initializeTerminalRedeHelper();

        defineHomeAppCaixa();
        CaixaTerminalHelper.initializeSmartPosCaixaHelper();

        // MercadoPago
        MercadoPagoTerminalHelper.initializeTerminalMercadoPagoHelper();

        if (Build.MODEL.equals("P2-B")) {
            // Pushy.register blocks on the network, so it runs on a background thread.
            // tokenFirebase stays unchanged if registration fails, and until it completes.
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

        Constantes.flagPrimeiroLogin = true;
        Constantes.permiteAtualizarDadosFCM = false;

        // Usa o IMEI; sem ele, cai para o ANDROID_ID
        String deviceId = "";
        // getDeviceId can throw when phone-state permission is missing, so the whole lookup sits
        // in try/catch.
        try {
            TelephonyManager tel = (TelephonyManager) Constantes.getCtxAtual().getSystemService(Context.TELEPHONY_SERVICE);
            if (tel != null) {
                deviceId = tel.getDeviceId();
                Constantes.imei = deviceId;
            }
            // A null or blank IMEI falls back to ANDROID_ID. Constantes.imei always ends as the
            // value actually shown.
            if (deviceId == null || deviceId.trim().equals("")) {
                deviceId = Settings.Secure.getString(Constantes.getCtxAtual().getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                Constantes.imei = deviceId;
            }
        } catch (Exception e) {
            // If the failure came after a usable IMEI was read, that IMEI is kept and only logged.
            if (deviceId == null || deviceId.trim().equals("")) {
                Constantes.imei = Settings.Secure.getString(Constantes.getCtxAtual().getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.lblImei)).setText(Constantes.imei);

        MercadoPagoTerminalHelper.getDeviceSerialNumber(((TextView) findViewById(R.id.lblImei)));

        setLblVersao(Constantes.getURLWebService());

        txtCliente = findViewById(R.id.ClienteConexao);
        txtLogin = findViewById(R.id.Login);
        txtSenha = findViewById(R.id.Senha);

        FuncoesGlobal.verificarTecladoVirtualEditText(txtCliente, txtLogin, txtSenha);

        if (Constantes.clienteConexao != null) {
            txtCliente.setText(Constantes.clienteConexao);
        }

        if (Constantes.ultimoLogin != null) {
            txtLogin.setText(Constantes.ultimoLogin);
        }

        txtSenha.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_DOWN triggers, so one key press logs in once, not once per down and up.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {

                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        logar();
                        // Only NUMPAD_ENTER consumes the event. Enter and DPAD_CENTER fall out of
                        // the switch and return false, so the default key handling still runs
                        // after logar().
                        if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {

                            System.gc();

                            return true;
                        }
                }

            }
            return false;
        });

        TextView textViewDataHora = findViewById(R.id.textDataHora);
        textViewDataHora.setText(FuncoesGlobal.getDataAtual("dd/MM/yyyy") + " ");

        btLogin = (Button) findViewById(R.id.BtLogar);
        btLogin.setOnClickListener(v -> logar());

        //Botão de versão
        final TextView byId = (TextView) findViewById(R.id.textViewVersao);
        byId.setText("v.4.0.25");
        // Tapping the version label opens the app settings dialog. Any exception there is only
        // logged, so the login screen stays open.
        byId.setOnClickListener(view -> {
            try {
                dialogConfiguracoesApp();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.gc();
        });

        FuncoesGlobal.hideSoftKeyBoard(LoginActivity.this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Constantes.arrPrinterPrinolia = new ArrayList<>();
        customProgressDialog = new CustomProgressDialog(this);
        Constantes.observableCustomProgress = new ObservableCustomProgress();
        // The observer is attached before any progress is published, so the dialog receives every
        // update from the start.
        Constantes.observableCustomProgress.addObserver(customProgressDialog.observerProgress);
        FuncoesGlobal.deleteCache(this);
        // Marks the session as logged out until logar() succeeds.
        Constantes.flagLogado = false;
        // This replaces the ALWAYS_HIDDEN mode set above, so the window ends with
        // SOFT_INPUT_STATE_VISIBLE.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Constantes.tecladoVirtual = 1;

        System.gc();

    }

}
