// Stand-in for the User Messaging Platform (consent) SDK ConsentForm (obfuscated here as n3.b_2;
// not served): a() shows the form and reports its dismissal to the listener.
package n3;

import android.app.Activity;

public interface b_2 {
    void a(Activity activity, a_2 dismissedListener);

    /** Form dismissed, with the error if any. */
    interface a_2 {
        void a(e_2 formError);
    }
}
