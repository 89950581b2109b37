package raj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import rajtecnologia.pdv.R;
import servidorpdv.ServidorPdv;

import static org.robolectric.Shadows.shadowOf;

/**
 * Apoio dos testes de inventário: sobe o servidor substituto, entra no app pelo login como o
 * operador do cadastro (abrindo o caixa se pedido), e abre a contagem pelo diálogo de inventário
 * do menu.
 */
final class InventarioApoio {

    private InventarioApoio() {
    }

    static ServidorPdv iniciarServidor() throws Exception {
        ServidorPdv servidor = new ServidorPdv(0).start();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        Constantes.setCtxAtual(app);
        Constantes.setServidorLocal(servidor.getUrlBase());
        FuncoesGlobal.salvarTXTConfiguracoes();
        return servidor;
    }

    /** Login do usuário na tela de login (abre o caixa quando pedido) e devolve o menu. */
    static MenuActivity entrarNoMenu(String usuario, String senha) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        digitar(login, R.id.ClienteConexao, "lojademo");
        digitar(login, R.id.Login, usuario);
        digitar(login, R.id.Senha, senha);
        login.findViewById(R.id.BtLogar).performClick();
        aguardar(() -> shadowOf(login).peekNextStartedActivity() != null || dialogo() != null
                && dialogo().findViewById(R.id.btnAbrirCaixa) != null, 10000);
        if (shadowOf(login).peekNextStartedActivity() == null) {
            dialogo().findViewById(R.id.btnAbrirCaixa).performClick();
            aguardar(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        }
        Intent menu = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
    }

    /** Menu -> Inventário -> btnDiario ou btnMensal; devolve a tela aberta. */
    static <T extends Activity> T abrirInventario(MenuActivity menu, int botao, Class<T> tela) {
        menu.findViewById(R.id.ivInventario).performClick();
        ShadowLooper.idleMainLooper();
        LoginTestSupport.dialogCom(botao).findViewById(botao).performClick();
        aguardar(() -> shadowOf(menu).peekNextStartedActivity() != null, 5000);
        return proxima(menu, tela);
    }

    /** A tela que a tela deixou aberta ao sair (startActivity). */
    static <T extends Activity> T proxima(Activity a, Class<T> tela) {
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i == null || !tela.getName().equals(i.getComponent().getClassName())) throw new AssertionError("abriu " + i);
        return Robolectric.buildActivity(tela, i).setup().get();
    }

    /** Toca no armazém e escolhe-o na lista que abre, quando a lista chega do servidor. */
    static void escolherArmazem(Activity a, String nome) {
        AutoCompleteTextView auc = a.findViewById(R.id.aucArmazem);
        aguardar(() -> auc.getAdapter() != null, 5000);
        auc.performClick();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < auc.getAdapter().getCount(); i++) {
            if (nome.equals(auc.getAdapter().getItem(i))) auc.setListSelection(i);
        }
        auc.performCompletion();
    }

    /** As views visíveis de um id sob a raiz, na ordem da tela. */
    static List<View> todos(View raiz, int id) {
        List<View> l = new ArrayList<>();
        if (raiz.getVisibility() != View.VISIBLE) return l;
        if (raiz.getId() == id) l.add(raiz);
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) l.addAll(todos(((ViewGroup) raiz).getChildAt(i), id));
        }
        return l;
    }

    /** A linha de lista (item do RecyclerView) que contém a view. */
    static View linha(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static AlertDialog dialogo() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static void digitar(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** Roda a fila da tela e as threads do app até a condição valer (no máximo ms). */
    static boolean aguardar(BooleanSupplier condicao, long ms) {
        long fim = System.currentTimeMillis() + ms;
        while (true) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condicao.getAsBoolean()) return true;
            if (System.currentTimeMillis() > fim) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Os textos visíveis da tela e do último diálogo aberto. */
    static String textos(Activity a) {
        StringBuilder sb = new StringBuilder();
        LoginTestSupport.juntar(a.getWindow().getDecorView(), sb);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) LoginTestSupport.juntar(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }
}
