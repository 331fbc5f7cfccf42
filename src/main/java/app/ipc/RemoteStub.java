/*
 * Server-side Binder base. The constructor registers the instance as the local interface for its
 * descriptor. onTransact checks the descriptor token on user transaction codes before handing them
 * to dispatchTransaction, which subclasses override.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {
    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // codes above the last user transaction are handled by Binder itself
        if(code <= LAST_CALL_TRANSACTION) {
            // enforceInterface throws SecurityException when the caller's token differs from the
            // descriptor registered in the constructor.
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        else if(super.onTransact(code, data, reply, flags)) {
            return true;
        }

        // System codes that Binder itself does not handle also fall through to
        // dispatchTransaction.
        return this.dispatchTransaction(code, data, reply, flags);
    }

    protected RemoteStub(String descriptor) {
        super();
        this.attachInterface(this, descriptor);
    }

    // meant to be overridden by subclasses
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }
}
