// Stand-in for the User Messaging Platform (consent) SDK entry point UserMessagingPlatform
// (obfuscated here as n3.f_2; not served). a() returns the app's consent information; b()
// loads the consent form, which without network fails with an internet error.
package n3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class f_2 {
    private f_2() {
    }

    public static c_2 a(Context context) {
        return new c_2(context.getApplicationContext());
    }

    public static void b(Context context, b_2 successListener, final a_2 failureListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                failureListener.b(new e_2(2, "No internet connection"));
            }
        });
    }

    /** Form loaded. */
    public interface b_2 {
        void a(n3.b_2 consentForm);
    }

    /** Form load failed. */
    public interface a_2 {
        void b(e_2 formError);
    }
}
