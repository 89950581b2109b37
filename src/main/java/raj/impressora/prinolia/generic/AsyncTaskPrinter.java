/*
 * Prints one receipt on a Prinolia printer from a background AsyncTask. doInBackground waits half
 * a second, then assembles a Receipt in a fixed order: header image or QR code, left-aligned body
 * text, optional highlight bitmap, optional note QR code and a partial cut. It sends the result
 * with printReceipt. The outcome is reported through the shared FuncoesGlobal.imprimidoSucesso and
 * imprimindo flags, which change only when a printer and non-blank text are present. After a
 * successful print it can pass the printed item codes to
 * FuncoesGlobal.atualizarImpressaoCozinhaPDV.
 */
package raj.impressora.prinolia.generic;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import br.com.prinolia.android.miniprinter.Alignment;
import br.com.prinolia.android.miniprinter.BitmapConverter;
import br.com.prinolia.android.miniprinter.FormattedText;
import br.com.prinolia.android.miniprinter.PrintedBitmap;
import br.com.prinolia.android.miniprinter.Printer;
import br.com.prinolia.android.miniprinter.PrinterCommands;
import br.com.prinolia.android.miniprinter.Receipt;
import br.com.prinolia.android.miniprinter.barcode.QRCode;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;

import rajtecnologia.pdv.R;

/**
 * Builds one Prinolia receipt from the text plus an optional header image, highlight and note QR
 * code, and prints it off the UI thread.
 */
public class AsyncTaskPrinter extends AsyncTask<Void, Void, Void> {

    private String text;
    /**
     * Stays 0 unless the longer constructor sets it; any positive value switches the body to
     * double width and height, and the number itself is not used as a size.
     */
    private float tamanhoTexto = 0.0f;
    /**
     * Empty by default, so only the longer constructor can add the note QR code at the end of the
     * receipt.
     */
    private String qrcodeNota = "";
    private final String strQrCode ;
    private final boolean logo;
    private final boolean destaqueDelivery;
    private final String textoDestaqueDelivery;
    private final float tamanhoTextoDestaqueDelivery;
    private final Printer printerPrinolia;
    private boolean flagAlterarImpresso = false;
    /**
     * Codes forwarded to atualizarImpressaoCozinhaPDV after a successful print when
     * flagAlterarImpresso is set; blank codes or the literal "null" skip the update.
     */
    private String codigosVendaItemImpresso = null;

    public AsyncTaskPrinter(String msg, String strQrCode, boolean logo, Printer printerPrinolia, boolean destaqueDelivery, String textoDestaqueDelivery, float tamanhoTextoDestaqueDelivery, boolean flagAlterarImpresso, String codigosVendaItemImpresso) {
        this.text = msg;
        this.strQrCode = strQrCode;
        this.logo = logo;
        this.destaqueDelivery = destaqueDelivery;
        this.textoDestaqueDelivery = textoDestaqueDelivery;
        this.tamanhoTextoDestaqueDelivery = tamanhoTextoDestaqueDelivery;
        this.printerPrinolia = printerPrinolia;
        this.flagAlterarImpresso = flagAlterarImpresso;
        this.codigosVendaItemImpresso = codigosVendaItemImpresso;
    }
    /**
     * Same as the shorter constructor, plus the body size switch and the note QR content.
     */
    public AsyncTaskPrinter(String msg, String strQrCode, boolean logo, Printer printerPrinolia, boolean destaqueDelivery, String textoDestaqueDelivery, float tamanhoTextoDestaqueDelivery, boolean flagAlterarImpresso, String codigosVendaItemImpresso, float tamanhoTextoQuantidadeImpressao, String qrcodeNota) {
        this.text = msg;
        this.strQrCode = strQrCode;
        this.logo = logo;
        this.destaqueDelivery = destaqueDelivery;
        this.textoDestaqueDelivery = textoDestaqueDelivery;
        this.tamanhoTextoDestaqueDelivery = tamanhoTextoDestaqueDelivery;
        this.tamanhoTexto = tamanhoTextoQuantidadeImpressao;
        this.printerPrinolia = printerPrinolia;
        this.flagAlterarImpresso = flagAlterarImpresso;
        this.codigosVendaItemImpresso = codigosVendaItemImpresso;
        this.qrcodeNota = qrcodeNota;
    }

