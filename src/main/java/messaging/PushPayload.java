package messaging;

import android.os.Bundle;

/**
 * The notification keys of a push message's extras ("gcm.n.*", also read under the older
 * "gcm.notification.*" prefix).
 */
public class PushPayload {
    public final Bundle extras;

    public PushPayload(Bundle extras) {
        this.extras = new Bundle(extras);
    }

    public String getString(String key) {
        String value = extras.getString(key);
        return value != null ? value : extras.getString(key.replace("gcm.n.", "gcm.notification."));
    }

    /** The string resource key given for the key, e.g. "gcm.n.title_loc_key". */
    public String getLocalizationKey(String key) {
        return getString(key + "_loc_key");
    }

    /** The format arguments given as a JSON array for the key, e.g. "gcm.n.title_loc_args". */
    public Object[] getLocalizationArgs(String key) {
        String json = getString(key + "_loc_args");
        if (json == null) {
            return null;
        }
        try {
            org.json.JSONArray array = new org.json.JSONArray(json);
            Object[] args = new Object[array.length()];
            for (int i = 0; i < args.length; i++) {
                args[i] = array.opt(i);
            }
            return args;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    public android.net.Uri getLink() {
        String link = getString("gcm.n.link_android");
        if (link == null) {
            link = getString("gcm.n.link");
        }
        return link == null ? null : android.net.Uri.parse(link);
    }

    public Integer getInteger(String key) {
        String value = getString(key);
        try {
            return value == null ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "1" and "true" are true. */
    public boolean getBoolean(String key) {
        String value = getString(key);
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    public Long getEventTime() {
        String value = getString("gcm.n.event_time");
        try {
            return value == null ? null : Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Colour, on and off times from the JSON array "gcm.n.light_settings". */
    public int[] getLightSettings() {
        return getInts("gcm.n.light_settings");
    }

    /** Vibration pattern from the JSON array "gcm.n.vibrate_timings". */
    public long[] getVibrateTimings() {
        int[] values = getInts("gcm.n.vibrate_timings");
        if (values == null) {
            return null;
        }
        long[] timings = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            timings[i] = values[i];
        }
        return timings;
    }

    private int[] getInts(String key) {
        String json = getString(key);
        if (json == null) {
            return null;
        }
        try {
            org.json.JSONArray array = new org.json.JSONArray(json);
            int[] ints = new int[array.length()];
            for (int i = 0; i < ints.length; i++) {
                Object value = array.get(i);
                ints[i] = value instanceof String ? android.graphics.Color.parseColor((String) value) : array.getInt(i);
            }
            return ints;
        } catch (org.json.JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
