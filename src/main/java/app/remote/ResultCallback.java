/*
 * One-method listener passed to RemoteService.request to deliver its answer.
 */
package app.remote;

/**
 * Receives the result of a remote call, or null when the call did not run.
 */
public interface ResultCallback {
    void onResult(Object result);
}
