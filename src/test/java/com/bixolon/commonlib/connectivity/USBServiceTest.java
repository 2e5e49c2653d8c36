/*
 * Checks which USB device USBService connects to and what it sends. Of three fake devices, only
 * the one with vendor 0x1504 and the printer interface class is accepted, picked by its product id
 * given as decimal text. The test then writes through it, disconnects and checks the events.
 */
package com.bixolon.commonlib.connectivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric's USB connection sends every bulk transfer out, the reads from the IN endpoint too, so
 * the reader thread's empty receive buffers show up as zero bytes among the written data.
 */
@RunWith(RobolectricTestRunner.class)
public class USBServiceTest {

    /**
     * Each device has one configuration with one interface of the given class and two 64-byte bulk
     * endpoints: 0x81, with the direction bit set, is IN and 0x02 is OUT.
     */
    static UsbDevice device(String name, int vendorId, int productId, int interfaceClass) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", interfaceClass, 1, 2);
        usbInterface.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0), new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 0);
        configuration.setInterfaces(new UsbInterface[] {usbInterface});
        return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "maker", "printer", "1.0",
                new UsbConfiguration[] {configuration}, "serial", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    @Test
    public void connectFindsThePrinterAndWrites() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 0x1504, 0x0100, UsbConstants.USB_CLASS_PRINTER), true);
        shadowOf(usbManager).addOrUpdateUsbDevice(device("/dev/bus/usb/001/003", 0x1234, 0x0200, UsbConstants.USB_CLASS_PRINTER), true);
        shadowOf(usbManager).addOrUpdateUsbDevice(device("/dev/bus/usb/001/004", 0x1504, 0x0300, 8), true);
        USBService service = new USBService(context);
        List<Integer> events = new CopyOnWriteArrayList<>();
        service.addPowerStateListener(e -> events.add(e.getPowerState()));

        // 512 and 768 are 0x0200 and 0x0300, the other vendor's device and the non-printer-class
        // device, and 999 matches no device; each is expected to give 1000.
        assertEquals(1000, service.connect("512", 0, 2000, false));
        assertEquals(1000, service.connect("768", 0, 2000, false));
        assertEquals(1000, service.connect("999", 0, 2000, false));

        // Drains what goes out, keeping the bytes other than zero.
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The thread waits for state 2 so the connection is in place before its outgoing stream is
        // opened; sent is locked because the test thread reads it too.
        Thread drain = new Thread(() -> {
            try {
                while (service.getConnectionState() != 2) Thread.sleep(5);
                InputStream in = shadowOf(service.usbDeviceConnection).getOutgoingDataStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    for (int i = 0; i < n; i++) if (buffer[i] != 0) synchronized (sent) { sent.write(buffer[i]); }
                }
            } catch (Exception e) {
                // the pipe ends with the connection
            }
        });
        // As a daemon thread, a read that never ends cannot keep the test JVM alive.
        drain.setDaemon(true);
        drain.start();

        assertEquals(0, service.connect("256", 0, 2000, false));
        // The id 256 is 0x0100, which the expected mAddress spells in hex.
        assertEquals("PID_0100", service.mAddress);
        assertEquals(0, service.write("HELLO"));
        // Polls up to 100 times 20 ms for the five bytes, which contain no zero and so survive the
        // filter.
        for (int i = 0; i < 100 && sent.size() < 5; i++) Thread.sleep(20);
        synchronized (sent) { assertEquals("HELLO", sent.toString()); }

        assertEquals(0, service.disconnect());
        assertEquals(Arrays.asList(1000, 1001), events);
        assertEquals(1006, service.write("X"));
    }
}
