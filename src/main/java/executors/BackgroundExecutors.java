/*
 * Holds one shared cached thread pool, which creates threads as needed and reuses idle ones.
 */
package executors;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class BackgroundExecutors {
    /** Runs ad work off the calling thread. */
    public static final Executor executor = Executors.newCachedThreadPool();
}
