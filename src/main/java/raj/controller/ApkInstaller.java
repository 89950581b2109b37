package raj.controller;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs a downloaded APK over the running app through the system PackageInstaller, so no
 * file:// URI is handed to another app. The system asks the user to confirm: the confirmation
 * screen arrives as the status of the session and is started from here. The app needs the
 * REQUEST_INSTALL_PACKAGES permission.
 */
public class ApkInstaller {

    private static final String TAG = "ApkInstaller";
    private static final String ACAO_STATUS = "rajtecnologia.pdv.STATUS_INSTALACAO_APK";

    /**
     * Copies apkPath into a new install session and commits it. Throws IOException when the file
     * can't be read or the session can't be written; the caller reports the failure.
     */
    public static void installApplication(Context context, String apkPath) throws IOException {
        File apk = new File(apkPath);
        if (!apk.isFile()) {
            throw new IOException("Arquivo de instalação não encontrado: " + apkPath);
        }

        Context app = context.getApplicationContext();
        registrarRetorno(app);

        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(app.getPackageName());
        int sessionId = installer.createSession(params);

        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            try (InputStream in = new FileInputStream(apk);
                 OutputStream out = session.openWrite("atualizacao.apk", 0, apk.length())) {
                byte[] buffer = new byte[64 * 1024];
                int lidos;
                while ((lidos = in.read(buffer)) != -1) {
                    out.write(buffer, 0, lidos);
                }
                session.fsync(out);
            }

            Intent retorno = new Intent(ACAO_STATUS).setPackage(app.getPackageName());
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
            PendingIntent pi = PendingIntent.getBroadcast(app, sessionId, retorno, flags);
            session.commit(pi.getIntentSender());
        } catch (IOException | RuntimeException e) {
            installer.abandonSession(sessionId);
            throw e;
        }
    }

    private static BroadcastReceiver receptor;

    /**
     * One receiver for the whole process: it opens the system confirmation when the session asks
     * for the user, and logs the final status.
     */
    private static synchronized void registrarRetorno(Context app) {
        if (receptor != null) {
            return;
        }
        receptor = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    Intent confirmar = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (confirmar != null) {
                        confirmar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(confirmar);
                    }
                } else {
                    Log.i(TAG, "Instalação terminou com status " + status + ": " + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
                }
            }
        };
        IntentFilter filtro = new IntentFilter(ACAO_STATUS);
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receptor, filtro, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receptor, filtro);
        }
    }
}
