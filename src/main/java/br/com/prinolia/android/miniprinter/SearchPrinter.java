package br.com.prinolia.android.miniprinter;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides methods to find network printer
 *
 */
public class SearchPrinter {

	/**
	 * Used only to reach WifiManager when computing the broadcast address.
	 */
	private Context context;

	/**
	 * Construct SearchPrinter class.
	 * @param context The Application context is needed to get broadcast address and device information information.
	 */
	public SearchPrinter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Get all printers from all printer models.<br>
	 * In case of multiple printers translucent the network is actually the same, you can use {@link NetworkPrinterInfo#getMacAddress()} to identify the printers.
	 * @return A generic list containing printer information {@link NetworkPrinterInfo#getMacAddress()}, {@link NetworkPrinterInfo#getModel()}, {@link NetworkPrinterInfo#getIp()}, {@link NetworkPrinterInfo#getSerialNumber()}, {@link NetworkPrinterInfo#getGateway()}, {@link NetworkPrinterInfo#getNetMask()}, {@link NetworkPrinterInfo#getDns1()}, {@link NetworkPrinterInfo#getDns2()}, {@link NetworkPrinterInfo#getFirmwareVersion()}
	 */
	public List<NetworkPrinterInfo> findAll()
	{
		// Every discover call blocks until a 5000 ms receive timeout, so this method takes at
		// least about 20 seconds. Android forbids network calls on the main thread, so call it
		// from a background thread.
		List<NetworkPrinterInfo> printersBaseHub = new ArrayList<NetworkPrinterInfo>();
		List<NetworkPrinterInfo> printers = new ArrayList<NetworkPrinterInfo>();
		List<NetworkPrinterInfo> discoverResult = new ArrayList<NetworkPrinterInfo>();

		discoverResult = discover(PrinterModel.MP4200THHUB);
		printersBaseHub.addAll(discoverResult);

		discoverResult = discover(PrinterModel.MP4200TH);
		printers.addAll(discoverResult);

		//Remove duplicate printers
		if((printers.size() > 0) && (printersBaseHub.size() > 0))
		{
			// A printer seen both as a hub and as an MP4200TH is kept only as the hub entry. MAC
			// addresses are compared case-insensitively, and a null MAC throws
			// NullPointerException.
			String macHub;
			String mac4200TH;

			for(int i = 0; i < printersBaseHub.size(); i++)
			{
				macHub = printersBaseHub.get(i).getMacAddress().toUpperCase();
				for(int j = 0; j < printers.size(); j++)
				{
					mac4200TH = printers.get(j).getMacAddress().toUpperCase();
					if(macHub.equals(mac4200TH))
					{
						// Breaking right after the removal avoids the shifted index. Only the
						// first matching MP4200TH entry per hub is removed.
						printers.remove(j);
						break;
					}
				}
			}
		}
		// The final order is the remaining MP4200TH entries, then hubs, then MP5100TH, then
		// MP100STH.
		printers.addAll(printersBaseHub);

		discoverResult = discover(PrinterModel.MP5100TH);
		printers.addAll(discoverResult);

		discoverResult = discover(PrinterModel.MP100STH);
		printers.addAll(discoverResult);

		return printers;
	}

	/**
	 * Get all printers from a specific model.
	 * @param model {@link PrinterModel} to discovery.
	 * @return A generic list containing printer information {@link NetworkPrinterInfo#getMacAddress()}, {@link NetworkPrinterInfo#getModel()}, {@link NetworkPrinterInfo#getIp()}, {@link NetworkPrinterInfo#getSerialNumber()}, {@link NetworkPrinterInfo#getGateway()}, {@link NetworkPrinterInfo#getNetMask()}, {@link NetworkPrinterInfo#getDns1()}, {@link NetworkPrinterInfo#getDns2()}, {@link NetworkPrinterInfo#getFirmwareVersion()}
	 */
	public List<NetworkPrinterInfo> find(PrinterModel model)
	{
		List<NetworkPrinterInfo> printers = new ArrayList<NetworkPrinterInfo>();
		List<NetworkPrinterInfo> discoverResult = new ArrayList<NetworkPrinterInfo>();

		if (model == null)
		{
			IllegalArgumentException ex = new IllegalArgumentException("Printer model parameter is null");
			String source = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			Log.d("BemaMiniprinterAndroid", "[SearchPrinter] " + source, ex);
			throw ex;
		}

		discoverResult = discover(model);
		printers.addAll(discoverResult);

		return printers;
	}

	/**
	 * Get one printer from a specific model and MAC address.
	 * @param model {@link PrinterModel} to discovery.
	 * @param macAddress Target printer MAC address.
	 * @return A printer {@link NetworkPrinterInfo#getMacAddress()}, {@link NetworkPrinterInfo#getModel()}, {@link NetworkPrinterInfo#getIp()}, {@link NetworkPrinterInfo#getSerialNumber()}, {@link NetworkPrinterInfo#getGateway()}, {@link NetworkPrinterInfo#getNetMask()}, {@link NetworkPrinterInfo#getDns1()}, {@link NetworkPrinterInfo#getDns2()}, {@link NetworkPrinterInfo#getFirmwareVersion()}
	 */
	public NetworkPrinterInfo find(PrinterModel model, String macAddress) throws IllegalArgumentException
	{
		if (model == null)
		{
			IllegalArgumentException ex = new IllegalArgumentException("Printer model parameter is null");
			String source = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			Log.d("BemaMiniprinterAndroid", "[SearchPrinter] " + source, ex);
			throw ex;
		}

		if (macAddress == null || macAddress.isEmpty())
		{
			IllegalArgumentException ex = new IllegalArgumentException("macAddress parameter is empty or null");
			String source = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			Log.d("BemaMiniprinterAndroid", "[SearchPrinter] " + source, ex);
			throw ex;
		}

		// This runs a full discovery for the model. It returns the first MAC match, or null if
		// nothing matches.
		List<NetworkPrinterInfo> discoverResult = find(model);
		int size = discoverResult.size();
		NetworkPrinterInfo printerInfo = null;

		if(size > 0)
		{
			Iterator<NetworkPrinterInfo> it = discoverResult.iterator();

			while(it.hasNext())
			{
				NetworkPrinterInfo candidate = it.next();

				if(candidate.getMacAddress().toUpperCase().equals(macAddress.toUpperCase()))
				{
					printerInfo = candidate;
					break;
				}
			}
		}

		return printerInfo;
	}

	/**
	 * Get one printer from all printer models and MAC address.
	 * @param macAddress Target printer MAC address.
	 * @return A printer {@link NetworkPrinterInfo#getMacAddress()}, {@link NetworkPrinterInfo#getModel()}, {@link NetworkPrinterInfo#getIp()}, {@link NetworkPrinterInfo#getSerialNumber()}, {@link NetworkPrinterInfo#getGateway()}, {@link NetworkPrinterInfo#getNetMask()}, {@link NetworkPrinterInfo#getDns1()}, {@link NetworkPrinterInfo#getDns2()}, {@link NetworkPrinterInfo#getFirmwareVersion()}
	 */
	public NetworkPrinterInfo find(String macAddress) throws IllegalArgumentException
	{
		if (macAddress == null || macAddress.isEmpty())
		{
			IllegalArgumentException ex = new IllegalArgumentException("macAddress parameter is empty or null");
			String source = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			Log.d("BemaMiniprinterAndroid", "[SearchPrinter] " + source, ex);
			throw ex;
		}

		// Because findAll removed MP4200TH duplicates of hubs, a MAC seen under both models is
		// returned as the hub entry.
		List<NetworkPrinterInfo> discoverResult = findAll();

		Iterator<NetworkPrinterInfo> it = discoverResult.iterator();
		NetworkPrinterInfo printerInfo = null;

		int size = discoverResult.size();

		if(size > 0)
		{
			while(it.hasNext())
			{
				NetworkPrinterInfo candidate = it.next();

				if(candidate.getMacAddress().toUpperCase().equals(macAddress.toUpperCase()))
				{
					printerInfo = candidate;
					break;
				}
			}
		}

		return printerInfo;
	}

	/**
	 * Discover printers in the network based on a printer model.
	 * @param model Printer model.
	 * @return List of printers found in the network.
	 */
	private List<NetworkPrinterInfo> discover(PrinterModel model)
	{
		List<NetworkPrinterInfo> printers = new ArrayList<NetworkPrinterInfo>();
		DatagramSocket datagramSocket = null;
		try
		{
			// The socket binds local port 5001. If another socket already holds that port,
			// creation fails, the catch below handles it, and an empty list is returned.
			int discoverPort = 5001;
			datagramSocket = new DatagramSocket(discoverPort);
			datagramSocket.setBroadcast(true);
			datagramSocket.setSoTimeout(5000);

			//Find printers
			DatagramPacket packet = new DatagramPacket(model.getFindRequest().getBytes(), model.getFindRequest().length(), getBroadcastAddress(), 1460);
			// The request is broadcast to port 1460. Its length comes from String.length(), which
			// matches the byte count only for single-byte characters, as in all model request
			// strings.
			datagramSocket.send(packet);

			//Collect replies until a receive times out after 5000 millis
			while(datagramSocket.isBound())
			{
				// A fresh 34-byte buffer is made for each reply because res.getData() returns this
				// same array, which is then handed on. Longer datagrams are cut to 34 bytes.
				byte[] buf = new byte[34];
				DatagramPacket res = new DatagramPacket(buf, buf.length);
				datagramSocket.receive(res);
				// Every reply is tagged with the requested model; the reply content is not checked
				// against it here.
				NetworkPrinterInfo printer = new NetworkPrinterInfo(res.getData(), model);
				printers.add(printer);
			}

			datagramSocket.close();
		}
		catch (Exception e)
		{
			// The receive timeout that normally ends the loop also lands here, so the printers
			// gathered so far are still returned.
			if (datagramSocket != null && datagramSocket.isBound())
			{
				datagramSocket.close();
			}
		}

		return printers;
	}

	/**
	 * Get the broadcast address.
	 * @return Broadcast address.
	 * @throws IOException
	 */
	private InetAddress getBroadcastAddress() throws IOException
	{
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();

		// Without DHCP information the method returns null instead of an address.
		if (dhcp == null)
			return null;

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		// The first octet is held in the lowest byte, so quads[0] takes bits 0–7.
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);


		return InetAddress.getByAddress(quads);
	}
}
