package l1;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the analytics client (an Amplitude-like service, not served): records the events and
 * user properties it is given, so tests can read them. Sends nothing.
 * Used as l1.a_2 (a() = getInstance, f = logEvent, l sets the user properties) and, through the two
 * subclasses analytics.Analytics and tracking.Analytics, under its plain names.
 */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    /** Event names in the order logged. */
    public final List<String> events = new ArrayList<>();
    /** Event properties, parallel to {@link #events} (null where none). */
    public final List<JSONObject> eventProperties = new ArrayList<>();
    /** Last user properties set. */
    public JSONObject userProperties;

    protected a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }

    public static a_2 getInstance() {
        return INSTANCE;
    }

    public synchronized void f(String event, JSONObject properties) {
        events.add(event);
        eventProperties.add(properties);
    }

    public void logEvent(String event, JSONObject properties) {
        f(event, properties);
    }

    public synchronized void l(JSONObject properties) {
        userProperties = properties;
    }
}
