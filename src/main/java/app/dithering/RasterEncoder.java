/*
 * Packs a gray matrix indexed [x][y] into 1-bit raster bytes. encodeRaster writes column-major
 * bands of eight vertical dots per byte. encode and encodeType1 write row-major lines of eight
 * horizontal dots per byte, binarized by plain threshold, error diffusion or an 8x8 ordered-dither
 * map. Those two also store the row byte count and the height as low/high pairs in the public
 * fields, shaped like the width and height arguments of EscCommands.compressedImageCommand. Each
 * call overwrites them, so read them before the next call.
 */
package app.dithering;

public class RasterEncoder {

    /**
     * Set by setDimensions: width in bytes per row and height in dots, each split base 256.
     */
    public int widthLow ;
    public int widthHigh;
    public int heightLow;
    public int heightHigh;
    /**
     * Set by encodeRaster: padded column count in bytes and number of 8-dot bands per column.
     */
    public int widthBytes;
    public int heightBytes;

    /**
     * Each matrix column takes heightBytes consecutive bytes with the top dot in bit 7, and a
     * pixel at or below threshold sets its bit. matrix[0] supplies the height, so at least one
     * column is needed.
     */
    public byte[] encodeRaster(int[][] matrix, int threshold) {

        int width = matrix.length;
        int height = matrix[0].length;

        // Add padding
        if (width % 8 != 0) width = width + (8 - width % 8);

        // Width is already padded to a multiple of 8 here: 10 columns become 16 and widthBytes is
        // 2. The padded columns are never visited and stay zero.
        widthBytes = width / 8;
        heightBytes = height / 8;
        if (height % 8 != 0) ++heightBytes;

        byte[] bytes = new byte[width * heightBytes];

        int ber = 0; // byte pointer
        for (int x = 0; x < matrix.length; x++) {
            for (int y = 0; y < height; y++) {
                // Every eighth dot moves to the next byte, and the step after the column moves
                // once more. With height 20, dots 0..7, 8..15 and 16..19 go to bytes 0, 1 and 2,
                // and the next column starts at byte 3.
                if (y != 0) {
                    if (y % 8 == 0) ber++;
                }
                if (matrix[x][y] <= threshold) {
                    bytes[ber] = (byte) (bytes[ber] | pow(2, 7 - (y % 8)));
                }
            }
            ber++;
        }

        return bytes;
    }

    /**
     * pow(2, 7 - k) is the mask for dot k of a byte: 128 for k = 0, down to 1 for k = 7.
     */
    public final int pow(int a, int x) { int r = 1; for(int i=0;i<x;i++) r*=a; return r; }


    /**
     * encode passes the row byte count as width. Height 300 gives heightLow 44 and heightHigh 1.
     */
    public void setDimensions(int width, int height) {
        // Width is low /high
        // Bytes for height
        widthLow = width % 256;
        widthHigh = width / 256;
        heightLow = height % 256;
        heightHigh = height / 256;

        // Caps widthHigh at 255, the most one byte holds.
        if (widthHigh > 255) widthHigh = 255;
    }

    /*
     * Threshold matrix for ordered dithering
     */
    private final static int[][] ORDERED_DITHER_8x8 = new int[][] {
            new int[] {0, 48, 12, 60, 3, 51, 15, 63},
            new int[] {32, 16, 44, 28, 35, 19, 47, 31},
            new int[] {8, 56, 4, 52, 11, 59, 7, 55},
            new int[] {40, 24, 36, 20, 43, 27, 39, 23},
            new int[] {2, 50, 14, 62, 1, 49, 13, 61},
            new int[] {34, 18, 46, 30, 33, 17, 45, 29},
            new int[] {10, 58, 6, 54, 9, 57, 5, 53},
            new int[] {42, 26, 38, 22, 41, 25, 37, 21}
    };

    /*
     * Public functions
     */

