/*
 * Wraps a Bundle and writes it to a parcel as one object whose only field, number 2, is that
 * bundle.
 */
package measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.internal.ParcelCreator;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/** Event parameters: field 2 holds the Bundle (ParcelCreator type 14). */
public final class EventParams extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EventParams> CREATOR = new ParcelCreator(14);
    public final Bundle bundle;

    public EventParams(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader returns the header position, which finishObjectHeader needs so it can
        // fill in the object's length after the fields are written.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // With false as the last argument, a null bundle writes no field at all rather than a null
        // entry.
        SafeParcelWriter.writeBundle(parcel, 2, bundle, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
