/*
 * Keeps twenty-four app metadata values in a single Object array in constructor order, instead of
 * in named fields.
 */
package measurement;

import java.util.ArrayList;

/** App metadata (ParcelCreator type 17); the values are kept in constructor order. */
public final class AppMetadata {
    public final Object[] values;

    public AppMetadata(String title, String subtitle, String content, String icon, long from, long to, String category, boolean visible, boolean hidden, long number, String ringtone, long next, long last, int id, boolean silent, boolean delayed, String vibration, Boolean flag, long snooze, ArrayList<String> lines, String priority, String app, String channel, String group) {
        // Primitive arguments are autoboxed, so readers must cast back to Long, Integer or
        // Boolean; index 0 is title and index 23 is group.
        this.values = new Object[]{title, subtitle, content, icon, from, to, category, visible, hidden, number, ringtone, next, last, id, silent, delayed, vibration, flag, snooze, lines, priority, app, channel, group};
    }
}
