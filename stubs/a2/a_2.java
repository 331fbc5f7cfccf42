// Stand-in for the Google Mobile Ads SDK interstitial ad (InterstitialAd, obfuscated here as
// a2.a_2; not served). b() loads, c() sets the full-screen callback, e() shows. Without network a
// load fails with a network error; only after MobileAds.setTestFill(true) does it deliver an ad,
// which e() shows once as a full-screen dialog.
package a2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class a_2 {
    private o1.h_2 callback;
    private boolean shown;

    private a_2() {
    }

    public static void b(Context context, String adUnitId, AdRequest request, final b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.isTestFill()) {
                    loadCallback.b(new a_2());
                } else {
                    loadCallback.a(new o1.i_2(2, "Network error"));
                }
            }
        });
    }

    public void c(o1.h_2 callback) {
        this.callback = callback;
    }

    public void e(Activity activity) {
        if (shown) {
            if (callback != null) {
                callback.c(new o1.a_2(1, "The ad has already been shown."));
            }
            return;
        }
        shown = true;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        TextView text = new TextView(activity);
        text.setText("Test ad");
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    callback.b();
                }
            }
        });
        dialog.show();
        if (callback != null) {
            callback.e();
            callback.d();
        }
    }
}
