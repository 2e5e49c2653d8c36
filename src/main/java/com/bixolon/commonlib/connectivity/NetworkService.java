/*
 * Opens a TCP socket to a given address and port, then feeds received bytes into a shared queue on
 * a background reader and sends data in chunks. connect() runs ConnectionCallable on
 * executorService so the wait can be bounded by a timeout, then starts ConnectedThread on the same
 * executor. disconnect() and initializeResource() close the streams and socket, null the fields
 * and shut the executor down. The socket, stream and thread fields are shared by the caller, the
 * callable and the reader. connect(), disconnect() and both write methods lock on the service
 * instance while they use these fields. Writes need a completed connect(), since they go through
 * the reader object's write().
 */
package com.bixolon.commonlib.connectivity;

import android.content.Context;
import android.os.Process;

import com.bixolon.commonlib.log.LogService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of network connectivity
 *
 */
public class NetworkService extends ConnectivityManager {

    public static final String TAG = "NetworkService";

    /**
     * Marks the current attempt: the callable compares itself to this field to learn whether
     * connect() has given up on it, and initializeResource() sets it to null.
     */
    public ConnectionCallable connectionCallable = null;
    /**
     * The active reader; a reader that hits an IOException compares itself to this field before it
     * tears the connection down.
     */
    public ConnectedThread connectedThread = null;

    public Socket mSocket = null;

    /**
     * Both streams are taken from mSocket once it opens; initializeResource() closes them before
     * the socket, and a null inputStream makes the reader return.
     */
    public InputStream inputStream = null;
    public OutputStream outputStream = null;

    /**
     * Opens the socket on an executor thread so connect() can bound the wait with its timeout; on
     * any failure it logs and returns false, leaving the fields for connect() to clear. A socket
     * that opens after connect() gave up on this attempt is closed here and never kept.
     */
    public class ConnectionCallable implements Callable<Boolean> {
        public final String address;
        public final int port;

        public ConnectionCallable(String address, int port) {
            this.address = address;
            this.port = port;
        }

        @Override
        public Boolean call() {
            try {
                // The blocking connect happens here, outside the lock, so connect() can stop
                // waiting on get() while this call still blocks.
                Socket socket = new Socket(address, port);

                // connect() clears the fields under this same lock when it gives up.
                synchronized (this) {
                    if (connectionCallable != this) {
                        socket.close();
                        return false;
                    }
                    mSocket = socket;
                    inputStream = mSocket.getInputStream();
                    outputStream = mSocket.getOutputStream();
                }
            }
            catch (Exception e) {
                // Any failure to open, such as a refused connection or an unknown host, returns
                // false, which connect() handles the same way as a timeout.
                LogService.LogE(2, TAG, "Socket connection error : " + e);
                return false;
            }

            return true;
        }
    }

    /**
     * Reader that collects each burst of received bytes into one array and pushes it to bxlQueue;
     * its write() is the send path, called by the service's write() under the service lock.
     */
    public class ConnectedThread extends Thread {
        private ConnectedThread() {}

