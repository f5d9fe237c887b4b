/*
 * Holds either a value or a ListLoadTask error, with the other set to null, and defines a listener
 * interface for each case.
 */
package app.consent;

public class Result<T> {
    public final T value;
    public final ListLoadTask error;

    public Result(T value) {
        this.value = value;
        this.error = null;
    }

    public Result(ListLoadTask error) {
        this.value = null;
        this.error = error;
    }

    public interface ValueListener<T> {
        public void onValue(T value);
    }

    public interface ErrorListener {
        public void onError(ListLoadTask error);
    }
}
