/* Stand-in for the libusbjava USB driver library (ch.ntb.usb), which no registry here serves. */
package ch.ntb.usb;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The single-channel ADC. It is present only when the system property usb.replay names a file of
 * packets recorded from it; opening reads that file and bulk reads hand its bytes out in turn.
 */
public class Device {
    /** The replayed bytes while open, else null. */
    private byte[] data;
    private int position;

    Device() {
    }
    /**
     * Does nothing here; libusbjava resets the device on its first open.
     */
    public void setResetOnFirstOpen(boolean enable, int timeout) {
    }
    public void open(int configuration, int usbInterface, int altInterface) throws USBException {
        String file = System.getProperty("usb.replay");
        if (file == null)
            throw new USBException("no device");
        try {
            data = Files.readAllBytes(Paths.get(file));
        } catch (IOException e) {
            throw new USBException(e.toString());
        }
        position = 0;
    }
    public void close() throws USBException {
        data = null;
    }
    public boolean isOpen() {
        return data != null;
    }
    /** Nothing is sent; on an open device the whole length counts as done. */
    public int controlMsg(int requestType, int request, int value, int index, byte[] buffer, int size, int timeout, boolean reopenOnTimeout) throws USBException {
        if (data == null)
            throw new USBException("device not open");
        return size;
    }
    /**
     * Copies the next size bytes of the file (fewer at its end) into buffer. When the file is used
     * up or the device is not open, waits timeout ms and throws USBTimeoutException.
     */
    public int readBulk(int endpoint, byte[] buffer, int size, int timeout, boolean reopenOnTimeout) throws USBException {
        // The endpoint is ignored here; libusbjava reads the one given.
        byte[] d = data;
        if (d != null && position < d.length) {
            int n = Math.min(size, d.length - position);
            System.arraycopy(d, position, buffer, 0, n);
            position += n;
            return n;
        }
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            // Keep the interrupt for the reader's loop to see.
            Thread.currentThread().interrupt();
        }
        throw new USBTimeoutException("timeout");
    }
}
