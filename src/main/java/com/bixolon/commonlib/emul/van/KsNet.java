/*
 * Provides one shared KsNet instance, created lazily under double-checked locking, with all
 * methods native. The Add methods and PushBack return a long, PopAll and Buffer return byte
 * arrays, and Pack and BufferClear return nothing; the class keeps no instance fields, so any
 * state shared between calls is outside Java.
 */
package com.bixolon.commonlib.emul.van;

public class KsNet {
	public static volatile KsNet vanKsNet;
	
	public static KsNet getInstance() {
		if (vanKsNet == null) {
			synchronized (KsNet.class) {
				if (vanKsNet == null) {
					vanKsNet = new KsNet();
				}
			}
		}
		return vanKsNet;
    }
	
	public native long AddCreditTransaction(final int sz_data_type, final int dwData);

	public native long AddFallbackTransaction(final int sz_data_type, final int dwData);

	public native long AddCancelTransaction();
	
	public native long PushBack(final byte[] sz_value, final int dwValue);
	
	public native long AddSecondGenerate(final byte[] sz_data_type, final int dwLen, final byte[] sz_01, final byte[] sz_20, final byte[] sz_21, final int dwFeed);
	
	public native long AddDeviceInfo();

	/**
	 * Unlike the argument-free integrity calls in Kicc and Nice, this one takes a String plus a
	 * byte-sized length.
	 */
	public native long AddIntegrity(final String bConfidential, final byte dwLen);
	
	public native byte[] PopAll();

	public native void Pack(final int emuLevel, final int padding);
	
	public native int BufferSize();
	public native byte[] Buffer();
	public native void BufferClear();
}
