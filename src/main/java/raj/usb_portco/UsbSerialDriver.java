/*
 * Contract for a USB serial driver: exposes its UsbDevice and the list of UsbSerialPort objects it
 * provides.
 */
package raj.usb_portco;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver{
  public UsbDevice getDevice();
  public List<UsbSerialPort> getPorts();
}
