package com.bixolon.commonlib.log;

import android.util.Log;

/**
 * The library's log output, handed on to android.util.Log. The level argument tells how detailed a
 * message is (1 for the main flow, 2 and up for more detail) and is written before the message.
 */
public class LogService {

	public static void LogE(int level, String tag, String msg) {
		// For example, level 2 with msg "open" logs "[2] open".
		Log.e(tag, "[" + level + "] " + msg);
	}

	public static void LogW(int level, String tag, String msg) {
		Log.w(tag, "[" + level + "] " + msg);
	}

	public static void LogI(int level, String tag, String msg) {
		Log.i(tag, "[" + level + "] " + msg);
	}

	public static void LogD(int level, String tag, String msg) {
		Log.d(tag, "[" + level + "] " + msg);
	}

	public static void LogV(int level, String tag, String msg) {
		Log.v(tag, "[" + level + "] " + msg);
	}

	/** Received bytes, the first length of data, as hex. */
	public static void DumpRx(String prefix, byte[] data, int length) {
		Log.d("DumpRx", prefix + " " + toHex(data, length));
	}

	/** Sent bytes, the first length of data, as hex. */
	public static void DumpTx(String prefix, byte[] data, int length) {
		Log.d("DumpTx", prefix + " " + toHex(data, length));
	}

	/**
	 * Stops at the smaller of length and data.length; null data gives "". For example, {0x1B,
	 * 0x40} gives "1B 40".
	 */
	private static String toHex(byte[] data, int length) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; data != null && i < length && i < data.length; i++) {
			// Masking with 0xff keeps negative bytes in 00–FF instead of sign-extending them.
			builder.append(String.format("%02X ", data[i] & 0xff));
		}
		return builder.toString().trim();
	}
}
