/*
 * Shows a CameraX back-camera preview and returns one captured photo to the calling activity.
 * onCreate wires the flash, capture and back buttons and sets the title. It then calls
 * startCamera, which binds a Preview and an ImageCapture to this activity's lifecycle and sets the
 * imageCapture, camera and cameraProvider fields. A capture is written to a new temp file in the
 * cache directory; once the file exists, the activity finishes with RESULT_OK and the file path.
 * onDestroy cancels the provider future, shuts down the capture executor, unbinds all use cases
 * and closes the dialog.
 */
package raj.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;

import rajtecnologia.pdv.R;

public class CameraActivityNative extends AppCompatActivity {
    private Button captureButton;
    private Button switchFlashlightButton;
    /**
     * Static, so it is shared by every instance and must be set before this activity starts; null
     * or whitespace-only falls back to "Tirar foto".
     */
    public static String titulo = null;
    private Camera camera;
    /**
     * Tracks the torch state as this activity last requested it; it starts false and only
     * toggleFlash flips it.
     */
    boolean flashLigado = false;
    ImageCapture imageCapture;
    ExecutorService cameraExecutor;
    ProcessCameraProvider cameraProvider;
    /**
     * Kept as a field so onDestroy can cancel the lookup if the activity dies before the listener
     * runs.
     */
    ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflar o layout
        setContentView(R.layout.activity_camera_nativa);
        Constantes.setCtxAtual(this);

