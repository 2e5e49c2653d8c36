package com.sewoo.jpos.printer;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the printer maker's native image compressor. It compresses with PackBits run-length
 * coding: a header byte n of 0..127 is followed by n + 1 literal bytes, one of -1..-127 by one byte
 * that repeats 1 - n times.
 */
public class SpeedJNI {
	private byte[] result;

	/** Compresses the first length bytes of data, keeps the result and returns its length. */
	public int CheckLength(byte[] data, int length) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < length) {
			int run = 1;
			while (i + run < length && run < 128 && data[i + run] == data[i]) run++;
			if (run > 1) {
				out.write(1 - run);
				out.write(data[i]);
				i += run;
				continue;
			}
			int start = i;
			while (i < length && i - start < 128 && (i + 1 >= length || data[i + 1] != data[i])) i++;
			out.write(i - start - 1);
			out.write(data, start, i - start);
		}
		result = out.toByteArray();
		return result.length;
	}

	/** Copies length bytes of the kept result to dest. */
	public void CopyLength(byte[] dest, int length) {
		System.arraycopy(result, 0, dest, 0, length);
	}

	public void ClearLength() {
		result = null;
	}
}
