/*
 * Callback interface whose single method is handed a PortReadEvent.
 */
package com.bixolon.commonlib.listener;

import java.util.EventListener;

public interface PortReadListener extends EventListener {
	void portReadOccurred(PortReadEvent event);
}
