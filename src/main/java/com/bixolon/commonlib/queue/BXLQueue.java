package com.bixolon.commonlib.queue;

import java.io.ByteArrayOutputStream;

/**
 * Receive buffer between a transport's reader thread and the read() calls: a thread-safe queue of
 * bytes.
 */
public class BXLQueue {
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	/** Appends a copy of data. */
	public synchronized void pushBack(byte[] data) {
		// Null is ignored; the bytes are copied in, so the caller may reuse its array.
		if (data != null) buffer.write(data, 0, data.length);
	}

	/** The number of bytes waiting. */
	public synchronized int size() {
		return buffer.size();
	}

	/** Returns every waiting byte and empties the queue. */
	public synchronized byte[] popAll() {
		// The copy and the reset happen under one lock, so no push can land between them and be
		// lost.
		byte[] data = buffer.toByteArray();
		buffer.reset();
		return data;
	}

	public synchronized void clearQueue() {
		buffer.reset();
	}
}
