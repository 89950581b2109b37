/*
 * Blocks Menu, Search and Home with a toast and swallows Back silently, so the user cannot leave
 * this screen with the hardware keys. The window is set to full screen when attached.
 */
package raj.controller;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

public class BloqueioTeclasActivityLogin extends Activity {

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
			// Back returns before super.onKeyDown is reached, so the default Back handling never
			// runs and no toast is shown.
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
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		super.onAttachedToWindow();
	}
	
}
