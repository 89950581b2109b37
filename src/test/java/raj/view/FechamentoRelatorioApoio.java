package raj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import rajtecnologia.pdv.R;
import servidorpdv.ServidorPdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Setup and probes for FechamentoRelatorioTest: the back-end replacement and this device, the login, sales recorded
 * on the back-end, bounded waits on the app's threads, the dialogs and lists the user sees, the printer stand-in.
 */
final class FechamentoRelatorioApoio {

    static final String IMEI = "a1b2c3d4e5f60718";
    /** Bound of every wait on the app's threads and the back-end, in seconds. */
    static final int ESPERA = 15;

    private FechamentoRelatorioApoio() {
    }

    /** Starts the back-end replacement and points the app at it, as AppLauncher does; the device has the seed's id. */
    static ServidorPdv iniciar() throws Exception {
        ServidorPdv servidor = new ServidorPdv(0).start();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, IMEI);
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        String[] permissoes = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissoes != null) shadowOf(app).grantPermissions(permissoes);
        Constantes.setCtxAtual(app);
        Constantes.permiteEnvioEmailImpressao = 0;
        Constantes.baixar_imagens = 0;
        Constantes.setServidorLocal(servidor.getUrlBase());
        FuncoesGlobal.salvarTXTConfiguracoes();
        return servidor;
    }

    /** Logs in through LoginActivity (opening the register with 100,00 when asked); returns the started menu intent. */
    static Intent logar(String login, String senha) {
        LoginActivity tela = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) tela.findViewById(R.id.ClienteConexao)).setText("lojademo");
        ((EditText) tela.findViewById(R.id.Login)).setText(login);
        ((EditText) tela.findViewById(R.id.Senha)).setText(senha);
        tela.findViewById(R.id.BtLogar).performClick();
        Intent[] proxima = new Intent[1];
        esperar(() -> (proxima[0] = shadowOf(tela).getNextStartedActivity()) != null || procurarDialogo(R.id.btnAbrirCaixa) != null, 2 * ESPERA);
        Dialog abrir = procurarDialogo(R.id.btnAbrirCaixa);
        if (proxima[0] == null && abrir != null) {
            ((EditText) abrir.findViewById(R.id.edtValorAbrirCaixa)).setText("100,00");
            abrir.findViewById(R.id.btnAbrirCaixa).performClick();
            esperar(() -> (proxima[0] = shadowOf(tela).getNextStartedActivity()) != null, ESPERA);
        }
        assertNotNull("login sem menu: " + dialogos() + " toast=" + ShadowToast.getTextOfLatestToast(), proxima[0]);
        assertEquals(MenuActivity.class.getName(), proxima[0].getComponent().getClassName());
        return proxima[0];
    }

    /** The latest showing dialog that holds the view id, or null. */
    static Dialog procurarDialogo(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        return null;
    }

    /** Waits for the dialog that holds the view id. */
    static Dialog dialogoCom(int id) {
        esperar(() -> procurarDialogo(id) != null, ESPERA);
        Dialog d = procurarDialogo(id);
        assertNotNull("nenhum dialogo com a vista " + id + ": " + dialogos(), d);
        return d;
    }

    /** Opens the menu of the logged-in session and taps one of its buttons; returns the started intent. */
    static Intent abrirDoMenu(Intent menu, int botao) {
        MenuActivity tela = Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
        ShadowLooper.idleMainLooper();
        tela.findViewById(botao).performClick();
        Intent[] proxima = new Intent[1];
        assertTrue(esperar(() -> (proxima[0] = shadowOf(tela).getNextStartedActivity()) != null, ESPERA));
        return proxima[0];
    }

    /** Records a paid sale on the back-end the way the sales screen posts a payment. */
    static JSONObject venda(String produto, double qtd, double valorUnit, int forma, String descricao, double pago, double recebido) throws Exception {
        JSONObject item = new JSONObject().put("codigo_produto", produto).put("quantidade", qtd).put("valor", valorUnit)
                .put("protocolo", "t-" + System.nanoTime()).put("codigo_tab_preco", "1");
        List<Pair<String, String>> p = new ArrayList<>();
        p.add(new Pair<>("metodo", "inserirVendaFormaPagamento"));
        p.add(new Pair<>("cliente_conexao", Constantes.getClienteConexao()));
        p.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
        p.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
        p.add(new Pair<>("imei_dispositivo", Constantes.imei));
        p.add(new Pair<>("codigo_caixa_venda", Integer.toString(Constantes.codigo_caixa_venda)));
        p.add(new Pair<>("codigo_venda", "0"));
        p.add(new Pair<>("codigo_forma_pagamento", Integer.toString(forma)));
        p.add(new Pair<>("descricao_forma_pagamento", descricao));
        p.add(new Pair<>("valor_pago", Double.toString(pago)));
        p.add(new Pair<>("valor_recebido", Double.toString(recebido)));
        p.add(new Pair<>("valor_troco", Double.toString(Math.max(0, recebido - pago))));
        p.add(new Pair<>("numero_transacao_pos", forma == 1 ? "NSU" + System.nanoTime() % 100000 : ""));
        p.add(new Pair<>("json_produtos", new JSONArray().put(item.toString()).toString()));
        String r = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), p, 5000, 5000);
        JSONObject o = new JSONObject(new JSONArray(r).getString(0));
        assertEquals(o.toString(), 1, o.getInt("valido"));
        return o;
    }

    /** Idles the main looper until the condition holds or the seconds pass. */
    static boolean esperar(BooleanSupplier condicao, int segundos) {
        return LoginTestSupport.aguardar(condicao, segundos * 1000L);
    }

    /** The showing message dialog (not a progress dialog) whose message contains the text, or null. */
    static AlertDialog mensagem(String trecho) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                CharSequence m = shadowOf((AlertDialog) d).getMessage();
                if (m != null && m.toString().contains(trecho)) return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Waits for the message dialog whose message contains the text. */
    static AlertDialog esperarMensagem(String trecho) {
        esperar(() -> mensagem(trecho) != null, ESPERA);
        AlertDialog d = mensagem(trecho);
        assertNotNull("sem a mensagem: " + trecho + " " + dialogos(), d);
        return d;
    }

    /** The dialogs shown so far, for failure messages. */
    static String dialogos() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            sb.append('[').append(d.getClass().getSimpleName()).append(d.isShowing() ? " showing " : " closed ");
            if (d instanceof AlertDialog) sb.append(shadowOf((AlertDialog) d).getTitle()).append(": ").append(shadowOf((AlertDialog) d).getMessage());
            sb.append(']');
        }
        return sb.toString();
    }

    /** Lays the screen out and returns the sale cards its list shows. */
    static List<View> cartoes(Activity tela) {
        View raiz = tela.getWindow().getDecorView();
        raiz.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 800, 4000);
        RecyclerView lista = tela.findViewById(R.id.recyclerVendas);
        List<View> l = new ArrayList<>();
        for (int i = 0; lista != null && i < lista.getChildCount(); i++) l.add(lista.getChildAt(i));
        return l;
    }

    /** Every text the laid-out screen shows. */
    static String textos(Activity tela) {
        cartoes(tela);
        StringBuilder sb = new StringBuilder();
        LoginTestSupport.juntar(tela.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The codes of the sale cards the list shows. */
    static List<String> codigos(Activity tela) {
        List<String> l = new ArrayList<>();
        for (View c : cartoes(tela)) l.add(((TextView) c.findViewById(R.id.lblCodigoVenda)).getText().toString());
        return l;
    }

    /** The card of one sale in the list. */
    static View cartao(Activity tela, String codigo) {
        for (View c : cartoes(tela)) {
            if (((TextView) c.findViewById(R.id.lblCodigoVenda)).getText().toString().equals(codigo)) return c;
        }
        throw new AssertionError("venda " + codigo + " fora da lista");
    }

    /** Taps a dialog button; the dialog runs its listener from the main looper. */
    static void tocar(AlertDialog d, int botao) {
        d.getButton(botao).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Files the printer stand-in has printed so far. */
    static int impressoes() {
        File[] f = new File(new File(System.getProperty("java.io.tmpdir"), "impressoes"), "pagseguro").listFiles();
        return f == null ? 0 : f.length;
    }

    /** Waits until the printer stand-in printed something more. */
    static void esperarImpressao(int antes) {
        assertTrue("nada impresso", esperar(() -> impressoes() > antes, ESPERA));
    }
}
