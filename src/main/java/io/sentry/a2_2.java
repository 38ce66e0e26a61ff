package io.sentry;

/** R8's name for io.sentry.Sentry in the Room DAO tracing: c() is Sentry.getSpan(). */
public final class a2_2 {
    public static l0_2 c() {
        ISpan span = Sentry.getSpan();
        return span == null ? null : new l0_2(span);
    }
}
