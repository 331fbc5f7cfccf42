/*
 * Rebuilds a zag from a parcel: field 1 is read as a string list, field 2 as a string, and other
 * fields are skipped, stopping at the end taken from the object header, which is checked once the
 * loop ends.
 */
package signin.callback;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zag;

import java.util.ArrayList;

import safeparcel.ParcelReader;

/**
 * A Parcelable Creator for {@link zag}.
 */
public final class ScopeResultCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = ParcelReader.readObjectHeader(parcel);
		// Both values stay null when their field is absent, and a repeated field keeps the last
		// value read.
		ArrayList<String> scopes = null;
		String str = null;
		while (parcel.dataPosition() < end) {
			int header = ParcelReader.readHeader(parcel);
			int fieldId = ParcelReader.getFieldId(header);
			if (fieldId != 1) {
				if (fieldId != 2) {
					ParcelReader.skipField(parcel, header);
				} else {
					str = ParcelReader.readString(parcel, header);
				}
			} else {
				scopes = ParcelReader.readStringList(parcel, header);
			}
		}
		ParcelReader.checkEnd(parcel, end);
		return new zag(scopes, str);
	}

	@Override
	public final Object[] newArray(int i) {
		return new zag[i];
	}
}
