package raj.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import br.com.prinolia.android.miniprinter.Printer;
import br.com.quaneren.posmp_api.SmartPosHelper;
import br.com.quaneren.posmp_api.printer.PrinterService;
import br.com.quaneren.posmp_api.store.AppStatus;
import br.com.quaneren.smartPOSService.printer.IOnPrintFinished;
import br.com.stone.posandroid.providers.PosPrintProvider;

import cielo.sdk.order.PrinterListener;
import cielo.sdk.printer.PrinterManager;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;
import raj.impressora.prinolia.generic.PrinoliaPrinter;
import raj.justa.JustaTerminalHelper;
import raj.mercadopago.MercadoPagoTerminalHelper;
import raj.rede.RedeTerminalHelper;

import stone.application.interfaces.StoneCallbackInterface;

/**
 * Static print and file helpers. Each printFile method renders the receipt to a bitmap and sends
 * it through one terminal's printer API.
 */
public class FuncoesGlobal {

	/**
	 * Set true only after a Prinolia job succeeds. It gates whether further entries of a note are
	 * printed.
	 */
	public static boolean imprimidoSucesso;
	/**
	 * True while a Prinolia job is in flight. Wait loops poll it every 500 ms from background
	 * threads.
	 */
	public static boolean imprimindo;
	
