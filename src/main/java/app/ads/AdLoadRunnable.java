/*
 * Carries the arguments of one ad load so that the same fb0 construction and b(callback) call that
 * AdLoader makes inline can run later on another thread, such as the shared background executor.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.fb0;

import adrequest.AdRequest;

public final class AdLoadRunnable implements Runnable {
    public final Context context;
    public final AdRequest request;
    public final com.google.android.gms.ads.AdRequest options;
    public final String placement;
    public final AdCallback callback;

    public AdLoadRunnable(Context context, AdRequest request, com.google.android.gms.ads.AdRequest options, String placement,
                          AdCallback callback) {
        this.context = context;
        this.request = request;
        this.options = options;
        this.placement = placement;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // A null options object is passed on as null rather than calling a() on it.
        new fb0(this.context, this.request, this.options == null ? null : this.options.a(),
                this.placement).b(this.callback);
    }
}
