/*
 * Runs a binder round trip inside one process. SumProxy writes two ints into a request parcel
 * obtained from RemoteProxy, transacts code 3 on a SumStub and reads back their sum. SumStub
 * answers only code 3 and refuses every other code by returning false. The proxy is constructed
 * directly on the stub, since the stub is itself the IBinder.
 */
package remote.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteStubProxyTest {
    private static final String DESCRIPTOR = "test.ISum";

    static class SumStub extends RemoteStub {
        SumStub() {
            super(DESCRIPTOR);
        }

        /**
         * Returning false for any code other than 3 is what makes transact report false for the
         * test's code 4.
         */
        @Override
        protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
            if (code != 3) {
                return false;
            }
            // The no-exception marker goes before the result, and sum reads the int straight after
            // transactAndRead, so that call has already consumed the marker; 2 and 3 give 5.
            reply.writeNoException();
            reply.writeInt(data.readInt() + data.readInt());
            return true;
        }
    }

    static class SumProxy extends RemoteProxy {
        SumProxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }

        int sum(int a, int b) throws RemoteException {
            Parcel data = obtainRequestParcel();
            data.writeInt(a);
            data.writeInt(b);
            Parcel reply = transactAndRead(3, data);
            int result = reply.readInt();
            reply.recycle();
            return result;
        }
    }

    @Test
    public void proxyCarriesATransactionToTheStub() throws RemoteException {
        SumStub stub = new SumStub();
        assertEquals(5, new SumProxy(stub).sum(2, 3));
        // A hand-built request with the right interface token but code 4 shows that the stub
        // refuses codes it does not handle.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        assertFalse(stub.transact(4, data, null, 0));
        data.recycle();
    }
}
