package app.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/** One method invocation record: fields 1 to 9 of the tagged layout read by ParcelCreator type 1. */
public final class MethodInvocation extends AbstractSafeParcelable {
    public static final Parcelable.Creator<MethodInvocation> CREATOR = new ParcelCreator(1);
    public final int min;
    public final int max;
    public final int patch;
    public final long timeout;
    public final long interval;
    public final String label;
    public final String desc;
    public final int sub;
    public final int weight;

    public MethodInvocation(int min, int max, int patch, long timeout, long interval, String label, String desc, int sub, int weight) {
        this.min = min;
        this.max = max;
        this.patch = patch;
        this.timeout = timeout;
        this.interval = interval;
        this.label = label;
        this.desc = desc;
        this.sub = sub;
        this.weight = weight;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, min);
        SafeParcelWriter.writeInt(parcel, 2, max);
        SafeParcelWriter.writeInt(parcel, 3, patch);
        SafeParcelWriter.writeLong(parcel, 4, timeout);
        SafeParcelWriter.writeLong(parcel, 5, interval);
        SafeParcelWriter.writeString(parcel, 6, label, false);
        SafeParcelWriter.writeString(parcel, 7, desc, false);
        SafeParcelWriter.writeInt(parcel, 8, sub);
        SafeParcelWriter.writeInt(parcel, 9, weight);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
