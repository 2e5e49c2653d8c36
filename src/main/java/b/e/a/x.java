package b.e.a;

import android.net.Uri;

import java.util.concurrent.atomic.AtomicInteger;

public class x {

  public final t a;
  public final w.b_2 b_4;
  public boolean d = true;
  public boolean c;

  /** Create a request creator for the specified URI. */
  public x(t picasso, Uri uri, int resourceId) {
    this.a = picasso;
    this.b_4 = new w.b_2(uri, resourceId, picasso.l);
  }

  /**
   * Each call takes a fresh id from the shared counter, so ids are unique across all creators in
   * the process, and the builder's priority is defaulted to NORMAL when unset.
   */
  public final w a(long started) {
    int id = e.getAndIncrement();

    w.b_2 requestBuilder = this.b_4;

    if (requestBuilder.f == null) {
      requestBuilder.f = t.e_2.NORMAL;
    }

    w request = new w(
      requestBuilder.a, requestBuilder.b, null, null,
      requestBuilder.c, requestBuilder.d,
      false, false, false, 0.0F,
      0.0F, 0.0F, false, requestBuilder.e,
      requestBuilder.f, null
    );

    request.a = id;
    request.b_4 = started;

    boolean loggingEnabled = a.n;

    if (loggingEnabled) {
      g0.p("Main", "created", request.d(), request.toString());
    }

    // The identity request transformer returns the request unchanged.
    if (a.b_4 == null) {
      throw new NullPointerException();
    }
    w transformed = request;
    // The check is always false here because transformed is the request itself, so the id and
    // start time are never reassigned.
    if (transformed != request) {
      transformed.a = id;
      transformed.b_4 = started;

      if (loggingEnabled) {
        g0.p("Main", "changed", transformed.b(), "into " + transformed);
      }
    }

    return transformed;
  }

  /**
   * A unique ID for the request.
   */
  public static final AtomicInteger e = new AtomicInteger();

}
