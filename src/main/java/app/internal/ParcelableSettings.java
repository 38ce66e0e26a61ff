/*
 * Parcelable holder of telemetry settings, written in the SafeParcel format. It holds a version,
 * on/off flags for invocation and timing telemetry, a batch period in milliseconds and a cap on
 * invocations per batch.
 */
package app.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ParcelableSettings extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableSettings> CREATOR = new ParcelCreator(4);
    public final int version;
    public final boolean methodInvocationTelemetryEnabled;
    public final boolean methodTimingTelemetryEnabled;
    public final int batchPeriodMillis;
    public final int maxMethodInvocationsInBatch;

    public ParcelableSettings(int version, boolean methodInvocationTelemetryEnabled, boolean methodTimingTelemetryEnabled, int batchPeriodMillis, int maxMethodInvocationsInBatch) {
        this.version = version;
        this.methodInvocationTelemetryEnabled = methodInvocationTelemetryEnabled;
        this.methodTimingTelemetryEnabled = methodTimingTelemetryEnabled;
        this.batchPeriodMillis = batchPeriodMillis;
        this.maxMethodInvocationsInBatch = maxMethodInvocationsInBatch;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The header start is kept so finishObjectHeader can fill in the total length at the end.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Field numbers 1 to 5 follow constructor order. A reader matches fields by these numbers,
        // so renumbering one breaks reading of data already written.
        SafeParcelWriter.writeInt(parcel, 1, this.version);
        SafeParcelWriter.writeBoolean(parcel, 2, this.methodInvocationTelemetryEnabled);
        SafeParcelWriter.writeBoolean(parcel, 3, this.methodTimingTelemetryEnabled);
        SafeParcelWriter.writeInt(parcel, 4, this.batchPeriodMillis);
        SafeParcelWriter.writeInt(parcel, 5, this.maxMethodInvocationsInBatch);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
