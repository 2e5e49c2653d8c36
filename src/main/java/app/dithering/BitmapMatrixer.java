/*
 * Converts an Android Bitmap into an int[x][y] grid of gray levels in 0..255, column first, for
 * the dithering encoders. toMatrix weighs each pixel through luminance. toMatrixWithThreshold
 * first shifts all three channels so the given threshold lands at 127, then weighs them. Alpha is
 * masked off in both paths.
 */
package app.dithering;

import android.graphics.Bitmap;

public class BitmapMatrixer {

    public int[][] toMatrix(Bitmap bmp) {
        int width  = bmp.getWidth();
        int height = bmp.getHeight();

        int[][] matrix = new int[width][height];

        for(int x=0;x<width;x++) {
            for(int y=0;y<height;y++) {
                matrix[x][y] = luminance(bmp.getPixel(x, y));
            }
        }
        return matrix;
    }

    public int[][] toMatrixWithThreshold(Bitmap bmp, int threshold) {
        int width  = bmp.getWidth();
        int height = bmp.getHeight();

        int[][] matrix = new int[width][height];

        // Threshold 100 gives diff 27, so a channel of 240 becomes 267 and is clamped to 255.
        int diff = 127 - threshold;

        for(int x=0;x<width;x++) {
            for(int y=0;y<height;y++) {

                int r = red(bmp.getPixel(x, y));
                int g = green(bmp.getPixel(x, y));
                int b = blue(bmp.getPixel(x, y));

                // Shift each channel and clamp to 0..255
                r += diff;
                r = Math.min(255, Math.max(0, r));

                g += diff;
                g = Math.min(255, Math.max(0, g));

                b += diff;
                b = Math.min(255, Math.max(0, b));

                matrix[x][y] = (r*299 + g*587 + b*114) / 1000;

            }
        }
        return matrix;
    }



    /**
     * Weights 3, 6 and 1 over 10 keep white 0xFFFFFF at (765 + 1530 + 255) / 10 = 255.
     */
    public final int luminance(int color) {
        int red = (color & 0xff0000) >> 16;
        int green = (color & 0x00ff00) >> 8;
        int blue = (color & 0x0000ff);

        return (red*3 + green*6 + blue) / 10;
    }

    public final int red(int color)   { return (color & 0xff0000) >> 16; }
    public final int green(int color) { return (color & 0x00ff00) >> 8; }
    public final int blue(int color)  { return (color & 0x0000ff); }

}
