package b.e.a;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the image loader's request (Picasso): what to load and how.
 */
public class Request {
    public int id;
    public long started;

    public final Uri uri;
    public final int resourceId;
    public final Picasso.Priority priority;

    public Request(Uri uri, int resourceId, String stableKey, List<?> transformations, int targetWidth, int targetHeight,
             boolean centerCrop, boolean centerInside, boolean onlyScaleDown, float rotationDegrees,
             float rotationPivotX, float rotationPivotY, boolean hasRotationPivot, Bitmap.Config config,
             Picasso.Priority priority, Object tag) {
        // Only uri, resourceId and priority are kept, unlike Picasso, which stores every argument.
        this.uri = uri;
        this.resourceId = resourceId;
        this.priority = priority;
    }

    /** The id for the log: "[R" and the id. */
    public String plainId() {
        return "[R" + id + ']';
    }

    /** The id for the log with the time since the start. */
    public String logId() {
        return plainId() + '+' + (System.nanoTime() - started) + "ns";
    }

    @Override
    public String toString() {
        return "Request{" + (uri != null ? uri : resourceId) + ' ' + priority + '}';
    }

    /** The builder the request creator fills. */
    public static class Builder {
        public Uri uri;
        public int resourceId;
        public int targetWidth;
        public int targetHeight;
        public Bitmap.Config config;
        public Picasso.Priority priority;

        public Builder(Uri uri, int resourceId, Bitmap.Config config) {
            this.uri = uri;
            this.resourceId = resourceId;
            this.config = config;
        }
    }
}
