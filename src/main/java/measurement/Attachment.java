package measurement;

import android.os.Parcelable;

import app.internal.ParcelCreator;

/** An event with its parameters (ParcelCreator type 15, written by writeAttachment). */
public final class Attachment {
    public static final Parcelable.Creator<Attachment> CREATOR = new ParcelCreator(15);
    public final String id;
    public final Payload payload;
    public final String mimeType;
    public final long length;

    public Attachment(String id, Payload payload, String mimeType, long length) {
        this.id = id;
        this.payload = payload;
        this.mimeType = mimeType;
        this.length = length;
    }
}
