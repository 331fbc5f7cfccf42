package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends BinderProxyBase implements AdvertisingIdService {
    /**
     * Package-private, so only ads.identifier creates proxies.
     */
    AdvertisingIdProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        // Transaction codes 6, 1 and 2 must match the remote side's numbering. A different code
        // invokes a different remote method.
        Parcel transactAndReadException = transactAndReadException(6, obtainParcelWithToken());
        boolean readBoolean = ParcelUtils.readBoolean(transactAndReadException);
        // The reply is recycled only after its value has been read, as transactAndReadException
        // requires.
        transactAndReadException.recycle();
        return readBoolean;
    }

    @Override
    public final String getId() throws RemoteException {
        // The request holds only the interface token. The reply's string can be null.
        Parcel transactAndReadException = transactAndReadException(1, obtainParcelWithToken());
        String readString = transactAndReadException.readString();
        transactAndReadException.recycle();
        return readString;
    }

    @Override
    public final boolean setLimitAdTrackingEnabled(boolean enabled) throws RemoteException {
        Parcel obtainParcelWithToken = obtainParcelWithToken();
        ParcelUtils.writeBoolean(obtainParcelWithToken, enabled);
        // The request holds the token followed by one boolean, and the reply returns one boolean.
        Parcel transactAndReadException = transactAndReadException(2, obtainParcelWithToken);
        boolean readBoolean = ParcelUtils.readBoolean(transactAndReadException);
        transactAndReadException.recycle();
        return readBoolean;
    }
}
