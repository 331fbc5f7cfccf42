/*
 * Reads SafeParcel fields from a Parcel. readObjectHeader returns the end position that checkEnd
 * later compares against. Between those two calls, each field header is read with readHeader and
 * dispatched on getFieldId to a typed reader or to skipField. Each typed reader first consumes the
 * size, from the header or from the int after it, so it must get the header just read, with no
 * other read in between.
 */
package safeparcel;

import android.os.BadParcelableException;
import android.os.Parcel;

import java.util.ArrayList;

/**
 * Reads the SafeParcel layout: an object header (field id 20293) holding the object's byte size,
 * then fields, each an int header of (size << 16 | id); size 0xffff means the size follows as an
 * int.
 */
public final class ParcelReader {
    /**
     * Reads the object header and returns the data position where the object ends.
     */
    public static int readObjectHeader(Parcel parcel) {
        int header = readHeader(parcel);
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (getFieldId(header) != 20293) {
            throw new BadParcelableException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int end = start + size;
        // A negative size, or one that overflows int, makes end fall below start; for example,
        // start 100 with size -8 gives end 92. An end past dataSize means the object claims more
        // bytes than the parcel holds.
        if (end < start || end > parcel.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        // The low 16 bits are the field id and the high 16 bits the size; header 0x00040002 is
        // field 2 with size 4.
        return header & 0xffff;
    }

    public static void skipField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        // Moves past the value without parsing it, so a reader can pass over field ids it does not
        // handle.
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /**
     * A field of size 0 is null.
     */
    public static String readString(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        // A null string is written as a zero-size field. No value follows, and the position stays
        // where it is.
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        // The position is set from the declared size rather than from what readString consumed, so
        // the next header read starts at this field's declared end.
        parcel.setDataPosition(start + size);
        return value;
    }

    public static ArrayList<String> readStringList(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList<String> value = parcel.createStringArrayList();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static int readInt(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        // An int field must declare exactly 4 bytes. Any other size throws, whether it came from
        // the header or from the extended form.
        if (size != 4) {
            throw new BadParcelableException("Expected size 4 got " + size + " (0x" + Integer.toHexString(size) + ")");
        }
        return parcel.readInt();
    }

    /**
     * Throws unless reading stopped exactly at the object's end.
     */
    public static void checkEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }

    private static int readSize(Parcel parcel, int header) {
        // A high half of 0xffff marks the extended form, whose size is the next int; otherwise the
        // high half is the size. Header 0x00080003 gives 8, while header 0xffff0003 reads the
        // following int.
        return (header & 0xffff0000) != 0xffff0000 ? header >>> 16 : parcel.readInt();
    }
}
