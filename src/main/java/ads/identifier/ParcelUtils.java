/*
 * Boolean Parcel helpers, each boolean stored as a single int.
 */
package ads.identifier;

import android.os.Parcel;

final class ParcelUtils {
    /**
     * Booleans travel as an int, 0 for false.
     */
    static boolean readBoolean(Parcel parcel) {
        // Any nonzero int reads as true, not only the 1 that writeBoolean writes.
        return parcel.readInt() != 0;
    }

    static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
