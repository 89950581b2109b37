/*
 * Base screen that intercepts Menu, Search and Home with a "Função não disponível" toast and turns
 * Back into navigation to the return screen stored in Constantes. It also forces the window to
 * full screen when attached.
 */
package raj.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import rajtecnologia.pdv.R;

public class BloqueioTeclasActivity extends Activity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMessage();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			showMessage();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back starts a new instance of the return screen's class, with CLEAR_TOP so an
				// existing copy in the task is brought forward and the screens above it are
				// removed. It then finishes the current screen with a right slide.
				Intent intent = new Intent(Constantes.getCtxAtual(), Constantes.getCtxVoltar().getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Constantes.getCtxAtual().startActivity(intent);
				((Activity) Constantes.getCtxAtual()).finish();
				((Activity) Constantes.getCtxAtual()).overridePendingTransition(R.layout.anim_slide_in_right, R.layout.anim_slide_out_right);
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			showMessage();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void showMessage() {
		Toast.makeText(Constantes.getCtxAtual(), "Função não disponível",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAttachedToWindow() {
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onAttachedToWindow();
	}
}
