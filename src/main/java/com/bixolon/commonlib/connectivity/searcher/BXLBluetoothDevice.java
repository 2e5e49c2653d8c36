package com.bixolon.commonlib.connectivity.searcher;

/**
 * This describes a Bluetooth device found while searching for printers.<br>
 * It is used to search Bluetooth printers.
 */
public class BXLBluetoothDevice {

	public String deviceName;
	public String deviceAddress;
	public int rssi;

	public BXLBluetoothDevice(String deviceName, String deviceAddress, int rssi) {
		this.deviceName = deviceName;
		this.deviceAddress = deviceAddress;
		this.rssi = rssi;
	}

	/**
	 * This method returns the remote device address.<br>
	 * The Bluetooth device address is a unique physical address that is used to distinguish each printer.
	 */
	public String getAddress() {
		return deviceAddress;
	}

	/**
	 * This method returns the printer name.<br>
	 */
	public String getName() {
		return deviceName;
	}

	/**
	 * This method returns the RSSI(Received Signal Strength Indication) value of the device.
	 */
	public int getRssi() {
		return rssi;
	}

	/**
	 * This method returns a String that the RSSI value is attached.
	 */
	public String getRssiString() {
		StringBuilder sb = new StringBuilder();
		// The value is written as is, so a missing RSSI shows as "RSSI:-32768dBm".
		sb.append("RSSI:").append(rssi).append("dBm");
		return sb.toString();
	}

}
