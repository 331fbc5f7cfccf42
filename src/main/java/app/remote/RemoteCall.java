/*
 * Base for one operation through a RemoteServiceClient: subclasses implement execute, and
 * onReleased is a hook that does nothing unless overridden.
 */
package app.remote;

import android.os.RemoteException;

/**
 * A call queued on a RemoteServiceClient: execute runs it against the bound service, onReleased
 * ends it when it will not run.
 */
abstract class RemoteCall {
    final RemoteServiceClient client;
    final boolean queued;

    RemoteCall(RemoteServiceClient client, boolean queued) {
        this.client = client;
        this.queued = queued;
    }

    abstract void execute() throws RemoteException;

    protected void onReleased() {
    }
}
