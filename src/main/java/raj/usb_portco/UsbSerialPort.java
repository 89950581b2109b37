/*
 * Drives one USB-serial adapter through Android's UsbDeviceConnection. open claims the interfaces,
 * picks the bulk IN and OUT endpoints and sends the chip's enable request. setParameters turns the
 * baud rate and framing into each family's control requests, and read and write are bulk
 * transfers. The connection, interfaces and endpoints are the shared state: open sets them
 * together, and fecharConexao clears them together for both close and a failed open. Every I/O
 * method checks that state through verificarAberta first, so calls before open or after close
 * throw IOException.
 */
package raj.usb_portco;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

/**
 * One serial port of a USB-serial adapter, driven through the adapter's bulk endpoints. Three
 * kinds of adapter are spoken to: standard CDC-ACM devices, QinHeng CH34x and Silicon Labs CP210x
 * (UsbSerialProber decides which). Use: open(connection), setParameters(...), then read/write;
 * close() when done.
 */
public class UsbSerialPort {

    /** Adapter families this port knows how to set up. */
    enum Tipo { CDC_ACM, CH34X, CP210X }

    /** Stop bits and parity as passed to setParameters (1 / 1.5 / 2 stop bits; none..space). */
    private static final int STOPBITS_1 = 1;
    /**
     * Caller value 3 means 1.5 stop bits and 2 means two; setParameters maps them to the wire code
     * (1.5 → 1, 2 → 2, anything else → 0).
     */
    private static final int STOPBITS_1_5 = 3;
    private static final int STOPBITS_2 = 2;
    /**
     * Parity values 0..4 go unchanged into the CDC line-coding parity byte and the CP210x parity
     * field; setParameters rejects values outside this range.
     */
    private static final int PARITY_NONE = 0;
    private static final int PARITY_ODD = 1;
    private static final int PARITY_EVEN = 2;
    private static final int PARITY_MARK = 3;
    private static final int PARITY_SPACE = 4;

    /**
     * Timeout in milliseconds for every request sent through controle.
     */
    private static final int TIMEOUT_CONTROLE = 5000;

    private final UsbSerialDriver driver;
    private final UsbDevice device;
    private final Tipo tipo;

    /**
     * Set only between a successful open and the next close; verificarAberta treats it, together
     * with both endpoints, as the test for being open.
     */
    private UsbDeviceConnection connection;
    private UsbInterface interfaceControle;
    private UsbInterface interfaceDados;
    private UsbEndpoint endpointLeitura;
    private UsbEndpoint endpointEscrita;

    UsbSerialPort(UsbSerialDriver driver, UsbDevice device, Tipo tipo) {
        this.driver = driver;
        this.device = device;
        this.tipo = tipo;
    }

    public UsbSerialDriver getDriver() {
        return driver;
    }

