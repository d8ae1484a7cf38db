// Stand-in for Play services' Task (not served by the registries here): a result that is already
// there when the task is handed out (the stand-ins complete their work at once).
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    /** A finished task with [result] or, when [exception] is not null, that failure. */
    public static <T> Task<T> done(T result, Exception exception) {
        return new Task<T>() {
            @Override public boolean isComplete() { return true; }
            @Override public boolean isSuccessful() { return exception == null; }
            @Override public T getResult() { return result; }
            @Override public Exception getException() { return exception; }
        };
    }
}
