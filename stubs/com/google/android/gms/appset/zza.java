// Stand-in for Play Services' App Set parcel com.google.android.gms.appset.zza (not served here):
// its two string fields (a, b), read by AppSetIdCreator.
package com.google.android.gms.appset;

public final class zza {
    public final String a;
    public final String b;

    public zza(String a, String b) {
        this.a = a;
        this.b = b;
    }
}
