package app.internal;

import android.os.Parcel;
import android.os.Parcelable;

import io.sentry.instrumentation.file.d_2;

import safeparcel.SafeParcelBase;

import java.util.List;

public final class ParcelableItems extends SafeParcelBase {
    public static final Parcelable.Creator<ParcelableItems> CREATOR = new ParcelCreator(0);
    public final int sourceId;
    public List items;

    public ParcelableItems(int sourceId, List items) {
        this.sourceId = sourceId;
        this.items = items;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = d_2.x0(parcel, 20293);
        // Field 1 is the source id and field 2 is the item list. The reader must use the same
        // numbers.
        d_2.p0(parcel, 1, this.sourceId);
        d_2.u0(parcel, 2, this.items);
        d_2.F0(parcel, start);
    }
}
