/*
 * Turns text and Android bitmaps into printer command byte sequences and queues each one on the
 * process-wide command queue. Status replies are read back through a timed reader thread. The
 * constructor picks the text path. VISCII and FARSI map characters through a 256-entry table, and
 * any other name is used as a Java charset, with a 3-byte command queued first. Images are turned
 * into a bit matrix and encoded, then sent as a single raster command or as a header plus chunked
 * or banded data. Methods other than readStatus only queue bytes and return.
 */
package printer;

import android.graphics.Bitmap;

import app.escpos.EscCommands;
import app.dithering.BitmapMatrixer;
import app.dithering.RasterEncoder;
import channel.CommandQueue;
import channel.TimedReader;

import com.sewoo.jpos.printer.SpeedJNI;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;

public class PosPrinter
{
	/**
	 * The queue from CommandQueue.getInstance(); every command below is queued there.
	 */
	public CommandQueue comq;
	public CodePageEncoder charTable;
	public EscCommands comm;
	/**
	 * Created on the first image sent through sendCompressedImage and reused afterward.
	 */
	public SpeedJNI speedJNI;
	public String charsetName;
	public int printWidth;
	public boolean singleCharTableMode = false;
	public boolean farsiCharTableMode = false;
	/**
	 * Milliseconds readStatus waits for a reply; also used as the reader's own deadline.
	 */
	public int timeout = 5000;
	public int lastStatus;
	
	/**
	 * 0 builds the bit matrix with toMatrix, 1 and 2 with toMatrixWithThreshold; any other value
	 * makes printBitmap return -1.
	 */
	public int ditherMode = 0;
	/**
	 * When true, printBitmap sends one command built by rasterImageCommand and ignores align, type
	 * and compression.
	 */
	public boolean rasterMode = false;

	/**
	 * VISCII and FARSI set a table mode and keep ISO-8859-1 as the charset name. Any other name
	 * goes to String.getBytes in printText, so an unknown name only fails there.
	 */
	public PosPrinter(String charsetName) 
	{
		if(charsetName.equalsIgnoreCase("VISCII")) {
			singleCharTableMode = true;
			this.charsetName = "ISO-8859-1";
			comm = new EscCommands();
			comq = CommandQueue.getInstance();
			charTable = new CodePageEncoder(comq);
		} else if(charsetName.equalsIgnoreCase("FARSI")) {
			farsiCharTableMode = true;
			this.charsetName = "ISO-8859-1";
			comm = new EscCommands();
			comq = CommandQueue.getInstance();
			charTable = new CodePageEncoder(comq);
		} else {
			singleCharTableMode = false;
			this.charsetName = charsetName;
			comm = new EscCommands();
			comq = CommandQueue.getInstance();
			charTable = new CodePageEncoder(charsetName, comq);
			// The third byte is 1 only for UTF-8 and 0 for every other charset; this is queued
			// ahead of any text.
			byte[]  asext = new byte[3];
			asext[0] = 0x1B;
			asext[1] = 0x58;
			if(charsetName.equalsIgnoreCase("UTF-8"))
				asext[2] = 1;
			else
				asext[2] = 0;
			comq.enqueue(asext, true);
		}
	}

