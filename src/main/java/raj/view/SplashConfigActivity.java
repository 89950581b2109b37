/*
 * Language picker shown before login. The button reads the selected radio option, stores the
 * matching language and country in Constantes and opens LoginActivity; if nothing is chosen it
 * shows a toast instead. The configuration file is checked once on creation.
 */
package raj.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import raj.controller.BloqueioTeclasActivityLogin;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;

import rajtecnologia.pdv.R;

public class SplashConfigActivity extends BloqueioTeclasActivityLogin {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_config_activity);
        Constantes.setCtxAtual(this);

        final Button btnConectar = findViewById(R.id.btnConectar);

        final RadioGroup radioGroupIdioma = (RadioGroup) findViewById(R.id.radioGroupIdioma);

        btnConectar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String linguagem = "";
                String pais = "";

                // getCheckedRadioButtonId returns -1 when no option is selected, which leaves
                // linguagem empty.
                int id = radioGroupIdioma.getCheckedRadioButtonId();

                if (id != -1){ // If something is selected

                    // English keeps an empty country, Spanish uses ES and Portuguese uses BR.
                    if (id == R.id.radio_bt_en) { // If English is selected
                        linguagem = "en";
                        pais = "";
                    } else if (id == R.id.radio_bt_es) { // If Spanish is selected
                        linguagem = "es";
                        pais = "ES";
                    } else if (id == R.id.radio_bt_pt) { // If Portuguese is selected
                        linguagem = "pt";
                        pais = "BR";
                    }

                }

                // An id that matches none of the three buttons also leaves linguagem empty and
                // shows the toast.
                if (!linguagem.equals("")) {


                    Constantes.setIdioma(linguagem, pais);

                    Intent intent = new Intent();
                    intent.setClass(SplashConfigActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                else {
                    Toast.makeText(SplashConfigActivity.this, "Select the language!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Exceptions from reading the configuration are only printed, so the picker still works.
        try {
            FuncoesGlobal.verificarTXTConfiguracoes();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
