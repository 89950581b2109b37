/*
 * Holds a network printer's model, MAC, IP, mask, gateway and port. The values come either from a
 * raw reply buffer or from caller arguments that are checked first. The package-private
 * constructor passes the bytes to parseConfiguration, which reads fixed-offset fields after a
 * model-name prefix and formats them through the private helpers. The public constructor checks
 * each argument in turn, logging and throwing on the first failure; it leaves mask null and
 * gateway empty.
 */
package br.com.prinolia.android.miniprinter;

import android.util.Log;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * It contains a set of methods to get values from a network printer
 */
public class NetworkPrinterInfo {
	private String macAddress;
	private String ipAddress;
	private String mask;
	private String gateway;
	private int port;
	private PrinterModel model;

	NetworkPrinterInfo(byte[] rawData, PrinterModel printerModel) {
		// The model-name prefix is 9 bytes when the model code is 2500, otherwise 11, and every
		// field offset below is shifted by it.
		this.parseConfiguration(rawData, printerModel, printerModel.getCode() == 2500 ? 9 : 11);
	}
	
	public NetworkPrinterInfo(PrinterModel model, String ipAddress, int port, String macAddress) throws IllegalArgumentException {
		if (model == null) {
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Printer model is null");
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			// The exception is logged together with the calling method's name before it is thrown,
			// so the failure appears in the log under this tag.
			Log.e("BemaMiniprinterAndroid", "[NetworkPrinterInfo] [" + stackTrace[2].getMethodName() + "] ", illegalArgumentException);
			throw illegalArgumentException;
		}

		if (ipAddress == null || ipAddress.isEmpty()){
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("IP address is null or empty");
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			Log.e("BemaMiniprinterAndroid", "[NetworkPrinterInfo] [" + stackTrace[2].getMethodName() + "] ", illegalArgumentException);
			throw illegalArgumentException;
		} else if (!Pattern.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)", ipAddress)){
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("IP address format is invalid");
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			Log.e("BemaMiniprinterAndroid", "[NetworkPrinterInfo] [" + stackTrace[2].getMethodName() + "] ", illegalArgumentException);
			throw illegalArgumentException;
		}

		// Port 0 is accepted; only values outside 0 to 65535 are rejected.
		if (port < 0 || port > 65535) {
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Port out of range");
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			Log.e("BemaMiniprinterAndroid", "[NetworkPrinterInfo] [" + stackTrace[2].getMethodName() + "] ", illegalArgumentException);
			throw illegalArgumentException;
		}

		if (macAddress == null || macAddress.isEmpty()) {
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("MAC address is null or invalid");
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			Log.e("BemaMiniprinterAndroid", "[NetworkPrinterInfo] [" + stackTrace[2].getMethodName() + "] ", illegalArgumentException);
			throw illegalArgumentException;
		} else if (!Pattern.matches("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}", macAddress)){
			IllegalArgumentException illegalArgumentException = new IllegalArgumentException("MAC address format is invalid");
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			Log.e("BemaMiniprinterAndroid", "[NetworkPrinterInfo] [" + stackTrace[2].getMethodName() + "] ", illegalArgumentException);
			throw illegalArgumentException;
		}
		
		this.model = model;
		this.ipAddress = ipAddress;
		this.port = port;
		this.macAddress = macAddress;
		this.gateway = "";
	}

	/**
	 * After the offset, the layout is MAC at bytes 0–5, bytes 6–7 unused, IP at 8–11, mask at
	 * 12–15, gateway at 16–19 and port at 20–21. A buffer shorter than offset+22 gives zero-padded
	 * fields, and a start index past its end throws.
	 */
	private void parseConfiguration(byte[] rawData, PrinterModel printerModel, int offset) {
		this.model = PrinterModel.getModelFromFoundResponse(new String(rawData, 0, offset));

		//Parsing mac address
		this.macAddress = formatMacAddress(Arrays.copyOfRange(rawData, offset, 6 + offset), ':');

		//Parsing IP address
		this.ipAddress = formatIpAddress(Arrays.copyOfRange(rawData, 8 + offset, 12 + offset));

		//Parsing mask
		this.mask = formatIpAddress(Arrays.copyOfRange(rawData, 12 + offset, 16 + offset));

		//Parsing gateway
		this.gateway = formatIpAddress(Arrays.copyOfRange(rawData, 16 + offset, 20 + offset));

		//Parsing port
		byte[] endian = Arrays.copyOfRange(rawData, 20 + offset, 22 + offset);
		// The 2500 model sends the port high byte first, so the bytes are swapped in place for
		// readPort's low-byte-first read: 0x23,0x8C becomes 0x8C,0x23, which gives 0x238C = 9100.
		if (printerModel.getCode().equals(Integer.valueOf(2500))) {
			reverseBytes(endian);
		}
		this.port = readPort(endian);
		
	}	
	
	/**
	 * Gets the printer mac address
	 * 
	 * @return Printer's mac address
	 */
	public String getMacAddress() {
		return macAddress;
	}
	
	/**
	 * Gets the printer IP address
	 * 
	 * @return Printer's IP address
	 */
	public String getIpAddress() {
		return ipAddress;
	}
	
	/**
	 * Gets the printer mask
	 * 
	 * @return Printer's mask
	 */
	public String getMask() {
		return mask;
	}
	
	/**
	 * Gets the printer gateway
	 * 
	 * @return Printer's gateway
	 */
	public String getGateway() {
		return gateway;
	}
	
	/**
	 * Gets the printer port in binary as integer
	 * 
	 * @return Printer's port
	 */
	public int getPort() {
		return port;
	}
	
	/**
	 * Gets the printer model
	 * 
	 * @return Printer's model
	 */
	public PrinterModel getModel() {
		return model;
	}
	
	/**
	 * Gets the printer model as string
	 * 
	 * @return Printer's model
	 */
	public String getModelString() {
		return model.name();
	}
	
	@Override
	public String toString() {
		return this.getModelString() + " IP: " + this.getIpAddress() + " Port: " + this.getPort() + " MAC: " + this.getMacAddress();
	}
	
	private int readPort(byte[] bytePort) {
		// The & 0xFF stops sign extension, since a byte of 0x8C would otherwise read as -116 and
		// corrupt the port.
		return (bytePort[0] & 0xFF) | ((bytePort[1] & 0xFF) << 8);
	}
	
	private String formatIpAddress(byte[] rawIpAddress) {
		String ipFormatted = "";
		int length = rawIpAddress.length;
		for (byte ipByte : rawIpAddress) {
			ipFormatted += (ipByte & 0xFF);
			length--;
			if (length > 0) {
				ipFormatted += ".";
			}
		}	
		return ipFormatted;
	}
	
	private String formatMacAddress(byte[] macAddress, char delimiter) {
		StringBuilder sb = new StringBuilder();
		int length = macAddress.length;
		for (byte macByte: macAddress) {
			// %X treats a negative byte as unsigned, so -1 prints as "FF" and 0x0A as "0A".
			sb.append(String.format("%02X", macByte));
			length--;
			if (length > 0) {
				sb.append(delimiter);
			}
		}		
		
		return sb.toString();
	}
	
	/**
	 * Swaps the outer elements and works inward, changing the caller's array; the returned
	 * reference is that same array.
	 */
	private byte[] reverseBytes(byte[] bytes) {
		int i = 0, j = bytes.length -1;
		byte tmp;
		
		while(i < j) {
			tmp = bytes[i];
			bytes[i] = bytes[j];
			bytes[j] = tmp;
			
			i++;
			j--;
		}
		
		return bytes;
	}
}
