/*
 * Sends byte commands to a network printer, opening and closing a connection on each call and
 * optionally reading a reply of fixed size. If transmit cannot connect, it searches for the
 * printer by model and MAC address and stores the connection to the address it finds, so later
 * calls use that address. Before each command it polls the printer status through waitForReady and
 * then writes the command in slices of 4096 bytes. Replies come from readResponse, whose deadline
 * restarts after each chunk that arrives.
 */
package br.com.prinolia.android.miniprinter;

import android.content.Context;
import android.util.Log;

import br.com.prinolia.android.miniprinter.exception.ConnectionException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Arrays;

class Transmitter {

	private static final String LOG_TAG = "BemaMiniprinterAndroid";

	/**
	 * Replaced when the printer is found at a new address; each transmit call reuses it and
	 * disconnects it at the end.
	 */
	private NetworkConnection connection;
	private Context context;
	private NetworkPrinterInfo printerInfo;
	/**
	 * Milliseconds, used for every write and read and as the reply deadline in readResponse.
	 */
	private int timeout;

	Transmitter(final Context context, final NetworkPrinterInfo printerInfo, final int timeout) {
		this.context = context;
		this.printerInfo = printerInfo;
		this.connection = new NetworkConnection(printerInfo.getIpAddress(), printerInfo.getPort());
		this.timeout = timeout;
	}

	void setTimeout(final int timeout) {
		this.timeout = timeout;
	}

	byte[] transmit(final int bytesToRead, final byte[]... command) throws ConnectionException {
		String methodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";

		// Locking the instance keeps concurrent calls from interleaving connect, writes and
		// disconnect on the shared connection.
		synchronized (Transmitter.this) {
			try {

				if ((command == null) || (command.length == 0)) {
					throw new IllegalArgumentException("command is null or empty");
				}

				try {
					// tries to connect to the printer
					this.connection.connect();

				} catch (final IOException e1) {

					// connection failed, search for the printer by model and MAC address
					SearchPrinter sp = new SearchPrinter(this.context);
					PrinterModel modelName = this.printerInfo.getModel();
					String macAddress = this.printerInfo.getMacAddress();

					Log.d(LOG_TAG, "[Transmission] " + methodName + "Searching printer model: " + modelName + " mac: " + macAddress);
					NetworkPrinterInfo npi = sp.find(modelName, macAddress);

					if (npi == null) {
						Log.d(LOG_TAG, "[Transmission] " + methodName + "Printer not found. Throwing connectionException");
						throw new ConnectionException(e1.getMessage(), e1.getCause());
					} else {
						// Printer found, new IP address. Trying to connect...
						this.connection = new NetworkConnection(npi.getIpAddress(), npi.getPort());
						Log.d(LOG_TAG, "[Transmission] " + methodName + "Printer found. New IP address: " + npi.getIpAddress());
						this.connection.connect();
					}
				}

				int count;
				for (final byte[] bytes : command) {

					try {
						// waiting until printer is ready for the new write command
						this.waitForReady();

						for (int c = 0; c < bytes.length; c += count) {
							// Example: a 10000-byte command goes out as slices of 4096, 4096 and
							// 1808 bytes.
							count = Math.min(bytes.length, c + 4096) - c;

							this.connection.write(Arrays.copyOfRange(bytes, c, c + count), this.timeout);
						}

					} catch (final SocketException se) {
						// After a socket error, waits 500 ms, reconnects and resends the whole
						// command in a single write, skipping waitForReady; a second failure ends
						// the call as ConnectionException.
						try {
							Thread.sleep(500L);

						} catch (final InterruptedException ie) {
						}

						// reset connection
						Log.d(LOG_TAG, "[Transmission] " + methodName + "Writing error. Resetting connection and trying again...");
						this.connection.disconnect();
						this.connection.connect();
						this.connection.write(bytes, this.timeout);
					}
				}

				// A bytesToRead of zero or less means no reply is expected, so null is returned.
				return ((bytesToRead <= 0) ? null : this.readResponse(bytesToRead));

			} catch (final IOException e) {
				throw new ConnectionException(e.getMessage(), e.getCause());

			} finally {
				try {
					// Runs on success and on failure, so each call opens and closes its own
					// connection.
					this.connection.disconnect();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads chunks until bytesToRead bytes have arrived; a read of zero bytes sleeps 5 ms and
	 * retries until no data has come for timeout ms.
	 */
	private byte[] readResponse(final int bytesToRead) throws ConnectionException {

		int totalRead = 0;
		final int chunkSize = 1024;
		final byte[] chunk = new byte[chunkSize];
		final ByteBuffer buf = ByteBuffer.allocate(chunkSize);

		long startTime = System.currentTimeMillis() + this.timeout;

		while (true) {
			int read = 0;

			try {
				read = this.connection.read2(chunk, this.timeout);

			} catch (final IOException e) {
				String methodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";
				Log.e(LOG_TAG, "[Transmission] " + methodName + "Port reading error. ", e);
				throw new ConnectionException(e.getMessage(), e.getCause());
			}

			if (read > 0) {
				// reset the timeout after every successful read
				startTime = System.currentTimeMillis() + this.timeout;

				buf.put(chunk, 0, read);
				totalRead += read;
			}

			// A partial positive read loops straight back; a read that completes the reply, or any
			// nonzero count that is not positive, sleeps once and exits below.
			if ((read > 0) && (totalRead != bytesToRead)) {
				continue;
			}

			try {
				Thread.sleep(5L);
			} catch (final InterruptedException ie) {
				Thread.currentThread().interrupt();
			}

			if ((read != 0) || (totalRead >= bytesToRead) || (startTime <= System.currentTimeMillis())) {
				break;
			}
		}

		// Example: waitForReady asks for 5 bytes; if 3 arrive and then nothing for timeout ms,
		// this throws.
		if (totalRead < bytesToRead) {
			final ConnectionException ce = new ConnectionException("Reading timeout");
			String methodName = "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "] ";

			Log.e(LOG_TAG, "[Transmission] " + methodName, ce);

			throw ce;
		}

		return Arrays.copyOf(buf.array(), totalRead);
	}

	private void waitForReady() throws IOException {
		// polls the printer status until the printer reports it is ready

		do {
			// sends the status command to the printer
			this.connection.write(PrinterCommands.getPrinterStatus(), this.timeout);

			// now, read the response
			byte[] response = this.readResponse(5);

			if ((response != null) && (response.length > 0)) {
				// keep polling while both status bits 0x60 are set
				int status = response[0];

				// Example: a first byte of 0x6F masks to 0x60 and polling continues; 0x4F masks to
				// 0x40 and the printer counts as ready.
				if ((status & 0x60) != 96) {
					break;
				}
			}

			try {
				Thread.sleep(50L);
			} catch (final InterruptedException ie) {
				Thread.currentThread().interrupt();
				throw new InterruptedIOException("Interrupted while waiting for printer");
			}

		} while (true);
	}
}
