/*
 * Carries a device id, a count and an arbitrary Object as an EventObject; the only constructor
 * sets all three, replacing the -1 and null initial values.
 */
package com.bixolon.commonlib.listener;

import java.util.EventObject;

public class BgatePnPEvent extends EventObject {
	public int deviceId = -1;
	public int pnpCount = -1;
	public Object object = null;

	public BgatePnPEvent(Object source, int deviceId, int pnpCount, Object object) {
		super(source);
		
		this.deviceId = deviceId;
		this.pnpCount = pnpCount;
		this.object = object;
	}

	public int getDeviceId() {
		return deviceId;
	}
	
	public int getPnpCount() {
		return pnpCount;
	}

	public Object getObject() {
		return object;
	}
}
