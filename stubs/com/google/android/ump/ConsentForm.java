// Stand-in for the User Messaging Platform (consent) SDK interface com.google.android.ump.ConsentForm
// (not served here): show() shows the form and reports its dismissal to the listener.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener dismissedListener);

    /** Form dismissed, with the error if any. */
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
