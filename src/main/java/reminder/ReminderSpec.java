package reminder;

import android.app.PendingIntent;

/** A review request: the intent that shows the review flow. */
public abstract class ReminderSpec {
    public abstract PendingIntent intent();

    public abstract boolean isNoOp();
}
