/*
 * Robolectric tests for the printer search helpers: parsing a UDP discovery reply, collecting
 * replies on a socket until it goes quiet, the network and BLE search options with their cached
 * results, and Bluetooth paired-device lookup and discovery. The reply helper builds one fixed
 * 31-byte reply in which only the last IP octet varies, and both the parser test and the receiver
 * test use it. Several tests write and read static fields of the helper classes directly (timeout,
 * mWire, the cached sets), so each assertion depends on the calls made before it in the same test.
 * The Bluetooth tests set up the shadow adapter, send broadcasts and idle the main looper to
 * produce the conditions each case needs.
 */
package com.bixolon.commonlib.connectivity.searcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Runs under Robolectric, so the Bluetooth, Settings and activity classes resolve to shadows whose
 * state each test can set.
 */
@RunWith(RobolectricTestRunner.class)
public class SearcherTest {

    /** A reply to "IMIN": the echo, then MAC, IP, mask, gateway, port, baud, version, DHCP, inactivity, HTTPS. */
    static byte[] reply(int lastIpByte) {
        // Layout as the assertions below read it: 4 echo bytes, 6 MAC bytes, then 4 bytes each for
        // IP, mask and gateway, 2 port bytes (0x238c = 9100), baud 7, 2 version bytes (0x0102),
        // DHCP 1, 2 inactivity bytes (0x012c = 300) and HTTPS 0. That is 31 bytes, the length the
        // receiver test sends.
        return new byte[] {'I', 'M', 'I', 'N', 0x00, 0x15, (byte) 0x94, 0x0a, (byte) 0xbc, (byte) 0xff,
                (byte) 192, (byte) 168, 0, (byte) lastIpByte, (byte) 255, (byte) 255, (byte) 255, 0,
                (byte) 192, (byte) 168, 0, 1, 0x23, (byte) 0x8c, 7, 0x01, 0x02, 1, 0x01, 0x2c, 0};
    }

    @Test
    public void searchResponseParsesAReply() {
        // The first argument is the command that the reply echoes; the test expects getResponse to
        // give it back as text.
        SearchResponse response = new SearchResponse("IMIN".getBytes(), reply(30));
        assertEquals("IMIN", response.getResponse());
        // The MAC is expected as lower-case hex pairs joined by colons, with leading zeros kept
        // (0x0a gives "0a").
        assertEquals("00:15:94:0a:bc:ff", response.getMacAddress());
        assertEquals("192.168.0.30", response.getIpAddress());
        assertEquals("255.255.255.0", response.getSubnetMask());
        assertEquals("192.168.0.1", response.getGateway());
        // The two port bytes are read big-endian: 0x23 * 256 + 0x8c = 8960 + 140 = 9100.
        assertEquals(9100, response.getPort());
        assertEquals(7, response.getBaudrate());
        assertEquals(0x0102, response.getVersion());
        assertEquals(1, response.getDhcp());
        // 0x01 0x2c read big-endian gives 256 + 44 = 300.
        assertEquals(300, response.getInactivityTime());
        assertEquals(0, response.getHttps());
        // toString puts each field on its own line with its value in brackets; only two adjacent
        // fields are checked here.
        assertTrue(response.toString().contains("IP address: [192.168.0.30]\nSubnet mask: [255.255.255.0]\n"));

        // A 20-byte buffer is shorter than the 31 bytes the fields span, so parsing is expected to
        // fail with an index error rather than return partial fields.
        assertThrows(IndexOutOfBoundsException.class, () -> new SearchResponse("IMIN".getBytes(), new byte[20]));
    }

    @Test
    public void receiverCollectsRepliesUntilSilence() throws Exception {
        // Binds to an ephemeral loopback port. It is not in try-with-resources because the
        // receiver is expected to close it, which the last assertion checks.
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        List<SearchResponse> responses = new LinkedList<>();
        try (DatagramSocket printers = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            for (int ip : new int[] {30, 31}) {
                // Both datagrams are sent before the receiver runs, so they wait in the socket
                // buffer and are read in send order.
                printers.send(new DatagramPacket(reply(ip), 31, socket.getLocalSocketAddress()));
            }
        }
        // Constructing the inner class needs an enclosing NetworkSearcher instance.
        NetworkSearcher.ReceiverCallable receiver =
                new NetworkSearcher().new ReceiverCallable(socket, "IMIN".getBytes(), 300, responses);

        // call keeps reading until a read times out. The timeout is expected to reach the caller,
        // and both queued replies are added to the list before that happens.
        assertThrows(SocketTimeoutException.class, receiver::call);
        assertEquals(2, responses.size());
        assertEquals("192.168.0.30", responses.get(0).getIpAddress());
        assertEquals("192.168.0.31", responses.get(1).getIpAddress());
        // The socket is expected to be closed even though call ended with an exception.
        assertTrue(socket.isClosed());
    }

