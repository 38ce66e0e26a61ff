/*
 * Registers two high-importance notification channels when constructed and keeps a process-wide
 * registry of JSON message listeners keyed by message type, which ActionRunnable reads to deliver
 * messages while enabled is true.
 */
package pl.beltavia.babymonitor;

import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.beltavia.petmonitor.R;

public final class MessageDispatcher {

    static final String NOISE_NOTIFICATION_CHANNEL_ID = "NOISE_NOTIFICATION_CHANNEL_ID_2";
    static final String FROM_BABY_NOTIFICATION_CHANNEL_ID = "LOW_POWER_NOTIFICATION_CHANNEL_ID_1";
    public static final HashMap<Integer, List<JsonMessageListener>> listeners = new HashMap<Integer, List<JsonMessageListener>>();


    /**
     * Starts false; while false, ActionRunnable drops incoming messages for this dispatcher.
     */
    public boolean enabled = false;
    public MessageDispatcher(Context context) {
        String description = "";
        ConfirmDialogHelper.createNotificationChannel(NOISE_NOTIFICATION_CHANNEL_ID, context.getString(R.string.noise_notification_channel), description, NotificationManager.IMPORTANCE_HIGH, true, true, true);
        ConfirmDialogHelper.createNotificationChannel(FROM_BABY_NOTIFICATION_CHANNEL_ID, context.getString(R.string.from_baby_notification_channel), description, NotificationManager.IMPORTANCE_HIGH, true, true, true);
    }

    public static String truncate(String text) {
        // Keeps at most the first 500 characters, so a 1200-character text becomes 500 and a
        // shorter one is returned whole.
        return text.substring(0, Math.min(text.length(), 500));
    }

    public static void addListener(int messageType, JsonMessageListener listener) {
        synchronized (listeners) {
            List<JsonMessageListener> listenerList = listeners.get(messageType);
            if (listenerList == null)
                listenerList = new ArrayList<JsonMessageListener>();
            // Duplicates are not checked, so adding one listener twice makes it receive each
            // message twice.
            listenerList.add(listener);
            listeners.put(messageType, listenerList);
        }
    }

    public static void removeListener(int messageType, JsonMessageListener listener) {
        synchronized (listeners) {
            List<JsonMessageListener> listenerList = listeners.get(messageType);
            if (listenerList != null)
                listenerList.remove(listener);
        }
    }
}
