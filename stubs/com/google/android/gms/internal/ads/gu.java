// Stand-in for a Google Mobile Ads SDK flag key (internal gu; not served here): a flag with its
// default value, which is what it reads as on a device that fetched no settings.
package com.google.android.gms.internal.ads;

public final class gu {
    public final Object a;

    public gu(Object defaultValue) {
        this.a = defaultValue;
    }
}
