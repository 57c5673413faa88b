package fi.jyu.phys.grain.acquisition;

import ch.ntb.usb.Device;
import ch.ntb.usb.USB;
import ch.ntb.usb.USBException;
import ch.ntb.usb.USBTimeoutException;

import fi.jyu.phys.grain.sort.GrainObjectStore;

/**
 * USB interface reader.
 * This class recognizes the convertor from USB PID/VID and reads the data
 * to the object store with a separate thread.
 */
public class GrainUSBReader
    extends GrainBaseDeviceReader
{
  
    /** USB Vendor ID. */
    public static short IdVendor = (short)0x6666;
    /** USB Product ID. */
    public static short IdProduct = (short)0xADC1;
    /** Read timeout. */
    public static int TIMEOUT = 999999999;
    /** Device configuration. */
    public static int CONFIGURATION = 1;
    /** Device interface. */
    public static int INTERFACE = 0;
    /** Device alternative interface. */
    public static int ALTINTERFACE = 0;
    /** Output endpoint. */
    public static int OUT_ENDPOINT = 1;
    /** Data read endpoint. */
    public static int IN_ENDPOINT = 0x82;
  
    /** Physical device. */
    private static Device dev = null;
  
    /**
     * Constructor.
     */
    public GrainUSBReader(GrainObjectStore store) {
        super(store);
	try {
	    // dev is static and shared by all readers; if getDevice throws, the exception is only
	    // printed and dev keeps its previous value.
	    dev = USB.getDevice(IdVendor,IdProduct);
	    dev.setResetOnFirstOpen(true,2000);
	    log.info("Created device with vendorID=0x"+Integer.toHexString(IdVendor)+", productId=0x"+Integer.toHexString(IdProduct & 0xffff)+".");
	} catch(Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Read the device.
     */
    public void run() {
        byte[] b = new byte[64];
    
        // Close possible stale device
        try {
            // Close a device left open by an earlier run so the open below starts fresh.
            if(dev.isOpen()) {
                dev.close();
                log.info("Stale device closed at the beginning of acquisition.");
            }
        } catch(Exception e) {
            e.printStackTrace();
            log.severe("Could not close stale device at the beginning of acquisition.");
        }
    
        // Open the device and start acquisition
        try {
            // Open and start failures are only logged and the read loop still runs; another read
            // error ends the loop, and the device is still stopped and closed below.
            try {
                dev.open(CONFIGURATION,INTERFACE,ALTINTERFACE);
                log.info("Device opened at the beginning of acquisition.");
            } catch(Exception e) {
                e.printStackTrace();
                log.severe("Could not open device at the beginning of acquisition.");
            }
            try {
                // Request type 64 is a vendor request from host to device; request 1 starts
                // acquisition and request 0 below stops it.
                dev.controlMsg(64,1,0,0,new byte[8],8,2000,false); // USB command code 1 = acquisition start
                log.info("Device started at the beginning of acquisition.");
            } catch(Exception e) {
                e.printStackTrace();
                log.severe("Could not start device at the beginning of acquisition.");
            }
            // Runs until the thread is interrupted or setStopped(true) is called.
            while(!Thread.interrupted() && getStopped() == false) {
                try {
                    // A 1000 ms read timeout only retries, so the stop flag is checked at least
                    // about once a second.
                    dev.readBulk(IN_ENDPOINT,b,b.length,1000,true);
                    // All 31 events from one packet share this timestamp.
                    long time = System.currentTimeMillis();
                    // Bytes 0 and 1 are skipped, so each 64-byte packet yields 31 two-byte events
                    // at i = 2, 4, ..., 62.
                    for(int i = 2; i < 64; i+=2) {
            
                        // Unpack the 12-bit event word; the bit order of the
                        // raw bytes is reversed.
			int lsb = 0xff & b[i];
			// Only the high nibble of the second byte carries event bits.
			int msb = 0xf0 & b[i+1];

			// Bits 0..7 of lsb are reversed into bits 7..0, and bits 4..7 of msb into bits 11..8,
			// giving 0..4095; lsb 0x01 becomes 128, msb 0x10 becomes 2048.
			int dataword =
			    (((lsb &   1) << 7) | ((lsb &   2) << 5) | ((lsb &   4) << 3) | ((lsb &   8) << 1) |
			     ((lsb &  16) >> 1) | ((lsb &  32) >> 3) | ((lsb &  64) >> 5) | ((lsb & 128) >> 7) |
			     ((msb &  16) << 7) | ((msb &  32) << 5) | ((msb &  64) << 3) | ((msb & 128) << 1));
            
                        store.putItem(new GrainSingleChannelData(dataword,time));
                    } // for i
                } catch(USBTimeoutException e) {
                    // Nothing
                } catch(USBException e) {
                    e.printStackTrace();
                    log.severe("Could not read device during acquisition.");
                    break;
                }
            } // while
      
            // Stop the device
            try {
                // The stop command is sent before the device is closed.
                dev.controlMsg(64,0,0,0,new byte[8],8,2000,false);
                log.info("Device stopped at the end of acquisition.");
                if(dev.isOpen()) {
                    dev.close();
                    log.info("Device closed at the end of acquisition.");
                }
            } catch(Exception e) {
                log.severe("Could not close device at the end of acquisition.");
                e.printStackTrace();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
  
    /**
     * Close the device.
     */
    public void shutdown() {
        try {
            if(dev.isOpen())
                dev.close();
            // dev is cleared whether or not close succeeds, so a new GrainUSBReader must be built
            // before reading again.
            dev = null;
            log.info("Closed device at shutdown.");
        } catch(USBException e) {
            log.severe("Could not close device at shutdown.");
            dev = null;
        }
    }
}