    /**
     * Claims the adapter's interfaces on the given connection and finds its bulk endpoints. The
     * port keeps the connection and closes it in close().
     */
    public void open(UsbDeviceConnection connection) throws IOException {
        if (this.connection != null) {
            throw new IOException("Porta já aberta");
        }
        if (connection == null) {
            throw new IOException("Conexão USB nula");
        }
        this.connection = connection;
        try {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface intf = device.getInterface(i);
                // For CDC-ACM, the first communications-class interface receives the control
                // requests; other families fall back to the data interface below.
                if (tipo == Tipo.CDC_ACM && intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && interfaceControle == null) {
                    interfaceControle = intf;
                }
                // The first interface that has both a bulk IN and a bulk OUT endpoint becomes the
                // data interface.
                if (interfaceDados == null && temEndpointsBulk(intf)) {
                    interfaceDados = intf;
                }
            }
            if (interfaceDados == null) {
                throw new IOException("Interface de dados não encontrada em " + device.getDeviceName());
            }
            if (interfaceControle == null) {
                interfaceControle = interfaceDados;
            }
            // force=true lets Android detach a kernel driver holding the interface; the second
            // claim is skipped when control and data are the same interface.
            if (!connection.claimInterface(interfaceControle, true)
                    || (interfaceDados != interfaceControle && !connection.claimInterface(interfaceDados, true))) {
                throw new IOException("Não foi possível obter a interface USB");
            }
            // If an interface has several bulk endpoints in one direction, the last one found is
            // kept.
            for (int i = 0; i < interfaceDados.getEndpointCount(); i++) {
                UsbEndpoint ep = interfaceDados.getEndpoint(i);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    endpointLeitura = ep;
                } else {
                    endpointEscrita = ep;
                }
            }
            // Chip-specific initialisation; CDC-ACM sends nothing here.
            if (tipo == Tipo.CH34X) {
                controle(0x40, 0xA1, 0, 0, null); // serial init
            } else if (tipo == Tipo.CP210X) {
                controle(0x41, 0x00, 0x0001, interfaceDados.getId(), null); // IFC_ENABLE
            }
        } catch (IOException | RuntimeException e) {
            // Any failure releases what was claimed and closes the connection that was passed in,
            // leaving the port closed so open can be retried with a new connection.
            fecharConexao();
            throw e;
        }
    }

    /**
     * True only if the interface has at least one bulk endpoint in each direction.
     */
    private static boolean temEndpointsBulk(UsbInterface intf) {
        boolean entrada = false, saida = false;
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) entrada = true; else saida = true;
            }
        }
        return entrada && saida;
    }

    /**
     * Sets speed and framing, e.g. (115200, 8, STOPBITS_1, PARITY_NONE), and raises DTR and RTS.
     */
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        verificarAberta();
        // stopBits is not range-checked; any value other than 2 or 3 is sent as one stop bit.
        if (baudRate <= 0 || dataBits < 5 || dataBits > 8 || parity < PARITY_NONE || parity > PARITY_SPACE) {
            throw new IOException("Parâmetros seriais inválidos: " + baudRate + "/" + dataBits + "/" + stopBits + "/" + parity);
        }
        int stopCodigo = stopBits == STOPBITS_2 ? 2 : stopBits == STOPBITS_1_5 ? 1 : 0;
        switch (tipo) {
            case CDC_ACM: {
                // Seven bytes: the baud rate little-endian, e.g. 9600 = 0x2580 gives 80 25 00 00,
                // then the stop code, parity and data bits.
                byte[] lineCoding = {
                        (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                        (byte) stopCodigo, (byte) parity, (byte) dataBits};
                controle(0x21, 0x20, 0, interfaceControle.getId(), lineCoding); // SET_LINE_CODING
                controle(0x21, 0x22, 0x03, interfaceControle.getId(), null);     // DTR + RTS
                break;
            }
            case CH34X: {
                // Baud: 1532620800 / baud, scaled down by 8 per divisor step until it fits 16 bits.
                long fator = 1532620800L / baudRate;
                // Trace for 9600: 1532620800/9600 = 159648, which exceeds 0xFFF0, so one shift
                // gives 19956 with divisor 2; 0x10000 − 19956 = 0xB20C, so the writes below send
                // 0xB202 and then 0x0C.
                int divisor = 3;
                while (fator > 0xFFF0 && divisor > 0) {
                    fator >>= 3;
                    divisor--;
                }
                // Reached only at very low rates, where three shifts still leave the factor above
                // 0xFFF0.
                if (fator > 0xFFF0) {
                    throw new IOException("Velocidade não suportada: " + baudRate);
                }
                fator = 0x10000 - fator;
                // The high byte of the complemented factor shares a value with the divisor in the
                // low bits; the low byte goes in a separate write.
                controle(0x40, 0x9A, 0x1312, (int) ((fator & 0xFF00) | divisor), null);
                controle(0x40, 0x9A, 0x0F2C, (int) (fator & 0xFF), null);
                // Data bits minus 5 fill the low two bits, e.g. 8 data bits gives 0xC3 before the
                // parity and stop flags are ORed in.
                int lcr = 0x80 | 0x40 | (dataBits - 5);
                if (parity == PARITY_ODD) lcr |= 0x08;
                else if (parity == PARITY_EVEN) lcr |= 0x18;
                else if (parity == PARITY_MARK) lcr |= 0x28;
                else if (parity == PARITY_SPACE) lcr |= 0x38;
                // 1.5 stop bits sets no flag here, so this chip sends one stop bit for it.
                if (stopBits == STOPBITS_2) lcr |= 0x04;
                controle(0x40, 0x9A, 0x2518, lcr, null);
                // The value is 0x9F: the bits for DTR and RTS are cleared to assert them.
                controle(0x40, 0xA4, ~(0x20 | 0x40) & 0xFF, 0, null); // DTR + RTS (active low)
                break;
            }
            case CP210X: {
                int indice = interfaceDados.getId();
                byte[] baud = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24)};
                controle(0x41, 0x1E, 0, indice, baud);                                  // SET_BAUDRATE
                // For example, 8 data bits, no parity and one stop bit give 0x0800.
                controle(0x41, 0x03, (dataBits << 8) | (parity << 4) | stopCodigo, indice, null); // SET_LINE_CTL
                controle(0x41, 0x07, 0x0303, indice, null);                             // SET_MHS: DTR + RTS
                break;
            }
        }
    }

    /**
     * Reads what arrived within timeoutMs into dest; returns the byte count, 0 when nothing came.
     */
    public int read(byte[] dest, int timeoutMs) throws IOException {
        verificarAberta();
        // A negative result, which Android returns on timeout or failure, is reported as 0, the
        // same as no data.
        int lidos = connection.bulkTransfer(endpointLeitura, dest, dest.length, timeoutMs);
        return Math.max(lidos, 0);
    }

    /**
     * Writes all of src, in as many transfers as the endpoint needs; throws when a transfer fails.
     */
    public int write(byte[] src, int timeoutMs) throws IOException {
        verificarAberta();
        int escritos = 0;
        while (escritos < src.length) {
            // Chunks are the endpoint's max packet size, or the whole remainder if it reports 0;
            // e.g. 150 bytes with 64 gives 64, 64, 22.
            int tamanho = Math.min(src.length - escritos, endpointEscrita.getMaxPacketSize() > 0 ? endpointEscrita.getMaxPacketSize() : src.length);
            byte[] bloco = new byte[tamanho];
            System.arraycopy(src, escritos, bloco, 0, tamanho);
            int enviados = connection.bulkTransfer(endpointEscrita, bloco, tamanho, timeoutMs);
            // Stops on a zero or negative count, and the message reports how many bytes had been
            // sent.
            if (enviados <= 0) {
                throw new IOException("Falha ao escrever na porta serial (" + escritos + "/" + src.length + " bytes)");
            }
            escritos += enviados;
        }
        return escritos;
    }

    public void close() throws IOException {
        // Closing twice, or before open, throws instead of doing nothing.
        if (connection == null) {
            throw new IOException("Porta já fechada");
        }
        try {
            // A failed IFC_DISABLE is only logged, so the connection is still released below.
            if (tipo == Tipo.CP210X) {
                controle(0x41, 0x00, 0x0000, interfaceDados.getId(), null); // IFC_DISABLE
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            fecharConexao();
        }
    }

    private void fecharConexao() {
        try {
            if (interfaceDados != null) connection.releaseInterface(interfaceDados);
            // The control interface is released separately only when it is not the data interface,
            // so a shared interface is released once.
            if (interfaceControle != null && interfaceControle != interfaceDados) connection.releaseInterface(interfaceControle);
            connection.close();
        } finally {
            // The fields are cleared even if a release or close throws, so the port always ends up
            // closed.
            connection = null;
            interfaceControle = null;
            interfaceDados = null;
            endpointLeitura = null;
            endpointEscrita = null;
        }
    }

    private void verificarAberta() throws IOException {
        if (connection == null || endpointLeitura == null || endpointEscrita == null) {
            throw new IOException("Porta serial não está aberta");
        }
    }

    private void controle(int requestType, int request, int value, int index, byte[] dados) throws IOException {
        // Requests without a data stage send length 0; a negative result becomes an IOException
        // showing the request and value in hex.
        int tamanho = dados == null ? 0 : dados.length;
        int r = connection.controlTransfer(requestType, request, value, index, dados, tamanho, TIMEOUT_CONTROLE);
        if (r < 0) {
            throw new IOException(String.format("Falha no comando USB 0x%02X (valor 0x%04X): %d", request, value, r));
        }
    }

    @Override
    public String toString() {
        // Gives the adapter family, the device name, and the vendor and product ids as four-digit
        // hex.
        return tipo + " " + device.getDeviceName() + String.format(" [%04X:%04X]", device.getVendorId(), device.getProductId());
    }
}
