package app.storage;

import android.app.Activity;

import logging.Logger;

public class GdprManager {
    private final Activity activity;
    private n3.c_2 consentInfo;
    private n3.b_2 consentForm;

    public GdprManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The form is always stored but shown only when consentInfo.b() returns 2. consentInfo is read
     * here, so requestConsentUpdate must have run first.
     */
    private void onFormLoaded(n3.b_2 consentForm) {
        this.consentForm = consentForm;
        if (this.consentInfo.b() == 2) {
            consentForm.a(this.activity, this::onFormFailed);
        }
    }

    private void onFormFailed(n3.e_2 formError) {
        consentInfo.b();
    }

    public void loadConsentForm() {
        n3.f_2.b(this.activity.getApplicationContext(),
                new n3.f_2.b_2() {
                    @Override
                    public void a(n3.b_2 consentForm) {
                        onFormLoaded(consentForm);
                    }
                },
                new n3.f_2.a_2(){
                    @Override
                    public void b(n3.e_2 formError) {
                        Logger.debug("GDPRManager", "FormLoadFailed, code:" + formError.a() + ", msg:" + formError.b());
                    }
                }
        );
    }

    public void requestConsentUpdate() {
        n3.a_2 debugSettings = new n3.a_2.a_3(this.activity.getApplicationContext())
                .c(1)
                .a("YOUR_TEST_DEVICE_HASHED_ID")
                .b();
        n3.d_2 params = new n3.d_2.a_2()
                .c(false)
                .b(debugSettings)
                .a();
        // Assigned before the request starts, because the success callback and onFormLoaded both
        // read this field.
        this.consentInfo = n3.f_2.a(this.activity.getApplicationContext());
        consentInfo.a(this.activity, params,
                new n3.c_2.b_2() {
                    @Override
                    public void a() {
                        // The form is loaded only when c() is true; failures in either step are
                        // only logged.
                        if (consentInfo.c()) {
                            loadConsentForm();
                        }
                    }
                },
                new n3.c_2.a_2() {
                    @Override
                    public void a(n3.e_2 consentError) {
                        Logger.debug("GDPRManager", "onConsentInfoUpdateFailure, code:" + consentError.a() + ", msg:" + consentError.b());
                    }
                }
        );
    }
}
