/*
 * Remote call that hands its callback to the service of a RemoteServiceClient. When the call is
 * released, the callback receives a null result.
 */
package app.remote;

import android.os.RemoteException;

final class RemoteCallTask extends RemoteCall {

  final RemoteServiceClient listener;

  final ResultCallback callback;

  RemoteCallTask(RemoteServiceClient caller, ResultCallback cb) {
    super(caller, true);
    listener = caller;
    callback = cb;
  }

  @Override
  final void execute() throws RemoteException {
    app.base.Checks.checkNotNull(RemoteServiceClient.getService(listener)).request(callback);
  }

  @Override
  protected final void onReleased() {
    callback.onResult(null);
  }
}
