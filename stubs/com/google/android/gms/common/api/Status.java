// Stand-in for Play Services' call status, com.google.android.gms.common.api.Status (not served here).
// The project reads none of its fields, so CREATOR steps over the SafeParcel object it is
// written as.
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class Status {
    public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel parcel) {
            parcel.setDataPosition(ParcelReader.readObjectHeader(parcel));
            // Comes back empty; the SDK's creator reads status code and message.
            return new Status();
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
