/*
 * Runs CameraActivityNative under Robolectric, with the CameraFalsa shadows standing in for the
 * device camera. The test grants the camera permission and registers the fake before it builds the
 * activity. It waits for the capture button to show, clicks it, and expects the activity to finish
 * with RESULT_OK and a data_string path to a non-empty file.
 */
package raj.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import raj.ImpressaoPushApoio;

import rajtecnologia.pdv.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A câmera nativa: com a câmera traseira do aparelho, o botão de captura devolve o caminho da foto salva. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraFalsa.Tela.class, CameraFalsa.Sessao.class, CameraFalsa.Quadro.class})
public class CameraTest {

    @Test
    public void capturaDevolveCaminhoDaFoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission grant and the fake's registration both happen before setup() runs the
        // activity's lifecycle, so the camera can start as soon as the activity is created.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraFalsa.registrar(app);
        CameraActivityNative act = Robolectric.buildActivity(CameraActivityNative.class).setup().get();
        View captura = act.findViewById(R.id.captureButton);
        // The button's visibility is the sign that the camera came up. Clicking before then would
        // have nothing to capture.
        esperar(() -> captura.getVisibility() == View.VISIBLE, "câmera não ligada");
        captura.performClick();
        esperar(act::isFinishing, "foto não salva");
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        Intent dados = shadowOf(act).getResultIntent();
        File foto = new File(dados.getStringExtra("data_string"));
        assertTrue("foto vazia", foto.isFile() && foto.length() > 0);
    }

    // Polls the condition through ImpressaoPushApoio.esperar with a limit of 8000 and fails with
    // the given message if it never holds.
    private static void esperar(java.util.function.BooleanSupplier cond, String falha) {
        assertTrue(falha, ImpressaoPushApoio.esperar(cond, 8000));
    }
}
