/*
 * Holds a connection's extras, feature list, version and telemetry settings as final fields set
 * once; the bundle and array are stored by reference as passed.
 */
package app.internal;

import android.os.Bundle;

import com.google.android.gms.common.Feature;

/** Connection details from a service (ParcelCreator type 5). */
public final class ConnectionInfo {
    public final Bundle extras;
    public final Feature[] features;
    public final int version;
    public final TelemetryConfig telemetryConfig;

    public ConnectionInfo(Bundle extras, Feature[] features, int version, TelemetryConfig telemetryConfig) {
        this.extras = extras;
        this.features = features;
        this.version = version;
        this.telemetryConfig = telemetryConfig;
    }
}
