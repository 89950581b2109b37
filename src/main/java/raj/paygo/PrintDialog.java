/*
 * Collects receipt lines sent to a virtual printer and, on form feed, shows them in a dialog and
 * saves them as an HTML file that can be sent by e-mail. Callers first feed lines through
 * POS_iPrintLine, which decodes each byte buffer into a shared static list. POS_iPrintFormFeed
 * then builds the dialog, posts it to the handler to be shown, writes the HTML file and clears the
 * list for the next receipt. Toasts and the dialog are shown through mHandler on the thread that
 * built this object.
 */
package raj.paygo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PrintDialog {
	private static final boolean geraImagem = false;
	private Handler mHandler;
	private Context mContext;
	private Activity mActivity;
	private static final int TOAST        = 0;
	private static final int SHOW_RECEIPT = 1;
	/**
	 * Static, so the lines are shared by every instance until a form feed sets the list back to
	 * null.
	 */
	private static ArrayList<String> mLinhasImpressao;
	private int layoutResource;
	private AlertDialog	mJanelaComprovante;
	private boolean moduloIniciado;
	private AlertDialog.Builder mCaixaMensagem;
	
	/**
	 * Static and set by each constructor, so the most recently built instance sets the line width
	 * for all instances.
	 */
	private static int HWDEF_PRNNUMCOL;
	
	public PrintDialog(Activity activity, int resourceId, int prnNumCol){
		moduloIniciado = false;
		mActivity = activity;
		mContext = activity.getApplicationContext();
		layoutResource = resourceId;
		HWDEF_PRNNUMCOL = prnNumCol;
		// A Handler built with no Looper binds to the constructing thread's Looper, so the
		// constructor must run on a thread that has one, such as the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			   mostraMensagens(msg);
			};
		};
		moduloIniciado = true;
	}
	
	private void mostraMensagens(Message msg) {
		switch(msg.what) {
			case TOAST:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case SHOW_RECEIPT:
			    // Relies on POS_iPrintFormFeed having filled mCaixaMensagem before it posts
			    // SHOW_RECEIPT.
			    mJanelaComprovante = mCaixaMensagem.create();
				mJanelaComprovante.setCancelable(false);
				mJanelaComprovante.setCanceledOnTouchOutside(false);
				mJanelaComprovante.show();
			    break;
			default:
				break;
		}
	}

	private void sendMessage(int what_value, String message) {
		Message msg = new Message();
		msg.what = what_value;

		if (message != null)
			msg.obj = message;

		mHandler.sendMessage(msg);
	}
	
	// Joins the printed lines, each cut to the printer's column count
	private String obtemComprovante() {
		String comprovante = new String(""); 
		for (String s : mLinhasImpressao) {
			try {
				 // Embedded newlines are removed so that each buffer gives exactly one receipt
				 // line; for example, with 32 columns, a 40-character line keeps its first 32
				 // characters.
				 s = s.replaceAll("\n", "");
			} catch (NullPointerException e) {
				s = new String(s);
			}

			try {
				comprovante = comprovante + s.substring(0, s.length() > HWDEF_PRNNUMCOL ? HWDEF_PRNNUMCOL : s.length()) + "\n";
			} catch (IndexOutOfBoundsException e) {
				comprovante = comprovante + "\n";
			}
		}
		
		return comprovante;
	}
	
    /**
     * Returns 0 when the line is stored and -1 otherwise; the list is created lazily on the first
     * line after a form feed.
     */
    public int POS_iPrintLine(byte[] buffer) {
    	if (moduloIniciado == false)
    		return -1;
    	
		try {
			// ISO-8859-1 maps each byte to exactly one character, so the line keeps the same
			// length as the buffer.
			String linha = new String(buffer,"ISO-8859-1");
			if (mLinhasImpressao == null) {
				mLinhasImpressao = new ArrayList<String>();
			}
					
			mLinhasImpressao.add(linha);
			
		} catch (UnsupportedEncodingException e) {
			return -1;
		}
		
		return 0;
    }
    
    /**
     * Returns -1 if no lines were printed or if the layout has no view with the id "comprovante",
     * and 0 otherwise.
     */
    public int POS_iPrintFormFeed(String titulo) {
    	if (mLinhasImpressao != null) {
    		String comprovante = obtemComprovante();
    		
		    mCaixaMensagem = new AlertDialog.Builder(mActivity);
		    LayoutInflater inflater = LayoutInflater.from(mActivity);
			View v = inflater.inflate(layoutResource, null);
			
			TextView tv = null;
			int resourceId = 0;
    		Resources res = v.getResources();
			resourceId = res.getIdentifier("comprovante", "id", mContext.getPackageName());
    		if (resourceId == 0)
    			return -1;

    		tv = (TextView) v.findViewById(resourceId);
			mCaixaMensagem.setTitle(titulo);
	    	mCaixaMensagem.setView(v);			
		    		    	
			mCaixaMensagem.setPositiveButton("Get Receipt", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String conteudo  = new String();
					Intent iEmail = new Intent(android.content.Intent.ACTION_SEND);
					iEmail.setType("text/html");
					File diretorio = new File(Environment.getExternalStorageDirectory(), "Temp");
					// Attaches the same file path that is written further down in this method.
					iEmail.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(diretorio + "/comprovante.html")));
					iEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, "Comprovante");
						
					try {
						Intent iIntentChooser = Intent.createChooser(iEmail, "Enviar e-mail");
						// Needed because the chooser is started from the application context
						// rather than from an Activity.
						iIntentChooser.addFlags(iIntentChooser.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(iIntentChooser);
					} catch (ActivityNotFoundException e) {
						sendMessage(TOAST, "N\u00c3\u00a3o existe cliente de e-mail instalado");
					}
				}
			});

			mCaixaMensagem.setNegativeButton("Cancel", null);
			tv.setText(comprovante);
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.YELLOW);
			tv.measure(0, 0);
			int width  = tv.getMeasuredWidth();
			int height = tv.getMeasuredHeight();
			 
			// The dialog is only queued here; the handler shows it later, on its own thread, while
			// the file is written.
			sendMessage(SHOW_RECEIPT, null);
    		StringBuilder str_temp = new StringBuilder();
    	    File diretorio = new File(Environment.getExternalStorageDirectory(), "Temp");
			if (!diretorio.exists())	
				diretorio.mkdirs();
	
			File fTemp = new File(diretorio + "/comprovante.html");
			if (fTemp.exists())
				fTemp.delete();

			str_temp.append("<html><body>");
			str_temp.append("<div style=\"background-color:yellow;text-align:left;display:inline-block;\">");
			str_temp.append("<font face=\"monospace\" size=\"4\" color=\"black\">");
			for (String s : mLinhasImpressao) {
				 // Spaces become &nbsp; so HTML keeps the runs of spaces that align columns.
				 s = TextUtils.htmlEncode(s).replaceAll("[ ]", "&nbsp;");
				 str_temp.append(s);
				 str_temp.append("</br>");
	         }  
			str_temp.append("</div></font></body></html>");
					
			try {
				OutputStream out_temp = new FileOutputStream(fTemp);
				// getBytes() uses the platform default charset.
				out_temp.write(str_temp.toString().getBytes());
				out_temp.flush();
				out_temp.close();
					
			} catch (IOException e) {
				fTemp.delete();
				sendMessage(TOAST, "Falha ao gravar o arquivo do comprovante");
			}
			  
			// Cleared even when the file write fails, so the next POS_iPrintLine starts a new
			// receipt.
			mLinhasImpressao = null;
		    return 0;
    	}
    	
    	return -1;
    }
	  
}