        @Override
        public void run() {
            /* Run the reader at background priority (10) */
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            int bytesAvailable;
            int bytesRead;
            byte[] inBuffer = new byte[0];

            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // Returns once initializeResource() has nulled the stream, or once the state
                    // is no longer 2, the value connect() sets after opening.
                    if (inputStream == null || getConnectionState() != 2)
                        return;

                    // Blocks for the first byte so the loop does not spin while idle; -1 means the
                    // peer closed the stream.
                    bytesRead = inputStream.read();
                    if (bytesRead == -1) {
                        LogService.LogE(2, TAG, "Connection loss : read -1");
                        threadException = true;
                        disconnect();
                        return;
                    }

                    bytesAvailable = inputStream.available();
                    // Sizes the array to the first byte plus whatever is already buffered: a first
                    // byte with 5 more available gives a 6-byte array, with the 5 read into index
                    // 1 onward.
                    inBuffer = new byte[bytesAvailable + 1];
                    inBuffer[0] = (byte) bytesRead;
                    bytesRead = 0;
                    do {
                        // Offset bytesRead + 1 skips the first byte, and the loop continues after
                        // a short read until bytesAvailable bytes are in. When available() is 0,
                        // the read asks for zero bytes, gets 0, and the loop ends with a 1-byte
                        // array.
                        int count = inputStream.read(inBuffer, bytesRead + 1, bytesAvailable - bytesRead);
                        if (count == -1) {
                            disconnect();
                            return;
                        }
                        bytesRead += count;
                    }
                    while (bytesRead < bytesAvailable);

                    if (bxlQueue != null)
                        bxlQueue.pushBack(inBuffer);
                    LogService.DumpRx("[" + mAddress + "->HOST]", inBuffer, inBuffer.length);
                    bufferClear(inBuffer);
                }
                catch (IOException e) {
                    LogService.LogE(2, TAG, "ReadThread Exception : " + e.toString());
                    // A reader whose connection was already closed leaves a newer connection alone.
                    synchronized (NetworkService.this) {
                        if (connectedThread != this) break;
                        threadException = true;
                        disconnect();
                    }
                    // A reader ends after its first I/O failure whether or not it was still
                    // current.
                    break;
                }
            }
        }

        /**
         * Sends the buffer in chunks of at most maxPacketSize, sleeping delayTime between chunks.
         * If maxPacketSize were 1024, a 2500-byte buffer would go as 1024, 1024 and 452 bytes with
         * two sleeps. Returns 0 when all is sent, 4 if the state leaves 2 mid-way, and 50 after an
         * I/O error or interrupt.
         */
        public int write(byte[] writeBuffer) {
            try {
                int start = 0;
                int length = 0;

                do {
                    if ((writeBuffer.length - start) > maxPacketSize)
                        length = maxPacketSize;
                    else
                        length = writeBuffer.length - start;

                    outputStream.write(writeBuffer, start, length);
                    outputStream.flush();
                    start = start + length;

                    /* Delay between packets */
                    if (start < writeBuffer.length)
                        Thread.sleep(delayTime);
                    else {
                        LogService.DumpTx("[HOST->" + mAddress + "]", writeBuffer, writeBuffer.length);
                        return 0;
                    }
                }
                while (getConnectionState() == 2);

                LogService.LogE(2,
                        TAG,
                        "Device connection loss");
                return 4;
            }
            catch (IOException | InterruptedException e) {
                LogService.LogE(2,
                        TAG, "Write fail : " + e);
                threadException = true;
                // disconnect() takes the service lock, which the calling write() already holds;
                // Java monitors are reentrant, so this does not block.
                disconnect();

                return 50;
            }
        }
    }

    public NetworkService(Context context) {
        super(context);
        initializeResource();
    }

    @Override
    public int connect(String address, int port, int timeout, boolean auto_connectivity_recovery) {
        synchronized (this) {
            if (getConnectionState() == 2) {
                LogService.LogE(2,
                        TAG, "Device already opened");
                return 1;
            }

            if (address == null || address.isEmpty()) {
                LogService.LogE(2,
                        TAG, "Invalid parameter");
                return 1004;
            }

            LogService.LogD(2,
                    TAG, "Network Connect to : " + address + ", " + port + ", " + timeout);

            // Clears anything left from an earlier attempt before the new callable is stored.
            initializeResource();
            connectionCallable = new ConnectionCallable(address, port);

            boolean result = false;
            try {
                setConnectionState(1);

                // A timeout of 0 or less waits with no limit. With 3000, get() gives up after
                // three seconds and throws TimeoutException into the catch below.
                if (timeout > 0)
                    result = executorService.submit(connectionCallable)
                            .get(timeout, TimeUnit.MILLISECONDS);
                else
                    result = executorService.submit(connectionCallable).get();
            }
            catch (Exception e) {
                LogService.LogE(2,
                        TAG, "Connection fail : " + e);
                result = false;
            }
            finally {
                if (!result) {
                    // Locking on the callable makes the reset wait for a callable that is storing
                    // its socket. A callable that finishes later finds connectionCallable null and
                    // closes its own socket.
                    synchronized (connectionCallable) {
                        initializeResource();
                    }
                    return 1000;
                }
            }

            mAddress = address;
            mPort = port;
            // Cleared so the open event, and later the close event, start without a recorded
            // fault.
            threadException = false;

            setConnectionState(2);

            firePowerStateEvent(1000, threadException);

            connectedThread = new ConnectedThread();
            executorService.execute(connectedThread);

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
            // Fired before resources close; threadException tells listeners whether a read or
            // write failure led here.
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
            if (connectedThread != null) {
                connectedThread.interrupt();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            connectionCallable = null;

            connectedThread = null;

            mSocket = null;
            inputStream = null;
            outputStream = null;

            super.initializeResource();
        }
    }

    @Override
    public int getConnectionType() {
        // Reports 1 for this socket transport, where USBService reports 2.
        return 1;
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

            // getBytes() uses the platform default charset; the inner write() re-enters the same
            // lock.
            return write(text.getBytes());
        }
    }
}
