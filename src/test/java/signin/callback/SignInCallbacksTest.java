/*
 * Drives SignInCallbacksImpl through a RemoteProxy the way a remote caller would. Only transaction
 * code 8 reaches onSignInComplete, passing a parsed zak when the value flag is 1 and null when it
 * is 0, and code 5 is refused even with a valid token. A second test builds a SafeParcel by hand
 * with SafeParcelWriting and checks that zag.CREATOR reads string-list field 1 into a and string
 * field 2 into b.
 */
package signin.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ipc.RemoteProxy;
import safeparcel.SafeParcelWriting;

@RunWith(RobolectricTestRunner.class)
public class SignInCallbacksTest {
    private static final String DESCRIPTOR = "com.google.android.gms.signin.internal.ISignInCallbacks";

    static class CallbacksProxy extends RemoteProxy {
        CallbacksProxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        /**
         * Writes a 1 or 0 presence flag; when it is 1, an empty SafeParcel object follows (header
         * id 20293, size 0). A final int 0 is always appended before the one-way transact.
         */
        void send(int code, boolean withValue) throws RemoteException {
            Parcel data = newRequestParcel();
            data.writeInt(withValue ? 1 : 0);
            if (withValue) {
                SafeParcelWriting.end(data, SafeParcelWriting.begin(data, 20293));
            }
            data.writeInt(0);
            transactVoid(code, data);
        }
    }

    @Test
    public void onlyCodeEightReachesTheCallback() throws RemoteException {
        List<zak> responses = new ArrayList<>();
        SignInCallbacksImpl callbacks = new SignInCallbacksImpl() {
            @Override
            public void onSignInComplete(zak response) {
                responses.add(response);
            }
        };
        CallbacksProxy proxy = new CallbacksProxy(callbacks);
        // Of codes 8 with a value, 8 without, 7 and 3, only the first two reach the callback, in
        // that order, giving one non-null response and then a null one.
        proxy.send(8, true);
        proxy.send(8, false);
        proxy.send(7, true);
        proxy.send(3, false);
        assertEquals(2, responses.size());
        assertNotNull(responses.get(0));
        assertNull(responses.get(1));
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        // The interface token is valid, so false here comes from code 5 itself.
        assertFalse(callbacks.transact(5, data, Parcel.obtain(), 0));
        data.recycle();
    }

    @Test
    public void scopeResultCreatorReadsScopesAndToken() {
        Parcel parcel = Parcel.obtain();
        // The object header encloses all fields; its size is filled in by the last end call.
        int object = SafeParcelWriting.begin(parcel, 20293);
        // Field 1 uses the long form because the string list's byte length is known only after
        // writing it.
        int field = SafeParcelWriting.begin(parcel, 1);
        parcel.writeStringList(Arrays.asList("email", "profile"));
        SafeParcelWriting.end(parcel, field);
        // Field 3 is written between fields 1 and 2, out of id order, so reading b as "token"
        // shows that the creator finds fields by id, not by position.
        SafeParcelWriting.writeInt(parcel, 3, 9);
        SafeParcelWriting.writeString(parcel, 2, "token");
        SafeParcelWriting.end(parcel, object);
        // Writing left the position at the end, so it is rewound to 0 before the creator reads.
        parcel.setDataPosition(0);
        zag result = zag.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList("email", "profile"), result.a);
        assertEquals("token", result.b);
        parcel.recycle();
    }
}