    public byte[] encode(final int[][] matrix, final int threshold, final int algorithm) {

        // matrix[0] supplies the height, so the matrix needs at least one column, and every column
        // is read to that length.
        int width = matrix.length;
        final int height = matrix[0].length;

        // Bytes per row, rounded up
        int rowBytes = width / 8;
        // Rows round up to whole bytes. Width 10 needs 2 bytes, and the second holds dots 8 and 9
        // in bits 7 and 6, followed by six zero bits.
        if (width % 8 != 0) ++rowBytes;
        // The header fields are set before the algorithm is chosen, so they describe this image
        // even when no branch matches.
        setDimensions(rowBytes, height);

        final byte[] bytes = new byte[rowBytes * height];


        if (algorithm == 0) {
            // Simple
            int ber = 0; // byte pointer
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Advancing at each multiple of 8 and once more after each row keeps every row
                    // at exactly rowBytes bytes. For width 10, row 0 ends on byte 1 and row 1
                    // starts at byte 2.
                    if (x != 0) {
                        if (x % 8 == 0) ber++;
                    }
                    if (matrix[x][y] <= threshold) {
                        bytes[ber] = (byte) (bytes[ber] | pow(2, 7 - (x % 8)));
                    }
                }
                ber++;
            }
            return bytes;
        }
        else if (algorithm == 1) {
            // Error diffusion
            final int[][] graymatrix = new int[width + 4][height + 4];
            // With 4 extra slots per dimension, error spread up to 2 cells past the last column or
            // row stays in bounds. The extra cells are never packed.
            final byte[][] bwMatrix = new byte[width + 4][height + 4];

            for (int k = 0; k < height; k++) {
                for (int l = 0; l < width; l++) {
                    graymatrix[l][k] = matrix[l][k];
                }
            }

            for (int ii = 0; ii < height; ii++) {
                for (int jj = 0; jj < width; jj++) {

                    // Calculate error, white or black?
                    int value = graymatrix[jj][ii];
                    int err;
                    // A pixel above threshold becomes white (0) and carries err = value - 255,
                    // which is never positive. Otherwise it becomes black (1) and carries its own
                    // value. At threshold 127, value 200 gives err -55 and value 100 gives err
                    // 100.
                    if (value > threshold) {
                        bwMatrix[jj][ii] = 0;
                        err = value - 255;
                    } else {
                        bwMatrix[jj][ii] = 1;
                        err = value;
                    }

                    // Spread the error and clamp to 0..255

                    // row +0
                    graymatrix[jj][ii+1] = Math.min(255, Math.max(0, graymatrix[jj][ii+1] + (err * 8 / 42)));
                    // This line and the one above add weights 8 and 4 at indices ii + 1 and ii + 2
                    // of column jj. With err 100 they add 800 / 42 = 19 and 400 / 42 = 9.
                    graymatrix[jj][ii+2] = Math.min(255, Math.max(0, graymatrix[jj][ii+2] + (err * 4 / 42)));

                    // row+1
                    for (int columns = -2; columns < 3; ++columns) {
                        // Weights 2, 4, 8, 4, 2 go to column jj + 1. With the 12 above and the 10
                        // of the next loop they sum to 42, the divisor.
                        int mul = 0;
                        switch (columns) {
                            case -2 :   mul = 2; break;
                            case -1 :   mul = 4; break;
                            case  0 :   mul = 8; break;
                            case  1 :   mul = 4; break;
                            case  2 :   mul = 2; break;
                        }
                        if (ii+columns < 0)
                            continue;

                        // Division truncates toward zero, so err -55 with weight 8 adds -10. Each
                        // cell is clamped to 0..255 after every addition.
                        graymatrix[jj+1][ii+columns] = Math.min(255, Math.max(0, graymatrix[jj+1][ii+columns] + (err * mul / 42)));
                    }

                    // row+2
                    for (int columns = -2; columns < 3; ++columns) {
                        int mul = 0;
                        switch (columns) {
                            case -2 :   mul = 1; break;
                            case -1 :   mul = 2; break;
                            case  0 :   mul = 4; break;
                            case  1 :   mul = 2; break;
                            case  2 :   mul = 1; break;
                        }
                        if (ii + columns < 0)
                            continue;

                        graymatrix[jj+2][ii+columns] = Math.min(255, Math.max(0, graymatrix[jj+2][ii+columns] + (err * mul / 42)));
                    }

                }
            }

            // Packs bwMatrix like the simple path, except that x counts rows and y counts columns;
            // set bits mark black cells.
            int ber = 0; // byte pointer
            for (int x = 0; x < height; x++) {
                for (int y = 0; y < width; y++) {
                    if (y != 0) {
                        if (y % 8 == 0) ber++;
                    }
                    if (bwMatrix[y][x] > 0) {
                        bytes[ber] = (byte) (bytes[ber] | pow(2, 7 - (y % 8)));
                    }
                }
                ber++;
            }

            return bytes;
        }
        else if (algorithm == 2) {
            // Ordered dithering
            byte[][] ditheredImage = new byte[width][height];

            // Gray 0..255 is scaled to 0..64 for comparison with the 8x8 map, whose entries run
            // 0..63.
            final int px = 64;
            final int[] levels = {0, 1};

            int su = 0;
            for (int yy = 0; yy < height; yy++) {
                for (int xx = 0; xx < width; xx++) {
                    // Below 255 the scaled value is at most 63, so base is 0 and tv equals tres.
                    // Gray 255 gives tres 64, tv 0 and base 1, so it always maps to level 1.
                    int tres = matrix[xx][yy] * px / 255;
                    int tv = tres % px;
                    int base = tres / px;

                    // The map repeats every 8 pixels through & 0x07, and a pixel gets level 1 when
                    // its map entry is below tv. Gray 128 scales to 8192 / 255 = 32, so 32 of the
                    // 64 positions get level 1.
                    int r = ORDERED_DITHER_8x8[yy & 0x07][xx & 0x07];
                    if (r < tv) {
                        su = base + 1;
                    } else {
                        su = base;
                    }
                    ditheredImage[xx][yy] = (byte) levels[su];
                }
            }

            int ber = 0; // byte pointer
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (x != 0) {
                        if (x % 8 == 0) ber++;
                    }
                    // Set bits mark level 0, the darker outcome, matching the other two paths.
                    if (ditheredImage[x][y] <= 0) {
                        bytes[ber] = (byte) (bytes[ber] | pow(2, 7 - (x % 8)));
                    }
                }
                ber++;
            }

            return bytes;
        }

        // Any other algorithm value returns the all-zero buffer, already sized and with the header
        // fields set.
        return bytes;
    }

    /**
     * Same layout, header fields and algorithm choice as encode, but set bits mark the opposite
     * pixels.
     */
    public byte[] encodeType1(final int[][] matrix, final int threshold, final int algorithm) {
        int width = matrix.length;
        final int height = matrix[0].length;

        // Bytes per row, rounded up
        int rowBytes = width / 8;
        if (width % 8 != 0) ++rowBytes;
        setDimensions(rowBytes, height);

        final byte[] bytes = new byte[rowBytes * height];


        if (algorithm == 0) {
            // Simple
            int ber = 0; // byte pointer
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (x != 0) {
                        if (x % 8 == 0) ber++;
                    }
                    // A pixel strictly above threshold sets the bit, which is the complement of
                    // encode's test. Every in-image bit flips, while row padding bits stay 0.
                    if (matrix[x][y] > threshold) {
                        bytes[ber] = (byte) (bytes[ber] | pow(2, 7 - (x % 8)));
                    }
                }
                ber++;
            }
            return bytes;
        }
        else if (algorithm == 1) {
            // Error diffusion
            final int[][] graymatrix = new int[width + 4][height + 4];
            final byte[][] bwMatrix = new byte[width + 4][height + 4];

            for (int k = 0; k < height; k++) {
                for (int l = 0; l < width; l++) {
                    graymatrix[l][k] = matrix[l][k];
                }
            }

            // The diffusion here matches encode; only the packing test below is inverted.
            for (int ii = 0; ii < height; ii++) {
                for (int jj = 0; jj < width; jj++) {

                    // Calculate error, white or black?
                    int value = graymatrix[jj][ii];
                    int err;
                    if (value > threshold) {
                        bwMatrix[jj][ii] = 0;
                        err = value - 255;
                    } else {
                        bwMatrix[jj][ii] = 1;
                        err = value;
                    }

                    // Spread the error and clamp to 0..255

                    // row +0
                    graymatrix[jj][ii+1] = Math.min(255, Math.max(0, graymatrix[jj][ii+1] + (err * 8 / 42)));
                    graymatrix[jj][ii+2] = Math.min(255, Math.max(0, graymatrix[jj][ii+2] + (err * 4 / 42)));

                    // row+1
                    for (int columns = -2; columns < 3; ++columns) {
                        int mul = 0;
                        switch (columns) {
                            case -2 :   mul = 2; break;
                            case -1 :   mul = 4; break;
                            case  0 :   mul = 8; break;
                            case  1 :   mul = 4; break;
                            case  2 :   mul = 2; break;
                        }
                        if (ii+columns < 0)
                            continue;

                        graymatrix[jj+1][ii+columns] = Math.min(255, Math.max(0, graymatrix[jj+1][ii+columns] + (err * mul / 42)));
                    }

                    // row+2
                    for (int columns = -2; columns < 3; ++columns) {
                        int mul = 0;
                        switch (columns) {
                            case -2 :   mul = 1; break;
                            case -1 :   mul = 2; break;
                            case  0 :   mul = 4; break;
                            case  1 :   mul = 2; break;
                            case  2 :   mul = 1; break;
                        }
                        if (ii + columns < 0)
                            continue;

                        graymatrix[jj+2][ii+columns] = Math.min(255, Math.max(0, graymatrix[jj+2][ii+columns] + (err * mul / 42)));
                    }

                }
            }

            int ber = 0; // byte pointer
            for (int x = 0; x < height; x++) {
                for (int y = 0; y < width; y++) {
                    if (y != 0) {
                        if (y % 8 == 0) ber++;
                    }
                    // Bits are set for white cells, value 0.
                    if (bwMatrix[y][x] <= 0) {
                        bytes[ber] = (byte) (bytes[ber] | pow(2, 7 - (y % 8)));
                    }
                }
                ber++;
            }

            return bytes;
        }
        else if (algorithm == 2) {
            // Ordered dithering
            byte[][] ditheredImage = new byte[width][height];

            final int px = 64;
            final int[] levels = {0, 1};

            int su = 0;
            for (int yy = 0; yy < height; yy++) {
                for (int xx = 0; xx < width; xx++) {
                    int tres = matrix[xx][yy] * px / 255;
                    int tv = tres % px;
                    int base = tres / px;

                    int r = ORDERED_DITHER_8x8[yy & 0x07][xx & 0x07];
                    if (r < tv) {
                        su = base + 1;
                    } else {
                        su = base;
                    }
                    ditheredImage[xx][yy] = (byte) levels[su];
                }
            }

            int ber = 0; // byte pointer
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (x != 0) {
                        if (x % 8 == 0) ber++;
                    }
                    // Bits are set for level 1, the lighter pixels.
                    if (ditheredImage[x][y] > 0) {
                        bytes[ber] = (byte) (bytes[ber] | pow(2, 7 - (x % 8)));
                    }
                }
                ber++;
            }

            return bytes;
        }

        // Other algorithm values again give an all-zero buffer.
        return bytes;
    }

}
