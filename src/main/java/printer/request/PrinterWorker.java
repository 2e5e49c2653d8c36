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
			// An interrupt during the wait ends the loop through InterruptedException.
			while (!Thread.currentThread().isInterrupted()) {
				// Waits for a block without the port, then takes and writes it with the port held,
				// so that disconnect cannot close the port in between.
				synchronized (queue) {
					while (queue.items.isEmpty()) queue.wait();
				}
				synchronized (port) {
					DataBlock block = queue.dequeue();
					// With no port open, the block is already dequeued and is dropped, not put
					// back.
					if (port.output == null) continue;
					try {
						port.output.write(block.bytes);
						port.output.flush();
					} catch (IOException e) {
						// A failed write is logged and its block is lost; the loop goes on with
						// the next one.
						Log.e("PrinterWorker", "write failed", e);
					}
				}
			}
		} catch (InterruptedException e) {
			// Stopped
		}
	}
}
