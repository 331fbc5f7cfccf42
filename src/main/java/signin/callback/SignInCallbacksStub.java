/*
 * Dispatches incoming binder transactions for the callback interface by code, reading each code's
 * arguments from the parcel in the order they were written. Only code 8 reaches a callback,
 * onSignInComplete; codes 3, 4, 6, 7 and 9 read their arguments and drop them, and subclasses
 * supply the callback body.
 */
package signin.callback;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import app.ipc.ParcelHelper;
import app.ipc.RemoteStub;

public abstract class SignInCallbacksStub extends RemoteStub implements SignInCallbacks {

	public SignInCallbacksStub() {
		super("com.google.android.gms.signin.internal.ISignInCallbacks");
	}

	@Override
	protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
		if (code != 3) {
			if (code != 4) {
				if (code != 6) {
					if (code != 7) {
						if (code != 8) {
							if (code != 9) {
								// Unknown codes return false without writing a reply.
								return false;
							}
							ParcelHelper.readTyped(parcel, zag.CREATOR);
						} else {
							zak signInResponse = ParcelHelper.readTyped(parcel, zak.CREATOR);
							onSignInComplete(signInResponse);
						}
					} else {
						// Code 7 reads a Status and then a GoogleSignInAccount; this order must
						// match the sender's write order.
						ParcelHelper.readTyped(parcel, Status.CREATOR);
						ParcelHelper.readTyped(parcel, GoogleSignInAccount.CREATOR);
					}
				} else {
					ParcelHelper.readTyped(parcel, Status.CREATOR);
				}
			} else {
				ParcelHelper.readTyped(parcel, Status.CREATOR);
			}
		} else {
			ParcelHelper.readTyped(parcel, ConnectionResult.CREATOR);
			ParcelHelper.readTyped(parcel, zaa.CREATOR);
		}
		// Every handled code, even one whose arguments are discarded, writes a no-exception reply
		// and returns true.
		reply.writeNoException();
		return true;
	}
}
