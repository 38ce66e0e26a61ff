package analytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the analytics client (an Amplitude-like service, not served): records the events and
 * user properties it is given, so tests can read them. Sends nothing.
 */
public class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    /** Event names in the order logged. */
    public final List<String> events = new ArrayList<>();
    /** Event properties, parallel to {@link #events} (null where none). */
    public final List<JSONObject> eventProperties = new ArrayList<>();
    /** Last user properties set. */
    public JSONObject userProperties;

    private Analytics() {
    }

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public synchronized void logEvent(String event, JSONObject properties) {
        events.add(event);
        eventProperties.add(properties);
    }

    public synchronized void setUserProperties(JSONObject properties) {
        userProperties = properties;
    }
}
