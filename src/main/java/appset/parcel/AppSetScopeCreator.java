/*
 * Rebuilds a zzc from a parcel with a tagged-field loop: field 1 is read as a string, field 2 as
 * an int, and unknown fields are skipped until the end given by the object header.
 */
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
		int end = ParcelReader.readObjectHeader(parcel);
		String id = null;
		// A parcel without field 2 leaves the int at 0, and one without field 1 leaves the string
		// null.
		int scope = 0;
		while (parcel.dataPosition() < end) {
			int header = ParcelReader.readHeader(parcel);
			int fieldId = ParcelReader.getFieldId(header);
			if (fieldId != 1) {
				if (fieldId != 2) {
					ParcelReader.skipField(parcel, header);
				} else {
					scope = ParcelReader.readInt(parcel, header);
				}
			} else {
				id = ParcelReader.readString(parcel, header);
			}
		}
		ParcelReader.checkEnd(parcel, end);
		return new zzc(id, scope);
	}

	@Override
	public final Object[] newArray(int i) {
		return new zzc[i];
	}
}
