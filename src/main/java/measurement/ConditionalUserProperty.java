/*
 * Holds a conditional user property: its id and name, the UserProperty value, the start, timeout
 * and expire times, a completion flag, a message, and three Events. All are final fields assigned
 * as passed, with no checks.
 */
package measurement;

/** A conditional user property (ParcelCreator type 13). */
public final class ConditionalUserProperty {
    public final String id;
    public final String name;
    public final UserProperty userProperty;
    public final long start;
    public final boolean complete;
    public final String message;
    public final Event result;
    public final long timeout;
    public final Event input;
    public final long expire;
    public final Event error;

    /**
     * Arguments of the same type, such as the three longs, the three Events or the three Strings,
     * can be swapped without a compile error, so their order has to be kept by hand.
     */
    public ConditionalUserProperty(String id, String name, UserProperty userProperty, long start, boolean complete, String message, Event result, long timeout, Event input, long expire, Event error) {
        this.id = id;
        this.name = name;
        this.userProperty = userProperty;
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
