/* Stand-in for the libusbjava USB driver library (ch.ntb.usb), which no registry here serves. */
package ch.ntb.usb;

public class USBTimeoutException extends USBException {
    public USBTimeoutException(String message) {
        super(message);
    }
}
