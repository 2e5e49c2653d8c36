package com.bixolon.commonlib.connectivity.searcher;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This class provides class to manage the connection through the Bluetooth communication interface.
 */
public final class BXLBluetooth {

	/**
	 * This is the option to specify {@code BXLBluetooth#getPairedDevices(Activity, int, int)}
	 * @see #getPairedDevices(Activity, int, int)
	 */
	public static final int SHOW_BLUETOOTH_SETTINGS_ALWAYS		= 2;

	/**
	 * This is the option to specify {@code BXLBluetooth#getPairedDevices(Activity, int, int)}
	 * @see #getPairedDevices(Activity, int, int)
	 */
	public static final int SHOW_BLUETOOTH_SETTINGS_IF_NO_DEVICE = 1;

	/**
	 * This is the option to specify {@code BXLBluetooth#getPairedDevices(Activity, int, int)}
	 * @see #getPairedDevices(Activity, int, int)
	 */
	public static final int SHOW_BLUETOOTH_SETTINGS_NEVER		 = 0;

	/**
	 * Filled by the receiver with bonded devices found during discovery; startDiscovery clears it
	 * before each new scan.
	 */
	public Set<BXLBluetoothDevice>	pairedBXLDevices = new HashSet<BXLBluetoothDevice>();
	/**
	 * Set true by ACTION_DISCOVERY_FINISHED or cancelDiscovery, and reset to false by
	 * startDiscovery.
	 */
	public boolean				discoveryComplete = false;


	/**
	 * This method is used to return a set of paired devices.<br>
	 * It will return the list of already paired devices.<br>
	 * This method throws an IllegalStateException when Bluetooth is not available or not enabled.<br>
	 * If the return value is null, there is no paired device.
	 * @return Bluetooth paired devices
	 */
	public static Set<BluetoothDevice> getPairedDevices() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the Bluetooth Adapter is null, the device doesn't support Bluetooth.
		if(bluetoothAdapter == null) {
			throw new IllegalStateException("Bluetooth is not available.");
		}
		// Bluetooth must be switched on to read the bonded devices.
		if (!bluetoothAdapter.isEnabled()) {
			throw new IllegalStateException("Bluetooth is not enabled.");
		}

		// At this point, we're sure the local Bluetooth adapter is on.
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		// The bonded set is copied so the caller gets an unmodifiable view that is independent of
		// the adapter's own set.
		Set<BluetoothDevice> deviceSet = new HashSet<BluetoothDevice>();
		for(BluetoothDevice d: pairedDevices) {
			deviceSet.add(d);
		}
		// An empty result is reported as null rather than as an empty set, so callers must
		// null-check instead of testing size.
		if(deviceSet.size() > 0) {
			return Collections.unmodifiableSet(deviceSet);
		}
		return null;
	}


	/**
	 * This method is used to return a set of paired Bluetooth devices.<br>
	 * The parameter activity indicate instance of android Activity.<br>
	 * The parameter requestCode is used to get return values to the intent.<br>
	 * The parameter option indicate one of the following constants of this class.<br>
	 *  SHOW_BLUETOOTH_SETTINGS_NEVER<br>
	 *  SHOW_BLUETOOTH_SETTINGS_IF_NO_DEVICE<br>
	 *  SHOW_BLUETOOTH_SETTINGS_ALWAYS<br>
	 * @param activity instance of android Activity
	 * @param requestCode is used to get return values to the intent
	 * @param option indicate one of the following constants of this class
	 */
	public static Set<BluetoothDevice> getPairedDevices(Activity activity, int requestCode, int option) {

		switch(option) {
		case SHOW_BLUETOOTH_SETTINGS_ALWAYS:
			Intent intentOpenBluetoothSettings = new Intent();
			intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
			// The settings screen is only launched; the result arrives later through
			// onActivityResult with requestCode, so this call returns null at once.
			activity.startActivityForResult(intentOpenBluetoothSettings, requestCode);
			return null;

		case SHOW_BLUETOOTH_SETTINGS_IF_NO_DEVICE:
			// Throws IllegalStateException when Bluetooth is missing or off, before any settings
			// screen is shown.
			Set<BluetoothDevice> pairedDevices = getPairedDevices();
			if(pairedDevices != null) {
				return pairedDevices;
			}
			intentOpenBluetoothSettings = new Intent();
			intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
			activity.startActivityForResult(intentOpenBluetoothSettings, requestCode);
			return null;

		case SHOW_BLUETOOTH_SETTINGS_NEVER:
			return getPairedDevices();

		default:
			// Any value other than the three SHOW_BLUETOOTH_SETTINGS constants is rejected.
			throw new InvalidParameterException("Specified parameter is not supported.");
		}
	}


	/**
	 * This is the method to cancel discovery.
	 */
	public void cancelDiscovery() {
		// getDefaultAdapter returns null on devices without Bluetooth, so this throws
		// NullPointerException there.
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		discoveryComplete = true;
	}


	/**
	 * This is the method that returns the set of bonded Bluetooth devices found by the completed discovery.<br>
	 * When a set is returned, discovery is started again.<br>
	 * If the return value is null, the discovery is not yet completed, or there is no BXL Bluetooth devices.
	 */
	public Set<BXLBluetoothDevice> getPairedDevice() {
		// Returns null both while discovery is running and when it finished with no bonded devices
		// found.
		if(discoveryComplete == true && pairedBXLDevices.size() > 0) {
			// A new discovery starts on every successful read; the caller gets a copy, so what it
			// collects does not change the set already returned.
			BluetoothAdapter.getDefaultAdapter().startDiscovery();
			return Collections.unmodifiableSet(new HashSet<BXLBluetoothDevice>(pairedBXLDevices));
		} else {
			return null;
		}
	}


	/**
	 * This method is used to start discovering Bluetooth devices by the instance of android Context.<br>
	 * Bonded devices found during discovery are collected and can be read with getPairedDevice().<br>
	 */
	public void startDiscovery(Context context) {
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver handles both actions; calling startDiscovery again registers it again
		// without unregistering.
		context.registerReceiver(receiver, filter);
		// Register the broadcast receiver for when discovery has finished running
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(receiver, filter);
		// State is reset before startDiscovery so no results from an earlier scan are mixed in and
		// early callers see null.
		discoveryComplete = false;
		pairedBXLDevices.clear();
		BluetoothAdapter.getDefaultAdapter().startDiscovery();
	}


	// The BroadcastReceiver that listens for discovered devices and
	// marks the discovery as complete when it is finished
	public final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				switch (device.getBondState()) {
				case BluetoothDevice.BOND_BONDING :
					break;
				case BluetoothDevice.BOND_NONE :
					break;
				case BluetoothDevice.BOND_BONDED :
					// Short.MIN_VALUE marks a missing RSSI value.
					short shortRssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
					// Only already bonded devices are kept; bonding and unbonded devices found by
					// the scan are ignored.
					pairedBXLDevices.add(new BXLBluetoothDevice(device.getName(), device.getAddress(), shortRssi));
					break;
				}

				// When discovery is finished, mark it as complete
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				discoveryComplete = true;
			}
		}
	};

}
