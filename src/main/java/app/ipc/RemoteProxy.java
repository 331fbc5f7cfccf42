/*
 * Client-side base for calling a remote Binder interface. Subclasses build a request with
 * newRequestParcel, which writes the interface descriptor token first, and then send it through
 * one of three transact helpers. Each helper recycles the request parcel after the call.
 * transactAndRead hands its reply to the caller, who must recycle it after reading, while
 * transactVoid recycles its own reply.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final String descriptor;
    private final IBinder remote;

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    protected final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(descriptor);
        return request;
    }

    /**
     * FLAG_ONEWAY marks a one-way call with no reply parcel. data is recycled even when the call
     * fails, and a RemoteException passes out unchecked.
     */
    protected final void transactOneway(int code, Parcel data) {
        try {
            try {
                remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword here only satisfies Java's reachability
            // rules.
            throw sneakyThrow(thrown);
        }
    }

    protected final Parcel transactAndRead(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            // readException rethrows any exception the remote side wrote into the reply, so
            // failures surface before the caller reads results.
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException e) {
            // On failure the reply is recycled here because the caller never receives it; on
            // success the caller owns it.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    protected final void transactVoid(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            // The reply is read only for a remote exception and then discarded in the finally
            // block.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    protected RemoteProxy(IBinder remote, String descriptor) {
        super();
        this.remote = remote;
        this.descriptor = descriptor;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
