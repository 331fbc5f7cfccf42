/*
 * Runs the proxy against an in-process Binder under Robolectric. Each proxy call therefore goes
 * through a real transact with parcels, which checks that requests and replies are written and
 * read in the order the service uses.
 */
package ads.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdProxyTest {

    /** The service side: id for code 1, the flag for 6, and for 2 the flag it was sent. */
    static class IdService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // enforceInterface throws a SecurityException if the proxy wrote a different
            // descriptor token, so every call also checks the token the proxy sends.
            data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            reply.writeNoException();
            if (code == 1) {
                reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
            } else {
                // Code 6 always answers 0 (false), and any other code echoes the int it was sent.
                // Setting true must therefore return true, and setting false must return false.
                reply.writeInt(code == 6 ? 0 : data.readInt());
            }
            return true;
        }
    }

    @Test
    public void proxyCarriesEachCallToTheService() throws RemoteException {
        AdvertisingIdService service = new AdvertisingIdProxy(new IdService());
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", service.getId());
        assertFalse(service.isLimitAdTrackingEnabled());
        // Both values are tried because a proxy that ignored its argument would pass with only one
        // of them.
        assertTrue(service.setLimitAdTrackingEnabled(true));
        assertFalse(service.setLimitAdTrackingEnabled(false));
    }
}
