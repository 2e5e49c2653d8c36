/*
 * Callback interface whose single method is handed a PowerStateEvent.
 */
package com.bixolon.commonlib.listener;

import java.util.EventListener;

public interface PowerStateListener extends EventListener {
	void powerStateOccurred(PowerStateEvent event);
}
