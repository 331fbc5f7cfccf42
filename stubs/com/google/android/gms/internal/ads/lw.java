// Stand-in for a Google Mobile Ads SDK feature switch (internal lw; not served here): j is the
// background-load switch and e() its value, off by default.
package com.google.android.gms.internal.ads;

public final class lw {
    public static final lw j = new lw(Boolean.FALSE);

    private final Object value;

    private lw(Object value) {
        this.value = value;
    }

    public Object e() {
        return value;
    }
}
