// Stand-in for the User Messaging Platform (consent) SDK entry point
// com.google.android.ump.UserMessagingPlatform (not served here). getConsentInformation() returns
// the app's consent information; loadConsentForm() without network fails with an internet error.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       final OnConsentFormLoadFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always fails with code 2, the SDK's internet error; the SDK would download and
                // deliver a form.
                failureListener.onConsentFormLoadFailure(new FormError(2, "No internet connection"));
            }
        });
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
