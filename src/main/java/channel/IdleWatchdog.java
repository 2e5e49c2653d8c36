/*
 * Polls every 25 ms for an idle timeout measured from lastActive. The first expiry queues the
 * payload on the shared command queue and restarts the clock; the next expiry closes the port's
 * input and output streams and ends the loop. Both streams are read from PortManager once, when
 * run starts. An interrupt or an I/O error also ends the thread quietly.
 */
package channel;

import port.PortManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IdleWatchdog implements Runnable 
{

	public byte[] payload;
	public long lastActive;
	public long idleLimit;
	
	@Override
	public void run() 
	{
		OutputStream out = PortManager.getInstance().output;
		InputStream in = PortManager.getInstance().input;
		boolean keepRunning = true;
		boolean firstExpired = false;
		
		try {
			while (keepRunning) {
				
				if ((System.currentTimeMillis() - lastActive) > idleLimit) {
					
					if (!firstExpired) {
						/* First expiration: push the payload and start a new idle period. */
						lastActive = System.currentTimeMillis();
						
						// The payload is queued only if the output stream existed when run began,
						// but the second expiry still follows either way.
						if ((payload != null) && (out != null)) {
							
							CommandQueue.getInstance().enqueue(payload, true);
							
						}
						
						firstExpired = true;
					} else {
						
						/* Second expiration: close the streams and stop. */
						
						if (in != null) in.close();
						if (out != null) out.close();
						keepRunning = false;
					}
				}
				
				Thread.sleep(25);
			}
		} catch (InterruptedException e) {
			//Nothing to do :)
		} catch (IOException e) {
			//Nothing to do :)
		}
	}
	
	/**
	 * The idle clock starts here at construction, not when run begins.
	 */
	public IdleWatchdog(byte pay[], long limit) {
		payload = pay;
		lastActive = System.currentTimeMillis();
		idleLimit = limit;
	}
}
