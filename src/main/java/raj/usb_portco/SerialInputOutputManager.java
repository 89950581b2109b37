package raj.usb_portco;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Runs the read/write loop of an open UsbSerialPort on the thread that runs it (e.g. an
 * ExecutorService): what arrives is handed to Listener.onNewData, and what writeAsync queued is
 * written between reads. stop() ends the loop after the current read; an error ends it too and is
 * reported to Listener.onRunError.
 */
public class SerialInputOutputManager implements Runnable {

    public enum State { STOPPED, RUNNING, STOPPING }

    public interface Listener {
        /** Called on the loop's thread with the bytes just read. */
        void onNewData(byte[] data);

        /** Called on the loop's thread when the loop stops because of an error. */
        void onRunError(Exception e);
    }

    private static final int TIMEOUT_LEITURA = 200;
    private static final int TIMEOUT_ESCRITA = 2000;

    private final UsbSerialPort port;
    private final Listener listener;
    private final byte[] bufferLeitura = new byte[4096];
    private final ByteArrayOutputStream pendentes = new ByteArrayOutputStream();
    private State state = State.STOPPED;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    /**
     * Queues data; it is written by the loop after its next read (within about 200 ms while it
     * runs).
     */
    public void writeAsync(byte[] data) {
        synchronized (pendentes) {
            pendentes.write(data, 0, data.length);
        }
    }

    public synchronized State getState() {
        return state;
    }

    public synchronized void stop() {
        if (state == State.RUNNING) {
            state = State.STOPPING;
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            if (state != State.STOPPED) {
                throw new IllegalStateException("SerialInputOutputManager já está em execução");
            }
            state = State.RUNNING;
        }
        try {
            while (getState() == State.RUNNING) {
                passo();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onRunError(e);
            }
        } finally {
            synchronized (this) {
                state = State.STOPPED;
            }
        }
    }

    private void passo() throws IOException {
        int lidos = port.read(bufferLeitura, TIMEOUT_LEITURA);
        if (lidos > 0 && listener != null) {
            byte[] dados = new byte[lidos];
            System.arraycopy(bufferLeitura, 0, dados, 0, lidos);
            listener.onNewData(dados);
        }

        byte[] escrever;
        synchronized (pendentes) {
            escrever = pendentes.toByteArray();
            pendentes.reset();
        }
        if (escrever.length > 0) {
            port.write(escrever, TIMEOUT_ESCRITA);
        }
    }
}
