package printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import channel.CommandQueue;
import channel.DataBlock;
import port.PortManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosPrinterTest {
    // What printText sends after each line's text: styles reset, then ESC d 0.
    static final String END = "\u001b!\u0000\u001d!\u0000\u001bE\u0000\u001dB\u0000\u001b-\u0000\u001bd\u0000";

    @Before
    public void setUp() {
        CommandQueue.s_instance = null;
        PortManager.s_instance = null;
    }

    // The queued blocks, taken off the queue, each as ISO-8859-1 text.
    static String[] sent() {
        Object[] blocks = CommandQueue.getInstance().items.toArray();
        CommandQueue.getInstance().items.clear();
        String[] out = new String[blocks.length];
        for (int i = 0; i < blocks.length; i++) {
            out[i] = new String(((DataBlock) blocks[i]).bytes, StandardCharsets.ISO_8859_1);
        }
        return out;
    }

    static Bitmap bitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void printTextSendsStylesAndMapsTextThroughTheTables() throws Exception {
        PosPrinter viscii = new PosPrinter("VISCII");
        // Font, bold, reverse and underline 0x100 (ahead of 0x80); "ệ" is VISCII 0xAE.
        viscii.printText("Việt", 2, 0x01 | 0x08 | 0x10 | 0x100 | 0x80, 0x11);
        assertEquals("\u001ba\u0002\u001b!\u0001\u001d!\u0011\u001bE\u0001\u001dB\u0001\u001b-\u0002Vi\u00aet" + END,
                String.join("", sent()));
        // "€" is not in VISCII: the text is dropped, the commands stay.
        viscii.printText("Việt €", 0, 0x80, 0);
        assertEquals("\u001ba\u0000\u001d!\u0000\u001b-\u0001" + END, String.join("", sent()));

        // Farsi (IBM-1098): Persian digits one and two are 0xF5 and 0xF6; Arabic "س" (U+0633) is missing.
        PosPrinter farsi = new PosPrinter("FARSI");
        farsi.printText("A \u06f1\u06f2", 1, 0, 0);
        farsi.printText("\u0633", 1, 0, 0);
        assertEquals("\u001ba\u0001\u001d!\u0000A \u00f5\u00f6" + END + "\u001ba\u0001\u001d!\u0000" + END,
                String.join("", sent()));
    }

    @Test
    public void scaledRasterImageGoesInPiecesOf4096Bytes() {
        PosPrinter printer = new PosPrinter("VISCII");
        // 288 x 50 scaled to 576 wide: 72 bytes x 100 rows = 7200 bytes.
        assertEquals(0, printer.printBitmap(bitmap(288, 50, Color.BLACK), 1, 576, 127, 0, 0));
        String[] sent = sent();
        assertEquals(5, sent.length);
        assertEquals("\u001ba\u0001", sent[0]);
        assertEquals("\u001dv0\u0000\u0048\u0000\u0064\u0000", sent[1]);
        char[] black = new char[4096];
        Arrays.fill(black, '\u00ff');
        assertEquals(new String(black), sent[2]);
        assertEquals(new String(black, 0, 3104), sent[3]);
        assertEquals("\u001bd\u0000", sent[4]);
    }

    @Test
    public void compressedImageGoesInBandsOf500Rows() {
        // 8 x 1201: rows 0-499 black, 500-999 white, 1000-1200 black.
        Bitmap bitmap = bitmap(8, 1201, Color.BLACK);
        int[] white = new int[8 * 500];
        Arrays.fill(white, Color.WHITE);
        bitmap.setPixels(white, 0, 8, 0, 500, 8, 500);
        PosPrinter printer = new PosPrinter("VISCII");
        assertEquals(0, printer.printBitmap(bitmap, 0, 0, 127, 0, 1));
        // GS v = 0, 1 byte wide, rows (244 + 256 = 500), PackBits length, then runs of 128 and the rest.
        assertArrayEquals(new String[] {"\u001ba\u0000",
                "\u001dv=\u0000\u0001\u0000\u00f4\u0001\u0008\u0000\u0081\u00ff\u0081\u00ff\u0081\u00ff\u008d\u00ff",
                "\u001dv=\u0000\u0001\u0000\u00f4\u0001\u0008\u0000\u0081\u0000\u0081\u0000\u0081\u0000\u008d\u0000",
                "\u001dv=\u0000\u0001\u0000\u00c9\u0000\u0004\u0000\u0081\u00ff\u00b8\u00ff",
                "\u001bd\u0000"}, sent());
    }

    @Test
    public void ditherModesThresholdAndDownloadedBitImage() {
        Bitmap gray = bitmap(8, 8, 0xff808080); // gray level 128
        PosPrinter printer = new PosPrinter("VISCII");
        // Mode 0: a plain threshold.
        printer.printBitmap(gray, 0, 0, 127, 0, 0);
        assertEquals("\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000", sent()[2]);
        printer.printBitmap(gray, 0, 0, 128, 0, 0);
        assertEquals("\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff", sent()[2]);
        // Modes 1 (error diffusion) and 2 (ordered 8 x 8 pattern) make half gray a checkerboard.
        for (int mode = 1; mode <= 2; mode++) {
            printer.ditherMode = mode;
            printer.printBitmap(gray, 0, 0, 127, 0, 0);
            assertEquals("\u0055\u00aa\u0055\u00aa\u0055\u00aa\u0055\u00aa", sent()[2]);
        }
        // Any other mode sends nothing.
        printer.ditherMode = 3;
        assertEquals(-1, printer.printBitmap(gray, 0, 0, 127, 0, 0));
        assertEquals(0, sent().length);

        // Downloaded bit image (GS * x y, in units of 8 dots; then GS / 0): 10 columns pad to 16.
        printer.ditherMode = 0;
        printer.rasterMode = true;
        printer.printBitmap(bitmap(10, 8, Color.BLACK), 0, 0, 127, 0, 0);
        assertArrayEquals(new String[] {"\u001d*\u0002\u0001" + "\u00ff".repeat(10) + "\u0000".repeat(6), "\u001d/\u0000"},
                sent());
    }

    @Test
    public void readStatusCutsTheReplyToTheBufferAndGivesMinusOneOnSilence() throws Exception {
        PosPrinter printer = new PosPrinter("VISCII");
        printer.timeout = 1000;
        PortManager.getInstance().input = new ByteArrayInputStream(new byte[] {0x12, 0x34, 0x56});
        byte[] reply = new byte[2];
        assertEquals(2, printer.readStatus(reply));
        assertArrayEquals(new byte[] {0x12, 0x34}, reply);

        PortManager.getInstance().input = new ByteArrayInputStream(new byte[] {0x16});
        assertEquals(1, printer.readStatus(reply));
        assertEquals(0x16, reply[0]);

        PortManager.getInstance().input = new ByteArrayInputStream(new byte[0]);
        long start = System.currentTimeMillis();
        assertEquals(-1, printer.readStatus(reply));
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }
}
