/*
 * Provides one shared Nice instance, created lazily under double-checked locking, with all methods
 * native. Besides the transaction, reset, device-info and integrity calls, it adds key sync, key
 * download and a three-step set of mutual-auth and session-key calls, all returning a long. PopAll
 * and Buffer return byte arrays; no instance fields exist, so call-to-call state is outside Java.
 */
package com.bixolon.commonlib.emul.van;

public class Nice {
	public static volatile Nice vanNice;

	public static Nice getInstance() {
		if (vanNice == null) {
			synchronized (Nice.class) {
				if (vanNice == null) {
					vanNice = new Nice();
				}
			}
		}
		return vanNice;
    }
	  
	public native long AddCreditTransaction(final int data_type, final int feed_size, final String barcode, final byte reserved);

	public native long AddSecondGenerate(final byte[] data_type, final byte[] score_number, final byte[] approved_amount, final byte[] barcode_number, final byte[] reserved);

	public native long AddFallbackTransaction(final int data_type);

	public native long AddReset(final int sz_data_type);

	public native long AddDeviceInfo();

	public native long AddIntegrity();

	public native long AddSafeCardKeySync(final byte sz_data_type, final String sz_sam_no);

	/**
	 * Mixes a byte type, a String and six byte arrays; every array argument goes to native code as
	 * given.
	 */
	public native long AddSafeCardKeyDownload(final byte sz_data_type, final byte[] sz_value, final String dwValue, final byte[] sz_group_no, final byte[] sz_sam_no, final byte[] sz_devicetype, final byte[] sz_mode, final byte[] reserved);

	/**
	 * AddInitMutualAuth and AddCompleteMutualAuth each take only a byte array named sz_randNumber.
	 */
	public native long AddInitMutualAuth(final byte[] sz_randNumber);
	
	public native long AddCompleteMutualAuth(final byte[] sz_randNumber);
	
	public native long AddMessageSessionKey(final byte[] sz_serviceCode);
	
	public native long PushBack(final byte[] sz_value, final int offset);

	public native byte[] PopAll();

	public native void Pack(final int emuLevel, final int padding);

	public native int BufferSize();

	public native byte[] Buffer();

	public native void BufferClear();
}
