package raj.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import servidorpdv.ServidorPdv;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app. Starts the back-end replacement (stubs/servidorpdv) on a free loopback port, gives the
 * device the id of the seed's PDV,
 * saves its address in the app's settings file (url_servidor_local), then runs the manifest's MAIN/LAUNCHER
 * activity under Robolectric, and each screen it hands on to, printing each view tree with its texts and
 * writing a PNG of the last window. Run it with:  mvn test -Dtest=AppLauncher
 * (-Dlauncher.seconds=N idles the looper longer, -Dlauncher.png=path). A plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        ServidorPdv servidor = new ServidorPdv(0).start();
        System.out.println("servidor: " + servidor.getUrlWebService());
        Application app = RuntimeEnvironment.getApplication();
        // the device id (shown as "Aparelho" on the login) of the PDV in the replacement's seed
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Constantes.setCtxAtual(app);
        Constantes.setServidorLocal(servidor.getUrlBase());
        FuncoesGlobal.salvarTXTConfiguracoes();
        String[] permissoes = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissoes != null) shadowOf(app).grantPermissions(permissoes);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        Intent intent = new Intent(main).setClassName(app, found.get(0).activityInfo.name);
        long seconds = Long.getLong("launcher.seconds", 2);
        Activity a = null;
        for (int telas = 0; intent != null && telas < 3; telas++) {
            String name = intent.getComponent().getClassName();
            System.out.println("== activity: " + name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent).setup();
            ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
            a = ctl.get();
            System.out.println("title: " + a.getTitle() + ", finishing=" + a.isFinishing());
            dump(a.getWindow().getDecorView(), 0);
            intent = shadowOf(a).getNextStartedActivity();
        }
        View root = a.getWindow().getDecorView();
        int w = 800, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("launcher.png", "target/launcher.png"));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        servidor.stop();
    }

    private static void dump(View v, int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception ignored) { }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        if (v.getVisibility() != View.VISIBLE) sb.append(" (hidden)");
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
