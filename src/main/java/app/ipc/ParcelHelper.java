/*
 * Reads nullable Parcelables written behind a presence flag.
 */
package app.ipc;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelHelper {
    /**
     * Reads a value written as a presence int (0 for null) followed by the value itself.
     */
    public static <T> T readTyped(Parcel parcel, Parcelable.Creator<T> creator) {
        // Any nonzero flag counts as present; on 0 the creator is not called and nothing more is
        // read.
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
