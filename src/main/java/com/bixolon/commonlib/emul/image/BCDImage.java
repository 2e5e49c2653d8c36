/*
 * Provides one shared BCDImage, created lazily under double-checked locking, whose operations are
 * all native: Load accepts either a Bitmap or a file path and reports success, the Make methods
 * return nothing, and GetBitmap, PopAll, Pack and the Buffer methods return or reset results. Any
 * state linking these calls isn't kept in this class's Java fields.
 */
package com.bixolon.commonlib.emul.image;

import android.graphics.Bitmap;

public class BCDImage {
	public static volatile BCDImage bcdImage;

	public static BCDImage getInstance() {
		if (bcdImage == null) {
			synchronized (BCDImage.class) {
				if (bcdImage == null) {
					bcdImage = new BCDImage();
				}
			}
		}
		return bcdImage;
    }

	public native Bitmap GetBitmap();
	
	public native void MakeESCI(final int mode, final int xsize, final int ysize, final int transferType, final int widthInBytes, final int heightInBytes); 
	
	public native void MakeBitmap(final int invPrint, final int printModeNo, final int widthInBytes, final int heightInBytes);
	
	public native byte[] PopAll();
	
	public native void Pack(final int emuLevel, final int padding);
	
	public native int BufferSize();
	
	public native byte[] Buffer();
	public native void BufferClear();
	
	public native boolean Load(final Bitmap bitmap);
	public native boolean Load(final String bmpPath);
	
}
