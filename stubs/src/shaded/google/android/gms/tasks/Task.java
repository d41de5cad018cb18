/*
 * Stand-in for the shaded Google Play services Task, which no public registry serves. A task here
 * is already complete, with a result or an exception; a listener added to it is called at once.
 */
package shaded.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Gives null on failure; Play services' getResult throws RuntimeExecutionException.
     */
    public T getResult() {
        return result;
    }
}
