package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * Stand-in for Google Play services' task implementation, for a task that has completed with its
 * result: each completion listener is called on its executor.
 */
public class CompletedTask<TResult> extends Task<TResult> {
    private final TResult result;

    public CompletedTask(TResult result) {
        this.result = result;
    }

    @Override
    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        executor.execute(() -> listener.onComplete(this));
        return this;
    }

    @Override
    public boolean isSuccessful() {
        return true;
    }

    /** A task that completed with its result has no exception. */
    @Override
    public Exception getException() {
        return null;
    }

    @Override
    public TResult getResult() {
        return result;
    }
}
