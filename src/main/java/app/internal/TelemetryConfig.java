/*
 * Bundles the telemetry settings of a connection: the root settings, two switches for invocation
 * and timing telemetry, an allowlist and a disallowlist of method keys, and a cap on logged
 * invocations. All are final fields assigned once, and CREATOR rebuilds instances from parcels.
 */
package app.internal;

import android.os.Parcelable;

/** Telemetry settings of a connection (ParcelCreator type 6). */
public final class TelemetryConfig {
    public static final Parcelable.Creator<TelemetryConfig> CREATOR = new ParcelCreator(6);
    public final ParcelableSettings rootTelemetryConfiguration;
    public final boolean methodInvocationTelemetryEnabled;
    public final boolean methodTimingTelemetryEnabled;
    /**
     * Both key arrays, this one and the disallowlist, are stored as passed without copying, so
     * later changes made by the caller show through, and null is accepted.
     */
    public final int[] methodInvocationMethodKeyAllowlist;
    public final int maxMethodInvocationsLogged;
    public final int[] methodInvocationMethodKeyDisallowlist;

    public TelemetryConfig(ParcelableSettings rootTelemetryConfiguration, boolean methodInvocationTelemetryEnabled, boolean methodTimingTelemetryEnabled, int[] methodInvocationMethodKeyAllowlist, int maxMethodInvocationsLogged, int[] methodInvocationMethodKeyDisallowlist) {
        this.rootTelemetryConfiguration = rootTelemetryConfiguration;
        this.methodInvocationTelemetryEnabled = methodInvocationTelemetryEnabled;
        this.methodTimingTelemetryEnabled = methodTimingTelemetryEnabled;
        this.methodInvocationMethodKeyAllowlist = methodInvocationMethodKeyAllowlist;
        this.maxMethodInvocationsLogged = maxMethodInvocationsLogged;
        this.methodInvocationMethodKeyDisallowlist = methodInvocationMethodKeyDisallowlist;
    }
}
