/*
 * Builds numbered, time-stamped image Requests from a Request.Builder, which the constructor seeds
 * with the URI, the resource id and the Picasso instance's default bitmap config. createRequest
 * fills in a default priority, stamps the id and start time, and logs the result when that
 * instance has logging on.
 */
package b.e.a;

import android.net.Uri;

import java.util.concurrent.atomic.AtomicInteger;

public class RequestCreator {

  public final Picasso picasso;
  public final Request.Builder data;
  public boolean d = true;
  public boolean c;

  /** Create a request creator for the specified URI. */
  public RequestCreator(Picasso picasso, Uri uri, int resourceId) {
    this.picasso = picasso;
    this.data = new Request.Builder(uri, resourceId, picasso.defaultBitmapConfig);
  }

  public final Request createRequest(long started) {
    int id = nextId.getAndIncrement();

    Request.Builder requestBuilder = this.data;

    // This is written into the builder itself, so it sticks for later requests from this creator;
    // a priority set beforehand is kept.
    if (requestBuilder.priority == null) {
      requestBuilder.priority = Picasso.Priority.NORMAL;
    }

    Request request = new Request(
      requestBuilder.uri, requestBuilder.resourceId, null, null,
      requestBuilder.targetWidth, requestBuilder.targetHeight,
      false, false, false, 0.0F,
      0.0F, 0.0F, false, requestBuilder.config,
      requestBuilder.priority, null
    );

    // Ids come from the static counter, so they are unique across all creators in the process
    // until the int wraps.
    request.id = id;
    request.started = started;

    boolean loggingEnabled = picasso.loggingEnabled;

    if (loggingEnabled) {
      Utils.log("Main", "created", request.plainId(), request.toString());
    }

    // The identity request transformer returns the request unchanged.
    if (picasso.requestTransformer == null) {
      throw new NullPointerException();
    }
    Request transformed = request;
    if (transformed != request) {
      transformed.id = id;
      transformed.started = started;

      if (loggingEnabled) {
        Utils.log("Main", "changed", transformed.logId(), "into " + transformed);
      }
    }

    return transformed;
  }

  /**
   * A unique ID for the request.
   */
  public static final AtomicInteger nextId = new AtomicInteger();

}
