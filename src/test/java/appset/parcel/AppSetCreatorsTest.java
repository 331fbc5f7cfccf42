/*
 * Checks that AppSetIdCreator and AppSetScopeCreator read SafeParcel-style objects from a Parcel
 * by field id. Two objects are written back to back with SafeParcelWriting; the creators must read
 * them in order, skip the unknown field 9 and leave the parcel fully consumed.
 */
package appset.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.BadParcelableException;
import android.os.Parcel;

import com.google.android.gms.appset.zza;
import com.google.android.gms.appset.zzc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import safeparcel.SafeParcelWriting;

@RunWith(RobolectricTestRunner.class)
public class AppSetCreatorsTest {

    @Test
    public void creatorsReadFieldsByIdAndSkipTheRest() {
        Parcel parcel = Parcel.obtain();
        int object = SafeParcelWriting.begin(parcel, 20293);
        SafeParcelWriting.writeString(parcel, 2, "com.example");
        SafeParcelWriting.writeString(parcel, 9, "unknown");
        // Fields go out of id order, 2 before 1, so the reader must dispatch by id rather than by
        // position.
        SafeParcelWriting.writeString(parcel, 1, "set-id");
        SafeParcelWriting.end(parcel, object);
        object = SafeParcelWriting.begin(parcel, 20293);
        SafeParcelWriting.writeInt(parcel, 2, 2);
        SafeParcelWriting.end(parcel, object);
        parcel.setDataPosition(0);

        zza ids = (zza) new AppSetIdCreator().createFromParcel(parcel);
        assertEquals("set-id", ids.a);
        assertEquals("com.example", ids.b);
        // The second object carries no field 1, so the test expects a to stay null and b to hold
        // 2.
        zzc scope = (zzc) new AppSetScopeCreator().createFromParcel(parcel);
        assertNull(scope.a);
        assertEquals(2, scope.b);
        // A position equal to the size shows that both objects, including the skipped field, were
        // read to their ends.
        assertEquals(parcel.dataSize(), parcel.dataPosition());

        parcel.setDataPosition(0);
        // A bare int written at the start replaces the object header, which the creator must
        // reject with BadParcelableException.
        parcel.writeInt(7);
        parcel.setDataPosition(0);
        try {
            new AppSetIdCreator().createFromParcel(parcel);
            throw new AssertionError("read without an object header");
        } catch (BadParcelableException expected) {
        }
        parcel.recycle();
    }
}
