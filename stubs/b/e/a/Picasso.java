package b.e.a;

import android.graphics.Bitmap;

/**
 * Stand-in for the image loader's instance (Picasso), with what its request creator reads. The
 * request transformer is the identity one, which hands each request back unchanged.
 */
public class Picasso {
    public Bitmap.Config defaultBitmapConfig;
    public boolean loggingEnabled;
    public Object requestTransformer = new Object();

    /** A request's priority. */
    public enum Priority {
        LOW,
        NORMAL,
        HIGH
    }
}
