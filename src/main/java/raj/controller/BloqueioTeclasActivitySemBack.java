/*
 * Abstract base screen that connects to the PosDigital service when created and keeps the
 * connection alive by registering again after errors and disconnects. Menu, Search, Back and Home
 * are all blocked with a toast, and the window is forced to full screen.
 */
package raj.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.getnet.posdigital.PosDigital;

public abstract class BloqueioTeclasActivitySemBack extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering with the application context means the callback and its retries are not tied
		// to this activity instance.
		connectPosDigitalService(getApplicationContext());
	}



	/** Also called by the sale screen (CaixaActivity), which keeps its Back and so is not built on this class. */
	public static void connectPosDigitalService(final Context context) {
		PosDigital.register(context, bindCallback(context));
	}

	/**
	 * onError unregisters only when the singleton reports itself initiated, then registers again,
	 * and onDisconnected logs and registers again. Both retry at once with no limit, so
	 * reconnection repeats for as long as failures keep coming.
	 */
	private static PosDigital.BindCallback bindCallback(final Context context) {
		return new PosDigital.BindCallback() {
			@Override
			public void onError(Exception e) {
				if (PosDigital.getInstance().isInitiated()) {
					PosDigital.unregister(context);
				}
				connectPosDigitalService(context);
			}

			@Override
			public void onConnected() {
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(context, "Aparelho contectado.", 0).show();
			}

			@Override
			public void onDisconnected() {
				Log.e("PosDigital", "disconected ");
				connectPosDigitalService(context);
			}
		};
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception raised while querying the PosDigital singleton is caught and logged, so
		// the activity's destruction still completes.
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
