/*
 * Blocks Menu, Search and Home with a toast, while Back finishes the current screen with a
 * right-slide animation and starts no other screen. The window is forced to full screen when
 * attached.
 */
package raj.controller;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import rajtecnologia.pdv.R;

public class BloqueioTeclasActivityFinishSlide extends Activity {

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
			((Activity) Constantes.getCtxAtual()).overridePendingTransition(R.layout.anim_slide_in_right, R.layout.anim_slide_out_right);
			// The finish and the animation target the activity held as current in Constantes, and
			// returning false keeps super.onKeyDown from running for Back.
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
