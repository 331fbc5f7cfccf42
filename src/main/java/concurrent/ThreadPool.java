/*
 * Runs Jobs on a fixed pool of two worker threads. submit returns a future at once; the worker
 * stores the job's result in it and then calls the listener on that same thread, so a get() inside
 * the listener returns without waiting.
 */
package concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small worker pool: a submitted Job runs on a worker thread, then its FutureListener is told
 * with a future whose get() returns the job's result.
 */
public class ThreadPool {

    public interface JobContext {
    }

    public interface Job<T> {
        T run(JobContext jc);
    }

    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    /** mode names the kind of work (1: storage); every kind shares the same workers here. */
    public <T> ThreadPoolFuture<T> submit(Job<T> job, FutureListener<T> listener, int mode) {
        ThreadPoolFuture<T> future = new ThreadPoolFuture<>();
        executor.execute(() -> {
            future.set(job.run(new JobContext() {
            }));
            if (listener != null) {
                listener.onFutureDone(future);
            }
        });
        return future;
    }
}
