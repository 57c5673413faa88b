/* Stand-in for the libusbjava USB driver library (ch.ntb.usb), which no registry here serves. */
package ch.ntb.usb;

import java.io.IOException;

public class USBException extends IOException {
    public USBException(String message) {
        super(message);
    }
}
