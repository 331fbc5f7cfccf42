/*
 * Declares the binder interface for the restriction backport callback, identified by a fixed
 * descriptor string. Stub.asInterface turns a received IBinder into this type: null stays null, a
 * binder registered in the same process under that descriptor is returned directly, and any other
 * binder is wrapped in a Proxy that only exposes the binder.
 */
package unusedapprestrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface for the unused app restrictions backport callback.
 */
public interface UnusedAppRestrictionsCallback extends IInterface {

    abstract class Stub extends Binder implements UnusedAppRestrictionsCallback {

        public static UnusedAppRestrictionsCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The descriptor must match the one the remote side attached, or queryLocalInterface
            // finds nothing and a Proxy is built.
            IInterface iin = binder.queryLocalInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback");
            if (iin != null && iin instanceof UnusedAppRestrictionsCallback) {
                return (UnusedAppRestrictionsCallback) iin;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements UnusedAppRestrictionsCallback {
            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        }
    }
}
