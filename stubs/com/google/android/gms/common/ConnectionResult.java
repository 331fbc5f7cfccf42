// Stand-in for Play Services' connection result, com.google.android.gms.common.ConnectionResult (not served here).
// The project reads none of its fields, so CREATOR steps over the SafeParcel object it is
// written as.
package com.google.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class ConnectionResult {
    public static final Parcelable.Creator<ConnectionResult> CREATOR = new Parcelable.Creator<ConnectionResult>() {
        @Override
        public ConnectionResult createFromParcel(Parcel parcel) {
            parcel.setDataPosition(ParcelReader.readObjectHeader(parcel));
            // Comes back empty; the SDK's creator reads its status code and resolution.
            return new ConnectionResult();
        }

        @Override
        public ConnectionResult[] newArray(int size) {
            return new ConnectionResult[size];
        }
    };
}
