/*
 * Reads a code with the camera, or takes one typed or read by a scanner gun, and hands it back to
 * the caller. Constantes.flag_usar_bipagem_onde_camera chooses the mode at creation. With 0, a
 * ZXingScannerView is embedded; its camera starts in onResume and stops in onPause and onDestroy.
 * With 1, the camera is hidden and a text field is shown. The "tipoTela" extra adds a header
 * search field and, for "telaCodigoBarras", a quantity field. Single readings go through
 * verificarQrCode, which finishes with RESULT_OK. Continuous readings go through
 * verificarQrdCodeContinuo, which passes each code to caixaActivity and keeps the screen open.
 */
package raj.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import raj.controller.BloqueioTeclasActivitySemBack;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;

import rajtecnologia.pdv.R;

public class QrCodeActivity
extends BloqueioTeclasActivitySemBack
        implements ZXingScannerView.ResultHandler
{
    /**
     * Created only in camera mode (flag 0); the lifecycle methods that use it check the same flag
     * first.
     */
    private ZXingScannerView mScannerView;
    private String tipoTela;
    /**
     * Static links that other screens set before this one starts. Continuous scanning calls
     * caixaActivity directly, so it must be set for that mode. titulo replaces the default header
     * text when it is not blank.
     */
    public static CaixaActivity caixaActivity;
    public static String titulo;
    public static EditText edtCodigoBarraHeader;
    /**
     * True from onCreate until onDestroy, so other code can tell whether this screen is open.
     */
    public static boolean qrCodeActivityAtiva = false;


    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_qr_code);
        Constantes.qrCodeCtx = QrCodeActivity.this;
        qrCodeActivityAtiva = true;

        Intent intent = getIntent();

        Bundle parametros = intent.getExtras();

        if (parametros != null)
        {
            tipoTela = parametros.getString("tipoTela");

            if (tipoTela != null)
            {
                EditText edtQtdProdutoCodBarra = findViewById(R.id.edtQtdProdutoCodBarra);

                // Puts the cursor after any preset quantity so typing appends to it.
                edtQtdProdutoCodBarra.setSelection(edtQtdProdutoCodBarra.getText().length());

                // "telaCodigoBarras" shows both the quantity row and the header search.
                // "telaConsultaPreco" shows only the header search and always uses the
                // single-reading path.
                if (tipoTela.equals("telaCodigoBarras"))
                {
                    ((LinearLayout)findViewById(R.id.layoutQtdProduto)).setVisibility(View.VISIBLE);

                    ((LinearLayout)findViewById(R.id.my_toolbar2)).setVisibility(View.VISIBLE);

                    try
                    {
                        // Kept in the static field instead of a local, unlike the
                        // "telaConsultaPreco" branch below.
                        edtCodigoBarraHeader = findViewById(R.id.edtCodigoBarraHeader);
                        final ImageView btnPesquisarProdHeader = findViewById(R.id.btnPesquisarProdHeader);

                        // A flag value of 1 switches the header field to a numeric keyboard.
                        if (Constantes.flag_tipo_teclado_codigo_barra == 1) {
                            edtCodigoBarraHeader.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }

                        btnPesquisarProdHeader.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try
                                {
                                    String codBarras = edtCodigoBarraHeader.getText().toString();

                                    // Mirrors handleResult. With continuous scanning on, a typed
                                    // code is added to the sale and the screen stays open;
                                    // otherwise the code is returned and the screen closes.
                                    if (Constantes.flag_bipar_prod_camera_continuo == 1)
                                    {
                                        verificarQrdCodeContinuo(codBarras);
                                    }
                                    else
                                    {
                                        verificarQrCode(codBarras);
                                    }

                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                                System.gc();
                            }
                        });

                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }
                else if (tipoTela.equals("telaConsultaPreco"))
                {
                    ((LinearLayout)findViewById(R.id.my_toolbar2)).setVisibility(View.VISIBLE);

                    try
                    {
                        final EditText edtCodigoBarraHeader = findViewById(R.id.edtCodigoBarraHeader);
                        final ImageView btnPesquisarProdHeader = findViewById(R.id.btnPesquisarProdHeader);

                        if (Constantes.flag_tipo_teclado_codigo_barra == 1) {
                            edtCodigoBarraHeader.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }

                        btnPesquisarProdHeader.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try
                                {
                                    String codBarras = edtCodigoBarraHeader.getText().toString();

                                    verificarQrCode(codBarras);
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                                System.gc();
                            }
                        });

                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }

            }

        }


        ImageView btnVoltar = (ImageView) findViewById(R.id.btnVoltar);

        // Flag 0 locks landscape; any other value locks portrait.
        if (Constantes.flagOrientacaoTela == 0)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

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

        // A null or blank titulo falls back to "QR Code".
        if ((titulo != null) && (!titulo.trim().equals(""))) {
            lblTitulo.setText(titulo);
        }
        else {
            lblTitulo.setText("QR Code");
        }




        FrameLayout content_frame = (FrameLayout)findViewById(R.id.content_frame);

        // Looked up in both modes; only camera mode wires it to the scanner's flash.
        switch_flashlight = (Button) findViewById(R.id.switch_flashlight);

        if (Constantes.flag_usar_bipagem_onde_camera == 0) {
            mScannerView = new ZXingScannerView(this);

            try {
                if (switch_flashlight != null) {

                    // With automatic flash on, the manual flash button stays hidden until onResume
                    // first turns the flash on.
                    if (Constantes.flag_flash_camera_continuo == 0) {
                        switch_flashlight.setVisibility(View.VISIBLE);
                    } else {
                        switch_flashlight.setVisibility(View.GONE);
                    }

                    switch_flashlight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                mScannerView.toggleFlash();
                            } catch (Exception er) {
                                er.printStackTrace();
                            }
                        }
                    });

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            content_frame.addView(mScannerView);

        }
        else if (Constantes.flag_usar_bipagem_onde_camera == 1){

            // Typed/scanner-gun input instead of the camera
            content_frame.setVisibility(View.GONE);

            // The hint under the camera is hidden too, since no preview is shown in this mode.
            TextView textoInferior = (TextView)findViewById(R.id.textoInferior);

            textoInferior.setVisibility(View.GONE);

            final EditText edtCodigoBarraDigitar = (EditText)findViewById(R.id.edtCodigoBarraDigitar);

            Button BtValidar = (Button)findViewById(R.id.BtValidar);

            // Three triggers submit the same field: this button, an Enter-type key and the IME
            // send action. Each calls verificarQrCode, so whichever fires first closes the screen.
            BtValidar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        String codigo = edtCodigoBarraDigitar.getText().toString();

                        verificarQrCode(codigo);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    System.gc();
                }
            });

            edtCodigoBarraDigitar.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Reacts only to key down, so one press submits once. Returning true keeps the
                    // Enter key from reaching the field.
                    if(event.getAction() == KeyEvent.ACTION_DOWN){
                        switch (keyCode)
                        {
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                            case KeyEvent.KEYCODE_NUMPAD_ENTER:

                                String codigo = edtCodigoBarraDigitar.getText().toString();

                                verificarQrCode(codigo);

                                return true;
                            default:
                                break;
                        }
                    }
                    return false;

                }
            });

            edtCodigoBarraDigitar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    boolean consume = false;

                    // Only the send action submits. Other IME actions return false so their
                    // default handling still applies.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {

                        String codigo = edtCodigoBarraDigitar.getText().toString();

                        verificarQrCode(codigo);

                        consume = true;
                    }
                    return consume;
                }
            });


            LinearLayout areaBipagemCodigo = (LinearLayout)findViewById(R.id.areaBipagemCodigo);

            areaBipagemCodigo.setVisibility(View.VISIBLE);



        }


    }


    Button switch_flashlight = null;
    /**
     * Debounce flag for continuous scanning. It is volatile because a background thread clears it
     * while the UI thread reads it.
     */
    volatile boolean loading = false;

    @Override
    public void onResume() {
        super.onResume();

        // Typed-input mode has no scanner view, so nothing is started.
        if (Constantes.flag_usar_bipagem_onde_camera == 0)
        {
            mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
            mScannerView.startCamera(0);          // Start camera on resume
            mScannerView.setAutoFocus(true);

            // didInit is false only on the first resume, so the delayed automatic flash fires once
            // per activity instance and not on every return from the background.
            if (!didInit){
                if (Constantes.flag_flash_camera_continuo == 1){
                    if (switch_flashlight != null){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Waits tempo_flash_automomatico milliseconds off the UI
                                    // thread. It then toggles the flash and reveals the manual
                                    // button on the UI thread, because views may only be changed
                                    // there.
                                    Thread.sleep(Constantes.tempo_flash_automomatico);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                mScannerView.toggleFlash();
                                                switch_flashlight.setVisibility(View.VISIBLE);
                                            } catch (Exception er) {
                                                er.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }

        }

        if (!didInit){
            didInit = true;
        }

    }
    /**
     * Set at the end of the first onResume; see the check there.
     */
    boolean didInit = false;

    @Override
    public void onPause() {
        super.onPause();

        if (Constantes.flag_usar_bipagem_onde_camera == 0)
        {
            mScannerView.stopCamera();           // Stop camera on pause
            mScannerView.stopCameraPreview();
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (Constantes.flag_usar_bipagem_onde_camera == 0)
        {
            mScannerView.stopCamera();           // Stop camera on destroy
            mScannerView.stopCameraPreview();
        }

        // Cleared only after the camera is released.
        qrCodeActivityAtiva = false;
    }

    /**
     * ZXingScannerView calls this on each decode. Continuous handling applies only when the flag
     * is on and the screen is "telaCodigoBarras"; every other case returns the single code and
     * finishes.
     */
    @Override
    public void handleResult(Result rawResult) {


        if (Constantes.flag_usar_bipagem_onde_camera == 0)
        {

            String codigo = rawResult.getText();

            if (Constantes.flag_bipar_prod_camera_continuo == 1)
            {
                if ((tipoTela != null) && (tipoTela.equals("telaCodigoBarras")))
                {
                    verificarQrdCodeContinuo(codigo);
                }
                else
                {
                    verificarQrCode(codigo);
                }
            }
            else
            {
                verificarQrCode(codigo);
            }

        }




    }





    /**
     * Adds one reading to the current sale without closing the screen. A reading is accepted only
     * while loading is false. Accepting it sets loading and starts a thread that clears it after
     * 3000 ms. For example, three decodes of one code within a second add the product once.
     * Ignored readings still resume the camera preview so scanning goes on.
     */
    private void verificarQrdCodeContinuo(String codigo){

        try
        {
            // Ignore further readings for a few seconds after one is accepted
            if (loading)
            {
                if (Constantes.flag_usar_bipagem_onde_camera == 0)
                {
                    mScannerView.resumeCameraPreview(this);
                }
                return;
            }
            else
            {
                loading = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            Thread.sleep(3000);
                            loading = false;
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            }



            FuncoesGlobal.hideSoftKeyBoard(QrCodeActivity.this);

            if ((tipoTela != null) && (tipoTela.equals("telaCodigoBarras")))
            {
                try
                {

                    EditText edtQtdProdutoCodBarra = ((EditText)findViewById(R.id.edtQtdProdutoCodBarra));

                    String strQtd = edtQtdProdutoCodBarra.getText().toString();

                    // The quantity defaults to 1 when the field is not an integer or is 0. For
                    // example, "abc" and "0" both give 1, while "5" gives 5.
                    int qtd;
                    try
                    {
                        qtd = Integer.parseInt(strQtd);
                    }
                    catch (NumberFormatException nfe)
                    {
                        qtd = 1;
                    }

                    if (qtd == 0)
                    {
                        qtd = 1;
                    }

                    // Hands the code and quantity to the open sale screen. The camera is then
                    // restarted with this activity as handler so the next code can be read.
                    caixaActivity.verificarCodigoBarrasProduto(codigo, qtd);

                    mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
                    mScannerView.startCamera(0);          // Restart camera for the next reading
                    mScannerView.setAutoFocus(true);

                    // With automatic flash on, the flash is toggled again after the same delay
                    // used in onResume.
                    if (Constantes.flag_flash_camera_continuo == 1)
                    {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {


                                try {
                                    Thread.sleep(Constantes.tempo_flash_automomatico);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                mScannerView.toggleFlash();
                                            } catch (Exception er) {
                                                er.printStackTrace();
                                            }
                                        }
                                    });


                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }


                }
                catch (Exception ex){
                    Log.d("qtdProdutoCodigoBarras", ex.toString());
                }
            }



        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Only defers to the superclass; no result from another screen is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        return;
    }

    /**
     * Returns the code under "qrCode" with RESULT_OK and closes. For "telaCodigoBarras" it also
     * adds "qtdProdutoCodigoBarras". Unlike the continuous path there is no default: text that is
     * not an integer, such as "", leaves the extra out, while "0" is sent as 1.
     */
    private void verificarQrCode(String codigo){

        Intent intent = new Intent();

        if ((tipoTela != null) && (tipoTela.equals("telaCodigoBarras")))
        {
            try
            {
                EditText edtQtdProdutoCodBarra = ((EditText)findViewById(R.id.edtQtdProdutoCodBarra));

                String strQtd = edtQtdProdutoCodBarra.getText().toString();

                int qtd = Integer.parseInt(strQtd);

                if (qtd == 0)
                {
                    qtd = 1;
                }

                intent.putExtra("qtdProdutoCodigoBarras",qtd);

            }
            catch (Exception ex)
            {
                Log.d("qtdProdutoCodigoBarras", ex.toString());
            }
        }

        intent.putExtra("qrCode",codigo);

        setResult(RESULT_OK, intent);

        finish();
    }
}
