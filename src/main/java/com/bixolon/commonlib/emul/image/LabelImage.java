/*
 * Provides one shared LabelImage, created lazily under double-checked locking, whose operations
 * are all native. Load accepts a Bitmap or a file path, the Make methods return nothing, and
 * GetBitmap, PopAll, Pack and the Buffer methods return or reset results; since the class has no
 * instance fields, anything passed between these calls stays outside Java.
 */
package com.bixolon.commonlib.emul.image;

import android.graphics.Bitmap;

public class LabelImage {
	public static volatile LabelImage labelImage;

	public static LabelImage getInstance() {
		if (labelImage == null) {
			synchronized (LabelImage.class) {
				if (labelImage == null) {
					labelImage = new LabelImage();
				}
			}
		}
		return labelImage;
    }

	public native Bitmap GetBitmap();
		
	/**
	 * MakeLC and MakeLD take identical parameter lists: inversion, ratio and compression flags,
	 * then a position and a size.
	 */
	public native void MakeLC(final int invPrinting, final int anamorphicRatio, final int compression, final int xPos, final int yPos, final int xSize, final int ySize);
	public native void MakeLD(final int invPrinting, final int anamorphicRatio, final int compression, final int xPos, final int yPos, final int xSize, final int ySize);

	public native void MakeBitmap(final int mode, final int invPrinting, final int xSize, final int ySize);
	
	/**
	 * The three PCX methods are keyed by pcxFileName; only MakePCXSave also takes a bmpPath, and
	 * only MakePCXPrint takes print options.
	 */
	public native void MakePCXSave(final String pcxFileName, final String bmpPath);
	public native void MakePCXPrint(final int anamorphicRatioNo, final int invPrinting, final String pcxFileName);
	public native void MakePCXDelete(final String pcxFileName);
	
	public native byte[] PopAll();
	
	public native void Pack(final int emuLevel, final int padding);
	
	public native int BufferSize();
	
	public native byte[] Buffer();
	public native void BufferClear();
	
	public native boolean Load(final Bitmap bitmap);
	public native boolean Load(final String bmpPath);	

}
