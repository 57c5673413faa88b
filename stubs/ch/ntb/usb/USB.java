/* Stand-in for the libusbjava USB driver library (ch.ntb.usb), which no registry here serves. */
package ch.ntb.usb;

public class USB {
    /** A device is handed out for any ids; whether it is there shows when it is opened. */
    public static Device getDevice(short idVendor, short idProduct) {
        return new Device();
    }
}
