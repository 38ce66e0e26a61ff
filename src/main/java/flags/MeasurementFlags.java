package flags;

import java.util.function.Supplier;

/** Flags of one group; timeLimitMillis is a time limit in milliseconds. */
public final class MeasurementFlags {
    public static final Supplier timeLimitMillis = () -> 0L;
}
