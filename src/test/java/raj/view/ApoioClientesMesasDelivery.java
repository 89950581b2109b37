/*
 * Shared setup and polling helpers for the sale-screen tests. iniciarServidor must run first: it
 * starts the local ServidorPdv back end, sets the device id and settings the app reads, and grants
 * permissions. abrirCaixa then drives the real screens, from permissions through login and menu,
 * to a live CaixaActivity. The esperar family polls a condition through LoginTestSupport.aguardar
 * and turns a timeout into an AssertionError naming what was awaited, while the small view helpers
 * read fields, lay out rows and click list items.
 */
package raj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import rajtecnologia.pdv.R;
import servidorpdv.ServidorPdv;

import static org.robolectric.Shadows.shadowOf;
import static raj.view.LoginTestSupport.dialogCom;

/** Setup for CaixaClientesMesasDeliveryTest: back-end replacement, login caixa/1234, open register, menu, Caixa. */
final class ApoioClientesMesasDelivery {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private ApoioClientesMesasDelivery() {
    }

    static ServidorPdv iniciarServidor() throws Exception {
        // Port 0 lets the server pick any free port, so parallel or repeated runs do not clash.
        ServidorPdv servidor = new ServidorPdv(0).start();
        Application app = RuntimeEnvironment.getApplication();
        // The device id must match the one the server's seed data knows, or login cannot find this
        // PDV.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Constantes.setCtxAtual(app);
        Constantes.baixar_imagens = 0;
        Constantes.temAtualizacaoBanco = 0;
        Constantes.setServidorLocal(servidor.getUrlBase());
        // The settings file is written only after every Constantes value above is set, so the app
        // reads this server address and these flags when it starts.
        FuncoesGlobal.salvarTXTConfiguracoes();
        String[] permissoes = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Every permission the manifest requests is granted up front, so no runtime permission
        // prompt blocks the flow.
        if (permissoes != null) shadowOf(app).grantPermissions(permissoes);
        return servidor;
    }

    /** As the user: login lojademo caixa/1234, open the register with R$ 0,00, Menu -> Caixa. */
    static CaixaActivity abrirCaixa() {
        Activity inicio = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // PermissionsActivity hands on to the login screen, and its started intent is replayed to
        // build LoginActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(inicio).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.ClienteConexao)).setText("lojademo");
        ((EditText) login.findViewById(R.id.Login)).setText("caixa");
        ((EditText) login.findViewById(R.id.Senha)).setText("1234");
        login.findViewById(R.id.BtLogar).performClick();
        // A one-slot array lets the lambda store the intent, because getNextStartedActivity
        // removes it from the queue and a second call would return null.
        final Intent[] proxima = new Intent[1];
        esperar(() -> {
            proxima[0] = shadowOf(login).getNextStartedActivity();
            android.app.Dialog d = dialogCom(R.id.btnAbrirCaixa);
            // After login the app may first ask to open the register; if no next screen has
            // started yet and that dialog is up, it is confirmed. The opening amount is left as
            // the dialog presents it.
            if (proxima[0] == null && d != null) {
                d.findViewById(R.id.btnAbrirCaixa).performClick();
            }
            return proxima[0] != null;
        }, "login -> menu", 90000);
        Activity menu = Robolectric.buildActivity(MenuActivity.class, proxima[0]).setup().get();
        menu.findViewById(R.id.ivCaixa).performClick();
        // The assignment inside the condition keeps the menu's started intent for building
        // CaixaActivity.
        esperar(() -> (proxima[0] = shadowOf(menu).getNextStartedActivity()) != null, "menu -> caixa", 30000);
        CaixaActivity caixa = Robolectric.buildActivity(CaixaActivity.class, proxima[0]).setup().get();
        // Idling once more lets work posted during CaixaActivity setup run before tests touch its
        // views.
        ShadowLooper.idleMainLooper();
        return caixa;
    }

    /** Idles the main looper until the condition holds (at most 15 s). */
    static void esperar(BooleanSupplier condicao, String oque) {
        esperar(condicao, oque, 15000);
    }

    static void esperar(BooleanSupplier condicao, String oque, long ms) {
        // aguardar returning false means the time ran out, reported with the label so a hang shows
        // which step stalled.
        if (!LoginTestSupport.aguardar(condicao, ms)) throw new AssertionError("esperando: " + oque);
    }

    /** The newest dialog showing that has a view with this id. */
    static AlertDialog esperarDialogoCom(int id) {
        final AlertDialog[] d = new AlertDialog[1];
        // The dialog found is cast to AlertDialog, so this helper suits only AlertDialog-based
        // dialogs.
        esperar(() -> (d[0] = (AlertDialog) dialogCom(id)) != null, "dialogo com " + id);
        return d[0];
    }

    /** Waits for a plain message dialog (FuncoesGlobal.showMessage) and returns its message. */
    static String esperarMensagem() {
        final String[] m = new String[1];
        esperar(() -> {
            AlertDialog x = ShadowAlertDialog.getLatestAlertDialog();
            // Dialogs built from a layout have no message, so only a showing dialog with a message
            // counts; the result is the first one seen.
            if (x != null && x.isShowing() && shadowOf(x).getMessage() != null) m[0] = shadowOf(x).getMessage().toString();
            return m[0] != null;
        }, "mensagem");
        return m[0];
    }

    static void digitar(View raiz, int id, String texto) {
        EditText e = raiz.findViewById(id);
        // setText replaces the field's whole content in one step rather than typing key by key.
        e.setText(texto);
    }

    static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** Lays out a RecyclerView so its rows exist, and returns the row at position. */
    static View linha(RecyclerView rv, int posicao) {
        // A fresh RecyclerView has no rows until measured and laid out; 800 wide and up to 4000
        // high binds every row that fits in that height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 800, 4000);
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(posicao);
        // Returns null for a position that is not bound, which callers poll for until the list has
        // loaded.
        return vh == null ? null : vh.itemView;
    }

    static void clicarItem(ListView lv, int posicao) {
        // A row view is built fresh from the adapter, so the click works without the ListView
        // being laid out.
        lv.performItemClick(lv.getAdapter().getView(posicao, null, lv), posicao, lv.getAdapter().getItemId(posicao));
    }
}
