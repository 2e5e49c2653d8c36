package com.zenvivia.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;

import channel.CommandQueue;
import com.sun.net.httpserver.HttpServer;
import port.PortManager;
import printer.port.BluetoothPrinterConnection;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptPrintTest {
    static final String ISO = "ISO-8859-1";
    // What printText sends after each line's text: styles reset, then ESC d 0.
    static final String END = "\u001b!\u0000\u001d!\u0000\u001bE\u0000\u001dB\u0000\u001b-\u0000\u001bd\u0000";
    // ESC X 0 (PosPrinter for EUC-KR), then DLE EOT 5 (the status request).
    static final String START = "\u001bX\u0000\u0010\u0004\u0005";

    MainActivity activity;
    BluetoothDevice printer;
    BluetoothSocket socket;

    @Before
    public void setUp() throws Exception {
        CommandQueue.s_instance = null;
        PortManager.s_instance = null;
        BluetoothPrinterConnection.instance = null;
        printer = device(BluetoothClass.Device.Major.IMAGING);
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        adapter.setBondedDevices(Collections.singleton(printer));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        newSocket();
    }

    // A failed test must not leave a print waiting for the link: later tests' AsyncTasks queue behind it.
    @After
    public void drainLink() {
        activity.imageLoading = false;
        CommandQueue.getInstance().items.clear();
        printer();
    }

    static BluetoothDevice device(int majorClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, majorClass)));
        return device;
    }

    // The socket the app's next connect gets (the shadow device hands out one until reset).
    void newSocket() throws IOException {
        ShadowBluetoothDevice.reset();
        socket = printer.createRfcommSocketToServiceRecord(BluetoothPrinterConnection.SPP_UUID);
    }

    // The printer's status reply, there before the app asks.
    void reply(int status) throws IOException {
        shadowOf(socket).getInputStreamFeeder().write(status);
    }

    void receiptPrint(String p01) throws Exception {
        String msg = "{\"cmd\":\"receiptPrint\",\"callback\":\"cb\",\"param\":{\"p01\":\"" + p01 + "\"}}";
        ((MainActivity.NativeBridge) shadowOf(activity.webView).getJavascriptInterface("hdmMall"))
                .callNative(URLEncoder.encode(msg, "UTF-8"));
    }

    // The printer reading its input: everything the app writes until it closes the port.
    FutureTask<byte[]> printer() {
        FutureTask<byte[]> read = new FutureTask<>(shadowOf(socket).getOutputStreamSink()::readAllBytes);
        new Thread(read).start();
        return read;
    }

    // Runs the main looper, and the clock for Picasso's delayed batches, until done holds; the
    // background tasks run on their own threads.
    static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    // Waits for an alert other than the progress dialogs and returns its message.
    static String alert() throws Exception {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    String printed(FutureTask<byte[]> printer) throws Exception {
        until(printer::isDone);
        until(() -> activity.printerInitTask.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(PortManager.getInstance().output);
        assertFalse(activity.printerConnection.connected || socket.isConnected());
        return new String(printer.get(), ISO);
    }

    @Test
    public void receiptPrintSendsStyledEucKrLinesAfterTheStatusCheckAndReleasesThePort() throws Exception {
        reply(0);
        receiptPrint("<CA><BT>Store|<BO>Item 1 x2|<RA>12,000");
        // GS a 0 after a status of 0, then each line: ESC a (align), GS ! (size), ESC E 1 (bold).
        assertEquals(START + "\u001da\u0000"
                + "\u001ba\u0001\u001d!\u0001Store" + END
                + "\u001ba\u0000\u001d!\u0000\u001bE\u0001Item 1 x2" + END
                + "\u001ba\u0002\u001d!\u000012,000\n\n\n\n" + END, printed(printer()));

        // The print-test button, on a new link.
        newSocket();
        reply(0);
        activity.printButton.performClick();
        String text = new String("[샘플마트 매장APP]\n프린터 테스트 입니다.\n\n\n\n\n\n\n\n".getBytes("EUC-KR"), ISO);
        assertEquals(START + "\u001da\u0000\u001ba\u0000\u001d!\u0001" + text + END, printed(printer()));
    }

    @Test
    public void originImagePrintsOnItsOwnReceiptAndAMissingOrTooWideOneStillReleasesThePort() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // 32 x 4: two black rows over two white ones; the wide one is 601 x 1.
            String path = exchange.getRequestURI().getPath();
            boolean wide = path.equals("/wide.png");
            Bitmap image = Bitmap.createBitmap(wide ? 601 : 32, wide ? 1 : 4, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.WHITE);
            for (int i = 0; i < 64 && !wide; i++) image.setPixel(i % 32, i / 32, Color.BLACK);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, png);
            exchange.sendResponseHeaders(path.equals("/missing.png") ? 404 : 200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // ESC a 1, GS v = 0, 4 bytes x 4 rows, 4 bytes of PackBits data: 8 x FF, 8 x 00; then the feed.
        String image = "\u001ba\u0001\u001dv=\u0000\u0004\u0000\u0004\u0000\u0004\u0000\u00f9\u00ff\u00f9\u0000\u001bd\u0000";
        String feed = "\u001ba\u0000\u001d!\u0000\n\n\n\n" + END;
        String origin = START + "\u001da\u0000\u001ba\u0000\u001d!\u0000Origin" + END;
        try {
            // The printer reads at once: the text is out long before the image has come.
            reply(0);
            FutureTask<byte[]> printer = printer();
            receiptPrint("<LA>Origin|<IU>" + url + "/origin.png");
            assertEquals(origin + image + feed, printed(printer));

            // The same URL again comes from Picasso's memory cache at once.
            newSocket();
            reply(0);
            printer = printer();
            receiptPrint("<IU>" + url + "/origin.png");
            assertEquals(START + "\u001da\u0000" + image + feed, printed(printer));

            newSocket();
            reply(0);
            printer = printer();
            receiptPrint("<LA>Origin|<IU>" + url + "/missing.png");
            assertEquals(origin, printed(printer));

            newSocket();
            reply(0);
            printer = printer();
            receiptPrint("<IU>" + url + "/wide.png");
            assertEquals(START + "\u001da\u0000" + feed, printed(printer));
            assertEquals("원산지 이미지의 가로사이즈는 600px를 초과할 수 없습니다.", ShadowToast.getTextOfLatestToast());
            assertNull(activity.escPrinter.speedJNI);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aReleaseThatFailsStillEndsThePrintAndItsDialog() throws Exception {
        reply(0);
        activity.printerConnection.connect(printer);
        OutputStream link = PortManager.getInstance().output;
        PortManager.getInstance().output = new FilterOutputStream(link) {
            @Override
            public void close() throws IOException {
                throw new IOException("link lost");
            }
        };
        receiptPrint("x");
        until(() -> activity.printerInitTask != null && activity.printerInitTask.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(activity.printerInitTask.progressDialog.isShowing());
        link.close();
    }

    @Test
    public void noAdapterOrNoBondedPrinterGivesAToast() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Collections.singleton(device(BluetoothClass.Device.Major.AUDIO_VIDEO)));
        receiptPrint("x");
        assertEquals("블루투스에 연결된 프린터가 없습니다.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        receiptPrint("x");
        assertEquals("블루투스에 연결된 프린터가 없습니다.", ShadowToast.getTextOfLatestToast());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        receiptPrint("x");
        assertEquals("블루투스를 활성화 하고, 프린터를 연결해주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.printerDevice);
    }

    @Test
    public void connectFailureShowsTheDialog() throws Exception {
        shadowOf(socket).setConnectException(new IOException("no printer"));
        socket.close();
        receiptPrint("x");
        assertEquals("블루투스 프린터 연결을 확인하시고, 연결 후 재시도 하세요.", alert());
        assertFalse(activity.printerConnection.connected);
        assertNull(activity.printThread);
    }

    @Test
    public void coverOpenOrNoReplyStopsThePrintWithTheErrorDialog() throws Exception {
        reply(0x10);
        receiptPrint("x");
        assertEquals("Cover Open\r\n", alert());
        FutureTask<byte[]> printer = printer();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(START, printed(printer));

        // No reply at all: the status read times out after 5 s, and the main thread stays free meanwhile.
        ShadowAlertDialog.reset();
        newSocket();
        receiptPrint("x");
        long start = System.currentTimeMillis();
        until(() -> System.currentTimeMillis() - start > 2000);
        assertTrue("main thread held", System.currentTimeMillis() - start < 4000);
        assertTrue(alert().startsWith("Timeout error\n"));
    }

    @Test
    public void linkLostWhilePrintingClosesTheConnectionStopsTheThreadAndAlerts() throws Exception {
        reply(0x20);
        receiptPrint("x");
        assertEquals("Paper Empty\r\n", alert());
        Thread printThread = activity.printThread;
        assertTrue(printThread.isAlive() && activity.printerConnection.connected);
        FutureTask<byte[]> printer = printer();

        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("블루투스가 꺼져있습니다. 블루투스를 활성화 하고, 프린터를 연결해 주세요.", shadowOf(alert).getMessage());
        assertEquals(START, new String(printer.get(5, TimeUnit.SECONDS), ISO));
        assertFalse(activity.printerConnection.connected || socket.isConnected());
        assertNull(activity.printThread);
        printThread.join(2000);
        assertFalse(printThread.isAlive());
    }
}