	/**
	 * Queues the 8-byte GS v 0 header with the mode and little-endian width and height bytes, then
	 * the data in pieces of at most 4096 bytes. For example, 10000 bytes go as 4096, 4096 and
	 * 1808. Always returns 0.
	 */
	public final int sendRasterImage(int m, int widthL, int widthH, int heightL, int heightH, byte[] bitmap) {
		int MAX_BYTES = 4096;
		
		/* The command */
		byte[] b = { 0x1D, 0x76, (byte)'0', (byte)m, (byte)widthL, (byte)widthH, (byte)heightL, (byte)heightH};
		comq.enqueue(b, true);
		
		// MAX_BYTES becomes the smaller of 4096 and the data length, so the split below runs only
		// for data longer than 4096 bytes.
		if(bitmap.length > 4096) MAX_BYTES = 4096;
		else MAX_BYTES = bitmap.length;
		
		//Send in chunks if more than 4K
		if(bitmap.length > MAX_BYTES)
		{
			int count = bitmap.length;
	        int offset = 0;
	        int datachunk = 0;
	        
	        while(count > 0) {
	        	if(count > MAX_BYTES) {
	        		byte[] content = new byte[MAX_BYTES];
	        		System.arraycopy(bitmap, offset, content, 0, MAX_BYTES);
	        		comq.enqueue(content, true);
	    			datachunk = MAX_BYTES;
	        	}
	        	else {
	        		byte[] content = new byte[count];
	        		System.arraycopy(bitmap, offset, content, 0, count);
	        		comq.enqueue(content, true);
	        		datachunk = count;
	        	}
	        	
	        	count -= datachunk;
	        	offset += datachunk;
	        }
		} else {
			comq.enqueue(bitmap, true);
		}
        
		return 0;
	}	

	/**
	 * Splits the image into bands of at most 500 rows, each passed through the native calls and
	 * wrapped by compressedImageCommand. total_width acts as bytes per row, since the row offset
	 * times it is the array index. A height of 1200 becomes bands of 500, 500 and 200 rows. Always
	 * returns 0.
	 */
	public final int sendCompressedImage(int m, int widthL, int widthH, int heightL, int heightH, byte[] bitmap) {
		int count = 0;
		int offset = 0;
		int total_height = heightH * 256 + heightL;
		int total_width = widthH * 256 + widthL ;
		
		byte[] compressedBitmap;
		
		if(speedJNI == null)
			speedJNI = new SpeedJNI();
		
		// An image of at most 500 rows is handled as one block, using the caller's own height
		// bytes.
		if(total_height > 500) {
			count = total_height;
	        offset = 0;
	        
	        int datachunk = 500 * total_width;
	    	
	        while(count > 0) {
	        	if(count > 500) {
	        		byte[] content = new byte[datachunk];
	        		System.arraycopy(bitmap, offset*total_width, content, 0, datachunk);
	        		
	        		// The native calls run in this order for each band: CheckLength gives the
	        		// output size, CopyLength fills a buffer of that size, and ClearLength runs
	        		// before the next band.
	        		int newLen = speedJNI.CheckLength(content, datachunk);
	        		compressedBitmap = new byte[newLen];
	        		speedJNI.CopyLength(compressedBitmap, newLen);
	        		speedJNI.ClearLength();
	        		// 244 and 1 are the low and high height bytes for a full band: 1 * 256 + 244 =
	        		// 500.
	        		comq.enqueue(comm.compressedImageCommand(m, widthL, widthH, 244, 1, compressedBitmap, newLen), true);
	    			offset += 500;
	        	}
	        	else {
	        		int tHight, tHightH;
	        		// Splits the remaining rows into low and high bytes: 200 rows give 200 and 0,
	        		// and 300 rows give 44 and 1.
	        		tHight = count%256;
	        		tHightH= count/256;
	        		
	        		datachunk = count * total_width;
	        		
	        		byte[] content = new byte[datachunk];
	        		System.arraycopy(bitmap, offset*total_width, content, 0, datachunk);
	        		
	        		int newLen = speedJNI.CheckLength(content, datachunk);
	        		compressedBitmap = new byte[newLen];
	        		speedJNI.CopyLength(compressedBitmap, newLen);
	        		speedJNI.ClearLength();
	        		comq.enqueue(comm.compressedImageCommand(m, widthL, widthH, tHight, tHightH, compressedBitmap, newLen), true);
	        		
	        		offset += count;
	        	}
	        	
	        	// Recomputed from offset, so the loop ends once every row has been queued.
	        	count = total_height - offset;
	        }
		} else {
			int newLen = speedJNI.CheckLength(bitmap, bitmap.length);
			compressedBitmap = new byte[newLen];
			speedJNI.CopyLength(compressedBitmap, newLen);
			speedJNI.ClearLength();
    		
			comq.enqueue(comm.compressedImageCommand(m, widthL, widthH, heightL, heightH, compressedBitmap, newLen), true);
		}
        
		return 0;
	}

