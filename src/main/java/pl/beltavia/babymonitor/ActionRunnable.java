/*
 * Performs one of three deferred jobs chosen by type: sizing a BufferSurfaceView to an image's
 * aspect ratio, polling for a recording file before starting playback, or parsing a JSON text and
 * handing it to every listener registered for its "type" in MessageDispatcher.listeners. The
 * fields are final and set once, so the same instance can be reposted unchanged, which the polling
 * case relies on.
 */
package pl.beltavia.babymonitor;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Runnable for several actions, chosen by type. target and argument are cast per case, so their
 * classes must match the type, or run() throws ClassCastException.
 */
public final class ActionRunnable implements Runnable {

    public final int type;
    public final Object target;
    public final Object argument;

    public ActionRunnable(Object target, int action, Object argument) {
        this.type = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                BufferSurfaceView surfaceView = (BufferSurfaceView) target;
                ImageParams imageParams = (ImageParams) argument;
                int width = imageParams.width;
                int height = imageParams.height;
                // A ratio is only computed when both sides are positive; for 1280x720 it is
                // 1280/720, about 1.778, while a zero or negative size passes 0.0.
                if (width > 0 && height > 0)
                    surfaceView.setAspectRatio((double) width / height);
                else
                    surfaceView.setAspectRatio(0.0);
                break;
            }

            case 1: {
                ImageActivity activity = (ImageActivity) target;
                Handler handler = (Handler) argument;
                if (FileUtils.exists(activity.recordingPath)) {
                    activity.waitingProgressBar.setVisibility(View.GONE);
                    activity.startPlayback();
                } else {
                    // The limit is decremented before the test, so a starting retryLimit of 5
                    // gives five checks in all: the first run and four reposts one second apart,
                    // with the fifth failure logging an error and hiding the progress bar.
                    --activity.retryLimit;
                    if (activity.retryLimit > 0) {
                        handler.postDelayed(this, 1000);
                    } else {
                        BabyMonitorLib.log(Log.ERROR, "ImageActivity", "Failed to get unfinished recording: " + activity.recordingPath);
                        activity.waitingProgressBar.setVisibility(View.GONE);
                    }
                }
                break;
            }

            default: {
                MessageDispatcher dispatcher = (MessageDispatcher) ((TaskRunnable) target).target;
                // A disabled dispatcher drops the message without parsing or logging it.
                if (!dispatcher.enabled)
                    break;
                String text = (String) argument;
                try {
                    JSONObject message = new JSONObject(text);
                    int messageType = message.getInt("type");
                    BabyMonitorLib.log(Log.DEBUG, "j2", "Message " + messageType + ": " + MessageDispatcher.truncate(text));
                    List<JsonMessageListener> listenerList;
                    // The listener list is copied under the map's lock and iterated outside it, so
                    // listeners may add or remove themselves during onMessage without disturbing
                    // the loop, and callbacks never run while the lock is held.
                    synchronized (MessageDispatcher.listeners) {
                        List<JsonMessageListener> list = MessageDispatcher.listeners.get(messageType);
                        if (list != null)
                            listenerList = new ArrayList<JsonMessageListener>(list);
                        else
                            listenerList = null;
                    }
                    if (listenerList != null)
                        for (JsonMessageListener listener : listenerList) {
                            listener.onMessage(messageType, message);
                        }
                } catch (JSONException e) {
                    BabyMonitorLib.log(Log.ERROR, "j2", "processMessage exception, message: " + text + "\n -> exception: " + e.getMessage());
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
