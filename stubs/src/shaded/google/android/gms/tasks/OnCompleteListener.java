/*
 * Stand-in for the shaded Google Play services task listener, which no public registry serves.
 */
package shaded.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
