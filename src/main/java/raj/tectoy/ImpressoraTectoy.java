/*
 * Prints one receipt per impressaoTermica call, using the text, QR content and delivery highlight
 * given to the constructor. Nothing is printed when the text is null or blank. The logo is read
 * from Constantes.logoCliente, scaled to Constantes' logo size and written to a PNG file, which
 * the printer then reads by path. Each call with a logo overwrites that file. Output goes through
 * Constantes' Tectoy print methods, and errors are printed, not rethrown.
 */
package raj.tectoy;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;

import rajtecnologia.pdv.R;

/**
 * Prints one receipt on the Tectoy printer: an optional logo, text, then an optional QR code, then
 * the delivery highlight text.
 */
public class ImpressoraTectoy {

	private String text;

	/**
	 * tamanhoTexto stays 0 when the first constructor is used.
	 */
	private float tamanhoTexto = 0;
	private final boolean logo;

	private final String strQrCode;

	private final Object printerPrinolia;

	private final boolean destaqueDelivery;
	private final String textoDestaqueDelivery;
	private boolean flagAlterarImpresso;
	private String codigosVendaItemImpresso;
	private final float tamanhoTextoDestaqueDelivery;
	/**
	 * objJSON is set only by the third constructor and is null otherwise.
	 */
	private JSONObject objJSON;
	/**
	 * matriz becomes the receipt text and video becomes the QR content.
	 */
	public ImpressoraTectoy(String matriz, String video, boolean logo,
							Object printerPrinolia, boolean destaqueDelivery,
							String textoDestaqueDelivery, float tamanhoTextoDestaqueDelivery, boolean flagAlterarImpresso, String codigosVendaItemImpresso) {
		this.text = matriz;
		this.strQrCode = video;
		this.logo = logo;
		this.destaqueDelivery = destaqueDelivery;
		this.textoDestaqueDelivery = textoDestaqueDelivery;
		this.tamanhoTextoDestaqueDelivery = tamanhoTextoDestaqueDelivery;
		this.printerPrinolia = printerPrinolia;
		this.flagAlterarImpresso = flagAlterarImpresso;
		this.codigosVendaItemImpresso = codigosVendaItemImpresso;
	}
	public ImpressoraTectoy(String matriz, String video, boolean logo,
							Object printerPrinolia, boolean destaqueDelivery,
							String textoDestaqueDelivery, float tamanhoTextoDestaqueDelivery, boolean flagAlterarImpresso, String codigosVendaItemImpresso, float tamanhoTexto) {
		this.text = matriz;
		this.strQrCode = video;
		this.logo = logo;
		this.destaqueDelivery = destaqueDelivery;
		this.textoDestaqueDelivery = textoDestaqueDelivery;
		this.tamanhoTextoDestaqueDelivery = tamanhoTextoDestaqueDelivery;
		this.tamanhoTexto = tamanhoTexto;
		this.printerPrinolia = printerPrinolia;
		this.flagAlterarImpresso = flagAlterarImpresso;
		this.codigosVendaItemImpresso = codigosVendaItemImpresso;
	}
	public ImpressoraTectoy(String matriz, String video, boolean logo,
							Object printerPrinolia, boolean destaqueDelivery,
							String textoDestaqueDelivery, float tamanhoTextoDestaqueDelivery, boolean flagAlterarImpresso, String codigosVendaItemImpresso, float tamanhoTexto, JSONObject objJSON) {
		this.text = matriz;
		this.strQrCode = video;
		this.logo = logo;
		this.destaqueDelivery = destaqueDelivery;
		this.textoDestaqueDelivery = textoDestaqueDelivery;
		this.tamanhoTextoDestaqueDelivery = tamanhoTextoDestaqueDelivery;
		this.tamanhoTexto = tamanhoTexto;
		this.printerPrinolia = printerPrinolia;
		this.flagAlterarImpresso = flagAlterarImpresso;
		this.codigosVendaItemImpresso = codigosVendaItemImpresso;
		this.objJSON = objJSON;
	}
	public void impressaoTermica() {
		try {
			if (text != null && !text.trim().equals("")) {
				try {
					// Every non-blank print waits 500 ms first; an interrupt is printed and the
					// print continues.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Converts HTML line breaks to printer newlines, e.g. "A<br>B" becomes "A\nB", and
				// stores the result back in the field.
				this.text = this.text.replace("<br>", "\n");

				if (logo) {
					if (Constantes.logoCliente.exists()) {
						Drawable d;
						try {
							if (Constantes.logoCliente != null && Constantes.logoCliente.exists()) {
								d = Drawable.createFromPath(Constantes.logoCliente.getPath());
							} else {
								d = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// If loading the client logo fails, the app's own brand image is used
							// instead.
							d = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
						}
						// Negative logo sizes are replaced by 300×200 and written back to
						// Constantes, so later prints use those values too.
						if (Constantes.widthImpressaoLogo < 0 || Constantes.heightImpressaoLogo < 0) {
							Constantes.widthImpressaoLogo = 300;
							Constantes.heightImpressaoLogo = 200;
						}
						// The cast requires the drawable to be a BitmapDrawable.
						Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
						bitmap = FuncoesGlobal.scaleBitmap(bitmap, Constantes.widthImpressaoLogo, Constantes.heightImpressaoLogo);
						// The printer takes images by path, so the scaled logo is printed from a file.
						File arquivoLogo = new File(Constantes.getPathImagemCliente(), "logo_impressao_tectoy.png");
						// The try-with-resources closes the file before its path is sent to the
						// printer.
						try (FileOutputStream out = new FileOutputStream(arquivoLogo)) {
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						}
						Constantes.imprimirTecToyBMP(arquivoLogo.getPath());
					}
				}
			// The text is followed by two blank lines before the QR code.
			Constantes.imprimirTextoTectoy(this.text + "\n\n");
				try {
					if (strQrCode != null && !strQrCode.equals("")) {
						if(text.isEmpty()){
							String comandoNovoTamanhoQrCode = "\u001ba1" + strQrCode;
							Constantes.imprimirQrCodeTecToy(comandoNovoTamanhoQrCode);
						}else{
							String comandoNovoTamanhoQrCode = "\u001ba1" + strQrCode;
							Constantes.imprimirQrCodeTecToy(comandoNovoTamanhoQrCode);
						}
					}
					// Four line feeds separate the QR code from the delivery highlight text.
					Constantes.imprimirTextoTectoy("\n\n\n\n");
					Constantes.imprimirTextoTectoy(textoDestaqueDelivery);
				} catch (Exception e) {
					e.printStackTrace();
					// A QR or highlight failure still sets imprimidoSucesso to true and imprimindo
					// to false, because the main text has already been sent.
					FuncoesGlobal.imprimidoSucesso = true;
					FuncoesGlobal.imprimindo = false;
				}
			}
			// Runs after every call, including those with blank text.
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



}
