/*
 * Provides one shared Kicc instance, created lazily under double-checked locking, whose methods
 * are all native. The Add methods and PushBack return a long, PopAll and Buffer return byte
 * arrays, and Pack and BufferClear return nothing; no instance fields exist, so state between
 * calls lives outside Java.
 */
package com.bixolon.commonlib.emul.van;

public class Kicc {
	public static volatile Kicc vanKicc;
	
	public static Kicc getInstance() {
		if (vanKicc == null) {
			synchronized (Kicc.class) {
				if (vanKicc == null) {
					vanKicc = new Kicc();
				}
			}
		}
		return vanKicc;
    }
	
	public native long AddCreditTransaction(final int data_type, final String in_data);

	public native long AddFallbackTransaction(final int data_type, final int in_data);

	public native long AddCancelTransaction();

	/**
	 * Passes three separate byte arrays together with a type and an int value straight to native
	 * code.
	 */
	public native long AddSecondGenerate(final int data_type, final byte[] data_01, final byte[] data_20, final byte[] data_21, final int in_data);
	
	public native long AddDeviceInfo();

	public native long AddIntegrity();
	
	public native byte[] PopAll();

	public native long PushBack(final byte[] sz_value, final int offset);

	public native void Pack(final int emuLevel, final int padding);

	public native int BufferSize();
	public native byte[] Buffer();
	public native void BufferClear();
}
