package reminder;

import android.app.PendingIntent;

/** A review request: the intent that shows the review flow, and whether it shows nothing. */
public final class ReminderSpecImpl extends ReminderSpec {
    public final PendingIntent intent;
    public final boolean noOp;

    public ReminderSpecImpl(PendingIntent intent, boolean noOp) {
        this.intent = intent;
        this.noOp = noOp;
    }
}
