package pl.beltavia.babymonitor;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.Date;

import db.SessionRecord;
import media.SessionStore;
import pl.beltavia.petmonitor.R;

/**
 * Lists archived sessions. The item count and binding both read the differ's current list, so they
 * stay consistent.
 */
public final class SessionListAdapter extends androidx.recyclerview.widget.u0_2 {

    public final androidx.recyclerview.widget.g_2 differ;
    public final ClearArchiveDialogListener listener;

    public SessionListAdapter(ClearArchiveDialogListener listener, SessionStore store) {
        androidx.recyclerview.widget.l0_2 page = new androidx.recyclerview.widget.l0_2(this);
        differ = new androidx.recyclerview.widget.g_2(new androidx.recyclerview.widget.n0_2(this),
                new androidx.recyclerview.widget.c_2(store).a());
        differ.d.add(page);
        this.listener = listener;
    }

    @Override
    public final int a() {
        return differ.f.size();
    }

    @Override
    public final void d(androidx.recyclerview.widget.t1_2 viewHolder, int position) {
        ArchiveViewHolder holder = (ArchiveViewHolder) viewHolder;
        // position indexes the same list whose size a() returns.
        SessionRecord record = (SessionRecord) differ.f.get(position);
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
    public final androidx.recyclerview.widget.t1_2 e(RecyclerView parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_session, parent, false);
        // Each holder gets the dialog listener passed to the adapter.
        return new ArchiveViewHolder(view, listener);
    }

}
