package app.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ParcelableSettings extends AbstractSafeParcelable {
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
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Field numbers 1 to 5 define the parcel layout. Renumbering or reusing one breaks the
        // reader.
        SafeParcelWriter.writeInt(parcel, 1, this.priority);
        SafeParcelWriter.writeBoolean(parcel, 2, this.sound);
        SafeParcelWriter.writeBoolean(parcel, 3, this.vibrate);
        SafeParcelWriter.writeInt(parcel, 4, this.count);
        SafeParcelWriter.writeInt(parcel, 5, this.visibility);
        // Receives the start value from the opening call, once all fields are written.
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
