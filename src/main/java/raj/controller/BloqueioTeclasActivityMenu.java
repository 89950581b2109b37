/*
 * Handles keys the same way as the login variant: Menu, Search and Home show a toast, Back is
 * silently swallowed, and the window is forced to full screen.
 */
package raj.controller;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

public class BloqueioTeclasActivityMenu extends Activity {
 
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
			// Unlike the other blocked keys, Back shows no toast, and skipping super.onKeyDown
			// keeps the screen open.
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
