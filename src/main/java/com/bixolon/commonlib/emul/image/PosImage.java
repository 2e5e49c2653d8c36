/*
 * Provides one shared PosImage, created lazily under double-checked locking, whose operations are
 * all native. Load accepts a Bitmap or a file path and reports success, the seven Make methods
 * each take an inversion flag plus sizing or mode values and return nothing, and GetBitmap,
 * PopAll, Pack and the Buffer methods return or reset results. The class has no instance fields,
 * so state shared between calls is held outside Java.
 */
package com.bixolon.commonlib.emul.image;

import android.graphics.Bitmap;

public class PosImage {
	public static volatile PosImage posImage;

	public static PosImage getInstance() {
		if (posImage == null) {
			synchronized (PosImage.class) {
				if (posImage == null) {
					posImage = new PosImage();
				}
			}
		}
		return posImage;
    }

	public native Bitmap GetBitmap();
	
	public native void MakeESCStar(final int mode, final int imgType, final int imgScaling, final int width, final int invPrint, final int useRT, final int dithering);

	public native void MakeGSStar(final int volume, final int imgType, final int imgScaling, final int invPrint, final int useRT, final int dithering);
	
	/**
	 * Takes the same seven parameters in the same order as MakeGrayscale.
	 */
	public native void MakeGSv0(final int invPrint, final int scaleFactorX, final int scaleFactorY, final int horNumber,  final int verNumber, final int useRT, final int dithering);
	
	public native void MakeBitmap(final int invPrint, final int printModeNo, final int horNumber,  final int verNumber);
	
	/**
	 * MakeRLE and MakeNVStore share one parameter list, including an int named reserved and
	 * another named imageData.
	 */
	public native void MakeRLE(final int invPrint, final int printModeNo, final int reserved, final int imageData, final int horNumber,  final int verNumber, final int useRT);
	
	public native void MakeNVStore(final int invPrint, final int printModeNo, final int reserved, final int imageData, final int horNumber,  final int verNumber, final int useRT);
	
	public native void MakeGrayscale(final int invPrint, final int scaleFactorX, final int scaleFactorY, final int horNumber,  final int verNumber, final int useRT, final int dithering);
	
	public native byte[] PopAll();
	
	public native void Pack(final int emuLevel, final int padding);
	
	public native int BufferSize();
	
	public native byte[] Buffer();
	public native void BufferClear();
	
	public native boolean Load(final Bitmap bitmap);
	public native boolean Load(final String bmpPath);
	
}
