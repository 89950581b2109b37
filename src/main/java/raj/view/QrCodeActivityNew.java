/*
 * Alternative scanner screen built on the journeyapps CaptureManager, which reads the launch
 * intent, decodes in the DecoratedBarcodeView and delivers the result to the caller. Lifecycle
 * callbacks, saved state and permission results are all forwarded to capture, so those overrides
 * must keep calling it. On top of that, the screen adds a flash button, a random tinted mask and a
 * title taken from the static titulo. For "telaCodigoBarras" it also shows the quantity row.
 */
package raj.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.Random;

import rajtecnologia.pdv.R;

public class QrCodeActivityNew extends Activity implements DecoratedBarcodeView.TorchListener {
    private DecoratedBarcodeView barcodeScannerView;
    private Button switchFlashlightButton;
    private ViewfinderView viewfinderView;
    /**
     * Tracks only changes made through switchFlashlight. The torch callbacks update the button
     * text but not this field.
     */
    boolean flashLigado = false;

    private CaptureManager capture;
    private String tipoTela;
    public static String titulo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_scanner);

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        // Registers this activity so that onTorchOn and onTorchOff run when the torch changes.
        barcodeScannerView.setTorchListener(this);

        switchFlashlightButton = findViewById(R.id.switch_flashlight);

        // if the device does not have flashlight in its camera,
        // then remove the switch flashlight button...
        if (!hasFlash()) {
            switchFlashlightButton.setVisibility(View.GONE);
        }

        viewfinderView = findViewById(R.id.zxing_viewfinder_view);

        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        // With this off, CaptureManager does not show its own dialog when the camera permission is
        // missing.
        capture.setShowMissingCameraPermissionDialog(false);
        // Starts decoding. It must follow initializeFromIntent so the intent's scan settings are
        // applied first.
        capture.decode();
        // Passing null is fine because the View argument is not used.
        changeMaskColor(null);
        changeLaserVisibility(true);

        Intent intent = getIntent();

        Bundle parametros = intent.getExtras();

        if (parametros != null)
        {
            tipoTela = parametros.getString("tipoTela");

            if (tipoTela != null)
            {
                EditText edtQtdProdutoCodBarra = findViewById(R.id.edtQtdProdutoCodBarra);

                edtQtdProdutoCodBarra.setSelection(edtQtdProdutoCodBarra.getText().length());

                if (tipoTela.equals("telaCodigoBarras"))
                {
                    ((LinearLayout) findViewById(R.id.layoutQtdProduto)).setVisibility(View.VISIBLE);
                }

            }

        }


        ImageView btnVoltar = (ImageView) findViewById(R.id.btnVoltar);

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    System.gc();
                    finish();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        TextView lblTitulo = (TextView)findViewById(R.id.lblTitulo);

        if ((titulo != null) && (!titulo.trim().equals(""))) {
            lblTitulo.setText(titulo);
        }
        else {
            lblTitulo.setText("QR Code");
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets each key first; only keys it declines reach the default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Check if the device's camera has a Flashlight.
     * @return true if there is Flashlight, otherwise false.
     */
    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Flips the torch based on flashLigado, not on the torch's actual state.
     */
    public void switchFlashlight(View view) {

        if (!flashLigado)
        {
            barcodeScannerView.setTorchOn();
            flashLigado = true;
        }
        else
        {
            barcodeScannerView.setTorchOff();
            flashLigado = false;
        }

    }

    /**
     * An alpha of 100 out of 255 keeps the mask semi-transparent. Red, green and blue are each
     * drawn from 0 to 255, so the color changes on each launch.
     */
    public void changeMaskColor(View view) {
        Random rnd = new Random();
        int color = Color.argb(100, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        viewfinderView.setMaskColor(color);
    }

    public void changeLaserVisibility(boolean visible) {
        viewfinderView.setLaserVisibility(visible);
    }


    @Override
    public void onTorchOn() {
        switchFlashlightButton.setText("Ligar flash");
    }

    @Override
    public void onTorchOff() {
        switchFlashlightButton.setText("Desligar flash");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded without calling super, so CaptureManager handles the camera permission
        // outcome.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
