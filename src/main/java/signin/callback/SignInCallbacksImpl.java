package signin.callback;

import com.google.android.gms.signin.internal.zak;

/**
 * All transaction handling comes from SignInCallbacksStub; the callback does nothing by default.
 */
public class SignInCallbacksImpl extends SignInCallbacksStub {
	@Override
	public void onSignInComplete(zak response) {
	}
}
