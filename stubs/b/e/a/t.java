package b.e.a;

import android.graphics.Bitmap;

/**
 * Stand-in for the image loader's instance (Picasso), with what its request creator x reads: l is
 * the default bitmap config, n whether logging is on, b_4 the request transformer (the identity
 * one, which hands each request back unchanged).
 */
public class t {
    public Bitmap.Config l;
    public boolean n;
    public Object b_4 = new Object();

    /** A request's priority. */
    public enum e_2 {
        LOW,
        NORMAL,
        HIGH
    }
}
