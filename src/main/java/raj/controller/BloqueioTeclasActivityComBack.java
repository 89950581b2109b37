/*
 * Blocks the same keys as its parent, but does not intercept Back, so Back falls through to the
 * parent's navigation to the return screen. The toast and the full-screen setup are repeated
 * locally.
 */
package raj.controller;

import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

public class BloqueioTeclasActivityComBack extends BloqueioTeclasActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMessage();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			showMessage();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			showMessage();
			return false;
		}
		// Reached for Back and every other key, and delegates to BloqueioTeclasActivity.onKeyDown.
		return super.onKeyDown(keyCode, event);
	}


	@Override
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
