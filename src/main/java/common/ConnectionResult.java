/*
 * Records a connection attempt's version, result code, resolution intent and message as final
 * fields.
 */
package common;

import android.app.PendingIntent;
import android.os.Parcelable;

import app.internal.ParcelCreator;

/** Result of a connection attempt (ParcelCreator type 8). */
public final class ConnectionResult {
    /**
     * Parcel reads rebuild instances through this static CREATOR field, which Android looks up by
     * name.
     */
    public static final Parcelable.Creator<ConnectionResult> CREATOR = new ParcelCreator(8);
    public final int version;
    public final int code;
    /**
     * No check is made on the resolution intent, so a null value is stored as given.
     */
    public final PendingIntent resolution;
    public final String message;

    public ConnectionResult(int version, int code, PendingIntent resolution, String message) {
        this.version = version;
        this.code = code;
        this.resolution = resolution;
        this.message = message;
    }
}
