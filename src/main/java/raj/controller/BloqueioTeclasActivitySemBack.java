package raj.controller;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.getnet.posdigital.PosDigital;

/**
 * Abstract base screen that registers with PosDigital on creation. Unlike the other variants, back
 * also shows the toast.
 */
public abstract class BloqueioTeclasActivitySemBack extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectPosDigitalService();
	}



	private void connectPosDigitalService() {
		PosDigital.register(getApplicationContext(), bindCallback());
	}

	private PosDigital.BindCallback bindCallback() {
		return new PosDigital.BindCallback() {
			@Override
			public void onError(Exception e) {
				// On a bind error, any existing registration is dropped before registering again.
				// The retry is immediate and repeats on every error.
				if (PosDigital.getInstance().isInitiated()) {
					PosDigital.unregister(getApplicationContext());
				}
				connectPosDigitalService();
			}

			@Override
			public void onConnected() {
				Toast.makeText(getApplicationContext(), "Aparelho contectado.", 0);
			}

			@Override
			public void onDisconnected() {
				// Reconnects immediately after every disconnection, with no delay.
				Log.e("PosDigital", "disconected ");
				connectPosDigitalService();
			}
		};
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			PosDigital.getInstance().isInitiated();
		}
		catch (Exception e){Log.e("GetNet","Erro de exception no Destroy da Activity");}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMessage();
			return false;
		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			showMessage();
			return false;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			showMessage();
			return false;
		}
		else if (keyCode == KeyEvent.KEYCODE_HOME) {
			showMessage();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void showMessage() {
		Toast.makeText(Constantes.getCtxAtual(), "Função não disponível", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAttachedToWindow() {
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onAttachedToWindow();
	}
}
