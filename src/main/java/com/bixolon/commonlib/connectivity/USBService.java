/*
 * Finds an attached USB device of the expected vendor that has a matching interface, opens and
 * claims it, then reads its bulk-in endpoint on a background reader and writes to its bulk-out
 * endpoint in chunks. connect() runs ConnectionCallable on executorService with an optional
 * timeout. The callable fills the shared connection, interface and endpoint fields that
 * ConnectedThread and its write() then use. A nonempty address selects a product id; an empty one
 * takes the first matching device. disconnect() and initializeResource() release the interface,
 * close the connection, null the fields and shut the executor down.
 */
package com.bixolon.commonlib.connectivity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Process;

import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.log.LogService;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class USBService extends ConnectivityManager {

    public static final String TAG = "USBService";

    /**
     * The action of the broadcast PendingIntent passed with each permission request.
     */
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    /**
     * Only devices with this vendor id are considered, and one of their interfaces must match all
     * three of the class, subclass and protocol values below.
     */
    public final int VENDOR_ID = 0x1504;
    public final int INTERFACE_CLASS = 0x07;
    public final int INTERFACE_SUBCLASS = 0x01;
    public final int INTERFACE_PROTOCOL = 0x02;

    /**
     * Fetched from the context in initializeResource(); connect() returns 202 while it is still
     * null.
     */
    public UsbManager usbManager = null;
    /**
     * Set by the callable and used by the reader and write(); initializeResource() nulls this and
     * the three fields below together.
     */
    public UsbDeviceConnection usbDeviceConnection = null;
    public UsbInterface usbInterface = null;
    public UsbEndpoint endpointOut = null;
    public UsbEndpoint endpointIn = null;
    public ConnectedThread connectedThread;

    public ConnectionCallable connectionCallable = null;

    /**
     * Returns true only when a device was opened and claimed and its interface gave both a bulk-in
     * and a bulk-out endpoint; open and claim failures return false at once.
     */
    public class ConnectionCallable implements Callable<Boolean> {
        public final String address;

        public ConnectionCallable(String address) {
            this.address = address;
        }

        @Override
        public Boolean call() {
            try {
                // Request code 0 with a fixed action, so repeated attempts get the same broadcast
                // PendingIntent.
                PendingIntent permissionIntent = PendingIntent.getBroadcast(
                        mContext,
                        0,
                        new Intent(ACTION_USB_PERMISSION),
                        0);

                // 0 means any product; a nonempty address is converted with BXLHelper.ToInt and
                // compared with each matching device's product id.
                int productId = 0;
                if (address != null && !address.isEmpty())
                    productId = BXLHelper.ToInt(address);

                Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
                Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
                while (deviceIterator.hasNext()) {
                    UsbDevice device = deviceIterator.next();
                    // usbInterface is overwritten for every device checked; the loop ends at the
                    // first device opened, so it then holds that device's interface.
                    usbInterface = isBixolonDevice(device);
                    if (usbInterface != null) {
                        if (address != null && !address.isEmpty() && productId != device.getProductId())
                            continue;

                        // requestPermission does not wait for the user's answer; openDevice runs
                        // right after it.
                        usbManager.requestPermission(device, permissionIntent);
                        usbDeviceConnection = usbManager.openDevice(device);
                        if (usbDeviceConnection == null) {
                            LogService.LogE(1,
                                    TAG, "USB open failed");
                            return false;
                        }

                        // force = true lets the claim detach a kernel driver bound to the
                        // interface.
                        if (!usbDeviceConnection.claimInterface(usbInterface, true)) {
                            LogService.LogE(1,
                                    TAG, "USB claim interface failed");
                            return false;
                        }

                        // device address
                        mAddress = String.format("PID_%04X", device.getProductId());

                        // Only bulk endpoints are kept; if the interface has more than one per
                        // direction, the last one found is kept.
                        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                            UsbEndpoint usbEndpoint = usbInterface.getEndpoint(i);
                            if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT)
                                    endpointOut = usbEndpoint;
                                else
                                    endpointIn = usbEndpoint;
                            }
                        }

                        // The first matching device opened ends the search, so no later one is
                        // opened over it.
                        return endpointOut != null && endpointIn != null;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // No matching device means no endpoints
            return endpointOut != null && endpointIn != null;
        }

        /**
         * Returns the first interface of a VENDOR_ID device whose class, subclass and protocol all
         * equal the constants, or null for any other device.
         */
        private UsbInterface isBixolonDevice(UsbDevice device) {
            LogService.LogV(1,
                    TAG, "isBixolonDevice(" + device + ")");

            if (device.getVendorId() == VENDOR_ID) {
                int deviceInterfaceCount = device.getInterfaceCount();

                for (int i = 0 ; i < deviceInterfaceCount ; i++) {
                    UsbInterface devInterface = device.getInterface(i);

                    if ((devInterface.getInterfaceClass() == INTERFACE_CLASS) &&
                            (devInterface.getInterfaceSubclass() == INTERFACE_SUBCLASS) &&
                            (devInterface.getInterfaceProtocol() == INTERFACE_PROTOCOL)) {
                        return devInterface;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Reader that polls the bulk-in endpoint into a 2048-byte buffer and queues each nonempty
     * read; write() sends on the caller's thread.
     */
    public class ConnectedThread extends Thread {
        private ConnectedThread() {}

        @Override
        public void run() {
            int bytesRead;
            byte[] inBuffer = new byte[2048];
            byte[] readBuffer;

            /* Run the reader at background priority (10) */
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            while (!Thread.currentThread().isInterrupted()) {
                try {
                    if (endpointIn == null || getConnectionState() != 2)
                        return;

                    // A timeout of 0 makes the transfer wait with no limit; a negative result
                    // means it failed.
                    bytesRead = usbDeviceConnection.bulkTransfer(endpointIn, inBuffer, inBuffer.length,
                            0);

                    if (bytesRead >= 0) {
                        // A zero-length read sleeps 50 ms before polling again, so an idle
                        // endpoint does not spin the loop.
                        if (bytesRead > 0) {
                            // The queue gets a separate array holding the bytesRead bytes, not
                            // inBuffer, which the next pass overwrites.
                            readBuffer = BXLHelper.Copy(inBuffer, inBuffer.length, 0, bytesRead);
                            if (readBuffer != null && readBuffer.length > 0) {
                                if (bxlQueue != null)
                                    bxlQueue.pushBack(readBuffer);

                                LogService.DumpRx("[" + mAddress + "->HOST]",
                                        readBuffer,
                                        readBuffer.length);
                                bufferClear(inBuffer);
                            }
                        }
                        else
                            Thread.sleep(50);
                    }
                    else {
                        // Any negative result marks the fault, disconnects and ends the reader.
                        LogService.LogE(2,
                                TAG, "Fail to read from USB end point");
                        threadException = true;
                        disconnect();
                        break;
                    }
                }
                catch (Exception e) {
                    LogService.LogE(2, TAG, "ReadThread Exception : " + e.toString());
                    threadException = true;
                    disconnect();
                    break;
                }
            }
        }

        /**
         * Sends chunks of at most maxPacketSize, each with a 3000 ms timeout, sleeping delayTime
         * between chunks. Returns 0 when done, 50 after a failed transfer or exception (with a
         * disconnect), and 4 if the state leaves 2 while data remains.
         */
        public int write(byte[] writeBuffer) {
            try {
                int start = 0;
                int bytesWritten = 0;
                int transferSize = 0;

                do {
                    if ((writeBuffer.length - start) > maxPacketSize)
                        transferSize = maxPacketSize;
                    else
                        transferSize = writeBuffer.length - start;

                    // This bulkTransfer overload sends from writeBuffer at offset start, so no
                    // copy is made for each chunk.
                    bytesWritten = usbDeviceConnection.bulkTransfer(endpointOut, writeBuffer, start, transferSize, 3000);
                    // A zero return neither advances nor fails, so the same chunk is retried while
                    // connected; start advances by bytesWritten, so a part sent goes on from there.
                    if (bytesWritten > 0) {
                        start = start + bytesWritten;
                        if (start < writeBuffer.length)
                            Thread.sleep(delayTime);
                        else {
                            LogService.DumpTx("[HOST->" + mAddress + "]",
                                    writeBuffer,
                                    writeBuffer.length);
                            return 0;
                        }
                    }

                    // With 1000 bytes and a maxPacketSize of 512, the first pass sends 512 and
                    // sleeps, and the second sends 488 and returns 0. A negative count on any pass
                    // returns 50.
                    if (bytesWritten < 0) {
                        LogService.LogE(2,
                                TAG, "Write fail : -1");
                        threadException = true;
                        disconnect();
                        return 50;
                    }
                }
                while (getConnectionState() == 2);

                LogService.LogE(2, TAG, "Device connection loss");
                return 4;
            }
            catch (Exception e) {
                LogService.LogE(2, TAG, "Write fail : " + e);
                threadException = true;
                disconnect();
                return 50;
            }
        }
    }

    public USBService(Context context) {
        super(context);
        initializeResource();
    }

    @Override
    public int connect(String address, int port, int timeout, boolean auto_connectivity_recovery) {
        synchronized (this) {
            if (usbManager == null) {
                LogService.LogE(2,
                        TAG, "USB is not available");
                return 202;
            }

            if (getConnectionState() == 2) {
                LogService.LogE(2,
                        TAG, "Device already opened");
                return 1;
            }

            initializeResource();
            connectionCallable = new ConnectionCallable(address);

            boolean result = false;
            try {
                setConnectionState(1);

                // A timeout of 0 or less waits with no limit; with 2000, get() throws
                // TimeoutException after two seconds.
                if (timeout > 0)
                    result = executorService.submit(connectionCallable)
                            .get(timeout, TimeUnit.MILLISECONDS);
                else
                    result = executorService.submit(connectionCallable).get();
            }
            catch (Exception e) {
                LogService.LogE(2, TAG, "Connection fail : " + e);
                result = false;
            }
            finally {
                // Failure is also judged by the endpoints: if get() timed out but the callable had
                // already set both, the connection is kept.
                if (!result && (endpointOut == null || endpointIn == null)) {
                    initializeResource();
                    return 1000;
                }
            }

            threadException = false;

            setConnectionState(2);

            firePowerStateEvent(1000, threadException);

            // The reader must exist before the zero byte is sent, since write() returns 1006 while
            // connectedThread is null.
            connectedThread = new ConnectedThread();
            executorService.execute(connectedThread);

            // Send a single zero byte once connected
            write(new byte[] { 0x00 });

            return 0;
        }
    }

    @Override
    public int disconnect() {
        synchronized (this) {
            if (getConnectionState() != 2) {
                LogService.LogE(1,
                        TAG, "Device not connected");

                return 1006;
            }

            LogService.LogD(2,
                    TAG, "Disconnect to " + mAddress);
            // Fired before the device is released; threadException tells listeners whether a read
            // or write failure led here.
            firePowerStateEvent(1001, threadException);

            initializeResource();

            try {
                executorService.shutdown();
                executorService.awaitTermination(1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                LogService.LogE(1, TAG, "stop : " + e.toString());
            }
            finally {
                if (!executorService.isTerminated())
                    executorService.shutdownNow();
                executorService = null;
            }

            return 0;
        }
    }

    @Override
    public void initializeResource() {
        try {
            if (usbManager == null)
                usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

            if (connectedThread != null) {
                connectedThread.interrupt();
            }

            if (usbDeviceConnection != null) {
                if (usbInterface != null) {
                    usbDeviceConnection.releaseInterface(usbInterface);
                }
                usbDeviceConnection.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            usbDeviceConnection = null;
            usbInterface = null;
            endpointOut = null;
            endpointIn = null;
            connectionCallable = null;
            connectedThread = null;

            super.initializeResource();
        }
    }

    @Override
    public int getConnectionType() {
        // Reports 2 for USB, where NetworkService reports 1.
        return 2;
    }

    @Override
    public String getBluetoothDeviceName() {
        return null;
    }

    @Override
    public int write(byte[] buffer) {
        synchronized (this) {
            if (getConnectionState() != 2)
                return 1006;

            if (connectedThread == null)
                return 1006;

            if (buffer == null || buffer.length == 0)
                return 1004;

            return connectedThread.write(buffer);
        }
    }

    @Override
    public int write(String text) {
        synchronized (this) {
            if (text == null || text.length() == 0)
                return 1004;

            return write(text.getBytes());
        }
    }
}
