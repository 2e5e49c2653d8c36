/*
 * Builds printer command byte arrays and returns them. The underline, feed and alignment commands
 * are three-byte ESC sequences. The image commands put a fixed header in front of a bitmap
 * supplied by the caller.
 */
package app.escpos;

public class EscCommands {

    /**
     * n is cast to a byte, so only its low 8 bits survive; 256 becomes 0.
     */
    public final byte[] makeCommand(byte esc, char command, int n) {
        return new byte[]{ esc, (byte) command, (byte) n};
    }

    public byte[] underlineCommand(int weight) {
        return makeCommand((byte) 27, '-', weight);
    }

    /**
     * ESC d n: prints what is in the buffer and feeds n lines.
     */
    public byte[] finishCommand(int n) {
        return makeCommand((byte) 27, 'd', n);
    }

    public byte[] align(int align) {
        return makeCommand((byte) 27, 'a', align);
    }

    public byte[] rasterImageCommand(int xL, int xH,  byte[] bitmap) {
        byte[] prefix = new byte[]{ 29, '*', (byte) xL, (byte) xH};
        byte[] dest = new byte[bitmap.length + prefix.length];
        System.arraycopy(prefix, 0, dest, 0, prefix.length);
        // The bitmap starts at offset 4, right after the four-byte header.
        System.arraycopy(bitmap, 0, dest, 4, bitmap.length);
        return dest;
    }

    /**
     * The header is 10 bytes, and the bitmap is copied right after it. The trailing width is split
     * base 256, so 300 gives 44 and 1.
     */
    public byte[] compressedImageCommand(int mode, int width_low, int width_high, int height_low, int height_high, byte[] bitmap, int width) {
        byte[] prefix = new byte[]{
                29, 'v', '=',  // Command
                (byte) mode,  // Mode

                // Width
                (byte) width_low, // L
                (byte) width_high, // H

                // Height
                (byte) height_low, // L
                (byte) height_high, // H

                // Raster width
                (byte) ((width % 256) & 0xFF), // L
                (byte) ((width / 256) &  0xFF) // H
        };
        byte[] dest = new byte[bitmap.length + prefix.length];
        System.arraycopy(prefix, 0, dest, 0, prefix.length);
        System.arraycopy(bitmap, 0, dest, 10, bitmap.length);
        return dest;

    }
}
