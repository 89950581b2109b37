/*
 * Unchecked exception for USB serial failures. Its four constructors pass message and cause
 * straight to RuntimeException, so callers need not declare it.
 */
package raj.usb_portco;

public class UsbSerialRuntimeException extends RuntimeException {

  public UsbSerialRuntimeException() {
  }

  public UsbSerialRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  public UsbSerialRuntimeException(String message) {
    super(message);
  }

  public UsbSerialRuntimeException(Throwable cause) {
    super(cause);
  }

}
