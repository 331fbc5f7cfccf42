// Stand-in for the User Messaging Platform (consent) SDK ConsentInformation (obfuscated here as
// n3.c_2; not served). b() is the consent status (0 unknown, 1 not required, 2 required, 3
// obtained), kept in the app's preferences as the SDK keeps it; c() whether a form is available.
// a() requests an update, which here finds consent not required and no form.
package n3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class c_2 {
    private final SharedPreferences prefs;

    c_2(Context context) {
        prefs = context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public void a(Activity activity, d_2 params, final b_2 successListener, a_2 failureListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                prefs.edit().putInt("consent_status", 1).apply();
                successListener.a();
            }
        });
    }

    public int b() {
        return prefs.getInt("consent_status", 0);
    }

    public boolean c() {
        return false;
    }

    /** Update succeeded. */
    public interface b_2 {
        void a();
    }

    /** Update failed. */
    public interface a_2 {
        void a(e_2 formError);
    }
}
