package b.c.a.b.j;

import java.util.concurrent.Executor;

/**
 * Stand-in for Google Play services' task implementation, for a task that has completed with its
 * result: each completion listener is called on its executor.
 */
public class c0<TResult> extends h<TResult> {
    private final TResult result;

    public c0(TResult result) {
        this.result = result;
    }

    public h<TResult> b(Executor executor, c_2<TResult> listener) {
        executor.execute(() -> listener.a(this));
        return this;
    }

    @Override
    public boolean j() {
        return true;
    }

    /** A task that completed with its result has no exception. */
    @Override
    public Exception g() {
        return null;
    }

    @Override
    public TResult h() {
        return result;
    }
}
