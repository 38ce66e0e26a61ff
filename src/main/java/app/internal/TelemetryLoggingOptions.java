/*
 * API options holding one optional token string, compared and hashed by that token alone.
 */
package app.internal;

import java.util.Arrays;

import com.google.android.gms.common.api.Api;

import java.util.Objects;

public final class TelemetryLoggingOptions implements Api.ApiOptions.Optional {
    /**
     * Shared instance with a null token, and any options built with null equal it.
     */
    public static final TelemetryLoggingOptions EMPTY = new TelemetryLoggingOptions((String) null);
    public final String token;

    public TelemetryLoggingOptions(String name) {
        this.token = name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TelemetryLoggingOptions)) {
            return false;
        }
        TelemetryLoggingOptions options = (TelemetryLoggingOptions) obj;
        // Objects.equals treats two null tokens as equal.
        return Objects.equals(this.token, options.token);
    }

    @Override
    public final int hashCode() {
        // Hashes a one-element array, giving 31 plus the token's hash, or 31 for a null token.
        return Arrays.hashCode(new Object[]{this.token});
    }
}
