/*
 * Binder interface to read the advertising ID and to read or set the limit-ad-tracking flag; every
 * call can throw RemoteException.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

// from com.google.android.gms.ads.identifier.internal.IAdvertisingIdService
public interface AdvertisingIdService extends IInterface
{
    boolean isLimitAdTrackingEnabled() throws RemoteException;

    String getId() throws RemoteException;

    boolean setLimitAdTrackingEnabled(boolean enabled) throws RemoteException;
}
