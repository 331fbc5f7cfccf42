/*
 * Runs the Google User Messaging Platform consent flow for an activity. requestConsentUpdate
 * fetches the current consent state, the success callback loads the form when one is available,
 * and onFormLoaded shows it while consent is still required. consentInfo is shared state:
 * requestConsentUpdate sets it, and both the update callback and onFormLoaded read it. Load and
 * update errors end the flow after a debug log entry.
 */
package app.storage;

import android.app.Activity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import logging.Logger;

public class GdprManager {
    private final Activity activity;
    private ConsentInformation consentInfo;
    private ConsentForm consentForm;

    public GdprManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The form is always stored but shown only when consent is REQUIRED. consentInfo is read
     * here, so requestConsentUpdate must have run first.
     */
    private void onFormLoaded(ConsentForm consentForm) {
        this.consentForm = consentForm;
        if (this.consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            // onFormFailed is passed as the dismissal listener, so it runs when the user closes
            // the form as well as on a show error. The FormError it receives is null when nothing
            // went wrong.
            consentForm.show(this.activity, this::onFormFailed);
        }
    }

    private void onFormFailed(FormError formError) {
        consentInfo.getConsentStatus();
    }

    public void loadConsentForm() {
        // Uses the application context. A loaded form is handed to onFormLoaded, while a load
        // failure is only logged with its code and message.
        UserMessagingPlatform.loadConsentForm(this.activity.getApplicationContext(),
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        onFormLoaded(consentForm);
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener(){
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Logger.debug("GDPRManager", "FormLoadFailed, code:" + formError.getErrorCode() + ", msg:" + formError.getMessage());
                    }
                }
        );
    }

    public void requestConsentUpdate() {
        // The debug settings make UMP treat the listed test device as located in the EEA. They go
        // into every request built here, together with the user being marked as not under the age
        // of consent.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this.activity.getApplicationContext())
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId("YOUR_TEST_DEVICE_HASHED_ID")
                .build();
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .setConsentDebugSettings(debugSettings)
                .build();
        // Stored in the field before the request because the success callback, and later
        // onFormLoaded, read consentInfo.
        this.consentInfo = UserMessagingPlatform.getConsentInformation(this.activity.getApplicationContext());
        consentInfo.requestConsentInfoUpdate(this.activity, params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The form is loaded only when isConsentFormAvailable() is true; failures in
                        // either step are only logged.
                        if (consentInfo.isConsentFormAvailable()) {
                            loadConsentForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError consentError) {
                        Logger.debug("GDPRManager", "onConsentInfoUpdateFailure, code:" + consentError.getErrorCode() + ", msg:" + consentError.getMessage());
                    }
                }
        );
    }
}
