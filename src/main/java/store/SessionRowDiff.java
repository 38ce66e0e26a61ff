package store;

import androidx.recyclerview.widget.DiffUtil;

import app.db.SessionRow;

/**
 * Tells the history list which session rows are the same session and which changed.
 */
public final class SessionRowDiff extends DiffUtil.ItemCallback<SessionRow> {
    @Override
    public boolean areItemsTheSame(SessionRow oldItem, SessionRow newItem) {
        return oldItem.sessionId == newItem.sessionId;
    }

    @Override
    public boolean areContentsTheSame(SessionRow oldItem, SessionRow newItem) {
        return oldItem.start == newItem.start && oldItem.stop == newItem.stop && oldItem.local == newItem.local;
    }
}
