package reminder;

import android.app.PendingIntent;

public final class ReminderSpecImpl extends ReminderSpec {
    private final PendingIntent intent;
    private final boolean noOp;

    public ReminderSpecImpl(PendingIntent intent, boolean noOp) {
        this.intent = intent;
        this.noOp = noOp;
    }

    @Override
    public PendingIntent intent() {
        return intent;
    }

    @Override
    public boolean isNoOp() {
        return noOp;
    }
}
