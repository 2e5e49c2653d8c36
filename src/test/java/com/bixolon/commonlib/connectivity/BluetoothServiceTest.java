/*
 * Drives BluetoothService against Robolectric's Bluetooth shadows. It covers connecting by
 * address, writing in pieces capped by the maximum packet size, and reading with and without a
 * timeout. It also covers the codes for refused or failed calls and the power-state events, each
 * recorded as the state and the thread-exception flag.
 */
package com.bixolon.commonlib.connectivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * This list is thread-safe, so entries added from any thread can be read here.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    BluetoothService service;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = new BluetoothService(context);
        service.addPowerStateListener(e -> events.add(e.getPowerState() + " " + e.getThreadException()));
    }

    /** Wraps the connected stream so the test sees each piece the service writes. */
    static List<Integer> recordPieces(BluetoothService service) {
        List<Integer> pieces = new ArrayList<>();
        OutputStream out = service.outputStream;
        // Only the three-argument write is overridden; FilterOutputStream routes write(byte[]) to
        // it, so whole-array writes are recorded as one piece too.
        service.outputStream = new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                pieces.add(len);
                out.write(b, off, len);
            }
        };
        return pieces;
    }

    @Test
    public void connectWritesInPiecesReadsAndDisconnects() throws Exception {
        // The address is passed in lower case and is still expected to connect, giving state 2 and
        // one event.
        assertEquals(0, service.connect(ADDRESS.toLowerCase(), 0, 2000, true));
        assertEquals(2, service.getConnectionState());
        assertEquals(Arrays.asList("1000 false"), events);

        List<Integer> pieces = recordPieces(service);
        service.setMaxPacketSize(4);
        assertEquals(0, service.write("HELLO PRINTER"));
        // Thirteen bytes at most four per piece: 4 + 4 + 4 leaves 1 for the last.
        assertEquals(Arrays.asList(4, 4, 4, 1), pieces);
        byte[] sent = new byte[13];
        // The sink shows the bytes that reached the shadow socket, beyond the lengths recorded
        // above.
        InputStream sink = shadowOf(service.bluetoothSocket).getOutputStreamSink();
        assertEquals(13, sink.read(sent));
        assertEquals("HELLO PRINTER", new String(sent));

        shadowOf(service.bluetoothSocket).getInputStreamFeeder().write(new byte[] {0x12, 0x00});
        // Fed bytes come back from read(2000) and read(); read(100) returns null once nothing more
        // arrives.
        assertArrayEquals(new byte[] {0x12, 0x00}, service.read(2000));
        shadowOf(service.bluetoothSocket).getInputStreamFeeder().write('A');
        assertArrayEquals(new byte[] {'A'}, service.read());
        assertNull(service.read(100));

        assertEquals(0, service.disconnect());
        assertEquals(Arrays.asList("1000 false", "1001 false"), events);
        assertEquals(1006, service.write("X"));
        assertEquals(1006, service.disconnect());
    }

    @Test
    public void connectRefusals() throws Exception {
        // Null and empty addresses give 1004, while text that is not a device address gives 1000.
        assertEquals(1004, service.connect(null, 0, 1000, true));
        assertEquals(1004, service.connect("", 0, 1000, true));
        assertEquals(1000, service.connect("not an address", 0, 1000, true));

        assertEquals(0, service.connect(ADDRESS, 0, 1000, false));
        // A second connect while connected returns 1; writing an empty array returns 1004.
        assertEquals(1, service.connect(ADDRESS, 0, 1000, true));
        assertEquals(1004, service.write(new byte[0]));
        service.disconnect();

        // A printer that never answers: the attempt times out and its socket is closed.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(BluetoothService.SERIAL_PORT_PROFILE_UUID);
        // blockConnect stops this socket's connect; the shadow device hands out one socket until
        // reset, so the service gets this same one.
        shadowOf(socket).blockConnect();
        assertEquals(1000, service.connect(ADDRESS, 0, 200, true));
        assertEquals(0, service.getConnectionState());
        // After the 200 ms timeout the call returns 1000 and the state is 0. The blocked socket
        // has been closed, so it reports not connected.
        assertFalse(socket.isConnected());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // A disabled adapter gives 1022; no Bluetooth support gives 1021, checked on a new
        // service.
        assertEquals(1022, service.connect(ADDRESS, 0, 1000, true));

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(1021, new BluetoothService(context).connect(ADDRESS, 0, 1000, true));
    }

    @Test
    public void linkDropDisconnects() throws Exception {
        assertEquals(0, service.connect(ADDRESS, 0, 1000, true));
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        // Idling the main looper delivers the broadcast; a drop of another device leaves the state
        // at 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, service.getConnectionState());

        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.getConnectionState());
        // The printer's own link drop brings the state to 0 and an event with the thread-exception
        // flag true.
        assertEquals(Arrays.asList("1000 false", "1001 true"), events);

        // Connected again (the shadow hands out one socket until reset), the link breaks under a write.
        ShadowBluetoothDevice.reset();
        assertEquals(0, service.connect(ADDRESS, 0, 1000, true));
        shadowOf(service.bluetoothSocket).getOutputStreamSink().close();
        // With the sink closed the write fails: the service returns 50, falls to state 0 and
        // reports a drop.
        assertEquals(50, service.write("X"));
        assertEquals(0, service.getConnectionState());
        assertEquals(Arrays.asList("1000 false", "1001 true", "1000 false", "1001 true"), events);
    }
}
