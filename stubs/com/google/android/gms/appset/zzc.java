// Stand-in for Play Services' App Set id parcel com.google.android.gms.appset.zzc (not served here):
// the id (a) and its scope (b), read by AppSetScopeCreator.
package com.google.android.gms.appset;

public final class zzc {
    public final String a;
    public final int b;

    public zzc(String id, int scope) {
        this.a = id;
        this.b = scope;
    }
}
