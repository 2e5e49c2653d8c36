/*
 * Reads a status reply from the port's input on a background thread, with a deadline counted from
 * when the TimedReader is constructed. ReadTask waits 100 ms, then polls available() every 125 ms.
 * At the first poll that finds bytes it reads once, up to 259 bytes, appends them to data and
 * stops. Otherwise it gives up once timeout ms have passed. The owner reads count and data while
 * holding the task's lock.
 */
package channel;

import port.PortManager;

import java.io.IOException;
import java.io.InputStream;

public class TimedReader
{
	public class ReadTask implements Runnable
    {
		public byte[] data;
		public int count = 0;
		
        @Override
        public void run()
        {
        	byte[] tempbuffer = new byte[259];
            int bytes = 0;
            int l = 0;
            byte[] pres;
            boolean more = true;
            
            try  
            {
            	Thread.sleep (100);
            
                while (more)
                {
                    // The port's input is gone (null) when the link was closed before this reader
                    // was made; that reads as no reply.
                    if (conn != null && conn.available () > 0)
                    {
                    	bytes = conn.read(tempbuffer, 0, 259);
						
                    	if (bytes > 0)
                    	{
                    		// Locks on the task itself, which is the same lock readStatus takes
                    		// before reading data.
                    		synchronized (this)
                    		{
                    			pres = data;
                    			data = new byte[l + bytes];
                    			
                    			if (pres != null) {
                                    System.arraycopy (pres, 0, data, 0, pres.length);
								}
                    			
                    			System.arraycopy (tempbuffer, 0, data, l, bytes);
                    		}
                    		
                    		l += bytes;
                    		count += bytes;
                    	}
                    	
                    	// Leaves after that one read, so a reply arriving in pieces is cut to
                    	// whatever the single read returned.
                    	break;
                    }
                    
                	if ((System.currentTimeMillis() - startTime) > timeout) {
                		more = false;
					}
                    
                   Thread.sleep (125);
                }
            }
            catch (IOException | InterruptedException e)
            { }
        }
    }
	
	public InputStream conn;
	/**
	 * Set when the reader is constructed, so the task's 100 ms start delay counts toward the
	 * timeout.
	 */
	public long startTime = System.currentTimeMillis();
	public int timeout;
	
	public TimedReader(int timeout_ms) {
		this.timeout = timeout_ms;
		
		// Makes sure the shared command queue exists.
		CommandQueue.getInstance();
		
		this.conn = PortManager.getInstance().input;
	}
}
