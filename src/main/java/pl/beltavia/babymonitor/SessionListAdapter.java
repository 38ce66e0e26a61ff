/*
 * RecyclerView adapter for session rows. Each row shows its start as a medium date and short time,
 * its length as stop minus start, and a "Local" mark for local sessions. ListAdapter uses the
 * given SessionRowDiff to work out changed rows when a new list is submitted, and each created
 * holder receives the listener.
 */
package pl.beltavia.babymonitor;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.Date;

import app.db.SessionRow;
import store.SessionRowDiff;
import pl.beltavia.petmonitor.R;

public final class SessionListAdapter extends ListAdapter<SessionRow, RecyclerView.ViewHolder> {

    public final ClearArchiveDialogListener listener;

    public SessionListAdapter(ClearArchiveDialogListener listener, SessionRowDiff diff) {
        super(diff);
        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder creates only ArchiveViewHolder instances.
        ArchiveViewHolder holder = (ArchiveViewHolder) viewHolder;
        // position indexes the same list whose size getItemCount() returns.
        SessionRow record = getItem(position);
        // Set date
        holder.dateTimeTextView.setText(
                DateFormat.getDateTimeInstance(
                        DateFormat.MEDIUM,
                        DateFormat.SHORT)
                        .format(new Date(record.start)));
        // Set duration
        holder.durationTextView.setText(SleepViewHolder.formatDuration(
                holder.durationTextView.getContext(),
                record.stop - record.start));
        // Set local
        holder.localTextView.setText(record.local ? "Local" : "");
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_session, parent, false);
        return new ArchiveViewHolder(view, listener);
    }

}
