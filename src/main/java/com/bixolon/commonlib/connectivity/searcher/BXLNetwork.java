package com.bixolon.commonlib.connectivity.searcher;

import com.bixolon.commonlib.log.LogService;

import java.io.IOException;
import java.net.SocketException;
import java.util.HashSet;
import java.util.Set;

/**
 * This class provides class to manage the connection through the network communication interface.
 */
public final class BXLNetwork extends Thread {

	/**
	 * This is the option to specify {@code BXLNetwork#getNetworkPrinters(int)}
	 * @see #getNetworkPrinters(int)
	 */
	public static final int SEARCH_WIFI_ALWAYS = 2;

	/**
	 * This is the option to specify {@code BXLNetwork#getNetworkPrinters(int)}
	 * @see #getNetworkPrinters(int)
	 */
	public static final int SEARCH_WIFI_IF_NO_DEVICE = 1;

	/**
	 * This is the option to specify {@code BXLNetwork#getNetworkPrinters(int)}
	 * @see #getNetworkPrinters(int)
	 */
	public static final int SEARCH_WIFI_SETTINGS_NEVER = 0;

	public static final String TAG = BXLNetwork.class.getSimpleName();
	/**
	 * Bit mask of NetworkSearcher.SEARCH_WIFI (1) and SEARCH_ETHERNET (2); 3 searches both.
	 */
	public static byte mWire = 3;
	/**
	 * Milliseconds; zero or below means the 3000 ms default is used on the next search.
	 */
	public static int timeout = 0;

	/**
	 * Replaced as a whole by NetworkSearcher.search and by the ping filtering below, not updated
	 * in place.
	 */
	public static Set<CharSequence> searchedAddressSet = new HashSet<>();
	public static Set<CharSequence> searchedPortSet = new HashSet<>();

	/**
	 * This is the method to return to Json object list of searched printers in the network.<br>
	 * The returned string is a comma separated list of Json objects.<br>
	 * <br>
	 * {"address":"xxx.xxx.xxx.xxx","portNumber":"915"},<br>
	 * {"address":"xxx.xxx.xxx.xxx","portNumber":"9100"}<br>
	 * <br>
	 * If there is no searched printer, returns an empty string; if the search fails, returns null.
	 */
	public static String getNetworkPrinters() {
		LogService.LogI(2, TAG,
				"getNetworkPrinters(" + timeout + ")");

		if(timeout <= 0) {
			timeout = 3000;
		}

		try {
			NetworkSearcher searcher = new NetworkSearcher();
			// A failure to bind a local UDP port surfaces here as SocketException and yields null.
			return searcher.searchNetworkPrinter(timeout, mWire);

		} catch (SocketException | InterruptedException e) {
			LogService.LogE(2, TAG, e.getMessage());
			return null;
		}
	}

	/**
	 * - SEARCH_WIFI_SETTINGS_NEVER.<br>
	 * 		This is the method to return the previously searched printer address list.<br>
	 * <br>
	 * - SEARCH_WIFI_IF_NO_DEVICE.<br>
	 * 		This is the method to return the previously searched addresses that still answer a ping.<br>
	 * 		If there are no addresses within the list, search for printers.<br>
	 * 		If the search fails, return null.<br>
	 * <br>
	 * - SEARCH_WIFI_ALWAYS.<br>
	 * 		This is the method to search printers.<br>
	 * 		It returns the searched printer address list.<br>
	 * 		If the search fails, return null.<br>
	 *
	 * @param option indicate one of the following constants of this class
	 *
	 * @return This method returns a searched printer address list.
	 */
	public static Set<CharSequence> getNetworkPrinters(int option) {

		LogService.LogI(2, TAG,
				"getNetworkPrinters(" + timeout + ")");

		if(timeout <= 0) {
			timeout = 3000;
		}

		switch(option) {
			case SEARCH_WIFI_ALWAYS: {
				try {
					NetworkSearcher searcher = new NetworkSearcher();
					return searcher.search(timeout, mWire);
				} catch (SocketException | InterruptedException e) {
					LogService.LogE(2, TAG, e.getMessage());
					return null;
				}
			}

			case SEARCH_WIFI_IF_NO_DEVICE: {
				if (!getSearchedAddress().isEmpty()) {
					// The array length matches the set size, so each index below is in range as
					// long as the set is not changed meanwhile.
					String[] sourceArray = getSearchedAddress().toArray(new String[getSearchedAddress().size()]);
					for (int i = 0; i < getSearchedAddress().size(); i++) {
						// Each cached address is pinged once with a 3 second wait; a non-zero exit
						// status drops it.
						if (testPing(sourceArray[i], 3) != 0) {
							sourceArray[i] = null;
						}
						LogService.LogI(2, TAG,
								"item[" + i + "] = " + sourceArray[i]);
					}
					Set<CharSequence> sourceSet = new HashSet<>();

					for (int i = 0; i < getSearchedAddress().size(); i++) {
						if(sourceArray[i] != null) {
							sourceSet.add(sourceArray[i]);
						}
					}
					// The cache is overwritten with only the reachable addresses; if none answer,
					// an empty set is returned and no new search is made.
					setSearchedAddress(sourceSet);
					return sourceSet;
				}
				try {
					NetworkSearcher searcher = new NetworkSearcher();
					return searcher.search(timeout, mWire);
				} catch (SocketException | InterruptedException e) {
					LogService.LogE(2, TAG, e.getMessage());
					return null;
				}
			}

			case SEARCH_WIFI_SETTINGS_NEVER: {
				// Returns the cached set, which may be empty or null.
				return (getSearchedAddress() != null ? getSearchedAddress() : null);
			}
		}
		return null;
	}

