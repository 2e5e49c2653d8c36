package com.bixolon.commonlib.common;

/**
 * Small conversions shared by the transports.
 */
public class BXLHelper {

	/** The decimal number in text, or 0 when it is not one. */
	public static int ToInt(String text) {
		try {
			// Surrounding whitespace is allowed; null text throws NullPointerException, which is
			// not caught.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * A new array with count bytes of src from offset; null when they do not lie within the first
	 * srcLength bytes.
	 */
	public static byte[] Copy(byte[] src, int srcLength, int offset, int count) {
		// Bounded by the smaller of srcLength and src.length. For example, with srcLength 10,
		// offset 8 and count 3 the result is null.
		if (src == null || offset < 0 || count < 0 || offset + count > Math.min(srcLength, src.length)) return null;
		byte[] dest = new byte[count];
		System.arraycopy(src, offset, dest, 0, count);
		return dest;
	}
}
