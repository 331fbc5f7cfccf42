// Stand-in for Play Services' sign-in auth result parcel, com.google.android.gms.signin.internal.zaa (not served here).
// The project reads none of its fields, so CREATOR steps over the SafeParcel object it is
// written as.
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class zaa {
    public static final Parcelable.Creator<zaa> CREATOR = new Parcelable.Creator<zaa>() {
        @Override
        public zaa createFromParcel(Parcel parcel) {
            parcel.setDataPosition(ParcelReader.readObjectHeader(parcel));
            return new zaa();
        }

        @Override
        public zaa[] newArray(int size) {
            return new zaa[size];
        }
    };
}
