/*
 * Keeps one archive row's date-time, duration and local text views, looked up by id once when the
 * holder is created so an adapter can fill them without further lookups.
 */
package pl.beltavia.babymonitor;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pl.beltavia.petmonitor.R;

public final class ArchiveViewHolder extends RecyclerView.ViewHolder {
    public final TextView dateTimeTextView;
    public final TextView durationTextView;
    public final TextView localTextView;

    public ArchiveViewHolder(final View itemView, ClearArchiveDialogListener manager) {
        super(itemView);

        dateTimeTextView = (TextView) itemView.findViewById(R.id.dateTimeTextView);
        durationTextView = (TextView) itemView.findViewById(R.id.durationTextView);
        localTextView = (TextView) itemView.findViewById(R.id.localTextView);

        // Taps anywhere on the row go to ItemClickListener with kind 1; the manager is passed on
        // to it and not stored in this holder.
        itemView.setOnClickListener(new ItemClickListener(this, manager, 1));
    }
}
