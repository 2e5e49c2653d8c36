package com.bixolon.commonlib.connectivity.searcher;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.bixolon.commonlib.log.LogService;

import java.util.HashSet;
import java.util.Set;

/**
 * This class provides class to manage the connection through the Bluetooth Low Energy(LE) communication interface.
 */
public final class BXLBluetoothLE {

	/**
	 * This is the option to specify {@code BXLBluetoothLE#getBLEPrinters(Activity, int)}
	 * @see #getBLEPrinters(Activity, int)
	 */
    public static final int  SEARCH_BLE_ALWAYS = 2;

	/**
	 * This is the option to specify {@code BXLBluetoothLE#getBLEPrinters(Activity, int)}
	 * @see #getBLEPrinters(Activity, int)
	 */
    public static final int  SEARCH_BLE_IF_NO_DEVICE = 1;

	/**
	 * This is the option to specify {@code BXLBluetoothLE#getBLEPrinters(Activity, int)}
	 * @see #getBLEPrinters(Activity, int)
	 */
    public static final int  SEARCH_BLE_SETTINGS_NEVER = 0;

    public static String TAG = BXLBluetoothLE.class.getName();

    /**
     * Shared across all callers; LEDeviceSearcher.search replaces it with the set from its last
     * scan.
     */
    public static Set<BluetoothDevice> searchedBLEDevicesSet = new HashSet<>();
    /**
     * Milliseconds; zero or below means the 10000 ms default is used on the next search.
     */
    public static int timeout = 0;
	
	
    /**
	 * This method is used to return a set of BLE (Bluethooth Low Energy) devices.<br>
	 * The parameter activity indicate instance of android Activity.<br>
	 * The parameter option indicate one of the following constants of this class.<br>
	 *  SEARCH_BLE_SETTINGS_NEVER<br>
	 *  SEARCH_BLE_IF_NO_DEVICE<br>
	 *  SEARCH_BLE_ALWAYS<br>
     * @param activity instance of android Activity
     * @param option indicate one of the following constants of this class
     */
	public static Set<BluetoothDevice> getBLEPrinters(Activity activity, int option) {
		LogService.LogI(2, TAG,
				"getNetworkPrinters(" + timeout + ")");
		
		// The default is written back into the field, so later calls keep 10000 until
		// setBLEDeviceSearchOption changes it.
		if(timeout <= 0) {
			timeout = 10000;
		}
		
		switch(option) {
		    case SEARCH_BLE_IF_NO_DEVICE: 
		    	// The cached set is returned when it holds a device; otherwise a search is made.
		    	if (getSearchedDevices() != null && !getSearchedDevices().isEmpty()) {
		    		return getSearchedDevices();
		    	}
		    	try{
		    		LEDeviceSearcher searcher = new LEDeviceSearcher();
		    		return searcher.search(timeout);
		    	}catch (InterruptedException e) {
		    		// No return here, so execution falls through into SEARCH_BLE_ALWAYS and
		    		// searches again.
		    		LogService.LogE(2, TAG, e.getMessage());
		    	}
		    	// an interrupted search is started once more below

		    case SEARCH_BLE_ALWAYS:
		    	try {
				    LEDeviceSearcher searcher = new LEDeviceSearcher();
				    return searcher.search(timeout);
			    } catch (InterruptedException e) {
			    	e.printStackTrace();
					return null;
			    }
		    	
		    case SEARCH_BLE_SETTINGS_NEVER:
		    	// Returns the cached set, which may be empty or null.
		    	return (getSearchedDevices() != null ? getSearchedDevices() : null);
		    	
				
		    default:
		    	break;
		}
		
		return null;
	}
	
	/**
	 * This method is used to return a set of BLE (Bluethooth Low Energy) devices.<br>
	 */
	public static Set<BluetoothDevice> getSearchedDevices() {
	    return  searchedBLEDevicesSet ;
	}
	
	/**
	 * Set printer scan timeout duration
	 * @param messageCount multiplier applied to the duration
	 * @param timeoutDuration duration in seconds
	 */
	public static void setBLEDeviceSearchOption(int messageCount, float timeoutDuration /*sec*/) {
		LogService.LogI(2, TAG,
				"setBLEDeviceSearchOption(" + messageCount + ", " + timeoutDuration + ")");
		int timeoutMillis = (int) (timeoutDuration * 1000);
		// Example: messageCount 3 and 2.5 seconds give 2500 * 3 = 7500 ms. A zero or negative
		// result makes the next search use the default.
		timeout = timeoutMillis * messageCount;
	}

    public static void setSearchedDevices(Set<BluetoothDevice> devices){
  	   LogService.LogW(2, TAG,
	   			"setSearchedAddress(" + devices + ")");
  	  	searchedBLEDevicesSet = devices;
    }
}