    @Override
    protected void onPreExecute() {
        System.gc();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Null or blank text ends the task with only a log line, leaving the FuncoesGlobal flags
        // as they were.
        if (text != null && !text.trim().equals("")) {
            try {
                // The half-second pause runs before every print; an interrupt is only logged and
                // printing continues.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (printerPrinolia != null) {
                // HTML-style <br> markers in the text become newlines, so the printer breaks lines
                // there.
                text = text.replace("<br>", "\n");
                if(printerPrinolia != null) {
                    try {
                        Receipt receipt = new Receipt(3);
                        // Only one header is printed. With logo and a QR string,
                        // generateImageHeaderPrint builds one combined image. With logo and an
                        // existing client logo file, that file is scaled instead. Otherwise a
                        // non-empty QR string alone becomes a native QR barcode.
                        if (logo && strQrCode != null && !strQrCode.equals("")) {
                            Bitmap qrcodeBitMap = FuncoesGlobal.generateImageHeaderPrint(strQrCode, logo, Constantes.widthImpressaoLogo, Constantes.heightImpressaoLogo);
                            PrintedBitmap bitmapPrint = BitmapConverter.toPrint(qrcodeBitMap);

                            receipt.addCommand(PrinterCommands.getAlignmentCenter());
                            receipt.addBitmap(bitmapPrint);

                            System.gc();
                        } else if (logo && Constantes.logoCliente.exists()) {
                            Drawable d;
                            try {
                                // If the logo file cannot be decoded, the app's img_marca drawable
                                // is used instead; either way d is then cast to BitmapDrawable to
                                // get its pixels.
                                d = (Constantes.logoCliente != null && Constantes.logoCliente.exists() ? Drawable.createFromPath(Constantes.logoCliente.getPath()) : Constantes.getCtxAtual().getResources().getDrawable( R.drawable.img_marca));
                            }catch(Exception e){
                                e.printStackTrace();
                                d = Constantes.getCtxAtual().getResources().getDrawable( R.drawable.img_marca);
                            }

                            // tamanho padrao do logo quando nao configurado
                            if(Constantes.widthImpressaoLogo < 0 || Constantes.heightImpressaoLogo < 0){
                                // These defaults are written into the shared Constantes fields, so
                                // later prints see 300 by 200 too.
                                Constantes.widthImpressaoLogo = 300;
                                Constantes.heightImpressaoLogo = 200;
                            }

                            Bitmap qrcodeBitMap = FuncoesGlobal.scaleBitmap(((BitmapDrawable) d).getBitmap(), Constantes.widthImpressaoLogo, Constantes.heightImpressaoLogo);
                            PrintedBitmap bitmapPrint = BitmapConverter.toPrint(qrcodeBitMap);

                            receipt.addCommand(PrinterCommands.getAlignmentCenter());
                            receipt.addBitmap(bitmapPrint);
                        }else if (strQrCode != null && !strQrCode.equals("")) {
                            QRCode qrCode = new QRCode(strQrCode);
                            qrCode.setAlignment(Alignment.CENTER);
                            receipt.addBarcode(qrCode);
                        }

                        receipt.addCommand(PrinterCommands.getAlignmentLeft()); //alinhar para impressão padrao de texto

                        if(tamanhoTexto > 0) {
                            try {
                                // If building the formatted text fails, the same text is added
                                // unformatted so the receipt still prints.
                                FormattedText textoFormatado = new FormattedText(text);
                                textoFormatado.setDoubleHeightMode(true);
                                textoFormatado.setDoubleWidthMode(true);

                                receipt.addText(textoFormatado);
                            } catch (Exception e) {
                                e.printStackTrace();
                                receipt.addText(text);
                            }
                        }else {
                            receipt.addText(text);
                        }
                        // The highlight prints only when it is enabled, non-blank and has a
                        // positive size. It is rendered to a bitmap and centered, and any failure
                        // there is logged without stopping the print.
                        if(destaqueDelivery && textoDestaqueDelivery != null && !textoDestaqueDelivery.trim().equals("") && tamanhoTextoDestaqueDelivery > 0){
                            try {
                                receipt.addText("\n\n");
                                Bitmap bitmapTexto = FuncoesGlobal.generateDestaqueImpressao(Constantes.getCtxAtual(), textoDestaqueDelivery, tamanhoTextoDestaqueDelivery);
                                if(bitmapTexto != null){
                                    PrintedBitmap bitmapPrintTexto = BitmapConverter.toPrint(bitmapTexto);
                                    receipt.addCommand(PrinterCommands.getAlignmentCenter());
                                    receipt.addBitmap(bitmapPrintTexto);
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(qrcodeNota != null && !qrcodeNota.isEmpty()){
                            receipt.addText("\n");
                            QRCode qrCode = new QRCode(qrcodeNota);
                            qrCode.setAlignment(Alignment.CENTER);
                            receipt.addBarcode(qrCode);
                            receipt.addText("\n");
                        }

                        // The partial cut is added last, so it falls after every optional section.
                        receipt.addCommand(PrinterCommands.getPartialPaperCut());

                        printerPrinolia.printReceipt(receipt);

                        receipt.clear();
                        // The flags are set right after printReceipt returns, so an error in the
                        // later kitchen update does not turn a successful print into a failure.
                        FuncoesGlobal.imprimidoSucesso = true;
                        FuncoesGlobal.imprimindo = false;
                        System.out.println("[IMPRESSORA PRINOLIA REDE] => impressão realizada com sucesso.");
                        if(flagAlterarImpresso){
                            if(codigosVendaItemImpresso != null && !codigosVendaItemImpresso.trim().equals("") && !codigosVendaItemImpresso.trim().equals("null")){
                                try {
                                    FuncoesGlobal.atualizarImpressaoCozinhaPDV(Constantes.getCtxAtual(), Constantes.clienteConexao, codigosVendaItemImpresso);
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        System.out.println("[IMPRESSORA PRINOLIA REDE] => impressora com erro.");
                        // Any exception while building or printing the receipt lands here,
                        // clearing imprimindo and marking the print as failed.
                        FuncoesGlobal.imprimidoSucesso = false;
                        FuncoesGlobal.imprimindo = false;
                    }
                }
            }else{
                System.out.println("[IMPRESSORA PRINOLIA REDE] => impressora não conectada.");
            }
        }else{
            System.out.println("[IMPRESSORA PRINOLIA REDE] => texto não identificado.");
        }
        System.gc();
        return null;
    }
    @Override
    protected void onPostExecute(Void result) {
        System.gc();
        super.onPostExecute(result);
    }

}
