/*
 * Single-method contract; request may throw RemoteException instead of answering.
 */
package app.remote;

import android.os.RemoteException;

/**
 * The bound service a RemoteServiceClient calls; it answers through the callback.
 */
public interface RemoteService {
    void request(ResultCallback callback) throws RemoteException;
}
