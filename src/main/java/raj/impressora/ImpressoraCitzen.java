/*
 * Sends one message to a Citizen printer over USB: centred text plus two newlines, a paper cut,
 * all inside an open/close transaction. Connection and transaction errors appear as toasts, and it
 * returns true whenever the connection succeeded.
 */
package raj.impressora;

import android.hardware.usb.UsbDevice;

import com.citizen.sdk.ESCPOSPrinter;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;

public class ImpressoraCitzen {

    public static boolean imprimirCitzen(String mensagem){

    	boolean	validacao = false;
    	int result = 0;
    	final int lineFit = -4;
    	final int textAlignCenter = 1;
    	
    	ESCPOSPrinter posPtr = new ESCPOSPrinter();
    	String encoding = "ISO-8859-1";
	    posPtr.setContext(Constantes.getCtxAtual());
	    
	    // porta USB
	    result = posPtr.connect(3, (UsbDevice) null);
	    if (result == 0) {
	        posPtr.setEncoding(encoding);
	        // abre a transacao
	        posPtr.transactionPrint(11);
			posPtr.printText(mensagem+"\n"+"\n", textAlignCenter, 0, 0);
			posPtr.cutPaper(lineFit);
    	 	// close transaction
			result = posPtr.transactionPrint(12);
			// disconnect from printer
			posPtr.disconnect();
			// A nonzero close result only raises a toast, and the method still returns true.
			if (result != 0) {
				
				FuncoesGlobal.showToast("Transaction Error : "+Integer.toString(result));
			}
			
			validacao = true;
	        
	    } else {
	    	
	    	FuncoesGlobal.showToast("Connect or Printer Error : "+Integer.toString(result));
	    }
		
		
		return validacao;
    }
}