	/**
	 * Scales the bitmap to width when it differs and is at least 4, builds a bit matrix according
	 * to ditherMode, encodes it, then queues the commands. Returns -1 when ditherMode is not 0, 1
	 * or 2, and 0 otherwise.
	 */
	public int printBitmap(Bitmap originalBitmap, int align, int width, int threshold, int type, int compression) 
	{
	    int X, Y;
	    Bitmap decodedBitmap = null;
	    byte[] escData;
	    
	    X = originalBitmap.getWidth();
	    Y = originalBitmap.getHeight();
	    
	    // The height keeps the aspect ratio with integer division: 800 x 600 scaled to width 384
	    // gives 384 x 288.
	    if(X != width && width >= 4) {
	    	Y = Y * width / X;
	    	X = width;
	        decodedBitmap = Bitmap.createScaledBitmap(originalBitmap, X, Y, false);
	        
	        BitmapMatrixer decodeBitmap = new BitmapMatrixer();
	        int[][] bits = null;
	        RasterEncoder encoder = new RasterEncoder();
	        
	        // There is no default case, so bits stays null for any other mode.
	        switch (ditherMode){
	            case 0:
	                bits = decodeBitmap.toMatrix(decodedBitmap);
	                break;
	                
	            case 1:
	            case 2:
	                bits = decodeBitmap.toMatrixWithThreshold(decodedBitmap, threshold);
	        }
	        
	        if (bits == null)
	            return -1;
	        if (rasterMode) {
	    		// The width and height bytes are read from the encoder's fields after encodeRaster
	    		// has run on the matrix.
	    		byte[] pbData = encoder.encodeRaster(bits, threshold);
	            comq.enqueue(comm.rasterImageCommand(encoder.widthBytes, encoder.heightBytes, pbData), true);
	            comq.enqueue(comm.makeCommand((byte)0x1D, '/', 0), true);
	    	} else {
	    		// type 1 selects encodeType1 and any other value uses encode; both receive
	    		// ditherMode.
	    		if(type == 1)
	                escData = encoder.encodeType1(bits, threshold, ditherMode);
	            else
	                escData = encoder.encode(bits, threshold, ditherMode);
	            
	            // Only this path queues an alignment command; the raster path sends none.
	            comq.enqueue(comm.makeCommand((byte)0x1B, 'a', align), true);
	            // The dimensions come from the encoder's fields after encoding; a nonzero
	            // compression value chooses the banded compressed send.
	            if(compression != 0)
	                sendCompressedImage(0, encoder.widthLow, encoder.widthHigh, encoder.heightLow, encoder.heightHigh, escData);
	            else
	                sendRasterImage(0, encoder.widthLow, encoder.widthHigh, encoder.heightLow, encoder.heightHigh, escData);
	            comq.enqueue(comm.finishCommand(0), true);
	            
	    	}
	    } else {
	        // Same steps as above on the unscaled bitmap, used when width already matches or is
	        // below 4.
	        BitmapMatrixer decodeBitmap = new BitmapMatrixer();
	        int[][] bits = null;
	        RasterEncoder encoder = new RasterEncoder();
	
	        switch (ditherMode){
	            case 0:
	                bits = decodeBitmap.toMatrix(originalBitmap);
	                break;
	                
	            case 1:
	            case 2:
	                bits = decodeBitmap.toMatrixWithThreshold(originalBitmap, threshold);
	        }
	        
	        if (bits == null)
	            return -1;
	        if (rasterMode) {
	    		byte[] pbData = encoder.encodeRaster(bits, threshold);
	            comq.enqueue(comm.rasterImageCommand(encoder.widthBytes, encoder.heightBytes, pbData), true);
	            comq.enqueue(comm.makeCommand((byte)0x1D, '/', 0), true);
	    	} else {
	    		if(type == 1)
	                escData = encoder.encodeType1(bits, threshold, ditherMode);
	            else
	                escData = encoder.encode(bits, threshold, ditherMode);
	            
	            comq.enqueue(comm.makeCommand((byte)0x1B, 'a', align), true);
	            if(compression != 0)
	                sendCompressedImage(0, encoder.widthLow, encoder.widthHigh, encoder.heightLow, encoder.heightHigh, escData);
	            else
	                sendRasterImage(0, encoder.widthLow, encoder.widthHigh, encoder.heightLow, encoder.heightHigh, escData);
	            comq.enqueue(comm.finishCommand(0), true);
	    	}
	        
	    }
	    return 0;
   }

	
	/**
	 * text_option bits: 0x01 selects the ESC ! font, 0x08 bold, 0x10 reverse, and 0x100 or 0x80 an
	 * underline, with 0x100 taking priority. Every style is reset at the end, so later text does
	 * not inherit it.
	 */
	public void printText(String data, int align, int text_option, int font_size) throws UnsupportedEncodingException
	{
		/* Align */
		comq.enqueue(comm.makeCommand((byte)0x1B, 'a', align), true);
		
		if((text_option & 0x01) > 0) {
			comq.enqueue(comm.makeCommand((byte)0x1B, '!', 0x01), true);	
        }
		
		// The size command is queued on every call, even with no option bits set; the reset at the
		// end sets it back to 0.
		comq.enqueue(comm.makeCommand((byte)0x1D, '!', font_size), true);		
		
		/* Bold */
		if((text_option & 0x08) > 0) {
			comq.enqueue(comm.makeCommand((byte)0x1B, 'E', 0x01), true);					
        }
			
		if((text_option & 0x10) > 0) {
			comq.enqueue(comm.makeCommand((byte)0x1D, 'B', 0x01), true);							
        }
		
		if ((text_option & 0x100) > 0) {
			comq.enqueue(comm.underlineCommand(2), true);				
        } else if ((text_option & 0x80) > 0) {
			comq.enqueue(comm.underlineCommand(1), true);				
        }
		
		// In table mode the text becomes UTF-16 in the platform byte order. Each 16-bit unit is
		// looked up in the 256-entry table, and its index is the byte sent.
		if(singleCharTableMode) {
			byte[] unicode = null;
			try {
				// The LE and BE charset names write no byte order mark, so each pair of bytes is
				// one UTF-16 unit.
				unicode = data.getBytes(ByteOrder.nativeOrder() != ByteOrder.BIG_ENDIAN ? "UTF-16LE" : "UTF-16BE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			/* Map every character to its index in the table; nothing is sent if one is missing. */
			byte[] singleCharByte = new byte[unicode.length / 2];
			int pos = 0;
			boolean allFound = true;
			for (int i = 0; i < unicode.length; i += 2) {
				int high, low;
				if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
					high = unicode[i] & 0xff;
					low = unicode[i + 1] & 0xff;
				} else {
					high = unicode[i + 1] & 0xff;
					low = unicode[i] & 0xff;
				}
				// + binds tighter than &, so the mask applies to the sum. For example, 'A' gives
				// high 0 and low 0x41, so ch is 0x41.
				int ch = high * 256 + low & 0xffff;
				boolean found = false;
				// This is a linear search; if the table holds a value twice, the lowest index
				// wins.
				for (int code = 0; code < 256; code++) {
					if (ch == (charTable.visciiTable[code] & 0xffff)) {
						singleCharByte[pos] = (byte) code;
						pos++;
						found = true;
						break;
					}
				}
				// Stops at the first character with no table entry; the style commands above and
				// the resets below are still queued.
				if (!found) {
					allFound = false;
					break;
				}
			}
			// The text bytes go through the encoder's queue field rather than comq.
			if (allFound)
				charTable.queue.enqueue(singleCharByte, true);
		} 
		else if(farsiCharTableMode) {
			// Same mapping as the VISCII branch, checked against farsiTable.
			byte[] unicode = null;
			try {
				unicode = data.getBytes(ByteOrder.nativeOrder() != ByteOrder.BIG_ENDIAN ? "UTF-16LE" : "UTF-16BE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			/* Map every character to its index in the table; nothing is sent if one is missing. */
			byte[] fasiCharByte = new byte[unicode.length / 2];
			int pos = 0;
			boolean allFound = true;
			for (int i = 0; i < unicode.length; i += 2) {
				int high, low;
				if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
					high = unicode[i] & 0xff;
					low = unicode[i + 1] & 0xff;
				} else {
					high = unicode[i + 1] & 0xff;
					low = unicode[i] & 0xff;
				}
				int ch = high * 256 + low & 0xffff;
				boolean found = false;
				for (int code = 0; code < 256; code++) {
					if (ch == (charTable.farsiTable[code] & 0xffff)) {
						fasiCharByte[pos] = (byte) code;
						pos++;
						found = true;
						break;
					}
				}
				if (!found) {
					allFound = false;
					break;
				}
			}
			if (allFound)
				charTable.queue.enqueue(fasiCharByte, true);
		} 
		else {
			// An unsupported charset name throws here after the style commands are already queued,
			// so they stay on the queue without their resets.
			byte[] textbyte = data.getBytes(charsetName);
			comq.enqueue(textbyte, true);
		}
		
		// Resets font, size, bold, reverse and underline, then finishes the line.
		comq.enqueue(comm.makeCommand((byte)0x1B, '!', 0x00), true);
		comq.enqueue(comm.makeCommand((byte)0x1D, '!', 0x00), true);
		comq.enqueue(comm.makeCommand((byte)0x1B, 'E', 0x00), true);
		comq.enqueue(comm.makeCommand((byte)0x1D, 'B', 0x00), true);
	    comq.enqueue(comm.underlineCommand(0), true);
	    comq.enqueue(comm.finishCommand(0), true);
	}
	
	/**
	 * Starts a ReadTask on its own thread, waits up to timeout ms for it, and copies at most
	 * res.length reply bytes into res. Returns the number of bytes copied, or -1 after a further
	 * 100 ms pause when nothing arrived.
	 */
	public final int readStatus(byte[] res) throws InterruptedException {
	    
	    int bytes;
		byte[] buffer;

	    TimedReader t = new TimedReader (timeout);
	    TimedReader.ReadTask r = t.new ReadTask ();
	    Thread thread = new Thread (r);

	    thread.start ();

	    long startTime = System.currentTimeMillis ();
	    
	    // The first 400 ms are always waited, so a call lasts at least that long even if the
	    // reader finishes sooner.
	    Thread.sleep (400);

	    // Polls every 100 ms. The reader keeps its own deadline from its construction, so both
	    // timeouts end at about the same time.
	    while ((thread.isAlive ()) && ((System.currentTimeMillis () - startTime) <= t.timeout))
	    {
	        Thread.sleep (100);
	    }
	    if (thread.isAlive ()) {
            // The interrupt wakes the reader from its sleep, and it exits through its catch block.
            thread.interrupt ();
        }
	    // Takes the same lock the reader holds while replacing data.
	    synchronized (r) {
	        bytes = r.count;
	    }
	    
	    if (bytes == 0)
	    {
	        Thread.sleep (100);
	        
	        return -1;
	    }
	    else
	    {
	        synchronized (r) {
	            buffer = r.data;
	        }
	        
	        // Copies the shorter length. A 259-byte reply into a 4-byte res copies 4 and returns
	        // 4, while a 2-byte reply copies 2 and returns 2.
	        if (buffer.length > res.length) {
	            System.arraycopy (buffer, 0, res, 0, res.length);
	            
	            return res.length;
	        }
	        else {
	            System.arraycopy (buffer, 0, res, 0, buffer.length);
	            
	            return buffer.length;
	        }
	    }
	}
}
