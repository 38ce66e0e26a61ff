package io.sentry.util;

import java.nio.charset.Charset;
import java.util.Calendar;

/** JSON serialization helpers. */
public final class c_2 {
    public static final Charset a = Charset.forName("UTF-8");

    private c_2() {
    }

    /** The calendar's fields as a map. */
    public static Object a(Calendar calendar) {
        return JsonSerializationUtils.calendarToMap(calendar);
    }
}
