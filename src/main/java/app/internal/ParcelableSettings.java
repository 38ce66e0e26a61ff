package app.internal;

import android.os.Parcel;
import android.os.Parcelable;

import io.sentry.instrumentation.file.d_2;

import safeparcel.SafeParcelBase;

public final class ParcelableSettings extends SafeParcelBase {
    /**
     * The reader behind this creator must use the same field numbers as writeToParcel.
     */
    public static final Parcelable.Creator<ParcelableSettings> CREATOR = new ParcelCreator(4);
    public final int priority;
    public final boolean sound;
    public final boolean vibrate;
    public final int count;
    public final int visibility;

    public ParcelableSettings(int priority, boolean sound, boolean vibrate, int count, int visibility) {
        this.priority = priority;
        this.sound = sound;
        this.vibrate = vibrate;
        this.count = count;
        this.visibility = visibility;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = d_2.x0(parcel, 20293);
        // Field numbers 1 to 5 define the parcel layout. Renumbering or reusing one breaks the
        // reader.
        d_2.p0(parcel, 1, this.priority);
        d_2.m0(parcel, 2, this.sound);
        d_2.m0(parcel, 3, this.vibrate);
        d_2.p0(parcel, 4, this.count);
        d_2.p0(parcel, 5, this.visibility);
        // Receives the start value from the opening call, once all fields are written.
        d_2.F0(parcel, start);
    }
}