    @Test
    public void networkOptionsAndCache() {
        // The expected timeout is 2 * 1.5 * 1000 = 3000 ms, and the third argument sets mWire.
        BXLNetwork.setWifiSearchOption(2, 1.5f, NetworkSearcher.SEARCH_WIFI);
        assertEquals(3000, BXLNetwork.timeout);
        assertEquals(NetworkSearcher.SEARCH_WIFI, BXLNetwork.mWire);
        // The two-argument form sets mWire to its first argument (3) and timeout to 3 * 0.5 * 1000
        // = 1500.
        BXLNetwork.setWifiSearchOption(3, 0.5f);
        assertEquals(1500, BXLNetwork.timeout);
        assertEquals(3, BXLNetwork.mWire);

        Set<CharSequence> cached = new HashSet<>(Collections.singleton("192.168.0.30"));
        // Seeds the cached address set, so the lookup below can return it without searching.
        BXLNetwork.setSearchedAddress(cached);
        // timeout is zeroed so that the check after the lookup shows it being reset to 3000.
        BXLNetwork.timeout = 0;
        // With the never option the cached set itself comes back, the same instance.
        assertSame(cached, BXLNetwork.getNetworkPrinters(BXLNetwork.SEARCH_WIFI_SETTINGS_NEVER));
        assertEquals(3000, BXLNetwork.timeout);
        // An option value that matches none of the constants yields null rather than an exception.
        assertNull(BXLNetwork.getNetworkPrinters(7));
    }

