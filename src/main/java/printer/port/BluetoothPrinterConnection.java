package printer.port;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import channel.CommandQueue;
import port.PortManager;

import java.io.IOException;
import java.util.UUID;

/**
 * The Bluetooth (SPP) link to the receipt printer. Its streams are handed to PortManager, where the
 * print worker writes and the status reader reads.
 */
public class BluetoothPrinterConnection
{
	/**
	 * The standard Serial Port Profile UUID, under which SPP printers offer their serial service.
	 */
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static BluetoothPrinterConnection instance;

	public boolean reconnectEnabled;
	public boolean connected;
	public BluetoothSocket socket;

	public void connect(BluetoothDevice device) throws IOException
	{
		BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		try {
			// If connect fails, the new socket is closed rather than left open, and the error is
			// still thrown.
			newSocket.connect();
		} catch (IOException e) {
			newSocket.close();
			throw e;
		}
		PortManager port = PortManager.getInstance();
		// Both streams are set under the port lock, so the worker never sees one new stream beside
		// one old one.
		synchronized (port) {
			port.input = newSocket.getInputStream();
			port.output = newSocket.getOutputStream();
		}
		// socket and connected change only after success; a failed connect leaves the earlier
		// state.
		socket = newSocket;
		connected = true;
	}

	/**
	 * Waits until every queued command has gone out, then closes the streams and the socket.
	 */
	public void disconnect() throws IOException, InterruptedException
	{
		CommandQueue queue = CommandQueue.getInstance();
		PortManager port = PortManager.getInstance();
		synchronized (port) {
			// The worker takes and writes each block while holding the port, so an empty queue
			// means the last block is out; wait lets it have the port between the checks.
			while (!queue.items.isEmpty()) {
				port.wait(100);
			}
			connected = false;
			try {
				if (port.input != null) port.input.close();
				if (port.output != null) port.output.close();
				if (socket != null) socket.close();
			} finally {
				// Cleared even when a close throws, so the port always reads as closed afterwards.
				port.input = null;
				port.output = null;
				socket = null;
			}
		}
	}
}
