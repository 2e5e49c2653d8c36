/*
 * Drives NetworkService against a ServerSocket on the loopback interface that stands in for the
 * printer. It covers the pieces and bytes written, reads with a timeout, and the codes for refused
 * calls and for calls after disconnect. It also checks that a socket opened only after connect
 * timed out gets closed, and the events sent when the peer closes.
 */
package com.bixolon.commonlib.connectivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {
    final List<String> events = new CopyOnWriteArrayList<>();
    ServerSocket server;
    NetworkService service;

    @Before
    public void setUp() throws IOException {
        // Port 0 picks a free port; the five-second accept timeout makes a missing connection fail
        // the test instead of hanging it.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        server.setSoTimeout(5000);
        service = new NetworkService(RuntimeEnvironment.getApplication());
        service.addPowerStateListener(e -> events.add(e.getPowerState() + " " + e.getThreadException()));
    }

    @After
    public void tearDown() throws IOException {
        // This runs after every test; on a service already disconnected it just returns 1006, as
        // the first test shows.
        service.disconnect();
        server.close();
    }

    @Test
    public void connectWritesInPiecesReadsAndDisconnects() throws Exception {
        assertEquals(0, service.connect("127.0.0.1", server.getLocalPort(), 2000, false));
        Socket printer = server.accept();
        assertEquals(Arrays.asList("1000 false"), events);

        List<Integer> pieces = new ArrayList<>();
        OutputStream out = service.outputStream;
        service.outputStream = new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                pieces.add(len);
                out.write(b, off, len);
            }
        };
        service.setMaxPacketSize(5);
        assertEquals(0, service.write("HELLO PRINTER"));
        // Thirteen bytes at most five per piece: 5 + 5 leaves 3.
        assertEquals(Arrays.asList(5, 5, 3), pieces);
        byte[] sent = new byte[13];
        // readNBytes waits for all 13 bytes, however the pieces were split in transit.
        printer.getInputStream().readNBytes(sent, 0, 13);
        assertEquals("HELLO PRINTER", new String(sent));

        printer.getOutputStream().write(new byte[] {0x10, 0x04, 0x12});
        assertArrayEquals(new byte[] {0x10, 0x04, 0x12}, service.read(2000));
        // Nothing more was sent, so the short timeout gives null.
        assertNull(service.read(100));

        assertEquals(0, service.disconnect());
        // End of stream on the printer's side shows the service closed its socket.
        assertEquals(-1, printer.getInputStream().read());
        assertEquals(1006, service.write("X"));
        assertEquals(1006, service.disconnect());

        // Connected again at once, the link stays up and reads as the first did.
        assertEquals(0, service.connect("127.0.0.1", server.getLocalPort(), 2000, false));
        // A reconnect right after disconnect is expected to work as the first did and to add a
        // third event.
        server.accept().getOutputStream().write('A');
        assertArrayEquals(new byte[] {'A'}, service.read(2000));
        assertEquals(Arrays.asList("1000 false", "1001 false", "1000 false"), events);
    }

    @Test
    public void connectRefusals() throws Exception {
        assertEquals(1004, service.connect(null, server.getLocalPort(), 2000, false));
        assertEquals(1004, service.connect("", server.getLocalPort(), 2000, false));

        assertEquals(0, service.connect("127.0.0.1", server.getLocalPort(), 2000, false));
        // A second connect while connected returns 1, and writing an empty string returns 1004.
        assertEquals(1, service.connect("127.0.0.1", server.getLocalPort(), 2000, false));
        assertEquals(1004, service.write(""));
        service.disconnect();

        int closedPort = server.getLocalPort();
        server.close();
        // Connecting to the port after the server closed is refused: 1000, with the state left at
        // 0.
        assertEquals(1000, service.connect("127.0.0.1", closedPort, 2000, false));
        assertEquals(0, service.getConnectionState());
    }

    @Test
    public void socketOpenedAfterTheTimeoutIsClosed() throws Exception {
        // The executor is kept busy past the timeout, so the printer answers only after connect() gave up.
        CountDownLatch busy = new CountDownLatch(1);
        service.executorService.submit(() -> busy.await(5, TimeUnit.SECONDS));
        assertEquals(1000, service.connect("127.0.0.1", server.getLocalPort(), 200, false));
        busy.countDown();
        Socket late = server.accept();
        late.setSoTimeout(2000);
        // The late socket must have been closed by the service, so read returns end of stream; the
        // two-second timeout turns a socket left open into a failure rather than a hang.
        assertEquals(-1, late.getInputStream().read());
    }

    @Test
    public void peerClosingDisconnects() throws Exception {
        assertEquals(0, service.connect("127.0.0.1", server.getLocalPort(), 2000, false));
        server.accept().close();
        // The peer's close is noticed off the test thread, so the loop polls up to 100 times 50
        // ms, about five seconds, for the second event.
        for (int i = 0; i < 100 && events.size() < 2; i++) Thread.sleep(50);
        // The drop is reported with the thread-exception flag true.
        assertEquals(Arrays.asList("1000 false", "1001 true"), events);
        assertEquals(1006, service.write("X"));
        assertEquals(0, service.getConnectionState());
    }
}
