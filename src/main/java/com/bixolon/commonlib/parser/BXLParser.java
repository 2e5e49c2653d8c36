/*
 * Wraps a native parser: each constructor calls native CreateParser, and the two-argument one also
 * records gatewayId in deviceId. Most native operations come as a pair of overloads, one without
 * and one with a gateway or board id. The six public CB methods forward their arguments unchanged
 * to the CallBackFunc stored by RegisterCallback and do nothing while none is set.
 */
package com.bixolon.commonlib.parser;

public class BXLParser {
	/**
	 * Stays 0 with the one-argument constructor; RegisterCallback passes it to
	 * RegisterNativeCallback in either case.
	 */
	public int deviceId = 0;

	/**
	 * Creates the parser without a gateway id, leaving deviceId at 0.
	 */
	public BXLParser(int type) {
		CreateParser(type);
	}

	public BXLParser(int type, int gatewayId) {
		deviceId = gatewayId;
		CreateParser(type, gatewayId);
	}

	public native void CreateParser(int type);

	public native void CreateParser(int type, int gatewayId);

	public native void DeleteParser();
	
	public native void DeleteParser(int gatewayId);
	
	public native void SetAsbMode(boolean isAsb);
	
	public native void SetAsbMode(boolean isAsb, int brdId);

	public native boolean GetAsbMode();

	public native boolean GetAsbMode(int gatewayId);

	public native void DataParser(byte[] readBuffer, int readBufferSize);

	public native void DataParser(byte[] readBuffer, int readBufferSize, int gatewayId);
	
	public native int GetSmartCardEnable();

	public native int GetSmartCardEnable(final int gatewayId);
	
	public native void SetSmartCardEnable(final int argEnable);

	public native void SetSmartCardEnable(final int argEnable, final int gatewayId);
	
	public native void RegisterNativeCallback();

	public native void RegisterNativeCallback(int gatewayId);

	/**
	 * Stores the listener before native registration, so any CB call made once
	 * RegisterNativeCallback is in place already finds it; a second call replaces the previous
	 * listener.
	 */
	public void RegisterCallback(CallBackFunc callBackFunc) {
		this.callBackFunc = callBackFunc;
		RegisterNativeCallback(deviceId);
	}

	/**
	 * Each method receives the gateway id first, followed by the other arguments exactly as passed
	 * to the matching CB method.
	 */
	public interface CallBackFunc {
		public void onPrinterDataCB(int gatewayId, byte buffer[], int buffersize);
		public void onPrinterAsbCB(int gatewayId, byte buffer[], int buffersize);
		public void onPrinterPowerStatusCB(int gatewayId, byte buffer[], int buffersize);

		public void onReceiveBgateAlarmCB(int gatewayId, int type, int length, int status);
		public void onReceiveBgatePnPCB(int gatewayId, int count, byte buffer[]);

		public void onSmartCardDataCB(int gatewayId, byte buffer[], int buffersize);
	}

	/**
	 * Null until RegisterCallback runs; every CB method checks it and drops the call while it is
	 * null.
	 */
	public CallBackFunc callBackFunc = null;

	public void PrinterDataCB(int gatewayId, byte buffer[], int buffersize) {
		if (callBackFunc != null) {
			callBackFunc.onPrinterDataCB(gatewayId, buffer, buffersize);
		}
	}

	public void PrinterAsbCB(int gatewayId, byte buffer[], int buffersize) {
		if (callBackFunc != null) {
			callBackFunc.onPrinterAsbCB(gatewayId, buffer, buffersize);
		}
	}

	public void PrinterPowerStatusCB(int gatewayId, byte buffer[], int buffersize) {
		if (callBackFunc != null) {
			callBackFunc.onPrinterPowerStatusCB(gatewayId, buffer, buffersize);
		}
	}

	/**
	 * The last argument, named alarm here, arrives in the listener's status parameter.
	 */
	public void ReceiveBgateAlarmCB(int gatewayId, int type, int length, int alarm) {
		if (callBackFunc != null) {
			callBackFunc.onReceiveBgateAlarmCB(gatewayId, type, length, alarm);
		}
	}

	public void ReceiveBgatePnPCB(int gatewayId, int count, byte[] buffer) {
		if (callBackFunc != null) {
			callBackFunc.onReceiveBgatePnPCB(gatewayId, count, buffer);
		}
	}
	
	public void SmartCardDataCB(int gatewayId, byte buffer[], int buffersize) {
		if (callBackFunc != null) {
			callBackFunc.onSmartCardDataCB(gatewayId, buffer, buffersize);
		}
	}
}
