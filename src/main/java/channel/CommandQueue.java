package channel;

import java.util.Vector;

public class CommandQueue 
{
	public boolean paced = true;
	
	public Vector items;
	
	public static CommandQueue s_instance = null;
	
	public CommandQueue() 
	{
	    items = new Vector();		
	}
	
	/**
	 * An urgent block goes to the front, so it is sent ahead of earlier ones. notify wakes a
	 * waiting dequeue.
	 */
	public void enqueue(byte[] bytes, boolean urgent) 
	{
		DataBlock datablock = new DataBlock(bytes, urgent);
		
		synchronized (this) {
		    if (datablock.urgent) {
                items.insertElementAt(datablock, 0);
            } else {
                items.addElement(datablock);
            }
			notify();
		}

		// Without pacing, the caller sleeps about length/9 ms, so 900 bytes wait 100 ms. Up to 10
		// bytes wait length ms.
		if (!paced) {
			/* Delay roughly in proportion to the data length. */
			if (bytes.length > 10) {
				try {
					Thread.sleep((bytes.length / 9));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				try {
					Thread.sleep(bytes.length);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	/**
	 * Created on first call; every caller shares this queue, also when the print worker and the
	 * printer ask for it at once.
	 */
	public static synchronized CommandQueue getInstance()
	{
	    if (s_instance == null) {
            s_instance = new CommandQueue();
        }
		
		return s_instance;
	}
	
	/**
	 * Blocks until a block is available and takes them from the front.
	 */
	public synchronized DataBlock dequeue() throws InterruptedException
	{
		while (items.isEmpty()) {
			wait();
		}
		
		DataBlock data = (DataBlock) items.firstElement();
		
		items.removeElementAt(0);
		
		return data;
	}
}
