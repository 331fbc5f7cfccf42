// Stand-in for Play Services' sign-in scope result parcel (com.google.android.gms.signin.internal.zag;
// not served here): the granted scopes (a) and the token (b), read by ScopeResultCreator.
package com.google.android.gms.signin.internal;

import android.os.Parcelable;

import java.util.List;

import signin.callback.ScopeResultCreator;

public final class zag {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<zag> CREATOR = new ScopeResultCreator();

    public final List<String> a;
    public final String b;

    public zag(List<String> scopes, String token) {
        this.a = scopes;
        this.b = token;
    }
}
