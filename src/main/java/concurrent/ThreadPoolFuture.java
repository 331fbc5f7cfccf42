/*
 * One-shot result holder: set stores the value and opens the latch, so every get(), whether it
 * comes before or after set, returns that value.
 */
package concurrent;

import java.util.concurrent.CountDownLatch;

/** The result of a job submitted to ThreadPool; get() waits until the job is done. */
public class ThreadPoolFuture<T> {

    private final CountDownLatch done = new CountDownLatch(1);
    private T result;

    void set(T value) {
        result = value;
        done.countDown();
    }

    public T get() {
        try {
            done.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and get returns the result as it stands, null if
            // set has not run.
            Thread.currentThread().interrupt();
        }
        return result;
    }
}
