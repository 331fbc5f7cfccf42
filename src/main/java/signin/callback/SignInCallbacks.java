/*
 * Binder interface with a single callback, onSignInComplete, taking a zak.
 */
package signin.callback;

import android.os.IInterface;

import com.google.android.gms.signin.internal.zak;

public interface SignInCallbacks extends IInterface {
	void onSignInComplete(zak response);
}
