package appset.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.appset.zzc;

import safeparcel.ParcelReader;

/**
 * A Parcelable Creator for {@link zzc}.
 */
public final class AppSetScopeCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int validateObjectHeader = ParcelReader.readObjectHeader(parcel);
		String str = null;
		int i = 0;
		// Reads tagged fields up to the header's end position: id 1 is a string, id 2 an int, and
		// others are skipped.
		while (parcel.dataPosition() < validateObjectHeader) {
			int readHeader = ParcelReader.readHeader(parcel);
			int fieldId = ParcelReader.getFieldId(readHeader);
			if (fieldId != 1) {
				if (fieldId != 2) {
					ParcelReader.skipField(parcel, readHeader);
				} else {
					i = ParcelReader.readInt(parcel, readHeader);
				}
			} else {
				str = ParcelReader.readString(parcel, readHeader);
			}
		}
		ParcelReader.checkEnd(parcel, validateObjectHeader);
		// Absent fields default to null and 0.
		return new zzc(str, i);
	}

	@Override
	public final Object[] newArray(int i) {
		return new zzc[i];
	}
}
