package b.c.a.b.j;

/**
 * Stand-in for Google Play services' OnCompleteListener.
 */
public interface c_2<TResult> {
    void a(h<TResult> task);
}
