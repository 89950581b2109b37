/*
 * Prints text on an Epson printer, with an optional logo image before it. Each print call first
 * runs device discovery and opens the first device found into a static connection. It then builds
 * and sends a command buffer and closes the connection on every exit path.
 */
package raj.impressora;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.epson.eposprint.Builder;
import com.epson.eposprint.EposException;
import com.epson.eposprint.Print;
import com.epson.epsonio.DeviceInfo;
import com.epson.epsonio.EpsonIoException;
import com.epson.epsonio.Finder;

import raj.controller.Constantes;

import rajtecnologia.pdv.R;

public class ImpressoraEpson {


    private static final int SEND_TIMEOUT = 10 * 1000; //10seconds. 
    /**
     * Shared by all calls: set when a connection opens, and set back to null on close or when
     * opening fails.
     */
    private static Print printer;
    /**
     * Last non-null discovery result, reused when a later lookup returns null.
     */
    private static DeviceInfo[] mList = null;
	
    
    /**
     * Returns true only if the data was sent and the command buffer was then cleared. Failures are
     * shown to the user instead of being thrown.
     */
    public static boolean imprimirEpson(String mensagem,boolean logomarca){

    	abrirConexaoImpressora();
    	boolean	validacao = false;
    	final String PRINTER = "TM-m10";
    	final int LANG = 0;
    	int[] status = new int [1];
        int[] battery = new int [1];
    	// Holds the name of the builder step in progress, so the generic catch can report which
    	// step failed.
    	String method =  "";
    	Builder builder = null;
    	final int IMAGE_WIDTH_MAX = 512;
    	String msg = mensagem;
    	
    	
    	// begin build the command
    	try {
    		((Activity)Constantes.getCtxAtual()).getIntent();
    		method = "Builder";
    		builder = new Builder(PRINTER, LANG, Constantes.getCtxAtual());
    		
    		if(logomarca) {
    			method = "addImage";
        		Bitmap bitmap = ((BitmapDrawable)Constantes.getCtxAtual().getResources().getDrawable(R.drawable.login_geral)).getBitmap();
        		// Caps the logo width at 512 dots: a 600-wide bitmap prints 512 wide at its full
        		// height.
        		int width = Math.min(IMAGE_WIDTH_MAX, bitmap.getWidth());
        		int height = bitmap.getHeight();
        		builder.addImage(bitmap, 0, 0, width, height, 1);       
    		}
    		
    		// section 2 : add command to builder      		
    		method = "addTextFont";
    		builder.addTextFont(0);
    		
    		method = "addTextAlign";
    		builder.addTextAlign(0);
    		
    		method = "addTextLineSpace";
    		builder.addTextLineSpace(30);
    		
    		method = "addTextLang";
    		builder.addTextLang(0);

    		
    		method = "addTextSize";
    		builder.addTextSize(1,1);
    		
    		method = "addTextStyle";
    		builder.addTextStyle(0, 0, 0, 1);
    		
      		method = "addTextPosition";
    		builder.addTextPosition(0);
    		
    		method = "addText";
    		builder.addText(msg);
        	
            method = "addFeedUnit";
            builder.addFeedUnit(30);
    		method = "addCut";
    		builder.addCut(1);
    		
    		// section 5 : send print Data    		
            try {        	
    			Thread.sleep(500);
    								
    			// sendData fills the one-element status and battery arrays, which are then shown
    			// as the success report.
    			printer.sendData(builder, SEND_TIMEOUT, status, battery);
    			ShowMsgEPSON.showStatus(0 /* EPOSE_SUCCESS*/, status[0], battery[0], Constantes.getCtxAtual());				                      
    		}
            catch (EposException e) {  

            	// Send errors are reported with the printer and battery status carried by the
            	// exception.
            	ShowMsgEPSON.showStatus(e.getErrorStatus(), e.getPrinterStatus(), e.getBatteryStatus(), Constantes.getCtxAtual());  
            	fecharConexaoImpressora();
            	return validacao;
    		} 
    	}
    	catch (Exception e) {

    		ShowMsgEPSON.showException(e, method, Constantes.getCtxAtual());
    		fecharConexaoImpressora();
    		return validacao;
    	}
        
        
        try {  
        	builder.clearCommandBuffer();        	
        }
        catch (Exception e) {
 
        	fecharConexaoImpressora();
        	return validacao;
        }
              	fecharConexaoImpressora();
        
    	// Flips the still-false flag to true, the only route that reports success.
    	return validacao=!validacao;
    }
    
    
    
    /**
     * Starts discovery, waits one second, then closes any old connection and opens a new Print on
     * the first listed device. If opening throws, printer stays null and the error is shown.
     */
    private static void abrirConexaoImpressora(){
        try{
            Finder.start(Constantes.getCtxAtual(), 259, null);
        }        
		catch (EpsonIoException e) {
			
			e.printStackTrace();
		}                                     
        // In any synchronization mechanism, wait for detection of the device.
		DeviceInfo[] list = null;
		try {
    		Thread.sleep(1000);
			list = Finder.getDeviceInfoList(-2);
		} catch (EpsonIoException e) {
			// A failed lookup leaves list null, so mList keeps its previous value.
			e.getStatus();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
        if (null != list) {
            mList = list;
        }
        fecharConexaoImpressora();
        Print p = new Print(Constantes.getCtxAtual());
        printer = p;
        // Open device
        try {

        	DeviceInfo targetDeviceInfo = mList[0];
			if (null == targetDeviceInfo) {
				return;
			}	
		    printer.openPrinter(2, targetDeviceInfo.getDeviceName(), 0, 1000);
		}    
		catch (Exception e) {
			printer = null;						
			ShowMsgEPSON.showException(e, "openPrinter", Constantes.getCtxAtual());
			return;
		}
    }
    
    
    /**
     * Best-effort close: printer ends up null whether or not closePrinter throws.
     */
    private static void fecharConexaoImpressora() {

    	try {
    		if (printer != null) {
    			printer.closePrinter();
    			printer = null;
    		}
    	}
    	catch (Exception e) {
    		
    		printer = null;  
    	}
    }
   
  
    // Width constants
    static final int IMAGE_WIDTH_MAX = 512;
}
