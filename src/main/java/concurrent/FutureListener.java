/*
 * Callback that ThreadPool calls on its worker thread once a job's future holds its result.
 */
package concurrent;

public interface FutureListener<T> {
    void onFutureDone(ThreadPoolFuture<T> future);
}
