/*
 * Carries an event's id, its EventParams, a MIME type and a length as final fields; Parcel reads
 * rebuild it through CREATOR.
 */
package measurement;

import android.os.Parcelable;

import app.internal.ParcelCreator;

/** An event with its parameters (ParcelCreator type 15, written by writeEvent). */
public final class Event {
    public static final Parcelable.Creator<Event> CREATOR = new ParcelCreator(15);
    public final String id;
    /**
     * Held by reference, so the parameter bundle is shared with whoever built it.
     */
    public final EventParams params;
    public final String mimeType;
    public final long length;

    public Event(String id, EventParams params, String mimeType, long length) {
        this.id = id;
        this.params = params;
        this.mimeType = mimeType;
        this.length = length;
    }
}
