/*
 * Holds one TCP socket to a fixed host and port. Callers connect first, then write bytes and read
 * replies with read2, then disconnect; write and read2 throw IOException while the socket is null
 * or closed. connect creates the socket and disconnect closes and nulls it, so one instance can
 * reconnect.
 */
package br.com.prinolia.android.miniprinter;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

class NetworkConnection {
	private Socket socket = null;
	private String host = null;
	private int port = 0;
	/**
	 * Only read2 synchronizes on this, so concurrent read2 calls on one instance take turns; write
	 * and connect do not take it.
	 */
	private Object lock = new Object();

	NetworkConnection(String ip, int port) {
		this.host = ip;
		this.port = port;
	}

	public boolean isClosed() {
		if (this.socket == null)
			return true;

		return this.socket.isClosed();
	}

	void connect() throws IOException {
		if (this.socket == null || this.socket.isClosed()) {
			try {
				// If this constructor throws, the field keeps its previous null or closed socket,
				// so isClosed still reports true.
				this.socket = new Socket(this.host, this.port);
				socket.setReceiveBufferSize(10240);
			}
			catch (IOException ex) {
				String source = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
				Log.e("BemaMiniprinterAndroid", "[NetworkConnection] " + source + "Error connecting to " + host + ":" + port, ex);
				throw ex;
			}
		}
	}

	void disconnect() throws IOException {
		if (this.socket != null)
		{
			socket.close();
			// Nulling after close lets a later connect open a fresh socket.
			socket = null;
		}
	}

	void write(byte[] msg, int timeOut) throws IOException {
		// Before connect, and after disconnect, socket is null and counts as closed.
		if (isClosed())
		{
			IOException ex = new IOException("The IP connection is closed");
			String source = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			Log.e("BemaMiniprinterAndroid", "[NetworkConnection] " + source + "Error writing bytes to ip connection " + host + ":" + port, ex);
			throw ex;
		}

		// Failures setting the timeout, getting the stream or writing are logged and rethrown
		// unchanged; the socket is not closed here.
		try {
			socket.setSoTimeout(timeOut);
			OutputStream os = socket.getOutputStream();
			os.write(msg);
			os.flush();
		}
		catch(Exception ex) {
			String source = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			Log.d("BemaMiniprinterAndroid", "[NetworkConnection] " + source + "Error writing bytes to ip connection " + host + ":" + port, ex);
			throw ex;
		}
	}

	/**
	 * Reads at most in.length bytes in one call and returns the count read, or -1 at end of
	 * stream; a timeout throws SocketTimeoutException instead of returning.
	 */
	int read2(byte[] in, int timeout) throws IOException, IllegalArgumentException {
		int result = -1;

		if (in == null || in.length == 0) {
			IllegalArgumentException ex = new IllegalArgumentException("Invalid input buffer length. The input buffer must be greater than 0");
			String source = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			Log.e("BemaMiniprinterAndroid", "[NetworkConnection] " + source, ex);
			throw ex;
		}

		// Zero passes this check, and a zero SO_TIMEOUT makes the read wait without limit.
		if (timeout < 0) {
			IllegalArgumentException ex = new IllegalArgumentException("Invalid timeout parameter. The timeout must be greater than 0");
			String source = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			Log.e("BemaMiniprinterAndroid", "[NetworkConnection] " + source, ex);
			throw ex;
		}

		if(isClosed()) {
			IOException ex = new IOException("The IP connection is closed");
			String source = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
			Log.e("BemaMiniprinterAndroid", "[NetworkConnection] " + source, ex);
			throw ex;
		}

		socket.setSoTimeout(timeout);
		synchronized(lock) {
			socket.setReceiveBufferSize(in.length);
			result = socket.getInputStream().read(in);
		}

		return result;
	}
}
