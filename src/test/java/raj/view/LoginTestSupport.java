package raj.view;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import rajtecnologia.pdv.R;
import servidorpdv.BancoPdv;
import servidorpdv.ServidorPdv;

import static org.robolectric.Shadows.shadowOf;

/**
 * Apoio dos testes de início, login e menu: sobe o servidor substituto numa porta livre, deixa o
 * aparelho como o PDV do cadastro (ANDROID_ID), concede as permissões do manifesto e aponta o app
 * para o servidor pelo arquivo de configuração, que a tela de início lê.
 */
final class LoginTestSupport {

    static final String IMEI = "a1b2c3d4e5f60718";
    /** O login baixa o catálogo (o app chama System.gc() a cada registro): espera maior. */
    static final long ESPERA_LOGIN = 120_000;
    static final long ESPERA = 30_000;

    private LoginTestSupport() {
    }

    static ServidorPdv iniciarServidor() throws Exception {
        ServidorPdv servidor = new ServidorPdv(0).start();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, IMEI);
        shadowOf(app).grantPermissions(permissoes());
        // o processo começa do zero: nada da sessão de um teste anterior
        Constantes.setCtxAtual(app);
        Constantes.clienteConexao = "";
        Constantes.ultimoLogin = "";
        Constantes.baixar_imagens = 0;
        Constantes.temAtualizacaoBanco = 0;
        Constantes.flag_utiliza_caixa_unico = 0;
        Constantes.flag_is_pdv_sem_caixa = 0;
        // aparelho novo: configurações de fábrica
        Constantes.flag_modo_tef_rapido = 0;
        Constantes.flag_pagamento_autoatendimento = 0;
        Constantes.flag_pagamento_matricula = 0;
        Constantes.flagCartao = "sitef";
        Constantes.impressora_utilizada = 0;
        Constantes.flagImpressaoVirtual = 0;
        Constantes.ip_gaveta = "";
        Constantes.flagOrientacaoTela = 1;
        Constantes.setServidorLocal(servidor.getUrlBase());
        FuncoesGlobal.salvarTXTConfiguracoes();
        return servidor;
    }

    static String[] permissoes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
    }

    /** Abre o app pelo lançador (PermissionsActivity) e a tela de login que ele chama. */
    static LoginActivity abrirLogin() {
        PermissionsActivity inicio = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        return Robolectric.buildActivity(LoginActivity.class, proximaTela(inicio, LoginActivity.class, 1)).setup().get();
    }

    /** Digita cliente, login e senha e toca em Entrar. */
    static void entrar(LoginActivity login, String cliente, String usuario, String senha) {
        digitar(login, R.id.ClienteConexao, cliente);
        digitar(login, R.id.Login, usuario);
        digitar(login, R.id.Senha, senha);
        login.findViewById(R.id.BtLogar).performClick();
    }

    /** Um caixa já aberto neste aparelho pelo operador 1, hoje (dados do teste, no servidor). */
    static int caixaAbertoNoServidor(ServidorPdv servidor) throws Exception {
        BancoPdv banco = servidor.getBanco();
        JSONObject c = new JSONObject();
        int codigo = banco.proximoCodigo("caixas", "codigo_caixa_venda", 1);
        c.put("codigo_caixa_venda", codigo).put("codigo_loja", 1).put("codigo_usuario", 1).put("codigo_pdv", 1)
                .put("numero_pdv", "001").put("imei", IMEI).put("valor_abertura", 50.0).put("status", 1)
                .put("data_abertura", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        banco.inserir("caixas", c);
        return codigo;
    }

    /** Login de caixa/1234 com o caixa já aberto: o app vai direto ao menu. */
    static MenuActivity logarAteMenu(ServidorPdv servidor) throws Exception {
        caixaAbertoNoServidor(servidor);
        LoginActivity login = abrirLogin();
        entrar(login, "lojademo", "caixa", "1234");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, proximaTela(login, MenuActivity.class, ESPERA_LOGIN)).setup().get();
        aguardar(() -> menu.findViewById(R.id.blockScreenTouch).getVisibility() == View.GONE, ESPERA);
        return menu;
    }

    static void digitar(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** Espera a tela de origem abrir a tela da classe dada e devolve o Intent. */
    static Intent proximaTela(Activity origem, Class<?> classe, long ms) {
        aguardar(() -> shadowOf(origem).peekNextStartedActivity() != null, ms);
        Intent i = shadowOf(origem).getNextStartedActivity();
        if (i == null || !classe.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("esperava " + classe.getSimpleName() + ", abriu " + i + "; na tela:\n" + textos(origem));
        }
        return i;
    }

    /** Roda a fila da tela até a condição valer (no máximo ms); as threads do app correm sozinhas. */
    static boolean aguardar(BooleanSupplier condicao, long ms) {
        long fim = System.currentTimeMillis() + ms;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condicao.getAsBoolean()) return true;
            if (System.currentTimeMillis() > fim) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Espera um diálogo aberto que mostre a vista id. */
    static Dialog dialogo(int id) {
        Dialog[] achado = new Dialog[1];
        aguardar(() -> (achado[0] = dialogCom(id)) != null, ESPERA);
        if (achado[0] == null) throw new AssertionError("nenhum diálogo com a vista " + id);
        return achado[0];
    }

    static Dialog dialogCom(int id) {
        List<Dialog> abertos = ShadowDialog.getShownDialogs();
        for (int i = abertos.size() - 1; i >= 0; i--) {
            Dialog d = abertos.get(i);
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        return null;
    }

    /** Espera o texto aparecer na tela (janela, avisos e diálogos abertos). */
    static void naTela(Activity a, String texto) {
        if (!aguardar(() -> textos(a).contains(texto), ESPERA)) {
            throw new AssertionError("\"" + texto + "\" não apareceu; na tela:\n" + textos(a));
        }
    }

    /** Toca no botão do último AlertDialog e deixa o clique chegar (vem pela fila da tela). */
    static void tocarBotao(int qual) {
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(qual).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Todos os textos visíveis da janela da tela e dos diálogos abertos. */
    static String textos(Activity a) {
        StringBuilder sb = new StringBuilder();
        juntar(a.getWindow().getDecorView(), sb);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) juntar(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    /** Os textos visíveis de v e das vistas dentro dela, um por linha. */
    static void juntar(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) juntar(g.getChildAt(i), sb);
        }
    }

    /** O primeiro EditText do diálogo (diálogos montados no código, sem ids). */
    static EditText campo(Dialog d) {
        return primeiro(d.getWindow().getDecorView());
    }

    private static EditText primeiro(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = primeiro(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
