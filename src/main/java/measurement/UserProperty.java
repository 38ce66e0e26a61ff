/*
 * Describes a user property by kind, name and time, with a boxed value plus unit and source
 * strings, as final fields; Parcel reads rebuild it through CREATOR.
 */
package measurement;

import android.os.Parcelable;

import app.internal.ParcelCreator;

/** A user property value (ParcelCreator type 16, written by writeUserProperty). */
public final class UserProperty {
    public static final Parcelable.Creator<UserProperty> CREATOR = new ParcelCreator(16);
    public final int kind;
    public final String name;
    public final long time;
    /**
     * The value can sit in longValue, floatValue or doubleValue, and the constructor takes nulls
     * for all three, so any number of them may be set.
     */
    public final Long longValue;
    public final Float floatValue;
    public final String unit;
    public final String source;
    public final Double doubleValue;

    public UserProperty(int kind, String name, long time, Long longValue, Float floatValue, String unit, String source, Double doubleValue) {
        this.kind = kind;
        this.name = name;
        this.time = time;
        this.longValue = longValue;
        this.floatValue = floatValue;
        this.unit = unit;
        this.source = source;
        this.doubleValue = doubleValue;
    }
}
