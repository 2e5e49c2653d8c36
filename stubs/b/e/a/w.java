package b.e.a;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the image loader's request (Picasso): what to load and how. a is the request's id,
 * b_4 the time it was started.
 */
public class w {
    public int a;
    public long b_4;

    public final Uri uri;
    public final int resourceId;
    public final t.e_2 priority;

    public w(Uri uri, int resourceId, String stableKey, List<?> transformations, int targetWidth, int targetHeight,
             boolean centerCrop, boolean centerInside, boolean onlyScaleDown, float rotationDegrees,
             float rotationPivotX, float rotationPivotY, boolean hasRotationPivot, Bitmap.Config config,
             t.e_2 priority, Object tag) {
        this.uri = uri;
        this.resourceId = resourceId;
        this.priority = priority;
    }

    /** The id for the log: "[R" and the id. */
    public String d() {
        return "[R" + a + ']';
    }

    /** The id for the log with the time since the start. */
    public String b() {
        return d() + '+' + (System.nanoTime() - b_4) + "ns";
    }

    @Override
    public String toString() {
        return "Request{" + (uri != null ? uri : resourceId) + ' ' + priority + '}';
    }

    /** The builder the request creator fills: a the uri, b the resource id, c and d the target size,
     * e the bitmap config, f the priority. */
    public static class b_2 {
        public Uri a;
        public int b;
        public int c;
        public int d;
        public Bitmap.Config e;
        public t.e_2 f;

        public b_2(Uri uri, int resourceId, Bitmap.Config config) {
            this.a = uri;
            this.b = resourceId;
            this.e = config;
        }
    }
}
