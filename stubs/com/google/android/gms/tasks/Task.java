package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task: the stand-in clients finish their work before they
 * return, so a Task here is always complete, with a result or an exception.
 */
public class Task<T> {
    private final T result;
    private final Exception exception;

    Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * A failed task gives null here; Play services throws RuntimeExecutionException.
     */
    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