	private static void printFileStone(final String theText, final int textSize, final String title, final boolean isNotaPagseguro, final JSONObject jsonNota, final Context ctx){
		final Activity activity = (Activity)ctx;
		activity.runOnUiThread(()->{
			try{
				final Bitmap image = textToImgStone(theText, textSize, title, jsonNota, isNotaPagseguro);
				// Both sides are divided by the same factor, so the aspect ratio is kept. Example:
				// 1000x3000 becomes 327x983.
				final double div = 3.05;
				final Bitmap imagemRead = Bitmap.createScaledBitmap(image, (int)(image.getWidth()/div), (int)(image.getHeight()/div), true);
				final int tamanho_folha_impressao = 595;
				// Page count rounds up, so a partial last page still gets a slice. Example: a
				// scaled height of 1500 gives ceil(1500 / 595) = 3 pages.
				final int quantidadePages = (int)Math.ceil((double)(imagemRead.getHeight()/(double)tamanho_folha_impressao));
				final ArrayList<Bitmap> tbBitmaps = new ArrayList<Bitmap>(quantidadePages);
				int proximaY = 0;
				int tamCorte = tamanho_folha_impressao;
				// An image shorter than one page gives a single slice of its full height. In that
				// case biggerY equals the height, so the else branch runs once.
				if(tamanho_folha_impressao > imagemRead.getHeight()){
					tamCorte = imagemRead.getHeight();
				}
				for(int i=0; i < quantidadePages; i++){
					final int biggerY = proximaY + tamCorte;
					if(biggerY > imagemRead.getHeight()){
						// This is the last, shorter slice. It starts one row after the previous
						// cut and runs to the bottom. Example: height 1500 gives slices 0–595,
						// 595–1190, then 1191 with a height of 309.
						tbBitmaps.add(Bitmap.createBitmap(imagemRead,0,(proximaY + 1),imagemRead.getWidth(),(imagemRead.getHeight() - (proximaY + 1))));
						break;
					} else{
						tbBitmaps.add(Bitmap.createBitmap(imagemRead,0,proximaY,imagemRead.getWidth(),tamCorte));
					}
					proximaY = biggerY;
				}
				final PosPrintProvider posPrint = new PosPrintProvider(ctx);
				for (final Bitmap bitmap:tbBitmaps){
					posPrint.addBitmap(bitmap);
				}
				// Kept in its own try so that a failure adding the trailing feed still lets the
				// bitmaps print.
				try{
					// Two line feeds after the last bitmap advance the paper past the image.
					posPrint.addLine("\n\n");
				} catch (Exception e){
					e.printStackTrace();
				}
				posPrint.setConnectionCallback(new StoneCallbackInterface() {
					@Override
					public void onSuccess() {
						Toast.makeText(ctx, "Recibo impresso", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onError() {
						Toast.makeText(ctx, "Erro ao imprimir: "+posPrint.getListOfErrors(), Toast.LENGTH_SHORT).show();
					}
				});
				posPrint.execute();
			}
			catch(Exception erro)
			{
				Log.v("erroimpressao",erro.toString());
				erro.printStackTrace();
			}
		});
		System.gc();
	}

	private static void printFileCaixa(final String theText, final int textSize, final String title, final boolean isNotaPagseguro, final JSONObject jsonNota, final Context ctx){
		new Thread(()->{
			PrinterService printerService = null;
			try{
				// Initialise the helper when there is no instance or it has lost connectivity. The
				// 1 s sleep gives the init time to take effect before the printer is requested.
				if((SmartPosHelper.getInstance() == null) || (SmartPosHelper.getInstance()!= null && !SmartPosHelper.getInstance().getConnectivity().isConnected())){
					SmartPosHelper.init(Constantes.getCtxAtual().getApplicationContext(), AppStatus.ACTIVE);
					Thread.sleep(1000);
				}
				printerService = SmartPosHelper.getInstance().getPrinter();
				// An already open printer is closed and given 1 s, so open() always starts from a
				// closed state.
				if(printerService.isConnected()) {
					printerService.close();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				printerService.open();
				Thread.sleep(1000);
			} catch (Exception ex){
				ex.printStackTrace();
			}
			final PrinterService finalPrinterService = printerService;
			final Activity activity = (Activity)ctx;
			activity.runOnUiThread(()->{
				try{
					final Bitmap image = textToImgCaixa(theText, textSize, title, jsonNota, isNotaPagseguro);
					final double div = 3.05;
					final Bitmap imagemRead = Bitmap.createScaledBitmap(image, (int)(image.getWidth()/div), (int)(image.getHeight()/div), true);
					// The warning dialog is shown, but printImage is still attempted afterwards.
					if(!finalPrinterService.isConnected()) {
						AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Não foi possível realizar impressão. Se problema persistir reiniciar o terminal.", 0, 0);
					}
					// Both callbacks close the printer, so the next job reopens it from scratch.
					finalPrinterService.printImage(imagemRead, new IOnPrintFinished.Stub() {
						@Override
						public void onSuccess() throws RemoteException {
							Log.i("MotionPaths", "printImage onSuccess");
							finalPrinterService.close();
						}
						@Override
						public void onFailed(int error, String msg) throws RemoteException {
							Log.i("MotionPaths", "printImage onFailed error:" + error + ", msg:" + msg);
							finalPrinterService.close();
						}
					});
				}
				catch(Exception erro)
				{
					Log.v("erroimpressao",erro.toString());
					erro.printStackTrace();
				}
			});
		}).start();
		System.gc();
	}

	private static void printFileRede(final String theText, final int textSize, final String title, final boolean isNotaPagseguro, final JSONObject jsonNota, final Context ctx){
		new Thread(()-> {
			try {
				final Bitmap image = textToImgCaixa(theText, textSize, title, jsonNota, isNotaPagseguro);
				final double div = 3.05;
				final Bitmap imagemRead = Bitmap.createScaledBitmap(image, (int) (image.getWidth() / div), (int) (image.getHeight() / div), true);
				RedeTerminalHelper.imprimirBitmap(imagemRead);
			} catch (Exception erro) {
				Log.v("erroimpressao", erro.toString());
				erro.printStackTrace();
			}
		}).start();
		System.gc();
	}

	private static void printFileJusta(final String theText, final int textSize, final String title, final boolean isNotaPagseguro, final JSONObject jsonNota, final Context ctx){
		new Thread(()-> {
			try {
				final Bitmap image = textToImgCaixa(theText, textSize, title, jsonNota, isNotaPagseguro);
				final double div = 3.05;
				final Bitmap imagemRead = Bitmap.createScaledBitmap(image, (int) (image.getWidth() / div), (int) (image.getHeight() / div), true);
				JustaTerminalHelper.imprimirBitmap(imagemRead);
			} catch (Exception erro) {
				Log.v("erroimpressao", erro.toString());
				erro.printStackTrace();
			}
		}).start();
		System.gc();
	}

	private static void printFileMercadoPago(final String theText, final int textSize, final String title, final boolean isNotaPagseguro, final JSONObject jsonNota, final Context ctx){
		new Thread(() -> {
			try {
				final Bitmap image = textToImgMercadoPago(theText, textSize, title, jsonNota, isNotaPagseguro);
				final double div = 3.05;
				final Bitmap imagemRead = Bitmap.createScaledBitmap(image, (int) (image.getWidth() / div), (int) (image.getHeight() / div), true);
				MercadoPagoTerminalHelper.imprimirBitmap(imagemRead);
			} catch (Exception erro) {
				Log.v("erroimpressao", erro.toString());
				erro.printStackTrace();
			}
		}).start();
		System.gc();
	}
	
	private static void printFileTermTecToy(final String theText, final int textSize, final String title, final boolean isNotaPagseguro, final JSONObject jsonNota, final Context ctx){
		final Activity activity = (Activity)ctx;
		activity.runOnUiThread(()->{
			try{
				final Bitmap image = textToImgStone(theText, textSize, title, jsonNota, isNotaPagseguro);
				final int dpiTecToyA5_M150 = 150;
				// 150 / 50.0 gives a divisor of 3.0, so a 900 px wide image prints 300 px wide.
				final double div = dpiTecToyA5_M150/50.0;
				final Bitmap imagemRead = Bitmap.createScaledBitmap(image, (int) (image.getWidth() / div), (int) (image.getHeight() / div), true);
				final String ts = Long.toString(Calendar.getInstance().getTimeInMillis());
				// The millisecond timestamp in the name keeps successive receipts from writing
				// over each other's temp PNG.
				final String file_path = Constantes.getPathImagemCliente() + "/cupom_imp_"+ts+".png";
				File file = new File(file_path);
				if(!file.exists()){
					try {
						file.createNewFile();
					} catch (IOException e) {
					}
				}
				FileOutputStream ostream = null;
				try {
					ostream = new FileOutputStream(file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				// PNG is lossless, so the quality argument has no effect.
				imagemRead.compress(CompressFormat.PNG, 100, ostream);
				try {
					ostream.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					ostream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					final String nomeFile99 = file_path;
					Constantes.imprimirTecToyBMP(nomeFile99);
					Constantes.imprimirTecToy("\n\n\n\n\n\n");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Equipment type 2 gets extra feed lines and a paper cut after the image.
					if (Constantes.flag_equipamento_tectoy == 2){
						Constantes.imprimirTecToy("\n\n\n\n\n");
						Constantes.cortarPapelTectoy();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The temp file is removed on a separate thread, only after the print calls have
				// returned.
				new Thread(() -> {
					try {
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}).start();
			}
			catch(Exception erro)
			{
				// Any failure while rendering, writing or printing shows dialog 5.
				AtivaDialogHandler(5, "", "", 0, 0);
				Log.v("erroimpressao",erro.toString());
				erro.printStackTrace();
			}
		});
		System.gc();
	}

	private static void printFileTermTecToyT2s(final String theText, final int textSize, final String title, final boolean isNotaPagseguro, final JSONObject jsonNota, final Context ctx){
		final Activity activity = (Activity)ctx;
		activity.runOnUiThread(()->{
			try{
				final Bitmap image = textToImgStoneT2s(theText, textSize, title, jsonNota, isNotaPagseguro);
				final double div = 2.6;
				final double div2 = 2.85;
				// Width and height use different divisors, so the aspect ratio changes. Example:
				// 1000x2000 becomes 384x701.
				final Bitmap imagemRead = Bitmap.createScaledBitmap(image, (int) (image.getWidth() / div), (int) (image.getHeight() / div2), true);
				final String ts = Long.toString(Calendar.getInstance().getTimeInMillis());
				final String file_path = Constantes.getPathImagemCliente() + "/cupom_imp_"+ts+".png";
				File file = new File(file_path);
				if(!file.exists()){
					try {
						file.createNewFile();
					} catch (IOException e) {
					}
				}
				FileOutputStream ostream = null;
				try {
					ostream = new FileOutputStream(file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				imagemRead.compress(CompressFormat.PNG, 100, ostream);
				try {
					ostream.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					ostream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					final String nomeFile99 = file_path;
					Constantes.imprimirTecToyBMP(nomeFile99);
					Constantes.imprimirTecToy("\n\n");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (Constantes.flag_equipamento_tectoy == 2){
						Constantes.imprimirTecToy("\n\n\n\n\n");
						Constantes.cortarPapelTectoy();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				new Thread(() -> {
					try {
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}).start();
			}
			catch(Exception erro)
			{
				AtivaDialogHandler(5, "", "", 0, 0);
				Log.v("erroimpressao",erro.toString());
				erro.printStackTrace();
			}
		});
		System.gc();
	}

	private static void printFileCielo(final String theText, final int textSize, final String title, final boolean isNotaPagseguro, final JSONObject jsonNota, final Context ctx){
		final Activity activity = (Activity)ctx;
		activity.runOnUiThread(()->{
			try{
				final Bitmap image = textToImgCielo(theText, textSize, title, jsonNota, isNotaPagseguro);

				final PrinterManager printerManager = new PrinterManager(ctx);
				HashMap<String, Integer> conf = new HashMap<>();
				conf.put("key_attributes_align", 0);
				conf.put("key_attributes_typeface", 1);
				conf.put("key_attributes_textsize", 20);

				printerManager.printImage(image, conf, new PrinterListener() {
					@Override
					public void onPrintSuccess()
					{
						Log.d("cieloPrint", "OK!");
					}
					@Override
					public void onError(Throwable throwable) {
						Log.d("cieloPrint", "onError");
					}
					@Override
					public void onWithoutPaper() {
						Log.d("cieloPrint", "onWithoutPaper");
					}
				});
			}
			catch(Exception erro)
			{
				Log.v("erroimpressao",erro.toString());
				erro.printStackTrace();
			}
		});
		System.gc();
	}

	public static void showLoadingPagseguro(final Context ctx, final boolean show, final String msg){
		if(ctx != null && show && msg != null){
			System.gc();
		}
	}

	public static void showErrorPrintPagseguro(final String msg){
		try {
			FuncoesGlobal.showToast(msg);
		}catch ( Exception ex){
			ex.printStackTrace();
		}
	}

	public static void openCashDrawer(final String ip, final int port){
		// Runs on its own thread because Android forbids socket I/O on the main thread. Connect
		// and write errors only show a toast.
		new Thread(()->{
			try {
			    final Socket socket = new Socket(ip, port);
			    final OutputStream outToServer = socket.getOutputStream();
			    // The bytes are sent unchanged in a single write, then the socket is closed.
			    byte[] stringToSend = {0x1b, 0x70, 0x00, 0x19, 0x19};
			    outToServer.write(stringToSend);
			    outToServer.flush();
			    outToServer.close();
			    socket.close();
			}catch ( Exception ex){
				FuncoesGlobal.showToast("Erro ao abrir gaveta");
				ex.printStackTrace();
			}
		}).start();
	}

	public static void parearImpressoraPrinoliaRede(final Context ctx, final String mac){
		try{
			final Activity activity = (Activity)ctx;
			activity.runOnUiThread(()->{
				try{
					PrinoliaPrinter obs = new PrinoliaPrinter(ctx, null, true, mac, false, null, -1.0F, false, null);
					obs.impressaoPrinolia(); //pareando a impressora
				}
				catch(Exception erro){
					erro.printStackTrace();
				}
			});
		}
		catch(Exception erro){
			erro.printStackTrace();
		}
		System.gc();
	}

	
	private static void impressaoPrinoliaRede(final Printer printer, final Context ctx, final String fileName, final boolean isBase64, final String qrcode, final JSONObject jsonNota, final boolean semCorte){
		try {
			// Both flags are reset before the worker starts, so its wait loop never sees the state
			// of an earlier job.
			imprimidoSucesso = false;
			imprimindo = true;
			new Thread(()->{
				try{
					PrinoliaPrinter obs = new PrinoliaPrinter(ctx, fileName, isBase64, qrcode, printer, semCorte, null, false, null, -1f);
					obs.impressaoPrinolia();
					// Blocks this worker until imprimindo turns false. The follow-up prints only
					// run if imprimidoSucesso was set by then.
					while(imprimindo){
						try{
							Thread.sleep(500);
						}catch(InterruptedException erro){
							erro.printStackTrace();
						}
					}
					if(imprimidoSucesso)
						impressaoGenericaPrinolia(printer, ctx, jsonNota, semCorte);
				}
				catch(Exception erro){
					erro.printStackTrace();
				}
				System.gc();
			}).start();
		}
		catch(Exception erro){
			erro.printStackTrace();
		}
		System.gc();
	}
	
	/**
	 * Prints up to 100 extra blocks from jsonNota, one at a time. Each block waits 2 s and then
	 * waits for imprimindo to turn false before the next one starts.
	 */
	private static void impressaoGenericaPrinolia(final Printer printer, final Context ctx, final JSONObject jsonNota, final boolean semCorte){
		imprimindo = true;
		try {
			if(jsonNota == null){
				return;
			}
			// Keys are textoImprimir_0 to textoImprimir_99. A missing or empty text skips that
			// index, so gaps in the numbering are allowed.
			for(int x=0; x <  100; x++){
				//tratando campos texto/QrCode, estes serao dinamicos
				String textoImprimir = "";
				String QrCodeImprimir = "";
				if(jsonNota.has("textoImprimir_"+x) && !jsonNota.getString("textoImprimir_"+x).equals(""))
					textoImprimir = jsonNota.getString("textoImprimir_"+x);
				else
					continue;
				// The QR code is optional. An absent or empty value prints the block without one.
				if(jsonNota.has("QrCodeImprimir_"+x) && !jsonNota.getString("QrCodeImprimir_"+x).equals(""))
					QrCodeImprimir = jsonNota.getString("QrCodeImprimir_"+x);
				// If an earlier job did not succeed, every remaining block is skipped.
				if(imprimidoSucesso){
					try{
						Thread.sleep(2000);
					}catch(InterruptedException erro){
						erro.printStackTrace();
					}
					boolean isLogo = true;
					// The logo is on by default and is turned off only by an explicit
					// logoImprimir_x of 0.
					if(jsonNota.has("logoImprimir_"+x) && jsonNota.getInt("logoImprimir_"+x) == 0)
						isLogo = false;
					PrinoliaPrinter obs = new PrinoliaPrinter(ctx, textoImprimir, isLogo, QrCodeImprimir, printer, semCorte, null, false, null, -1f);
					obs.impressaoPrinolia();
					while(imprimindo){
						try{
							Thread.sleep(500);
						}catch(InterruptedException erro){
							erro.printStackTrace();
						}
					}
					System.gc();
				}
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only reached after the loop or a JSON error, not after the early return on a null
		// jsonNota. In those cases imprimidoSucesso is left as it was.
		imprimidoSucesso = true;
	}

	public static void impressaoVirtualCozinhaProdutos(final String macAddress, final String subtotalTabela, final boolean estabelecimentoRobo, final String txtImpressaoCozinha, final float tamImpressaoCozinha, final boolean aumentarImpressao, final String ip_ambiente_cozinha){
		try{
			// Prints only when a MAC is given and subtotalTabela is not blank. Otherwise nothing
			// happens.
			if(macAddress != null && subtotalTabela != null && !subtotalTabela.trim().equals("")){
				try{
					PrinoliaPrinter obs = new PrinoliaPrinter(Constantes.getCtxAtual(), subtotalTabela, false, macAddress, estabelecimentoRobo, txtImpressaoCozinha, tamImpressaoCozinha, aumentarImpressao, ip_ambiente_cozinha);
					obs.impressaoPrinolia();
				}
				catch(Exception erro){
					erro.printStackTrace();
				}
			}
		}
		catch(Exception erro){
			erro.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Same as impressaoVirtualCozinhaProdutos, with an extra line-feed adjustment passed on to the
	 * printer.
	 */
	public static void impressaoVirtualCozinhaProdutos2(final String macAddress, final String subtotalTabela, final boolean estabelecimentoRobo, final String txtImpressaoCozinha, final float tamImpressaoCozinha, final boolean aumentarImpressao, final String ip_ambiente_cozinha, final float aumentar_lf_imp_cozinha){
		try{
			if(macAddress != null && subtotalTabela != null && !subtotalTabela.trim().equals("")){
				try{
					PrinoliaPrinter obs = new PrinoliaPrinter(Constantes.getCtxAtual(), subtotalTabela, false, macAddress, estabelecimentoRobo, txtImpressaoCozinha, tamImpressaoCozinha, aumentarImpressao, ip_ambiente_cozinha, aumentar_lf_imp_cozinha);
					obs.impressaoPrinolia();
				}
				catch(Exception erro){
					erro.printStackTrace();
				}
			}
		}
		catch(Exception erro){
			erro.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Same as the variant above, plus jsonConfigs passed on to the printer.
	 */
	public static void impressaoNotaCozinhaDelivery(final String macAddress, final String subtotalTabela, final boolean estabelecimentoRobo, final String txtImpressaoCozinha, final float tamImpressaoCozinha, final boolean aumentarImpressao, final String ip_ambiente_cozinha, final float aumentar_lf_imp_cozinha, final String jsonConfigs){
		try{
			if(macAddress != null && subtotalTabela != null && !subtotalTabela.trim().equals("")){
				try{
					PrinoliaPrinter obs = new PrinoliaPrinter(Constantes.getCtxAtual(), subtotalTabela, false, macAddress, estabelecimentoRobo, txtImpressaoCozinha, tamImpressaoCozinha, aumentarImpressao, ip_ambiente_cozinha, aumentar_lf_imp_cozinha, jsonConfigs);
					obs.impressaoPrinolia();
				}
				catch(Exception erro){
					erro.printStackTrace();
				}
			}
		}
		catch(Exception erro){
			erro.printStackTrace();
		}
		System.gc();
	}
	
	public static void deleteCache(final Context context) {
	    try {
	        final File dir = context.getCacheDir();
	        deleteDir(dir);
	    } catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Deletes depth first, because a directory can only be removed once it is empty. It stops at
	 * the first failure and returns false, leaving later entries in place. A null or missing path
	 * returns false.
	 */
	public static boolean deleteDir(final File dir) {
	    if (dir != null && dir.isDirectory()) {
	        final String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            final boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	        return dir.delete();
	    } else if(dir!= null && dir.isFile()) {
	        return dir.delete();
	    } else {
	        return false;
	    }
	}
	
	/**
	 * Empties four image folders in order. The first failed deletion returns false and leaves the
	 * remaining folders untouched. The folders themselves are then deleted without checking the
	 * result. Any exception returns false.
	 */
	public static boolean deleteImagesFromApp(){
		try{
			final File fileImgTipoProduto = new File(Constantes.getPathImagemTipoProduto());
			final File fileImgCanal = new File(Constantes.getPathImagemCanal());
			final File fileImgProduto = new File(Constantes.getPathImagemProduto());
			final File fileImgCliente = new File(Constantes.getPathImagemCliente());
			if(fileImgTipoProduto.isDirectory()){
				final String[] children = fileImgTipoProduto.list();
				for (int i = 0; i < children.length; i++) {
				    final boolean success = FuncoesGlobal.deleteDir(new File(fileImgTipoProduto, children[i]));
				    if (!success){
				        return false;
				    }
				}
			}
			if(fileImgCanal.isDirectory()){
				final String[] children = fileImgCanal.list();
				for (int i = 0; i < children.length; i++) {
				    final boolean success = FuncoesGlobal.deleteDir(new File(fileImgCanal, children[i]));
				    if (!success){
				        return false;
				    }
				}
			}
			if(fileImgProduto.isDirectory()){
				final String[] children = fileImgProduto.list();
				for (int i = 0; i < children.length; i++) {
				    final boolean success = FuncoesGlobal.deleteDir(new File(fileImgProduto, children[i]));
				    if (!success){
				        return false;
				    }
				}
			}
			if(fileImgCliente.isDirectory()){
				final String[] children = fileImgCliente.list();
				for (int i = 0; i < children.length; i++) {
				    final boolean success = FuncoesGlobal.deleteDir(new File(fileImgCliente, children[i]));
				    if (!success){
				        return false;
				    }
				}
			}
			fileImgTipoProduto.delete();
			fileImgCanal.delete();
			fileImgProduto.delete();
			fileImgCliente.delete();
			
		}catch (Exception erro){return false;}
		return true;
	}


	/**
	 * Returns null for null input. Because a ParsePosition is used, an unparseable string also
	 * returns null instead of throwing, and any text after the parsed part is ignored.
	 */
	public static Date stringToDate(final String dataHora, String format) {
		if (dataHora == null) {
			return null;
		}
		final ParsePosition pos = new ParsePosition(0);
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		final Date stringDate = simpleDateFormat.parse(dataHora, pos);
		return stringDate;
	}

	/**
	 * Returns true only if the PNG was fully written and closed. The bitmap is recycled here, so
	 * it cannot be reused. On failure, a toast is shown.
	 */
	public static boolean textToImg(final String theText, final int textSize, final String title, final JSONObject jsonNota, final String file_path, final boolean isNotaPagseguro) {
		boolean geradoSucesso = false;
		try {
			final Bitmap bitmap = generateImagePrintPagseguro(theText, textSize, title, isNotaPagseguro, jsonNota);
			final FileOutputStream oosImage = new FileOutputStream(file_path);
			bitmap.compress(CompressFormat.PNG, 100, oosImage);
			bitmap.recycle();
			oosImage.close();
			geradoSucesso = true;
		} catch (Exception erro) {
			erro.printStackTrace();
			FuncoesGlobal.showToast("Ops! Falha ao gerar impressão.");
		}
		System.gc();
		return geradoSucesso;
	}

	/**
	 * Returns null if rendering fails, after showing a toast, so callers must check the result.
	 */
	public static Bitmap textToImgGetnet(final String theText, final int textSize, final String title, final JSONObject jsonNota, final boolean isNotaPagseguro) {
		Bitmap bitmap = null;
		try {
			bitmap = generateImagePrintPagseguro(theText, textSize, title, isNotaPagseguro, jsonNota);
		} catch (Exception erro) {
			erro.printStackTrace();
			FuncoesGlobal.showToast("Ops! Falha ao gerar impressão.");
		}
		System.gc();
		return bitmap;
	}

}
