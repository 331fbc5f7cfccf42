/*
 * Base for Binder proxies. It holds the IBinder and a fixed interface descriptor, builds request
 * parcels headed by that descriptor, and runs blocking transactions whose replies are checked for
 * a remote exception.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxyBase implements IInterface {
    /**
     * The request parcel is always recycled. On success the caller owns the returned reply and
     * must recycle it; on failure the reply is recycled here before the exception propagates.
     */
    protected final Parcel transactAndReadException(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, parcel, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    protected final Parcel obtainParcelWithToken() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    private final IBinder binder;
    private final String descriptor;

    protected BinderProxyBase(IBinder iBinder, String interfaceDescriptor) {
        this.binder = iBinder;
        // The descriptor is fixed; the passed value is not used.
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
