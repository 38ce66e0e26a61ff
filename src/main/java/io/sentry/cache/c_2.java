package io.sentry.cache;

import java.nio.charset.Charset;

/** Cache file helpers. */
public final class c_2 {
    public static final Charset y = Charset.forName("UTF-8");

    private c_2() {
    }
}
