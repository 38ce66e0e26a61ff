package io.sentry;

/** R8's name for io.sentry.SpanStatus, with the two values the Room DAO tracing sets. */
public enum m3_2 {
    OK(SpanStatus.OK),
    INTERNAL_ERROR(SpanStatus.INTERNAL_ERROR);

    public final SpanStatus status;

    m3_2(SpanStatus status) {
        this.status = status;
    }
}
