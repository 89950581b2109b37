/*
 * Displays activity_carregando, starts CaixaActivity and finishes itself, so back navigation from
 * CaixaActivity does not return here.
 */
package raj.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import rajtecnologia.pdv.R;

public class CarregandoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carregando);
        Intent myIntent = new Intent(CarregandoActivity.this, CaixaActivity.class);
        finish();
        CarregandoActivity.this.startActivity(myIntent);
    }
}
