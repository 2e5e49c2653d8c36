/*
 * Carries a device id, a data type and an arbitrary Object as an EventObject; the only constructor
 * replaces all three -1 and null defaults.
 */
package com.bixolon.commonlib.listener;

import java.util.EventObject;

public class PortReadEvent extends EventObject {
	public int deviceId = -1;
	public int dataType = -1;
	public Object object = null;

	public PortReadEvent(Object source, int deviceId, int dataType, Object object) {
		super(source);
		
		this.deviceId = deviceId;
		this.dataType = dataType;
		this.object = object;
	}
	
	public int getDeviceId() {
		return deviceId;
	}

	public int getDataType() {
		return dataType;
	}

	public Object getObject() {
		return object;
	}
}
