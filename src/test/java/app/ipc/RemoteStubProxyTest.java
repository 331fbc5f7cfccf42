/*
 * Runs a binder round trip inside one process: EchoStub extends RemoteStub and answers
 * transactions, and EchoProxy extends RemoteProxy and uses the stub directly as its IBinder. A
 * request parcel from newRequestParcel goes through transactAndRead when a reply is wanted or
 * transactOneway when none is. A proxy whose descriptor differs from the stub's must end in
 * SecurityException.
 */
package app.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteStubProxyTest {
    private static final String DESCRIPTOR = "test.IEcho";

    static class EchoStub extends RemoteStub {
        final List<String> notes = new ArrayList<>();

        EchoStub() {
            super(DESCRIPTOR);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            // Code 6 is the one-way note: no reply is written and the string is only recorded.
            if (code == 6) {
                notes.add(data.readString());
                return true;
            }
            // Any other code answers with writeNoException and then the upper-cased string, the
            // layout echo reads back.
            reply.writeNoException();
            reply.writeString(data.readString().toUpperCase());
            return true;
        }
    }

    static class EchoProxy extends RemoteProxy {
        EchoProxy(IBinder remote, String descriptor) {
            super(remote, descriptor);
        }

        String echo(String text) throws RemoteException {
            Parcel data = newRequestParcel();
            data.writeString(text);
            Parcel reply = transactAndRead(5, data);
            // The proxy holds the reply returned by transactAndRead and recycles it once the
            // answer is read.
            String answer = reply.readString();
            reply.recycle();
            return answer;
        }

        void note(String text) {
            Parcel data = newRequestParcel();
            data.writeString(text);
            transactOneway(6, data);
        }
    }

    @Test
    public void proxyCarriesTransactionsToTheStub() throws RemoteException {
        EchoStub stub = new EchoStub();
        // Asked with its own descriptor, the stub returns itself as the local interface.
        assertSame(stub, stub.queryLocalInterface(DESCRIPTOR));
        EchoProxy proxy = new EchoProxy(stub, DESCRIPTOR);
        assertEquals("HELLO", proxy.echo("hello"));
        proxy.note("seen");
        assertEquals("[seen]", stub.notes.toString());
        try {
            // A proxy built with another descriptor sends a token that the stub rejects, which
            // surfaces as SecurityException.
            new EchoProxy(stub, "test.IOther").echo("x");
            throw new AssertionError("foreign token accepted");
        } catch (SecurityException expected) {
        }
    }
}
