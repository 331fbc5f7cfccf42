// Stand-in for Play Services' sign-in response parcel, com.google.android.gms.signin.internal.zak (not served here).
// The project reads none of its fields, so CREATOR steps over the SafeParcel object it is
// written as.
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class zak {
    public static final Parcelable.Creator<zak> CREATOR = new Parcelable.Creator<zak>() {
        @Override
        public zak createFromParcel(Parcel parcel) {
            parcel.setDataPosition(ParcelReader.readObjectHeader(parcel));
            return new zak();
        }

        @Override
        public zak[] newArray(int size) {
            return new zak[size];
        }
    };
}
