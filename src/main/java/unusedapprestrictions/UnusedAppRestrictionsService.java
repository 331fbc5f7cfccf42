/*
 * Declares the binder service that accepts a callback registration, and a Stub that decodes
 * incoming calls into registerCallback. The Stub attaches itself under a fixed descriptor, answers
 * the standard interface query with it, and for transaction code 1 checks the descriptor, reads a
 * binder and hands it to registerCallback as a callback.
 */
package unusedapprestrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the unused app restrictions backport service.
 */
public interface UnusedAppRestrictionsService extends IInterface {

    void registerCallback(UnusedAppRestrictionsCallback callback);

    abstract class Stub extends Binder implements UnusedAppRestrictionsService {

        /**
         * Attaching under the descriptor lets queryLocalInterface return this object to callers in
         * the same process.
         */
        public Stub() {
            attachInterface(this, "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                    return true;
                // Nothing is written to reply, and a null binder in data reaches registerCallback
                // as a null callback.
                case 1:
                    data.enforceInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                    UnusedAppRestrictionsCallback callback = UnusedAppRestrictionsCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(callback);
                    return true;
                default:
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
