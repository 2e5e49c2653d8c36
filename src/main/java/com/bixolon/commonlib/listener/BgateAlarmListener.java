/*
 * Callback interface whose single method is handed a BgateAlarmEvent.
 */
package com.bixolon.commonlib.listener;

import java.util.EventListener;

public interface BgateAlarmListener extends EventListener {
	void bgateAlarmOccurred(BgateAlarmEvent event);
}
