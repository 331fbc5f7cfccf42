/*
 * begin writes a header int with 0xffff in its high half and the id in its low half, then a zero
 * size placeholder, and returns the position just after them. end steps back four bytes from that
 * position and overwrites the placeholder with the number of bytes written since. writeInt instead
 * uses the short form, with size 4 packed into the header's high half and no separate size word.
 */
package safeparcel;

import android.os.Parcel;

/**
 * Writes the SafeParcel layout ParcelReader reads, for tests: an object, then fields by id.
 */
public final class SafeParcelWriting {
    /** Starts a field (or, with id 20293, an object) whose size is filled in by end. */
    public static int begin(Parcel parcel, int id) {
        parcel.writeInt(0xffff0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void end(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        // For example, begin on an empty parcel returns 8; if the body ends at 20, end writes 12
        // at position 4 and moves back to 20.
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeString(Parcel parcel, int id, String value) {
        int start = begin(parcel, id);
        parcel.writeString(value);
        end(parcel, start);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        parcel.writeInt(4 << 16 | id);
        parcel.writeInt(value);
    }
}
