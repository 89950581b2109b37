package raj.usb_portco;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import raj.usb_connection.deviceids.CP210xIds;

/**
 * Finds the USB-serial adapters attached to the device: QinHeng CH34x (vendor 0x1A86), the Silicon
 * Labs CP210x ids of CP210xIds, and any device with a CDC data interface (CDC-ACM). Every adapter
 * found exposes one port.
 */
public class UsbSerialProber {

    private static final int VENDOR_QINHENG = 0x1A86;
    private static final UsbSerialProber PADRAO = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return PADRAO;
    }

    public List<UsbSerialDriver> findAllDrivers(final UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        if (usbManager == null || usbManager.getDeviceList() == null) {
            return drivers;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbSerialPort.Tipo tipo = identificar(device);
            if (tipo != null) {
                drivers.add(new Driver(device, tipo));
            }
        }
        return drivers;
    }

    private static UsbSerialPort.Tipo identificar(UsbDevice device) {
        if (device.getVendorId() == VENDOR_QINHENG) {
            return UsbSerialPort.Tipo.CH34X;
        }
        if (CP210xIds.isDeviceSupported(device.getVendorId(), device.getProductId())) {
            return UsbSerialPort.Tipo.CP210X;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                return UsbSerialPort.Tipo.CDC_ACM;
            }
        }
        return null;
    }

    /** An attached adapter with its single port. */
    static final class Driver implements UsbSerialDriver {
        private final UsbDevice device;
        private final UsbSerialPort port;

        Driver(UsbDevice device, UsbSerialPort.Tipo tipo) {
            this.device = device;
            this.port = new UsbSerialPort(this, device, tipo);
        }

        @Override
        public UsbDevice getDevice() {
            return device;
        }

        @Override
        public List<UsbSerialPort> getPorts() {
            return Collections.singletonList(port);
        }

        @Override
        public String toString() {
            return port.toString();
        }
    }
}
