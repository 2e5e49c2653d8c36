/*
 * Carries a device id, alarm, type and status as an EventObject; the -1 initial values are always
 * overwritten by the only constructor, so a -1 read back came from the caller unless a public
 * field was reassigned later.
 */
package com.bixolon.commonlib.listener;

import java.util.EventObject;

public class BgateAlarmEvent extends EventObject {
	public int deviceId = -1;
	public int alarm = -1;
	public int type = -1;
	public int status = -1;

	public BgateAlarmEvent(Object source, int deviceId, int alarm, int type, int status) {
		super(source);
		
		this.deviceId = deviceId;
		this.alarm = alarm;
		this.type = type;
		this.status = status;
	}
	
	public int getDeviceId() {
		return deviceId;
	}

	public int getAlarm() {
		return alarm;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}
}
