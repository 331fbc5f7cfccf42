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
		// Binder interface descriptor; the remote side must use this exact string.
		super("com.google.android.gms.signin.internal.ISignInCallbacks");
	}

	@Override
	protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
		// Only code 8 reaches a callback; codes 3, 4, 6, 7 and 9 just read their arguments, and
		// any other code returns false unhandled.
		if (i != 3) {
			if (i != 4) {
				if (i != 6) {
					if (i != 7) {
						if (i != 8) {
							if (i != 9) {
								return false;
							}
							zag scopeData = ParcelHelper.readTyped(parcel, zag.CREATOR);
						} else {
							zak signInResponse = ParcelHelper.readTyped(parcel, zak.CREATOR);
							onSignInComplete(signInResponse);
						}
					} else {
						Status status = ParcelHelper.readTyped(parcel, Status.CREATOR);
						GoogleSignInAccount googleSignInAccount = ParcelHelper
								.readTyped(parcel, GoogleSignInAccount.CREATOR);
					}
				} else {
					Status status2 = ParcelHelper.readTyped(parcel, Status.CREATOR);
				}
			} else {
				Status status3 = ParcelHelper.readTyped(parcel, Status.CREATOR);
			}
		} else {
			ConnectionResult connectionResult = ParcelHelper.readTyped(parcel, ConnectionResult.CREATOR);
			zaa authResult = ParcelHelper.readTyped(parcel, zaa.CREATOR);
		}
		// Every handled code, including those only read, gets a no-exception reply.
		parcel2.writeNoException();
		return true;
	}
}
