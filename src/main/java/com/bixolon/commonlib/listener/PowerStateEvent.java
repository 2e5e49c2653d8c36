package com.bixolon.commonlib.listener;

import java.util.EventObject;

/**
 * Carries a power state and a thread-exception flag as an EventObject; the only constructor sets
 * both, replacing the -1 and false defaults.
 */
public class PowerStateEvent extends EventObject {
	public int powerState = -1;
	public boolean threadException = false;
	
	public PowerStateEvent(Object source, int powerState, boolean threadException) {
		super(source);
		
		this.powerState = powerState;
		this.threadException = threadException;
	}
	
	public int getPowerState() {
		return powerState;
	}
	
	public boolean getThreadException() {
		return threadException;
	}
}
