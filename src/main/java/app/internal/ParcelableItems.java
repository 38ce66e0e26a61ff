/*
 * Parcelable holder of a version and a list of method invocations, written in the SafeParcel field
 * format.
 */
package app.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.List;

public final class ParcelableItems extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableItems> CREATOR = new ParcelCreator(0);
    public final int version;
    public List methodInvocations;

    public ParcelableItems(int version, List methodInvocations) {
        this.version = version;
        this.methodInvocations = methodInvocations;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The start offset lets finishObjectHeader write the object's total size, so readers can
        // skip it as one unit.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Field 1 is the version and field 2 is the invocation list. The reader must use the same
        // numbers.
        SafeParcelWriter.writeInt(parcel, 1, this.version);
        // With writeNull false, a null list writes no field 2 at all instead of an empty one.
        SafeParcelWriter.writeTypedList(parcel, 2, this.methodInvocations, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
