package tasks;

/**
 * The result of an asynchronous call, of type T.
 */
public interface AsyncResult<T> {
}
