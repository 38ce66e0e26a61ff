package measurement;

/** A conditional user property (ParcelCreator type 13). */
public final class RequestRecord {
    public final String id;
    public final String name;
    public final Measurement measurement;
    public final long start;
    public final boolean complete;
    public final String message;
    public final Attachment result;
    public final long timeout;
    public final Attachment input;
    public final long expire;
    public final Attachment error;

    public RequestRecord(String id, String name, Measurement measurement, long start, boolean complete, String message, Attachment result, long timeout, Attachment input, long expire, Attachment error) {
        this.id = id;
        this.name = name;
        this.measurement = measurement;
        this.start = start;
        this.complete = complete;
        this.message = message;
        this.result = result;
        this.timeout = timeout;
        this.input = input;
        this.expire = expire;
        this.error = error;
    }
}