    @Test
    public void pairedDevicesByOption() {
        // A real started activity is needed because the settings options start an activity for
        // result from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The adapter is enabled but has no bonded devices, so the never option returns null and
        // starts nothing.
        assertNull(BXLBluetooth.getPairedDevices(activity, 5, BXLBluetooth.SHOW_BLUETOOTH_SETTINGS_NEVER));

        // With no bonded devices, the if-no-device option returns null and opens the Bluetooth
        // settings screen for a result.
        assertNull(BXLBluetooth.getPairedDevices(activity, 5, BXLBluetooth.SHOW_BLUETOOTH_SETTINGS_IF_NO_DEVICE));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        assertEquals(Collections.singleton(printer), BXLBluetooth.getPairedDevices(activity, 5, BXLBluetooth.SHOW_BLUETOOTH_SETTINGS_NEVER));
        assertEquals(Collections.singleton(printer), BXLBluetooth.getPairedDevices(activity, 5, BXLBluetooth.SHOW_BLUETOOTH_SETTINGS_IF_NO_DEVICE));
        // When a bonded device exists, the if-no-device option starts no settings screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The always option opens settings and returns null even though a device is bonded, and it
        // passes the caller's request code 6 through.
        assertNull(BXLBluetooth.getPairedDevices(activity, 6, BXLBluetooth.SHOW_BLUETOOTH_SETTINGS_ALWAYS));
        assertEquals(6, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // An option value of 3 is rejected with InvalidParameterException.
        assertThrows(InvalidParameterException.class, () -> BXLBluetooth.getPairedDevices(activity, 5, 3));

        shadowOf(adapter).setEnabled(false);
        // A disabled adapter raises IllegalStateException with this message.
        assertEquals("Bluetooth is not enabled.", assertThrows(IllegalStateException.class,
                () -> BXLBluetooth.getPairedDevices(activity, 5, BXLBluetooth.SHOW_BLUETOOTH_SETTINGS_IF_NO_DEVICE)).getMessage());
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // With Bluetooth unsupported, the no-argument overload raises IllegalStateException with a
        // different message.
        assertEquals("Bluetooth is not available.", assertThrows(IllegalStateException.class, BXLBluetooth::getPairedDevices).getMessage());
    }

    @Test
    public void discoveryKeepsBondedDevicesFound() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BXLBluetooth bluetooth = new BXLBluetooth();
        // The test expects startDiscovery to start adapter discovery and to receive the broadcasts
        // sent below on this same context.
        bluetooth.startDiscovery(context);
        assertTrue(adapter.isDiscovering());

        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("SPP-R200III");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothDevice stranger = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(stranger).setBondState(BluetoothDevice.BOND_NONE);
        // One bonded device and one unbonded device are reported, each with an RSSI of -60 sent as
        // a short extra.
        for (BluetoothDevice device : new BluetoothDevice[] {printer, stranger}) {
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        }
        // Broadcasts are delivered on the main looper, so it must be idled before any result can
        // be seen.
        shadowOf(Looper.getMainLooper()).idle();
        // Found devices are not exposed while discovery is running, so the result is still null
        // here.
        assertNull(bluetooth.getPairedDevice());

        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        // Discovery is stopped from outside here. The check further down expects it to be running
        // again, and only the searcher's own cancelDiscovery stops it at the end.
        adapter.cancelDiscovery();
        Set<BXLBluetoothDevice> found = bluetooth.getPairedDevice();
        // Only the bonded device is kept; the unbonded one is dropped.
        assertEquals(1, found.size());
        BXLBluetoothDevice device = found.iterator().next();
        // The name, the address and the RSSI from the broadcast extra are all carried into the
        // result.
        assertEquals("SPP-R200III 00:11:22:33:44:55 -60", device.getName() + " " + device.getAddress() + " " + device.getRssi());
        assertTrue(adapter.isDiscovering());
        bluetooth.cancelDiscovery();
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void bleOptionsAndSearchResults() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothDevice other = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        BluetoothDevice silent = adapter.getRemoteDevice("66:77:88:99:AA:CC");
        // Manufacturer data (0xFF) from the printer; only a name (0x09) from the other; no record from the last.
        ScanRecord withMaker = ScanRecord.parseFromBytes(new byte[] {5, (byte) 0xFF, 0x34, 0x12, 0x01, 0x02});
        ScanRecord nameOnly = ScanRecord.parseFromBytes(new byte[] {2, 0x09, 'B'});
        // The shadow scanner passes its stored results through no empty filter list, so they are delivered here.
        Thread scan = new Thread(() -> {
            // getBLEPrinters starts the scan on the test thread and blocks there, so this thread
            // spins until the scan is registered and then feeds results to its callback.
            ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
            while (scanner.getActiveScans().isEmpty()) Thread.yield();
            ScanCallback callback = scanner.getActiveScans().get(0).scanCallback();
            // This result has a null scan record, and it does not end up in the returned set.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(silent, null, -70, 0));
            // The batch delivers both remaining results. Of these, only the one carrying
            // manufacturer data is expected in the result.
            callback.onBatchScanResults(Arrays.asList(new ScanResult(printer, withMaker, -50, 0), new ScanResult(other, nameOnly, -50, 0)));
        });
        // Daemon, so that a thread still spinning cannot keep the JVM alive if no scan ever
        // starts.
        scan.setDaemon(true);
        scan.start();

        // The search time is 2 * 0.05 * 1000 = 100 ms.
        BXLBluetoothLE.setBLEDeviceSearchOption(2, 0.05f);
        assertEquals(100, BXLBluetoothLE.timeout);
        // The context may be null on this path. The search runs for the set time and returns only
        // the device that has manufacturer data.
        assertEquals(Collections.singleton(printer), BXLBluetoothLE.getBLEPrinters(null, BXLBluetoothLE.SEARCH_BLE_IF_NO_DEVICE));
        assertEquals(Collections.singleton(printer), BXLBluetoothLE.getSearchedDevices());
        // Once the search time has passed, the scan callback is removed from the scanner.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        Set<BluetoothDevice> cached = new HashSet<>(Collections.singleton(other));
        BXLBluetoothLE.setSearchedDevices(cached);
        // With a cached set, both of these options return that same instance without scanning.
        assertSame(cached, BXLBluetoothLE.getBLEPrinters(null, BXLBluetoothLE.SEARCH_BLE_IF_NO_DEVICE));
        assertSame(cached, BXLBluetoothLE.getBLEPrinters(null, BXLBluetoothLE.SEARCH_BLE_SETTINGS_NEVER));
        BXLBluetoothLE.timeout = 0;
        // An unknown option returns null and also resets timeout from 0 to 10000.
        assertNull(BXLBluetoothLE.getBLEPrinters(null, 5));
        assertEquals(10000, BXLBluetoothLE.timeout);
        BXLBluetoothLE.timeout = 50;
        // A short timeout keeps the forced scan brief. No results are fed this time, so the set
        // comes back empty.
        assertTrue(BXLBluetoothLE.getBLEPrinters(null, BXLBluetoothLE.SEARCH_BLE_ALWAYS).isEmpty());
    }
}
