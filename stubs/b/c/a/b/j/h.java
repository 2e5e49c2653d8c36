package b.c.a.b.j;

/**
 * Stand-in for Google Play services' Task: j() tells whether it succeeded, g() gives its
 * exception, h() its result.
 */
public abstract class h<TResult> {
    public abstract boolean j();

    public abstract Exception g();

    public abstract TResult h();
}
