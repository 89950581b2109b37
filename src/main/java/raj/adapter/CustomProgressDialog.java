/*
 * Shows a full-screen, non-cancelable progress dialog that is driven through a shared observable.
 * The static startProgress, continueProgress and stopProgress write descricao, tipo, progress,
 * qtdTotal and value into Constantes.observableCustomProgress. When observerProgress is notified,
 * it reads those fields back and passes them to progressActions, which shows, updates or dismisses
 * the dialog on the UI thread. value selects the action (0 stop, 1 start, 2 continue), and tipo
 * selects an indeterminate bar (0) or a counted bar (any other value).
 */
package raj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Observer;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.observable.ObservableCustomProgress;

import rajtecnologia.pdv.R;

public class CustomProgressDialog extends AlertDialog {

	/**
	 * Must be an Activity, because progressActions casts it to post work to the UI thread; a
	 * failed cast is only printed.
	 */
	private final Context mContext;
	private TextView txtProgress;
	private TextView txtNumberProgress;
	private ProgressBar progressHorizontal;
	/**
	 * Receives notifications from the observable and forwards its current fields to
	 * progressActions. Any exception, including a cast failure when the sender is a different
	 * Observable type, is printed and swallowed.
	 */
	public final Observer observerProgress = (observable, data) -> {
		try {
			ObservableCustomProgress obs = (ObservableCustomProgress) observable;
			if(obs != null) {
				// A missing description is replaced in the observable itself, so later reads of
				// getDescricao also return the default text.
				if(obs.getDescricao() == null){
					obs.setDescricao("Aguarde...");
				}
				progressActions(obs.getValue(),
						obs.getTipo(),
						obs.getProgress(),
						obs.getQtdTotal(),
						obs.getDescricao()
				);
				System.gc();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		System.gc();
	};

	public CustomProgressDialog(Context context) {
		super(context, R.style.styleFullScreenDialog);

		try {
			// Clears the window background so that only the layout's own content is drawn over the
			// screen behind it.
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}

		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_progress_custom);
		// Back presses and outside taps cannot close the dialog; only a stop (value 0) through
		// progressActions or a direct dismiss call does.
		setCancelable(false);
		txtProgress = findViewById(R.id.txtProgress);
		txtNumberProgress = findViewById(R.id.txtNumberProgress);
		progressHorizontal = findViewById(R.id.progressHorizontal);

		try {
			// Applied after setContentView so that the dialog window fills the whole screen
			// instead of wrapping its content.
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * The view fields stay null until the first show() runs onCreate, which is why every widget
	 * access below is null-checked. A continue (value 2) that arrives before any start therefore
	 * updates nothing.
	 */
	private void progressActions(final int value, final int tipo, final int position, final int qtdTotal, final String desc) {

		try {
			((Activity) mContext).runOnUiThread(() -> {
				try {
					//0: stop;
					//1: start;
					//2: continue;
					if (value == 0) {
						// A stop while the dialog is not showing does nothing; before dismissing,
						// the bar is reset to 33 of 100.
						if (isShowing()) {
							if(progressHorizontal != null) {
								progressHorizontal.setProgress(33);
								progressHorizontal.setMax(100);
							}

							dismiss();
						}
					} else if (value == 1) {
						// A start while the dialog is already showing closes and reopens it.
						// Calling show() before the setText calls ensures onCreate has already
						// found the views.
						if (isShowing())
							dismiss();

						show();

						if(txtProgress != null)
							txtProgress.setText(desc);

						if (tipo == 0) {
							if(progressHorizontal != null) {
								progressHorizontal.setProgress(33);
								progressHorizontal.setIndeterminate(true);
								progressHorizontal.setMax(100);
							}
							if(txtNumberProgress != null)
								txtNumberProgress.setVisibility(View.GONE);

						} else {
							// In determinate mode, position 3 and qtdTotal 10 fill the bar to 3 of
							// 10. On start the counter is made visible but keeps whatever text it
							// last had.
							if(progressHorizontal != null) {
								progressHorizontal.setProgress(position);
								progressHorizontal.setIndeterminate(false);
								progressHorizontal.setMax(qtdTotal);
							}
							if(txtNumberProgress != null)
								txtNumberProgress.setVisibility(View.VISIBLE);
						}
					} else if (value == 2) {
						if(txtProgress != null)
							txtProgress.setText(desc);

						if (tipo == 0) {
							if(progressHorizontal != null)
							{
								progressHorizontal.setProgress(33);
								progressHorizontal.setMax(100);
								progressHorizontal.setIndeterminate(true);
							}
							if(txtNumberProgress != null)
								txtNumberProgress.setVisibility(View.GONE);
						} else {
							if(progressHorizontal != null) {
								progressHorizontal.setProgress(position);
								progressHorizontal.setIndeterminate(false);
								progressHorizontal.setMax(qtdTotal);
							}
							if(txtNumberProgress != null) {
								txtNumberProgress.setVisibility(View.VISIBLE);
								// The counter text is position and total joined by a slash; for
								// example, 3 and 10 give 3/10.
								txtNumberProgress.setText(position + "/" + qtdTotal);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.gc();
	}

	public static void startProgress(Context mContext, int tipo, String descricao){

		if(Constantes.observableCustomProgress != null) {
			Constantes.observableCustomProgress.setDescricao(descricao);
			Constantes.observableCustomProgress.setTipo(tipo); // Tipo: 0 = Indeterminate | 1 = Progresso
			// Each helper sets value after the other fields, so if setValue is what notifies the
			// observer, the other fields are already in place when it reads them.
			Constantes.observableCustomProgress.setValue(1); // value: 0 = STOP | 1 = START | 2 = CONTINUE
		}

		try {
			// The keyboard is hidden even when the observable is null; any failure here is only
			// printed.
			FuncoesGlobal.hideSoftKeyBoard(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.gc();
	}

	public static void stopProgress(){
		if (Constantes.observableCustomProgress != null) {
			// Only value changes here. The observer still passes on the old tipo and counts, but
			// the stop branch ignores them.
			Constantes.observableCustomProgress.setValue(0); // value: 0 = STOP | 1 = START | 2 = CONTINUE
		}
		System.gc();
	}

	public static void continueProgress(int tipo, String descricao, int position, int qtdTotal){

		if(Constantes.observableCustomProgress != null) {
			Constantes.observableCustomProgress.setDescricao(descricao);
			Constantes.observableCustomProgress.setTipo(tipo); // Tipo: 0 = Indeterminate | 1 = Progresso
			Constantes.observableCustomProgress.setProgress(position);
			Constantes.observableCustomProgress.setQtdTotal(qtdTotal);
			Constantes.observableCustomProgress.setValue(2); // value: 0 = STOP | 1 = START | 2 = CONTINUE
		}

		System.gc();
	}

}
