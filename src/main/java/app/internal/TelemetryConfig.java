package app.internal;

import android.os.Parcelable;

/** Telemetry settings of a connection (ParcelCreator type 6). */
public final class TelemetryConfig {
    public static final Parcelable.Creator<TelemetryConfig> CREATOR = new ParcelCreator(6);
    public final ParcelableSettings settings;
    public final boolean local;
    public final boolean offline;
    public final int[] layouts;
    public final int version;
    public final int[] modules;

    public TelemetryConfig(ParcelableSettings settings, boolean local, boolean offline, int[] layouts, int version, int[] modules) {
        this.settings = settings;
        this.local = local;
        this.offline = offline;
        this.layouts = layouts;
        this.version = version;
        this.modules = modules;
    }
}
