/*
 * Blocks Menu, Search and Home with a toast and makes Back finish the current screen with a fade,
 * without starting another one. The window is set to full screen when attached.
 */
package raj.controller;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

public class BloqueioTeclasActivityFinish extends Activity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMessage();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			showMessage();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			((Activity) Constantes.getCtxAtual()).finish();
			((Activity) Constantes.getCtxAtual()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			// Back acts on the activity Constantes holds as current rather than on this instance,
			// and returning false keeps the default Back handling from running.
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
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
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onAttachedToWindow();
	}
}
