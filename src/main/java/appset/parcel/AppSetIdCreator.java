/*
 * Rebuilds a zza from a parcel by reading tagged fields until the position reaches the end taken
 * from the object header; field 1 and field 2 are strings handed to the constructor in that order,
 * and other fields are skipped.
 */
package appset.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.appset.zza;

import safeparcel.ParcelReader;

/**
 * A Parcelable Creator for {@link zza}.
 */
public final class AppSetIdCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = ParcelReader.readObjectHeader(parcel);
		String str = null;
		String str2 = null;
		while (parcel.dataPosition() < end) {
			int header = ParcelReader.readHeader(parcel);
			int fieldId = ParcelReader.getFieldId(header);
			// A field absent from the parcel leaves its string null, and a repeated field keeps
			// the last value read.
			if (fieldId != 1) {
				if (fieldId != 2) {
					ParcelReader.skipField(parcel, header);
				} else {
					str2 = ParcelReader.readString(parcel, header);
				}
			} else {
				str = ParcelReader.readString(parcel, header);
			}
		}
		ParcelReader.checkEnd(parcel, end);
		return new zza(str, str2);
	}

	@Override
	public final Object[] newArray(int i) {
		return new zza[i];
	}
}
