/*
 * Sends hand-built parcels to an UnusedAppRestrictionsService.Stub. Code 1, carrying the service
 * interface token and a binder, must call registerCallback with a callback whose asBinder is that
 * same binder. The INTERFACE_TRANSACTION query must reply with the descriptor string. The stub
 * also returns itself from queryLocalInterface for that descriptor, which is what lets
 * same-process callers skip a proxy.
 */
package unusedapprestrictions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnusedAppRestrictionsTest {
    private static final String SERVICE =
            "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService";

    @Test
    public void serviceStubRegistersTheCallbackSentToIt() throws RemoteException {
        List<UnusedAppRestrictionsCallback> registered = new ArrayList<>();
        UnusedAppRestrictionsService.Stub service = new UnusedAppRestrictionsService.Stub() {
            @Override
            public void registerCallback(UnusedAppRestrictionsCallback callback) {
                registered.add(callback);
            }
        };
        IBinder callbackBinder = new Binder();

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(SERVICE);
        // A strong binder reference is what the stub unwraps into the
        // UnusedAppRestrictionsCallback passed to registerCallback.
        data.writeStrongBinder(callbackBinder);
        service.transact(1, data, reply, 0);
        // The same Binder instance, not a copy, must come back, so the callback wraps the binder
        // that was sent.
        assertSame(callbackBinder, registered.get(0).asBinder());

        // The data parcel here is empty, with no interface token.
        service.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0);
        assertEquals(SERVICE, reply.readString());
        assertSame(service, service.queryLocalInterface(SERVICE));
        data.recycle();
        reply.recycle();
    }
}