	/**
	 * Returns the SearchedAddress.
	 *
	 * @return the SearchedAddress.
	 */
	public static Set<CharSequence> getSearchedAddress() {
		return searchedAddressSet;
	}

	/**
	 * Returns the SearchedPort.
	 *
	 * @return the SearchedPort.
	 */
	public static Set<CharSequence> getSearchedPort() {
		return searchedPortSet;
	}

	/**
	 * Sets the SearchedAddress to the SearchedAddress.
	 *
	 * @param address the search address.
	 */
	public static void setSearchedAddress(Set<CharSequence> address) {
		LogService.LogW(2, TAG,
				"setSearchedAddress(" + address + ")");
		searchedAddressSet = address;
	}

	/**
	 * Sets the SearchedPort to the SearchedAddress.
	 *
	 * @param port the search port.
	 */
	public static void setSearchedPort(Set<CharSequence> port) {
		LogService.LogW(2, TAG,
				"setSearchedPort(" + port + ")");
		searchedPortSet = port;
	}

	/**
	 * Set printer scan timeout duration
	 * @param messageCount multiplier applied to the duration
	 * @param timeoutDuration duration in seconds
	 */
	public static void setWifiSearchOption(int messageCount, float timeoutDuration /*sec*/) {
		LogService.LogI(2, TAG,
				"setWifiSearchOption(" + messageCount + ", " + timeoutDuration + ")");
		int timeoutMillis = (int) (timeoutDuration * 1000);
		// Example: messageCount 2 and 1.5 seconds give 1500 * 2 = 3000 ms. This overload also
		// resets the interface mask to both.
		timeout = timeoutMillis * messageCount;
		mWire = 3;
	}


	/**
	 * Set printer scan timeout duration
	 * @param messageCount multiplier applied to the duration
	 * @param timeoutDuration duration in seconds
	 * @param wire interfaces to search (1: wireless, 2: wired)
	 */
	public static void setWifiSearchOption(int messageCount, float timeoutDuration /*sec*/, byte wire) {
		LogService.LogI(2, TAG,
				"setWifiSearchOption(" + messageCount + ", " + timeoutDuration + ")");
		int timeoutMillis = (int) (timeoutDuration * 1000);
		timeout = timeoutMillis * messageCount;
		// The wire mask goes to NetworkSearcher unchecked; a value with neither bit set searches
		// nothing and returns an empty result.
		mWire = wire;
	}

	/**
	 * This method is process ping command.
	 * 
	 * @param adress host to ping
	 * @param timeout ping timeout in seconds
	 * @return status of ping command.
	 */
	public static int testPing(String adress, int timeout) {
		String cmd;
		LogService.LogI(2, TAG,
				"testPing(" + adress + timeout + ")");
		Runtime r = Runtime.getRuntime();
		cmd = "ping -c 1 -W " + timeout + " " + adress;
		LogService.LogI(2, TAG,
				"cmd : " + cmd);
		Process p = null;
		try {
			// pass the address as a single argument so it cannot add options
			p = r.exec(new String[] {"ping", "-c", "1", "-W", String.valueOf(timeout), adress});
			p.waitFor();
			// 0 means a reply was received; -1 is returned when the process cannot be run or the
			// wait is interrupted.
			return p.exitValue();
		} catch (IOException | InterruptedException e) {
			LogService.LogE(2, TAG,
					"runtime.exec() : " + e.getMessage());
			return -1;
		} finally {
			// Releases what the process holds, its pipes too, which are never read here.
			if (p != null) p.destroy();
		}
	}
}
