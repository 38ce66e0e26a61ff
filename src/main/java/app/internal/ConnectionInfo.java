package app.internal;

import android.os.Parcel;
import android.os.Parcelable;

import io.sentry.instrumentation.file.d_2;

import safeparcel.SafeParcelBase;

/** One call record: fields 1 to 9 of the tagged layout read by ParcelCreator type 1. */
public final class ConnectionInfo extends SafeParcelBase {
    public static final Parcelable.Creator<ConnectionInfo> CREATOR = new ParcelCreator(1);
    public final int min;
    public final int max;
    public final int patch;
    public final long timeout;
    public final long interval;
    public final String label;
    public final String desc;
    public final int sub;
    public final int weight;

    public ConnectionInfo(int min, int max, int patch, long timeout, long interval, String label, String desc, int sub, int weight) {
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
        int start = d_2.x0(parcel, 20293);
        d_2.p0(parcel, 1, min);
        d_2.p0(parcel, 2, max);
        d_2.p0(parcel, 3, patch);
        d_2.q0(parcel, 4, timeout);
        d_2.q0(parcel, 5, interval);
        d_2.s0(parcel, 6, label);
        d_2.s0(parcel, 7, desc);
        d_2.p0(parcel, 8, sub);
        d_2.p0(parcel, 9, weight);
        d_2.F0(parcel, start);
    }
}