        switchFlashlightButton = findViewById(R.id.switch_flashlight);
        // The same feature check is repeated when the buttons are revealed after binding, so a
        // hidden flash button is never made visible.
        if (hasFlash()) {
            // Configurar o listener do botão de flash
            switchFlashlightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        toggleFlash();
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
            });
        } else {
            switchFlashlightButton.setVisibility(View.GONE);
        }

        captureButton = findViewById(R.id.captureButton);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saving dialog appears on the UI thread before the background capture work
                // starts.
                FuncoesGlobal.AtivaDialogHandler(2, "", "Salvando imagem...", 0, 0);
                new Thread(() -> {
                    try {
                        // The capture starts only after this 500 ms pause; an interrupted sleep is
                        // logged and the capture still proceeds.
                        Thread.sleep(500);
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    try {
                        // createTempFile inserts a generated part between prefix and suffix, so
                        // each capture gets its own file; nothing here deletes it, and ownership
                        // passes to the caller through the path.
                        File image_file = File.createTempFile("img_sangria_temp", ".png", getApplicationContext().getCacheDir());
                        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(image_file).build();
                        // One single-thread executor, created on the first capture and reused. The
                        // callbacks below run on it, not on the UI thread.
                        if (cameraExecutor == null) {
                            cameraExecutor = Executors.newSingleThreadExecutor();
                        }
                        imageCapture.takePicture(outputFileOptions, cameraExecutor, new ImageCapture.OnImageSavedCallback() {
                            @Override
                            public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                                try {
                                    // The result is returned only if the file exists; otherwise
                                    // this callback ends without finishing the activity.
                                    if (image_file.exists()) {
                                        // The callback runs on cameraExecutor, so setResult and
                                        // finish are posted to the UI thread.
                                        CameraActivityNative.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                final Intent intent = new Intent();
                                                // The caller reads the absolute file path under the
                                                // "data_string" key.
                                                intent.putExtra("data_string", image_file.getAbsolutePath());
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        });
                                    }
                                } catch (Exception err) {
                                    err.printStackTrace();
                                    FuncoesGlobal.showToast(err.getMessage());
                                }
                            }

                            @Override
                            public void onError(ImageCaptureException erro) {
                                // After a failed capture the activity stays up and the saving
                                // message is closed.
                                CameraActivityNative.this.runOnUiThread(() -> FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0));
                                FuncoesGlobal.showToast(erro.getMessage());
                            }
                        });
                    } catch (Exception err) {
                        // Failures creating the temp file or starting the capture are only printed
                        // here; no toast is shown.
                        err.printStackTrace();
                    }
                }).start();
            }
        });
        ImageView btnVoltar = findViewById(R.id.btnVoltar);
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Back finishes without calling setResult, so the caller receives
                    // RESULT_CANCELED.
                    System.gc();
                    finish();
                }catch(Exception err){
                    err.printStackTrace();
                }
            }
        });
        TextView lblTitulo = findViewById(R.id.lblTitulo);
        if (titulo != null && !titulo.trim().equals("")) {
            lblTitulo.setText(titulo);
        } else {
            lblTitulo.setText("Tirar foto");
        }
        // This returns at once; binding happens later, and the capture and flash depend on the
        // fields set by that bind.
        startCamera();
    }

    // Verificar se o dispositivo possui flash
    private boolean hasFlash() {
        // This reports a device-wide feature, not the flash of a particular lens.
        boolean hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        return hasFlash;
    }


    // Alternar o estado do flash
    private void toggleFlash() {
        // Until the bind sets camera, a click does nothing. enableTorch works asynchronously, and
        // the future it returns is ignored.
        if (camera != null) {
            flashLigado = !flashLigado;
            camera.getCameraControl().enableTorch(flashLigado);
        }
    }

    private void startCamera() {
        // After a 500 ms delay on a background thread, the provider is requested. The listener
        // runs on the main executor, so the view lookups and bindToLifecycle run on the UI thread.
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (Exception err) {
                err.printStackTrace();
            }
            try {
                cameraProviderFuture = ProcessCameraProvider.getInstance(this);
                cameraProviderFuture.addListener(() -> {
                    try {
                        cameraProvider = cameraProviderFuture.get();
                        // Any use cases previously bound through the provider are cleared before
                        // the preview and capture are bound.
                        cameraProvider.unbindAll();
                        PreviewView previewView = findViewById(R.id.previewView);

                        // Configurar a pré-visualização
                        Preview preview = new Preview.Builder().build();
                        // Preview frames are drawn onto the PreviewView's surface.
                        preview.setSurfaceProvider(previewView.getSurfaceProvider());

                        // Seletor de câmera traseira
                        CameraSelector cameraSelector = new CameraSelector.Builder()
                                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                                .build();
                        // Configuração da captura de imagem
                        imageCapture = new ImageCapture.Builder()
                                .setTargetRotation(previewView.getDisplay().getRotation())
                                .build();
                        // Binding to this activity makes CameraX start and stop the camera with
                        // its lifecycle. The returned Camera is what toggleFlash uses for the
                        // torch.
                        camera = cameraProvider.bindToLifecycle(
                                this,
                                cameraSelector,
                                preview,
                                imageCapture
                        );
                        // The buttons are shown one second after a successful bind, and only on
                        // that path; the flash button only when the device has a flash.
                        new Thread(() -> {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (hasFlash()) {
                                        switchFlashlightButton.setVisibility(View.VISIBLE);
                                    }
                                    captureButton.setVisibility(View.VISIBLE);
                                }
                            });
                        }).start();
                    } catch (Exception err) {
                        // Any failure during lookup or binding, for example no back camera, shows
                        // the exception message as a toast, and the buttons are not revealed.
                        err.printStackTrace();
                        FuncoesGlobal.showToast(err.getMessage());
                    }
                }, ContextCompat.getMainExecutor(this));
            } catch (Exception err) {
                err.printStackTrace();
            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (cameraProviderFuture != null) {
                // cancel(true) does nothing if the future has already completed.
                cameraProviderFuture.cancel(true);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        try {
            if (cameraExecutor != null) {
                // shutdown accepts no new tasks but lets an already queued save callback run.
                cameraExecutor.shutdown();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        try {
            // If the bind listener never ran, cameraProvider is null and the resulting exception
            // is caught below.
            cameraProvider.unbindAll();
        } catch (Exception err) {
            err.printStackTrace();
        }
        // This is the same dialog call made by onError, and it runs whether or not a capture was
        // in progress.
        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
    }
}
