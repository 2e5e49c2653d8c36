package printer.request;

import android.util.Log;

import channel.CommandQueue;
import channel.DataBlock;
import port.PortManager;

import java.io.IOException;

/**
 * Sends the queued commands to the printer port, one block after another, until interrupted.
 */
public class PrinterWorker implements Runnable
{
	@Override
	public void run()
	{
		CommandQueue queue = CommandQueue.getInstance();
		PortManager port = PortManager.getInstance();
		try {
			while (!Thread.currentThread().isInterrupted()) {
				DataBlock block = queue.dequeue();
				synchronized (port) {
					if (port.output == null) continue;
					try {
						port.output.write(block.bytes);
						port.output.flush();
					} catch (IOException e) {
						Log.e("PrinterWorker", "write failed", e);
					}
				}
			}
		} catch (InterruptedException e) {
			// Stopped
		}
	}
}
