/*
 * Entry screen that collects the runtime permissions the app needs, then hands off to
 * LoginActivity. onCreate stores the screen size and context in Constantes and builds the
 * permission list, which ajustarPermissoesBaseadoEmVersao then adjusts by API level. It also loads
 * the configuration file before deciding anything. On API 23 and above it requests whatever is
 * still denied with request code 101, and onRequestPermissionsResult either moves on or asks
 * again. Every route out sets the language to pt/BR before starting LoginActivity and finishing.
 */
package raj.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;

import rajtecnologia.pdv.R;

public class PermissionsActivity extends AppCompatActivity {
	/**
	 * Only a starting value: onCreate replaces this array before any check or request reads it.
	 */
	String[] permissoes = {"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"
			, "android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET"
			, "android.permission.READ_PHONE_STATE"
			,"android.permission.ACCESS_FINE_LOCATION"
			,"android.permission.CAMERA"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constantes.setCtxAtual(this);
		setContentView(R.layout.activity_permissions);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Constantes.setTamanhoTelaWidth(displayMetrics.widthPixels);
		Constantes.setTamanhoTelaHeight(displayMetrics.heightPixels);
		int currentApiVersion = Build.VERSION.SDK_INT;

		permissoes = new String[]
				{ "android.permission.ACCESS_NETWORK_STATE",
						"android.permission.INTERNET",
						"android.permission.WRITE_EXTERNAL_STORAGE"

						,"android.permission.BLUETOOTH"
						,"android.permission.READ_PHONE_STATE"
						,"android.permission.ACCESS_FINE_LOCATION"
						,"android.permission.CAMERA"};

		// Must run after the array is replaced above and before the permission check, because it
		// rebuilds permissoes. For example, on API 31 the seven entries gain BLUETOOTH_SCAN and
		// BLUETOOTH_CONNECT and lose WRITE_EXTERNAL_STORAGE, leaving eight.
		ajustarPermissoesBaseadoEmVersao();

		// The keyboard is hidden only when the configuration file is not there yet; this is
		// checked before verificarTXTConfiguracoes runs.
		if (!FuncoesGlobal.verificarTXTConfiguracoesExiste()){
			FuncoesGlobal.hideSoftKeyboard(PermissionsActivity.this, 1);
		}
		FuncoesGlobal.verificarTXTConfiguracoes();

		// Runtime permissions exist from API 23. On 22 and below they were granted at install, so
		// the screen goes straight to login.
		if (currentApiVersion > 22) {
			if (!checkIfAlreadyhavePermission()) {
				requestForSpecificPermission();
			} else {

				Constantes.setIdioma("pt","BR");

				Intent intent = new Intent();
				intent.setClass(PermissionsActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		} else {

			Constantes.setIdioma("pt","BR");

			Intent intent = new Intent();

			intent.setClass(PermissionsActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}

		// This still runs after finish() in the branches above, because finish() does not return
		// early from onCreate.
		TextView lblVersao = findViewById(R.id.textViewVersao);
		lblVersao.setText("v.4.0.25");

	}

	/**
	 * Returns true only when every entry in permissoes is granted. A single denial makes it false,
	 * and an empty array gives true.
	 */
	private boolean checkIfAlreadyhavePermission() {
		int result = 0;
		int cont = 0;
		for (int i = 0; i < permissoes.length; i++) {
			result = ContextCompat.checkSelfPermission(this, permissoes[i]);
			if (result != PackageManager.PERMISSION_GRANTED) {
				cont += 1;
			}
		}

		if (cont > 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The answer arrives in onRequestPermissionsResult under code 101. An exception here is only
	 * printed, which leaves the user on this screen.
	 */
	private void requestForSpecificPermission() {
		try {
			ActivityCompat.requestPermissions(this, permissoes, 101);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * True when some permission is still denied and the system would show a rationale for it, so
	 * asking again can still reach the user. False when nothing is denied or no denied permission
	 * has a rationale, such as after the user chose not to be asked again.
	 */
	private boolean podePedirNovamente() {
		for (String permissao : permissoes) {
			if (ContextCompat.checkSelfPermission(this, permissao) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.shouldShowRequestPermissionRationale(this, permissao)) {
				return true;
			}
		}
		return false;
	}

	private void ajustarPermissoesBaseadoEmVersao()
	{
		try
		{

			int currentApiVersion = Build.VERSION.SDK_INT;

			int sdkAtual = Build.VERSION.SDK_INT;
			// API 31 (S) and above gets BLUETOOTH_SCAN and BLUETOOTH_CONNECT; older versions get
			// BLUETOOTH instead.
			if (sdkAtual >= Build.VERSION_CODES.S)
			{
				ArrayList<String> listaPermissoes = new ArrayList<String>();
				Collections.addAll(listaPermissoes, permissoes);
				listaPermissoes.add("android.permission.BLUETOOTH_SCAN");
				listaPermissoes.add("android.permission.BLUETOOTH_CONNECT");

				permissoes = new String[listaPermissoes.size()];
				int i = 0;
				for(String permissao : listaPermissoes){
					permissoes[i] = permissao;
					i += 1;
				}
			}
			else
			{
				ArrayList<String> listaPermissoes = new ArrayList<String>();
				Collections.addAll(listaPermissoes, permissoes);
				listaPermissoes.add("android.permission.BLUETOOTH");

				permissoes = new String[listaPermissoes.size()];
				int i = 0;
				for(String permissao : listaPermissoes){
					permissoes[i] = permissao;
					i += 1;
				}
			}

			// From API 29 (Q), storage entries and empty strings are filtered out. If anything in
			// this method throws, permissoes keeps the value from its last completed reassignment.
			if (currentApiVersion >= Build.VERSION_CODES.Q)
			{
				// The storage entries are dropped from the request on these versions
				ArrayList<String> listaPermissoes = new ArrayList<String>();
				for(String permissao : permissoes){

					if (!permissao.isEmpty()
							&& !permissao.equals("android.permission.WRITE_EXTERNAL_STORAGE")
							&& !permissao.equals("android.permission.READ_EXTERNAL_STORAGE"))
					{
						listaPermissoes.add(permissao);
					}

				}

				permissoes = new String[listaPermissoes.size()];
				int i = 0;
				for(String permissao : listaPermissoes){
					permissoes[i] = permissao;
					i += 1;
				}

			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


		switch (requestCode) {
			case 101: {
				int cont = 0;
				// Counts the granted entries in this result. An empty grantResults, which the
				// system sends when the request is interrupted, gives 0 == 0 and counts as all
				// granted.
				for (int i = 0; i < grantResults.length; i++) {
					int permissionCheck = grantResults[i];
					if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
						cont += 1;
					}
				}

				// Moves on when this batch was fully granted, when everything is already granted,
				// or when no denied permission can be asked again. Otherwise it requests again, so
				// the loop ends only through one of these three conditions.
				if (grantResults.length == cont || checkIfAlreadyhavePermission() || !podePedirNovamente()) {

					Constantes.setIdioma("pt","BR");

					Intent intent = new Intent();
					intent.setClass(PermissionsActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					requestForSpecificPermission();
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}


	}

}
