package pl.beltavia.babymonitor;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.db.Event;
import app.db.SessionRow;

/**
 * Handles taps on list rows and opens the matching detail screen. Type 0 serves event rows and
 * starts ImageActivity with the event's image flag, timestamp, device id and recording flag. Any
 * other type serves session rows and starts EventsActivity with the session id and start time. The
 * owner must be the listener class that the type expects, or the cast fails.
 */
public final class ItemClickListener implements View.OnClickListener {
  public final int type;
  public final RecyclerView.ViewHolder viewHolder;
  public final ValueListener owner;

  @Override
  public final void onClick(View view) {
    switch (type) {
      case 0: {
        ArchiveRemoveDialogListener listener = (ArchiveRemoveDialogListener) owner;
        if (listener != null) {
          // The adapter position is used as an index into the activity's events list, so that list
          // must be the one the adapter shows.
          int position = ((EventViewHolder) viewHolder).getAdapterPosition();
          EventsActivity activity = listener.activity;
          EventListItem viewModel = (EventListItem) (BaseModel) activity.viewModel.events.get(position);

          Intent intent = new Intent(activity, ImageActivity.class);
          intent.putExtra("IMAGE", viewModel.event.image);
          Event event = viewModel.event;
          intent.putExtra("TIMESTAMP", event.timestamp);
          intent.putExtra("DEVICE_ID", event.deviceId);
          intent.putExtra("RECORDING", event.recording);
          activity.startActivity(intent);
        }

        return;
      }

      default: {
        int position = ((ArchiveViewHolder) viewHolder).getAdapterPosition();
        HistoryActivity activity = ((ClearArchiveDialogListener) owner).activity;
        // The session list is read from the database live data when the tap happens, and the
        // position must fall inside it.
        SessionRow selectedSession = (SessionRow) ((List) activity.viewModel.database.getValue()).get(position);

        Intent intent = new Intent(activity, EventsActivity.class);
        intent.putExtra("SESSION_ID", selectedSession.sessionId);
        intent.putExtra("SESSION_START", selectedSession.start);
        activity.startActivity(intent);
        return;
      }
    }
  }

  public ItemClickListener(RecyclerView.ViewHolder viewHolder, ValueListener owner, int type) {
    this.type = type;
    this.viewHolder = viewHolder;
    this.owner = owner;
  }
}
