package io.sentry;

/** R8's name for io.sentry.ISpan in the Room DAO tracing; each member calls the span's own. */
public final class l0_2 {
    public final ISpan span;

    public l0_2(ISpan span) {
        this.span = span;
    }

    public l0_2 k(String operation, String description) {
        return new l0_2(span.startChild(operation, description));
    }

    public void d(m3_2 status) {
        span.setStatus(status.status);
    }

    public void p(Throwable throwable) {
        span.setThrowable(throwable);
    }

    public void o() {
        span.finish();
    }

    public void x(m3_2 status) {
        span.finish(status.status);
    }
}
